// Stand-in for the Google Maps SDK (not served here): a circle kept on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final CircleOptions o;
    private final List<Object> overlays;

    public Circle(CircleOptions o, List<Object> overlays) {
        this.o = o;
        this.overlays = overlays;
    }

    public LatLng getCenter() { return o.center; }
    public void setCenter(LatLng c) { o.center = c; }
    public double getRadius() { return o.radius; }
    public void setRadius(double r) { o.radius = r; }
    public void remove() { overlays.remove(this); }
}
