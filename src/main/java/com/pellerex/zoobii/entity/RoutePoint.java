/*
 * Holds one track point: its position, type, address, time, speed and distance. Only the position
 * can be read here, and the distance from the previous point is set after construction.
 */
package com.pellerex.zoobii.entity;

import com.amap.api.maps.model.LatLng;

/**
 * 轨迹上的一个定位点（高德坐标）
 */
public class RoutePoint {
    public LatLng point;
    private int type;
    private String location;
    private String time;
    private String speed;
    private long dstdis;
    /**
     * The constructor does not set this, so it stays 0 until setLastPointTothiPoint is called.
     */
    private float lastPointTothiPoint;

    public RoutePoint(LatLng point, int type, String location, String time, String speed, long dstdis) {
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

    public void setLastPointTothiPoint(float lastPointTothiPoint) {
        this.lastPointTothiPoint = lastPointTothiPoint;
    }
}
