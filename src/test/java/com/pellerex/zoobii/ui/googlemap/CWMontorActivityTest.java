/*
 * Drives the AMap monitor activity under Robolectric against a Backend from TestSupport, clicking
 * its views and checking toasts, markers, started screens and the backend's counters. Each test
 * first calls start. start logs in as "boss" with manager rights and grants fine location. It
 * builds the activity to the resumed state and waits up to 15 s for the expected marker count and
 * for the group tree. Small helpers find views, markers by IMEI title, info-window children, popup
 * contents and the next started activity, so each test reads as a chain of clicks and expected
 * results. Steps within a test depend on state left by earlier steps, such as the selected device
 * and the manager preference.
 */
package com.pellerex.zoobii.ui.googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.TestSupport;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.UserQuick.CardDetailedInfo;
import com.pellerex.zoobii.proto.UserQuick.GroupDevice;
import com.pellerex.zoobii.utils.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

// The monitor and its drawer menu against the stand-in backend, logged in as LoginActivity leaves it.
@RunWith(RobolectricTestRunner.class)
public class CWMontorActivityTest {
	/**
	 * Markers carry the device IMEI as their title, which is how marker() finds each car.
	 */
	static final String D1 = "868120000000001", D2 = "868120000000002", D3 = "868120000000003";
	/**
	 * Created lazily in start unless a test built and altered it first, as the no-devices test
	 * does by clearing all devices before calling start.
	 */
	private Backend backend;
	private ActivityController<CWMontorActivity> ctl;
	private CWMontorActivity a;
	private AMap map;

	/**
	 * markers is the number of on-screen markers to wait for; the wait also needs
	 * MyApp.newGroupDev to be non-null, so the group tree is loaded before any assertion reads it.
	 */
	private void start(int markers) throws Exception {
		if (backend == null) backend = TestSupport.backend();
		MyApp.getInstance().currentAccount = "boss";
		// The tag is the boss account id as a string; the logout test compares the push tags
		// against this value.
		MyApp.getInstance().currentTag = String.valueOf(backend.account("boss").id);
		// Manager rights on; tests later set this to false to reach the no-permission toasts.
		CommonUtils.setPreferences("manager", true);
		// Granted before the activity is built, so it already holds the permission when created.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ctl = Robolectric.buildActivity(CWMontorActivity.class).setup();
		a = ctl.get();
		map = ((MapView) v(R.id.map)).getMap();
		TestSupport.waitFor(() -> map.getMapScreenMarkers().size() == markers && MyApp.getInstance().newGroupDev != null, 15000);
	}

	@After
	public void tearDown() {
		// ctl is null once a test has destroyed the activity itself, so there is nothing left to
		// pause.
		if (ctl != null) ctl.pause();
	}

	private View v(int id) {
		return a.findViewById(id);
	}

	private Marker marker(String imei) {
		// Returns null when no marker has that title, which tests use to assert that a car's
		// marker was removed.
		for (Marker m : map.getMapScreenMarkers()) if (imei.equals(m.getTitle())) return m;
		return null;
	}

	private void pick(String imei) {
		map.performMarkerClick(marker(imei));
	}

