/*
 * Stand-in for com.google.android.gms.maps.model.Marker of Google Maps (play-services-maps), which
 * needs Google Play services on the device. It holds its values and tells its map of each change,
 * so the map's view can redraw it.
 */
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * Each setter, and showInfoWindow and hideInfoWindow, writes its field before calling onChange
 * with this marker, so the listener reads the new value; it calls even when the value is
 * unchanged.
 */
public final class Marker {

    private final String id;
    private final Consumer<Marker> onChange;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private boolean draggable;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options, Consumer<Marker> onChange) {
        this.id = id;
        this.onChange = onChange;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.accept(this);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        onChange.accept(this);
    }

    /** Null for the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.accept(this);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.accept(this);
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
        onChange.accept(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.accept(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChange.accept(this);
    }
}
