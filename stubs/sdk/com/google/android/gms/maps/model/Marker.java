// Stand-in for the Google Maps SDK (not served here): a marker that keeps its state and builds its info window from the map's adapter.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.function.Supplier;

public final class Marker {
    private final MarkerOptions o;
    private final List<Object> overlays;
    private final Supplier<GoogleMap.InfoWindowAdapter> adapter;
    private Object tag;
    private View infoWindow;
    private boolean shown;

    public Marker(MarkerOptions o, List<Object> overlays, Supplier<GoogleMap.InfoWindowAdapter> adapter) {
        this.o = o;
        this.overlays = overlays;
        this.adapter = adapter;
    }

    public LatLng getPosition() { return o.position; }
    public void setPosition(LatLng p) { o.position = p; }
    public String getTitle() { return o.title; }
    public String getSnippet() { return o.snippet; }
    public void setIcon(BitmapDescriptor i) { o.icon = i; }
    public boolean isVisible() { return o.visible; }
    public void setVisible(boolean v) { o.visible = v; }
    public float getRotation() { return o.rotation; }
    public void setRotation(float r) { o.rotation = r; }
    public Object getTag() { return tag; }
    public void setTag(Object t) { tag = t; }
    public void remove() { overlays.remove(this); }
    public boolean isInfoWindowShown() { return shown && overlays.contains(this); }

    public void showInfoWindow() {
        // Visibility is not checked here; Google Maps shows no info window for a marker that is
        // not visible.
        if (!overlays.contains(this)) return;
        for (Object x : overlays) if (x instanceof Marker) ((Marker) x).shown = false;
        GoogleMap.InfoWindowAdapter a = adapter.get();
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
