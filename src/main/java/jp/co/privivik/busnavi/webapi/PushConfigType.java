package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;

/**
 * One notice type of the push config; a required type can't be switched off. key is the map key it
 * is stored under, set by the app. Types sort by key.
 */
public class PushConfigType implements Serializable, Comparable<PushConfigType> {
  private String name;
  private String name_en;
  private String desc;
  private String desc_en;
  private boolean require;
  private String key;

  public String getName() {
    return name;
  }

  public String getName_en() {
    return name_en;
  }

  public String getDesc() {
    return desc;
  }

  public String getDesc_en() {
    return desc_en;
  }

  public boolean isRequire() {
    return require;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  @Override
  public int compareTo(PushConfigType o) {
    return String.valueOf(key).compareTo(String.valueOf(o.key));
  }
}
