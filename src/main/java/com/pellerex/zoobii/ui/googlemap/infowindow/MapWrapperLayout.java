/*
 * init must give the map and offset, and setMarkerWithInfoWindow the marker and its window view,
 * before any tap is routed. Until all of these are set and the window is shown, touches pass to
 * the map unchanged.
 */
package com.pellerex.zoobii.ui.googlemap.infowindow;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Wraps the map and hands a tap on the shown info window (drawn by the map as a picture, centred
 * above its marker, bottomOffsetPixels up) to the clickable view of the window under it.
 */
public class MapWrapperLayout extends RelativeLayout {
    private GoogleMap map;
    private int bottomOffsetPixels;
    private Marker marker;
    private View infoWindow;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
        // The window view is never attached to this layout, so it is measured and laid out here;
        // otherwise its size stays 0 and findClickable rejects every point.
        infoWindow.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        infoWindow.layout(0, 0, infoWindow.getMeasuredWidth(), infoWindow.getMeasuredHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (map != null && marker != null && marker.isInfoWindowShown() && infoWindow != null) {
            Point markerPoint = map.getProjection().toScreenLocation(marker.getPosition());
            // Converts the touch into window coordinates. Example: marker at (500, 800), window
            // 200 by 100, offset 40; a tap at (450, 700) gives x = 450 - 500 + 100 = 50 and y =
            // 700 - 800 + 40 + 100 = 40.
            View hit = findClickable(infoWindow, ev.getX() - markerPoint.x + infoWindow.getWidth() / 2f,
                    ev.getY() - markerPoint.y + bottomOffsetPixels + infoWindow.getHeight());
            if (hit != null) {
                // Every event over a clickable view is consumed so the map does not pan, but the
                // click fires only on ACTION_UP.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) hit.performClick();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private static View findClickable(View v, float x, float y) {
        // x and y are relative to v's own top-left corner; hidden views and points outside its
        // bounds never match.
        if (v.getVisibility() != VISIBLE || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()) return null;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Children are tried from last to first, so the view drawn on top wins where views
            // overlap.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View hit = findClickable(child, x - child.getLeft(), y - child.getTop());
                if (hit != null) return hit;
            }
        }
        // A view is returned only when none of its children matched and it has a click listener
        // itself.
        return v.hasOnClickListeners() ? v : null;
    }
}
