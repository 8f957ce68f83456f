/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of Google Maps (play-services-maps), which
 * needs Google Play services on the device. It keeps the markers, camera, map type and listeners;
 * its MapView draws them. The projection is plain and linear around the camera: at zoom z one
 * degree is 256dp * 2^z / 360 in both directions.
 */
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    /**
     * The SDK also defines MAP_TYPE_NONE and MAP_TYPE_TERRAIN; here those and any other value get
     * the normal background.
     */
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final float WORLD_DP = 256;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        /** True when the click is handled; false lets the map show the info window and centre the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final List<Marker> markers = new ArrayList<>();
    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private Marker infoWindowMarker;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean cameraChangePending;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean loaded;

    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.render();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Moves at once. The camera-change listener hears of it on the main thread afterwards, once for
     * moves made together.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition to = update.move.apply(camera, this);
        camera = new CameraPosition(to.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom)));
        view.render();
        notifyCameraChange();
    }

    /** The plain renderer does not animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Unlike the SDK, durationMs is ignored and onCancel is never called. The SDK animates over
     * the duration and calls onCancel when another camera move interrupts the animation.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            main.post(callback::onFinish);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, this::markerChanged);
        markers.add(marker);
        view.render();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        view.render();
    }

    /** While enabled, the last known location of the device goes to the my-location listener. */
    public void setMyLocationEnabled(boolean enabled) {
        // Unlike the SDK, which draws a my-location dot and throws SecurityException without
        // location permission, the stub only stores the flag. It reports one last known location,
        // and a missing permission just leaves the listener silent.
        myLocationEnabled = enabled;
        reportMyLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
        reportMyLocation();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Called once the map has its size; at once if it already has. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            main.post(callback::onMapLoaded);
        }
    }

    private void reportMyLocation() {
        if (!myLocationEnabled || myLocationChangeListener == null) {
            return;
        }
        LocationServices.getFusedLocationProviderClient(view.getContext()).getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null && myLocationEnabled && myLocationChangeListener != null) {
                        myLocationChangeListener.onMyLocationChange(location);
                    }
                });
    }

    private void notifyCameraChange() {
        if (cameraChangePending) {
            return;
        }
        cameraChangePending = true;
        main.post(() -> {
            cameraChangePending = false;
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
        });
    }

    /** Keeps at most one info window open, and redraws. */
    private void markerChanged(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        if (marker.isInfoWindowShown() && infoWindowMarker != marker) {
            Marker previous = infoWindowMarker;
            infoWindowMarker = marker;
            if (previous != null) {
                previous.hideInfoWindow();
            }
        } else if (!marker.isInfoWindowShown() && infoWindowMarker == marker) {
            infoWindowMarker = null;
        }
        view.render();
    }

    // What the MapView reports.

    void laidOut() {
        if (loaded) {
            return;
        }
        loaded = true;
        main.post(() -> {
            if (mapLoadedCallback != null) {
                mapLoadedCallback.onMapLoaded();
            }
        });
        notifyCameraChange();
    }

    void markerTapped(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    void infoWindowTapped(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    void longPressed(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    void dragStarted(Marker marker) {
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragStart(marker);
        }
    }

    void dragged(Marker marker) {
        if (markerDragListener != null) {
            markerDragListener.onMarkerDrag(marker);
        }
    }

    void dragEnded(Marker marker) {
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragEnd(marker);
        }
    }

    // The projection.

    int width() {
        return view.getWidth();
    }

    int height() {
        return view.getHeight();
    }

    double pixelsPerDegree(float zoom) {
        return WORLD_DP * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom) / 360;
    }

    /**
     * The projection is linear in both latitude and longitude, unlike the SDK's Mercator
     * projection. Points away from the equator therefore land on different pixels than the SDK
     * would place them.
     */
    PointF toScreen(LatLng point) {
        double scale = pixelsPerDegree(camera.zoom);
        return new PointF((float) (width() / 2.0 + (point.longitude - camera.target.longitude) * scale),
                (float) (height() / 2.0 - (point.latitude - camera.target.latitude) * scale));
    }

    LatLng fromScreen(float x, float y) {
        double scale = pixelsPerDegree(camera.zoom);
        return new LatLng(camera.target.latitude - (y - height() / 2.0) / scale,
                camera.target.longitude + (x - width() / 2.0) / scale);
    }
}
