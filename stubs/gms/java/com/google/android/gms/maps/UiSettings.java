/*
 * Stand-in for com.google.android.gms.maps.UiSettings of Google Maps (play-services-maps), which
 * needs Google Play services on the device. The plain renderer draws no my-location button, so
 * the setting is only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
