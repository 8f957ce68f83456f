/*
 * Stand-in for com.google.android.gms.ads.initialization.AdapterStatus of the Google Mobile Ads
 * SDK (play-services-ads), of which no served version has LoadAdError with a dependency closure
 * that resolves.
 */
package com.google.android.gms.ads.initialization;

public class AdapterStatus {

    private final String description;
    private final int latency;

    public AdapterStatus(String description, int latency) {
        this.description = description;
        this.latency = latency;
    }

    public String getDescription() {
        return description;
    }

    public int getLatency() {
        return latency;
    }
}
