/*
 * Holds the pushfavorite reply: response string, reserve id and end date, plus two nested maps
 * keyed by Integer. It is Serializable, and the getters return the stored maps themselves rather
 * than copies.
 */
package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PushFavorite implements Serializable {
  private String response;
  private String reserve_id;
  private String end_date;
  /**
   * Two levels of Integer keys lead to a list of strings for each inner key.
   */
  private HashMap<Integer, HashMap<Integer, List<String>>> tsuchi_tei_list;
  /**
   * One level of Integer keys leads to a list of strings for each key.
   */
  private HashMap<Integer, List<String>> shihatsu_time_list;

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

  public String getEnd_date() {
    return end_date;
  }

  public void setEnd_date(String end_date) {
    this.end_date = end_date;
  }

  public HashMap<Integer, HashMap<Integer, List<String>>> getTsuchi_tei_list() {
    return tsuchi_tei_list;
  }

  public void setTsuchi_tei_list(HashMap<Integer, HashMap<Integer, List<String>>> tsuchi_tei_list) {
    this.tsuchi_tei_list = tsuchi_tei_list;
  }

  public HashMap<Integer, List<String>> getShihatsu_time_list() {
    return shihatsu_time_list;
  }

  public void setShihatsu_time_list(HashMap<Integer, List<String>> shihatsu_time_list) {
    this.shihatsu_time_list = shihatsu_time_list;
  }
}
