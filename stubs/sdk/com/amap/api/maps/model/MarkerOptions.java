// Stand-in for the AMap SDK (not served here): keeps what a marker is built from.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;
    float rotateAngle;
    boolean draggable;

    public MarkerOptions position(LatLng p) { position = p; return this; }
    public MarkerOptions title(String t) { title = t; return this; }
    public MarkerOptions icon(BitmapDescriptor i) { icon = i; return this; }
    public MarkerOptions rotateAngle(float r) { rotateAngle = r; return this; }
    public MarkerOptions draggable(boolean d) { draggable = d; return this; }
}
