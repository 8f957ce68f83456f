/*
 * Stand-in for com.google.android.gms.vision.barcode.Barcode of the Mobile Vision API
 * (play-services-vision), which is never operational without Google Play services on the device:
 * one code found in a frame.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int QR_CODE = 256;

    public final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
