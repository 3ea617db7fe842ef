/*
 * Shows a street-level panorama at the position of the device currently selected in MyApp, and
 * labels it with that device's number and address. onCreate first makes sure the application-wide
 * BMapManager exists, then inflates the layout, fills the labels and loads the panorama. onDestroy
 * releases the panorama view. A failed SDK key or network check only produces a toast.
 */
package com.pellerex.zoobii.ui.street;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.lbsapi.tools.CoordinateConverter;
import com.baidu.lbsapi.tools.Point;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 全景SDK初始化并关联PanoramaView，显示所选设备位置的街景
 */
public class BaiduStreetActivity extends BaseActivity {

	private PanoramaView mPanoView;
	private static final String LTAG = "BaiduPanoSDKDemo";
	private TextView street_tvplate, street_tvaddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so that the shared manager is already initialised when the
		// layout's PanoramaView is created.
		initBMapManager();
		setContentView(R.layout.activity_baidustreet);
		super.init("街景", false, "");
		initView();
		initPanorama(); 
	}

	private void initBMapManager() {
		MyApp app = (MyApp) this.getApplication();
		// The manager lives on the application object, so it is created and initialised only on
		// the first visit and later instances reuse it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(app);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init(new MyGeneralListener());
		}
	}

	private void initView() {
		mPanoView = findViewById(R.id.panorama);
		street_tvplate= findViewById(R.id.activity_baidustreet_tvplate);
		street_tvaddress= findViewById(R.id.activity_baidustreet_tvaddress);
		// Each label is a string-resource prefix followed by the device field, and getSelectedDev
		// must return a device or this throws.
		street_tvplate.setText(getString(R.string.plate)+MyApp.getInstance()
			.getSelectedDev().getNumber());
		street_tvaddress.setText(getString(R.string.address)+MyApp.getInstance()
			.getSelectedDev().getAddr());
	}

	/**
	 * 根据所选设备的坐标设置全景对象
	 */
	private void initPanorama() {
		mPanoView.setShowTopoLink(true);
		mPanoView.setPanoramaViewListener(new PanoramaViewListener() {

			@Override
			public void onLoadPanoramaBegin() {
				Log.i(LTAG, "onLoadPanoramaStart...");
			}

			@Override
			public void onLoadPanoramaEnd(String json) {
				Log.i(LTAG, "onLoadPanoramaEnd : " + json);
			}

			@Override
			public void onLoadPanoramaError(String error) {
				Log.i(LTAG, "onLoadPanoramaError : " + error);
			}

			@Override
			public void onMessage(String msgName, int msgType) {
			}

			@Override
			public void onCustomMarkerClick(String key) {
			}

			@Override
			public void onDescriptionLoadEnd(String json) {
			}

			@Override
			public void onMoveEnd() {
			}

			@Override
			public void onMoveStart() {
			}

		});
		// Longitude and latitude arrive as strings, and Double.valueOf throws if either is null or
		// not numeric, so a device without a valid position makes onCreate fail.
		String lon=MyApp.getInstance()
				.getSelectedDev().getLon();
		String lat=MyApp.getInstance()
				.getSelectedDev().getLat();
		Point pointG=new Point(Double.valueOf(lon),Double.valueOf(lat));
		// The stored position is treated as GCJ-02 and converted into the panorama SDK's
		// coordinate system, then passed as x for longitude and y for latitude.
		Point pointLL = CoordinateConverter.converter(CoordinateConverter.COOR_TYPE.COOR_TYPE_GCJ02,pointG);
		mPanoView.setPanorama(pointLL.x, pointLL.y,2);
		
		/* 调整清晰度 */
		mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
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
		// The panorama view is torn down before the superclass finishes destruction.
		mPanoView.destroy();
		super.onDestroy();
	}

	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetPermissionState(int iError) {
			// Any non-zero code from the SDK's permission check is reported only as a toast, and
			// the activity keeps running.
			if (iError != 0) {
				CommonUtils.showToast(MyApp.getInstance(), "请检查网络或授权key!");
			}
		}
	}

}
