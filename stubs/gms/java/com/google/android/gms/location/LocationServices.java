/*
 * Stand-in for com.google.android.gms.location.LocationServices of Google Play services location
 * (play-services-location), which fails at once without Google Play services on the device.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
