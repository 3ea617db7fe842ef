/*
 * Reads the phone's cached position and turns it into a text pair without starting a new fix.
 */
package com.pellerex.zoobii.ui.googlemap.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 手机最后一次定位的位置
 */
public class GoogleLocation {

    /**
     * The phone's last known position as "lat,lon" (GPS first, then network); "" when there is none.
     */
    public static String getLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Without location permission getLastKnownLocation throws SecurityException; it is caught,
        // location stays null and the result is the empty string.
        try {
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }
}
