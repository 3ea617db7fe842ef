// Stand-in for the AMap SDK (not served here): a marker that keeps its state and builds its info window from the map's adapter.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

import java.util.List;
import java.util.function.Supplier;

public final class Marker {
    private final MarkerOptions o;
    private final List<Marker> markers;
    private final Supplier<AMap.InfoWindowAdapter> adapter;
    private View infoWindow;
    private boolean shown;

    public Marker(MarkerOptions o, List<Marker> markers, Supplier<AMap.InfoWindowAdapter> adapter) {
        this.o = o;
        this.markers = markers;
        this.adapter = adapter;
    }

    public LatLng getPosition() { return o.position; }
    public void setPosition(LatLng p) { o.position = p; }
    public String getTitle() { return o.title; }
    public void setIcon(BitmapDescriptor i) { o.icon = i; }
    /** Test hook: the icon shown. */
    public BitmapDescriptor getIcon() { return o.icon; }
    public float getRotateAngle() { return o.rotateAngle; }
    public void setRotateAngle(float r) { o.rotateAngle = r; }
    public void remove() { markers.remove(this); }
    public boolean isInfoWindowShown() { return shown && markers.contains(this); }

    public void showInfoWindow() {
        if (!markers.contains(this)) return;
        for (Marker m : markers) m.shown = false;
        AMap.InfoWindowAdapter a = adapter.get();
        View v = a == null ? null : a.getInfoWindow(this);
        infoWindow = v != null || a == null ? v : a.getInfoContents(this);
        shown = infoWindow != null || o.title != null;
    }

    public void hideInfoWindow() {
        shown = false;
        infoWindow = null;
    }

    /** Test hook: the view the adapter built for the info window now shown, or null. */
    public View getInfoWindowView() { return isInfoWindowShown() ? infoWindow : null; }
}