	private View info(int id) {
		// Needs a selected device whose marker is still on the map; otherwise the lookup fails
		// with a NullPointerException.
		return marker(MyApp.getInstance().getSelectedDev().getImei()).getInfoWindowView().findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int res(View v) {
		// Compares icons by the resource id the ImageView's drawable was created from, so results
		// can be checked against R.drawable constants.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Resetting first stops a toast from an earlier step from satisfying the wait; the 15 s wait
	 * covers clicks that answer only after a backend round trip.
	 */
	private static String toast(View v) throws InterruptedException {
		ShadowToast.reset();
		v.performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
		return ShadowToast.getTextOfLatestToast();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static View popup(int id) {
		return popup().findViewById(id);
	}

	private static String yes() throws InterruptedException {
		// Confirms the latest alert dialog and returns the toast that follows the confirmation.
		return toast(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private String started() {
		// getNextStartedActivity consumes the intent, so each call sees only screens started since
		// the last call. Null means nothing was started. Stripping the package turns
		// "com.pellerex.zoobii.ui.menu.HelpCenterActivity" into ".ui.menu.HelpCenterActivity".
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName().replace("com.pellerex.zoobii", "");
	}

	private String opens(View v) {
		v.performClick();
		return started();
	}

	// Opens the control centre and answers yes to the prompt of one of its items.
	private String command(int item) throws InterruptedException {
		v(R.id.activity_googlemap_llControlCenter).performClick();
		popup(item).performClick();
		// popup() is read again because clicking the item makes the prompt the latest popup, and
		// the OK button lives there.
		return toast(popup(R.id.prompt_btnOk));
	}

	@Test
	public void loadsDevicesMarkersCountsAndLists() throws Exception {
		start(3);
		// Totals for all, online, parked and offline are joined into one string so a single
		// comparison checks all four counts.
		assertEquals("全部3 在线2 停车1 离线0", text(v(R.id.activity_googlemap_tvWhole)) + " " + text(v(R.id.activity_googlemap_tvOnline))
				+ " " + text(v(R.id.activity_googlemap_tvParking)) + " " + text(v(R.id.activity_googlemap_tvOffline)));
		for (CardDetailedInfo d : MyApp.getInstance().DeviceList) {
			Marker m = marker(d.getImei());
			// Rotation is 360 minus the device direction; for example, direction 90 gives an angle
			// of 270.
			assertEquals(360 - d.getDirection(), m.getRotateAngle(), 0.01);
			assertEquals(Double.parseDouble(d.getLat()), m.getPosition().latitude, 1e-9);
			// State number 1 means the online icon; any other state here gets the sleep icon.
			assertEquals(d.getState().getNumber() == 1 ? R.drawable.car_online : R.drawable.car_sleep, m.getIcon().getResId());
		}
		// the tree: group 1 holds one device, group 2 two
		ExpandableListAdapter tree = ((ExpandableListView) v(R.id.activity_googlemap_expendlist)).getExpandableListAdapter();
		assertEquals(2, tree.getGroupCount());
		// The gid equals the child count only because groups 1 and 2 hold one and two devices in
		// the backend data.
		for (int g = 0; g < 2; g++) assertEquals(((GroupDevice) tree.getGroup(g)).getGid(), tree.getChildrenCount(g));
		v(R.id.activity_googlemap_tvOnline).performClick();
		assertEquals(2, ((ListView) v(R.id.activity_googlemap_lvDevices)).getAdapter().getCount());

		// One idle second moves the refresh countdown down one step, to 9 seconds.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("9秒", text(v(R.id.activity_googlemap_tvRefresh)));

		// a refresh shows the server's change; a second one within 5 s is refused
		backend.device(D2).state = 0;
		v(R.id.activity_googlemap_llRefresh).performClick();
		TestSupport.waitFor(() -> text(v(R.id.activity_googlemap_tvOffline)).equals("离线1"), 15000);
		assertEquals(R.drawable.car_offline, marker(D2).getIcon().getResId());
		// A second refresh right after the first is refused with the too-fast toast.
		assertEquals("刷新速度过快", toast(v(R.id.activity_googlemap_llRefresh)));
	}

	@Test
	public void noDevicesShowsTheAddDevicePrompt() throws Exception {
		backend = TestSupport.backend();
		// The cleared backend is reused by start because the field is already set.
		backend.state().devices.clear();
		start(0);
		View add = v(R.id.activity_googlemap_tvAddDevices);
		// The add-device prompt appears only after the empty device list has loaded, hence the
		// wait.
		TestSupport.waitFor(() -> add.getVisibility() == View.VISIBLE, 15000);
		assertEquals("全部0", text(v(R.id.activity_googlemap_tvWhole)));
		assertEquals(View.GONE, v(R.id.activity_googlemap_llDevices).getVisibility());
		assertEquals(".ui.dev_add.DeviceAddActivity", opens(add));
		CommonUtils.setPreferences("manager", false);
		// The same tap without manager rights gives the no-permission toast instead of opening the
		// screen.
		assertEquals("该账户无操作权限!", toast(add));
	}

	@Test
	public void pickingADeviceJumpsAndShowsItsInfoWindow() throws Exception {
		start(3);
		ExpandableListView tree = (ExpandableListView) v(R.id.activity_googlemap_expendlist);
		// Finds the group index of gid 1, so the test does not depend on the order of groups.
		int g = MyApp.getInstance().newGroupDev.get(0).getGid() == 1 ? 0 : 1;
		tree.expandGroup(g);
		// With only group g expanded, flat position g+1 is its first child. For g=0, group 0 sits
		// at position 0 and its child at 1. For g=1, the collapsed group 0 is at 0, group 1 at 1
		// and the child at 2.
		tree.performItemClick(null, g + 1, 0);
		CardDetailedInfo d = MyApp.getInstance().getSelectedDev();
		assertEquals(D1, d.getImei());
		assertEquals(Double.parseDouble(d.getLat()), map.getCameraPosition().target.latitude, 1e-9);
		// Selecting from the tree moves the camera to the car at zoom 16.5.
		assertEquals(16.5f, map.getCameraPosition().zoom, 0.01);
		assertEquals("车牌:粤B12345 在线", text(info(R.id.custom_info_window_tvPlate)));
		// Satellite count and signal are joined into one string so one comparison checks both.
		assertEquals("9 24", text(info(R.id.custom_info_window_tvSatellite)) + " " + text(info(R.id.custom_info_window_tvSignal)));
		assertEquals(R.drawable.ic_map_ele5, res(info(R.id.custom_info_window_ivEle)));
		assertEquals(d.getAccType() == 1 ? "ACC:打开" : "ACC:关闭", text(info(R.id.custom_info_window_tvAcc)));
		assertEquals("通讯时间:" + d.getComTime(), text(info(R.id.custom_info_window_tvTXTime)));
		assertEquals("定位时间:" + d.getTime(), text(info(R.id.custom_info_window_tvLocationTime)));
		assertTrue(text(info(R.id.custom_info_window_tvParkingTime)).startsWith("停车时间:"));
		assertTrue(d.getAddr().length() > 0);
		assertEquals("地址:" + d.getAddr(), text(info(R.id.custom_info_window_tvAddr)));

		// from the parking list
		v(R.id.activity_googlemap_tvParking).performClick();
		((ListView) v(R.id.activity_googlemap_lvDevices)).performItemClick(null, 0, 0);
		// D3 is the only parked car, so it is the first row of the parking list.
		assertEquals(D3, MyApp.getInstance().getSelectedDev().getImei());
		// Selecting another car hides the previous car's info window.
		assertFalse(marker(D1).isInfoWindowShown());
		assertEquals("车牌:粤B34567 停车", text(info(R.id.custom_info_window_tvPlate)));
	}

	@Test
	public void mapControls() throws Exception {
		start(3);
		View peoCar = v(R.id.activity_googlemap_llPeoCar);
		// Before any location fix, the person/car toggle reports that no location is available.
		assertEquals("无法获取到当前的定位信息", toast(peoCar));
		assertEquals("正在切换卫星图", toast(v(R.id.activity_googlemap_llSatpic)));
		assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertEquals("打开实时路况", toast(v(R.id.activity_googlemap_llTraffic)));
		assertTrue(map.isTrafficEnabled());
		// Traffic toggles on each tap, so the second tap turns it off again.
		assertEquals("关闭实时路况", toast(v(R.id.activity_googlemap_llTraffic)));
		assertFalse(map.isTrafficEnabled());

		Location me = new Location(LocationManager.GPS_PROVIDER);
		me.setLatitude(22.6);
		me.setLongitude(113.9);
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(me);
		// Idling the looper delivers the simulated location to the activity's listener.
		shadowOf(a.getMainLooper()).idle();
		// Having a location is not enough; the toggle also needs a selected car.
		assertEquals("只有先在主界面选择一辆车才可以设置!", toast(peoCar));
		pick(D2);
		// The toggle alternates: the first tap jumps to the person at latitude 22.6, the next tap
		// back to the car.
		assertEquals("已经跳转到人的位置", toast(peoCar));
		assertEquals(22.6, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals("已经跳转到车的位置", toast(peoCar));
		assertEquals(marker(D2).getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void devicesLeavingTheAccountOrTheirPosition() throws Exception {
		start(3);
		backend.state().devices.keySet().removeAll(Arrays.asList(D2, D3));
		// getCycleData is called directly so the poll runs without waiting for the refresh timer.
		a.getCycleData();
		TestSupport.waitFor(() -> text(v(R.id.activity_googlemap_tvWhole)).equals("全部1"), 15000);
		assertNull(marker(D3));
		// With D1 the only car left, D1 is the selected device after the poll.
		assertEquals(D1, MyApp.getInstance().getSelectedDev().getImei());
		// the one car left loses its position: the counts still follow, and its links say so
		backend.device(D1).unlocated = true;
		backend.device(D1).state = 0;
		a.getCycleData();
		TestSupport.waitFor(() -> text(v(R.id.activity_googlemap_tvOffline)).equals("离线1"), 15000);
		// Both links check for a position before opening and refuse with a toast instead.
		assertEquals("没有定位数据!", toast(v(R.id.activity_googlemap_llFenceSetting)));
		assertEquals("没有定位信息\n不能进入街景", toast(v(R.id.activity_googlemap_llStreet)));
	}

	@Test
	public void mapViewFollowsTheScreen() throws Exception {
		start(3);
		MapView view = (MapView) v(R.id.map);
		// The MapView's state string follows each activity lifecycle step.
		assertEquals("resumed", view.getState());
		ctl.pause();
		assertEquals("paused", view.getState());
		Bundle saved = new Bundle();
		ctl.saveInstanceState(saved);
		// The saved camera is a double array under "amap_camera"; index 2 holds the zoom.
		assertEquals(map.getCameraPosition().zoom, saved.getDoubleArray("amap_camera")[2], 0.01);
		ctl.stop().destroy();
		assertEquals("destroyed", view.getState());
		// Cleared so tearDown does not pause an activity that is already destroyed.
		ctl = null;
	}

	@Test
	public void remoteListen() throws Exception {
		start(3);
		pick(D2);
		// The info window's listen button is shown for D2.
		assertEquals(View.VISIBLE, info(R.id.custom_info_window_tvMonitor).getVisibility());
		info(R.id.custom_info_window_tvMonitor).performClick();
		assertEquals("请求监听成功!", yes());
		// The confirmed request reaches the backend exactly once.
		assertEquals(1, backend.device(D2).listens);
		CommonUtils.setPreferences("manager", false);
		// Without manager rights the same button refuses with a toast.
		assertEquals("该账户无操作权限!", toast(info(R.id.custom_info_window_tvMonitor)));
	}

	@Test
	public void controlCentreRestartSleepWake() throws Exception {
		start(3);
		assertEquals("请先选择一辆车", toast(v(R.id.activity_googlemap_llControlCenter)));
		// Without a selected car, the control centre also opens the device list container.
		assertEquals(View.VISIBLE, v(R.id.activity_googlemap_llcontainer).getVisibility());
		pick(D1);
		assertEquals("重启设置成功!", command(R.id.map_menu_llRestart));
		assertEquals(1, backend.device(D1).restarts);
		assertEquals("休眠设置成功!", command(R.id.map_menu_llSleepWakeup));
		// Sleep moves the device to state 2 on the server.
		assertEquals(2, backend.device(D1).state);
		v(R.id.activity_googlemap_llRefresh).performClick();
		// The refresh brings state 2 back to the selected device, so the same menu item then sends
		// wake instead of sleep.
		TestSupport.waitFor(() -> MyApp.getInstance().getSelectedDev().getState().getNumber() == 2, 15000);
		assertEquals("唤醒设置成功!", command(R.id.map_menu_llSleepWakeup));
		assertEquals(1, backend.device(D1).state);

		// the model gate: a D3_B only when online; non-admins are refused
		pick(D3);
		v(R.id.activity_googlemap_llControlCenter).performClick();
		View menu = popup();
		// The sleep/wake item's label follows the selected car, here D3.
		assertEquals("一键唤醒", text(menu.findViewById(R.id.map_menu_tvSleepWakeup)));
		// D3 is parked rather than online, so restart is refused by toast.
		assertEquals("A6S设备只可在线操作!", toast(menu.findViewById(R.id.map_menu_llRestart)));
		CommonUtils.setPreferences("manager", false);
		// This refusal text has no trailing "!", unlike the one in the info window, so the match
		// must be exact.
		assertEquals("该账户无操作权限", toast(menu.findViewById(R.id.map_menu_llSleepWakeup)));
		// Neither refused action reached the backend.
		assertEquals(0, backend.device(D3).restarts);
	}

	@Test
	public void everyLinkOpensItsScreen() throws Exception {
		start(3);
		// without a car: a toast, and the device list opens
		assertEquals("请选择一辆车!", toast(v(R.id.activity_googlemap_llFenceSetting)));
		// Like the control centre, the fence link opens the device list when no car is selected.
		assertEquals(View.VISIBLE, v(R.id.activity_googlemap_llcontainer).getVisibility());
		// History, search and the second add-device link open without a selected car.
		assertEquals(".ui.history_list.HistoryListActivity", opens(v(R.id.activity_googlemap_ivHistory)));
		assertEquals(".ui.userswitching.TestInterfaceActivity", opens(v(R.id.activity_googlemap_ivSearch)));
		assertEquals(".ui.dev_add.DeviceAddActivity", opens(v(R.id.activity_googlemap_tvAddDevices2)));
		pick(D1);
		// Each link and each info-window button opens its screen once a car is selected.
		assertEquals(".ui.fence_list.FenceListActivity", opens(v(R.id.activity_googlemap_llFenceSetting)));
		assertEquals(".ui.googlemap.GoogleRealTimeActivity", opens(v(R.id.activity_googlemap_llRealTimeTrack)));
		assertEquals(".ui.street.BaiduStreetActivity", opens(v(R.id.activity_googlemap_llStreet)));
		assertEquals(".ui.googlemap.GoogleFollowCarActivity", opens(info(R.id.custom_info_window_tvCarchase)));
		assertEquals(".ui.googlemap.GoogleTrackPlayActivity", opens(info(R.id.custom_info_window_tvTrack)));
		assertEquals(".ui.device_detail.DeviceDetailActivity", opens(info(R.id.custom_info_window_tvDetail)));

		v(R.id.activity_googlemap_llControlCenter).performClick();
		View menu = popup();
		// The menu popup stays the same view, so all four items are clicked on one reference.
		assertEquals(".ui.oil_electronic.OilElectronicControlActivity", opens(menu.findViewById(R.id.map_menu_llOil_Ele)));
		assertEquals(".ui.params_setting.ParamsSettingActivity", opens(menu.findViewById(R.id.map_menu_llParams)));
		assertEquals(".ui.push_setting.PushSettingActivity", opens(menu.findViewById(R.id.map_menu_llSwitchSetting)));
		assertEquals(".ui.device_detail.DeviceAddInfoActivity", opens(menu.findViewById(R.id.map_menu_lladdDevInfo)));
		pick(D2);
		menu.findViewById(R.id.map_menu_llPeriodic).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(".ui.perion_location.PerionLocationListActivity", i.getComponent().getClassName().replace("com.pellerex.zoobii", ""));
		// false is only returned when the extra is present and set to false, because the default
		// passed here is true.
		assertFalse(i.getBooleanExtra("isOrdinary", true));
		assertEquals(".ui.ask_record.AskRecordActivity", opens(menu.findViewById(R.id.map_menu_llRecord)));
		pick(D3);
		// For D3 the same periodic item opens a different screen than for D2.
		assertEquals(".ui.perion_location.LocationModeActivity", opens(menu.findViewById(R.id.map_menu_llPeriodic)));
	}

	private String item(int i) {
		ListView list = (ListView) v(R.id.list);
		// Position and id are both i, so drawer row i is clicked; returns the screen it started,
		// or null.
		list.performItemClick(null, i, i);
		return started();
	}

	@Test
	public void drawerMenu() throws Exception {
		start(3);
		ListView list = (ListView) v(R.id.list);
		// Eight drawer rows; the last three get the help, about and exit icons checked.
		assertEquals(8, list.getAdapter().getCount());
		int[] icons = {R.drawable.help, R.drawable.guanyuzhuobi, R.drawable.tuichu};
		for (int i = 5; i < 8; i++) assertEquals(icons[i - 5], res(list.getAdapter().getView(i, null, list).findViewById(R.id.iv_menu_img)));
		assertEquals(".ui.contacts.UserAdminActivity", item(0));
		assertEquals(".ui.menu.GroupAdminActivity", item(1));
		assertEquals(".ui.menu.DevAddGroupActivity", item(2));
		assertEquals(".ui.menu.PersonalSettingActivity", item(3));
		assertEquals(".ui.menu.HelpCenterActivity", item(5));
		assertEquals(".ui.menu.AboutZooBiiActivity", item(6));

		// factory reset: 139, then 164 (indicator light off) for a D3 model
		ShadowToast.reset();
		item(4);
		// Factory reset without a selected device toasts instead of asking for confirmation.
		assertEquals("请选择设备!", ShadowToast.getTextOfLatestToast());
		pick(D3);
		item(4);
		assertEquals("设置成功!", yes());
		// One reset reached the backend, and the light value is now 0.
		assertEquals(1, backend.device(D3).resets);
		assertEquals(0, backend.device(D3).light);

		CommonUtils.setPreferences("manager", false);
		// Without manager rights, personal settings starts nothing and toasts a refusal.
		assertNull(item(3));
		assertEquals("该账户无操作权限", ShadowToast.getTextOfLatestToast());

		// back twice exits
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press only warns and keeps the activity open.
		assertEquals(a.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second back press finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void logoutClearsDataAndTagsAndReturnsToLogin() throws Exception {
		start(3);
		String tag = MyApp.getInstance().currentTag;
		// Comparing as sets ignores tag order; the tags are the fixed "android" and this account's
		// tag.
		TestSupport.waitFor(() -> new TreeSet<>(Arrays.asList("android", tag)).equals(JPushInterface.getTags()), 15000);
		item(7);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted after the logout confirmation.
		shadowOf(a.getMainLooper()).idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(".ui.login.LoginActivity", i.getComponent().getClassName().replace("com.pellerex.zoobii", ""));
		// The login screen is told it was reached by logging out.
		assertTrue(i.getBooleanExtra("from_login_out", false));
		assertTrue(a.isFinishing());
		assertNull(MyApp.getInstance().currentAccount);
		assertNull(MyApp.getInstance().getSelectedDev());
		// Push tags are cleared asynchronously, so the test waits for the empty set.
		TestSupport.waitFor(() -> JPushInterface.getTags().isEmpty(), 15000);
	}
}
