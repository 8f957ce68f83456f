/*
 * Serializable data holder for one bus stop, with one field per column of the BusStop entity
 * declared in BusNaviDaoGenerator, in the same order. Every value is held in a reference type, so
 * any field, including id and the coordinates, can be null. The three constructors give an empty
 * object, one with only an id, or one with every field set.
 */
package jp.co.privivik.busnavi.db;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding or
 * removing a field then makes earlier serialized forms unreadable.
 */
public class BusStop implements Serializable {

    /**
     * Declared as Long rather than long, so a newly built object can have no id.
     */
    private Long id;
    private String busstopCd;
    private Date createdAt;
    private Date updatedAt;

    /**
     * 運行会社コード
     */
    private String jigyoshaCd;
    private String kind;

    /**
     * 緯度
     */
    private Double latitude;

    /**
     * 経度
     */
    private Double longitude;

    private String name;

    /**
     * 表記名称のローマ字表記
     */
    private String nameRomaji;

    /**
     * 表記名称の読み
     */
    private String nameYomi;

    /**
     * 表記名称の頭文字
     */
    private String nameInitial;

    /**
     * 表記ローマ字名称の頭文字
     */
    private String nameInitialRomaji;

    /**
     * 全国地方公共団体コード
     */
    private String sikuchosonCd;

    /**
     * 全国地方公共団体コードに対応する名称
     */
    private String sikuchosonName;

    /**
     * 市区町村よみ
     */
    private String sikuchosonYomi;

    /**
     * 市区町村名のローマ字での名称
     */
    private String sikuchosonRomaji;

    /**
     * Leaves every field null; values are then filled in through the setters.
     */
    public BusStop() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public BusStop(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order of the entity definition. Swapping two adjacent String
     * parameters still compiles but stores the values in the wrong fields.
     */
    public BusStop(Long id, String busstopCd, Date createdAt, Date updatedAt, String jigyoshaCd, String kind, Double latitude, Double longitude, String name, String nameRomaji, String nameYomi, String nameInitial, String nameInitialRomaji, String sikuchosonCd, String sikuchosonName, String sikuchosonYomi, String sikuchosonRomaji) {
        this.id = id;
        this.busstopCd = busstopCd;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.jigyoshaCd = jigyoshaCd;
        this.kind = kind;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.nameRomaji = nameRomaji;
        this.nameYomi = nameYomi;
        this.nameInitial = nameInitial;
        this.nameInitialRomaji = nameInitialRomaji;
        this.sikuchosonCd = sikuchosonCd;
        this.sikuchosonName = sikuchosonName;
        this.sikuchosonYomi = sikuchosonYomi;
        this.sikuchosonRomaji = sikuchosonRomaji;
    }

    /**
     * Returns null until an id is set through a constructor or setId.
     */
    public Long getId() {
        return id;
    }

    /**
     * No checks are made: any value, including null or another stop's id, is stored as given.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getBusstopCd() {
        return busstopCd;
    }

    public void setBusstopCd(String busstopCd) {
        this.busstopCd = busstopCd;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Stores the Date reference itself, so later changes to that Date object show through this
     * BusStop.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getJigyoshaCd() {
        return jigyoshaCd;
    }

    public void setJigyoshaCd(String jigyoshaCd) {
        this.jigyoshaCd = jigyoshaCd;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * Returns a boxed Double that may be null, and unboxing null into a double throws
     * NullPointerException.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * Follows the same null rule as getLatitude.
     */
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameRomaji() {
        return nameRomaji;
    }

    public void setNameRomaji(String nameRomaji) {
        this.nameRomaji = nameRomaji;
    }

    public String getNameYomi() {
        return nameYomi;
    }

    public void setNameYomi(String nameYomi) {
        this.nameYomi = nameYomi;
    }

    public String getNameInitial() {
        return nameInitial;
    }

    public void setNameInitial(String nameInitial) {
        this.nameInitial = nameInitial;
    }

    public String getNameInitialRomaji() {
        return nameInitialRomaji;
    }

    public void setNameInitialRomaji(String nameInitialRomaji) {
        this.nameInitialRomaji = nameInitialRomaji;
    }

    public String getSikuchosonCd() {
        return sikuchosonCd;
    }

    public void setSikuchosonCd(String sikuchosonCd) {
        this.sikuchosonCd = sikuchosonCd;
    }

    public String getSikuchosonName() {
        return sikuchosonName;
    }

    public void setSikuchosonName(String sikuchosonName) {
        this.sikuchosonName = sikuchosonName;
    }

    public String getSikuchosonYomi() {
        return sikuchosonYomi;
    }

    public void setSikuchosonYomi(String sikuchosonYomi) {
        this.sikuchosonYomi = sikuchosonYomi;
    }

    public String getSikuchosonRomaji() {
        return sikuchosonRomaji;
    }

    /**
     * A plain setter with no checks, like the others; null is stored as given.
     */
    public void setSikuchosonRomaji(String sikuchosonRomaji) {
        this.sikuchosonRomaji = sikuchosonRomaji;
    }

}
