// Stand-in for the AMap SDK (not served here): a camera move.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition c) {
        return new CameraPosition(target == null ? c.target : target, Float.isNaN(zoom) ? c.zoom : Math.max(3, Math.min(20, zoom)), c.tilt, c.bearing);
    }
}
