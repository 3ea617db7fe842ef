/*
 * Shows the selected device's recorded track for one day or for a custom time range on a Google
 * map, with start, end, parking and base-station markers. onCreate binds the views and builds the
 * popups, and it starts a background load of tracks saved in the local database into trackCache.
 * onMapReady then asks the server for the current day. Day changes go through getRequestTrack,
 * which uses trackCache for past days and requestTrackListInNet otherwise. allListener parses each
 * reply into a GoogleTrackEntity, draws it with renderMap, and caches and stores past single days.
 * Ranges longer than seven days are split into slices in day7 and fetched one slice at a time.
 * googleMap must be ready before resetData or renderMap runs, because both use the map directly.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.protobuf.InvalidProtocolBufferException;
import com.j256.ormlite.misc.TransactionManager;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.DevResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.sql.TrackBeanDao;
import com.pellerex.zoobii.sql.TrackDbBean;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.googlemap.common.GoogleBitmapHelper;
import com.pellerex.zoobii.ui.googlemap.common.GoogleMapUtils;
import com.pellerex.zoobii.ui.googlemap.common.GoogleRoutePoint;
import com.pellerex.zoobii.ui.googlemap.common.GoogleTrackEntity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.ui.track.DevListPopu;
import com.pellerex.zoobii.ui.track.OnTrackPickListener;
import com.pellerex.zoobii.ui.track.TrackPickPlayPopup;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.TimeUtils;
import com.pellerex.zoobii.view.calendar.CalendarView;
import com.pellerex.zoobii.weight.SmoothMarker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 谷歌轨迹回放
 */

