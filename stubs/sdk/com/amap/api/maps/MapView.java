// Stand-in for the AMap SDK (not served here): a plain view holding the map.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private AMap map;
    private String state = "created";

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) map = new AMap(getContext());
        return map;
    }

    /** Takes back the camera that onSaveInstanceState kept. */
    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray("amap_camera");
        if (c != null) getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(c[0], c[1]), (float) c[2]));
    }

    public void onResume() {
        state = "resumed";
    }

    public void onPause() {
        state = "paused";
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = getMap().getCameraPosition();
        outState.putDoubleArray("amap_camera", new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }

    /** Releases the map: it stops following the phone's position. */
    public void onDestroy() {
        state = "destroyed";
        if (map != null) map.setMyLocationEnabled(false);
    }

    /** Test hook: the last lifecycle call the screen passed on: created, resumed, paused or destroyed. */
    public String getState() {
        return state;
    }
}
