/*
 * Holds one decoded track point for the map screens; the constructor sets every value except the
 * distance from the previous point.
 */
package com.pellerex.zoobii.ui.googlemap.common;

import com.google.android.gms.maps.model.LatLng;

/**
 * 轨迹上的一个定位点（谷歌坐标）：类型、地址、时间、速度和当天总里程（米）
 */
public class GoogleRoutePoint {
    /**
     * Public and also returned by getPoint, so callers can read or replace it directly.
     */
    public LatLng point;
    private int type;
    private String location;
    private String time;
    private String speed;
    private long dstdis;
    /**
     * The constructor leaves this at 0; it gets a value only through setLastPointTothiPoint.
     */
    private double lastPointTothiPoint;

    public GoogleRoutePoint(LatLng point, int type, String location, String time, String speed, long dstdis) {
        this.point = point;
        this.type = type;
        this.location = location;
        this.time = time;
        this.speed = speed;
        this.dstdis = dstdis;
    }

    public LatLng getPoint() {
        return point;
    }

    public int getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getTime() {
        return time;
    }

    public String getSpeed() {
        return speed;
    }

    public long getDstdis() {
        return dstdis;
    }

    public void setLastPointTothiPoint(double lastPointTothiPoint) {
        this.lastPointTothiPoint = lastPointTothiPoint;
    }
}
