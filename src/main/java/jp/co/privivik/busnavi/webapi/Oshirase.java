package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;
import java.util.List;

/**
 * One notice of the notice list. msg_type is a key of the push config's type map; msg_type_name is
 * filled in by the app from that map. opentime is "yyyy/MM/dd HH:mm".
 */
public class Oshirase implements Serializable {
  private String msg_id;
  private String msg_type;
  private String msg_type_name;
  private List<String> area_type;
  private String title;
  private String comment;
  private String opentime;
  private String url;
  private String push_type;

  public String getMsg_id() {
    return msg_id;
  }

  public String getMsg_type() {
    return msg_type;
  }

  public String getMsg_type_name() {
    return msg_type_name;
  }

  public void setMsg_type_name(String msg_type_name) {
    this.msg_type_name = msg_type_name;
  }

  public List<String> getArea_type() {
    return area_type;
  }

  public String getTitle() {
    return title;
  }

  public String getComment() {
    return comment;
  }

  public String getOpentime() {
    return opentime;
  }

  public String getUrl() {
    return url;
  }

  public String getPush_type() {
    return push_type;
  }
}
