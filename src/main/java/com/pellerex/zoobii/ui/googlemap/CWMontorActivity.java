/*
 * Runs the main map screen: it fetches the account's device groups and then every 10 seconds their
 * device details, splits the devices into online, parking and offline lists, and draws one AMap
 * marker per device keyed by IMEI. getCycleData drives the polling: while MyApp's GroupInfos is
 * null it asks for the account tree, and otherwise it asks for the card details of those groups.
 * Every answer goes to allListener. A card-detail answer runs findDeviceListInGroup, then
 * addAllDevicesToMap, then updateUI4Background, which share devInfo, devMarker and the three state
 * lists. The selected device is kept in MyApp and drives the info window, the control-center popup
 * and the screens opened from onClick. onResume starts the poll and a 1-second countdown shown in
 * tvRefresh, and onPause stops both.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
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

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.GoogleDevExpandAdapter;
import com.pellerex.zoobii.adapter.GoogleDevListAdapter;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.net.SwitchRequest;
import com.pellerex.zoobii.net.SyncDataRequest;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.User.NomalResponse;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.proto.UserQuick.CardDetailedDataSyncResponsev4;
import com.pellerex.zoobii.proto.UserQuick.CardDetailedInfo;
import com.pellerex.zoobii.proto.UserQuick.GroupCarInfo;
import com.pellerex.zoobii.proto.UserQuick.GroupDevice;
import com.pellerex.zoobii.proto.UserQuick.Setcommand_Response;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.ask_record.AskRecordActivity;
import com.pellerex.zoobii.ui.contacts.UserAdminActivity;
import com.pellerex.zoobii.ui.dev_add.DeviceAddActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceAddInfoActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceDetailActivity;
import com.pellerex.zoobii.ui.fence_list.FenceListActivity;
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
import com.pellerex.zoobii.utils.Constants;
import com.pellerex.zoobii.utils.ControlCenterUtils;
import com.pellerex.zoobii.utils.GoogleDevInfoMethod;
import com.pellerex.zoobii.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 主界面
 */
