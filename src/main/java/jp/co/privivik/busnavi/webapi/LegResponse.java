/*
 * Plain Serializable data holder with one getter and one setter per field and no logic of its own.
 * Fields that are never set keep Java defaults: 0 for the int fields and null for the String
 * fields and the list. Java serialization of a LegResponse needs every element of list_info to be
 * serializable, which Info is.
 */
package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;
import java.util.ArrayList;

public class LegResponse implements Serializable {
    /**
     * Stored as an int, so an absent or unset value reads as 0. That cannot be told apart from a
     * real 0.
     */
    private int response;
    private String time;
    private String okure;
    private String now_here;
    /**
     * Several name fields have a parallel _foreign field, paired only by name. The class never
     * copies or checks one against the other.
     */
    private String now_here_foreign;
    /**
     * Like bin_no, forder_cd and torder_cd, this is an int, while keito_cd, yobi_cd and
     * jigyosha_cd are Strings. Callers must keep the types in mind when comparing values.
     */
    private int chaku_order_cd;
    private String genzaich;
    private String operate_name;
    private String bus_no;
    private String ftei_name;
    private String ftei_name_foreign;
    private String ttei_name;
    private String ttei_name_foreign;
    private String fhyo_name;
    private String fhyo_name_foreign;
    private String thyo_name;
    private String thyo_name_foreign;
    private String des_no;
    private String des_name;
    private String des_name_foreign;
    private String via_name;
    private String via_name_foreign;
    /**
     * Kept as text: this class does no numeric parsing or validation, so any arithmetic must parse
     * it first.
     */
    private String fare;
    private String bus_type;
    private String keito_no;
    /**
     * An int, so it defaults to 0 when unset.
     */
    private int bin_no;
    private int forder_cd;
    private String keito_cd;
    private int torder_cd;
    /**
     * Stored as a raw String. No date parsing or format check happens here.
     */
    private String use_st_date;
    private String yobi_cd;
    private String jigyosha_cd;
    /**
     * An ArrayList of Info, so each element must be serializable for the whole object to
     * serialize.
     */
    private ArrayList<Info> list_info;


    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this object. The
     * result is null until setList_info is called.
     */
    public ArrayList<Info> getList_info() {
        return list_info;
    }

    /**
     * Keeps the caller's list reference. Later changes to that list are visible through
     * getList_info.
     */
    public void setList_info(ArrayList<Info> list_info) {
        this.list_info = list_info;
    }

    public String getJigyosha_cd() {
        return jigyosha_cd;
    }

    public void setJigyosha_cd(String jigyosha_cd) {
        this.jigyosha_cd = jigyosha_cd;
    }

    public int getBin_no() {
        return bin_no;
    }

    public void setBin_no(int bin_no) {
        this.bin_no = bin_no;
    }

    public int getForder_cd() {
        return forder_cd;
    }

    public void setForder_cd(int forder_cd) {
        this.forder_cd = forder_cd;
    }

    public String getKeito_cd() {
        return keito_cd;
    }

    public void setKeito_cd(String keito_cd) {
        this.keito_cd = keito_cd;
    }

    public int getTorder_cd() {
        return torder_cd;
    }

    public void setTorder_cd(int torder_cd) {
        this.torder_cd = torder_cd;
    }

    public String getUse_st_date() {
        return use_st_date;
    }

    public void setUse_st_date(String use_st_date) {
        this.use_st_date = use_st_date;
    }

    public String getYobi_cd() {
        return yobi_cd;
    }

    public void setYobi_cd(String yobi_cd) {
        this.yobi_cd = yobi_cd;
    }

    /**
     * Returns 0 when the value was never set.
     */
    public int getResponse() {
        return response;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOkure() {
        return okure;
    }

    public void setOkure(String okure) {
        this.okure = okure;
    }

    public String getNow_here() {
        return now_here;
    }

    public void setNow_here(String now_here) {
        this.now_here = now_here;
    }

    public String getNow_here_foreign() {
        return now_here_foreign;
    }

    public void setNow_here_foreign(String now_here_foreign) {
        this.now_here_foreign = now_here_foreign;
    }

    public int getChaku_order_cd() {
        return chaku_order_cd;
    }

    public void setChaku_order_cd(int chaku_order_cd) {
        this.chaku_order_cd = chaku_order_cd;
    }

    public String getGenzaich() {
        return genzaich;
    }

    public void setGenzaich(String genzaich) {
        this.genzaich = genzaich;
    }

    public String getOperate_name() {
        return operate_name;
    }

    public void setOperate_name(String operate_name) {
        this.operate_name = operate_name;
    }

    public String getBus_no() {
        return bus_no;
    }

    public void setBus_no(String bus_no) {
        this.bus_no = bus_no;
    }

    public String getFtei_name() {
        return ftei_name;
    }

    public void setFtei_name(String ftei_name) {
        this.ftei_name = ftei_name;
    }

    public String getFtei_name_foreign() {
        return ftei_name_foreign;
    }

    public void setFtei_name_foreign(String ftei_name_foreign) {
        this.ftei_name_foreign = ftei_name_foreign;
    }

    public String getTtei_name() {
        return ttei_name;
    }

    public void setTtei_name(String ttei_name) {
        this.ttei_name = ttei_name;
    }

    public String getTtei_name_foreign() {
        return ttei_name_foreign;
    }

    public void setTtei_name_foreign(String ttei_name_foreign) {
        this.ttei_name_foreign = ttei_name_foreign;
    }

    public String getFhyo_name() {
        return fhyo_name;
    }

    public void setFhyo_name(String fhyo_name) {
        this.fhyo_name = fhyo_name;
    }

    public String getFhyo_name_foreign() {
        return fhyo_name_foreign;
    }

    public void setFhyo_name_foreign(String fhyo_name_foreign) {
        this.fhyo_name_foreign = fhyo_name_foreign;
    }

    public String getThyo_name() {
        return thyo_name;
    }

    public void setThyo_name(String thyo_name) {
        this.thyo_name = thyo_name;
    }

    public String getThyo_name_foreign() {
        return thyo_name_foreign;
    }

    public void setThyo_name_foreign(String thyo_name_foreign) {
        this.thyo_name_foreign = thyo_name_foreign;
    }

    public String getDes_no() {
        return des_no;
    }

    public void setDes_no(String des_no) {
        this.des_no = des_no;
    }

    public String getDes_name() {
        return des_name;
    }

    public void setDes_name(String des_name) {
        this.des_name = des_name;
    }

    public String getDes_name_foreign() {
        return des_name_foreign;
    }

    public void setDes_name_foreign(String des_name_foreign) {
        this.des_name_foreign = des_name_foreign;
    }

    public String getVia_name() {
        return via_name;
    }

    public void setVia_name(String via_name) {
        this.via_name = via_name;
    }

    public String getVia_name_foreign() {
        return via_name_foreign;
    }

    public void setVia_name_foreign(String via_name_foreign) {
        this.via_name_foreign = via_name_foreign;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getBus_type() {
        return bus_type;
    }

    public void setBus_type(String bus_type) {
        this.bus_type = bus_type;
    }

    public String getKeito_no() {
        return keito_no;
    }

    public void setKeito_no(String keito_no) {
        this.keito_no = keito_no;
    }
}
