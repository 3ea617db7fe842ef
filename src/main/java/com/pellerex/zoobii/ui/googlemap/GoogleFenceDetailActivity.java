/*
 * Lets a user draw a geofence for the selected device on a Google satellite map, either as a
 * circle around a tapped centre or as a polygon of tapped points, and sends it to the server as a
 * new fence or as a change to an existing one. onCreate binds the views and reads the "fence_info"
 * bundle. onMapReady then either starts a new circle at the device or rebuilds the stored circle
 * or polygon in a locked state. Map clicks, the radius controls and the save path all read and
 * change shared state: fenceTypeState, allowModify, fenceCircle and the polygon list with its
 * markers and polyline. Saving goes through AllRequest, and allListener parses the reply by
 * command id, closing with RESULT_OK on success.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.CityResult;
import com.pellerex.zoobii.interfas.DevResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.fence_list.FenceAlarmType;
import com.pellerex.zoobii.ui.fence_list.FenceAlarmTypePopup;
import com.pellerex.zoobii.ui.fence_list.OnSelectFenceTypeListener;
import com.pellerex.zoobii.ui.googlemap.common.FenceCityPopup;
import com.pellerex.zoobii.ui.googlemap.common.GoogleMapUtils;
import com.pellerex.zoobii.ui.track.DevListPopu;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives three kinds of callback: map ready, map taps, and view clicks. All view clicks are
 * routed through the one onClick switch.
 */
