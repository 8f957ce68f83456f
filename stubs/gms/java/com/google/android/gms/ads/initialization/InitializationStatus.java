/*
 * Stand-in for com.google.android.gms.ads.initialization.InitializationStatus of the Google
 * Mobile Ads SDK (play-services-ads), of which no served version has LoadAdError with a dependency
 * closure that resolves.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {

    private final Map<String, AdapterStatus> adapterStatusMap;

    public InitializationStatus(Map<String, AdapterStatus> adapterStatusMap) {
        this.adapterStatusMap = adapterStatusMap;
    }

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}
