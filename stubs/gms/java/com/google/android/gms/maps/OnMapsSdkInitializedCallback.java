/*
 * Stand-in for com.google.android.gms.maps.OnMapsSdkInitializedCallback of Google Maps
 * (play-services-maps), which needs Google Play services on the device.
 */
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
