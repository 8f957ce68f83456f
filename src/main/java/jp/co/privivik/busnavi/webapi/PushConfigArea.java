package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;

/**
 * One area of the push config. type is 0 for bus areas and 1 for railway areas; key is the map key
 * it is stored under, set by the app. Areas sort by type, then key.
 */
public class PushConfigArea implements Serializable, Comparable<PushConfigArea> {
  private int type;
  private String desc;
  private String desc_en;
  private String key;

  public int getType() {
    return type;
  }

  public String getDesc() {
    return desc;
  }

  public String getDesc_en() {
    return desc_en;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  @Override
  public int compareTo(PushConfigArea o) {
    int c = Integer.compare(type, o.type);
    return c != 0 ? c : String.valueOf(key).compareTo(String.valueOf(o.key));
  }
}
