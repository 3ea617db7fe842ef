// Stand-in for the AMap SDK (not served here): the stand-in map draws no controls or gestures.
package com.amap.api.maps;

public final class UiSettings {
    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