public class CWMontorActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapClickListener,
        AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnMyLocationChangeListener {

    private RelativeLayout topMenu;                             //顶部的菜单布局
    private MapView mapview;                                    //地图控件
    private AMap gaodeMap;                                      //地图的核心类
    private DrawerLayout mDrawerLayout;                         //左侧滑菜单
    private ImageView ivLeftMenu, ivDevice, ivHistory;          //左侧菜单的控件，点击打开左侧菜单的图标，点击展开设备列表的图标
    private ImageView ivSearch, ivStapic, ivTraffic, ivPeoCar;  //搜索，卫星图，实时路况，人车图标
    private TextView tvDevice;                                  //顶部 设备
    private ImageView ivLocation, ivSignal, ivEle;              //弹窗中的对应的图标
    private TextView tvPlate, tvSatellite, tvSignal, tvAcc, tvSpeed, tvTXTime, tvLocationTime, tvMonitor,
            tvParkingTime, tvAddr, tvCarchase, tvTrack, tvDetail; //弹窗中的文字和按钮
    private LinearLayout llAcc, llSpeed;                        //弹窗中的点火状态和速度布局
    private TextView tvAddDevices;                              //添加设备
    private LinearLayout llDevices, llRefresh, llSatpic, llTraffic, llPeoCar;//控制设备列表显示显示与不显示的线性布局，刷新的线性布局，切换图标和切换路况的布局，人车线性布局

    /**
     * The four filter tabs in stateIndex order: whole, online, parking, offline. getTextColor
     * compares against them by identity, and entry 0 picks the tree view over the flat list.
     */
    private TextView[] devState;
    private LinearLayout llRealTimeTrack, llControlCenter, llFenceSetting, llStreet;   //实时追踪,控制中心，围栏设置,街景的线性布局
    public TextView tvRefresh;                                                          //刷新时间的控件
    private LinearLayout llContainer;                                                   //设备列表和组成员列表的布局
    private TextView tvWhole, tvOnline, tvParking, tvOffline, tvAddDevices2; //全部，在线，停车，离线，对应的控件
    private TextView tvOrganizeName;
    private ListView lvDevices;                                 //列表控件
    private ExpandableListView expendlist;                      //树形列表控件

    private GoogleDevExpandAdapter expandAdapter;               //树形列表的适配器
    private GoogleDevListAdapter deviceListAdapter;             //列表的适配器

    /**
     * currentMarker is set by onMarkerClick, doSelectMaker and addAllDevicesToMap, hidden by
     * onMapClick and taken off the map by removeMarker.
     */
    private Marker currentMarker, myLocationMarker;             //当前选中的marker    myLocationMarker就是自己定位的当前位置
    private MarkerOptions markerOption;                         //marker 的一些基本属性
    /**
     * Holds one marker per IMEI. addAllDevicesToMap moves and re-icons an existing marker instead
     * of adding a second one, and drops any marker whose IMEI is no longer in devInfo.
     */
    private HashMap<String, Marker> devMarker = new HashMap<String, Marker>();//存储的设备的marker
    /**
     * Maps each IMEI to its latest record. findDeviceListInGroup clears and refills it on every
     * poll answer, and render and onMarkerClick look up a marker's title here.
     */
    private Map<String, CardDetailedInfo> devInfo = new HashMap<String, CardDetailedInfo>();//设备数据包

    private LinearLayout llSleepWakeup, llRestart, llPeriodic, llOil_Ele, llRecord, llParams, llSwitchSetting, lladdDevInfo;
    private TextView tvSleepWakeup;
    public int stateIndex = 0;                                  // 0表示全部 1表示在线 2表示停车 3表示离线
    private LatLng mylocation;                                  //用户的位置
    LatLng bswifilocation;

    /**
     * Time of the last back press that showed the exit toast. onKeyDown finishes only when the
     * next press comes within 2000 ms of it.
     */
    private long keyPressTime = 0;
    private PopupWindow controlcenter;
    private Timer requestOnLineTimer = null;

    /**
     * First visible row of the tree list when scrolling last stopped. SetExpandableUpdata scrolls
     * back to it after each rebuild, so a poll does not jump the list to the top.
     */
    private int groupScrollState = 0;                           //整个滑动状态时的变化

    /**
     * Decides where the people/car button goes next. true means the camera last went to the user,
     * so the next press goes to the car, and false means the reverse.
     */
    private boolean isMyLocationInCenter;
    /**
     * Label of the one-key command being sent. It appears in the success toast when the
     * Kcommand_OnekeySettting answer comes back.
     */
    private String disfunction;
    private Prompt prompt;
    private String devVer;

    /**
     * onCameraChangeFinish keeps this at the zoom the user last chose, so recentering on a device
     * or on the user keeps that zoom.
     */
    private float mZoom = 11;                                   //地图的缩放级别

    /**
     * Scratch state for findDeviceListInGroup. groupInfo is read from MyApp's GroupInfos on each
     * call, and newGroupCar receives the groups it builds.
     */
    List<GroupCarInfo> groupInfo;
    User.GroupInfo.Builder group;
    List<GroupDevice> newGroupCar;
    /**
     * Devices of the current poll ordered online, then parking, then offline. A new list replaces
     * it in ArrayInit, and the group builder reads it.
     */
    private List<CardDetailedInfo> groupCarInfo;
    /**
     * Positions of the tree groups that were expanded before the last rebuild, so they can be
     * reopened afterwards.
     */
    private List<Integer> expandIndex;
    /**
     * The current poll's devices split by state. The tab counts, the flat list adapters and the
     * list item clicks all read these three lists, so they must stay in step with the adapter on
     * screen.
     */
    List<CardDetailedInfo> devOnline = new ArrayList<CardDetailedInfo>();
    List<CardDetailedInfo> devParking = new ArrayList<CardDetailedInfo>();
    List<CardDetailedInfo> devOffline = new ArrayList<CardDetailedInfo>();
    /**
     * Runs the 10-second poll. onPause shuts it down, and getCycleData shuts it down before
     * scheduling again.
     */
    private ScheduledExecutorService scheduledThreadPool;

    MyLocationStyle myLocationStyle;
    private TimerTask onLineTask;
    private BitmapDescriptor carOnLine, carOffline, carDormant;              //设备状态的图标
    private BitmapDescriptor gps_peo;
    private List<BitmapDescriptor> deviceStatus = new ArrayList<>();    //设备状态
    /**
     * Time of the last manual refresh. A press within 5000 ms of it only shows a toast.
     */
    private long refreshTime = 0;
    public boolean isLoadaddr = true;
    /**
     * Each field holds the latest request of its kind, and the previous one is cancelled before a
     * new one replaces it. allRequest is shared by the poll, the one-key commands and the listen
     * request, so starting any of these cancels whichever of them was pending.
     */
    private AllRequest allRequest;
    private SwitchRequest switchRequest;
    private SyncDataRequest syncDataRequest;

    /**
     * Static flag; in this class only assignViews writes it, setting it to false.
     */
    public static boolean isAppRunOnForeground = false;


    /**
     * The single callback for every request this screen sends. responseTyped picks which message
     * type to parse from responseBody. The waiting dialog is dismissed before any branch runs, and
     * any parse or UI exception is caught and printed, so a bad answer leaves the screen as it
     * was.
     */
    FBAllListener allListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int responseTyped, byte[] responseBody) {
            dismissWaitingDialog();
            try {
                // Answer to the account-tree request: it is stored in MyApp, and then the groups
                // to poll are chosen.
                if (responseTyped == DictateKey.Kcommand_DownAccount) {
                    UserQuick.DownAccountInfoResponse response = UserQuick.DownAccountInfoResponse.parseFrom(responseBody);
                    if (response.getCode().getNumber() == FBConstants.E_REQUEST_OK) {
                        MyApp.getInstance().downAccount = response;
                        String organize_name = (String) CommonUtils.getPreference("organize_name", String.class);
                        // With no organize_name saved, the account's own groups are polled.
                        // Otherwise the groups come from the sub-account whose group name matches
                        // it. If none matches, GroupInfos stays null and the next timed poll asks
                        // for the account tree again.
                        if (TextUtils.isEmpty(organize_name)) {//if the organize is null , the default organize is me organize
                            MyApp.getInstance().GroupInfos = response.getCarInfoList();
                            requestCardInfo(getGroupId(response.getCarInfoList()), false);
                        } else {//if the organize is not null , the default organize is my manage organize
                            // Each matching sub-account sets GroupInfos and sends a detail
                            // request. Each request cancels the previous allRequest, so with
                            // repeated names the last match is the one left.
                            for (int i = 0; i < response.getNextInfoCount(); i++) {
                                if (organize_name.equals(response.getNextInfo(i).getAccountInf().getAccountGroupName())) {
                                    MyApp.getInstance().GroupInfos = response.getNextInfo(i).getCarInfoList();
                                    requestCardInfo(getGroupId(MyApp.getInstance().GroupInfos), false);
                                }
                            }
                        }
                    }

                } else if (responseTyped == DictateKey.KListen2Divice) {
                    // Answer to the listen request from the info window. Any code other than OK is
                    // shown as the text from FBConstants.getErrorText.
                    NomalResponse nomalResponse = NomalResponse.parseFrom(responseBody);
                    if (nomalResponse.getCode().getNumber() == FBConstants.E_REQUEST_OK) {  //监听成功
                        CommonUtils.showToast(mContext, "请求监听成功!");
                    } else {
                        CommonUtils.showToast(mContext, FBConstants.getErrorText(nomalResponse.getCode().getNumber()));
                    }
                } else if (responseTyped == DictateKey.Kcommand_OnekeySettting) {
                    // Answer to a sleep, wake or restart command sent by setCmd. disfunction names
                    // the command in the toast.
                    Setcommand_Response setResult = Setcommand_Response.parseFrom(responseBody);
                    if (setResult.getCode() == FBConstants.E_REQUEST_OK) {
                        CommonUtils.showToast(mContext, disfunction + "设置成功!");

                    } else {
                        CommonUtils.showToast(mContext, FBConstants.getErrorText(setResult.getCode()));
                    }
                } else if (responseTyped == DictateKey.Kcommand_CardDetailedDataSync) {
                    // The card-detail answer. The order below matters: findDeviceListInGroup
                    // refills devInfo and the state lists, addAllDevicesToMap reads devInfo to
                    // keep or drop markers, and updateUI4Background reads the lists for the tab
                    // counts.
                    CardDetailedDataSyncResponsev4 syncResponse = CardDetailedDataSyncResponsev4.parseFrom(responseBody);//最新响应包
                    if (syncResponse.getResult().getNumber() == FBConstants.E_REQUEST_OK) {// 响应成功
                        tvAddDevices.setVisibility(View.GONE);
                        llDevices.setVisibility(View.VISIBLE);
                        MyApp.getInstance().DeviceList = syncResponse.getCarInfoList();
                        MyApp.getInstance().newGroupDev = findDeviceListInGroup(syncResponse.getCarInfoList());
                        addAllDevicesToMap(false);
                        // The answer's device count labels the whole tab. Each device lands in
                        // exactly one state list, so the other three counts add up to it; for
                        // example, 5 devices with 3 online, 1 sleeping and 1 in another state give
                        // 全部5, 在线3, 停车1, 离线1.
                        updateUI4Background(syncResponse.getCarInfoCount());
                    } else if (syncResponse.getResult().getNumber() == FBConstants.E_REQUEST_FAIL) {//暂无用户数据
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
        public void onFailResponse(String backContent) {
            // A failed request only dismisses the dialog; the next timed poll tries again.
            dismissWaitingDialog();
        }
    };


    /**
     * Back closes the drawer and finishes only on a second press within 2 seconds. For example,
     * presses at 0 s and 1.5 s finish the screen, while presses at 0 s and 3 s just show the toast
     * again and restart the window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            if (System.currentTimeMillis() - keyPressTime > 2 * 1000) {
                Toast.makeText(CWMontorActivity.this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
                keyPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Views are bound, then the map is set up, then JPush tags are registered on a background
     * thread; polling itself starts later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaodemap);
        assignViews();
        initMap(savedInstanceState);
        initJpushAliasAndTag();
    }

    /**
     * mapview.onCreate must get the saved state before getMap is called. The gaodeMap null check
     * keeps the listeners and the location style from being set twice.
     */
    public void initMap(Bundle savedInstanceState) {
        mapview = findViewById(R.id.map);
        mapview.onCreate(savedInstanceState);// 此方法必须调用
        if (gaodeMap == null) {
            gaodeMap = mapview.getMap();
            gaodeMap.getUiSettings().setScaleControlsEnabled(true);//显示比例
            gaodeMap.getUiSettings().setZoomControlsEnabled(false);//不显示放大缩小
            gaodeMap.getUiSettings().setRotateGesturesEnabled(false);//不显示旋转功能
            gaodeMap.setInfoWindowAdapter(this);
            gaodeMap.setOnMarkerClickListener(this);//点击标记
            gaodeMap.setOnMapClickListener(this);//点击地图
            gaodeMap.setOnMyLocationChangeListener(this);

            myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(5);
            myLocationStyle.strokeColor(getResources().getColor(R.color.main_color));//设置定位蓝点精度圆圈的边框颜色的方法。
            myLocationStyle.radiusFillColor(getResources().getColor(R.color.transparent));//设置圆形的填充颜色的方法。

            // This replaces the gps_point icon that assignViews stored in gps_peo, so
            // addMyLocalMaker also draws the self marker with this icon.
            gps_peo = BitmapDescriptorFactory.fromResource(R.drawable.jz);
            myLocationStyle.myLocationIcon(gps_peo);//移动效果的图标
            gaodeMap.setMyLocationStyle(myLocationStyle);
            gaodeMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
            gaodeMap.setOnCameraChangeListener(this);
            // Until a device or the user is shown, the camera starts at Constants.SHENZHEN at zoom
            // mZoom, which is 11 at this point.
            gaodeMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(Constants.SHENZHEN, mZoom, 0, 0)));
        }
    }

    /**
     * Only titled markers get a window, and device markers carry their IMEI as title. The self
     * marker titled 我的位置 is also titled, but onMarkerClick consumes clicks on it.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = null;
        if (!TextUtils.isEmpty(marker.getTitle())) {
            infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window_gaode, null);
            render(marker, infoWindow);
        }
        return infoWindow;
    }

    /**
     * Returning null here leaves the whole window to getInfoWindow's view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Binds the window's views into the fields each time a window is built, so those fields point
     * at the newest window, and routes its buttons to onClick. The data comes from devInfo under
     * the marker title, so it reflects the last poll answer.
     */
    public void render(Marker marker, View infoWindow) {
        tvPlate = infoWindow.findViewById(R.id.custom_info_window_tvPlate);
        ivLocation = infoWindow.findViewById(R.id.custom_info_window_ivLocation);
        tvSatellite = infoWindow.findViewById(R.id.custom_info_window_tvSatellite);
        ivSignal = infoWindow.findViewById(R.id.custom_info_window_ivSignal);

        tvSignal = infoWindow.findViewById(R.id.custom_info_window_tvSignal);
        ivEle = infoWindow.findViewById(R.id.custom_info_window_ivEle);
        llAcc = infoWindow.findViewById(R.id.custom_info_window_llAcc);
        llSpeed = infoWindow.findViewById(R.id.custom_info_window_llSpeed);
        tvAcc = infoWindow.findViewById(R.id.custom_info_window_tvAcc); //tv_ACCstate

        tvSpeed = infoWindow.findViewById(R.id.custom_info_window_tvSpeed);       //tv_speed
        tvTXTime = infoWindow.findViewById(R.id.custom_info_window_tvTXTime);     //通讯时间
        tvLocationTime = infoWindow.findViewById(R.id.custom_info_window_tvLocationTime);//定位时间
        tvMonitor = infoWindow.findViewById(R.id.custom_info_window_tvMonitor); //监听

        tvParkingTime = infoWindow.findViewById(R.id.custom_info_window_tvParkingTime);   //停车或者开车时间
        tvAddr = infoWindow.findViewById(R.id.custom_info_window_tvAddr);        //地址
        tvCarchase = infoWindow.findViewById(R.id.custom_info_window_tvCarchase);  //跟车
        tvTrack = infoWindow.findViewById(R.id.custom_info_window_tvTrack);     //轨迹
        tvDetail = infoWindow.findViewById(R.id.custom_info_window_tvDetail);    //详情

        tvMonitor.setOnClickListener(this);
        tvCarchase.setOnClickListener(this);
        tvTrack.setOnClickListener(this);
        tvDetail.setOnClickListener(this);

        String deviceIMEI = marker.getTitle();

        CardDetailedInfo item = devInfo.get(deviceIMEI);

        tvPlate.setText(GoogleDevInfoMethod.getCarNum(item));//车牌号

        tvSatellite.setText(String.valueOf(item.getSignal()));//卫星数

        GoogleDevInfoMethod.getLocationSignal(item, ivLocation, ivSignal, tvSignal);//定位和信号量

        GoogleDevInfoMethod.getEle(item, ivEle);//电量状态

        tvAcc.setText(GoogleDevInfoMethod.getAccState(item, llAcc));//加载状态

        tvSpeed.setText(GoogleDevInfoMethod.getSpeed(item));//加载速度

        llSpeed.setVisibility(View.GONE);

        tvTXTime.setText("通讯时间:" + item.getComTime());//也就是最后一次的通讯时间

        tvLocationTime.setText("定位时间:" + item.getTime());//也就是最后一次的定位时间

        GoogleDevInfoMethod.getPhoneMonitor(item, tvMonitor);

        tvParkingTime.setText("停车时间:" + GoogleDevInfoMethod.getParkingTime(item, tvParkingTime));//停车时间

        tvAddr.setText("地址:" + item.getAddr());

    }

    /**
     * Binds the main layout, the filter tabs, both device lists and the control-center popup,
     * loads the state icons, and wires every clickable view to onClick.
     */
    @SuppressWarnings("deprecation")
    private void assignViews() {
        isAppRunOnForeground = false;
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

        llPeoCar = findViewById(R.id.activity_googlemap_llPeoCar);
        ivPeoCar = findViewById(R.id.activity_googlemap_ivPeoCar);

        llStreet = findViewById(R.id.activity_googlemap_llStreet);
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
        // The order must match stateIndex (0 whole, 1 online, 2 parking, 3 offline), because
        // getTextColor treats entry 0 as the tree view.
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

        tvWhole.setOnClickListener(this);
        tvOnline.setOnClickListener(this);
        tvParking.setOnClickListener(this);
        tvOffline.setOnClickListener(this);
        tvAddDevices2.setOnClickListener(this);

        llRealTimeTrack.setOnClickListener(this);
        llControlCenter.setOnClickListener(this);
        llFenceSetting.setOnClickListener(this);

        carOnLine = BitmapDescriptorFactory.fromResource(R.drawable.car_online);
        carOffline = BitmapDescriptorFactory.fromResource(R.drawable.car_offline);
        carDormant = BitmapDescriptorFactory.fromResource(R.drawable.car_sleep);
        gps_peo = BitmapDescriptorFactory.fromResource(R.drawable.gps_point);


        // The list is indexed by state number, so the order matters: 0 is offline, 1 is online,
        // and 2 is the sleep icon used for parking. A state number above 2 takes the offline icon,
        // as findDeviceListInGroup counts it offline.
        deviceStatus.add(carOffline);
        deviceStatus.add(carOnLine);
        deviceStatus.add(carDormant);
        // The position indexes the list shown by lvDevices, chosen by stateIndex in the same way
        // as in updateUI4Background. With stateIndex 0 the flat list is hidden and the tree
        // handles clicks instead.
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicking llDevices toggles the list panel, which closes it while it is open.
                llDevices.performClick();
                CardDetailedInfo cardInfo_new = null;
                if (stateIndex == 1) {//在线
                    cardInfo_new = devOnline.get(position);
                } else if (stateIndex == 2) {//停车
                    cardInfo_new = devParking.get(position);
                } else {//0全部和3离线
                    cardInfo_new = devOffline.get(position);
                }
                if (cardInfo_new != null) {
                    // The selection must be stored before doSelectMaker, which reads the position
                    // from MyApp's selected device, not from its argument. The popup label is then
                    // refreshed for the new device's state.
                    MyApp.getInstance().setSelectedDev(cardInfo_new);
                    doSelectMaker(cardInfo_new);
                    if (controlcenter != null && controlcenter.isShowing()) {
                        isSleepWakeup();
                    }
                }
            }

        });

        expendlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                llContainer.setVisibility(View.GONE);
                // Group and child positions index newGroupDev, the list the current tree adapter
                // was built from.
                CardDetailedInfo cardInfo_new = MyApp.getInstance().newGroupDev.get(groupPosition).getInfo(childPosition);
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
        expendlist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Saved only when scrolling stops, so SetExpandableUpdata restores a settled
                    // position.
                    groupScrollState = view.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        // The popup is neither focusable nor outside-touchable, so taps on the map still reach
        // onMapClick, which closes it. It opens at the bottom from the control-center click.
        View controlCenterView = LinearLayout.inflate(mContext, R.layout.popup_map_menu, null);
        controlCenterView.measure(0, 0);
        controlcenter = new PopupWindow(controlCenterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        controlcenter.setOutsideTouchable(false);
        controlcenter.setFocusable(false);
        controlcenter.setContentView(controlCenterView);
        controlcenter.setBackgroundDrawable(null);
        llSleepWakeup = controlCenterView.findViewById(R.id.map_menu_llSleepWakeup);
        tvSleepWakeup = controlCenterView.findViewById(R.id.map_menu_tvSleepWakeup);  //休眠唤醒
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
     * Resumes the map view, restarts the countdown at 10 and starts polling; onPause undoes all
     * three.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
        if (requestOnLineTimer == null) {
            // The 10-second countdown matches the 10-second poll period, so tvRefresh shows
            // roughly the time until the next poll.
            MyApp.getInstance().countdown = 10;
            mHandler.postDelayed(runnable, 1000);
        }
        getCycleData();
    }

    /**
     * Each call shuts down the previous pool before creating a new one, so repeated resumes never
     * stack pollers. The first run is immediate and then repeats every 10 seconds. The pool thread
     * only times the poll: its request is sent from the main thread, the one thread that uses the
     * shared request fields.
     */
    public void getCycleData() {
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdownNow();
        }
        scheduledThreadPool = Executors.newScheduledThreadPool(5);
        scheduledThreadPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no groups known yet, the account tree is requested first; its
                        // answer sets GroupInfos and sends the first detail request itself.
                        if (MyApp.getInstance().GroupInfos == null) {
                            requestJuniorAccountList();
                        } else {
                            requestCardInfo(getGroupId(MyApp.getInstance().GroupInfos), false);
                        }
                    }
                });
            }
        }, 0, 10, TimeUnit.SECONDS);
    }


    /**
     * Stops the poll, cancels any pending allRequest and stops the countdown tick, so nothing
     * redraws while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdownNow();
        }
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    /**
     * Clearing GroupInfos makes the next start of this screen ask for the account tree again. The
     * popup is closed as the window goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
        MyApp.getInstance().GroupInfos = null;
        closePopupWindow();
        // A JPush retry still waiting would run the setup again for a screen that is gone.
        mHandler.removeMessages(2);
    }

    /**
     * Casts each group id to int, keeping list order; an empty list gives an empty id list.
     */
    public List<Integer> getGroupId(List<GroupCarInfo> GroupInfos) {
        List<Integer> groupid = new ArrayList<Integer>();
        for (int i = 0; i < GroupInfos.size(); i++) {
            groupid.add((int) GroupInfos.get(i).getGroupId());
        }
        return groupid;
    }

    /**
     * Refreshes the four tab labels. With stateIndex 0 it rebuilds the tree, and otherwise it sets
     * a new flat adapter over the chosen state list, as the tab clicks in onClick do.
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
            if (stateIndex == 1) {//在线
                deviceListAdapter = new GoogleDevListAdapter(mContext, devOnline);
            } else if (stateIndex == 2) {//停车
                deviceListAdapter = new GoogleDevListAdapter(mContext, devParking);
            } else {//3离线
                deviceListAdapter = new GoogleDevListAdapter(mContext, devOffline);
            }
            lvDevices.setAdapter(deviceListAdapter);
        }
    }


    /**
     * Dispatches on view id across the main screen's buttons, the info-window buttons and the
     * control-center items.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_googlemap_ivHistory://历史记录
                Intent intent = new Intent(mContext, HistoryListActivity.class);
                startActivity(intent);
                break;

            case R.id.activity_googlemap_ivLeftMenu://菜单
                boolean isOpen = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
                if (isOpen)
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                else
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.activity_googlemap_ivSearch://搜索
                intent = new Intent(mContext, TestInterfaceActivity.class);
                // Screens started with request code 103 that return RESULT_OK make
                // onActivityResult reload the account tree.
                startActivityForResult(intent, 103);
                break;

            case R.id.activity_googlemap_llControlCenter:
                // While CommonUtils.isCheckedDevivce is false, the device list opens instead of
                // the popup, if there are devices to choose from.
                if (!CommonUtils.isCheckedDevivce(mContext)) {
                    if (MyApp.getInstance().DeviceList != null && MyApp.getInstance().DeviceList.size() > 0) {
                        SetOpenList();
                    }
                    break;
                }
                if (!controlcenter.isShowing()) {
                    // The sleep/wake label is set for the selected device's state before the popup
                    // shows.
                    isSleepWakeup();
                    controlcenter.showAtLocation(llControlCenter, Gravity.BOTTOM, 0, 0);
                } else {
                    controlcenter.dismiss();
                }
                break;
            case R.id.activity_googlemap_llDevices:
                // Toggles the list panel; the add-device button inside it shows only for admin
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
            case R.id.activity_googlemap_llFenceSetting: // 设置围栏
                CardDetailedInfo devInfo = MyApp.getInstance().getSelectedDev();
                if (devInfo == null) {
                    CommonUtils.showToast(this, "请选择一辆车!");
                    if (MyApp.getInstance().DeviceList != null && MyApp.getInstance().DeviceList.size() > 0) {
                        SetOpenList();
                    }
                    break;
                }
                // A non-positive latitude or a negative longitude counts as no position, and so do
                // strings that are empty or no numbers, which getLocation turns into 0,0.
                LatLng fenceAt = CommonUtils.getLocation(devInfo.getLat(), devInfo.getLon());
                if (fenceAt.latitude <= 0 || fenceAt.longitude < 0) {
                    CommonUtils.showToast(mContext, "没有定位数据!");
                    break;
                }
                startActivity(new Intent(mContext, FenceListActivity.class));
                break;

            case R.id.activity_googlemap_llPeoCar:
                // The toggle needs the user's position from onMyLocationChange and a selected
                // device.
                if (mylocation != null) {
                    if (MyApp.getInstance().getSelectedDev() == null) {
                        CommonUtils.showToast(mContext, "只有先在主界面选择一辆车才可以设置!");
                        break;
                    }
                    // true means the camera was last at the user, so this press goes to the car;
                    // otherwise it goes to the user. The flag flips even when the car has no
                    // position or no marker is open.
                    if (isMyLocationInCenter) {
                        ivPeoCar.setImageResource(R.drawable.ic_car);
                        if (currentMarker != null) {
                            CardDetailedInfo devDetail = MyApp.getInstance().getSelectedDev();
                            LatLng thelocation = CommonUtils.getLocation(devDetail.getLat(), devDetail.getLon());
                            // A zero in either coordinate, including empty or non-numeric strings
                            // that getLocation returns as zero, means the car has no position.
                            if (thelocation.latitude != 0 && thelocation.longitude != 0) {
                                gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(thelocation, mZoom));
                                CommonUtils.showToast(mContext, "已经跳转到车的位置");
                            } else {
                                CommonUtils.showToast(mContext, "没有定位数据!");
                            }
                        }
                    } else {
                        ivPeoCar.setImageResource(R.drawable.ic_people);
                        gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mylocation, mZoom));
                        CommonUtils.showToast(mContext, "已经跳转到人的位置");
                    }
                    isMyLocationInCenter = !isMyLocationInCenter;
                } else {
                    CommonUtils.showToast(mContext, "无法获取到当前的定位信息");
                }
                break;
            case R.id.activity_googlemap_llRealTimeTrack://首先检查设置的版本号是不是正常的版本号
                if (MyApp.getInstance().getSelectedDev() == null) {
                    CommonUtils.showToast(mContext, "请选择一辆车!");
                    if (MyApp.getInstance().DeviceList != null && MyApp.getInstance().DeviceList.size() > 0) {
                        SetOpenList();
                    }
                    break;
                }
                CardDetailedInfo item = MyApp.getInstance().getSelectedDev();
                devVer = item.getDevVer();
                // Devices whose version is exactly A6S, D3 or A7 are refused. Others need both
                // coordinates strictly positive before the real-time screen opens.
                if (!devVer.equals("A6S") && !devVer.equals("D3") && !devVer.equals("A7")) {
                    LatLng thelocation = CommonUtils.getLocation(item.getLat(), item.getLon());
                    if (thelocation.latitude > 0 && thelocation.longitude > 0) {
                        startActivity(new Intent(mContext, GoogleRealTimeActivity.class));
                    } else {
                        CommonUtils.showToast(mContext, "没有定位数据!");
                    }
                } else {
                    CommonUtils.showToast(mContext, "该设备不支持实时追踪!");
                }
                break;
            case R.id.activity_googlemap_llRefresh:
                // Throttled to one refresh per 5000 ms. For example, presses at 0 s and 4 s give a
                // refresh and a toast, while presses at 0 s and 6 s refresh twice. The true flag
                // shows a waiting dialog that a timed poll does not.
                if (System.currentTimeMillis() - refreshTime > 5000) {
                    refreshTime = System.currentTimeMillis();
                    if (MyApp.getInstance().DeviceList != null) {
                        requestCardInfo(getGroupId(MyApp.getInstance().GroupInfos), true);
                    }
                } else {
                    CommonUtils.showToast(mContext, "刷新速度过快");

                }
                break;
            case R.id.activity_googlemap_llSatpic:
                // Switches between the normal and satellite map types and swaps the button icon to
                // match.
                if (gaodeMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
                    CommonUtils.showToast(mContext, "正在切换卫星图");
                    gaodeMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    ivStapic.setImageResource(R.drawable.erdisanditu_0);
                } else {
                    CommonUtils.showToast(mContext, "正在关闭卫星图");
                    ivStapic.setImageResource(R.drawable.erdisanditu_1);
                    gaodeMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.activity_googlemap_llStreet:
                goToStreetView();
                break;
            case R.id.activity_googlemap_llTraffic:
                // Toggles live traffic on the map and swaps the icon.
                if (gaodeMap.isTrafficEnabled()) {
                    CommonUtils.showToast(mContext, "关闭实时路况");
                    gaodeMap.setTrafficEnabled(false);
                    ivTraffic.setImageResource(R.drawable.ic_traffic_0);
                } else {
                    CommonUtils.showToast(mContext, "打开实时路况");
                    gaodeMap.setTrafficEnabled(true);
                    ivTraffic.setImageResource(R.drawable.ic_traffic_1);
                }
                break;
            case R.id.activity_googlemap_tvAddDevices://跳转到设备添加Activity，添加前可以先检查是不是管理员权限
                if (CommonUtils.isAdmin()) {
                    intent = new Intent(mContext, DeviceAddActivity.class);
                    startActivityForResult(intent, 103);
                } else {
                    CommonUtils.showToast(mContext, "该账户无操作权限!");
                }
                break;
            case R.id.activity_googlemap_tvAddDevices2:
                // Delegates to the main add-device button, so the same admin check applies.
                tvAddDevices.performClick();
                break;
            case R.id.activity_googlemap_tvOffline:
                // Each tab stores its index, highlights itself and binds a new adapter over its
                // list, which updateUI4Background also rebuilds on each poll.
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
                // The whole tab only shows the tree, which keeps its current adapter until the
                // next poll rebuilds it.
                stateIndex = 0;
                getTextColor(tvWhole);
                break;
            case R.id.custom_info_window_tvCarchase://开启跟车
                if (MyApp.getInstance().getSelectedDev() != null) {
                    startActivity(new Intent(mContext, GoogleFollowCarActivity.class));
                } else {
                    CommonUtils.showToast(mContext, "请选择一辆车!");
                }
                break;
            case R.id.custom_info_window_tvDetail:
                if (MyApp.getInstance().getSelectedDev() != null) {
                    startActivity(new Intent(mContext, DeviceDetailActivity.class));
                } else {
                    CommonUtils.showToast(mContext, "请选择一辆车!");
                }
                break;
            case R.id.custom_info_window_tvMonitor:
                // Listening needs an admin account and a confirmation; the request goes out only
                // on the positive button.
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(mContext, "该账户无操作权限!");
                    break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("监听");
                builder.setMessage("监听会稍后让设备拨打你的电话,你确定是否要监听?");
                builder.setIcon(R.drawable.tingtong);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestListen2Device();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.custom_info_window_tvTrack: // 轨迹
                if (MyApp.getInstance().getSelectedDev() != null) {
                    startActivity(new Intent(mContext, GoogleTrackPlayActivity.class));
                } else {
                    CommonUtils.showToast(mContext, "请选择一辆车!");
                }
                break;
            // Each control item closes the popup first and opens its screen only when the matching
            // ControlCenterUtils check returns true.
            case R.id.map_menu_llOil_Ele: // 电子油电控制
                closePopupWindow();
                if (ControlCenterUtils.getOil_Ele(mContext)) {
                    startActivity(new Intent(mContext, OilElectronicControlActivity.class));
                }
                break;
            case R.id.map_menu_llParams: // 参数设置
                closePopupWindow();
                startActivity(new Intent(mContext, ParamsSettingActivity.class));
                break;
            case R.id.map_menu_llPeriodic: // 定时间隔
                closePopupWindow();
                devVer = MyApp.getInstance().getSelectedDev().getDevVer();
                if (ControlCenterUtils.getPLSetting(mContext)) {
                    Intent periodicIntent = null;
                    // Versions containing A6S_E, M1 or D3_B open LocationModeActivity; every other
                    // version opens the periodic list with isOrdinary set to false.
                    if (!devVer.contains("A6S_E") && !devVer.contains("M1") && !devVer.contains("M1W") && !devVer.contains("D3_B")) {//不是这些版本的话，就是之前的定位设置界面
                        periodicIntent = new Intent(mContext, PerionLocationListActivity.class);
                        periodicIntent.putExtra("isOrdinary", false);
                    } else {
                        periodicIntent = new Intent(mContext, LocationModeActivity.class);
                    }
                    startActivity(periodicIntent);
                }
                break;
            case R.id.map_menu_llRecord: // 录音
                // Without admin rights, record, restart and sleep/wake return at once, leaving the
                // popup open.
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(mContext, "该账户无操作权限");
                    return;
                }
                closePopupWindow();
                if (ControlCenterUtils.getRecord(mContext)) {
                    startActivity(new Intent(mContext, AskRecordActivity.class));
                }
                break;
            case R.id.map_menu_llRestart: // 重启
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(mContext, "该账户无操作权限");
                    return;
                }
                closePopupWindow();
                // The second argument of DevSettingPrompt becomes the command type that setCmd
                // sends: 0 for sleep, 1 for wake and 2 for restart.
                if (ControlCenterUtils.getOneKeySetting(0, mContext)) {
                    disfunction = "重启";
                    DevSettingPrompt(disfunction, 2);
                }
                break;
            case R.id.map_menu_llSleepWakeup:// 休眠唤醒
                if (!CommonUtils.isAdmin()) {
                    CommonUtils.showToast(mContext, "该账户无操作权限");
                    return;
                }
                closePopupWindow();
                // Online devices are offered sleep and sleeping devices are offered wake. For any
                // other state only the ControlCenterUtils check runs, and no command is offered.
                int state = MyApp.getInstance().getSelectedDev().getState().getNumber();
                if (state == FBConstants.KDeviceOnLine) {//在线
                    disfunction = "休眠";
                    if (ControlCenterUtils.getOneKeySetting(1, mContext)) {
                        DevSettingPrompt(disfunction, 0);
                    }
                } else if (state == FBConstants.KDeviceSleep) {//停车
                    disfunction = "唤醒";
                    if (ControlCenterUtils.getOneKeySetting(2, mContext)) {
                        DevSettingPrompt(disfunction, 1);
                    }
                } else {//其他
                    if (ControlCenterUtils.getOneKeySetting(3, mContext)) {
                    }
                }
                break;
            case R.id.map_menu_llSwitchSetting: // 开关设置
                closePopupWindow();
                startActivity(new Intent(mContext, PushSettingActivity.class));
                break;
            case R.id.map_menu_lladdDevInfo: // 添加设备信息
                closePopupWindow();
                startActivity(new Intent(mContext, DeviceAddInfoActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Shows a confirmation centred on the screen, anchored to tvAddDevices, and sends the command
     * only on a positive answer. The parameter shadows the field, so the success toast in
     * allListener uses the field that onClick set before calling here.
     */
    public void DevSettingPrompt(String disfunction, final int type) {
        prompt = new Prompt(mContext, "是否" + disfunction + "设备?", new DeletePromptResult() {
            @Override
            public void result(boolean determine) {
                if (determine) {
                    setCmd(type);
                }
            }
        });
        prompt.showAtLocation(tvAddDevices, Gravity.CENTER, 0, 0);
    }

    /**
     * Only opens the list panel and never closes it, unlike the llDevices click; the add-device
     * button shows for admins only.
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

    public void closePopupWindow() {
        if (controlcenter != null && controlcenter.isShowing()) {
            controlcenter.dismiss();
        }
    }

    /**
     * Only online and sleeping states change the label; any other state leaves the last text in
     * place.
     */
    public void isSleepWakeup() {
        int state = MyApp.getInstance().getSelectedDev().getState().getNumber();
        if (state == FBConstants.KDeviceOnLine) {//在线
            tvSleepWakeup.setText("一键休眠");
        } else if (state == FBConstants.KDeviceSleep) {//停车
            tvSleepWakeup.setText("一键唤醒");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a 103 screen returns RESULT_OK, the open marker is removed, GroupInfos is cleared
        // and the account tree is requested, so the whole device set reloads.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            if (currentMarker != null) {
                removeMarker();
            }
            MyApp.getInstance().GroupInfos = null;
            requestJuniorAccountList();
        }
    }


    /**
     * The IMEI comes from the selected device, and the answer arrives in allListener under
     * Kcommand_OnekeySettting.
     */
    private void setCmd(int type) {
        showWaitingDialog(mContext, "正在下发指令!");
        String imei = MyApp.getInstance().getSelectedDev().getImei();
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(DictateKey.Kcommand_OnekeySettting, allListener);
        allRequest.requestWithPackage(AllRequestData.setCmd(imei, type));
    }

    /**
     * Uses its own switchRequest, so asking for the account tree never cancels a pending
     * allRequest.
     */
    private void requestJuniorAccountList() {
        if (switchRequest != null) {
            switchRequest.cancelRequest();
        }
        switchRequest = new SwitchRequest();
        switchRequest.setAllListener(DictateKey.Kcommand_DownAccount, allListener);
        switchRequest.requestWithPackage(AllRequestData.getDownAcount());
    }

    /**
     * isRefresh only controls the waiting dialog: manual refreshes pass true, while timed polls
     * and the account-tree answer pass false and stay silent.
     */
    private void requestCardInfo(List<Integer> groupid, boolean isRefresh) {
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        if (isRefresh) {
            showWaitingDialog(this, "刷新设备中...");
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(DictateKey.Kcommand_CardDetailedDataSync, allListener);
        allRequest.requestWithPackage(AllRequestData.getCardDetailed(groupid));
    }

    /**
     * The waiting dialog stays up until allListener dismisses it on either result.
     */
    private void requestListen2Device() {
        showWaitingDialog(mContext, "正在连接网络!");
        String imei = MyApp.getInstance().getSelectedDev().getImei();
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(DictateKey.KListen2Divice, allListener);
        allRequest.requestWithPackage(AllRequestData.getDevMonitor(imei));
    }

    /*
     * 刷新之后的更新全部变量以及用于控制展开的位置
     */
    public void SetExpandableUpdata() {
        // Records which groups were expanded under the old adapter, builds a new adapter over
        // newGroupDev, re-expands the same positions and restores the scroll row. Expansion
        // follows position, not group id. On the first call there is no old adapter, so nothing is
        // re-expanded.
        if (expandAdapter != null) {
            expandIndex = new ArrayList<Integer>();
            for (int i = 0; i < MyApp.getInstance().newGroupDev.size(); i++) {
                if (expendlist.isGroupExpanded(i)) {
                    expandIndex.add(i);
                }
            }
        }
        expandAdapter = new GoogleDevExpandAdapter(mContext, MyApp.getInstance().newGroupDev);
        expendlist.setAdapter(expandAdapter);

        if (expandIndex != null && expandIndex.size() > 0) {
            for (int i = 0; i < expandIndex.size(); i++) {
                expendlist.expandGroup(expandIndex.get(i));
            }
        }
        expendlist.setSelection(groupScrollState);
    }



    /**
     * Splits devices by state, refills devInfo, then builds one GroupDevice for each entry of
     * MyApp's GroupInfos, holding that group's devices in online, parking, offline order. For
     * example, with groups 7 and 9 and devices A (7, offline), B (7, online) and C (9, sleeping),
     * group 7 lists B then A and group 9 lists C. Groups without devices still appear, empty.
     */
    public List<GroupDevice> findDeviceListInGroup(List<CardDetailedInfo> DevInfos) {
        // Must run first, or the previous poll's devices would stay in the lists and be counted
        // twice.
        ArrayInit();
        if (DevInfos != null) {
            for (CardDetailedInfo item : DevInfos) {
                int state = item.getState().getNumber();
                if (state == FBConstants.KDeviceOnLine) {//在线
                    devOnline.add(item);
                } else if (state == FBConstants.KDeviceSleep) {//停车
                    devParking.add(item);
                } else {//离线
                    devOffline.add(item);
                }
                // devInfo is refilled by IMEI here, so a device gone from the list leaves it.
                devInfo.put(item.getImei(), item);
            }
        }
        groupCarInfo.addAll(devOnline);
        groupCarInfo.addAll(devParking);
        groupCarInfo.addAll(devOffline);
        groupInfo = MyApp.getInstance().GroupInfos;
        newGroupCar = new ArrayList<GroupDevice>();
        for (int i = 0; i < groupInfo.size(); i++) {
            GroupDevice.Builder customGroup = GroupDevice.newBuilder()
                    .setGid(groupInfo.get(i).getGroupId())
                    .setGname(groupInfo.get(i).getGroupName());
            // With a null device list every group is built empty, so the tree still shows the
            // group names.
            if (DevInfos != null) {
                for (int j = 0; j < groupCarInfo.size(); j++) {
                    if (groupInfo.get(i).getGroupId() == groupCarInfo.get(j)
                            .getGroupid()) {
                        customGroup.addInfo(groupCarInfo.get(j));
                    }
                }
            }
            newGroupCar.add(customGroup.build());
        }
        return newGroupCar;
    }

    /**
     * groupCarInfo gets a new list, while devInfo and the state lists are cleared in place.
     */
    public void ArrayInit() {
        groupCarInfo = new ArrayList<CardDetailedInfo>();
        devInfo.clear();
        devOnline.clear();
        devParking.clear();
        devOffline.clear();
    }

    /**
     * Colours the given tab blue and the others black. Whether the tree or the flat list shows
     * depends only on whether the tab is the whole tab, so each pass of the loop sets the same
     * visibility.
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
     * Opens the street-view screen only for a selected device with a position; otherwise it shows
     * a toast.
     */
    private void goToStreetView() {
        if (MyApp.getInstance().getSelectedDev() != null) {
            LatLng location = CommonUtils.getLocation(MyApp.getInstance().getSelectedDev().getLat(), MyApp.getInstance().getSelectedDev().getLon());
            Double lat = location.latitude;
            Double lon = location.longitude;
            // A zero in either coordinate means no position, as does an empty or non-numeric one.
            if (lat == 0 || lon == 0) {
                CommonUtils.showToast(mContext, "没有定位信息\n不能进入街景");
            } else {
                CommonUtils.showToast(mContext, "进入街景");
                startActivity(new Intent(mContext, BaiduStreetActivity.class));
            }
        } else {
            ToastUtil.show(mContext, "请先选择一辆车");
        }
    }


    /**
     * A map tap first closes the control popup. Without the popup, it hides the open window and
     * clears the selection, so the next poll no longer recenters on that device.
     */
    @Override
    public void onMapClick(LatLng latLng) {

        if (controlcenter != null && controlcenter.isShowing()) {
            closePopupWindow();
        } else {
            if (currentMarker != null) {
                currentMarker.hideInfoWindow();
                MyApp.getInstance().setSelectedDev(null);
            }
        }
    }

    /**
     * Device markers return false, so the map goes on with its default handling and opens the
     * window built by getInfoWindow. The self marker and untitled markers return true, which
     * consumes the click.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean consumed = true;
        if (!TextUtils.isEmpty(marker.getTitle()) && !marker.getTitle().equals("我的位置")) {// device marker, not self
            if (gaodeMap != null && marker != null) {
                //首先把前一个hideInfoWindow(),然后把当前的变为deviceMarker
                if (currentMarker != null) {
                    currentMarker.hideInfoWindow();
                }
                String deviceIMEI = marker.getTitle();
                currentMarker = marker;
                ivPeoCar.setImageResource(R.drawable.ic_car);
                isMyLocationInCenter = false;
                // The title is the IMEI, so the selection is the record from the last poll.
                MyApp.getInstance().setSelectedDev(devInfo.get(deviceIMEI));//保存当前点击的对象
            }
            closePopupWindow();
            consumed = false;
        }
        return consumed;
    }

    /**
     * Clears the selection and takes the open marker off the map.
     */
    public void removeMarker() {
        MyApp.getInstance().setSelectedDev(null);
        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
    }

    /*
     * 当点击地图车子列表进行移动处理
     */
    public void doSelectMaker(CardDetailedInfo theDevice) {
        // The fallback camera target when there is no device or no position.
        LatLng beijing = new LatLng(39.9087311069, 116.3975323161);// 北京市中心
        if (theDevice == null) {// 没有设备
            gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(beijing, mZoom));
            CommonUtils.showToast(mContext, "信息有误");
            return;
        } else {
            // The position is read from MyApp's selected device, not from theDevice, so callers
            // set the selection first, as both list click handlers do.
            CardDetailedInfo item = MyApp.getInstance().getSelectedDev();
            LatLng thelocation = CommonUtils.getLocation(item.getLat(), item.getLon());// 当前选中设备最新位置
            if (thelocation == null || thelocation.latitude == 0 || thelocation.longitude == 0) {
                gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(beijing, mZoom));
                CommonUtils.showToast(mContext, "没有定位数据!");
                return;
            }
            if (currentMarker != null) {
                currentMarker.hideInfoWindow();
            }
            currentMarker = devMarker.get(theDevice.getImei());
            if (currentMarker != null) {
                currentMarker.showInfoWindow();
                // A device found with a position and a marker is shown at the closer zoom of 16.5;
                // the stored mZoom is left unchanged.
                gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(thelocation, 16.5f));
            }
        }
    }



    /*
     * 添加设备到地图上
     */
    private void addAllDevicesToMap(boolean isRepaint) {


        // toggle_user is read once and reset at once, so the full wipe happens only on the first
        // poll after a user switch. isRepaint triggers the same wipe, and every call in this class
        // passes false.
        boolean isToggle = (Boolean) CommonUtils.getPreference("toggle_user", Boolean.class);

        if (isToggle) {// change user from user list
            CommonUtils.setPreferences("toggle_user", false);
            //这个地方是切换了之后把之前的都清空
            MyApp.getInstance().setCurrentDevice(null);
            myLocationMarker = null;
            // Clearing the map also removes the self marker, so myLocationMarker is reset for
            // addMyLocalMaker to add again.
            gaodeMap.clear();
            devMarker.clear();
        } else if (isRepaint) {
            myLocationMarker = null;
            gaodeMap.clear();
            devMarker.clear();
        }

        String organizeName = (String) CommonUtils
                .getPreference("organize_name", String.class);
        // The organize name label shows only while a sub-account's groups are being viewed.
        if (TextUtils.isEmpty(organizeName)) {// if it is null , hide the text view
            tvOrganizeName.setVisibility(View.GONE);
        } else {// show the text view
            tvOrganizeName.setVisibility(View.VISIBLE);
            tvOrganizeName.setText(organizeName);
        }


        //设备相关的
        LatLng gpsLocation = null;
        String oneDevImei = null;
        Marker maker = null;
        // A 400 answer leaves DeviceList null: no markers are added, and the counts still refresh.
        for (CardDetailedInfo item : MyApp.getInstance().DeviceList != null ? MyApp.getInstance().DeviceList : new ArrayList<CardDetailedInfo>()) {
            // Devices with an empty coordinate get no new marker, and a marker they already have
            // keeps its last position.
            if (TextUtils.isEmpty(item.getLat()) || TextUtils.isEmpty(item.getLon())) {
                continue;
            }
            gpsLocation = CommonUtils.getLocation(item.getLat(), item.getLon());
            if (gpsLocation == null) {
                continue;
            }

            // A state above 2 takes the offline icon.
            int iconIndex = item.getState().getNumber() > 2 ? 0 : item.getState().getNumber();
            // Existing markers are updated in place, so currentMarker and any open window keep
            // pointing at a live marker. The rotation is 360 minus the reported direction; for
            // example, 90 becomes 270.
            if (devMarker != null && devMarker.get(item.getImei()) != null) {
                devMarker.get(item.getImei()).setPosition(gpsLocation);
                devMarker.get(item.getImei()).setRotateAngle(360 - item.getDirection());
                devMarker.get(item.getImei()).setIcon(deviceStatus.get(iconIndex));
                oneDevImei = item.getImei();
                devInfo.put(item.getImei(), item);
                // Keeps the popup's sleep/wake label in step with the newest state while it is
                // open.
                if (controlcenter != null && controlcenter.isShowing()) {
                    isSleepWakeup();
                }
                continue;
            }
            markerOption = new MarkerOptions();
            markerOption.position(gpsLocation);
            markerOption.title(item.getImei());
            markerOption.icon(deviceStatus.get(iconIndex));
            markerOption.draggable(false);
            markerOption.rotateAngle(360 - item.getDirection());
            maker = gaodeMap.addMarker(markerOption);
            oneDevImei = item.getImei();
            devMarker.put(item.getImei(), maker);
            devInfo.put(item.getImei(), item);
        }
        // Markers of devices no longer listed leave the map.
        for (String imei : new ArrayList<String>(devMarker.keySet())) {
            if (devInfo.get(imei) == null) devMarker.remove(imei).remove();
        }

        // Read before the single-device branch, which may replace the selection.
        CardDetailedInfo currentDevice = MyApp.getInstance().getSelectedDev();

        // With exactly one device listed and one marker, that device becomes the selection and its
        // window opens, if the marker is this device's at its position from this poll.
        if (devMarker != null && devMarker.size() == 1 && oneDevImei != null
                && MyApp.getInstance().DeviceList != null
                && MyApp.getInstance().DeviceList.size() == 1) {
            // In this branch the one device is also the whole DeviceList, so its record is stored
            // as the selection directly.
            currentMarker = devMarker.get(oneDevImei);
            MyApp.getInstance().setSelectedDev(MyApp.getInstance().DeviceList.get(0));
            ivPeoCar.setImageResource(R.drawable.ic_car);
            isMyLocationInCenter = false;
            currentMarker.showInfoWindow();
        } else if (currentDevice != null) {
            // The selected device is swapped for its fresh copy from this poll. When its
            // coordinates are non-zero (empty or non-numeric ones count as zero), the camera
            // recenters on it at mZoom on every poll. If devInfo has no entry for it, the
            // selection is cleared and the control menu, which acts on it, closes.
            if (devInfo.get(currentDevice.getImei()) != null) {//找到了对应的设备
                CardDetailedInfo polledDevice = devInfo.get(currentDevice.getImei());
                MyApp.getInstance().setSelectedDev(polledDevice);//更新选择设备
                LatLng location = CommonUtils.getLocation(polledDevice.getLat(), polledDevice.getLon());
                if (location.latitude != 0 && location.longitude != 0) {//坐标有效的情况下进行移动
                    gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, mZoom));
                    Marker marker = devMarker.get(polledDevice.getImei());
                    if (marker != null) {
                        currentMarker = marker;
                        ivPeoCar.setImageResource(R.drawable.ic_car);
                        isMyLocationInCenter = false;
                        currentMarker.showInfoWindow();//当前的弹出窗口
                    }
                }
            } else {
                MyApp.getInstance().setSelectedDev(null);//设置选择设备为空
                closePopupWindow();
            }
        }
    }


    /*
     * 获取地图上marker的自定义icon
     */
    public BitmapDescriptor getMarkerIcon(CardDetailedInfo theDevice) {
        // Builds a bitmap icon from view_marker, showing the plate number or 未设置 next to a car
        // image coloured by state.
        View view = View.inflate(this, R.layout.view_marker, null);
        TextView textView = view.findViewById(R.id.view_marker_txt);
        ImageView imageView = view.findViewById(R.id.view_marker_img);
        textView.setText(TextUtils.isEmpty(theDevice.getNumber()) ? "未设置" : theDevice.getNumber());
        getDevState(theDevice, imageView, textView);
        return convertViewToBitmap(view);
    }

    /**
     * Uses the same split as findDeviceListInGroup: online, sleeping, and everything else as
     * offline. The car image is rotated by the raw direction.
     */
    public void getDevState(CardDetailedInfo theDevice, ImageView img, TextView view) {
        if (theDevice.getState().getNumber() == FBConstants.KDeviceOnLine) {//在线
            img.setImageResource(R.drawable.car_online);
            view.setTextColor(getResources().getColor(R.color.green));
            view.setBackgroundResource(R.drawable.marker_online_border);
        } else if (theDevice.getState().getNumber() == FBConstants.KDeviceSleep) {//停车
            img.setImageResource(R.drawable.car_sleep);
            view.setTextColor(getResources().getColor(R.color.river_blue));
            view.setBackgroundResource(R.drawable.marker_parking_border);
        } else {//离线
            img.setImageResource(R.drawable.car_offline);
            view.setTextColor(getResources().getColor(R.color.grey));
            view.setBackgroundResource(R.drawable.marker_offline_border);
        }
        img.setRotation(theDevice.getDirection());
    }

    /*
     * 将view转化为bitmap
     */
    public static BitmapDescriptor convertViewToBitmap(View view) {
        // Measuring with UNSPECIFIED lets the detached view take its natural size, and layout
        // applies that size. Without both steps the view would have zero size and the drawing
        // cache would be empty.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return BitmapDescriptorFactory.fromBitmap(view.getDrawingCache());
    }

    /*
     * 添加自己的位置
     */
    private void addMyLocalMaker(LatLng location, boolean isFirst) {
        // Null or zero coordinates are ignored. Otherwise the self marker is moved, or added with
        // the title 我的位置, which onMarkerClick consumes. isFirst centers on the user while keeping
        // the current zoom.
        if (location != null && location.latitude != 0 && location.longitude != 0 && gaodeMap != null) {
            if (myLocationMarker != null) {
                myLocationMarker.setPosition(location);
            } else {
                myLocationMarker = gaodeMap.addMarker(new MarkerOptions().position(location).title(
                        "我的位置").icon(gps_peo));
            }
            if (isFirst) {
                gaodeMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, gaodeMap.getCameraPosition().zoom));
            }
        }
    }



    /*
     * 设置jpush的标签
     */
    private void initJpushAliasAndTag() {
        // Runs on a new thread. The tag set holds MyApp's currentTag when there is one, plus
        // android; being a TreeSet, it keeps them unique and sorted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JPushInterface.setDebugMode(true);
                JPushInterface.init(getApplicationContext());
                JPushInterface.clearAllNotifications(getApplicationContext());
                Set<String> tags = new TreeSet<String>();
                if (MyApp.getInstance().currentTag != null) {
                    tags.add(MyApp.getInstance().currentTag);
                }
                tags.add("android");
                JPushInterface.setTags(getApplicationContext(), tags, tagAliasCallback);
            }
        }).start();
    }

    TagAliasCallback tagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            switch (responseCode) {
                case 0:
                    CommonUtils.LogKevin("Jpush", "Set tag and alias success", "");
                    break;
                // Code 6002 is logged as a timeout. Message 2, sent 60 seconds later, makes
                // mHandler run this setup again, and onDestroy removes any retry still waiting.
                case 6002:
                    CommonUtils.LogKevin("Jpush", "Failed to set alias and tags due to timeout. Try again after 60s.", "");
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(2), 1000 * 60);
                    break;
                default:
                    CommonUtils.LogKevin("Jpush", "Failed with errorCode = " + responseCode, "");
            }
        }
    };

    /**
     * A 1-second tick that lowers the countdown and asks mHandler to redraw it. Starting from 10,
     * the ticks give 9 down to 1. On the tenth tick the value reaches 0 and is set back to 10
     * before the queued message runs, so the label reads 10 again instead of 0.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            MyApp.getInstance().countdown--;
            mHandler.sendEmptyMessage(1);
            if (MyApp.getInstance().countdown == 0) {
                MyApp.getInstance().countdown = 10;
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Bound to the main looper, so the poll thread, the countdown tick and the JPush callback all
     * reach UI code through it. what 1 redraws the countdown and what 2 reruns the JPush setup.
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
     * These menu entries start their screens with request code 103, so a RESULT_OK return reloads
     * the account tree in onActivityResult.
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

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Keeps the user's zoom, so moves made with mZoom do not reset it.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        mZoom = cameraPosition.zoom;
    }

    /**
     * Stores the fix in MyApp and in mylocation, which the people/car button needs before it can
     * move to the user.
     */
    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            MyApp.getInstance().setmLocationLat(location.getLatitude());
            MyApp.getInstance().setmLocationLng(location.getLongitude());
            mylocation = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }
}
