/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of Google Maps (play-services-maps), which
 * needs Google Play services on the device: a camera move, applied by GoogleMap.moveCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition from, GoogleMap map);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
