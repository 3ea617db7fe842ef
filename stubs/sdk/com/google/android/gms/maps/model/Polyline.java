// Stand-in for the Google Maps SDK (not served here): a line kept on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions o;
    private final List<Object> overlays;

    public Polyline(PolylineOptions o, List<Object> overlays) {
        this.o = o;
        this.overlays = overlays;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(o.points); }
    public void remove() { overlays.remove(this); }
}
