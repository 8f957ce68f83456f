/*
 * Stand-in for com.google.android.gms.ads.LoadAdError of the Google Mobile Ads SDK
 * (play-services-ads), of which no served version has LoadAdError with a dependency closure that
 * resolves: why an ad did not load.
 */
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