public class GoogleTrackPlayActivity extends BaseActivity implements
        OnMapReadyCallback, GoogleMap.InfoWindowAdapter,
        GoogleMap.OnMarkerClickListener, View.OnClickListener {
    private Context mContext = this;
    private TrackPickPlayPopup mPickPopup;// 轨迹筛选
    private DevListPopu mPopup;
    private GoogleMap googleMap;

    private LinearLayout llGoBack;
    private TextView tvTitleTime;
    private ImageView ivListSelectcar;
    private TextView tvPlayTime;
    private TextView tvPlaySpeed;
    private TextView tvPlayAddress;
    private Button btnPlayPreDay;// 上一天
    private Button btnPlayNextDay;// 下一天
    private ImageView ivPlay;// 播放
    private ImageView ivPickCustom;// 筛选按钮
    private TextView tvLoadmore;// 查看更多
    private TextView tvDevNum;
    private TextView tvPlayDstdis;
    private SeekBar sbPlaySpeed;
    private SeekBar sbPlayBackSpeed;// 倍速的seekbar
    private CheckBox cbFiltering;
    private TextView ivToreplay;// 轨迹跳转
    private LinearLayout llSatpic;// 卫星图层点击
    private ImageView ivStapic;

    /**
     * Holds the day of the device's last reported time when today has no track, so that day can be
     * offered as a jump target.
     */
    private Calendar tempCalendar; // 临时日历对象
    /**
     * Day whose track is being shown. It is also the base for the previous-day and next-day
     * buttons. requestTrackListInNet sets its time fields in place, so after a request it usually
     * holds 23:59:59 of that day.
     */
    private Calendar selectedCalendar; // 当前选中日历对象

    private LinearLayout llTopContainer;// 顶部图层

    private BitmapDescriptor startStar, endStar;
    private GoogleBitmapHelper bitmapHelper;
    private Marker currentMarker;
    private String plate;
    private CalendarView calendar;
    /**
     * Start and end strings of each slice of a long custom range, joined by a comma. subIndex
     * points at the slice loaded most recently.
     */
    List<String> day7 = new ArrayList<String>();
    private int subIndex = 0;// 添加一个请求轨迹的索引
    /**
     * Seven days in milliseconds (604,800,000). This fits in an int, and the slice arithmetic
     * widens it to long before multiplying.
     */
    private int time_7day = 7 * 24 * 60 * 60 * 1000;// 最大时间段
    /**
     * True while the latest request is for a single whole day. Only then does allListener cache
     * the result and write it to the database.
     */
    private boolean isOneDay = false;
    /**
     * Camera zoom read after the camera is fitted to a track. drawBSPoints uses it to choose
     * base-station icon sizes.
     */
    private float zoom;

    // 平滑移动的标记
    private SmoothMarker smoothMoveMarker;

    private User.CardInfo_new devInfo;

    private AllRequest allRequest;
    /**
     * Day tracks keyed by the date string from CommonUtils.convertCalendar2DateString. It is
     * filled from the UI thread and from the initLocalData thread, which is why a concurrent map
     * is used.
     */
    private ConcurrentHashMap<String, GoogleTrackEntity> trackCache = new ConcurrentHashMap<String, GoogleTrackEntity>();
    // 标记集合处理轨迹的开始、结束标记
    private List<Marker> markerList = new ArrayList<Marker>();
    /**
     * Base-station markers drawn for the current track. The checkbox listener toggles their
     * visibility instead of redrawing them.
     */
    private List<Marker> jzmarkerList = new ArrayList<Marker>();
    private Marker qiMarket, zongMarket;
    private Marker jzMarker;
    private List<GoogleRoutePoint> jzRouteList;// 基站

    private Marker parking;// 停车标记
    private boolean isMakeAllVisual = true;
    /**
     * Points used for the polyline, parking detection and the seekbar range. renderMap rebuilds it
     * from the raw points with runs of repeated static points collapsed.
     */
    private List<GoogleRoutePoint> playData = new ArrayList<GoogleRoutePoint>();
    private boolean isPauseNow = false;
    // 轨迹视图容器
    private LinearLayout trackViewContainer;

    // 底部视图
    private RelativeLayout layoutButtom;
    // 轨迹条标题栏
    private RelativeLayout rlTrackTitlebar;
    boolean isColor = true;

    /**
     * Handles replies to normal day and range queries: it resets the seekbar, falls back to a jump
     * query when today is empty, and otherwise renders the track and caches it for past days.
     */
    FBAllListener allListener = new FBAllListener() {

        @Override
        public void onSuccessedResponse(int state, byte[] data) {
            dismissWaitingDialog();
            try {
                User.TrackQueryResponse trackQuery = User.TrackQueryResponse.parseFrom(data);
                if (trackQuery.getCode().getNumber() == FBConstants.E_REQUEST_OK) {
                    sbPlaySpeed.setProgress(0);
                    // An empty reply for today triggers a second query for the day of the device's
                    // last reported time. An empty reply for another day only shows a toast.
                    if (trackQuery.getDataList().size() == 0) {
                        sbPlaySpeed.setEnabled(false);
                        tvPlayDstdis.setText("");
                        if (TimeUtils.isToday(selectedCalendar)) {// 是当天，则弹出跳转到最后一次当天位置
                            String location = MyApp.getInstance().getSelectedDev().getTime();
                            // The jump is attempted only when the last-time string is longer than
                            // 8 characters. Otherwise nothing further is shown for an empty today.
                            if (!TextUtils.isEmpty(location) && location.length() > 8) {
                                tempCalendar = TimeUtils.getCalendar(location);
                                // 执行无轨迹当天，然后跳转。
                                requestTrackListInNet(tempCalendar, true);
                                return;
                            }

                        } else {// 不是当天没有轨迹，则直接显示没有轨迹
                            CommonUtils.showToast(mContext, getString(R.string.no_track_data));
                            return;
                        }
                    } else {
                        sbPlaySpeed.setEnabled(true);
                        GoogleTrackEntity trackEntity = new GoogleTrackEntity();
                        // The total distance from the reply is passed along with the points, so
                        // renderMap can show total mileage.
                        trackEntity.parseNetData(trackQuery.getDataList(),
                                trackQuery.getDstDis());
                        renderMap(trackEntity);

                        // targetTime is null for range queries, so the isOneDay check must come
                        // first to keep range replies out of the cache and the database.
                        if (isOneDay) {// 判断是否是当天轨迹
                            if (!TimeUtils.isToday(targetTime)) {// 是当天的就不存储，
                                String dateString = CommonUtils.convertCalendar2DateString(targetTime);
                                trackCache.put(dateString,
                                        trackEntity);
                            }
                            //把今天之前的存到本地数据库保持报表连续性。
                            if (!TimeUtils.isToday(targetTime)) {
                                // Only past days are written, because today's track can still
                                // grow. The database copy is what initLocalData reads back on
                                // later visits.
                                downloadSingleTime(trackQuery.getDataList(), targetTime, trackQuery.getDstDis());
                            }
                        }

                    }
                } else {
                    CommonUtils.showToast(mContext, FBConstants.getErrorText(trackQuery.getCode().getNumber()));
                }


            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();

            }
        }

        @Override
        public void onFailResponse(String errorTip) {
            dismissWaitingDialog();
            CommonUtils.showToast(mContext, errorTip);
        }
    };

    /**
     * Handles the follow-up query for the last-reported day. Instead of drawing at once, it asks
     * the user whether to jump there.
     */
    FBAllListener jumpListener = new FBAllListener() {

        @Override
        public void onSuccessedResponse(int state, byte[] data) {
            dismissWaitingDialog();
            try {
                User.TrackQueryResponse trackQuery = User.TrackQueryResponse.parseFrom(data);
                if (trackQuery.getCode().getNumber() == FBConstants.E_REQUEST_OK) {
                    if (trackQuery.getDataList().size() == 0) {
                        sbPlaySpeed.setEnabled(false);

                    } else {
                        sbPlaySpeed.setEnabled(true);
                        GoogleTrackEntity trackEntity = new GoogleTrackEntity();
                        trackEntity.parseNetData(trackQuery.getDataList(), trackQuery.getDstDis());

                        // Rendering waits until the prompt is accepted, so the title and next-day
                        // button still show today until then.
                        promptJumpToLastLocation(trackEntity);
                    }
                } else {
                    CommonUtils.showToast(mContext, FBConstants.getErrorText(trackQuery.getCode().getNumber()));
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailResponse(String errorTip) {
            dismissWaitingDialog();
            CommonUtils.showToast(mContext, errorTip);
        }
    };
    /**
     * Calendar passed to the latest day query. allListener uses it to tell today from past days
     * and to build the cache key. requestTrackByRange sets it to null.
     */
    private Calendar targetTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_track);
        // Map loading is asynchronous. The first track request is made in onMapReady, after
        // selectedCalendar has been set up in assignViews.
        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_googleMap));
        mapFragment.getMapAsync(this);

        assignViews();
        // 初始化弹出窗口
        initPopu();
        // Loads stored tracks into trackCache in the background. Day changes made before it
        // finishes just fall back to the network.
        initLocalData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending track query when the screen is destroyed.
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Registers this activity for custom info windows and marker clicks, then requests the
        // track for the initially selected day, which is today.
        googleMap = map;

        googleMap.setInfoWindowAdapter(this);
        googleMap.setOnMarkerClickListener(this);

        // 请求轨迹，并渲染
        requestTrackListInNet(selectedCalendar, false);
    }

    /**
     * 自定义info view窗口，包括标记名称、地址
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Builds the whole info window: the type label from the title, and the snippet with
        // parking details inserted before the address line. Because a view is returned here, the
        // map does not call getInfoContents.
        currentMarker = marker;
        View v = getLayoutInflater().inflate(R.layout.infowindow, null);

        TextView tvSnippet = v.findViewById(R.id.marker_snippet);
        TextView tvType = v.findViewById(R.id.marker_type);

        String titleText = marker.getTitle();
        if (TextUtils.isEmpty(titleText))

        {
            titleText = "no title";
        }

        String snippetText = marker.getSnippet();
        if (TextUtils.isEmpty(snippetText))
        {
            snippetText = "no snippet";
        }

        // Parking titles are built as index + "Parking" + type label. For example, "12ParkingGPS"
        // splits into "12" and "GPS", and only "GPS" is shown.
        if (titleText.contains("Parking"))
        {
            tvType.setText(titleText.split("Parking")[1]);
        } else
        {
            tvType.setText(titleText);
        }

        // 停车信息插入到地址之前
        StringBuilder tvSnippSb = new StringBuilder(snippetText);

        // The parking text goes in front of "地址:", so it appears between the time and the
        // coordinates written by getParkingStringByType.
        if (snippetText.contains("地址:")) {
            int addressIndex = snippetText.indexOf("地址:");
            String parkingString = "";
            if (marker.getTag() != null) {
                // The tag is "parkingMillis,startTime,endTime,mileage,avgSpeed", as set in
                // renderMap. Fields 0, 3 and 4 become the duration, segment mileage and average
                // speed lines.
                String[] tagStrings = marker.getTag().toString().split(",");
                String parkingDuration = TimeUtils.parkingTime(Long.parseLong(tagStrings[0]));
                if (!TextUtils.isEmpty(parkingDuration))
                    parkingString = parkingString + "停车:" + parkingDuration + "\n";
                if (!TextUtils.isEmpty(tagStrings[3]))
                    parkingString = parkingString + "分段里程约:" + tagStrings[3] + "\n";
                if (!TextUtils.isEmpty(tagStrings[4]))
                    parkingString = parkingString + "平均速度约:" + tagStrings[4] + "\n";
                if (!TextUtils.isEmpty(parkingString))
                    tvSnippSb.insert(addressIndex, parkingString);
            }

        }
        tvSnippet.setText(tvSnippSb.toString());
        return v;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Not reached while getInfoWindow returns a view.
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map does not apply its default handling. The
        // info window is therefore opened explicitly.
        boolean isHide = true;
        String markString = marker.getTitle();
        if (markString.contains("Parking"))
        {
            String[] markerTypeArrays = markString.split("Parking");
        }

        marker.showInfoWindow();
        return isHide;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.activity_googletrack_llSatpic:// 卫星图层切换
                // Switches between normal and satellite map types and swaps the toggle icon to
                // match.
                if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    ivStapic.setImageResource(R.drawable.erdisanditu_0);
                } else {
                    ivStapic.setImageResource(R.drawable.erdisanditu_1);
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }

                break;
            case R.id.activity_googletrack_btnPreday:// 昨天
                Calendar previousDay = Calendar.getInstance();
                // Subtracts exactly 24 hours from the shown day. getRequestTrack then renders from
                // the cache or queries that whole day.
                previousDay.setTimeInMillis(selectedCalendar.getTimeInMillis() - 1000 * 60 * 60 * 24);
                getRequestTrack(previousDay);
                break;
            case R.id.activity_googletrack_llBack:
                finish();
                break;
            case R.id.activity_googletrack_tvTitle:
                if (calendar.getVisibility() == View.VISIBLE) {
                    calendar.setVisibility(View.GONE);
                } else {
                    calendar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.activity_googletrack_ivSelectcar:
                // Opens the device list below the title, shifted 40dp to the left.
                mPopup.showAsDropDown(tvTitleTime, -CommonUtils.dip2px(getApplicationContext(), 40), 0);
                break;
            case R.id.activity_googletrack_btnNextday:// 明天
                Calendar nextDay = Calendar.getInstance();
                nextDay.setTimeInMillis(selectedCalendar.getTimeInMillis() + 1000 * 60 * 60 * 24);
                getRequestTrack(nextDay);
                break;

            case R.id.activity_googletrack_ivCustom: // 自定义筛选
                if (calendar.getVisibility() == View.VISIBLE) {
                    calendar.setVisibility(View.GONE);
                }
                if (null != mPickPopup)
                    mPickPopup.showAtLocation(tvTitleTime, Gravity.CENTER, 0, 0);
                break;
            case R.id.activity_googletrack_tvLoadmore:
                // Loads the next seven-day slice of the current range. For example, with 3 slices
                // the clicks take subIndex from 0 to 1 and then to 2, and the button hides once
                // the last slice is requested.
                if (day7 != null && subIndex < day7.size() - 1) {
                    subIndex++;
                    requestTrackByRange(day7.get(subIndex).split(",")[0],
                            day7.get(subIndex).split(",")[1]);
                    if (subIndex == day7.size() - 1) {
                        tvLoadmore.setVisibility(View.GONE);
                    }
                }
                break;

            default:
                break;
        }

    }

    private void assignViews() {

        // Binds views and click listeners and sets the initial day to today, including the title
        // text and the marker icons.
        llGoBack = findViewById(R.id.activity_googletrack_llBack);
        tvTitleTime = findViewById(R.id.activity_googletrack_tvTitle);
        ivListSelectcar = findViewById(R.id.activity_googletrack_ivSelectcar);
        calendar = findViewById(R.id.activity_googletrack_calendar);
        llTopContainer = findViewById(R.id.activity_googletrack_container);

        tvPlayTime = findViewById(R.id.activity_googletrack_tvTime);
        tvPlaySpeed = findViewById(R.id.activity_googletrack_tvSpeed);
        tvPlayAddress = findViewById(R.id.activity_googletrack_tvAddress);
        btnPlayPreDay = findViewById(R.id.activity_googletrack_btnPreday);
        btnPlayNextDay = findViewById(R.id.activity_googletrack_btnNextday);
        // The screen opens on today, so there is no later day to move to.
        btnPlayNextDay.setEnabled(false);
        ivPlay = findViewById(R.id.activity_googletrack_ivPlay);
        ivPickCustom = findViewById(R.id.activity_googletrack_ivCustom);
        tvLoadmore = findViewById(R.id.activity_googletrack_tvLoadmore);
        tvDevNum = findViewById(R.id.activity_googletrack_tvCarNum);
        tvPlayDstdis = findViewById(R.id.activity_googletrack_tvDstdis);
        sbPlaySpeed = findViewById(R.id.activity_googletrack_sbSpeed);
        sbPlayBackSpeed = findViewById(R.id.activity_googletrack_change_ratio);
        cbFiltering = findViewById(R.id.activity_googletrack_cbFiltering);
        // The saved state is applied before the listener is attached, so restoring it does not run
        // the toggle logic. A checked box means base-station markers are hidden.
        cbFiltering.setChecked((boolean) CommonUtils.getPreference(DictateKey.Base_Station, Boolean.class));
        cbFiltering.setOnCheckedChangeListener(baseStation);
        ivToreplay = findViewById(R.id.activity_googletrack_tvToreplay);
        llSatpic = findViewById(R.id.activity_googletrack_llSatpic);
        ivStapic = findViewById(R.id.activity_googletrack_ivStapic);
        calendar.setOnItemClickListener(calendarOnClick);

        llGoBack.setOnClickListener(this);
        tvTitleTime.setOnClickListener(this);
        ivListSelectcar.setOnClickListener(this);

        btnPlayPreDay.setOnClickListener(this);
        btnPlayNextDay.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivPickCustom.setOnClickListener(this);
        tvLoadmore.setOnClickListener(this);
        ivToreplay.setOnClickListener(this);
        llSatpic.setOnClickListener(this);

        selectedCalendar = Calendar.getInstance();
        String dateValue = CommonUtils.convertCalendar2DateString(selectedCalendar);
        String weekString = CommonUtils.getWeekString(selectedCalendar);
        tvTitleTime.setText(dateValue + " " + weekString);
        startStar = BitmapDescriptorFactory.fromResource(R.drawable.qi);
        endStar = BitmapDescriptorFactory.fromResource(R.drawable.end);
        bitmapHelper = new GoogleBitmapHelper(mContext);
        // The plate label reads the globally selected device. The snippet builders also re-read
        // it, so all of them follow device switches.
        plate = MyApp.getInstance().getSelectedDev().getNumber();
        tvDevNum.setText("车牌:" + (TextUtils.isEmpty(plate) ? "未设置" : plate));
        rlTrackTitlebar = findViewById(R.id.activity_googletrack_titlebar);
        rlTrackTitlebar.setBackgroundResource(R.color.black);

        //轨迹渲染的图层
        trackViewContainer = findViewById(R.id.activity_googletrack_container);

        layoutButtom = findViewById(R.id.layout_buttom);

        llTrackRatioChangeBar = findViewById(R.id.activity_googletrack__ratio_change_bar);
    }

    public void initPopu() {

        // 切换车辆
        mPopup = new DevListPopu(mContext, MyApp.getInstance().DeviceList, new DevResult() {

            @Override
            public void result(int state, UserQuick.CardDetailedInfo devInfo) {
                // Reacts only when a different IMEI is picked. Picking the current device does not
                // clear the map or the cache.
                if (devInfo != null)
                    if (!devInfo.getImei().equals(MyApp.getInstance().getSelectedDev().getImei()))
                    {
                        resetData();// 重置数据
                        trackCache.clear();// 从新开始缓存
                        plate = devInfo.getNumber();
                        tvDevNum.setText("车牌:" + (TextUtils.isEmpty(plate) ? "未设置" : plate));
                        // The new device must be selected before the request and the local load,
                        // because both read the IMEI from MyApp's selected device.
                        MyApp.getInstance().setSelectedDev(devInfo);
                        requestTrackListInNet(selectedCalendar, false);
                        initLocalData();
                    }
            }
        });

        // 轨迹筛选弹出窗口
        mPickPopup = new TrackPickPlayPopup(GoogleTrackPlayActivity.this, new OnTrackPickListener() {

            @Override
            public void onPickTimeMillions(final long startTimeMillions, long endTimeMillions) {

                // A new range discards any slices left over from a previous range and starts
                // paging from the first slice.
                if (day7 != null && day7.size() > 0) {
                    subIndex = 0;
                    day7.clear();
                }
                long rangeMillis = (endTimeMillions - startTimeMillions);
                String startTimeString, endTimeString;
                // A range of exactly seven days is not greater than time_7day, so it is sent as
                // one query and the load-more button stays hidden.
                if (rangeMillis > time_7day)// 判断是否大于七天
                {
                    // 分页查询
                    tvLoadmore.setVisibility(View.VISIBLE);
                    // Counts slices with ceiling division. For example, 17 days gives 17/7 = 2
                    // with a remainder, so there are 3 slices.
                    long subsection = rangeMillis / time_7day;
                    if (rangeMillis % time_7day != 0) {
                        subsection++;
                    }
                    // 按7天一段存入集合中
                    for (int i = 0; i < subsection; i++) {
                        // Each slice covers [start + i*7d, start + (i+1)*7d]. A slice that would
                        // pass the range end is cut at endTimeMillions. In the 17-day example, the
                        // third slice runs from day 14 to day 17.
                        long sliceEnd = startTimeMillions + ((long) (i + 1) * time_7day);
                        if (sliceEnd > endTimeMillions) {
                            long sliceStart = startTimeMillions + ((long) i * time_7day);
                            day7.add(CommonUtils.convertTime2String(sliceStart) + "," + CommonUtils.convertTime2String(endTimeMillions));
                        } else if (i == 0) {
                            day7.add(CommonUtils.convertTime2String(startTimeMillions) + ","
                                    + CommonUtils.convertTime2String(sliceEnd));
                        } else {
                            long sliceStart = startTimeMillions + ((long) i * time_7day);
                            day7.add(CommonUtils.convertTime2String(sliceStart) + "," + CommonUtils.convertTime2String(sliceEnd));
                        }

                    }
                    // Only the first slice is requested now. Later slices are requested by the
                    // load-more button.
                    startTimeString = day7.get(0).split(",")[0];
                    endTimeString = day7.get(0).split(",")[1];
                } else {
                    tvLoadmore.setVisibility(View.GONE);
                    startTimeString = CommonUtils.convertTime2String(startTimeMillions);
                    endTimeString = CommonUtils.convertTime2String(endTimeMillions);
                }

                // Moves selectedCalendar to the range start, so the previous-day and next-day
                // buttons step from there.
                selectedCalendar = TimeUtils.getCalendar(startTimeString);
                requestTrackByRange(startTimeString, endTimeString);// 请求轨迹
            }
        });

    }

    /***
     * 渲染地图
     */
    private void renderMap(GoogleTrackEntity entity) {

        // Draws an entity onto the map: it fits the camera, draws base-station markers unless
        // hidden, builds playData, adds parking, start and end markers, draws the polyline and
        // sizes the seekbar. Callers clear the map first, through resetData, when needed.
        sbPlaySpeed.setEnabled(true);// 轨迹播放条可用

        // 基站list
        jzRouteList = entity.getJzRoutePointList();

        // 定位点（含GPS WIFI 基站)
        List<GoogleRoutePoint> routeRecordList = entity.getRoutePointList();
        if (routeRecordList == null)// 无数据
        {
            CommonUtils.showToast(this, getString(R.string.no_track_data));
        } else {

            // 转向点（某个方向变化时，在该坐标生成一个小箭头）
            entity.getArrowPointList();
            LatLngBounds bounds = entity.getBounds();

            markerList.clear();
            jzmarkerList.clear();
            if (bounds != null) {
                // Fits all points with 200px padding. The zoom read next reflects this fit, or the
                // previous camera if there are no bounds.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
            }

            zoom = googleMap.getCameraPosition().zoom;

            List<LatLng> lineList = new ArrayList<LatLng>();// 折线方法需要集合

            // 根据基站list添加基站标记点
            if (jzRouteList != null) {
                // The preference true means hidden, matching the checked checkbox. Markers are
                // then created only later, from the checkbox listener.
                boolean baseStationHidden = (boolean) CommonUtils.getPreference(DictateKey.Base_Station, Boolean.class);
                if (!baseStationHidden) {
                    if (jzRouteList != null && jzRouteList.size() > 0)
                        drawBSPoints();
                }
            }

            // 添加定位点、里程并获取最大速度
            if (routeRecordList != null) {
                List<Integer> dataIndex = new ArrayList<>();
                boolean isRepeat = false;

                playData.clear();
                // playData is built only for more than two raw points. It keeps the first point,
                // every moving point, and only the first point of each run of static GPS or WiFi
                // points. It then adds the last raw point once more. For example, types [move,
                // static, static, static, move, move, move] give indexes [0,1,4,5,6,6].
                if (routeRecordList.size() > 2) {
                    playData.add(routeRecordList.get(0));
                    for (int i = 1; i < routeRecordList.size(); i++) {
                        int locationType = routeRecordList.get(i).getType();
                        if (locationType == FBConstants.KStaticGps || locationType == FBConstants.KStaticWIFI) {
                            if (!isRepeat) {
                                dataIndex.add(i);
                                playData.add(routeRecordList.get(i));

                                // The look-ahead that marks a run as repeated only happens while
                                // at least three points follow. Near the end, consecutive static
                                // points are each kept.
                                if ((i + 3) < routeRecordList.size()) {
                                    locationType = routeRecordList.get(i + 1).getType();
                                    if (locationType == FBConstants.KStaticGps || locationType == FBConstants.KStaticWIFI) {
                                        isRepeat = true;
                                    } else {
                                        isRepeat = false;
                                    }
                                }
                            } else //过滤重复数据
                            {
                                continue;
                            }

                        } else {
                            isRepeat = false;
                            playData.add(routeRecordList.get(i));
                        }
                    }
                    // Because the loop already adds the last point when it is kept, the last point
                    // can appear twice. The parking loop below stops before the final index and
                    // reads i+1.
                    playData.add(routeRecordList.get(routeRecordList.size() - 1));
                }

                // Metres covered since the start or since the last parking stop. Index 0 is not
                // counted, because the loop sums from point i to point i+1 starting at i = 1.
                float distance = 0;

                // 设置石英滑动条播放数据，从0开始，0为开始marker数据
                if (playData != null && playData.size() > 2) {
                    String timeSlot = playData.get(0).getTime();
                    for (int i = 1; i < playData.size() - 1; i++) {
                        int locationType = playData.get(i).getType();

                        distance += GoogleMapUtils.toRadiusMeters(playData.get(i).getPoint(),
                                playData.get(i + 1).getPoint());

                        if (locationType == FBConstants.KStaticGps || locationType == FBConstants.KStaticWIFI) {// 类型4、5的定位点
                            // A static point counts as a stop when TimeUtils.TransformationParking
                            // reports more than 600,000 ms (10 minutes) between its two
                            // neighbours.
                            long parkingTime = TimeUtils.TransformationParking(playData.get(i + 1).getTime(),
                                    playData.get(i - 1).getTime());
                            // Dividing a long by 60000 truncates to whole minutes before the
                            // result becomes a float. For example, 29.9 minutes becomes 29.
                            float time = TimeUtils.TransformationParking(
                                    playData.get(i + 1).getTime(), timeSlot) / 60000;
                            if (parkingTime > 600000) {// 大于10分钟的即停
                                String lastSnippetString = getParkingStringByType(playData.get(i));
                                String lastType = getTitleStringByType(locationType);
                                // The title prefix is the point's index in playData, followed by
                                // "Parking" and the type label that getInfoWindow later splits
                                // out.
                                parking = googleMap.addMarker(new MarkerOptions().zIndex(1.0f)
                                        .position(playData.get(i).getPoint()).title(i + "" + "Parking" + lastType)
                                        .snippet(lastSnippetString).icon(bitmapHelper.getBitmapZoomLevel(14f))); // 第i个定位点的需要标记为p

                                // 分段里程
                                String slotMileage = String.format(Locale.CHINA, "%.2f 公里", distance / 1000);

                                // 分段平均速度
                                // 标记内容：停车时长 开头时间 结束时间 分段里程 平均速度
                                String avgSpeed = String.format(Locale.CHINA, "%.2f km/h", distance / time * 60 / 1000);

                                // Average speed is metres per minute times 60 over 1000, giving
                                // km/h. For example, 12000 m in 30 minutes gives 400 × 60 / 1000 =
                                // 24 km/h. The tag fields are comma-joined in the order
                                // getInfoWindow reads them.
                                parking.setTag(parkingTime + ","
                                        + playData.get(i - 1).getTime() + ","
                                        + playData.get(i + 1).getTime() + ","
                                        + slotMileage + ","
                                        + avgSpeed);

                                markerList.add(parking);

                                // The next segment starts after this stop.
                                distance = 0;
                                timeSlot = playData.get(i + 1).getTime();
                            }
                        }
                    }
                }
                if (!(routeRecordList.size() == 0)) {

                    // Total mileage comes from the first raw point's dstdis in metres. Rows saved
                    // by downloadSingleTime carry the whole query's distance on every point.
                    double dstdis = routeRecordList.get(0).getDstdis() / 1000.0;

                    tvPlayDstdis.setText(String.format(Locale.CHINA, "总里程:%.2f公里", dstdis));
                    // 起点
                    int firstType = routeRecordList.get(0).getType();

                    String firstTitleString = getTitleStringByType(firstType);
                    String firstSnippetString = getSnippetStringByType(routeRecordList.get(0));

                    // The start marker uses the first raw point, not playData, so it exists even
                    // when playData was not built.
                    qiMarket = googleMap.addMarker(new MarkerOptions()
                            .zIndex(1.0f)
                            .position(
                                    routeRecordList.get(0).getPoint())
                            .title(firstTitleString)
                            .snippet(firstSnippetString)
                            .icon(startStar));
                    markerList.add(qiMarket);
                }
                // 终点
                if (routeRecordList.size() > 1) {
                    // The end marker needs at least two raw points, so a single-point track shows
                    // only the start marker.
                    int lastOnePosition = routeRecordList.size() - 1;
                    int lastOneType = routeRecordList.get(lastOnePosition).getType();
                    String lastTitleString = getTitleStringByType(lastOneType);
                    String lastSnippetString = getSnippetStringByType(routeRecordList
                            .get(lastOnePosition));
                    zongMarket = googleMap.addMarker(new MarkerOptions()
                            .zIndex(1.0f)
                            .position(
                                    routeRecordList.get(
                                            lastOnePosition).getPoint())
                            .title(lastTitleString)
                            .snippet(lastSnippetString)
                            .icon(endStar));
                    markerList.add(zongMarket);
                }
                // 绘制绿色轨迹线
                int color = Color.rgb(50, 205, 50);
                // Uses the filtered playData when it has more than two points. With exactly two
                // raw points, a straight segment is drawn instead. A single point gets no line.
                if (playData != null && playData.size() > 2) {
                    for (int i = 0; i < playData.size(); i++) {
                        lineList.add(playData.get(i).getPoint());
                    }

                    googleMap.addPolyline(new PolylineOptions()
                            .addAll(lineList).width(14).color(color));
                } else
                    // 若只有两个定位点，则直线连接这个两个定位点，适用于从静止点到运动
                    if (routeRecordList != null
                            && routeRecordList.size() == 2) {
                        googleMap.addPolyline(new PolylineOptions()
                                .add(routeRecordList.get(0).getPoint())
                                .add(routeRecordList.get(1).getPoint())
                                .width(14).color(color));
                    }

            }
            if (playData != null && playData.size() > 2) {
                // Seekbar positions run from 0 to size-2, so each position pairs a point with the
                // one after it.
                sbPlaySpeed.setMax(playData.size() - 2);
            }
        }
    }

    /**
     * 添加基站标记
     */
    private void drawBSPoints() {
        // Adds one centred marker per base-station point. Its icon is chosen by type and by the
        // zoom captured in renderMap. Each marker is kept in jzmarkerList for the visibility
        // toggle.
        for (int j = 0; j < jzRouteList.size(); j++) {
            // 获取单个基站数据,对数据进行封装
            GoogleRoutePoint routePoint = jzRouteList.get(j);
            int type = routePoint.getType();
            String titleString = getTitleStringByType(type);
            String snippetString = getBaseStationStringByType(routePoint);
            jzMarker = googleMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(routePoint.getPoint())
                    .title(titleString)
                    .snippet(snippetString)
                    .icon(bitmapHelper
                            .get_Bitmap_By_Type_And_ZoomLevel(type, zoom, false, false)));
            jzmarkerList.add(jzMarker);
        }
    }

    /**
     * 标记弹出图层上的标签
     */
    private String getTitleStringByType(int type) {
        // Maps moving and static variants of each location type to the same label. Any other type
        // returns null, which getInfoWindow shows as "no title".
        String s = null;
        switch (type)
        {
            case FBConstants.KLocationBaseStation:
            case FBConstants.KStaticBaseStation:
                s = "基站";
                break;
            case FBConstants.KLocationGPS:
            case FBConstants.KStaticGps:
                s = "GPS";
                break;
            case FBConstants.KLocationWIFI:
            case FBConstants.KStaticWIFI:
                s = "WIFI";
                break;
        }
        return s;
    }

    /**
     * 标记弹出图层上的基站数据
     */
    private String getBaseStationStringByType(GoogleRoutePoint routePoint) {
        // Base-station snippets show only the time and the address text reported by the point.
        String str = "";
        // 基站
        str += "时间:" + routePoint.getTime() + "\n地址:" + routePoint.getLocation();
        return str;
    }

    /**
     * 标记点击marker上的详细信息
     */
    private String getSnippetStringByType(GoogleRoutePoint routePoint) {
        // The address line holds latitude/longitude. Its "地址:" prefix is what getInfoWindow
        // searches for to place the parking details.
        plate = MyApp.getInstance().getSelectedDev().getNumber();
        String str = "";
        // 车牌
        str += "车牌:" + (TextUtils.isEmpty(plate) ? "未设置" : plate);
        // 设备时间
        str += "\n时间:" + routePoint.getTime();
        // 速度
        if (routePoint.getType() != FBConstants.KStaticGps && routePoint.getType() != FBConstants.KStaticWIFI) {
            // Speed is shown only for moving points. An empty speed string prints 0km/h, and a
            // non-empty one is parsed and formatted to two decimals.
            if (!TextUtils.isEmpty(routePoint.getSpeed())) {
                str += String.format(Locale.CHINA,"\n速度:%.2fkm/h", Double.parseDouble(routePoint.getSpeed()));
            } else {
                str += "\n速度:0km/h";
            }
        }
        // 地址
        str += "\n地址:" + routePoint.getPoint().latitude + "/"
                + routePoint.getPoint().longitude;
        return str;

    }

    /**
     * 停车标记上的详细信息
     */
    private String getParkingStringByType(GoogleRoutePoint routePoint) {
        // Same as the point snippet, but with no speed line, because parking markers always sit on
        // static points.
        plate = MyApp.getInstance().getSelectedDev().getNumber();
        String str = "";
        // 车牌
        str += "车牌:" + (TextUtils.isEmpty(plate) ? "未设置" : plate);
        // 设备时间
        str += "\n时间:" + routePoint.getTime();
        str += "\n地址:" + routePoint.getPoint().latitude + "/"
                + routePoint.getPoint().longitude;
        return str;

    }

    /***
     * 按天请求轨迹
     *
     * @param target
     * @param isJump
     */
    private void requestTrackListInNet(Calendar target, boolean isJump) {
        // Marks the request as a single-day query. These fields are set even when no network is
        // available.
        targetTime = target;

        isOneDay = true;

        if (CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            // The waiting dialog appears only when a request is actually sent. Both listeners
            // dismiss it on success and on failure.
            showWaitingDialog(mContext, getResources().getString(R.string.progress_get));
            String imei = MyApp.getInstance().getSelectedDev().getImei();

            // 起始时间为0:00，结束时间为23:59
            target.set(Calendar.HOUR_OF_DAY, 0);
            target.set(Calendar.MINUTE, 0);
            target.set(Calendar.SECOND, 0);
            target.set(Calendar.MILLISECOND, 0);
            // The caller's Calendar is changed in place, first to 00:00:00 and then to 23:59:59.
            // Callers that pass selectedCalendar see that object end at 23:59:59.
            String startTimeString = CommonUtils.convertCalendar2TimeString(target);
            target.set(Calendar.HOUR_OF_DAY, 23);
            target.set(Calendar.MINUTE, 59);
            target.set(Calendar.SECOND, 59);
            target.set(Calendar.MILLISECOND, 0);
            String endTimeString = CommonUtils.convertCalendar2TimeString(target);

            // Checked after the end time is set, so today's 23:59 still counts as today. A jump
            // request leaves today shown until its prompt is accepted.
            if (TimeUtils.isToday(target) || isJump) {// 点击最后一天的日期，不可以再点击（明天）
                btnPlayNextDay.setEnabled(false);
            } else {
                btnPlayNextDay.setEnabled(true);
            }

            // Only one query is kept. The previous request is cancelled before the listener of the
            // new one is attached.
            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            // Jump queries go to jumpListener, which asks before drawing. All other day queries go
            // to allListener, which draws at once.
            if (!isJump) {
                allRequest.setAllListener(DictateKey.KCommandTrackRequest, allListener);
            } else {
                allRequest.setAllListener(DictateKey.KCommandTrackRequest, jumpListener);
            }
            allRequest.requestWithPackage(AllRequestData.getTrackQuery(imei,
                    startTimeString, endTimeString));
        } else {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        }

    }

    /***
     * 按时间段请求轨迹
     *
     * @param startTime
     * @param endTime
     */
    private void requestTrackByRange(String startTime, String endTime) {
        // 重置时间
        targetTime = null;
        // Clearing isOneDay and targetTime keeps range results out of the day cache and out of the
        // database.
        isOneDay = false;
        // The title shows the part of each time string before the first space, joined by "-".
        tvTitleTime.setText(startTime.split(" ")[0] + "-" + endTime.split(" ")[0]);
        // Clears the map before each range slice, so the load-more button replaces the drawn slice
        // rather than adding to it.
        resetData();

        if (CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            showWaitingDialog(mContext, getResources().getString(R.string.progress_get));
            String imei = MyApp.getInstance().getSelectedDev().getImei();

            if (allRequest != null) {
                allRequest.cancelRequest();
            }
            allRequest = new AllRequest();
            allRequest.setAllListener(DictateKey.KCommandTrackRequest, allListener);
            allRequest.requestWithPackage(AllRequestData.getTrackQuery(imei,
                    startTime, endTime));
        } else {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
        }
    }

    // 筛选时间段
    CalendarView.OnItemClickListener calendarOnClick = new CalendarView.OnItemClickListener() {

        @Override
        public void OnItemClick(Date date, boolean dclick) {
            // Double clicks on a date are ignored. Only single clicks change the day.
            if (!dclick) {
                // 设置选中的时间
                Calendar pickCalendar = Calendar.getInstance();
                pickCalendar.setTime(date);
                // Both calendars are set to hour 23 so that the check is driven by the day. Any
                // date after today is rejected with a toast, while today and earlier days load.
                pickCalendar.set(Calendar.HOUR_OF_DAY, 23);
                Calendar todayCalendar = Calendar.getInstance();
                todayCalendar.set(Calendar.HOUR_OF_DAY, 23);
                if (pickCalendar.after(todayCalendar)) {
                    CommonUtils.showToast(mContext, "必须选中今天以前的日期才有轨迹");
                } else {
                    getRequestTrack(pickCalendar);
                }
            }
        }
    };

    public void promptJumpToLastLocation(final GoogleTrackEntity trackEntity) {
        // Uses the device's last reported time string both in the question and, when confirmed, as
        // the new selected day.
        final String location = MyApp.getInstance().getSelectedDev().getTime();
        // 有轨迹，但不是当天。询问是否跳转，选择是直接跳转最后的位置
        final Prompt prompt = new Prompt(mContext, "最后一次轨迹时间是" + location + ",是否跳转到当天?",
                new DeletePromptResult() {

                    @Override
                    public void result(boolean isDetermine) {
                        if (isDetermine) {
                            selectedCalendar = TimeUtils.getCalendar(location);
                            String weekString = CommonUtils.getWeekString(selectedCalendar);
                            String dateString = CommonUtils.convertCalendar2DateString(selectedCalendar);
                            tvTitleTime.setText(dateString + " " + weekString);
                            // The next-day button is enabled unless the jumped-to day is today.
                            btnPlayNextDay.setEnabled(!TimeUtils.isToday(selectedCalendar));
                            renderMap(trackEntity);
                        }

                    }
                });
        // 显示窗口
        prompt.showAtLocation(tvTitleTime, Gravity.CENTER, 0, 0);
    }

    // 播放进度
    SeekBar.OnSeekBarChangeListener playbackProgress = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    // 播放速度
    SeekBar.OnSeekBarChangeListener playbackspeed = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };
    private LinearLayout llTrackRatioChangeBar;

    // 轨迹缓存数据
    private void initLocalData() {

        // Runs on a background thread. It reads all stored rows for the selected device and
        // current account, groups them by day, and puts one parsed entity per day into trackCache.
        new Thread(new Runnable() {

            @Override
            public void run() {
                TrackBeanDao dao = TrackBeanDao.getInstance(getApplicationContext());
                List<TrackDbBean> totalLocalList = dao.getTrackListByImei(
                        MyApp.getInstance().getSelectedDev().getImei(),MyApp.getInstance().currentAccount);
                if (totalLocalList != null && totalLocalList.size() != 0) {// 本地有数据,整理本地数据并缓存
                    ConcurrentHashMap<String, List<TrackDbBean>> localMap = new ConcurrentHashMap<String, List<TrackDbBean>>();

                    for (int i = 0; i < totalLocalList.size(); i++) {
                        TrackDbBean trackDbBean = totalLocalList.get(i);
                        Calendar instance = Calendar.getInstance();
                        // Stored month values come from Calendar.MONTH in downloadSingleTime and
                        // are applied back through Calendar.MONTH, so the zero-based numbering
                        // stays consistent.
                        instance.set(Calendar.YEAR, totalLocalList.get(i).getmYear());
                        instance.set(Calendar.MONTH, totalLocalList.get(i).getmMonth());
                        instance.set(Calendar.DAY_OF_MONTH, totalLocalList.get(i).getmDay());
                        String dateValue = CommonUtils.convertCalendar2DateString(instance);
                        // Groups rows under the same date string that getRequestTrack and
                        // allListener use as cache keys.
                        if (!localMap.containsKey(dateValue)) {// 容器不包含这一天
                            List<TrackDbBean> trackList = new ArrayList<TrackDbBean>();
                            trackList.add(trackDbBean);
                            localMap.put(dateValue, trackList);
                        } else {
                            List<TrackDbBean> trackList = localMap.get(dateValue);
                            trackList.add(trackDbBean);
                        }

                    }

                    for (Map.Entry<String, List<TrackDbBean>> entry : localMap.entrySet()) {
                        GoogleTrackEntity trackEntity = new GoogleTrackEntity();
                        trackEntity.parseLocalData(entry.getValue());
                        trackCache.put(entry.getKey(), trackEntity);
                    }
                }

            }
        }).start();
    }

    // 轨迹切换日历
    public void getRequestTrack(Calendar pickCalendar) {
        // Switches to a single day: it clears the map, hides the calendar, updates the title and
        // the next-day button, then renders from the cache or queries the server.
        resetData();
        if (calendar.getVisibility() == View.VISIBLE) {
            calendar.setVisibility(View.GONE);
        }

        selectedCalendar = pickCalendar;
        String weekString = CommonUtils.getWeekString(pickCalendar);
        String dateString = CommonUtils.convertCalendar2DateString(pickCalendar);
        tvTitleTime.setText(dateString + " " + weekString);
        if (TimeUtils.isToday(selectedCalendar)) {// 选中今天时不能再点击下一天
            btnPlayNextDay.setEnabled(false);
        } else {

            btnPlayNextDay.setEnabled(true);
        }
        // Today is always fetched from the server, even when cached, because its track can still
        // grow.
        if (trackCache.containsKey(dateString) && !TimeUtils.isToday(pickCalendar)) {// 判断缓存内是否已经存在
            renderMap(trackCache.get(dateString));

        } else {// 缓存内没有数据，发送请求
            requestTrackListInNet(pickCalendar, false);
        }
    }

    // 基站开关
    CompoundButton.OnCheckedChangeListener baseStation = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // @param isChecked 状态是打开基站开关，即基站marker消失
            cbFiltering.setChecked(isChecked);
            // Saves the choice so renderMap and the next visit use it. Checked means base-station
            // markers are hidden.
            CommonUtils.setPreferences(DictateKey.Base_Station, isChecked);
            if (jzRouteList != null && jzRouteList.size() > 0) {
                if (jzmarkerList.size() == 0) {
                    if (jzRouteList != null && jzRouteList.size() > 0)
                        drawBSPoints();
                } else {
                    // Existing markers are hidden or shown in place, so turning them back on needs
                    // no redraw.
                    for (int i = 0; i < jzmarkerList.size(); i++) {
                        if (isChecked)
                            jzmarkerList.get(i).setVisible(false);
                        else
                            jzmarkerList.get(i).setVisible(true);
                    }
                }
            }
        }
    };

    // 清空地图标记和播放数据
    private void resetData() {
        // googleMap.clear removes every marker and polyline. The marker references and playData
        // are dropped to match. This requires onMapReady to have run.
        qiMarket = null;
        zongMarket = null;
        currentMarker = null;
        playData.clear();
        googleMap.clear();

    }

    private void downloadSingleTime(final List<User.LocationData> posData, final Calendar calendar, final long dst_dis) {
        // Writes a past day's points to the local database on a background thread, so later visits
        // can render that day from trackCache without a query.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String imei = MyApp.getInstance().getSelectedDev().getImei();

                final TrackBeanDao trackBeanDao = TrackBeanDao.getInstance(getApplicationContext());
                try {
                    // All rows for the day are written in one ORMLite transaction. An exception
                    // inside rolls the transaction back and surfaces as the SQLException caught
                    // below.
                    TransactionManager.callInTransaction(trackBeanDao.getHelper().getConnectionSource(),
                            new Callable<Void>() {

                                @Override
                                public Void call() throws Exception {
                                    int year = calendar.get(Calendar.YEAR);
                                    int month = calendar.get(Calendar.MONTH);
                                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                                    // The day is written only when no row exists with the key of
                                    // its first point. The check uses only the first point, so a
                                    // day saved once is never appended to.
                                    List<TrackDbBean> firstMain = trackBeanDao.getOneByMainKey(posData.get(0).getTime() + imei);
                                    if (firstMain != null && firstMain.size() == 0) { // 本地没有该起始点时才写入
                                        for (int j = 0; j < posData.size(); j++) {
                                            TrackDbBean trackDbBean = new TrackDbBean();
                                            User.LocationData item = posData.get(j);
                                            // The row key is the point time followed by the IMEI,
                                            // the same form as the first-point lookup above.
                                            String mainKey = item.getTime() + imei;
                                            trackDbBean.setAccount(MyApp.getInstance().currentAccount);
                                            trackDbBean.setAddr(item.getAddr());
                                            trackDbBean.setTime(item.getTime());
                                            trackDbBean.setImei(imei);
                                            trackDbBean.setType(item.getType().getNumber());
                                            trackDbBean.setLatitude(Double.parseDouble(item.getLat()));
                                            trackDbBean.setLongtitude(Double.parseDouble(item.getLon()));
                                            trackDbBean.setmYear(year);
                                            // Year, month and day come from the queried calendar
                                            // rather than from each point, so all rows of one
                                            // query are filed under that day.
                                            trackDbBean.setmMonth(month);
                                            trackDbBean.setmDay(day);
                                            trackDbBean.setMainKey(mainKey);
                                            trackDbBean.setSpeed(item.getGpsSpeed());
                                            // Each row stores the whole query's total distance,
                                            // which renderMap shows as total mileage from the
                                            // first point.
                                            trackDbBean.setDstdis(dst_dis);
                                            trackBeanDao.createTrackDBBean(trackDbBean);

                                        }
                                    }

                                    return null;
                                }
                            });
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
