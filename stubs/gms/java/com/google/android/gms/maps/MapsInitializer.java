/*
 * Stand-in for com.google.android.gms.maps.MapsInitializer of Google Maps (play-services-maps),
 * which needs Google Play services on the device. The stand-in's plain renderer needs no set-up:
 * it keeps the renderer asked for and answers the callback on the main thread.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MapsInitializer {

    public enum Renderer {
        LEGACY,
        LATEST
    }

    private static Renderer renderer;

    private MapsInitializer() {
    }

    public static synchronized void initialize(Context context, Renderer preferred, OnMapsSdkInitializedCallback callback) {
        renderer = preferred != null ? preferred : Renderer.LATEST;
        final Renderer initialized = renderer;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(initialized));
        }
    }
}
