/*
 * One hit of an address or POI search: its name, reading and position.
 */
package jp.co.privivik.busnavi.webapi;

import java.io.Serializable;

public class ZmapResultItem implements Serializable {
    private String text;
    private String kana;
    private double lat;
    private double lon;

    public String getText() {
        return text;
    }

    public String getKana() {
        return kana;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
