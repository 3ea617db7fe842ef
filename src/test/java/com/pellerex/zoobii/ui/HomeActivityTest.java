/*
 * Starts HomeActivity against the reseeded backend as an admin, then waits until the four state
 * counters show the seeded fleet and the account tree has loaded. From there it checks the grouped
 * device list, the popup shown for a tapped device, the refresh countdown, the periodic sync, the
 * buttons and menu entries that open other screens, the admin check on adding, and the two-press
 * back exit. Every view is looked up again on the live activity by id, so each check reads what is
 * on screen at that moment.
 */
package com.pellerex.zoobii.ui;

import static com.pellerex.zoobii.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellerex.zoobii.TestSupport;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ui.contacts.UserAdminActivity;
import com.pellerex.zoobii.ui.dev_add.DeviceAddActivity;
import com.pellerex.zoobii.ui.menu.DevAddGroupActivity;
import com.pellerex.zoobii.ui.menu.GroupAdminActivity;
import com.pellerex.zoobii.ui.menu.RecycleBinActivity;
import com.pellerex.zoobii.ui.userswitching.TestInterfaceActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

// The older monitor started directly, logged in as "boss" the way LoginActivity leaves it.
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private Backend backend;
	private ActivityController<HomeActivity> ctl;
	private HomeActivity a;

	/**
	 * The backend, account and admin preference are set before setup() runs the activity's create,
	 * start and resume.
	 */
	private void start() throws Exception {
		backend = TestSupport.backend();
		MyApp.getInstance().currentAccount = "boss";
		CommonUtils.setPreferences("manager", true);
		ctl = Robolectric.buildActivity(HomeActivity.class).setup();
		a = ctl.get();
		// Three devices in all: two online, one parked, none offline.
		TestSupport.waitFor(() -> counts().equals("全部3 在线2 停车1 离线0") && MyApp.getInstance().downAccount != null, 15000);
	}

	@After
	public void tearDown() {
		// Stops the activity only if the test got as far as building it.
		if (ctl != null) ctl.pause().stop();
	}

	private View v(int id) {
		return a.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private String counts() {
		// Returns an empty string while the counter view is absent, so a waitFor condition keeps
		// polling instead of throwing.
		return v(home_tvWhole) == null ? "" : text(home_tvWhole) + " " + text(home_tvOnline) + " "
				+ text(home_tvParking) + " " + text(home_tvOffline);
	}

	private Intent opens(Class<?> screen) {
		// getNextStartedActivity takes the next launch off the queue, so consecutive calls check
		// screens in the order they were opened.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Clicking the online counter filters the list to online devices; the row is then built
	 * through the adapter rather than taken from the list's children.
	 */
	private View onlineRow(int position) {
		v(home_tvOnline).performClick();
		ListView lv = (ListView) v(home_lvDevices);
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void listsDevicesByGroupAndStateWithCountdown() throws Exception {
		start();
		ExpandableListView groups = (ExpandableListView) v(home_expandList);
		assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
		assertEquals(View.VISIBLE, groups.getVisibility());
		assertEquals("1. 车牌:粤B12345 在线", ((TextView) onlineRow(0).findViewById(device_info)).getText().toString());
		assertEquals(2, ((ListView) v(home_lvDevices)).getCount());
		((ListView) v(home_lvDevices)).performItemClick(null, 1, 1);
		String shown = ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText().toString();
		assertTrue(shown, shown.startsWith("车牌:粤B23456 在线\n速度:"));
		assertEquals("868120000000002", MyApp.getInstance().getCurrentDevice().getImei());
		// One second of looper time takes the countdown from 10 to 9.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("9秒", text(home_tvRefresh));
	}

	@Test
	public void syncsEveryTenSeconds() throws Exception {
		start();
		// Changing the third device on the server to state 0 must reach the counters through the
		// periodic sync alone; the 15 s wait covers one ten-second cycle.
		backend.device("868120000000003").state = 0;
		TestSupport.waitFor(() -> counts().equals("全部3 在线2 停车0 离线1"), 15000);
	}

	@Test
	public void downloadsOfflineMapOnWifi() throws Exception {
		start();
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// Called twice in a row on Wi-Fi; the test passes as long as neither call throws.
		a.downloadOfflineMap("深圳市");
		a.downloadOfflineMap("深圳市");
	}

	@Test
	public void addModifyAndLinks() throws Exception {
		start();
		v(deviceAddbtn).performClick();
		opens(DeviceAddActivity.class);
		onlineRow(1).findViewById(device_modify_btn).performClick();
		Bundle b = opens(DeviceAddActivity.class).getBundleExtra("bundle");
		assertEquals("868120000000002", b.getString("device_imei"));
		assertEquals("粤B23456", b.getString("device_num"));
		// a screen's OK result reloads the list
		backend.device("868120000000002").state = 2;
		// RESULT_OK makes the activity reload, picking up device 2 now in state 2: one online, two
		// parked.
		shadowOf(a).receiveResult(new Intent(a, DeviceAddActivity.class), Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> counts().equals("全部3 在线1 停车2 离线0"), 15000);

		v(home_btnRecycle).performClick();
		opens(RecycleBinActivity.class);
		v(home_btnSwitch).performClick();
		opens(TestInterfaceActivity.class);
		ListView menu = (ListView) v(list);
		Class<?>[] admin = {UserAdminActivity.class, GroupAdminActivity.class, DevAddGroupActivity.class};
		// Menu positions 0, 1 and 2 open the user, group and device-group admin screens in that
		// order.
		for (int i = 0; i < 3; i++) {
			menu.performItemClick(null, i, i);
			opens(admin[i]);
		}

		// The manager preference is read at click time, so turning it off makes the same button
		// show the no-permission toast.
		CommonUtils.setPreferences("manager", false);
		ShadowToast.reset();
		v(deviceAddbtn).performClick();
		assertEquals("该账户无权限", ShadowToast.getTextOfLatestToast());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press does not finish the activity; only the second one does.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}
}
