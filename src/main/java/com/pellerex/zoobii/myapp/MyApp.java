/*
 * Application subclass that holds process-wide session state as public fields: login, profile,
 * device and group lists, the chosen device and the last location. It also starts the
 * crash-report, xUtils, speech and map SDKs when the process starts. Other code reaches the single
 * object through getInstance(), which returns null until onCreate has run. AllRequest builds its
 * main-thread Handler from getInstance(), so requests must not be created before onCreate.
 */
package com.pellerex.zoobii.myapp;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.iflytek.cloud.SpeechUtility;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.utils.CommonUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;

import org.xutils.x;

public class MyApp extends Application {
	/**
	 * Not set anywhere in this class.
	 */
	public int verId;
	private double mLocationLat;
	private double mLocationLng;
	public List<UserQuick.CardDetailedInfo> DeviceList;
	public List<UserQuick.GroupDevice> newGroupDev;
	public List<UserQuick.GroupCarInfo> GroupInfos;
	public String currentAccount, currentPwd;// 登录
	public String currentName; // 用户名字
	public String currentEmail, currentPhone, currentCity, currentTag; // 个人信息.

	public List<User.GroupInfo> DevGroupInfos;
	public List<User.CardInfo_new> DevInfos;
	public List<User.GroupCar_new> newGroupCar;

	public int countdown = 10;
	/**
	 * Assigned in onCreate and never cleared, so it holds the one Application object for the life
	 * of the process.
	 */
	private static MyApp sInstance;

	public User.CardInfo_new currentDevice; // 当前选中设备.
	public UserQuick.CardDetailedInfo SelectedDev;// 详细设备信息
	public UserQuick.DownAccountInfoResponse downAccount; // 下载的服务端账户信息

	public MyApp() {
	}

	/**
	 * Resets the login and selection state on logout. currentEmail, downAccount, the device and
	 * group lists, countdown and the location are left as they are.
	 */
	public void clearAppData() {
		currentAccount = null;
		currentPwd = null;
		currentName = null;
		setCurrentDevice(null);
		setSelectedDev(null);
		currentPhone = null;
		currentCity = null;
		currentTag = null;
	}

	/**
	 * Created lazily by initEngineManager and kept for reuse.
	 */
	public BMapManager mBMapManager = null;

	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run right after super.attachBaseContext, before any class from a secondary dex is
		// loaded.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		x.Ext.init(this);
		x.Ext.setDebug(false);
		// Set before initEngineManager, which reads it through getInstance() and passes it to
		// showToast on failure. Moving this line later would hand those calls a null.
		MyApp.sInstance = this;
		// 保存cookie
		CookieManager cookieManager = new CookieManager();
		// Installs a process-wide cookie store, so cookies set by any java.net HTTP response are
		// kept for later requests in this process.
		CookieHandler.setDefault(cookieManager);
		StringBuffer param = new StringBuffer();
		param.append("appid=" + "YOUR_IFLYTEK_APP_ID");
		param.append(",");
		param.append("engine_mode=msc");
		SpeechUtility.createUtility(MyApp.this, param.toString());
		initEngineManager(getInstance());
	}

	/**
	 * Returns null if called before onCreate.
	 */
	public static synchronized MyApp getInstance() {
		return sInstance;
	}

	public int getAppVersion() {
		// -1 signals that the package lookup failed.
		int versionCode = -1;
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public String getAppVersionName() {
		// Returned unchanged when the lookup fails, so callers get an empty string rather than an
		// exception.
		String versionName = "";
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public User.CardInfo_new getCurrentDevice() {
		return currentDevice;
	}

	public void setCurrentDevice(User.CardInfo_new currentDevice) {
		this.currentDevice = currentDevice;
	}

	public UserQuick.CardDetailedInfo getSelectedDev() {
		return SelectedDev;
	}

	public void setSelectedDev(UserQuick.CardDetailedInfo selectedDev) {
		this.SelectedDev = selectedDev;
	}

	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetPermissionState(int iError) {
		}

	}

	public void initEngineManager(Context context) {
		// Reuses an existing manager; init below still runs on every call.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		// A false result from init only shows a toast. The manager is kept and the app carries on.
		if (!mBMapManager.init(new MyGeneralListener())) {
			CommonUtils.showToast(sInstance, "百度街景初始换失败!");
		}
	}

	public double getmLocationLat() {
		return mLocationLat;
	}

	public void setmLocationLat(double mLocationLat) {
		this.mLocationLat = mLocationLat;
	}

	public double getmLocationLng() {
		return mLocationLng;
	}

	public void setmLocationLng(double mLocationLng) {
		this.mLocationLng = mLocationLng;
	}
}
