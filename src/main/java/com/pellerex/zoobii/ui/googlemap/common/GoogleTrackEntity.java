/*
 * Turns a track's location entries into map-ready state: the kept route points, arrow points
 * spaced more than 500 meters apart, and LatLngBounds that cover them. The entries come either
 * from protobuf network data or from local database rows. Both parse methods follow the same
 * steps. They drop entries with empty or zero coordinates, entries whose time equals the previous
 * entry's and entries that repeat the previous position, and they keep only the two GPS types.
 * Then they build the arrows and the bounds. Results live in fields that the getters return as
 * they are, so a parse method must run before the getters return anything but null.
 */
package com.pellerex.zoobii.ui.googlemap.common;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pellerex.zoobii.DataModel.FBTrackListModel;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.sql.TrackDbBean;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class GoogleTrackEntity {

    public static final int MinZoom = 9;
    public static final int MaxZoom = 19;
    /**
     * Null until a parse reaches its build step. A parse that returns early leaves the value from
     * the previous call in place.
     */
    private LatLngBounds bounds;
    private List<GoogleRoutePoint> arrowPointList; //箭头点
    private List<GoogleRoutePoint> routePointList; //转折点
    private List<GoogleRoutePoint> jzRoutePointList; //静止点

    /**
     * 解析Google的数据
     *
     * @param poslist 轨迹数据
     */
    public void parseNetData(List<User.LocationData> poslist, long dstdis) {
        // Each parse starts this list empty, and the loop below fills only mRoutePointList.
        jzRoutePointList = new ArrayList<>();
        List<GoogleRoutePoint> mRoutePointList = new ArrayList<>();
        for (int i = 0; i < poslist.size(); i++) {
            User.LocationData posData = poslist.get(i);
            if (TextUtils.isEmpty(posData.getLat()) || TextUtils.isEmpty(posData.getLon())) {
                continue;
            }
            double lat = Double.parseDouble(posData.getLat());
            double lnt = Double.parseDouble(posData.getLon());
            // A point is dropped when either coordinate is zero, not only when both are.
            if (lat == 0 || lnt == 0) {
                continue;
            }

            if (i != 0) {
                // This compares with the raw previous entry, even if that entry was itself
                // skipped. Of two entries with the same converted time, the later one is dropped.
                long lastLocLatLngTime = CommonUtils.convert2long(poslist.get(i - 1).getTime());
                if (lastLocLatLngTime == CommonUtils.convert2long(posData.getTime())) {
                    continue;
                }

                //相邻位置不变删除
                if (i > 0) {
                    String lastLocLat = poslist.get(i-1).getLat();
                    String lastLocLnt = poslist.get(i-1).getLon();
                    // An entry counts as a repeat only if its type number and its lat and lon
                    // strings all match the previous entry. Because the comparison is on text,
                    // "22.5" and "22.50" count as different positions.
                    boolean isSame =  poslist.get(i-1).getType().getNumber() == poslist.get(i).getType().getNumber();
                    if (lastLocLat != null && lastLocLnt != null) {
                        if (isSame && lastLocLat.equals(poslist.get(i).getLat()) && lastLocLnt.equals(poslist.get(i).getLon())){
                            continue;
                        }
                    }
                }

            }
            // Only GPS points become route points; entries of other types are not kept.
            if (posData.getType().getNumber() == FBConstants.KLocationGPS || posData.getType().getNumber() == FBConstants.KStaticGps) {
                // Every point gets the same dstdis that the caller passed in, unlike
                // parseLocalData, which reads it from each row.
                mRoutePointList.add(new GoogleRoutePoint(new LatLng(lat, lnt), posData.getType().getNumber(), posData.getAddr(), posData.getTime(), posData.getGpsSpeed(), dstdis));
            }
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The first branch handles static points only, the second a single route point, and the
        // last two or more route points, or none at all.
        if (mRoutePointList.size() == 0 && jzRoutePointList.size() != 0) { //只有静止点
            // A corner 0.001 degrees north-east of the first point gives the bounds a non-zero
            // size. For example, a point at (10, 20) gives bounds from (10, 20) to (10.001,
            // 20.001).
            builder.include(new LatLng(jzRoutePointList.get(0).point.latitude + 0.001, jzRoutePointList.get(0).point.longitude + 0.001));
            for (int z = 0; z < jzRoutePointList.size(); z++) {
                builder.include(jzRoutePointList.get(z).point);
            }
        } else if (mRoutePointList.size() == 1) {
            builder.include(mRoutePointList.get(0).point);
            builder.include(new LatLng(mRoutePointList.get(0).point.latitude + 0.001, mRoutePointList.get(0).point.longitude + 0.001));
        } else {
            if (mRoutePointList == null || mRoutePointList.size() == 0) {
                // Returning before build() matters because LatLngBounds.Builder.build() throws
                // IllegalStateException when no point was included. The fields then keep their
                // previous values.
                return;
            }
            arrowPointList = new ArrayList<>();
            arrowPointList.add(mRoutePointList.get(0));
            builder.include(mRoutePointList.get(0).point);
            builder.include(new LatLng(mRoutePointList.get(0).point.latitude + 0.001, mRoutePointList.get(0).point.longitude + 0.001));


            // Distance is measured from the last arrow point, not from the previous route point.
            // With A as the last arrow, a point B 300 m from A is skipped and a point C 600 m from
            // A becomes the next arrow. Each point stores its distance from the last arrow before
            // it.
            for (int j = 1; j < mRoutePointList.size(); j++) {
                builder.include(mRoutePointList.get(j).point);
                GoogleRoutePoint lastPoint = arrowPointList.get(arrowPointList.size() - 1);
                GoogleRoutePoint curPints = mRoutePointList.get(j);
                double distance = GoogleMapUtils.toRadiusMeters(lastPoint.point, curPints.point);
                curPints.setLastPointTothiPoint(distance);
                if (distance > 500) {
                    arrowPointList.add(mRoutePointList.get(j));
                }
            }


        }
        bounds = builder.build();
        // arrowPointList is replaced only in the multi-point branch, so after a single-point parse
        // it still holds the arrows of an earlier call, or null.
        routePointList = mRoutePointList;
    }


    /**
     * @param poslist 历史数据
     * @param local   定位点位置
     * @return time 时间
     * <p/>
     * 找寻静止点最近的非静止点的时间
     */
    private String getLastNotStaticTime(List<FBTrackListModel.PosDataBean> poslist, int local) {
        // Returns the entry's own time when its type is below 2. Otherwise it returns the time of
        // the entry one step back, without checking that entry's type. Index 0 always gives the
        // first entry's time, and local must be a valid index. For example, local 3 with type 2
        // gives the time of poslist[2].
        String time = null;
        if (local == 0) {
            time = poslist.get(0).getTime();
        } else {

            if (poslist.get(local).getType() < 2) {
                time = poslist.get(local).getTime();
            } else {
                time = poslist.get(local - 1).getTime();
            }

        }
        return time;
    }

    private String getLastNotStaticTimeDb(List<TrackDbBean> poslist, int local) {
        // Same rule as getLastNotStaticTime, applied to database rows.
        String time = null;
        if (local == 0) {
            time = poslist.get(0).getTime();
        } else {

            if (poslist.get(local).getType() < 2) {
                time = poslist.get(local).getTime();
            } else {
                time = poslist.get(local - 1).getTime();
            }

        }
        return time;
    }

    public void parseLocalData(List<TrackDbBean> poslist) {
        jzRoutePointList = new ArrayList<>();
        List<GoogleRoutePoint> mRoutePointList = new ArrayList<>();
        for (int i = 0; i < poslist.size(); i++) {
            TrackDbBean locData = poslist.get(i);
            double lat = locData.getLatitude();
            double lnt = locData.getLongtitude();
            if (lat == 0 || lnt == 0) {
                continue;
            }

            if (i != 0) {
                long lastLocLatLngTime = CommonUtils.convert2long(poslist.get(i - 1).getTime());
                if (lastLocLatLngTime == CommonUtils.convert2long(locData.getTime())) {
                    continue;
                }

                //相邻位置不变删除
                double lastLocLat = poslist.get(i - 1).getLatitude();
                double lastLocLnt = poslist.get(i - 1).getLongtitude();
                // Unlike parseNetData, a repeated position is dropped on exact double equality
                // alone, whatever the entry types.
                if (lat == lastLocLat && lnt == lastLocLnt) {
                    continue;
                }
            }

            if (locData.getType() == FBConstants.KLocationGPS || locData.getType() == FBConstants.KStaticGps) {
                // Here each row supplies its own dstdis.
                mRoutePointList.add(new GoogleRoutePoint(new LatLng(lat, lnt), locData.getType(), locData.getAddr(), locData.getTime(), locData.getSpeed(), locData.getDstdis()));
            }
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (mRoutePointList.size() == 0 && jzRoutePointList.size() != 0) { //只有静止点
            builder.include(new LatLng(jzRoutePointList.get(0).point.latitude + 0.001, jzRoutePointList.get(0).point.longitude + 0.001));
            for (int z = 0; z < jzRoutePointList.size(); z++) {
                builder.include(jzRoutePointList.get(z).point);

            }
        } else if (mRoutePointList.size() == 1) {
            builder.include(mRoutePointList.get(0).point);
            builder.include(new LatLng(mRoutePointList.get(0).point.latitude + 0.001, mRoutePointList.get(0).point.longitude + 0.001));
        } else {
            if (mRoutePointList.size() == 0) {
                return;
            }
            arrowPointList = new ArrayList<>();
            arrowPointList.add(mRoutePointList.get(0));
            builder.include(mRoutePointList.get(0).point);
            builder.include(new LatLng(mRoutePointList.get(0).point.latitude + 0.001, mRoutePointList.get(0).point.longitude + 0.001));
            for (int j = 1; j < mRoutePointList.size(); j++) {
                builder.include(mRoutePointList.get(j).point);
                GoogleRoutePoint curPints = mRoutePointList.get(j);
                double distance = GoogleMapUtils.toRadiusMeters(arrowPointList.get(arrowPointList.size() - 1).point, curPints.point);
                curPints.setLastPointTothiPoint(distance);
                if (distance > 500) {
                    arrowPointList.add(curPints);
                }
            }

            //添加静止点
            for (int z = 0; z < jzRoutePointList.size(); z++) {
                builder.include(jzRoutePointList.get(z).getPoint());

            }

        }
        bounds = builder.build();
        routePointList = mRoutePointList;
    }


    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * The field itself is returned, so changes a caller makes to the list show up in later reads.
     */
    public List<GoogleRoutePoint> getArrowPointList() {
        return arrowPointList;
    }

    public void setArrowPointList(List<GoogleRoutePoint> arrowPointList) {
        this.arrowPointList = arrowPointList;
    }

    public List<GoogleRoutePoint> getRoutePointList() {
        return routePointList;
    }

    public void setRoutePointList(List<GoogleRoutePoint> routePointList) {
        this.routePointList = routePointList;
    }

    public List<GoogleRoutePoint> getJzRoutePointList() {
        return jzRoutePointList;
    }

    public void setJzRoutePointList(List<GoogleRoutePoint> jzRoutePointList) {
        this.jzRoutePointList = jzRoutePointList;
    }

}