public class GoogleFenceDetailActivity extends BaseActivity implements OnMapReadyCallback,
		GoogleMap.OnMapClickListener, View.OnClickListener {
	private RelativeLayout rlFenceDetailTitlebar;
	private LinearLayout llFenceDetailGoBack;
	private TextView tvFenceDetailSave;
	private TextView tvFenceDetailTitlebarTitle;
	private EditText tvFenceDetailInputFenceName;
	private TextView tvFenceDetailSelectFenceAlarmType;
	private TextView tvFenceDetailFenceRadius,tvFenceDetailFencePlus,tvFenceDetailFenceMinus;
	private SeekBar seekbarFenceDetailChangeRadius;
	/**
	 * A null value means create mode. Otherwise the keys read from it are name, alarmType,
	 * typeState, radius, lat, lon, polygon and fid.
	 */
	private Bundle editFence;// 由修改传入的编辑对象
	private FenceAlarmTypePopup fenceAlarmTypePopup;
	private FenceAlarmType fenceType;
	private AllRequest allRequest;
	/**
	 * Only updateCarLocation assigns carMarker; edit mode adds its device marker without keeping a
	 * reference. marker holds the most recently added polygon vertex marker.
	 */
	private Marker carMarker,myLocationMarker,marker;
	private LatLng carLatLng;
	private Circle fenceCircle;
	private DevListPopu carPopup;
	private RelativeLayout rlSetRadius; //设置电子围栏半径界面
	private TextView tvProvinceCity,tvCityDistrict;//省城市 区
	private LinearLayout llPolygonCancel;//封闭图形时,可以撤销,删除
	private RadioGroup radioGroup;
	private RadioButton rbCircular, rbPolygon, rbRegion;
	private FenceCityPopup cityPopup;
	private TextView tvEliminate,tvRevoke;//删除画线,撤销
	private Polyline polyline;
	/**
	 * Vertices in tap order. They are sent as "lon,lat;lon,lat…", and onMapReady parses that same
	 * format back.
	 */
	private List<LatLng> polygon = new ArrayList<>();//存放多边形坐标
	/**
	 * Holds one marker per vertex. Undo removes them all and rebuilds them from polygon.
	 */
	private List<Marker> polygonMarker =new ArrayList<>();//存放点集合
	private int fenceTypeState =0;//fenceTypeState 0 圆形  1行政区域(未开发)  2多边形
	/**
	 * Starts true and is set false in edit mode until the save button is pressed once. Map taps,
	 * the radius buttons, the alarm-type picker, clear and undo all check it.
	 */
	private boolean allowModify = true;
	private GoogleMap googleMap;
	private String[] menuTexts ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fence_detail);
		// onMapReady reads the view fields and editFence that bindView assigns below.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_googleMap);
		mapFragment.getMapAsync(this);
		bindView();
	}
	@Override
	public void onMapReady(GoogleMap gMap) {
        googleMap = gMap;
        googleMap.setOnMapClickListener(this);
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        
		// The device position arrives as strings and is converted by
		// GoogleMapUtils.getGoogleLocation before any drawing.
		devInfo = MyApp.getInstance().getSelectedDev();
		carLatLng = GoogleMapUtils.getGoogleLocation(devInfo.getLat(), devInfo.getLon());
		//编辑判断
		if (editFence == null) {
			// Create mode defaults to alarming on both entry and exit. updateCarLocation draws the
			// circle at the device using the seekbar's radius.
			fenceType = FenceAlarmType.Alarm_In_And_Out;
			updateCarLocation(carLatLng);
			allowModify = true;
			tvFenceDetailSave.setText("保存");
		} else {
			tvFenceDetailSave.setText("修改");
			// Locks the form. The radio group is hidden so the shape type cannot change, and the
			// name field and seekbar stay disabled until the save button is pressed once.
			allowModify = false;
			radioGroup.setVisibility(View.GONE);
			tvFenceDetailInputFenceName.setEnabled(false);
			seekbarFenceDetailChangeRadius.setEnabled(false);
			tvFenceDetailInputFenceName.setText(editFence.getString("name"));
			tvFenceDetailInputFenceName.setSelection(editFence.getString("name").length());//光标显示															
			// Maps alarm codes 0 to 3 onto the enum; any other value leaves fenceType and its
			// label unchanged.
			switch (editFence.getInt("alarmType")) {
			case 0:
				fenceType = FenceAlarmType.Alarm_In;
				tvFenceDetailSelectFenceAlarmType
						.setText(FenceAlarmType.Alarm_In.getAlarmName());
				break;
			case 1:
				fenceType = FenceAlarmType.Alarm_Out;
				tvFenceDetailSelectFenceAlarmType
						.setText(FenceAlarmType.Alarm_Out.getAlarmName());
				break;
			case 2:
				fenceType = FenceAlarmType.Alarm_In_And_Out;
				tvFenceDetailSelectFenceAlarmType
						.setText(FenceAlarmType.Alarm_In_And_Out.getAlarmName());
				break;
			case 3:
				fenceType = FenceAlarmType.Alarm_Close;
				tvFenceDetailSelectFenceAlarmType
						.setText(FenceAlarmType.Alarm_Close.getAlarmName());
				break;
			}
			// This device marker is not stored in carMarker, so a later updateCarLocation would
			// add a second one.
			googleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(carLatLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_online)));

				// typeState decides what is rebuilt: 0 is a circle from radius and string lat/lon,
				// 1 selects the hidden region option, and 2 is a polygon from JSON.
				fenceTypeState = editFence.getInt("typeState");
				if (fenceTypeState == 0) {								
					int radius = editFence.getInt("radius");
					seekbarFenceDetailChangeRadius.setProgress(radius);
					tvFenceDetailFenceRadius.setText("半径:" + radius + "m");

					// The stored coordinates are strings; a non-numeric value throws
					// NumberFormatException, which nothing catches here.
					Double lat = Double.valueOf(editFence.getString("lat"));
					Double lon = Double.valueOf(editFence.getString("lon"));
					LatLng latLng = new LatLng(lat, lon);
					setDrawCircle(latLng, radius);
					adjustCamera(fenceCircle.getCenter(), radius);
				} else if (fenceTypeState ==1) {
					
					// setChecked fires the radio listener, which sets fenceTypeState to 1 and
					// calls switchFence(1), removing any circle and polygon drawing.
					rbRegion.setChecked(true);
					rlSetRadius.setVisibility(View.GONE);
				}

				if (fenceTypeState == 2) {
					try {
						// Expects JSON such as {"Polygon":"113.9,22.5;114.0,22.6"}. Each pair is
						// longitude first, so "113.9,22.5" becomes LatLng(22.5, 113.9).
						JSONObject data = new JSONObject(editFence.getString("polygon"));
						String[] polygonArr = data.get("Polygon").toString().split(";");	

						for (int i = 0; i < polygonArr.length; i++) {
							String[] latlon = polygonArr[i].split(",");
							polygon.add(new LatLng(Double.parseDouble(latlon[1]), Double
									.parseDouble(latlon[0])));
						}
						// setChecked fires the radio listener, so switchFence(2) runs, which
						// removes any circle and shows the undo/clear panel.
						rbPolygon.setChecked(true);
						rlSetRadius.setVisibility(View.GONE);
						// Adds one marker per vertex and moves the camera to their bounds with 30
						// px padding; the move below with 200 px padding replaces that view.
						setPolygonArrMarker(polygon);
						setDrawLine(polygon);

						// The padded bounds fit every stored vertex on screen.
						LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
						// 可以存放多个点
						for (int i = 0; i < polygon.size(); i++) {
							boundsBuilder.include(polygon.get(i));

						}
						/**
						 * 参1:边界
						 * 参2:边界内容距离地图的距离
						 */
						googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 200));
					} catch (Exception e) {
						// Malformed JSON, a missing key or a pair without a comma is only printed.
						// Vertices parsed before the failure stay in polygon, but the polygon
						// option is not selected.
						e.printStackTrace();
					}
				}

			}
	}
	/**
	 * Moves the camera to the device, creates or moves carMarker, and centres the single fence
	 * circle there at the seekbar's radius.
	 */
	private void updateCarLocation(LatLng carLatLng){
		int radius =seekbarFenceDetailChangeRadius.getProgress();		
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(carLatLng));  		
		if(carMarker!=null){
			carMarker.setPosition(carLatLng);
		}else{
			carMarker = googleMap .addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(carLatLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_online)));
		}
		setDrawCircle(carLatLng, radius);
		// Pressing plus and then minus normalises the radius and refits the camera, and only while
		// allowModify is true. A progress of 0 becomes 500, then stays 500. A progress of 1200
		// becomes 1700, then returns to 1200. At 300000, plus caps at 300000 and minus leaves
		// 299500.
		tvFenceDetailFencePlus.performClick();
		tvFenceDetailFenceMinus.performClick();
		// In polygon mode the circle is dropped again, as switching to that mode does.
		if (fenceTypeState == 2) switchFence(2);
    }
	private void bindView() {
		// Read before onMapReady runs, so that method can choose between create and edit mode.
		editFence = getIntent().getBundleExtra("fence_info");
		rlFenceDetailTitlebar = findViewById(R.id.rl_fence_detail_titlebar);
		llFenceDetailGoBack = findViewById(R.id.ll_fence_detail_go_back);
		tvFenceDetailSave = findViewById(R.id.tv_fence_detail_save);
		tvFenceDetailTitlebarTitle = findViewById(R.id.tv_fence_detail_titlebar_title);
		tvFenceDetailInputFenceName = findViewById(R.id.tv_fence_detail_input_fence_name);
		tvFenceDetailSelectFenceAlarmType = findViewById(R.id.tv_fence_detail_select_fence_alarm_type);
		// A second map view in the layout is hidden so that only the Google map fragment shows.
		MapView mapView = findViewById(R.id.mapview_fence_detail_content);
		mapView.setVisibility(View.GONE);
		tvFenceDetailFenceRadius = findViewById(R.id.tv_fence_detail_fence_radius);
		tvFenceDetailFencePlus = findViewById(R.id.tv_fence_detail_fence_plus);
		seekbarFenceDetailChangeRadius = findViewById(R.id.seekbar_fence_detail_change_radius);
		tvFenceDetailFenceMinus = findViewById(R.id.tv_fence_detail_fence_minus);
		
		tvProvinceCity = findViewById(R.id.activity_fencedetail_tvProvinceCity);
		tvCityDistrict = findViewById(R.id.activity_fencedetail_tvCityDistrict);
		rlSetRadius = findViewById(R.id.activity_fencedetail_rlSetRadius);		
		radioGroup = findViewById(R.id.activity_fencedetail_radioGroup);
		rbCircular = findViewById(R.id.activity_fencedetail_rbCircular);
		rbPolygon = findViewById(R.id.activity_fencedetail_rbPolygon);
		rbRegion = findViewById(R.id.activity_fencedetail_rbRegion);
		
		// The region option is hidden, but onMapReady can still check it when restoring a fence of
		// type 1.
		rbRegion.setVisibility(View.GONE);
		// Sets fenceTypeState before calling switchFence, because switchFence and later map taps
		// depend on it. It also fires on the programmatic setChecked calls in onMapReady.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rbCircular.getId() == checkedId) {//圆形
					fenceTypeState =0;
					switchFence(0);
				} else if (rbRegion.getId() == checkedId) {//行政区域
					fenceTypeState =1;
					switchFence(1);
				} else if (rbPolygon.getId() == checkedId) {//多边形
					fenceTypeState =2;
					switchFence(2);
				}
			}
		});

		llPolygonCancel = findViewById(R.id.activity_fencedetail_llPolygonCancel);
		tvEliminate = findViewById(R.id.activity_fencedetail_tvEliminate);
		tvRevoke = findViewById(R.id.activity_fencedetail_tvRevoke);

		rlFenceDetailTitlebar.setBackgroundColor(Color.BLACK);
		// The title shows the device number. In create mode, tapping it opens the device picker.
		String num = MyApp.getInstance().getSelectedDev().getNumber();
		if (!TextUtils.isEmpty(num)) {
			tvFenceDetailTitlebarTitle.setText(num);
		} else {
			tvFenceDetailTitlebarTitle.setText("未设置");
		}

		llFenceDetailGoBack.setOnClickListener(this);
		tvFenceDetailSave.setOnClickListener(this);
		tvFenceDetailTitlebarTitle.setOnClickListener(this);
		tvFenceDetailSelectFenceAlarmType.setOnClickListener(this);
		tvFenceDetailFencePlus.setOnClickListener(this);
		tvFenceDetailFenceMinus.setOnClickListener(this);
		tvProvinceCity.setOnClickListener(this);
		tvCityDistrict.setOnClickListener(this);
		tvEliminate.setOnClickListener(this);
		tvRevoke.setOnClickListener(this);
		// Only the release of the thumb is handled; intermediate progress changes do nothing.
		seekbarFenceDetailChangeRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int radius = seekBar.getProgress();
				// A radius of 0 is not allowed; it snaps to 500 and the thumb moves to match.
				if (radius == 0) {
					seekBar.setProgress(500);
					radius = 500;
				}
				
				tvFenceDetailFenceRadius.setText("半径:" + radius + "m");
				if (fenceCircle != null){
					fenceCircle.setRadius(radius);
				}				
				
			    // Refits the zoom to the new radius around the circle's centre.
			    adjustCamera(fenceCircle.getCenter(), radius);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_fencedetail_tvCityDistrict:
			tvProvinceCity.getTag().toString();
			break;

		// Clear removes every vertex, vertex marker and the outline.
		case R.id.activity_fencedetail_tvEliminate:
			if(allowModify){
			getRidOfMarker(true);
			}else{
				CommonUtils.showToast(mContext, "请点击修改!");
			}
			break;
		// Undo drops the last vertex, then redraws the remaining markers and outline and refits
		// the camera. For example, with 3 points it rebuilds 2 markers and a closed 2-point line.
		// When one point remains, setDrawLine draws nothing and only the marker returns.
		case R.id.activity_fencedetail_tvRevoke:
			if(allowModify){
			if(polygon !=null && polygon.size()>0){
				getRidOfMarker(false);
				// Rechecks size because removing the only vertex leaves an empty list, and
				// setPolygonArrMarker cannot build bounds from no points.
				if(polygon !=null && polygon.size()>0){
				setPolygonArrMarker(polygon);
				setDrawLine(polygon);
				}
				}else{
					CommonUtils.showToast(mContext, "没有可撤销数据");
				}
			}else{
				CommonUtils.showToast(mContext, "请点击修改!");
			}
			break;
		case R.id.ll_fence_detail_go_back:
			finish();
			break;
		case R.id.tv_fence_detail_fence_minus:
			if (allowModify) {
				int radius = seekbarFenceDetailChangeRadius.getProgress();
				// Steps down by 500 with a floor of 500. For example, 1200 becomes 700, while 800
				// becomes 500 because 800 − 500 is below 500.
				if (radius > 500 && radius-500 >= 500){
					radius-=500;
				}else{
					radius = 500;
				}
				if (fenceCircle != null){
					fenceCircle.setRadius(radius);
				}				
				seekbarFenceDetailChangeRadius.setProgress(radius);
				tvFenceDetailFenceRadius.setText("半径:" + radius + "m");
			    adjustCamera(fenceCircle.getCenter(), seekbarFenceDetailChangeRadius.getProgress());
			}
			break;
		case R.id.tv_fence_detail_fence_plus:
			if (allowModify) {
				int radius = seekbarFenceDetailChangeRadius.getProgress();
				// Steps up by 500 with a ceiling of 300000. For example, 299800 becomes 300000.
				if (radius + 500 > 300000){
					radius = 300000;
				}else{
					radius +=500;
				}
				if (fenceCircle != null){
					fenceCircle.setRadius(radius);
				}				
				seekbarFenceDetailChangeRadius.setProgress(radius);
				tvFenceDetailFenceRadius.setText("半径:" + radius + "m");
			    adjustCamera(fenceCircle.getCenter(), seekbarFenceDetailChangeRadius.getProgress());
			}
			break;
		case R.id.tv_fence_detail_save:
			// In edit mode, the first press only unlocks the name and radius. The radio group
			// stays hidden, so the shape type cannot change, and a second press sends the change.
			if (!allowModify) {// 点击该按钮属于修改事件
				allowModify = true;
				tvFenceDetailSave.setText("保存");
				seekbarFenceDetailChangeRadius.setEnabled(true);
				tvFenceDetailInputFenceName.setEnabled(true);
			} else {
				
				saveOrUpdateFenceInServer();
			}
			break;
		case R.id.tv_fence_detail_select_fence_alarm_type:
			if (allowModify) {
				// The popup's callback replaces fenceType and its label; that value is what gets
				// sent on save.
				fenceAlarmTypePopup = new FenceAlarmTypePopup(
						 GoogleFenceDetailActivity.this, new OnSelectFenceTypeListener() {											
					@Override
					public void onSelectFenceType(FenceAlarmType type) {
						fenceType = type;
						tvFenceDetailSelectFenceAlarmType.setText(type.getAlarmName());
					}
				});
				fenceAlarmTypePopup.showAtLocation(tvFenceDetailSelectFenceAlarmType, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.tv_fence_detail_titlebar_title:
			// An existing fence stays tied to its device, so switching is refused in edit mode.
			if (editFence != null) {
				CommonUtils.showToast(this, "修改不能切换设备");
				return;
			}
			List<UserQuick.CardDetailedInfo> deviceList = MyApp.getInstance().DeviceList;
			List<UserQuick.CardDetailedInfo> targetList = new ArrayList<UserQuick.CardDetailedInfo>();
			// Skips devices with an empty coordinate, or with both coordinates parsing to exactly
			// 0, so the picker only offers devices that have a usable position.
			for(UserQuick.CardDetailedInfo dev : deviceList){
				if(TextUtils.isEmpty(dev.getLat()) || TextUtils.isEmpty(dev.getLon())){
					continue;
				}
				if(Double.parseDouble(dev.getLon()) == 0.000000 && Double.parseDouble(dev.getLat()) == 0.000000){
					continue;
				}
				targetList.add(dev);
			}
			if(targetList == null || targetList.size() <= 0) {
				CommonUtils.showToast(mContext, "无可用设备!");
				return;
			}
			carPopup = new DevListPopu(GoogleFenceDetailActivity.this,
					targetList, new DevResult() {
						@Override
						public void result(int state, UserQuick.CardDetailedInfo devInfo) {
							// Changes the app-wide selected device, whose IMEI the save request
							// reads, then recentres the circle on the new device.
							MyApp.getInstance().setSelectedDev(devInfo);
							if (!TextUtils.isEmpty(devInfo.getNumber())) {
								tvFenceDetailTitlebarTitle.setText(devInfo.getNumber());
							} else {
								tvFenceDetailTitlebarTitle.setText("未设置");
							}
							
							carLatLng = GoogleMapUtils.getGoogleLocation(
									devInfo.getLat(), devInfo.getLon());
							updateCarLocation(carLatLng);
						}
					});
			carPopup.showAtLocation(tvFenceDetailSave, Gravity.CENTER, 0, 0);
			break;
		}
	}

	private void saveOrUpdateFenceInServer() {
		// Checks run in order: admin rights, network, then a non-blank trimmed name. editFence
		// then chooses between add and modify.
		if (!CommonUtils.isAdmin()) {
			CommonUtils.showToast(this, "该账户无操作权限!");
			return;
		}
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
			return;
		}
		if (TextUtils.isEmpty(tvFenceDetailInputFenceName.getText().toString()
				.trim())) {
			CommonUtils.showToast(MyApp.getInstance(), "请输入围栏名称!");
			return;
		}
		if (editFence == null) {
			requestAddFenceInServer();
		} else {
			requestModifyFenceInserver();
		}
	}

	private void requestAddFenceInServer() {
		if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
			CommonUtils.showToast(getApplicationContext(), "网络未连接,请检查网络后重试!");
			return;
		}
		showWaitingDialog(this, "正在添加...");
		String fenceName = tvFenceDetailInputFenceName.getText().toString()
				.trim();
		// Cancels any earlier request so only one AllRequest is held at a time.
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		// The add command; onSuccessedResponse picks the response parser by this id, so both
		// places must agree.
		allRequest.setAllListener(DictateKey.KCommandAddFence, allListener);
		String imei = MyApp.getInstance().getSelectedDev().getImei();
        
		// Fields the chosen shape does not use stay as empty strings and radius stays 0. Type 1
		// sends all of them empty.
		String lat="",lon="",fance="";
		int radius=0;
		if(fenceTypeState==0){//圆形
			LatLng center = fenceCircle.getCenter();
			lat=center.latitude+"";
			lon=center.longitude+"";
			radius = seekbarFenceDetailChangeRadius.getProgress();			
		}else if(fenceTypeState==2){//多边形
			// Serialises vertices as longitude,latitude joined by ";". For example, (22.5,113.9)
			// and (22.6,114.0) become {"Polygon":"113.9,22.5;114.0,22.6"}, the format onMapReady
			// parses.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i <polygon.size(); i++) {
				if(i==0){
					sb.append(polygon.get(i).longitude + "," + polygon.get(i).latitude);
				}else{
					sb.append(";" + polygon.get(i).longitude + "," + polygon.get(i).latitude);
				}
	
			}
			fance = "{\"Polygon\":\"" + sb.toString() + "\"}";

		}
		// getAddFence takes latitude before longitude.
		allRequest.requestWithPackage(
				AllRequestData.getAddFence(imei, fenceName, fenceTypeState, fenceType.getAlarmId(),
						lat, lon, radius,"", fance));
	}

	/**
	 * Builds the same payload as requestAddFenceInServer, but sends it with the stored fence id
	 * "fid" and the update command.
	 */
	private void requestModifyFenceInserver() {
		if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
			CommonUtils.showToast(getApplicationContext(), "网络未连接,请检查网络后重试!");
			return;
		}
		showWaitingDialog(this, "正在修改围栏...");
		String fenceName = tvFenceDetailInputFenceName.getText().toString()
				.trim();
		//获取到设备IMEI
		String imei = MyApp.getInstance().getSelectedDev().getImei();
		String lat="",lon="",fance="";
		int radius=0;
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		// The modify command; it must match the branch in onSuccessedResponse.
		allRequest.setAllListener(DictateKey.KCommandUpdateFence, allListener);
		if(fenceTypeState==0){//圆形
			LatLng center = fenceCircle.getCenter();
			lat=center.latitude+"";
			lon=center.longitude+"";
			radius =seekbarFenceDetailChangeRadius.getProgress();			
		}else if(fenceTypeState==2){//多边形		

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i <polygon.size(); i++) {
				if(i==0){
					sb.append(polygon.get(i).longitude + "," + polygon.get(i).latitude);
				}else{
					sb.append(";" + polygon.get(i).longitude + "," + polygon.get(i).latitude);
				}
	
			}			
			fance = "{\"Polygon\":\"" + sb.toString() + "\"}";
		}
		
		// updataFence takes longitude before latitude, the reverse of getAddFence.
		allRequest.requestWithPackage(
				AllRequestData.updataFence(imei,fenceName, editFence.getInt("fid"),						
						fenceTypeState, lon, lat, radius, fenceType.getAlarmId(), fance,""));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still outstanding when the activity is destroyed.
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
	}

		
	/**
	 * Zoom comes from GoogleMapUtils.getZoom for the given radius, centred on the point.
	 */
	private void adjustCamera(LatLng centerLatLng, int range) {
		float zoom = GoogleMapUtils.getZoom(range);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoom));
	}

	/**
	 * Creates the marker on the first call and only moves it afterwards; a null location is
	 * ignored.
	 */
	private void addMyLocalMaker(LatLng location) {
		if (location != null) {
			if(myLocationMarker == null){
			myLocationMarker=	googleMap.addMarker(new MarkerOptions().title("myLocation")
					.anchor(0.5f, 0.5f).position(location).draggable(false)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point)));
			}else{
				myLocationMarker.setPosition(location);
			}
		}
	}
	private UserQuick.CardDetailedInfo devInfo;
	/**
	 * Parses the reply with the message type that matches the command id. A success code shows a
	 * toast, sets RESULT_OK and finishes. Any other code shows that code's error text, and a parse
	 * failure is only printed, leaving the activity open.
	 */
	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int requestCmdId,
				byte[] response) {
			dismissWaitingDialog();
			try {
				if (requestCmdId == DictateKey.KCommandAddFence) {
					User.ResponseFenceSet msg = User.ResponseFenceSet.parseFrom(response);
					if (msg.getCode().getNumber() == FBConstants.E_REQUEST_OK) {
						CommonUtils.showToast(GoogleFenceDetailActivity.this, "添加成功");
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						CommonUtils.showToast(GoogleFenceDetailActivity.this, FBConstants.getErrorText(msg.getCode().getNumber()));						
					}
				} else if (requestCmdId == DictateKey.KCommandUpdateFence) {
					User.SetFenceInfoResponse msg = User.SetFenceInfoResponse.parseFrom(response);
					if (msg.getCode().getNumber() == FBConstants.E_REQUEST_OK) {
						CommonUtils.showToast(GoogleFenceDetailActivity.this, "修改成功");
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						CommonUtils.showToast(GoogleFenceDetailActivity.this, FBConstants.getErrorText(msg.getCode().getNumber()));
					}
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String errorTip) {
			dismissWaitingDialog();
			CommonUtils.showToast(GoogleFenceDetailActivity.this, errorTip);
		}
	};

	@Override
	public void onMapClick(LatLng latLng) {
		// Taps are ignored while the form is locked. In circle mode a tap moves the centre and
		// keeps the current radius. In polygon mode it appends a vertex, adds its marker and
		// redraws the closed outline. Region mode does nothing.
		if (allowModify) {
			if(fenceTypeState== 0){
			int radius = seekbarFenceDetailChangeRadius.getProgress();
			setDrawCircle(latLng, radius);
			}else if(fenceTypeState == 1){
			}
			if(fenceTypeState== 2){
				// 封闭图形
				polygon.add(latLng);
				setPolygonMarker(latLng);
				setDrawLine(polygon);
			}
		}
	}

	// 切换围栏类型: 0 圆形, 1 行政区域, 2 多边形
	public void switchFence(int state){
		// State 0 clears the polygon and recentres a circle on the device. State 1 clears both
		// shapes. State 2 removes only the circle and keeps any existing vertices.
		if (state == 0) {
			getRidOfMarker(true);
			rlSetRadius.setVisibility(View.VISIBLE);
			// Returning to circle mode clears any polygon and recentres a circle of the set radius
			// on the device.
			setDrawCircle(carLatLng, seekbarFenceDetailChangeRadius.getProgress());
			llPolygonCancel.setVisibility(View.GONE);
			
		} else if (state == 1) {
			getRidOfMarker(true);
			if (fenceCircle != null){
				fenceCircle.remove();
				fenceCircle=null;
			}		
			rlSetRadius.setVisibility(View.GONE);			
			llPolygonCancel.setVisibility(View.GONE);
			
		} else if (state ==2){
			if (fenceCircle != null){
				fenceCircle.remove();
				fenceCircle=null;
			}						
			rlSetRadius.setVisibility(View.GONE);
			llPolygonCancel.setVisibility(View.VISIBLE);
		}
	}
	
	CityResult cityResult = new CityResult() {
		
		@Override
		public void result(int state,String city, String secondCity) {
			if (state ==0) {
				CommonUtils.showToast(mContext, city);
				tvProvinceCity.setText(city);
			}
		}
	};	

	/**
	 * Always removes the outline and every vertex marker. If isEmpty is true it also empties the
	 * vertex list; otherwise it drops only the last vertex. Callers redraw whatever remains.
	 */
	public void getRidOfMarker(boolean isEmpty ){
			if (polyline != null) {
				polyline.remove();
			}
			
			for(int i=0;i< polygonMarker.size();i++){
				polygonMarker.get(i).remove();
			}
			polygonMarker.clear();//清空点标记集合	
			if (isEmpty) {
				polygon.clear();
			}else if(polygon !=null && polygon.size()>0){
				polygon.remove(polygon.size()-1);
			}
			
	}
	
	/**
	 * Reuses the single fence circle when one exists and creates it otherwise, so there is never
	 * more than one. The fill alpha of 51 is about 20% opacity.
	 */
	public void setDrawCircle(LatLng location,int radius ){
		if (fenceCircle != null) {
			fenceCircle.setCenter(location);
			fenceCircle.setRadius(radius);
		} else {
			fenceCircle = googleMap.addCircle(new CircleOptions().center(location)
					.radius(radius)
					.fillColor(Color.argb(51, 0, 164, 228))
					.strokeColor(getResources().getColor(R.color.main_color))
					.strokeWidth(2));
		}
	}
	
	
	int color = Color.rgb(50, 205, 50);
	/**
	 * Fewer than two points draws nothing. Otherwise the line is replaced with all vertices plus
	 * the first one again, closing the ring. For example, A, B, C is drawn as A, B, C, A.
	 */
	public void setDrawLine(List<LatLng> polygon){
		//当坐标集合的大小大于等于2
		if(polygon!=null &&polygon.size()<2){return;}
 
			if (polyline != null) {
				polyline.remove();
			}
			polyline = googleMap.addPolyline(new PolylineOptions()
					.addAll(polygon)							
					.add(polygon.get(0)).width(8).color(color));
		}
	
	/**
	 * Adds one marker for a tapped vertex and records it so that clear and undo can remove it.
	 */
	public void setPolygonMarker(LatLng latLng){
		//绘制点标记
		marker = googleMap.addMarker(new MarkerOptions().position(latLng).draggable(false)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_polygon)));
		polygonMarker.add(marker);
	}
	/**
	 * Appends a marker for every vertex, so callers clear polygonMarker first to avoid duplicates.
	 * It then fits the camera to the vertices with 30 px padding. An empty list makes
	 * LatLngBounds.Builder.build throw IllegalStateException.
	 */
	public void setPolygonArrMarker(List<LatLng> polygon){
		//绘制标记
		LatLngBounds.Builder bounds = new LatLngBounds.Builder();// 经纬度包含类
		for (int i = 0; i < polygon.size(); i++) {
			bounds.include(polygon.get(i));// 把所有的值放入
		 marker = googleMap .addMarker(new MarkerOptions().position(polygon.get(i)).draggable(false)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_polygon)));
		 polygonMarker.add(marker);
		}
		
		LatLngBounds bound = bounds.build();// 该包含类建立的边界
		// 把能构成边界的点集和   移动到看得到各个点
		googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bound, 30));// 该方法的第一个参数是边界，第二个参数是边界内容距离地图的距离
	
		 
	}
	/**
	 * Enables or disables every child of the group.
	 */
	private void setRadioGroup(RadioGroup radioGroup, boolean isClick) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(isClick);
        }
    }
	
}
