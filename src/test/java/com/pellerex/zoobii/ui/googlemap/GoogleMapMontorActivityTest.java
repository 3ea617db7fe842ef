/*
 * Drives the Google Maps monitor activity against a TestSupport Backend, in the same
 * click-and-assert style as the AMap tests. start logs in as "boss" with manager rights and builds
 * the activity. It takes the GoogleMap from the SupportMapFragment callback and waits until the
 * map exists, shows the expected number of markers and the group tree has loaded. Markers are
 * found by title: the IMEI for cars, or "我的位置" for the user's own position. start grants no
 * location permission, so the first test can see the activity ask for it; only mapControls grants
 * it, with a last known fix. Expected addresses come from State.address for a marker's
 * coordinates.
 */
package com.pellerex.zoobii.ui.googlemap;

import static com.pellerex.zoobii.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pellerex.zoobii.TestSupport;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.UserQuick.CardDetailedInfo;
import com.pellerex.zoobii.ui.contacts.UserAdminActivity;
import com.pellerex.zoobii.ui.dev_add.DeviceAddActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceDetailActivity;
import com.pellerex.zoobii.ui.fence_list.FenceListActivity;
import com.pellerex.zoobii.ui.history_list.HistoryListActivity;
import com.pellerex.zoobii.ui.perion_location.LocationModeActivity;
import com.pellerex.zoobii.ui.perion_location.PerionLocationListActivity;
import com.pellerex.zoobii.ui.push_setting.PushSettingActivity;
import com.pellerex.zoobii.ui.street.BaiduStreetActivity;
import com.pellerex.zoobii.ui.userswitching.TestInterfaceActivity;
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

import backend.Backend;
import backend.State;

// The Google Maps monitor started directly, logged in as "boss" the way LoginActivity leaves it.
@RunWith(RobolectricTestRunner.class)
public class GoogleMapMontorActivityTest {
	/**
	 * Cars carry these IMEIs as marker titles.
	 */
	static final String D1 = "868120000000001", D2 = "868120000000002", D3 = "868120000000003";
	private Backend backend;
	private ActivityController<GoogleMapMontorActivity> ctl;
	private GoogleMapMontorActivity a;
	private GoogleMap map;

