/*
 * Stand-in for com.google.android.gms.maps.MapView of Google Maps (play-services-maps), whose map
 * never arrives without Google Play services. This one is a plain renderer: a background coloured
 * by map type, each marker a small view at its projected place (its bottom centre on the point),
 * and the info window a text above it. A tap on a marker or an info window, a long press on the
 * map, dragging a draggable marker after a long press on it, and dragging the map to pan it reach
 * GoogleMap's listeners.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapView extends FrameLayout {

    private static final String CAMERA_STATE = "com.google.android.gms.maps.MapView.camera";

    private final Map<Marker, ImageView> markerViews = new HashMap<>();
    private final GoogleMap map;
    private final TextView infoWindow;
    private final GestureDetector gestures;
    private Marker infoWindowMarker;
    private Marker dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(this);

        int padding = dp(6);
        infoWindow = new TextView(context);
        infoWindow.setBackgroundColor(Color.WHITE);
        infoWindow.setTextColor(Color.BLACK);
        infoWindow.setPadding(padding, padding, padding, padding);
        infoWindow.setOnClickListener(v -> map.infoWindowTapped(infoWindowMarker));
        addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                map.moveCamera(CameraUpdateFactory.scrollBy(distanceX, distanceY));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.longPressed(map.fromScreen(e.getX(), e.getY()));
            }
        });
        render();
    }

    /** Hands over the map on the main thread, as the real one does once it is ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** Takes back the camera kept by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState != null ? savedInstanceState.getDoubleArray(CAMERA_STATE) : null;
        if (camera != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray(CAMERA_STATE, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    // The plain renderer holds nothing that the lifecycle must start, stop or free.

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            map.laidOut();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        render();
    }

    /** Brings the views in line with the map: background, marker views and the info window. */
    void render() {
        switch (map.getMapType()) {
            case GoogleMap.MAP_TYPE_SATELLITE:
                setBackgroundColor(Color.rgb(0x3b, 0x4f, 0x36));
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                setBackgroundColor(Color.rgb(0x5a, 0x6b, 0x52));
                break;
            default:
                setBackgroundColor(Color.rgb(0xee, 0xea, 0xdf));
                break;
        }

        for (Iterator<Map.Entry<Marker, ImageView>> it = markerViews.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Marker, ImageView> entry = it.next();
            if (!map.markers.contains(entry.getKey())) {
                removeView(entry.getValue());
                it.remove();
            }
        }

        infoWindowMarker = null;
        for (Marker marker : map.markers) {
            ImageView view = markerViews.get(marker);
            if (view == null) {
                view = newMarkerView(marker);
                markerViews.put(marker, view);
                addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            // The view's tag is the icon it shows (a new view's tag is a placeholder object).
            if (view.getTag() != marker.getIcon()) {
                if (marker.getIcon() != null) {
                    marker.getIcon().applyTo(view);
                } else {
                    GradientDrawable pin = new GradientDrawable();
                    pin.setShape(GradientDrawable.OVAL);
                    pin.setColor(Color.rgb(0xd3, 0x2f, 0x2f));
                    pin.setSize(dp(16), dp(16));
                    view.setImageDrawable(pin);
                }
                view.setTag(marker.getIcon());
            }
            view.setVisibility(marker.isVisible() ? VISIBLE : GONE);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            PointF point = map.toScreen(marker.getPosition());
            view.setX(point.x - view.getMeasuredWidth() / 2f);
            view.setY(point.y - view.getMeasuredHeight());
            if (marker.isInfoWindowShown() && marker.isVisible() && marker.getTitle() != null) {
                infoWindowMarker = marker;
            }
        }

        if (infoWindowMarker == null) {
            infoWindow.setVisibility(GONE);
        } else {
            ImageView markerView = markerViews.get(infoWindowMarker);
            infoWindow.setText(infoWindowMarker.getTitle());
            infoWindow.setVisibility(VISIBLE);
            infoWindow.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            infoWindow.setX(markerView.getX() + markerView.getMeasuredWidth() / 2f - infoWindow.getMeasuredWidth() / 2f);
            infoWindow.setY(markerView.getY() - infoWindow.getMeasuredHeight());
            if (indexOfChild(infoWindow) != getChildCount() - 1) {
                infoWindow.bringToFront();
            }
        }
    }

    private ImageView newMarkerView(Marker marker) {
        ImageView view = new ImageView(getContext());
        view.setTag(new Object());
        view.setOnClickListener(v -> map.markerTapped(marker));
        view.setOnLongClickListener(v -> {
            if (!marker.isDraggable()) {
                return false;
            }
            dragging = marker;
            getParent().requestDisallowInterceptTouchEvent(true);
            map.dragStarted(marker);
            return true;
        });
        view.setOnTouchListener((v, event) -> {
            if (dragging != marker) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // The finger, in the map's pixels, is where the marker's point goes.
                    marker.setPosition(map.fromScreen(v.getX() + event.getX(), v.getY() + event.getY()));
                    map.dragged(marker);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = null;
                    map.dragEnded(marker);
                    break;
                default:
                    break;
            }
            return false;
        });
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
