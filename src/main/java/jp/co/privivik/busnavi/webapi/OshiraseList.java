package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to oshiraselist, newest notice first.
 */
public class OshiraseList implements Serializable {
  private List<Oshirase> list;

  public List<Oshirase> getList() {
    return list;
  }
}
