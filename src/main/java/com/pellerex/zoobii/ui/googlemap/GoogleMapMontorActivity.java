/*
 * Runs the main map screen. It polls the server for the account's car groups and device list,
 * draws a marker for each device that has a position on a Google map, keeps the selected device
 * held in MyApp in step with each poll, and offers per-device actions through a bottom bar and a
 * control-center popup. onCreate binds the views and asks for the map, and onMapReady wires the
 * map listeners and the custom info window. onResume starts a one-second countdown label and a 10
 * s polling loop that runs on the main thread: it fetches accounts until MyApp.GroupInfos is set,
 * then fetches devices. The shared allListener parses each reply, rebuilds the grouped and
 * per-state lists, and refreshes the markers. Markers are keyed by device IMEI, which is also each
 * device marker's title.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.GoogleDevExpandAdapter;
import com.pellerex.zoobii.adapter.GoogleDevListAdapter;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.net.HttpRequest;
import com.pellerex.zoobii.net.SwitchRequest;
import com.pellerex.zoobii.net.SyncDataRequest;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.ask_record.AskRecordActivity;
import com.pellerex.zoobii.ui.contacts.UserAdminActivity;
import com.pellerex.zoobii.ui.dev_add.DeviceAddActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceAddInfoActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceDetailActivity;
import com.pellerex.zoobii.ui.fence_list.FenceListActivity;
import com.pellerex.zoobii.ui.googlemap.common.GoogleLocation;
import com.pellerex.zoobii.ui.googlemap.common.GoogleMapUtils;
import com.pellerex.zoobii.ui.googlemap.infowindow.MapWrapperLayout;
import com.pellerex.zoobii.ui.googlemap.infowindow.OnInfoWindowElemTouchListener;
import com.pellerex.zoobii.ui.history_list.HistoryListActivity;
import com.pellerex.zoobii.ui.menu.DevAddGroupActivity;
import com.pellerex.zoobii.ui.menu.GroupAdminActivity;
import com.pellerex.zoobii.ui.oil_electronic.OilElectronicControlActivity;
import com.pellerex.zoobii.ui.params_setting.ParamsSettingActivity;
import com.pellerex.zoobii.ui.perion_location.LocationModeActivity;
import com.pellerex.zoobii.ui.perion_location.PerionLocationListActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.ui.push_setting.PushSettingActivity;
import com.pellerex.zoobii.ui.street.BaiduStreetActivity;
import com.pellerex.zoobii.ui.userswitching.TestInterfaceActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.ControlCenterUtils;
import com.pellerex.zoobii.utils.GoogleDevInfoMethod;
import com.pellerex.zoobii.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements the map callbacks itself. One instance handles map readiness, marker and map taps,
 * camera moves, info-window rendering and every button click, which onClick routes by view id.
 */
public class GoogleMapMontorActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.InfoWindowAdapter, GoogleMap.OnMapClickListener, GoogleMap.OnCameraChangeListener {

    /**
     * Flat list showing one of devOnline, devParking or devOffline, chosen by stateIndex 1, 2 or
     * 3.
     */
    private ListView lvDevices;
    /**
     * Grouped list built from MyApp.newGroupDev; shown when stateIndex is 0.
     */
    private ExpandableListView expendlist;
    /**
     * Runs the 10 s polling loop; getCycleData replaces it on each call and onPause shuts it down.
     */
    private ScheduledExecutorService scheduledThreadPool;
    /**
     * Null until onMapReady, so code that can run earlier, such as addMyLocalMaker reached from
     * onResume, checks it first.
     */
    private GoogleMap googleMap;
    private LinearLayout lladdDevInfo, llParams, llSwitchSetting, llSleepWakeup, llRestart, llPeriodic, llOil_Ele, llRecord, llRefresh, llSatpic, llTraffic, llPeoCar, llStreet, llPhone,
            llRealTimeTrack, llDevices, llControlCenter, llFenceSetting, llContainer, llButtomBar;
    private RelativeLayout topMenu;
    private TextView tvWhole, tvOnline, tvParking, tvOffline, tvAddDevices, tvAddDevices2, tvDevice, tvOrganizeName, tvSleepWakeup;
    public TextView tvRefresh;
    private GoogleDevListAdapter deviceListAdapter;
    private GoogleDevExpandAdapter expandAdapter;
    /**
     * Built once in assignViews; gps_peo is the icon of the phone's own marker.
     */
    private BitmapDescriptor carOffline, carOnLine, carDormant, gps_peo;
    private MarkerOptions markerOption;
    User.GroupInfo.Builder group;
    /**
     * Rebuilt by ArrayInit on each device-list parse and filled with online devices, then parking
     * ones, then offline ones, so every group lists its devices in that state order.
     */
    private List<UserQuick.CardDetailedInfo> groupCarInfo;
    /**
     * Set to MyApp.GroupInfos at the last parse; supplies each group's id and name.
     */
    List<UserQuick.GroupCarInfo> groupInfo;
    List<UserQuick.GroupDevice> newGroupCar;
    private ImageView ivLeftMenu, ivDevice, ivSearch, ivHistory, ivStapic, ivSignal, ivLocation, ivEle, ivTraffic, ivPeoCar;
    private DrawerLayout mDrawerLayout;
    /**
     * Marker whose info window is open or was last selected; onMarkerClick, doSelectMaker and
     * addAllDevicesToMap reassign it, and removeMarker takes it off the map.
     */
    private Marker currentMarker;
    private MapWrapperLayout mapWrapperLayout;
    private ViewGroup infoWindow;
    private TextView tvAddr, tvPlate, tvSatellite, tvSpeed, tvTXTime, tvLocationTime, tvMonitor, tvParkingTime, tvAcc, tvSignal;
    /**
     * Maps IMEI to marker for devices that had a convertible position; kept across polls so
     * existing markers are moved in place instead of added again.
     */
    private final HashMap<String, Marker> devMarker = new HashMap<String, Marker>();
    /**
     * Maps IMEI to the latest record for every device in the last parsed list, including devices
     * with no position; getInfoContents and onMarkerClick look marker titles up here.
     */
    private final Map<String, UserQuick.CardDetailedInfo> devInfo = new HashMap<String, UserQuick.CardDetailedInfo>();
    private Timer requestOnLineTimer;
    private TimerTask onLineTask;
    private LinearLayout llAcc, llSpeed;
    private OnInfoWindowElemTouchListener carchaseOnClick;
    /**
     * Time of the last back press that showed the exit toast; 0 before the first press.
     */
    private long keyPressTime = 0;
    /**
     * Status tabs in stateIndex order: whole, online, parking, offline.
     */
    private TextView[] devState;
    private Prompt prompt;
    /**
     * Action name from the last confirm prompt. The one-key command reply reuses it in its toast,
     * so it is set before DevSettingPrompt is called.
     */
    private String disfunction;
    /**
     * True after the people/car toggle has moved the camera to the phone; the next toggle then
     * moves to the car.
     */
    private boolean isMyLocationInCenter;
    private Marker myLocationMarker;
    /**
     * Phone position from the last gpsLocation call; while it is null the people/car toggle only
     * shows a toast.
     */
    private LatLng mylocation;
    /**
     * Indexes of the groups that were open before the last grouped-list rebuild.
     */
    private List<Integer> expandIndex;
    private PopupWindow controlcenter;
    private String devVer;
    LatLng bswifilocation;
    /**
     * One slot shared by the device-list request, the one-key command and the listen request. Each
     * of them cancels whatever request is still held here, so at most one of the three is pending.
     */
    private AllRequest allRequest;
    private SwitchRequest switchRequest;
    private SyncDataRequest syncDataRequest;
    /**
     * 0 is whole (grouped list), 1 online, 2 parking, 3 offline; it selects which list the flat
     * view shows and which list a tapped row position indexes.
     */
    public int stateIndex = 0;
    private OnInfoWindowElemTouchListener trackOnClick;
    private OnInfoWindowElemTouchListener detailOnClick;
    private TextView tvCarchase;
    private TextView tvTrack;
    private TextView tvDetail;
    /**
     * First visible row when the grouped list last stopped scrolling; restored after each rebuild.
     */
    private int groupScrollState = 0;
    /**
     * Static, so every instance of this screen shares it; assignViews sets it to false.
     */
    public static boolean isAppRunOnForeground = false;
    /**
     * Camera zoom, kept in step by onCameraChange; starts at 11.
     */
    private float mZoom = 11f;
    private long refreshTime = 0;//刷新车辆时间
    List<UserQuick.CardDetailedInfo> devOnline = new ArrayList<>();
    List<UserQuick.CardDetailedInfo> devParking = new ArrayList<>();
    List<UserQuick.CardDetailedInfo> devOffline = new ArrayList<>();
    /**
     * Status icons in the order offline, online, sleep; filled in assignViews.
     */
    private List<BitmapDescriptor> deviceStatus = new ArrayList<>();

