/*
 * Holds two string-keyed maps, one from area keys to PushConfigArea and one from type keys to
 * PushConfigType, with plain accessors.
 */
package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;
import java.util.Map;

public class PushConfig implements Serializable {
  private Map<String, PushConfigArea> area;
  private Map<String, PushConfigType> type;

  public Map<String, PushConfigArea> getArea() {
    return area;
  }

  public void setArea(Map<String, PushConfigArea> area) {
    this.area = area;
  }

  public Map<String, PushConfigType> getType() {
    return type;
  }

  public void setType(Map<String, PushConfigType> type) {
    this.type = type;
  }
}
