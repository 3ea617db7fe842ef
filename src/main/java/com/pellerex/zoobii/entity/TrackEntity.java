/*
 * Turns a device's location history into map-ready data: route points, spaced-out arrow points and
 * a bounding box for the camera. Either parseNetData (protobuf LocationData with string
 * coordinates) or parseLocalData (stored TrackDbBean rows) runs the same pipeline: drop points
 * with a zero coordinate, a repeated time or a repeated position; keep GPS-type points as the
 * route; then build the bounds and pick arrow points. Each parse call replaces the route list, the
 * jz list and the bounds, so the getters reflect the latest call, and they return null until a
 * parse has run.
 */
package com.pellerex.zoobii.entity;

import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.pellerex.zoobii.DataModel.FBTrackListModel;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.sql.TrackDbBean;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析轨迹数据
 */

public class TrackEntity {
    public static final int MinZoom=9;
    public static final int MaxZoom=19;
    /**
     * Points whose type is neither KLocationGPS nor KStaticGps; only parseLocalData adds to it,
     * and parseNetData resets it to an empty list.
     */
    private List<RoutePoint> jzRoutePointList;
    /**
     * Subset of the route that starts with its first point; each later entry lies more than 500 m
     * from the entry before it in this list. It is built only when the route has two or more
     * points.
     */
    private List<RoutePoint> arrowPointList;
    /**
     * Filtered points of type KLocationGPS or KStaticGps, in input order.
     */
    private List<RoutePoint> routePointList;
    /**
     * Camera box from the last parse; see the three cases where the builder is filled.
     */
    private LatLngBounds bounds;