    /**
     * Gates the reverse-geocode request in getInfoContents to one per opening. The address callback
     * sets it to false while it redraws the window, and back to true for the next opening.
     */
    public boolean isLoadaddr = true;
    /**
     * A back press closes the drawer, and a second press within 2000 ms finishes the screen.
     * Example: a first press at 10 000 ms with keyPressTime 0 differs by 10 000, so it shows the
     * toast and stores 10 000. A second press at 11 500 differs by 1 500 and finishes. A second
     * press at 12 500 differs by 2 500 and only shows the toast again. Returning true consumes the
     * event, so the default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);

            if ((System.currentTimeMillis() - keyPressTime) > 2000) {
                Toast.makeText(GoogleMapMontorActivity.this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
                keyPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds the views before anything reads them, starts JPush setup on a background thread, then
     * asks for the map asynchronously. Setup that needs the map waits for onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_googlemap);
        assignViews();
        initJpushAliasAndTag();

        //显示地图
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_googleMap);
        mapFragment.getMapAsync(this);

    }

    /**
     * Registers this activity for marker taps, map taps and camera changes, and turns off rotation
     * gestures. It asks for fine location, hands the wrapper the map and a 60 dp offset in pixels,
     * then places the phone marker and moves the camera to it (isFirst is true). Last, it builds
     * the info-window views, which must exist before the map calls getInfoContents.
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
        googleMap = mMap;
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnCameraChangeListener(this);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        PermissionApp(Manifest.permission.ACCESS_FINE_LOCATION);

        mapWrapperLayout.init(mMap, getPixelsFromDp(this, 60));
        gpsLocation(true);
        getInfoWindow(mMap);
    }

    /**
     * Inflates one info-window view that is reused for every marker, caches its child views in
     * fields, and attaches touch listeners to its three action texts. Each listener's
     * onClickConfirmed receives the marker the window belongs to. All three actions need a
     * selected device and otherwise only show a toast.
     */
    public void getInfoWindow(GoogleMap mMap) {

        infoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_info_window_gaode, null);

        tvPlate = infoWindow.findViewById(R.id.custom_info_window_tvPlate);
        ivLocation = infoWindow.findViewById(R.id.custom_info_window_ivLocation);
        tvSatellite = infoWindow.findViewById(R.id.custom_info_window_tvSatellite);
        ivSignal = infoWindow.findViewById(R.id.custom_info_window_ivSignal);
        tvSignal = infoWindow.findViewById(R.id.custom_info_window_tvSignal);
        ivEle = infoWindow.findViewById(R.id.custom_info_window_ivEle);
        llAcc = infoWindow.findViewById(R.id.custom_info_window_llAcc);
        llSpeed = infoWindow.findViewById(R.id.custom_info_window_llSpeed);
        tvAcc = infoWindow.findViewById(R.id.custom_info_window_tvAcc);
        tvSpeed = infoWindow.findViewById(R.id.custom_info_window_tvSpeed);
        tvTXTime = infoWindow.findViewById(R.id.custom_info_window_tvTXTime);
        tvLocationTime = infoWindow.findViewById(R.id.custom_info_window_tvLocationTime);
        tvMonitor = infoWindow.findViewById(R.id.custom_info_window_tvMonitor);
        tvParkingTime = infoWindow.findViewById(R.id.custom_info_window_tvParkingTime);
        tvAddr = infoWindow.findViewById(R.id.custom_info_window_tvAddr);
        tvCarchase = infoWindow.findViewById(R.id.custom_info_window_tvCarchase);
        tvTrack = infoWindow.findViewById(R.id.custom_info_window_tvTrack);
        tvDetail = infoWindow.findViewById(R.id.custom_info_window_tvDetail);

