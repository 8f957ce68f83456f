/*
 * Holds the pushchase reply: a response string, a reserve id and the returned tsuchi_juni list. It
 * uses plain getters and setters and is Serializable for Java serialization.
 */
package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;
import java.util.List;

public class PushChase implements Serializable {
  private String response;
  private String reserve_id;
  private List<String> tsuchi_juni_list;

  public String getResponse() {
    return response;
  }

  public void setResponse(String response) {
    this.response = response;
  }

  public String getReserve_id() {
    return reserve_id;
  }

  public void setReserve_id(String reserve_id) {
    this.reserve_id = reserve_id;
  }

  public List<String> getTsuchi_juni_list() {
    return tsuchi_juni_list;
  }

  public void setTsuchi_juni_list(List<String> tsuchi_juni_list) {
    this.tsuchi_juni_list = tsuchi_juni_list;
  }
}
