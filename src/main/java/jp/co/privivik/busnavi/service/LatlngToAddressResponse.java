/*
 * Serializable holder for the two strings from reverse geocoding: the short marker name and the
 * longer address.
 */
package jp.co.privivik.busnavi.service;

import java.io.Serializable;

public class LatlngToAddressResponse implements Serializable {

    private String markerName;
    private String longName;

    /**
     * The no-argument form sets both fields to empty strings, which is what an empty lookup result
     * returns.
     */
    public LatlngToAddressResponse() {
        markerName = "";
        longName = "";
    }

    public LatlngToAddressResponse(String markerName, String longName) {
        this.markerName = markerName;
        this.longName = longName;
    }

    public String getMarkerName() {
        return markerName;
    }

    public void setMarkerName(String markerName) {
        this.markerName = markerName;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

}