        // Opens the follow screen with the tapped marker's position passed as the lat and lon
        // extras.
        carchaseOnClick = new OnInfoWindowElemTouchListener(tvCarchase) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                if (MyApp.getInstance().getSelectedDev() != null) {
                    Intent intent = new Intent(mContext, GoogleFollowCarActivity.class);
                    intent.putExtra("lat", marker.getPosition().latitude);
                    intent.putExtra("lon", marker.getPosition().longitude);
                    startActivity(intent);
                } else {
                    CommonUtils.showToast(mContext, "请选择一辆车!");
                }
            }
        };
        // Opens track playback with no extras; the only check is that a device is selected.
        trackOnClick = new OnInfoWindowElemTouchListener(tvTrack) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                if (MyApp.getInstance().getSelectedDev() != null) {
                    startActivity(new Intent(mContext, GoogleTrackPlayActivity.class));
                } else {
                    CommonUtils.showToast(mContext, "请选择一辆车!");
                }
            }
        };
        detailOnClick = new OnInfoWindowElemTouchListener(tvDetail) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                if (MyApp.getInstance().getSelectedDev() != null) {
                    startActivity(new Intent(mContext, DeviceDetailActivity.class));
                } else {
                    CommonUtils.showToast(mContext, "请选择一辆车!");
                }
            }
        };

        tvCarchase.setOnClickListener(carchaseOnClick);
        tvTrack.setOnClickListener(trackOnClick);
        tvDetail.setOnClickListener(detailOnClick);

        // From here on, the map calls getInfoWindow(Marker) and then getInfoContents whenever a
        // window opens.
        mMap.setInfoWindowAdapter(this);


    }

    /**
     * Returning null makes the map keep its default frame and call getInfoContents for the inside.
     */
    @Override
    public View getInfoWindow(final Marker marker) {
        return null;
    }

    /**
     * Fills the shared view from the record that devInfo holds under the marker's title, which is
     * the IMEI. It then starts a reverse-geocode of the marker's position. The map draws the
     * returned view as a still image, so the address callback calls showInfoWindow again to redraw
     * it once the text arrives.
     */
    @Override
    public View getInfoContents(final Marker marker) {

        // Setting up the infoWindow with current's marker info
        carchaseOnClick.setMarker(marker);
        trackOnClick.setMarker(marker);
        detailOnClick.setMarker(marker);
        // The title set in addAllDevicesToMap is the device IMEI, the key of devInfo.
        String deviceIMEI = marker.getTitle();
        UserQuick.CardDetailedInfo item = devInfo.get(deviceIMEI);
        tvPlate.setText(GoogleDevInfoMethod.getCarNum(item));
        tvSatellite.setText(String.valueOf(item.getSignal()));
        GoogleDevInfoMethod.getLocationSignal(item, ivLocation, ivSignal, tvSignal);
        GoogleDevInfoMethod.getEle(item, ivEle);
        tvAcc.setText(GoogleDevInfoMethod.getAccState(item, llAcc));
        tvSpeed.setText(GoogleDevInfoMethod.getSpeed(item));
        // The speed row and the monitor text are hidden after being filled, so neither shows in
        // the window.
        llSpeed.setVisibility(View.GONE);
        tvTXTime.setText("通讯时间:" + item.getComTime());
        tvLocationTime.setText("定位时间:" + item.getTime());
        tvMonitor.setVisibility(View.GONE);
        GoogleDevInfoMethod.getPhoneMonitor(item, llPhone);
        tvParkingTime.setText("停车时间:" + GoogleDevInfoMethod.getParkingTime(item, tvParkingTime));

        // Latitude and longitude joined by a comma, for example 22.5,113.9, as the address
        // request's argument.
        String latlon = marker.getPosition().latitude + "," + marker.getPosition().longitude;
        if (!TextUtils.isEmpty(latlon)) {
            if (isLoadaddr) {
                new HttpRequest().addressRequest(GoogleMapMontorActivity.this, latlon, new HttpRequest.SuccessResponse() {
                    @Override
                    public void onResponse(String result) {

                        // A reply equal to the placeholder text leaves the address view's earlier
                        // text in place.
                        if (!result.equals("正在解析地址中..."))
                            tvAddr.setText(result);
                        isLoadaddr = false;
                        marker.showInfoWindow();
                        isLoadaddr = true;
                    }
                });
            }
        }

        // Passing on the current's marker click events
        mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    /**
     * Scales dp by the screen density and rounds to the nearest pixel. For example, 60 dp at
     * density 2.0 gives 120.5, cast to 120; at density 1.5 it gives 90.5, cast to 90.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Asks for a runtime permission not granted yet; onResume then finds the phone's position.
     */
    public void PermissionApp(String permission) {
        // Nothing is requested when the permission is already granted, so repeated calls do not
        // bring the dialog up again.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    /**
     * 获取当前的主手机定位信息
     */
    public void gpsLocation(boolean isFirst) {
        // Reads the phone position as a "lat,lon" string; for example "22.5,113.9" splits into
        // latitude "22.5" and longitude "113.9". An empty string leaves mylocation as it was. A
        // position that does not convert sets mylocation to null and skips the marker.
        String latLon = GoogleLocation.getLocation(mContext);
        if (!TextUtils.isEmpty(latLon)) {
            String[] location = latLon.split(",");
            mylocation = GoogleMapUtils.getGoogleLocation(location[0], location[1]);
            if (mylocation == null) return;
            addMyLocalMaker(mylocation, isFirst);
        }
    }

    /**
     * Finds every view, routes clicks to onClick, builds the marker icons, attaches the list
     * listeners and builds the control-center popup. It must run before any callback that touches
     * these fields.
     */
    private void assignViews() {
        isAppRunOnForeground = false;
        mapWrapperLayout = findViewById(R.id.map_relative_layout);

        mDrawerLayout = findViewById(R.id.activity_googlemap_drawerLayout);
        topMenu = findViewById(R.id.activity_googlemap_top_menu);
        topMenu.setBackgroundColor(Color.BLACK);
        ivLeftMenu = findViewById(R.id.activity_googlemap_ivLeftMenu);
        llDevices = findViewById(R.id.activity_googlemap_llDevices);
        tvDevice = findViewById(R.id.activity_googlemap_tvDevice);
        ivDevice = findViewById(R.id.activity_googlemap_ivDevice);
        ivSearch = findViewById(R.id.activity_googlemap_ivSearch);
        tvAddDevices = findViewById(R.id.activity_googlemap_tvAddDevices);
        ivHistory = findViewById(R.id.activity_googlemap_ivHistory);
        llRefresh = findViewById(R.id.activity_googlemap_llRefresh);
        tvRefresh = findViewById(R.id.activity_googlemap_tvRefresh);
        llSatpic = findViewById(R.id.activity_googlemap_llSatpic);
        ivStapic = findViewById(R.id.activity_googlemap_ivStapic);
        llTraffic = findViewById(R.id.activity_googlemap_llTraffic);
        ivTraffic = findViewById(R.id.activity_googlemap_ivTraffic);
        llTraffic.setVisibility(View.GONE);

        llPeoCar = findViewById(R.id.activity_googlemap_llPeoCar);
        ivPeoCar = findViewById(R.id.activity_googlemap_ivPeoCar);
        llStreet = findViewById(R.id.activity_googlemap_llStreet);
        llPhone = findViewById(R.id.activity_googlemap_llPhone);
        llRealTimeTrack = findViewById(R.id.activity_googlemap_llRealTimeTrack);
        llControlCenter = findViewById(R.id.activity_googlemap_llControlCenter);
        llFenceSetting = findViewById(R.id.activity_googlemap_llFenceSetting);
        llContainer = findViewById(R.id.activity_googlemap_llcontainer);
        tvWhole = findViewById(R.id.activity_googlemap_tvWhole);
        tvOnline = findViewById(R.id.activity_googlemap_tvOnline);
        tvParking = findViewById(R.id.activity_googlemap_tvParking);
        tvOffline = findViewById(R.id.activity_googlemap_tvOffline);
        tvAddDevices2 = findViewById(R.id.activity_googlemap_tvAddDevices2);
        tvOrganizeName = findViewById(R.id.activity_googlemap_tvOrganizeName);
        // The array order matches stateIndex; getTextColor treats index 0 (whole) as the
        // grouped-list tab.
        devState = new TextView[]{tvWhole, tvOnline, tvParking, tvOffline};
        lvDevices = findViewById(R.id.activity_googlemap_lvDevices);
        expendlist = findViewById(R.id.activity_googlemap_expendlist);

        ivLeftMenu.setOnClickListener(this);
        llDevices.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        tvAddDevices.setOnClickListener(this);
        ivHistory.setOnClickListener(this);
        llRefresh.setOnClickListener(this);
        llSatpic.setOnClickListener(this);
        llTraffic.setOnClickListener(this);
        llPeoCar.setOnClickListener(this);
        llStreet.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        tvWhole.setOnClickListener(this);
        tvOnline.setOnClickListener(this);
        tvParking.setOnClickListener(this);
        tvOffline.setOnClickListener(this);
        tvAddDevices2.setOnClickListener(this);
        llRealTimeTrack.setOnClickListener(this);
        llControlCenter.setOnClickListener(this);
        llFenceSetting.setOnClickListener(this);

        // gps_peo marks the phone; the three car icons fill deviceStatus in offline, online, sleep
        // order.
        carOnLine = BitmapDescriptorFactory.fromResource(R.drawable.car_online);
        carOffline = BitmapDescriptorFactory.fromResource(R.drawable.car_offline);
        carDormant = BitmapDescriptorFactory.fromResource(R.drawable.car_sleep);
        gps_peo = BitmapDescriptorFactory.fromResource(R.drawable.gps_point);
        deviceStatus.add(carOffline);
        deviceStatus.add(carOnLine);
        deviceStatus.add(carDormant);

        // The row position indexes the list that stateIndex names, the same list that
        // updateUI4Background or the tab click gave the adapter. A tap first closes the list panel
        // through the devices button. It then selects and centres the device, and refreshes the
        // popup's sleep/wake label if the popup is open.
        lvDevices.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list panel is visible while a row can be tapped, so this click on the
                // devices button hides it.
                llDevices.performClick();
                UserQuick.CardDetailedInfo cardInfo_new;
                if (stateIndex == 1) {
                    cardInfo_new = devOnline.get(position);
                } else if (stateIndex == 2) {
                    cardInfo_new = devParking.get(position);
                } else {
                    cardInfo_new = devOffline.get(position);
                }
                if (cardInfo_new != null) {
                    MyApp.getInstance().setSelectedDev(cardInfo_new);
                    doSelectMaker(cardInfo_new);
                    if (controlcenter != null && controlcenter.isShowing()) {
                        isSleepWakeup();
                    }
                }
            }
        });

        // Group and child positions index MyApp.newGroupDev, the list the expandable adapter was
        // built from. Returning false leaves the click unconsumed.
        expendlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                llContainer.setVisibility(View.GONE);
                UserQuick.CardDetailedInfo cardInfo_new = MyApp.getInstance().newGroupDev.get(groupPosition).getInfo(childPosition);
                if (cardInfo_new != null) {
                    MyApp.getInstance().setSelectedDev(cardInfo_new);
                    doSelectMaker(cardInfo_new);
                    if (controlcenter != null && controlcenter.isShowing()) {
                        isSleepWakeup();
                    }
                }
                return false;
            }
        });

        //当滑动组列表改变第一个可见的数字
        expendlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Only the idle position is stored, so a rebuild during a fling restores the row where
            // scrolling last stopped.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    groupScrollState = view.getFirstVisiblePosition();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        View controlCenterView = LinearLayout.inflate(mContext, R.layout.popup_map_menu, null);
        // Measuring with zero specs means an unspecified size, so the content has a measured size
        // before the popup is shown.
        controlCenterView.measure(0, 0);
        //控制中心按钮的popup
        controlcenter = new PopupWindow(controlCenterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Neither focusable nor closed by outside touches, so the map and bottom bar stay usable
        // while it shows; onMapClick and the menu items close it.
        controlcenter.setOutsideTouchable(false);
        controlcenter.setFocusable(false);
        controlcenter.setContentView(controlCenterView);
        controlcenter.setBackgroundDrawable(null);
        llSleepWakeup = controlCenterView.findViewById(R.id.map_menu_llSleepWakeup);
        tvSleepWakeup = controlCenterView.findViewById(R.id.map_menu_tvSleepWakeup);
        llRestart = controlCenterView.findViewById(R.id.map_menu_llRestart);
        llPeriodic = controlCenterView.findViewById(R.id.map_menu_llPeriodic);
        llOil_Ele = controlCenterView.findViewById(R.id.map_menu_llOil_Ele);
        llRecord = controlCenterView.findViewById(R.id.map_menu_llRecord);
        lladdDevInfo = controlCenterView.findViewById(R.id.map_menu_lladdDevInfo);
        llParams = controlCenterView.findViewById(R.id.map_menu_llParams);
        llSwitchSetting = controlCenterView.findViewById(R.id.map_menu_llSwitchSetting);
        lladdDevInfo.setOnClickListener(this);
        llParams.setOnClickListener(this);
        llSwitchSetting.setOnClickListener(this);
        llSleepWakeup.setOnClickListener(this);
        llRestart.setOnClickListener(this);
        llPeriodic.setOnClickListener(this);
        llOil_Ele.setOnClickListener(this);
        llRecord.setOnClickListener(this);

    }
    /**
     * Drives the countdown label. Each second it lowers MyApp.countdown, asks mHandler to show the
     * value, and wraps it to 10 when it reaches 0. Both the runnable and the handler run on the
     * main thread, and the reset happens before the queued message is handled. The label therefore
     * reads 9 down to 1, then 10, 9 and so on.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            MyApp.getInstance().countdown--;
            mHandler.sendEmptyMessage(1);
            if (MyApp.getInstance().countdown == 0)
                MyApp.getInstance().countdown = 10;
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Runs at first start and on every return to the screen. It refreshes the phone marker without
     * moving the camera, restarts the countdown and starts polling. onPause removed the pending
     * runnable, so posting it here does not run two countdowns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //定位
        gpsLocation(false);

        // While requestOnLineTimer is null, the countdown restarts from 10 on every resume.
        if (requestOnLineTimer == null) {
            MyApp.getInstance().countdown = 10;
            mHandler.postDelayed(runnable, 1000);
        }
        //开启单独线程 定时获取在线信息
        getCycleData();
    }

    /**
     * The previous executor is shut down first so only one polling loop exists. The task runs
     * immediately and then every 10 s, timed off the main thread but sending its request from the
     * main thread, the one thread that uses the shared request fields. It requests the account
     * list until GroupInfos is set, and the device list after that.
     */
    public void getCycleData() {
        if (scheduledThreadPool != null)
            scheduledThreadPool.shutdownNow();
        scheduledThreadPool = Executors.newScheduledThreadPool(5);
        scheduledThreadPool.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (MyApp.getInstance().GroupInfos == null)
                            requestJuniorAccountList();
                        else
                            requestCardInfo(getGroupId(MyApp.getInstance().GroupInfos), false);
                    }
                });
            }
        }, 0, 10, TimeUnit.SECONDS);

    }

    /**
     * Stops the polling loop, cancels any pending AllRequest, and removes the countdown runnable;
     * onResume starts them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (scheduledThreadPool != null)
            scheduledThreadPool.shutdownNow();
        if (allRequest != null)
            allRequest.cancelRequest();
        if (mHandler != null)
            mHandler.removeCallbacks(runnable);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Clearing MyApp.GroupInfos makes the next polling loop fetch the account list before it asks
     * for devices again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApp.getInstance().GroupInfos = null;
        closePopupWindow();
        // A JPush retry still waiting would run the setup again for a screen that is gone.
        mHandler.removeMessages(2);
    }

    /**
     * Copies each group's id into a new list in the same order, narrowing it to int by cast; an
     * empty input gives an empty list.
     */
    public List<Integer> getGroupId(List<UserQuick.GroupCarInfo> GroupInfos) {
        List<Integer> groupid = new ArrayList<>();
        for (int i = 0; i < GroupInfos.size(); i++) {
            groupid.add((int) GroupInfos.get(i).getGroupId());
        }
        return groupid;
    }

    /**
     * whole comes from the server's count, while the other three tab labels count the lists that
     * findDeviceListInGroup has just filled. The method then rebuilds whichever list stateIndex
     * shows. The grouped list keeps its open groups and scroll row through SetExpandableUpdata,
     * and the flat list gets a new adapter over the current state list.
     */
    public void updateUI4Background(int whole) {
        tvWhole.setText("全部" + whole);
        tvOnline.setText("在线" + devOnline.size());
        tvParking.setText("停车" + devParking.size());
        tvOffline.setText("离线" + devOffline.size());
        if (stateIndex == 0) {
            expendlist.setVisibility(View.VISIBLE);
            lvDevices.setVisibility(View.GONE);
            SetExpandableUpdata();
        } else {
            expendlist.setVisibility(View.GONE);
            lvDevices.setVisibility(View.VISIBLE);
            if (stateIndex == 1) {
                deviceListAdapter = new GoogleDevListAdapter(mContext, devOnline);
            } else if (stateIndex == 2) {
                deviceListAdapter = new GoogleDevListAdapter(mContext, devParking);
            } else {
                deviceListAdapter = new GoogleDevListAdapter(mContext, devOffline);
            }
            lvDevices.setAdapter(deviceListAdapter);
        }
    }

    /**
     * One handler serves the top bar, the bottom bar, the state tabs and the control-center items,
     * chosen by view id. Several cases return early after a toast instead of breaking.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_googlemap_ivHistory:
                Intent intent = new Intent(mContext, HistoryListActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_googlemap_ivLeftMenu:
                boolean isOpen = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
                if (isOpen) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.activity_googlemap_ivSearch:
                // Search uses request code 103, so a RESULT_OK return reloads accounts and devices
                // in onActivityResult.
                startActivityForResult(new Intent(mContext, TestInterfaceActivity.class), 103);
                break;
            case R.id.activity_googlemap_llControlCenter://打开控制中心
                // When no device is chosen, the list panel opens so one can be picked, but only if
                // a device list exists.
                if (!CommonUtils.isCheckedDevivce(mContext)) {
                    if (MyApp.getInstance().DeviceList != null && MyApp.getInstance().DeviceList.size() > 0)
                        SetOpenList();
                    return;
                }
                // The sleep/wake label is set from the selected device's state before the popup is
                // shown.
                if (!controlcenter.isShowing()) {
                    isSleepWakeup();
                    controlcenter.showAtLocation(llControlCenter, Gravity.BOTTOM, 0, 0);
                } else {
                    controlcenter.dismiss();
                }
                break;
            case R.id.activity_googlemap_llDevices:
                // Toggles the list panel; the second add-device button shows only for admin
                // accounts.
                if (llContainer.getVisibility() == View.GONE) {
                    llContainer.setVisibility(View.VISIBLE);
                    if (CommonUtils.isAdmin()) {
                        tvAddDevices2.setVisibility(View.VISIBLE);
                    } else {
                        tvAddDevices2.setVisibility(View.GONE);
                    }
                } else {
                    llContainer.setVisibility(View.GONE);
                }
                break;
            case R.id.activity_googlemap_llFenceSetting://打开电子围栏
                UserQuick.CardDetailedInfo devInfo = MyApp.getInstance().getSelectedDev();
                if (devInfo == null) {
                    CommonUtils.showToast(this, "请选择一辆车!");
                    if (MyApp.getInstance().DeviceList != null && MyApp.getInstance().DeviceList.size() > 0)
                        SetOpenList();
                    return;
                }
                // Latitude ≤ 0 or longitude < 0 counts as no position, and so do strings that are
                // empty or no numbers, which getLocation turns into 0,0.
                com.amap.api.maps.model.LatLng fenceAt = CommonUtils.getLocation(devInfo.getLat(), devInfo.getLon());
                if (fenceAt.latitude <= 0 || fenceAt.longitude < 0) {
                    CommonUtils.showToast(mContext, "没有定位数据!");
                    return;
                }
                startActivity(new Intent(mContext, FenceListActivity.class));
                break;
            case R.id.activity_googlemap_llPeoCar://定位人或者车的切换
                if (mylocation == null) {
                    CommonUtils.showToast(mContext, "无法获取到当前的定位信息");
                    return;
                }
                if (MyApp.getInstance().getSelectedDev() == null) {
                    CommonUtils.showToast(mContext, "只有先在主界面选择一辆车才可以设置!");
                    return;
                }
                // When the flag is true the camera moves to the car and the button shows the car
                // icon; when it is false the camera moves to the phone. The flag flips after
                // either branch, including when no marker is current.
                if (isMyLocationInCenter) {
                    ivPeoCar.setImageResource(R.drawable.ic_car);
                    if (currentMarker != null) {
                        UserQuick.CardDetailedInfo devDetail = MyApp.getInstance().getSelectedDev();
                        LatLng thelocation = GoogleMapUtils.getGoogleLocation(devDetail.getLat(), devDetail.getLon());
                        // No position, or a zero latitude or longitude, counts as no fix.
                        if (thelocation != null && thelocation.latitude != 0 && thelocation.longitude != 0) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(thelocation, mZoom));
                            CommonUtils.showToast(mContext, "已经跳转到车的位置");
                        } else {
                            CommonUtils.showToast(mContext, "没有定位数据!");
                        }
                    }
                } else {
                    ivPeoCar.setImageResource(R.drawable.ic_people);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mylocation, mZoom));
                    CommonUtils.showToast(mContext, "已经跳转到人的位置");
                }
                isMyLocationInCenter = !isMyLocationInCenter;
                break;
            case R.id.activity_googlemap_llPhone://监听
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(mContext, "该账户无操作权限!");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("监听");
                builder.setMessage("监听会稍后让设备拨打你的电话,你确定是否要监听?");
                builder.setIcon(R.drawable.tingtong);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestListen2Device();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                break;
            case R.id.activity_googlemap_llRealTimeTrack://跳转到实时追踪界面
                if (MyApp.getInstance().getSelectedDev() == null) {
                    CommonUtils.showToast(mContext, "请选择一辆车!");
                    if (MyApp.getInstance().DeviceList != null && MyApp.getInstance().DeviceList.size() > 0)
                        SetOpenList();
                    return;
                }
                UserQuick.CardDetailedInfo item = MyApp.getInstance().getSelectedDev();
                devVer = item.getDevVer();
                // These three versions are turned away before any position check.
                if (devVer.equals("A6S") || devVer.equals("D3") || devVer.equals("A7")) {
                    CommonUtils.showToast(mContext, "该设备不支持实时追踪!");
                    return;
                }
                LatLng thelocation = GoogleMapUtils.getGoogleLocation(item.getLat(), item.getLon());
                // A position with both coordinates strictly positive is needed before real-time
                // tracking opens.
                if (thelocation != null && thelocation.latitude > 0 && thelocation.longitude > 0) {
                    startActivity(new Intent(mContext, GoogleRealTimeActivity.class));
                } else {
                    CommonUtils.showToast(mContext, "没有定位数据!");
                }
                break;
            case R.id.activity_googlemap_llRefresh://刷新
                // A manual refresh is allowed once per 5000 ms. With refreshTime 20 000, a tap at
                // 24 000 (gap 4 000) only shows a toast, and a tap at 25 001 (gap 5 001) sends the
                // request and stores 25 001. Unlike the polled request, it also shows a waiting
                // dialog.
                if (System.currentTimeMillis() - refreshTime > 5000) {
                    refreshTime = System.currentTimeMillis();
                    if (MyApp.getInstance().DeviceList != null)
                        requestCardInfo(getGroupId(MyApp.getInstance().GroupInfos), true);
                } else {
                    CommonUtils.showToast(mContext, "刷新速度过快");
                }
                break;
            case R.id.activity_googlemap_llSatpic://打开关闭卫星
                // Switches between the normal and satellite map types; any type other than normal
                // goes back to normal.
                if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    CommonUtils.showToast(mContext, "正在切换卫星图");
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    ivStapic.setImageResource(R.drawable.erdisanditu_0);
                } else {
                    CommonUtils.showToast(mContext, "正在关闭卫星图");
                    ivStapic.setImageResource(R.drawable.erdisanditu_1);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.activity_googlemap_llTraffic://实时路况
                if (googleMap.isTrafficEnabled()) {
                    CommonUtils.showToast(mContext, "关闭实时路况");
                    googleMap.setTrafficEnabled(false);
                    ivTraffic.setImageResource(R.drawable.ic_traffic_0);
                } else {
                    CommonUtils.showToast(mContext, "打开实时路况");
                    googleMap.setTrafficEnabled(true);
                    ivTraffic.setImageResource(R.drawable.ic_traffic_1);
                }
                break;
            case R.id.activity_googlemap_llStreet://打开街景
                goToStreetView();
                break;
            case R.id.activity_googlemap_tvAddDevices://添加设备
                startActivityForResult(new Intent(mContext, DeviceAddActivity.class), 103);
                break;
            case R.id.activity_googlemap_tvAddDevices2:
                // Acts as a tap on the top add-device button.
                tvAddDevices.performClick();
                break;
            case R.id.activity_googlemap_tvOffline:
                // Each state tab sets stateIndex before its adapter, so later row taps index the
                // same list. The whole tab only switches the visible list and keeps the grouped
                // adapter already set.
                stateIndex = 3;
                getTextColor(tvOffline);
                deviceListAdapter = new GoogleDevListAdapter(mContext, devOffline);
                lvDevices.setAdapter(deviceListAdapter);
                break;
            case R.id.activity_googlemap_tvOnline:
                stateIndex = 1;
                getTextColor(tvOnline);
                deviceListAdapter = new GoogleDevListAdapter(mContext, devOnline);
                lvDevices.setAdapter(deviceListAdapter);
                break;
            case R.id.activity_googlemap_tvParking:
                stateIndex = 2;
                getTextColor(tvParking);
                deviceListAdapter = new GoogleDevListAdapter(mContext, devParking);
                lvDevices.setAdapter(deviceListAdapter);
                break;
            case R.id.activity_googlemap_tvWhole:
                stateIndex = 0;
                getTextColor(tvWhole);
                break;

            case R.id.map_menu_llOil_Ele:
                closePopupWindow();
                // getOil_Ele decides whether the screen opens; when it returns false nothing more
                // happens.
                if (ControlCenterUtils.getOil_Ele(mContext)) {
                    startActivity(new Intent(mContext, OilElectronicControlActivity.class));
                }
                break;

            case R.id.map_menu_llParams:
                closePopupWindow();
                startActivity(new Intent(mContext, ParamsSettingActivity.class));
                break;
            case R.id.map_menu_llPeriodic:
                closePopupWindow();
                // Version substrings pick the location-mode screen; any other version gets the
                // periodic list with isOrdinary false.
                devVer = MyApp.getInstance().getSelectedDev().getDevVer();
                if (ControlCenterUtils.getPLSetting(mContext)) {
                    Intent periodicIntent;
                    if (devVer.contains("A6S_E") || devVer.contains("M1") || devVer.contains("M1W") || devVer.contains("D3_B")) {
                        periodicIntent = new Intent(mContext, LocationModeActivity.class);
                    } else {
                        periodicIntent = new Intent(mContext, PerionLocationListActivity.class);
                        periodicIntent.putExtra("isOrdinary", false);
                    }
                    startActivity(periodicIntent);
                }
                break;
            case R.id.map_menu_llRecord:
                // The admin check comes before closePopupWindow, so a refused tap leaves the popup
                // open.
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(mContext, "该账户无操作权限");
                    return;
                }
                closePopupWindow();
                if (ControlCenterUtils.getRecord(mContext)) {
                    startActivity(new Intent(mContext, AskRecordActivity.class));
                }
                break;
            case R.id.map_menu_llRestart:
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(mContext, "该账户无操作权限");
                    return;
                }
                closePopupWindow();
                // Restart sends command type 2 once confirmed, and only if getOneKeySetting(0, …)
                // allows it.
                if (ControlCenterUtils.getOneKeySetting(0, mContext)) {
                    disfunction = "重启";
                    DevSettingPrompt(disfunction, 2);
                }
                break;
            case R.id.map_menu_llSleepWakeup:
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(mContext, "该账户无操作权限");
                    return;
                }
                closePopupWindow();
                // An online device is offered sleep (type 0) and a sleeping one wake (type 1),
                // each gated by its own getOneKeySetting index; other states show no prompt.
                int state = MyApp.getInstance().getSelectedDev().getState().getNumber();
                if (state == FBConstants.KDeviceOnLine) {
                    disfunction = "休眠";
                    if (ControlCenterUtils.getOneKeySetting(1, mContext))
                        DevSettingPrompt(disfunction, 0);
                } else if (state == FBConstants.KDeviceSleep) {
                    disfunction = "唤醒";
                    if (ControlCenterUtils.getOneKeySetting(2, mContext))
                        DevSettingPrompt(disfunction, 1);
                } else {
                    if (ControlCenterUtils.getOneKeySetting(3, mContext)) ;
                }
                break;
            case R.id.map_menu_llSwitchSetting:
                closePopupWindow();
                startActivity(new Intent(mContext, PushSettingActivity.class));
                break;
            case R.id.map_menu_lladdDevInfo:
                closePopupWindow();
                startActivity(new Intent(mContext, DeviceAddInfoActivity.class));
                break;
        }
    }

    /**
     * Shows a confirm popup asking whether to perform the named action, centred on screen and
     * anchored to tvAddDevices; only a confirm calls setCmd with the given type.
     */
    public void DevSettingPrompt(String disfunction, final int type) {
        prompt = new Prompt(mContext, "是否" + disfunction + "设备?", new DeletePromptResult() {
            @Override
            public void result(boolean isDetermine) {
                if (isDetermine) {
                    setCmd(type);
                }
            }
        });
        prompt.showAtLocation(tvAddDevices, Gravity.CENTER, 0, 0);
    }

    /**
     * Like the devices button, but it only opens the panel and never closes it.
     */
    public void SetOpenList() {
        if (llContainer.getVisibility() == View.GONE) {
            llContainer.setVisibility(View.VISIBLE);
            if (CommonUtils.isAdmin()) {
                tvAddDevices2.setVisibility(View.VISIBLE);
            } else {
                tvAddDevices2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when the popup is null or already hidden.
     */
    public void closePopupWindow() {
        if (controlcenter != null && controlcenter.isShowing()) {
            controlcenter.dismiss();
        }
    }

    /**
     * The label follows the selected device: online reads as one-key sleep and sleeping as one-key
     * wake, while other states keep the previous label. A device must be selected.
     */
    public void isSleepWakeup() {
        int state = MyApp.getInstance().getSelectedDev().getState().getNumber();
        if (state == FBConstants.KDeviceOnLine) {
            tvSleepWakeup.setText("一键休眠");
        } else if (state == FBConstants.KDeviceSleep) {
            tvSleepWakeup.setText("一键唤醒");
        }
    }

    /**
     * Code 103 covers search, add device and the three admin screens. On RESULT_OK the current
     * marker is removed and the selection cleared. GroupInfos is cleared and accounts are
     * requested again, and the account reply then requests the device list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            if (currentMarker != null)
                removeMarker();
            MyApp.getInstance().GroupInfos = null;
            requestJuniorAccountList();
        }
    }

    /**
     * Shows a waiting dialog, replaces any pending AllRequest, and sends the one-key command of
     * the given type for the selected device's IMEI. The reply is handled in allListener under
     * Kcommand_OnekeySettting.
     */
    private void setCmd(int type) {
        showWaitingDialog(mContext, "正在下发指令!");
        String imei = MyApp.getInstance().getSelectedDev().getImei();
        if (allRequest != null) allRequest.cancelRequest();
        allRequest = new AllRequest();
        allRequest.setAllListener(DictateKey.Kcommand_OnekeySettting, allListener);
        allRequest.requestWithPackage(AllRequestData.setCmd(imei, type));
    }

    //请求获取子账户
    private void requestJuniorAccountList() {
        // The account request has its own switchRequest slot, so it and an AllRequest do not
        // cancel each other.
        if (switchRequest != null) switchRequest.cancelRequest();
        switchRequest = new SwitchRequest();
        switchRequest.setAllListener(DictateKey.Kcommand_DownAccount, allListener);
        switchRequest.requestWithPackage(AllRequestData.getDownAcount());
    }


    //请求设备列表
    private void requestCardInfo(List<Integer> groupid, boolean isRefresh) {
        // isRefresh only adds the waiting dialog, so polled requests run silently; the reply
        // reaches allListener, which rebuilds the lists and markers.
        if (allRequest != null) allRequest.cancelRequest();
        if (isRefresh)
            showWaitingDialog(this, "刷新设备中...");
        allRequest = new AllRequest();
        allRequest.setAllListener(DictateKey.Kcommand_CardDetailedDataSync, allListener);
        allRequest.requestWithPackage(AllRequestData.getCardDetailed(groupid));
    }

    //监听设备
    private void requestListen2Device() {
        // Sends the listen request for the selected device's IMEI through the shared AllRequest
        // slot, so any pending list request or command is cancelled.
        showWaitingDialog(mContext, "正在连接网络!");
        String imei = MyApp.getInstance().getSelectedDev().getImei();
        if (allRequest != null) allRequest.cancelRequest();
        allRequest = new AllRequest();
        allRequest.setAllListener(DictateKey.KListen2Divice, allListener);
        allRequest.requestWithPackage(AllRequestData.getDevMonitor(imei));
    }

    /**
     * Dispatches every reply by its response type, and each branch parses a protobuf body. A
     * malformed body throws, and the catch only prints it. The waiting dialog is dismissed first
     * for every reply and every failure.
     */
    FBAllListener allListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int responseTyped, byte[] responseBody) {
            GoogleMapMontorActivity.this.dismissWaitingDialog();
            try {
                if (responseTyped == DictateKey.Kcommand_DownAccount) {
                    UserQuick.DownAccountInfoResponse downAccount = UserQuick.DownAccountInfoResponse.parseFrom(responseBody);
                    if (downAccount.getCode().getNumber() == FBConstants.E_REQUEST_OK) {
                        // With no saved organization name, the top account's own groups are used.
                        // Otherwise the sub-account whose group name matches is used. If none
                        // matches, GroupInfos stays null and the next poll asks for accounts
                        // again. Each match sends a device request, so duplicate names send more
                        // than one.
                        MyApp.getInstance().downAccount = downAccount;
                        String organize_name = (String) CommonUtils.getPreference("organize_name", String.class);
                        if (TextUtils.isEmpty(organize_name)) {
                            MyApp.getInstance().GroupInfos = downAccount.getCarInfoList();
                            requestCardInfo(getGroupId(downAccount.getCarInfoList()), false);
                        } else {
                            for (int i = 0; i < downAccount.getNextInfoCount(); i++) {
                                if (organize_name.equals(downAccount.getNextInfo(i).getAccountInf().getAccountGroupName())) {
                                    MyApp.getInstance().GroupInfos = downAccount.getNextInfo(i).getCarInfoList();
                                    requestCardInfo(getGroupId(MyApp.getInstance().GroupInfos), false);
                                }
                            }
                        }
                    }
                } else if (responseTyped == DictateKey.KListen2Divice) {
                    User.NomalResponse nomal = User.NomalResponse.parseFrom(responseBody);
                    if (nomal.getCode().getNumber() == FBConstants.E_REQUEST_OK) {
                        CommonUtils.showToast(mContext, "请求监听成功!");
                    } else {
                        CommonUtils.showToast(mContext, FBConstants.getErrorText(nomal.getCode().getNumber()));
                    }
                } else if (responseTyped == DictateKey.Kcommand_OnekeySettting) {
                    UserQuick.Setcommand_Response setResult = UserQuick.Setcommand_Response.parseFrom(responseBody);
                    // This reply's code is compared as a plain int, unlike the enum codes in the
                    // other branches.
                    if (setResult.getCode() == FBConstants.E_REQUEST_OK) {
                        CommonUtils.showToast(mContext, disfunction + "设置成功!");
                    } else
                        CommonUtils.showToast(mContext, FBConstants.getErrorText(setResult.getCode()));
                } else if (responseTyped == DictateKey.Kcommand_CardDetailedDataSync) {
                    UserQuick.CardDetailedDataSyncResponsev4 syncResponse = UserQuick.CardDetailedDataSyncResponsev4.parseFrom(responseBody);
                    if (syncResponse.getResult().getNumber() == FBConstants.E_REQUEST_OK) {
                        // A successful list swaps the add-device prompt for the devices button.
                        tvAddDevices.setVisibility(View.GONE);
                        llDevices.setVisibility(View.VISIBLE);
                        MyApp.getInstance().DeviceList = syncResponse.getCarInfoList();
                        // Order matters. DeviceList is set first because addAllDevicesToMap reads
                        // it. findDeviceListInGroup then refills devInfo and the state lists that
                        // the marker pass and updateUI4Background read.
                        MyApp.getInstance().newGroupDev = findDeviceListInGroup(syncResponse.getCarInfoList());
                        addAllDevicesToMap(false);
                        updateUI4Background(syncResponse.getCarInfoCount());
                    } else if (syncResponse.getResult().getNumber() == FBConstants.E_REQUEST_FAIL) {//没有数据
                        // This result means the account has no devices. The list and the devices
                        // button hide, and the same rebuild runs with a null list. That yields
                        // groups with no devices, and since devInfo is now empty, every device
                        // marker is removed.
                        llContainer.setVisibility(View.GONE);
                        llDevices.setVisibility(View.GONE);
                        tvAddDevices.setVisibility(View.VISIBLE);
                        MyApp.getInstance().DeviceList = null;
                        MyApp.getInstance().newGroupDev = findDeviceListInGroup(MyApp.getInstance().DeviceList);
                        addAllDevicesToMap(false);
                        updateUI4Background(0);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onFailResponse(String errorTip) {
            // Only the dialog closes; lists and markers keep their last state, and the next poll
            // tries again.
            GoogleMapMontorActivity.this.dismissWaitingDialog();
        }

    };

    /**
     * Replacing the adapter collapses every group. So the open indexes are read from the old
     * adapter first, checked up to the new group count, reopened afterwards, and the saved scroll
     * row is restored. Example: with groups 0 and 2 open, expandIndex becomes [0, 2] and both
     * reopen. On the first call there is no old adapter, so nothing reopens.
     */
    public void SetExpandableUpdata() {
        if (expandAdapter != null) {
            expandIndex = new ArrayList<>();
            for (int i = 0; i < MyApp.getInstance().newGroupDev.size(); i++) {
                boolean isOpen = expendlist.isGroupExpanded(i);
                if (isOpen) {
                    expandIndex.add(i);
                }
            }
        }
        expandAdapter = new GoogleDevExpandAdapter(mContext, MyApp.getInstance().newGroupDev);
        expendlist.setAdapter(expandAdapter);
        if (expandIndex != null && expandIndex.size() > 0)
            for (int i = 0; i < expandIndex.size(); i++) {
                expendlist.expandGroup(expandIndex.get(i));
            }
        expendlist.setSelection(groupScrollState);
    }

    /****************************************** 地图处理 *****************************************************/

    public List<UserQuick.GroupDevice> findDeviceListInGroup(List<UserQuick.CardDetailedInfo> DevInfos) {
        // Sorts devices into online, sleep (parking) and other (offline) lists and indexes them by
        // IMEI. It then builds one GroupDevice per entry of MyApp.GroupInfos, each holding its
        // devices in online, parking, offline order. Example: groups 5 and 7, with A online in 7,
        // B offline in 5 and C sleeping in 7, give group 5 [B] and group 7 [A, C]. Groups with no
        // devices still appear. A device whose group id matches no group is left out of the groups
        // but stays in the state lists and devInfo.
        ArrayInit();

        // 查找车辆的状态
        if (DevInfos != null) {
            for (UserQuick.CardDetailedInfo item : DevInfos) {
                int state = item.getState().getNumber();
                if (state == FBConstants.KDeviceOnLine) {
                    devOnline.add(item);
                } else if (state == FBConstants.KDeviceSleep) {
                    devParking.add(item);
                } else {
                    devOffline.add(item);
                }
                devInfo.put(item.getImei(), item);
            }
        }
        groupCarInfo.addAll(devOnline);
        groupCarInfo.addAll(devParking);
        groupCarInfo.addAll(devOffline);
        groupInfo = MyApp.getInstance().GroupInfos;
        newGroupCar = new ArrayList<>();
        for (int i = 0; i < groupInfo.size(); i++) {
            UserQuick.GroupDevice.Builder customGroup = UserQuick.GroupDevice.newBuilder().setGid(groupInfo.get(i).getGroupId()).setGname(groupInfo.get(i).getGroupName());
            if (DevInfos != null) {
                for (int j = 0; j < groupCarInfo.size(); j++) {
                    // Matches the group's id against the device's group id; every matching device
                    // is added.
                    if (groupInfo.get(i).getGroupId() == groupCarInfo.get(j).getGroupid()) {
                        customGroup.addInfo(groupCarInfo.get(j));
                    }
                }

            }
            newGroupCar.add(customGroup.build());
        }
        return newGroupCar;
    }

    /**
     * Clearing devInfo here also drops records of devices no longer listed, and addAllDevicesToMap
     * uses those gaps to remove their markers.
     */
    public void ArrayInit() {
        groupCarInfo = new ArrayList<>();
        devInfo.clear();
        devOnline.clear();
        devParking.clear();
        devOffline.clear();
    }

    /**
     * Colours the chosen tab blue and the others black, and shows the grouped list only when the
     * chosen tab is the first one (whole).
     */
    public void getTextColor(TextView view) {
        for (int i = 0; i < devState.length; i++) {
            if (devState[i] == view) {
                devState[i].setTextColor(getResources().getColor(R.color.blue));
            } else {
                devState[i].setTextColor(getResources().getColor(R.color.black));
            }
            if (devState[0] == view) {
                expendlist.setVisibility(View.VISIBLE);
                lvDevices.setVisibility(View.GONE);
            } else {
                expendlist.setVisibility(View.GONE);
                lvDevices.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Street view opens only for a selected device whose position has non-zero latitude and
     * longitude; no extras are passed.
     */
    private void goToStreetView() {
        if (null != MyApp.getInstance().getSelectedDev()) {
            // An empty or non-numeric coordinate counts as 0, no position.
            com.amap.api.maps.model.LatLng location = CommonUtils.getLocation(MyApp.getInstance().getSelectedDev().getLat(), MyApp.getInstance().getSelectedDev().getLon());
            Double lat = location.latitude;
            Double lon = location.longitude;
            if (lat != 0 && lon != 0) {
                CommonUtils.showToast(mContext, "进入街景");
                startActivity(new Intent(mContext, BaiduStreetActivity.class));
            } else {
                CommonUtils.showToast(mContext, "没有定位信息\n不能进入街景");
            }
        } else {
            ToastUtil.show(mContext, "请先选择一辆车");
        }
    }

    /**
     * 点击地图时关闭控制中心，或隐藏信息窗口并取消选中的车辆
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (controlcenter != null && controlcenter.isShowing()) {
            closePopupWindow();
        } else {
            // currentMarker keeps its reference, so later code can still reopen its window or
            // remove it.
            if (currentMarker != null) {
                currentMarker.hideInfoWindow();
                MyApp.getInstance().setSelectedDev(null);
            }
        }
    }

    /**
     * Marker titles are IMEIs, apart from the phone's own marker. Returning true for that marker
     * or an untitled one consumes the tap, so no window opens and the camera stays put. For a
     * device, the previous window closes and the selection moves to devInfo's record. Returning
     * false then lets the map centre on the marker and open its window through getInfoContents.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (TextUtils.isEmpty(marker.getTitle()) || marker.getTitle().equals("我的位置")) { // 设备IMEI为ID
            return true;
        }
        if (googleMap != null && marker != null) {
            //隐藏之前选中的infowindow
            if (currentMarker != null) currentMarker.hideInfoWindow();
            String deviceIMEI = marker.getTitle();
            currentMarker = marker;
            ivPeoCar.setImageResource(R.drawable.ic_car);
            isMyLocationInCenter = false;
            MyApp.getInstance().setSelectedDev(devInfo.get(deviceIMEI));
        }
        closePopupWindow();
        return false;
    }

    //如果选中的是主体 就移除
    public void removeMarker() {
        // Clears the selection, removes currentMarker from the map and drops the reference.
        MyApp.getInstance().setSelectedDev(null);
        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
    }


    /**
     * Centres on a device picked from a list. The position is read from MyApp's selected device,
     * so callers set that first, as both list listeners do. Without a usable position the camera
     * goes to the fixed default point at the current zoom. Otherwise the device's marker, if it
     * has one, opens its window and the camera zooms to 16.5.
     */
    public void doSelectMaker(UserQuick.CardDetailedInfo theDevice) {
        // 默认位置（北京）
        LatLng beijing = new LatLng(39.9087311069, 116.3975323161);
        if (theDevice == null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(beijing, mZoom));
            CommonUtils.showToast(mContext, "信息有误");
        } else {
            UserQuick.CardDetailedInfo item = MyApp.getInstance().getSelectedDev();
            LatLng thelocation = GoogleMapUtils.getGoogleLocation(item.getLat(), item.getLon());
            if (thelocation == null || thelocation.latitude == 0 || thelocation.longitude == 0) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(beijing, mZoom));
                CommonUtils.showToast(mContext, "没有定位数据!");
                return;
            }
            if (currentMarker != null)
                currentMarker.hideInfoWindow();
            // A device skipped in addAllDevicesToMap because its coordinates were missing has no
            // marker, so the window and camera stay as they are.
            currentMarker = devMarker.get(theDevice.getImei());
            if (currentMarker != null) {
                currentMarker.showInfoWindow();
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentMarker.getPosition(), 16.5f));
            }
        }
    }

    /**
     * @param isRepaint 是否重新绘制
     */
    private void addAllDevicesToMap(boolean isRepaint) {
        boolean isToggle = (Boolean) CommonUtils.getPreference("toggle_user", Boolean.class);
        if (isToggle) {
            CommonUtils.setPreferences("toggle_user", false);
            //重置选中的设备
            MyApp.getInstance().setCurrentDevice(null);
            // With the reference null, the next gpsLocation call adds the phone marker again to
            // the cleared map.
            myLocationMarker = null;
            googleMap.clear();
            devMarker.clear();
        } else if (isRepaint) {
            myLocationMarker = null;
            googleMap.clear();
            devMarker.clear();
        }
        // Shows the saved organization name, the same preference that picks the sub-account in
        // allListener, or hides the label when it is empty.
        String organizeName = (String) CommonUtils.getPreference("organize_name", String.class);
        if (TextUtils.isEmpty(organizeName)) {
            tvOrganizeName.setVisibility(View.GONE);
        } else {
            tvOrganizeName.setVisibility(View.VISIBLE);
            tvOrganizeName.setText(organizeName);
        }
        String oneDevImei = null;
        // 添加车辆图标
        if (MyApp.getInstance().DeviceList != null) {
            for (UserQuick.CardDetailedInfo item : MyApp.getInstance().DeviceList) {
                // A device with empty or unconvertible coordinates is neither added nor updated; a
                // marker it already has stays where it was.
                if (TextUtils.isEmpty(item.getLat()) || TextUtils.isEmpty(item.getLon())) continue;
                LatLng location = GoogleMapUtils.getGoogleLocation(item.getLat(), item.getLon());
                if (location == null) continue;
                if (devMarker != null && devMarker.get(item.getImei()) != null) {
                    devMarker.get(item.getImei()).setPosition(location);
                    devMarker.get(item.getImei()).setIcon(getMarkerIcon(item));
                    // oneDevImei ends as the IMEI of the last device placed or moved; only the
                    // single-device case below reads it.
                    oneDevImei = item.getImei();
                    devInfo.put(item.getImei(), item);
                    // While the popup is open, its sleep/wake label is read again from the
                    // selected device.
                    if (controlcenter != null && controlcenter.isShowing()) {
                        isSleepWakeup();
                    }
                } else {
                    markerOption = new MarkerOptions();
                    markerOption.position(location);
                    markerOption.title(item.getImei());
                    markerOption.icon(getMarkerIcon(item));
                    markerOption.draggable(false);
                    // The anchor and rotation stay at their defaults here, unlike the markers made
                    // in displayMarker.
                    Marker maker = googleMap.addMarker(markerOption);
                    oneDevImei = item.getImei();
                    devMarker.put(item.getImei(), maker);
                    devInfo.put(item.getImei(), item);
                }
            }
        }
        // Markers of devices no longer listed leave the map.
        for (String imei : new ArrayList<>(devMarker.keySet())) {
            if (devInfo.get(imei) == null) devMarker.remove(imei).remove();
        }
        UserQuick.CardDetailedInfo currentDevice = MyApp.getInstance().getSelectedDev();
        // 只有一辆车时直接选中该车辆 (its marker at its position from this poll)
        if (devMarker != null && devMarker.size() == 1 && oneDevImei != null
                && MyApp.getInstance().DeviceList != null && MyApp.getInstance().DeviceList.size() == 1) {
            currentMarker = devMarker.get(oneDevImei);
            MyApp.getInstance().setSelectedDev(MyApp.getInstance().DeviceList.get(0));
            ivPeoCar.setImageResource(R.drawable.ic_car);
            isMyLocationInCenter = false;
            currentMarker.showInfoWindow();
        } else if (currentDevice != null) {
            // 寻找先前选择的车辆
            if (devInfo.get(currentDevice.getImei()) != null) {
                UserQuick.CardDetailedInfo polledDevice = devInfo.get(currentDevice.getImei());
                MyApp.getInstance().setSelectedDev(polledDevice);
                // The previously selected device is re-resolved to its freshly polled record.
                // Because this runs on every poll, the camera re-centres on the selected car at
                // the current zoom about every 10 s. An empty or non-numeric coordinate counts as
                // 0, no position.
                com.amap.api.maps.model.LatLng polled = CommonUtils.getLocation(polledDevice.getLat(), polledDevice.getLon());
                if (polled.latitude != 0 && polled.longitude != 0) {
                    LatLng location = GoogleMapUtils.getGoogleLocation(polledDevice.getLat(), polledDevice.getLon());
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, mZoom));
                    Marker marker = devMarker.get(polledDevice.getImei());
                    if (marker != null) {
                        currentMarker = marker;
                        ivPeoCar.setImageResource(R.drawable.ic_car);
                        isMyLocationInCenter = false;
                        currentMarker.showInfoWindow();
                    }

                }
            }
            // 选择的车辆已经过期 请选择其他车辆: the control menu acting on it closes too
            else {
                MyApp.getInstance().setSelectedDev(null);
                closePopupWindow();
            }
        }
    }

    /***
     * 用户打开信息窗口
     */
    public void displayMarker(UserQuick.CardDetailedInfo theDevice, LatLng thelocation) {
        isLoadaddr = true;
        if (currentMarker != null) {
            currentMarker.setPosition(thelocation);
            currentMarker.setRotation(theDevice.getDirection());
            currentMarker.setIcon(getMarkerIcon(theDevice));
        } else {
            markerOption = new MarkerOptions();
            markerOption.position(thelocation);
            markerOption.title(theDevice.getImei());
            markerOption.icon(getMarkerIcon(theDevice));
            markerOption.draggable(false);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.rotation(theDevice.getDirection());
            currentMarker = googleMap.addMarker(markerOption);
        }
        currentMarker.showInfoWindow();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentMarker.getPosition(), mZoom));
    }

    /**
     * 根据设备的返回类型显示坐标样式
     * 获取图标状态
     *
     * @param theDevice 搜索的车辆
     */
    public BitmapDescriptor getMarkerIcon(UserQuick.CardDetailedInfo theDevice) {
        View view = View.inflate(this, R.layout.view_marker, null);
        TextView textView = view.findViewById(R.id.view_marker_txt);
        ImageView imageView = view.findViewById(R.id.view_marker_img);
        textView.setText(TextUtils.isEmpty(theDevice.getNumber()) ? "未设置" : theDevice.getNumber());
        getDevState(theDevice, imageView, textView);
        return convertViewToBitmap(view);
    }

    /**
     * Online is green on the online border, sleep is river blue on the parking border, and every
     * other state is grey on the offline border. The car image rotates by the device direction in
     * degrees.
     */
    public void getDevState(UserQuick.CardDetailedInfo theDevice, ImageView img, TextView view) {
        if (theDevice.getState().getNumber() == FBConstants.KDeviceOnLine) {
            img.setImageResource(R.drawable.car_online);
            view.setTextColor(getResources().getColor(R.color.green));
            view.setBackgroundResource(R.drawable.marker_online_border);
        } else if (theDevice.getState().getNumber() == FBConstants.KDeviceSleep) {
            img.setImageResource(R.drawable.car_sleep);
            view.setTextColor(getResources().getColor(R.color.river_blue));
            view.setBackgroundResource(R.drawable.marker_parking_border);
        } else {
            img.setImageResource(R.drawable.car_offline);
            view.setTextColor(getResources().getColor(R.color.grey));
            view.setBackgroundResource(R.drawable.marker_offline_border);
        }
        img.setRotation(theDevice.getDirection());
    }

    /**
     * 将view转换成BitmapDescriptor
     */
    public static BitmapDescriptor convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return BitmapDescriptorFactory.fromBitmap(view.getDrawingCache());
    }

    /**
     * 定位手机并显示位置在地图上
     */
    private void addMyLocalMaker(LatLng location, boolean isFirst) {
        // A null position, a zero coordinate, or a map that is not ready yet leaves everything
        // unchanged; this covers onResume running before onMapReady. One marker is reused across
        // calls, titled so that onMarkerClick ignores it. Only the call from onMapReady moves the
        // camera, and it keeps the present zoom.
        if (location == null || location.latitude == 0 || location.longitude == 0 || googleMap == null) return;

        if (myLocationMarker != null) {
            myLocationMarker.setPosition(location);
        } else {
            // 手机位置的图标
            myLocationMarker = googleMap.addMarker(new MarkerOptions().position(location).title("我的位置").icon(gps_peo));

        }
        //首次定位时跳转到定位点
        if (isFirst)
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, googleMap.getCameraPosition().zoom));
    }

    /**
     * Runs on a new thread. It initialises push, clears shown notifications and registers the
     * tags: the current tag if set, plus android. The TreeSet keeps the tags sorted and without
     * duplicates, and the result arrives in tagAliasCallback.
     */
    private void initJpushAliasAndTag() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
                JPushInterface.init(getApplicationContext());     		// 初始化 JPush
                JPushInterface.clearAllNotifications(getApplicationContext());
                Set<String> tags = new TreeSet<>();
                if (MyApp.getInstance().currentTag != null)
                    tags.add(MyApp.getInstance().currentTag);
                tags.add("android");
                JPushInterface.setTags(getApplicationContext(), tags, tagAliasCallback);
            }
        }).start();
    }

    /**
     * Code 0 is logged as success. Code 6002 posts message 2 to mHandler after 60 000 ms, which
     * runs the setup again. Other codes are only logged.
     */
    TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            switch (responseCode) {
                case 0:
                    CommonUtils.LogKevin("Jpush", "Set tag and alias success", "");
                    break;
                case 6002:
                    // 延迟 60 秒后通过 Handler 重新设置标签
                    CommonUtils.LogKevin("Jpush", "Failed to set alias and tags due to timeout. Try again after 60s.", "");
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(2), 1000 * 60);
                    break;
                default:
                    CommonUtils.LogKevin("Jpush", "Failed with errorCode = " + responseCode, "");
            }
        }
    };

    /**
     * Bound to the main looper, so countdown ticks, polling posts and JPush retries all run on the
     * UI thread. Message 1 shows the countdown in seconds, and message 2 repeats the JPush setup.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                tvRefresh.setText(MyApp.getInstance().countdown + "秒");
            } else if (msg.what == 2) {
                initJpushAliasAndTag();
            }
        }

    };


    /**
     * The admin screens use request code 103, so a RESULT_OK return reloads accounts and devices
     * through onActivityResult.
     */
    public void UserAdmin() {
        Intent intent = new Intent(this, UserAdminActivity.class);
        startActivityForResult(intent, 103);
    }

    public void DevGroupAdmin() {
        Intent intent = new Intent(this, GroupAdminActivity.class);
        startActivityForResult(intent, 103);
    }

    public void DevAddGroup() {
        Intent intent = new Intent(this, DevAddGroupActivity.class);
        startActivityForResult(intent, 103);
    }

    /**
     * Keeps mZoom equal to the latest zoom, so later camera moves that pass mZoom keep the zoom
     * the user chose.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        this.mZoom = cameraPosition.zoom;
    }

    public static String getAddress(Context context, double latitude, double longitude) {// 根据经纬度得到地址信息
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        String result = "未知";
        try {
            List<Address> address = geoCoder.getFromLocation(latitude, longitude, 1);

            System.out.println("------->得到位置当前" + address + "'\n" + "经度：" + String.valueOf(address.get(0).getLongitude()) + "\n"
                    + "纬度：" + String.valueOf(address.get(0).getLatitude()) + "\n" + "纬度：" + "国家：" + address.get(0).getCountryName()
                    + "\n" + "城市：" + address.get(0).getLocality() + "\n" + "名称：" + address.get(0).getAddressLine(1) + "\n" + "街道："
                    + address.get(0).getAddressLine(0));
            return address.get(0).getAddressLine(0) + "  " + address.get(0).getLocality() + " "
                    + address.get(0).getCountryName();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
