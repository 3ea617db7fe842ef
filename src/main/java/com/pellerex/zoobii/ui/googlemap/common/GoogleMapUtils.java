/*
 * Converts track data to Google Maps values: string coordinates become a LatLng, two points give a
 * heading angle or a distance in meters, a zoom gives a scale value and a distance range gives a
 * zoom level. All methods are static and keep no state, so they can be called in any order.
 * GoogleTrackEntity uses the distance method to space its arrow points.
 */
package com.pellerex.zoobii.ui.googlemap.common;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

public class GoogleMapUtils {


    /**
     * 获取Google经纬度
     *
     * @param lat 纬度
     * @param lnt 经度
     */
    public static LatLng getGoogleLocation(String lat, String lnt) {
        // Null is returned when either string is null or empty, or when both are exactly "0". Only
        // that exact text counts, so "0.0" parses to LatLng(0, 0). Non-numeric text makes
        // Double.parseDouble throw NumberFormatException.
        LatLng mLatLnt = null;
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lnt)){
            if (lat.equals("0") && lnt.equals("0")){
                return  mLatLnt;
            }
            mLatLnt = new LatLng(Double.parseDouble(lat), Double.parseDouble(lnt));
        }
        return mLatLnt;
    }

    /**
     * 获取Google车标旋转角度
     *
     * @param curPos  当前位置
     * @param nextPos 下一个点位置
     */
    public static float getGoogleRotate(LatLng curPos, LatLng nextPos) {
        double x1 = curPos.latitude;
        double x2 = nextPos.latitude;
        double y1 = curPos.longitude;
        double y2 = nextPos.longitude;
        // atan2 takes the longitude change as y and the latitude change as x, so the result is
        // degrees clockwise from north, from -180 to 180. A next point due north gives 0, due east
        // gives 90, and equal steps north and east give 45. Degree differences are treated as
        // flat-plane coordinates.
        return (float) (Math.atan2(y2 - y1, x2 - x1) / Math.PI * 180);
    }

    /**
     * 计算两点之前距离
     *
     * @param start 起点位置
     * @param end 终点位置
     */

    public static double toRadiusMeters(LatLng start, LatLng end) {
        // A one-element array is enough because Location.distanceBetween writes only the distance
        // in meters, at index 0, when there is no room for bearings.
        float[] results = new float[1];
        Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
        return results[0];
    }

    /**
     * 根据zoom获取比例尺
     * @param zoom
     */

    public static double GetScale(int zoom) {
        // Each zoom's value is about half of the one before it, for example 156543.03392 at zoom 0
        // and 78271.51696 at zoom 1. A zoom outside 0 to 19 falls through to the zoom-13 value.
        switch (zoom) {
            case 0:
                return 156543.03392;
            case 1:
                return 78271.51696;
            case 2:
                return 39135.75848;
            case 3:
                return 19567.87924;
            case 4:
                return 9783.93962;
            case 5:
                return 4891.96981;
            case 6:
                return 2445.98490;
            case 7:
                return 1222.99245;
            case 8:
                return 611.49622;
            case 9:
                return 305.74811;
            case 10:
                return 152.87405;
            case 11:
                return 76.43702;
            case 12:
                return 38.21851;
            case 13:
                return 19.10925;
            case 14:
                return 9.55462;
            case 15:
                return 4.77731;
            case 16:
                return 2.38865;
            case 17:
                return 1.19432;
            case 18:
                return 0.59716;
            case 19:
                return 0.29858;
        }
        return 19.10925;

    }

    /**
     * Each lower bound is inclusive, so a range of exactly 3000 gives 12.0, not 12.7.
     */
    public static float getZoom(int range) {
        // Larger ranges map to smaller zooms, e.g. 1500 gives 12.7; ranges below 1000 take the
        // closest zoom and ranges from 200000 up the widest.
        float mZoom = 12f;
        if (range < 1000)
        {
            mZoom = 14.5f;
        } else if (range >= 1000 && range < 3000)
        {
            mZoom = 12.7f;
        }
        else if (range >= 3000 && range < 6000)
        {
            mZoom = 12.0f;
        }else if (range >= 6000 && range < 10000)
        {
            mZoom = 11.0f;
        }else if (range >= 10000 && range < 18000)
        {
            mZoom = 10.2f;
        }
        else if (range >= 18000 && range < 30000)
        {
            mZoom = 9.5f;
        }
        else if (range >= 30000 && range < 45000)
        {
            mZoom = 9.0f;
        }
        else if (range >= 45000 && range < 65000)
        {
            mZoom = 8.5f;
        }
        else if (range >= 65000 && range < 95000)
        {
            mZoom = 8.0f;
        }
        else if (range >= 95000 && range < 140000)
        {
            mZoom = 7.3f;
        }
        else if (range >= 140000 && range < 200000)
        {
            mZoom = 6.8f;
        }
        else if (range >= 200000)
        {
            mZoom = 6.2f;
        }
        return mZoom;
    }


}
