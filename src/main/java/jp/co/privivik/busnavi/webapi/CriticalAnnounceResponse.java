package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;

/**
 * Reply to oshirase: the critical announcement. response is 200 when there is one; the three dates
 * are epoch milliseconds.
 */
public class CriticalAnnounceResponse implements Serializable {
  private int response;
  private String subject;
  private String description;
  private String url;
  private long displayed_from;
  private long displayed_to;
  private long created_at;

  public int getResponse() {
    return response;
  }

  public String getSubject() {
    return subject;
  }

  public String getDescription() {
    return description;
  }

  public String getUrl() {
    return url;
  }

  public long getDisplayed_from() {
    return displayed_from;
  }

  public long getDisplayed_to() {
    return displayed_to;
  }

  public long getCreated_at() {
    return created_at;
  }
}
