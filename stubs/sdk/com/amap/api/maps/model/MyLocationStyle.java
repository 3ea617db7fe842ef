// Stand-in for the AMap SDK (not served here): keeps how the phone's own position is drawn.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    int type, strokeColor, fillColor;
    BitmapDescriptor icon;

    public MyLocationStyle myLocationType(int t) { type = t; return this; }
    public MyLocationStyle strokeColor(int c) { strokeColor = c; return this; }
    public MyLocationStyle radiusFillColor(int c) { fillColor = c; return this; }
    public MyLocationStyle myLocationIcon(BitmapDescriptor i) { icon = i; return this; }
}
