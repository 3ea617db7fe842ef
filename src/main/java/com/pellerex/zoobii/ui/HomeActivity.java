/*
 * Hosts the main screen, a drawer layout whose content frame holds a MapFragment that this
 * activity feeds with device data from the server. On start it can request the full device list;
 * the reply is stored in MyApp, split into groups by findDeviceListInGroup, and followed by a
 * sub-account request and a full UI refresh. While the screen is resumed, a Timer sends a sync
 * request every 10 seconds and a handler loop ticks a shared countdown once a second for the
 * fragment's refresh display; onStop stops both. One listener, allListener, handles all three
 * server replies by command key, and the activity also registers push tags on a worker thread and
 * manages offline map downloads.
 */
package com.pellerex.zoobii.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.net.SyncDataRequest;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.contacts.UserAdminActivity;
import com.pellerex.zoobii.ui.dev_add.DeviceAddActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleMapFragment;
import com.pellerex.zoobii.ui.menu.DevAddGroupActivity;
import com.pellerex.zoobii.ui.menu.GroupAdminActivity;
import com.pellerex.zoobii.ui.menu.RecycleBinActivity;
import com.pellerex.zoobii.ui.userswitching.TestInterfaceActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.DevInfoMethod;
import com.pellerex.zoobii.utils.SdCacheDirUtils;
import com.pellerex.zoobii.view.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class HomeActivity extends BaseActivity {
    /**
     * Set in onCreate, so it refers to the most recently created instance of this activity.
     */
    public static FragmentActivity instance;
    private AllRequest allRequest;
    private SyncDataRequest syncDataRequest;
    User.GroupInfo.Builder group;
    /**
     * Flat list of all devices, replaced on every list or sync reply and again by ArrayInit, where
     * it is rebuilt in online, sleep, other order.
     */
    private List<User.CardInfo_new> groupCarInfo;
    /**
     * 此Activity的子Fragment,只有fragment加载完成才能访问数据 所有更新UI的最好放在fragment中操作
     */
    private static MapFragment mapFragment;
    /**
     * 返回键按下的时间
     */
    private long keyPressTime = 0;
    /**
     * onStart requests the device list only while this is false; onCreate clears it and onStop
     * sets it from CommonUtils.isAppOnForeground, so that check decides whether the next onStart
     * reloads.
     */
    public static boolean isAppRunOnForeground = false;
    /**
     * 此页面一个周期性请求在线
     */
    private Timer requestOnLineTimer = null;

    private CustomProgressDialog progressDialog;

    private OfflineMapManager mDownMapManager = null;
    private String TAG = "离线地图";

    private GoogleMapFragment googleMapFragment;
    private DrawerLayout mDrawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById, and the offline manager is built with
        // mOfflineMapListener so every download status reaches that listener.
        setContentView(R.layout.content_frame);
        instance = this;

        initJpushAliasAndTag();
        mDownMapManager = new OfflineMapManager(this, mOfflineMapListener);

        mDrawerLayout = findViewById(R.id.id_drawerLayout);
        // On finger-up anywhere on the drawer layout the fragment's popup is closed; returning
        // false leaves the touch unconsumed so the drawer still handles its own gestures.
        mDrawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case (MotionEvent.ACTION_DOWN):
                        break;
                    case (MotionEvent.ACTION_UP):
                        updatePopupWindow();
                        break;
                }
                return false;
            }
        });

        // The fragment field is static and is replaced on each onCreate; MyHandler and the update
        // methods reach the fragment through it.
        mapFragment = new MapFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                mapFragment).commit();

        /**
         * 当调此Activity时，isAppRunOnForeground=false
         */
        isAppRunOnForeground = false;


    }

    /**
     * Flips the left drawer between open and closed and closes the fragment popup in either case.
     */
    public void toggle() {
        boolean isOpen = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
        if (isOpen) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
        updatePopupWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonUtils.LogKevin("主页", "isAppRunOnForeground:" + isAppRunOnForeground, this);
        if (!isAppRunOnForeground) {
            requestDeviceList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 进入当前页面请求最新数据
         */

        if (requestOnLineTimer == null) {



            // Resets the countdown to 10, and removing the callbacks first keeps a single runnable
            // chain posted at a time.
            MyApp.getInstance().countdown = 10;
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);

            startBackgroundTimer();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 首页切换到后台,取消联网请求
     */
    @Override
    protected void onStop() {
        super.onStop();

        /**
         * 停止请求最新数据
         */
        stopBackgroundTimer();

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        // Recorded here so the next onStart can decide whether to reload the device list.
        isAppRunOnForeground = CommonUtils.isAppOnForeground(this);


    }

    /**
     * Static handler holding the activity only weakly; message 1 is the once-a-second tick passed
     * to the fragment through the static field, and message 2 is the delayed push-registration
     * retry posted by tagAliasCallback.
     */
    public static class MyHandler extends Handler {
        //注意下面的“static”,不然会导致内存泄漏
        WeakReference<Activity> mWeakReference;

        public MyHandler(Activity activity) {
            mWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = mWeakReference.get();
            if (activity != null) {
                if (msg.what == 1) {
                    if (mapFragment != null && mapFragment.isAdded()) {
                        mapFragment.updateRefreshTime();
                    }
                } else if (msg.what == 2) {
                    // Runs the tag registration again; initJpushAliasAndTag reads the tag from
                    // MyApp rather than from the activity.
                    HomeActivity homeActivity = new HomeActivity();
                    homeActivity.initJpushAliasAndTag();
                }
            }
        }
    }

    /**
     * Created during field initialisation, which Android runs on the main thread, so the handler
     * posts to the main looper.
     */
    final MyHandler handler = new MyHandler(HomeActivity.this);

    /**
     * Ticks once a second: decrement the countdown, notify the fragment, wrap 0 back to 10,
     * re-post itself. From 10 the tenth tick reaches 0 and resets it to 10; it keeps running until
     * onStop removes it.
     */
    Runnable runnable = new Runnable() {


        @Override
        public void run() {
            // handler自带方法实现定时器
            MyApp.getInstance().countdown--;
            handler.sendEmptyMessage(1);
            if (MyApp.getInstance().countdown == 0) {
                MyApp.getInstance().countdown = 10;
            }
            handler.postDelayed(this, 1000);

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers are already stopped in onStop; only the offline map manager is released here.
        if (mDownMapManager != null) {
            mDownMapManager.stop();
            mDownMapManager.destroy();
        }
    }

    // 添加车辆
    public void operate(View v) {

        switch (v.getId()) {
            case R.id.deviceAddbtn:
                addDevice();
                break;
            case R.id.device_modify_btn:
                modifyDevice(v);
                break;
            default:
                break;
        }
    }

    /**
     * Only admin accounts may add a device. Every screen launched from here uses request code 103,
     * so any of them returning RESULT_OK makes onActivityResult reload the device list.
     */
    public void addDevice() {

        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(this, "该账户无权限");
            return;
        }
        Intent intent = new Intent(HomeActivity.this,
                DeviceAddActivity.class);
        startActivityForResult(intent, 103);// startactivityforresult

    }

    public void RecycleBin() {

        Intent intent = new Intent(HomeActivity.this,
                RecycleBinActivity.class);
        startActivityForResult(intent, 103);// startactivityforresult

    }

    public void UserAdmin() {

        Intent intent = new Intent(HomeActivity.this,
                UserAdminActivity.class);
        startActivityForResult(intent, 103);// startactivityforresult

    }

    public void DevGroupAdmin() {

        Intent intent = new Intent(HomeActivity.this,
                GroupAdminActivity.class);
        startActivityForResult(intent, 103);// startactivityforresult

    }

    public void DevAddGroup() {

        Intent intent = new Intent(HomeActivity.this,
                DevAddGroupActivity.class);
        startActivityForResult(intent, 103);// startactivityforresult

    }

    public void DevSwtich() {

        Intent intent = new Intent(HomeActivity.this,
                TestInterfaceActivity.class);
        startActivityForResult(intent, 103);// startactivityforresult

    }

    // 时修改车辆
    private void modifyDevice(View v) {
        int index = (int) v.getTag();
        User.CardInfo_new item = null;
        if (mapFragment.stateIndex == 1) {
            item = mapFragment.onLineList.get(index);
        } else if (mapFragment.stateIndex == 2) {
            item = mapFragment.onParkingList.get(index);
        } else if (mapFragment.stateIndex == 3) {
            item = mapFragment.onOffList.get(index);
        }
        if (item != null) {
            Intent intent = new Intent(HomeActivity.this, DeviceAddActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("device_num", item.getNumber());
            bundle.putString("device_imei", item.getImei());
            if (item.getSomeinfo().getDevPhone() != null) {
                bundle.putString("device_phone", item.getSomeinfo().getDevPhone());
            }

            // This is the position in the shown list, not an id from the server.
            bundle.putInt("device_id", index);
            bundle.putInt("device_status", item.getSomeinfo().getState().getNumber());

            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, 103);// startactivityforresult
        }
    }

    /**
     * Returns false when the package manager throws NameNotFoundException, true otherwise.
     */
    private boolean isPkgInstalled(String pkgName) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 103 && resultCode == RESULT_OK) {
            requestDeviceList();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press closes the drawer; pressing twice within 2000 ms exits. First press at
        // time t shows the toast and stores t; a press at t+1500 finishes, while one at t+2500
        // shows the toast again and stores the new time. Returning true stops the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            mDrawerLayout.closeDrawer(Gravity.LEFT);
            if ((System.currentTimeMillis() - keyPressTime) > 2000) {
                Toast.makeText(HomeActivity.this, R.string.press_again_exit,
                        Toast.LENGTH_SHORT).show();
                keyPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * 更新页面UI
     */
    private void updateAllUI() {

        // The fragment is updated only while attached; otherwise the update is dropped and logged.
        if (mapFragment != null) {

            if (mapFragment.isAdded()) {
                mapFragment.updateUI();

            } else {
                Log.i("FbUI", "mapFragment: not isAdded");
            }
        }

    }

    /**
     * 更新页面UI
     */
    private void updateAllUi4Background() {

        // Same guard as updateAllUI but calls the fragment's background variant, used for the
        // periodic sync reply.
        if (mapFragment != null) {

            if (mapFragment.isAdded()) {
                mapFragment.updateUI4Background();

            } else {
                Log.i("FbUI", "mapFragment: not isAdded");
            }
        }

    }

    /**
     * 更新弹窗
     */
    private void updatePopupWindow() {

        // The popup is closed only while the fragment is attached.
        if (mapFragment.isAdded()) {
            mapFragment.closePopupWindow();
        }

    }

    /**
     * 请求设备列表
     */
    public void requestDeviceList() {
        // Without a network it only shows a toast and returns, so no dialog is shown.
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(),
                    getString(R.string.network_hints));
            return;
        }

        showWaitingDialog(mContext, "正在获取设备列表...");

        // Any request still pending in this field is cancelled so only one AllRequest is active;
        // requestJuniorAccountList reuses the same field.
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(DictateKey.KCommandDeviceList,
                allListener);
        allRequest
                .requestWithPackage(AllRequestData.getDownLoadCarInfo());

    }

    //请求子账号列表
    private void requestJuniorAccountList() {
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(DictateKey.Kcommand_DownAccount,
                allListener);
        allRequest
                .requestWithPackage(AllRequestData.getDownAcount());
    }

    private Context mContext = this;

    private TimerTask onLineTask;

    /**
     * 开始周期联网请求在线
     */
    public void startBackgroundTimer() {
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(),
                    getString(R.string.network_hints));
            return;
        }
        //开始联网请求第于10秒请求一次在线信息
        requestOnLineTimer = new Timer();
        onLineTask = new TimerTask() {

            @Override
            public void run() {
                CommonUtils.LogKevin("FbNetWork", "-----请求定时在线车辆信息", "");
                if (MyApp.getInstance().DevInfos != null && MyApp.getInstance().DevInfos.size() > 0) {
                    CommonUtils.LogKevin("bug排查", "---->申请前数量" + MyApp.getInstance().DevInfos.size(), this);
                    syncDataRequest = new SyncDataRequest(DictateKey.KCommandDeviceListPeriodRequest, allListener);
                    syncDataRequest.requestWithPackage(AllRequestData.getCardDataSync(DevInfoMethod.getImeis()));

                }
            }
        };
        // First run after 10 seconds, then every 10 seconds until stopBackgroundTimer cancels it.
        requestOnLineTimer.schedule(onLineTask, 10 * 1000, 10 * 1000);
    }


    List<User.GroupCar_new> newGroupCar;
    /**
     * Working lists for findDeviceListInGroup; ArrayInit empties them at the start of each call.
     */
    List<User.CardInfo_new> devOnline = new ArrayList<>();
    List<User.CardInfo_new> devParking = new ArrayList<User.CardInfo_new>();
    List<User.CardInfo_new> devOffline = new ArrayList<User.CardInfo_new>();
    List<User.GroupInfo> groupInfo;

    /**
     * 此根据group对车辆数据进行分组
     */
    public List<User.GroupCar_new> findDeviceListInGroup(List<User.CardInfo_new> DevInfos) {

        // ArrayInit gives groupCarInfo a new list instead of clearing it; callers pass the old
        // groupCarInfo in as DevInfos, so clearing it would empty the input being iterated.
        ArrayInit();

        for (User.CardInfo_new item : DevInfos) {

            int state = item.getSomeinfo().getState().getNumber();
            if (state == FBConstants.KDeviceOnLine) {
                devOnline.add(item);
            } else if (state == FBConstants.KDeviceSleep) {
                devParking.add(item);
            } else {
                devOffline.add(item);
            }
        }

        groupCarInfo.addAll(devOnline);
        groupCarInfo.addAll(devParking);
        groupCarInfo.addAll(devOffline);

        groupInfo = MyApp.getInstance().DevGroupInfos;

        newGroupCar = new ArrayList<User.GroupCar_new>();

        for (int i = 0; i < groupInfo.size(); i++) {

            User.GroupCar_new.Builder customGroup = User.GroupCar_new.newBuilder().setGid(groupInfo.get(i).getGid()).setGname(groupInfo.get(i).getName());

            for (int j = 0; j < groupCarInfo.size(); j++) {
                if (groupInfo.get(i).getGid() == Long.parseLong(groupCarInfo.get(j).getSomeinfo().getGroupid())) {
                    customGroup.addInfo(groupCarInfo.get(j));
                }
            }
            newGroupCar.add(customGroup.build());
        }
        return newGroupCar;
    }

    public void ArrayInit() {
        groupCarInfo = new ArrayList<User.CardInfo_new>();
        devOnline.clear();
        devParking.clear();
        devOffline.clear();
    }

    /**
     * 关闭周期性请求在线车辆接口
     */

    public void stopBackgroundTimer() {

        if (requestOnLineTimer != null) {

            requestOnLineTimer.cancel();
            requestOnLineTimer = null;

            onLineTask.cancel();
            onLineTask = null;
        }

    }


    /**
     * 下载离线地图
     *
     * @param cityName
     */
    public void downloadOfflineMap(String cityName) {

        if (CommonUtils.getNetworkype(this)) {
            List<OfflineMapCity> downList = mDownMapManager.getDownloadOfflineMapCityList();
            for (OfflineMapCity city : downList) {
                Log.e(TAG, "已经下载到了的省份" + city.getCity());
                if (city.getCity().equals(cityName)) {
                    return;
                }
            }
        } else {
            return;
        }

        try {
            MapsInitializer.sdcardDir = SdCacheDirUtils.getSdCacheDir("offlineMap");
            mDownMapManager.downloadByCityName(cityName);
        } catch (AMapException e) {
            e.printStackTrace();
        }

    }


    /**
     * 离线地图下载回调
     */
    private OfflineMapManager.OfflineMapDownloadListener mOfflineMapListener = new OfflineMapManager.OfflineMapDownloadListener() {
        @Override
        public void onDownload(int status, int completeCode, String downName) {

            Log.e(TAG, "地图下载  回调");

            switch (status) {
                case -1:
                    Log.e(TAG, "download:  ERROR " + downName);
                    break;
                case 0:
                    Log.e(getClass().getSimpleName(), "download: " + completeCode + "%," + downName);
                    break;
                case 1:
                    Log.e("amap-unzip", "unzip: " + completeCode + "%," + downName);
                    break;
                case 2:
                    Log.e("amap-waiting", "WAITING: " + completeCode + "%," + downName);
                    break;
                case 3:
                    Log.e("amap-pause", "pause: " + completeCode + "%," + downName);
                    break;
                case 4:
                    Log.e(TAG, "地图下载成功");

                    break;
                case 101:
                    Log.e(TAG, "download:  EXCEPTION_NETWORK_LOADING " + downName);

                    break;
                case 102:
                    Log.e(TAG, "download:  EXCEPTION_AMAP " + downName);

                    break;
                case 103:
                    Log.e(TAG, "download:  EXCEPTION_SDCARD " + downName);

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCheckUpdate(boolean hasNew, String name) {
            Log.e(TAG, "检查更新");
            if (hasNew) {
                Log.e(TAG, "检查更新有更新");
            } else {
                Log.e(TAG, "检查更新无更新");
            }
        }

        @Override
        public void onRemove(boolean success, String name, String describe) {
            Log.e(TAG, "删除");
        }
    };


    /**
     * 请求设备列表回调
     */
    FBAllListener allListener = new FBAllListener() {

        @Override
        public void onSuccessedResponse(int cmd, byte[] body) {

            dismissWaitingDialog();

            try {
                if (cmd == DictateKey.KCommandDeviceList) {
                    User.GetGroupCarInfo_newResponse devInfo = User.GetGroupCarInfo_newResponse
                            .parseFrom(body);
                    if (devInfo.getCode().getNumber() == FBConstants.E_REQUEST_OK) {

                        // For the full list, groups are collected with the default-named group
                        // first and all their devices flattened into one list.
                        groupCarInfo = new ArrayList<User.CardInfo_new>();

                        List<User.GroupInfo> groupData = new ArrayList<>();
                        for (int i = 0; i < devInfo.getGroupsInfoCount(); i++) {

                            group = User.GroupInfo.newBuilder().setGid(devInfo.getGroupsInfo(i).getGid()).setName(devInfo.getGroupsInfo(i).getGname());

                            // 默认分组排在最前
                            if (devInfo.getGroupsInfo(i).getGname().equals("默认分组")) {

                                // Inserting at index 0 moves the match to the front: groups X,
                                // default, Y become default, X, Y.
                                groupData.add(0, group.build());
                            } else {
                                groupData.add(group.build());
                            }
                            groupCarInfo.addAll(devInfo.getGroupsInfo(i).getInfoList());
                        }

                        // DevGroupInfos must be stored before findDeviceListInGroup runs, because
                        // that method reads the groups from MyApp.
                        MyApp.getInstance().DevGroupInfos = groupData;
                        MyApp.getInstance().DevInfos = groupCarInfo;

                        MyApp.getInstance().newGroupCar = findDeviceListInGroup(groupCarInfo);

                        requestJuniorAccountList();
                        updateAllUI();

                    } else {
                        CommonUtils.showToast(HomeActivity.this, FBConstants.getErrorText(devInfo.getCode().getNumber()));
                    }
                } else if (cmd == DictateKey.KCommandDeviceListPeriodRequest) {

                    // Each sync reply restarts the displayed countdown at 10 so it lines up with
                    // the next sync.
                    MyApp.getInstance().countdown = 10;

                    User.CardDataSync_newResponse cardDataSync = User.CardDataSync_newResponse.parseFrom(body);

                    if (cardDataSync.getResult().getNumber() == FBConstants.E_REQUEST_OK) {

                        // A sync reply replaces only the device list; groups stay as loaded by the
                        // last full list reply.
                        groupCarInfo = cardDataSync.getCarInfoList();

                        MyApp.getInstance().DevInfos = groupCarInfo;

                        MyApp.getInstance().newGroupCar = findDeviceListInGroup(groupCarInfo);
                        // Posted to the main thread because the fragment changes its views in this
                        // update.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateAllUi4Background();
                            }
                        });


                    } else {
                        CommonUtils.showToast(HomeActivity.this, FBConstants.getErrorText(cardDataSync.getResult().getNumber()));
                    }
                } else if (cmd == DictateKey.Kcommand_DownAccount) {

                    UserQuick.DownAccountInfoResponse downAccount = UserQuick.DownAccountInfoResponse
                            .parseFrom(body);

                    // The sub-account reply is stored only when its code is OK; any other code is
                    // dropped without a message.
                    if (downAccount.getCode().getNumber() == FBConstants.E_REQUEST_OK) {

                        MyApp.getInstance().downAccount = downAccount;
                    }

                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailResponse(String reason) {
            // Failures only close the dialog and log the reason; no retry is made here.
            dismissWaitingDialog();
            CommonUtils.LogKevin("kevin", "-----Sync>" + reason, "");
        }
    };

    /**
     * Runs on a new thread: init the push SDK, clear notifications, then set tags. The TreeSet
     * keeps tags sorted and unique; it holds MyApp's currentTag when set plus "android", and the
     * result arrives in tagAliasCallback.
     */
    public void initJpushAliasAndTag() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                //JPushInterface 的debug模式
                JPushInterface.setDebugMode(true);

                //初始化SDK
                JPushInterface.init(MyApp.getInstance());

                //清除通知栏
                JPushInterface.clearAllNotifications(MyApp.getInstance());

                Set<String> tags = new TreeSet<String>();
                if (MyApp.getInstance().currentTag != null) {
                    tags.add(MyApp.getInstance().currentTag);
                }
                tags.add("android");
                JPushInterface.setTags(MyApp.getInstance(), tags, tagAliasCallback);


            }
        }).start();


    }

    /**
     * Builds a map from each province name to its city names, skipping the entry with the fixed
     * overview name; it uses its own OfflineMapManager with no listener.
     */
    private HashMap<String, List<String>> initProviceCities() {
        final HashMap<String, List<String>> cache = new HashMap<String, List<String>>();
        OfflineMapManager offlineMapManager = new OfflineMapManager(this, null);
        ArrayList<OfflineMapProvince> offlineMapProvinceList = offlineMapManager.getOfflineMapProvinceList();
        for (int i = 0; i < offlineMapProvinceList.size(); i++) {
            OfflineMapProvince province = offlineMapProvinceList.get(i);
            String provinceStr = province.getProvinceName();
            if ("全国概要图".equals(provinceStr)) {
                continue;
            }
            List<String> cityStrList = new ArrayList<String>();

            ArrayList<OfflineMapCity> cityList = province.getCityList();
            for (int j = 0; j < cityList.size(); j++) {
                OfflineMapCity city = cityList.get(j);
                cityStrList.add(city.getCity());
            }
            cache.put(provinceStr, cityStrList);
        }
        return cache;
    }

    /**
     * Code 0 is success; 6002, logged as a timeout, schedules handler message 2 after 60000 ms to
     * rerun the registration; any other code is only logged.
     */
    TagAliasCallback tagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    CommonUtils.LogKevin("Jpush", "Set tag and alias success", "");
                    break;

                case 6002:
                    CommonUtils.LogKevin("Jpush", "Failed to set alias and tags due to timeout. Try again after 60s.", "");
                    //延迟60秒来调用Handler设置别名
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessageDelayed(msg, 1000 * 60);
                    break;

                default:

                    CommonUtils.LogKevin("Jpush", "Failed with errorCode = " + code, "");
            }
        }
    };
}
