// Stand-in for the Google Maps SDK (not served here): a camera move, computed against the map's size.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition c, View view) {
        if (bounds == null)
            return new CameraPosition(target == null ? c.target : target, Float.isNaN(zoom) ? c.zoom : zoom, c.tilt, c.bearing);
        // Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each level.
        DisplayMetrics dm = (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics();
        // An unmeasured map falls back to the display size; Google Maps throws
        // IllegalStateException for a bounds update on a size-0 map.
        int w = view != null && view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
        int h = view != null && view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
        double lon = (bounds.northeast.longitude - bounds.southwest.longitude + 360) % 360 / 360;
        double lat = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zx = Math.log(Math.max(1, w - 2 * padding) / dm.density / 256 / lon) / Math.log(2);
        double zy = Math.log(Math.max(1, h - 2 * padding) / dm.density / 256 / lat) / Math.log(2);
        float z = (float) Math.max(2, Math.min(21, Math.min(zx, zy)));
        // Keeps tilt and bearing; Google Maps sets both to 0.
        return new CameraPosition(bounds.getCenter(), z, c.tilt, c.bearing);
    }

    private static double mercator(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(Math.max(-85, Math.min(85, lat))) / 2));
    }
}
