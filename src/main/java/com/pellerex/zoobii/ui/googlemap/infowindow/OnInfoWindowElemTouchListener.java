package com.pellerex.zoobii.ui.googlemap.infowindow;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Click listener of a view inside an info window: the click is confirmed for the marker whose
 * window was built last (setMarker), as MapWrapperLayout hands the window's touches on.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnClickListener {
    private final View view;
    private Marker marker;

    public OnInfoWindowElemTouchListener(View view) {
        this.view = view;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void onClick(View v) {
        if (marker != null) {
            onClickConfirmed(view, marker);
        }
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
