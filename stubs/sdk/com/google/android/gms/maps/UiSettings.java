// Stand-in for the Google Maps SDK (not served here): the stand-in map draws no controls or gestures.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
