package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;

/**
 * Reply to pushRelease; "200" and "404" both mean the reservation no longer exists.
 */
public class PushRelease implements Serializable {
  private String response;

  public String getResponse() {
    return response;
  }
}
