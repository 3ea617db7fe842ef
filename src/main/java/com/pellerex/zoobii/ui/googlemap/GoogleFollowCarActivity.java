/*
 * Shows a tracked vehicle and the phone's position on a Google map, and offers to hand navigation
 * to the vehicle over to an external map app or to an in-app route screen. onCreate requests the
 * map asynchronously, and everything else starts in onMapReady. It binds views, reads the selected
 * device's coordinates, places the car marker, reads the phone's last location to show the
 * distance, then positions the camera. A full-screen popup lists the navigation choices, and
 * onClick sends each one to an app-specific URI intent, falling back to a store page when that app
 * is missing. onResume asks the user to turn on location whenever it is off.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.lbsapi.tools.CoordinateConverter;
import com.baidu.lbsapi.tools.Point;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.navigation.RoutePlanningActivity;
import com.pellerex.zoobii.net.HttpRequest;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.googlemap.common.GoogleLocation;
import com.pellerex.zoobii.ui.googlemap.common.GoogleMapUtils;
import com.pellerex.zoobii.utils.CommonUtils;

import java.net.URISyntaxException;
import java.util.Locale;

public class GoogleFollowCarActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Assigned only in onMapReady; the marker and camera methods assume it is already set.
     */
    private GoogleMap googleMap;
    private Marker myLocationMarker;
    private BitmapDescriptor gps_peo;
    /**
     * The same selected-device object that bindView reads the car coordinates from; the external
     * navigation intents use its raw lat/lon strings.
     */
    UserQuick.CardDetailedInfo devInfo;
    private LatLngBounds bounds;
    private LinearLayout llOnekey;//一键导航按钮
    private TextView tvAddress;//具体地址
    private TextView tvDistance;//与汽车相距距离
    private TextView tvNavGaode;//高德地图
    private TextView tvNavBaidu;//百度地图
    private TextView tvNavTenxun;//腾讯地图
    private TextView tvNavLocal;//公交线路
    private TextView tvCancel;//取消按钮
    /**
     * Built once in bindView and opened by the one-key button; it is closed by every choice in
     * onClick, by ClosePopou and on destroy.
     */
    PopupWindow mapChoice;
    LatLng carLocation;//车的经纬度
    /**
     * Stays null when no phone location is available; zoomMap and the distance text both branch on
     * that.
     */
    LatLng myLocaion;//人的经纬度
    private int size = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_followcar);
        super.init("实时追车",false,"");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_followcar_googleMap);
        // onMapReady is called later on the main thread, so no view or location field is set
        // before then.
        mapFragment.getMapAsync(GoogleFollowCarActivity.this);
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        googleMap = gMap;
        // Must run first: it sets carLocation, devInfo, tvDistance and gps_peo, which the next
        // three steps read.
        bindView();//绑定界面控件
        // Anchor 0.5,0.5 centres the car icon on the coordinate instead of standing its bottom
        // edge there.
        googleMap.addMarker(new MarkerOptions()
                .anchor(0.5F, 0.5F).position(carLocation)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_online)));
        gpsLocation();//人物的地址
        // Runs after gpsLocation, so myLocaion already holds the phone position or null.
        zoomMap(myLocaion,carLocation);
    }

    /**
     * 获取当前手机的经纬度，和小车之间的距离
     */
    public void gpsLocation(){
        // Expects a "lat,lon" string; an empty or null result leaves myLocaion unchanged, so no
        // distance text is written.
        String latLon = GoogleLocation.getLocation(mContext);
        if (!TextUtils.isEmpty(latLon)) {
            String[] location = latLon.split(",");
            myLocaion = GoogleMapUtils.getGoogleLocation(location[0],location[1]);
        }

        if (myLocaion != null) {
            // Distance is in metres; at 1000 and above it is shown in kilometres, e.g. 2345.6
            // gives 人车相距约2.35公里 while 850 gives 人车相距约850.00米. Locale.CHINA fixes the decimal
            // separator as a point.
            double distance = GoogleMapUtils.toRadiusMeters(carLocation, myLocaion);
            if (distance >= 1000) {
                tvDistance.setText(String.format(Locale.CHINA, "人车相距约%.2f公里",(distance / 1000)));
            }else{
                tvDistance.setText(String.format(Locale.CHINA, "人车相距约%.2f米",distance));
            }
        }
    }
    /**
     * Reads the car coordinates from the app-wide selected device, looks up the views, builds the
     * navigation popup and starts an address lookup whose result fills tvAddress asynchronously.
     */
    private void bindView(){
        String lat = MyApp.getInstance().getSelectedDev().getLat();
        String lon = MyApp.getInstance().getSelectedDev().getLon();
        carLocation = GoogleMapUtils.getGoogleLocation(lat, lon);
        devInfo = MyApp.getInstance().getSelectedDev();
        tvDistance = findViewById(R.id.activity_googlefollow_tvdistance);
        tvAddress = findViewById(R.id.activity_googlefollow_tvaddress);
        llOnekey = findViewById(R.id.activity_googlefollow_llOnkey);
        gps_peo = BitmapDescriptorFactory.fromResource(R.drawable.gps_point);


        View view = LinearLayout.inflate(mContext,R.layout.map_navigation,null);
        view.measure(0,0) ;//测量当前view的宽高
        // MATCH_PARENT in both directions makes the popup cover the whole window; being focusable
        // lets it receive key events while shown.
        mapChoice = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mapChoice.setOutsideTouchable(true);
        mapChoice.setFocusable(true);
        mapChoice.setContentView(view);
        mapChoice.setBackgroundDrawable(null);
        tvNavGaode = view.findViewById(R.id.navigation_tvgaode);
        tvNavBaidu = view.findViewById(R.id.navigation_tvbaidu);
        tvNavTenxun = view.findViewById(R.id.navigation_tvtenxun);
        tvNavLocal = view.findViewById(R.id.navigation_tvlocal);
        tvCancel = view.findViewById(R.id.navigation_tvcancel);

        //设置点击监听
        llOnekey.setOnClickListener(this);
        // All six listeners point at this activity, and onClick tells them apart by view id.
        tvNavGaode.setOnClickListener(this);
        tvNavBaidu.setOnClickListener(this);
        tvNavTenxun.setOnClickListener(this);
        tvNavLocal.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        String latlon = lat+","+lon;
        // The server is queried with the device's raw "lat,lon" string, not the converted map
        // coordinate.
        new HttpRequest().addressRequest(this, latlon, new HttpRequest.SuccessResponse() {
            @Override
            public void onResponse(String result) {
                // The in-progress placeholder is skipped, so it never replaces the layout's
                // initial text or an address already shown.
                if(!result.equals("正在解析地址中...")){
                    tvAddress.setText(result);
                }
            }
        });
    }

    /**
     * GPS未打开时提示用户前往设置
     */
    private void gpsClosePrompt(){
        // Prompts only when location is off; because onResume calls it, returning from the
        // settings screen checks again and shows the dialog again if location is still off.
        if (!CommonUtils.isOPenGPS(this)) {
            // 提示用户打开GPS权限
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("GPS定位权限未打开,请前往设置");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivityForResult(intent, 0);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A PopupWindow still showing when the activity goes away would leak its window.
        ClosePopou();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gpsClosePrompt();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 加载自己的图标
     * @param myLocation
     */
    private void addMyLocalMaker(LatLng myLocation){
        // Reuses one marker, so repeated calls move it instead of stacking new markers. zIndex 1
        // draws it above the car marker, which keeps the default 0. A null position is ignored.
        if (myLocation != null) {
            if (myLocationMarker != null) {
                myLocationMarker.setPosition(myLocation);
            }else {
                myLocationMarker = googleMap.addMarker(new MarkerOptions().position(myLocation)
                        .draggable(false)
                        .icon(gps_peo)
                        .zIndex(1f));
            }
        }
    }

    /**
     * 计算覆盖物图片大小
     * @param distance 人车距离
     */
    private void calcuteSize(float distance){
        if (distance <= 5000) {
            size = 120;
        }else if (distance > 5000 && distance <= 10000){
            size = 150;
        }else if (distance > 10000 && distance < 1000000){
            size = 180;
        }else if (distance > 100000 && distance < 500000){
            size = 200;
        }else if (distance > 500000 && distance < 1000000){
            size = 250;
        }else if (distance > 1000000){
            size = 300;
        }
    }

    /**
     * 设置地图缩放
     * @param myLocation 人的位置
     * @param carLocation 车的位置
     */
    private void zoomMap(LatLng myLocation,LatLng carLocation){
        // A position of exactly 0.0 on either axis counts as no fix, as does null; e.g. (0.0,
        // 116.4) is treated as invalid.
        if (myLocation != null && myLocation.latitude !=0.0 && myLocation.longitude  != 0.0) {
            addMyLocalMaker(myLocation);
            if (myLocation.latitude < carLocation.latitude) {
                bounds = new LatLngBounds.Builder()
                        .include(myLocation)
                        .include(carLocation)
                        .include(new LatLng(carLocation.latitude + 0.01, carLocation.longitude + 0.01)).build();
            }else{
                bounds = new LatLngBounds.Builder()
                        .include(myLocation)
                        .include(carLocation)
                        .include(new LatLng(carLocation.latitude + 0.01, carLocation.longitude + 0.01)).build();
            }

            // With a valid phone position the camera centres on the car at zoom 12, a wider view.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(carLocation, 12));
        }else {//人的位置无效
            // Without a valid phone position it centres on the car at zoom 18, close street level.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(carLocation, 18));
        }
    }

    /**
     * 点击监听
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Each navigation choice closes the popup before acting, so the popup does not stay over
        // the screen it launches.
        switch (v.getId()) {
            case R.id.activity_googlefollow_llOnkey://一键导航
                if (!mapChoice.isShowing()) {
                    // tvDistance only supplies the window token; NO_GRAVITY with 0,0 offsets puts
                    // the full-screen popup at the top-left corner.
                    mapChoice.showAtLocation(tvDistance, Gravity.NO_GRAVITY, 0, 0);
                }
                // The labels are refreshed on every open, so an app installed or removed in the
                // meantime shows its current state.
                UserPrompt();
                CommonUtils.isPkgInstalled(mContext, "com.autonavi.minimap");
                break;
            case R.id.navigation_tvgaode://高德
                ClosePopou();
                // A package check guards each external intent; when the app is missing, a toast is
                // shown and the store page for that package is opened.
                if (CommonUtils.isPkgInstalled(mContext,"com.autonavi.minimap") ) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication=示例应用&lat="+
                                devInfo.getLat()+"&lon="+devInfo.getLon()+"&dev="+"0"));
                        intent.setPackage("com.autonavi.minimap");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.showToast(mContext, "您尚未安装高德地图");
                    CheckMap("com.autonavi.minimap");
                }
                break;
            case R.id.navigation_tvbaidu://百度地图
                ClosePopou();
                if (CommonUtils.isPkgInstalled(mContext,"com.baidu.BaiduMap") ) {
                    try {
                        // Point takes longitude as x and latitude as y; the URI below writes y,x,
                        // so the location reads latitude first.
                        Point sPoint = new Point(Double.valueOf(devInfo.getLon()), Double.valueOf(devInfo.getLat()));
                        Point dPoint = CoordinateConverter.converter(CoordinateConverter.COOR_TYPE.COOR_TYPE_GCJ02,sPoint);
                        String urlString =  "intent://map/navi?location="+dPoint.y+","+dPoint.x+
                                "&src=thirdapp.navi."+"示例公司"+".示例应用"+"#Intent;" +
                                "scheme=bdapp;package=com.baidu.BaiduMap;end";//导航到目标位置,坐标系要转百度坐标系
                        // Intent.getIntent parses the intent: URI, including its scheme and
                        // package, into an Intent aimed at that package.
                        Intent intent = Intent.getIntent(urlString);
                        startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.showToast(mContext, "您尚未安装百度地图");
                    CheckMap("com.baidu.BaiduMap");
                }
                break;
            case R.id.navigation_tvtenxun://腾讯地图
                ClosePopou();
                if (CommonUtils.isPkgInstalled(mContext, "com.tencent.map")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // tocoord takes latitude,longitude straight from devInfo, with no
                        // coordinate conversion.
                        Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&to=我的目的地&tocoord="+ devInfo.getLat()+","+devInfo.getLon());
                        intent.setData(uri);
                        intent.setPackage("com.tencent.map");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    CommonUtils.showToast(mContext, "您尚未安装腾讯地图");
                    CheckMap("com.tencent.map");
                }
                break;
            case R.id.navigation_tvlocal://公交路线
                ClosePopou();
                //公交线路
                Intent intent = new Intent(this, RoutePlanningActivity.class);
                // Opens the in-app route screen without extras.
                startActivity(intent);
                break;
            case R.id.navigation_tvcancel://取消按钮
                ClosePopou();
                break;
        }
    }

    /**
     * 关闭弹窗
     */
    public void ClosePopou(){
        // The null check lets this run before bindView has built the popup, e.g. when onDestroy
        // comes before the map ever loaded.
        if (mapChoice != null && mapChoice.isShowing()) {
            mapChoice.dismiss();
        }
    }
    /**
     * Each label gets (未安装) appended when its package check fails; otherwise it names the app
     * plainly.
     */
    public void UserPrompt(){
        if (!CommonUtils.isPkgInstalled(mContext,"com.autonavi.minimap") ) {
            tvNavGaode.setText("高德地图(未安装)");
        }else{
            tvNavGaode.setText("高德地图");
        }
        if (!CommonUtils.isPkgInstalled(mContext,"com.baidu.BaiduMap") ) {
            tvNavBaidu.setText("百度地图(未安装)");
        }else{
            tvNavBaidu.setText("百度地图");
        }
        if (!CommonUtils.isPkgInstalled(mContext,"com.tencent.map") ) {
            tvNavTenxun.setText("腾讯地图(未安装)");
        }else{
            tvNavTenxun.setText("腾讯地图");
        }
    }
    /**
     * Called from the three external-app branches of onClick, after the not-installed toast.
     */
    public void CheckMap(String packageName){
        // Opens the store listing for the given package id through a market: URI; without a
        // store the pick ends at the not-installed toast.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
