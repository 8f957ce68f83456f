/*
 * Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK
 * (play-services-ads), of which no served version has LoadAdError with a dependency closure that
 * resolves.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    private AdRequest() {
    }
}