    /**
     * dstdis is copied unchanged into every RoutePoint. The neighbour checks compare each entry
     * only with the one just before it in trackList, so list order decides which duplicates are
     * found.
     */
    public void parseNetData(List<User.LocationData> trackList, long dstdis) {
        jzRoutePointList = new ArrayList<>();
        final List<RoutePoint> routeList = new ArrayList<>();
        for(int i = 0; i < trackList.size(); i++) {
            User.LocationData item = trackList.get(i);
            if(TextUtils.isEmpty(item.getAddr())) continue;
            if(TextUtils.isEmpty(item.getLat()) || TextUtils.isEmpty(item.getLon())) continue;
            // A lat or lon string that is not numeric makes Double.parseDouble throw
            // NumberFormatException, which ends the parse after jzRoutePointList has already been
            // reset.
            final double lat = Double.parseDouble(item.getLat());
            final double lng = Double.parseDouble(item.getLon());
            // Either coordinate being exactly 0 is treated as a missing fix.
            if (lat == 0 || lng == 0) continue;
            //如果时间一样，剔除后面的点
            if(i != 0) {
                // The reference is trackList.get(i - 1) itself, even when that entry was skipped.
                // For example, times t1, t1, t1 drop both later entries, and an entry skipped for
                // an empty address still serves as the reference.
                long lastLocLatLngTime = CommonUtils.convert2long(trackList.get(i -1).getTime());
                if(lastLocLatLngTime == CommonUtils.convert2long(item.getTime())){
                    continue;
                }
                //如果经纬度一样的，剔除后面的点
                if(i > 0) {
                    String lastLat = trackList.get(i - 1).getLat();
                    String lastLng = trackList.get(i - 1).getLon();
                    // A repeated position is dropped only when both entries share a type, so GPS
                    // (1) and KStaticGps (4) fixes at the same coordinates both stay. Coordinates
                    // are compared as strings, so "30.5" and "30.50" count as different.
                    boolean sameType = trackList.get(i - 1).getType().getNumber() == trackList.get(i).getType().getNumber();
                    if (lastLat != null && lastLng != null && sameType) {
                        if (lastLat.equals(trackList.get(i).getLat()) && lastLng.equals(trackList.get(i).getLon())) {
                            continue;
                        }
                    }
                }
            }

            // Only GPS points become route points.
            if(item.getType().getNumber() == FBConstants.KLocationGPS || item.getType().getNumber() == FBConstants.KStaticGps){
                routeList.add(new RoutePoint(new LatLng(lat,lng),item.getType().getNumber(),item.getAddr(),item.getTime(),item.getGpsSpeed(),dstdis));
            }
        }
        // The builder is filled in one of three cases: no route points but some jz points, exactly
        // one route point, or two or more route points.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if(routeList.size() == 0 && jzRoutePointList.size() != 0) {
            builder.include(new LatLng(jzRoutePointList.get(0).point.latitude+0.001,jzRoutePointList.get(0).point.longitude+0.001));
            for(int q =0; q<jzRoutePointList.size();q++){
                builder.include(jzRoutePointList.get(q).point);
            }
        } else if(routeList.size() == 1) {
            builder.include(routeList.get(0).point);
            // A lone point would give a zero-size box, so a second corner 0.001 degrees further
            // north and east is added; for example, (30.000, 120.000) yields a box up to (30.001,
            // 120.001).
            builder.include(new LatLng(routeList.get(0).point.latitude + 0.001, routeList.get(0).point.longitude + 0.001));
        } else if(routeList != null && routeList.size() > 0) {
            arrowPointList = new ArrayList<> ();
            arrowPointList.add(routeList.get(0));
            builder.include(routeList.get(0).point);
            builder.include(new LatLng(routeList.get(0).point.latitude + 0.001, routeList.get(0).point.longitude + 0.001));
            for(int j = 1; j < routeList.size(); j++){
                builder.include(routeList.get(j).point);
                RoutePoint pre= arrowPointList.get(arrowPointList.size()-1);
                RoutePoint curPoint = routeList.get(j);
                // Distance in metres is measured from the last arrow point, not the previous route
                // point, and stored on curPoint. Example: A, then B 300 m from A, then C 600 m
                // from A. B gets 300 and no arrow; C gets 600 and becomes an arrow, and later
                // points are measured from C.
                float distance = AMapUtils.calculateLineDistance(pre.point,curPoint.point);
                curPoint.setLastPointTothiPoint(distance);
                if(distance > 500) {
                    arrowPointList.add(routeList.get(j));
                }
            }
        }
        bounds = builder.build();
        this.routePointList = routeList;
    }

    /**
     * Returns the time of entry i when its type is 0 or 1, otherwise the time of entry i - 1;
     * index 0 always yields its own time.
     */
    private String getLastNotStaticTime(List<FBTrackListModel.PosDataBean> poslist ,int i){
        if(i == 0)return poslist.get(0).getTime();
        return poslist.get(i).getType() < 2 ? poslist.get(i).getTime() : poslist.get(i -1).getTime();
    }

    /**
     * Same rule as getLastNotStaticTime, applied to stored TrackDbBean rows.
     */
    private String getLastNotStaticTimeDb(List<TrackDbBean> poslist ,int i){
        if(i == 0)return poslist.get(0).getTime();
        return poslist.get(i).getType() < 2 ? poslist.get(i).getTime() : poslist.get(i -1).getTime();
    }


    /**
     * Unlike parseNetData, coordinates are already doubles, no address is required, non-GPS rows
     * go to jzRoutePointList instead of being dropped, and each point carries its own stored speed
     * and dstdis.
     */
    public void parseLocalData(List<TrackDbBean> trackList) {
        jzRoutePointList = new ArrayList<>();
        final List<RoutePoint> routeList = new ArrayList<>();
        for(int i =0; i < trackList.size(); i++) {
            TrackDbBean item = trackList.get(i);
            final double lat = item.getLatitude();
            final double lng = item.getLongtitude();
            if (lat == 0 || lng == 0) continue;
            if(i != 0) {
                long lastLocLatLngTime = CommonUtils.convert2long(trackList.get(i -1).getTime());
                if(lastLocLatLngTime == CommonUtils.convert2long(item.getTime())){
                    continue;
                }
                double lastLat = trackList.get(i - 1).getLatitude();
                double lastLng = trackList.get(i - 1).getLongtitude();
                // Exact double comparison with the previous row, ignoring type, so of two
                // consecutive rows at identical coordinates only the earlier is kept.
                if (lat == lastLat && lng == lastLng ) continue;
            }
            if(item.getType() == FBConstants.KLocationGPS || item.getType() == FBConstants.KStaticGps){
                routeList.add(new RoutePoint(new LatLng(lat,lng),item.getType(),item.getAddr(),item.getTime(),item.getSpeed(),item.getDstdis()));
            } else {
                jzRoutePointList.add(new RoutePoint(new LatLng(lat,lng),item.getType(),item.getAddr(),item.getTime(),item.getSpeed(),item.getDstdis()));
            }
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if(routeList.size() == 0 && jzRoutePointList.size() != 0) {
            // With no route points, the box spans every jz point plus a corner 0.001 degrees
            // north-east of the first one.
            builder.include(new LatLng(jzRoutePointList.get(0).point.latitude+0.001,jzRoutePointList.get(0).point.longitude+0.001));
            for(int q =0; q<jzRoutePointList.size();q++){
                builder.include(jzRoutePointList.get(q).point);
            }
        } else if(routeList.size() == 1) {
            builder.include(routeList.get(0).point);
            builder.include(new LatLng(routeList.get(0).point.latitude + 0.001, routeList.get(0).point.longitude + 0.001));
        } else if(routeList.size() > 0) {
            arrowPointList = new ArrayList<> ();
            arrowPointList.add(routeList.get(0));
            builder.include(routeList.get(0).point);
            builder.include(new LatLng(routeList.get(0).point.latitude + 0.001, routeList.get(0).point.longitude + 0.001));
            for(int j = 1; j < routeList.size(); j++){
                builder.include(routeList.get(j).point);
                RoutePoint pre= arrowPointList.get(arrowPointList.size()-1);
                RoutePoint curPoint = routeList.get(j);
                float distance = AMapUtils.calculateLineDistance(pre.point,curPoint.point);
                curPoint.setLastPointTothiPoint(distance);
                if(distance > 500) {
                    arrowPointList.add(routeList.get(j));
                }
            }
            // jz points widen the box only in this multi-point branch; with a single route point
            // they are left out of it.
            for(int z = 0; z < jzRoutePointList.size(); z++){
                builder.include(jzRoutePointList.get(z).getPoint());
            }
        }
        bounds = builder.build();
        this.routePointList = routeList;
    }

    public LatLngBounds getBounds(){
        return bounds;
    }

    public List<RoutePoint> getArrowPointList() {
        return arrowPointList;
    }

    public void setArrowPointList(List<RoutePoint> arrowPointList) {
        this.arrowPointList = arrowPointList;
    }

    public List<RoutePoint> getRoutePointList() {
        return routePointList;
    }

    public void setRoutePointList(List<RoutePoint> routePointList) {
        this.routePointList = routePointList;
    }

    public List<RoutePoint> getJzRoutePointList() {
        return jzRoutePointList;
    }

    public void setJzRoutePointList(List<RoutePoint> jzRoutePointList) {
        this.jzRoutePointList = jzRoutePointList;
    }
}