	/**
	 * markers counts every marker, so mapControls waits for 4: three cars plus the user's own
	 * position.
	 */
	private void start(int markers) throws Exception {
		if (backend == null) backend = TestSupport.backend();
		MyApp.getInstance().currentAccount = "boss";
		CommonUtils.setPreferences("manager", true);
		ctl = Robolectric.buildActivity(GoogleMapMontorActivity.class).setup();
		a = ctl.get();
		((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(activity_googleMap)).getMapAsync(m -> map = m);
		TestSupport.waitFor(() -> map != null && map.getOverlays(Marker.class).size() == markers && MyApp.getInstance().newGroupDev != null, 15000);
	}

	@After
	public void tearDown() {
		// Leaves the activity paused after each test.
		if (ctl != null) ctl.pause();
	}

	private Marker marker(String title) {
		// Returns null when no marker has that title.
		for (Marker m : map.getOverlays(Marker.class)) if (title.equals(m.getTitle())) return m;
		return null;
	}

	private View v(int id) {
		return a.findViewById(id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String toast(View v) throws InterruptedException {
		ShadowToast.reset();
		v.performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
		return ShadowToast.getTextOfLatestToast();
	}

	private void opens(View v, Class<?> screen) {
		v.performClick();
		// Compares full class names and fails with a NullPointerException if nothing was started.
		assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private View info() {
		// Needs a selected device that still has a marker.
		return marker(MyApp.getInstance().getSelectedDev().getImei()).getInfoWindowView();
	}

	private static View menu() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private String command(int item) throws InterruptedException {
		v(activity_googlemap_llControlCenter).performClick();
		menu().findViewById(item).performClick();
		// The menu is read again because the item click makes the prompt the latest popup.
		return toast(menu().findViewById(prompt_btnOk));
	}

	private String address(String imei) {
		LatLng p = marker(imei).getPosition();
		// The expected text is built from State.address for the marker's own coordinates, so no
		// address is written into the test.
		return "地址:" + State.address(p.latitude, p.longitude);
	}

	@Test
	public void loadsTreeDetailsMarkersCountsAndLists() throws Exception {
		start(3);
		// Since start granted nothing, the activity asks for fine location first.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		View d = a.getWindow().getDecorView();
		assertEquals("全部3 在线2 停车1 离线0", text(d, activity_googlemap_tvWhole) + " " + text(d, activity_googlemap_tvOnline) + " "
				+ text(d, activity_googlemap_tvParking) + " " + text(d, activity_googlemap_tvOffline));
		// D3's marker longitude matches the backend's last fix for D3 within 1e-5.
		assertEquals(backend.device(D3).last().lon, marker(D3).getPosition().longitude, 1e-5);
		assertEquals(2, ((ExpandableListView) v(activity_googlemap_expendlist)).getExpandableListAdapter().getGroupCount());
		v(activity_googlemap_tvOnline).performClick();
		assertEquals(2, ((ListView) v(activity_googlemap_lvDevices)).getAdapter().getCount());
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One idle second brings the refresh countdown to 9 seconds.
		assertEquals("9秒", text(d, activity_googlemap_tvRefresh));

		backend.device(D2).state = 0;
		v(activity_googlemap_llRefresh).performClick();
		TestSupport.waitFor(() -> text(d, activity_googlemap_tvOffline).equals("离线1"), 15000);
		// A refresh right after the previous one is refused.
		assertEquals("刷新速度过快", toast(v(activity_googlemap_llRefresh)));
	}

	@Test
	public void noDevicesOffersAddDevice() throws Exception {
		backend = TestSupport.backend();
		// Emptied before start, which reuses the existing backend.
		backend.state().devices.clear();
		start(0);
		TestSupport.waitFor(() -> v(activity_googlemap_tvAddDevices).getVisibility() == View.VISIBLE, 15000);
		assertEquals(View.GONE, v(activity_googlemap_llDevices).getVisibility());
		opens(v(activity_googlemap_tvAddDevices), DeviceAddActivity.class);
	}

	@Test
	public void pickingADeviceShowsItsInfoWindowAndAddress() throws Exception {
		start(3);
		map.performMarkerClick(marker(D1));
		assertEquals("车牌:粤B12345 在线", text(info(), custom_info_window_tvPlate));
		// The address is filled in asynchronously, so the test waits for it to match.
		TestSupport.waitFor(() -> text(info(), custom_info_window_tvAddr).equals(address(D1)), 15000);

		// from the parking list: the camera jumps and the window fetches this car's own address
		v(activity_googlemap_tvParking).performClick();
		((ListView) v(activity_googlemap_lvDevices)).performItemClick(null, 0, 0);
		// Picking from the parking list moves the camera to D3 at zoom 16.5.
		assertEquals(16.5f, map.getCameraPosition().zoom, 0.01);
		assertEquals(marker(D3).getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
		assertFalse(marker(D1).isInfoWindowShown());
		assertEquals("车牌:粤B34567 停车", text(info(), custom_info_window_tvPlate));
		// The window fetches D3's own address rather than keeping D1's.
		TestSupport.waitFor(() -> text(info(), custom_info_window_tvAddr).equals(address(D3)), 15000);

		// a car without a position: the default point instead of a crash
		CardDetailedInfo none = CardDetailedInfo.newBuilder(MyApp.getInstance().getSelectedDev()).setLat("").setLon("").build();
		MyApp.getInstance().setSelectedDev(none);
		a.doSelectMaker(none);
		assertEquals("没有定位数据!", ShadowToast.getTextOfLatestToast());
		// The camera goes to the fixed latitude the assertion compares against.
		assertEquals(39.9087311069, map.getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void devicesLeavingTheAccountOrTheirPosition() throws Exception {
		start(3);
		View d = a.getWindow().getDecorView();
		map.performMarkerClick(marker(D3));
		// D3 is selected when it leaves the account, so after the poll no car is selected.
		backend.state().devices.remove(D3);
		a.getCycleData();
		TestSupport.waitFor(() -> text(d, activity_googlemap_tvWhole).equals("全部2"), 15000);
		assertNull(marker(D3));
		assertNull(MyApp.getInstance().getSelectedDev());
		// the selected car loses its position: the counts still follow, and its links say so
		map.performMarkerClick(marker(D2));
		backend.device(D2).unlocated = true;
		// D2 loses its position while D1 goes offline, so the offline count changes even though D2
		// stays online.
		backend.device(D1).state = 0;
		a.getCycleData();
		TestSupport.waitFor(() -> text(d, activity_googlemap_tvOffline).equals("离线1"), 15000);
		assertEquals("没有定位数据!", toast(v(activity_googlemap_llFenceSetting)));
		// Real-time tracking is refused like the fence link when the selected car has no position.
		assertEquals("没有定位数据!", toast(v(activity_googlemap_llRealTimeTrack)));
		assertEquals("没有定位信息\n不能进入街景", toast(v(activity_googlemap_llStreet)));
	}

	@Test
	public void mapControls() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location me = new Location(LocationManager.GPS_PROVIDER);
		me.setLatitude(22.6);
		me.setLongitude(113.9);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, me);
		start(4);
		assertEquals(22.6, marker("我的位置").getPosition().latitude, 1e-9);
		assertEquals(22.6, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals("正在切换卫星图", toast(v(activity_googlemap_llSatpic)));
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		assertEquals("打开实时路况", toast(v(activity_googlemap_llTraffic)));
		assertTrue(map.isTrafficEnabled());
		// The person/car toggle needs a selected car even when a location is known.
		assertEquals("只有先在主界面选择一辆车才可以设置!", toast(v(activity_googlemap_llPeoCar)));
		map.performMarkerClick(marker(D2));
		// The toggle alternates: first to the person at latitude 22.6, then back to D2.
		assertEquals("已经跳转到人的位置", toast(v(activity_googlemap_llPeoCar)));
		assertEquals(22.6, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals("已经跳转到车的位置", toast(v(activity_googlemap_llPeoCar)));
		assertEquals(marker(D2).getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void listenAndControlCentre() throws Exception {
		start(3);
		assertEquals("请先选择一辆车", toast(v(activity_googlemap_llControlCenter)));
		assertEquals(View.VISIBLE, v(activity_googlemap_llcontainer).getVisibility());
		map.performMarkerClick(marker(D2));
		// The listen button is shown once D2 is selected.
		assertEquals(View.VISIBLE, v(activity_googlemap_llPhone).getVisibility());
		v(activity_googlemap_llPhone).performClick();
		// Reset between opening the dialog and confirming it, so only the toast from the
		// confirmation counts.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
		assertEquals("请求监听成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.device(D2).listens);
		map.performMarkerClick(marker(D1));
		assertEquals("重启设置成功!", command(map_menu_llRestart));
		assertEquals(1, backend.device(D1).restarts);
		assertEquals("休眠设置成功!", command(map_menu_llSleepWakeup));
		// Sleep sets D1 to state 2 on the server.
		assertEquals(2, backend.device(D1).state);
		CommonUtils.setPreferences("manager", false);
		// The listen refusal ends with "!" while the control-centre refusal does not.
		assertEquals("该账户无操作权限!", toast(v(activity_googlemap_llPhone)));
		v(activity_googlemap_llControlCenter).performClick();
		assertEquals("该账户无操作权限", toast(menu().findViewById(map_menu_llRestart)));
	}

	@Test
	public void linksAndInfoWindowButtons() throws Exception {
		start(3);
		assertEquals("请选择一辆车!", toast(v(activity_googlemap_llFenceSetting)));
		assertEquals(View.VISIBLE, v(activity_googlemap_llcontainer).getVisibility());
		opens(v(activity_googlemap_ivHistory), HistoryListActivity.class);
		opens(v(activity_googlemap_ivSearch), TestInterfaceActivity.class);
		((ListView) v(list)).performItemClick(null, 0, 0);
		assertEquals(UserAdminActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		map.performMarkerClick(marker(D2));
		opens(v(activity_googlemap_llFenceSetting), FenceListActivity.class);
		opens(v(activity_googlemap_llRealTimeTrack), GoogleRealTimeActivity.class);
		opens(v(activity_googlemap_llStreet), BaiduStreetActivity.class);

		// a tap on the map where the window's "跟车" is drawn, centred above the marker
		View w = info(), chase = w.findViewById(custom_info_window_tvCarchase);
		Point p = map.getProjection().toScreenLocation(marker(D2).getPosition());
		// Start at the chase button's centre as if it sat at the window's top left. Example:
		// marker at (500,800), window 300×200, chase 60×40, offset d: x = 500−150+30 = 380 and y =
		// 800−d−200+20 = 620−d.
		float x = p.x - w.getWidth() / 2f + chase.getWidth() / 2f, y = p.y - GoogleMapMontorActivity.getPixelsFromDp(a, 60) - w.getHeight() + chase.getHeight() / 2f;
		// Adds the chase button's left and top offsets, and those of every ancestor below the
		// window root. With chase placed at (20,150) directly in the window, the example becomes
		// (400, 770−d).
		for (View c = chase; c != w; c = (View) c.getParent()) {
			x += c.getLeft();
			y += c.getTop();
		}
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			v(map_relative_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		assertEquals(GoogleFollowCarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The track and detail buttons are clicked directly on the window's views.
		opens(w.findViewById(custom_info_window_tvTrack), GoogleTrackPlayActivity.class);
		opens(w.findViewById(custom_info_window_tvDetail), DeviceDetailActivity.class);

		v(activity_googlemap_llControlCenter).performClick();
		// The popup stays the latest one, so menu() still returns the control-centre items.
		opens(menu().findViewById(map_menu_llPeriodic), PerionLocationListActivity.class);
		opens(menu().findViewById(map_menu_llSwitchSetting), PushSettingActivity.class);
		map.performMarkerClick(marker(D3));
		// After selecting D3, the same periodic item opens LocationModeActivity instead.
		opens(menu().findViewById(map_menu_llPeriodic), LocationModeActivity.class);
	}
}
