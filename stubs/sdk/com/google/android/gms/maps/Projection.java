// Stand-in for the Google Maps SDK (not served here): screen position of a point for the map's camera and size.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    // Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each level; the camera target is the view's centre.
    public Point toScreenLocation(LatLng p) {
        DisplayMetrics dm = (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics();
        int w = view != null && view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
        int h = view != null && view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
        double world = 256 * dm.density * Math.pow(2, camera.zoom);
        double x = w / 2.0 + (p.longitude - camera.target.longitude) / 360 * world;
        double y = h / 2.0 - (mercator(p.latitude) - mercator(camera.target.latitude)) / (2 * Math.PI) * world;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private static double mercator(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(Math.max(-85, Math.min(85, lat))) / 2));
    }
}
