/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Maps (play-services-maps),
 * which needs Google Play services on the device.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((from, map) -> new CameraPosition(latLng, from.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((from, map) -> new CameraPosition(latLng, zoom));
    }

    /** Moves the centre by the given pixels: right and down are positive. */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate((from, map) -> {
            double degreesPerPixel = 1 / map.pixelsPerDegree(from.zoom);
            LatLng target = new LatLng(from.target.latitude - yPixel * degreesPerPixel,
                    from.target.longitude + xPixel * degreesPerPixel);
            return new CameraPosition(target, from.zoom);
        });
    }

    /**
     * Centres the box and takes the largest zoom at which it fits in the map less the padding on
     * each side. Like the real one, it needs the map laid out.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((from, map) -> {
            int width = map.width() - 2 * padding;
            int height = map.height() - 2 * padding;
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Map size can't be 0 before the map is laid out");
            }
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            LatLng centre = new LatLng(bounds.southwest.latitude + latSpan / 2, bounds.southwest.longitude + lngSpan / 2);
            // pixelsPerDegree doubles with each zoom step, so the zoom that fits is the log2 of the
            // room over the span's size at zoom 0 (a span of 0 fits at any zoom: the map's largest).
            double fit = Math.min(width / (lngSpan * map.pixelsPerDegree(0)), height / (latSpan * map.pixelsPerDegree(0)));
            float zoom = (float) (Math.log(fit) / Math.log(2));
            return new CameraPosition(centre, zoom);
        });
    }
}
