/*
 * Drives the device-management screens under Robolectric against a fresh TestSupport backend and
 * checks both what the screens show and what the backend's State holds afterwards. Most tests
 * begin at the monitor via monitor(), follow the screen it launched with startFor, and hand
 * results back with receiveResult so the caller reloads. Server replies arrive asynchronously, so
 * the helpers click a view and then block in waitFor, for up to 15 seconds, until a toast, an
 * adapter or a finishing activity appears. Every controller made by start is kept in started so
 * tearDown can destroy it. The manager preference picks between the admin and the refused
 * branches; setUp sets it to true, and tests switch it off and back.
 */
package com.pellerex.zoobii.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.pellerex.zoobii.DataModel.RecycleModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.TestSupport;
import com.pellerex.zoobii.adapter.RecycleAdapter;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.contacts.UserAdminActivity;
import com.pellerex.zoobii.ui.dev_add.DeviceAddActivity;
import com.pellerex.zoobii.ui.googlemap.CWMontorActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceAddInfoActivity;
import com.pellerex.zoobii.ui.device_detail.DeviceDetailActivity;
import com.pellerex.zoobii.ui.menu.*;
import com.pellerex.zoobii.ui.userswitching.TestInterfaceActivity;
import com.pellerex.zoobii.ui.zxing.CaptureActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.State;

// Devices, groups, accounts, account switch, recycle bin, details and the menu's info screens, logged in as the admin boss.
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * Rebuilt for each test; tests read its State and also change it directly, for example
	 * removing a group, to set up edge cases the UI cannot reach.
	 */
	private Backend backend;
	/**
	 * One application singleton is shared by all tests, so setUp overwrites currentAccount each
	 * time instead of relying on an earlier test's login.
	 */
	private final MyApp app = MyApp.getInstance();
	/**
	 * Holds controllers in start order, so get(0) is the first screen of a test and the last entry
	 * is the screen opened most recently; tests reach into it to pause and resume a screen.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
		app.currentAccount = "boss";
		// Switches on the admin branches for every test; tests that switch this off to see a
		// refusal switch it back before continuing.
		CommonUtils.setPreferences("manager", true);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		TestSupport.waitFor(done, 15000);
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() drives create, start and resume, so the returned activity's views exist and its
		// first requests have been sent.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	// Destroyed screens cancel their requests, so the next test's backend restart closes no socket a listener still waits on.
	@After
	public void tearDown() {
		for (ActivityController<?> c : started) c.pause().stop().destroy();
	}

	private static String clickForToast(View v) throws InterruptedException {
		// Without the reset, a toast from an earlier step would end the wait at once and its stale
		// text would be returned.
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	private static PopupWindow popup() {
		// Returns the popup shown most recently by any activity, so callers must read it right
		// after the click that opens it and before another popup appears.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Depth-first search that returns the first TextView whose text equals the label exactly, or
	 * null when none matches; tests use the null result to prove that a label is absent.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/**
	 * Lists are filled only after the server replies, so this waits for the adapter and then
	 * renders its items with List.toString, as in "[a, b]".
	 */
	private static String items(ListView lv) throws InterruptedException {
		waitFor(() -> lv.getAdapter() != null);
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(lv.getAdapter().getItem(i));
		return l.toString();
	}

	/**
	 * Clicks every row whose item equals the label; a null view is passed and the row id equals
	 * its position.
	 */
	private static void itemClick(ListView lv, String item) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i).equals(item)) lv.performItemClick(null, i, i);
		}
	}

	// Fills the latest dialog's text fields and presses the button; answers the toast that follows.
	private static String dialog(int button, String... texts) throws InterruptedException {
		// Texts go into the form's children in order, so callers must pass them in field order;
		// with no texts the fields stay untouched, as in the delete flows.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		View form = shadowOf(dlg).getView();
		for (int i = 0; i < texts.length; i++) {
			((EditText) (form instanceof EditText ? form : ((ViewGroup) form).getChildAt(i))).setText(texts[i]);
		}
		return clickForToast(dlg.getButton(button));
	}

	// The monitor as the login leaves it: boss's account tree (97) and devices (217) loaded.
	private CWMontorActivity monitor() throws InterruptedException {
		CWMontorActivity m = start(CWMontorActivity.class, null);
		// 3 is the number of devices boss owns in the backend fixture; waiting for it means the
		// login-time load has finished.
		waitFor(() -> app.DeviceList != null && app.DeviceList.size() == 3);
		return m;
	}

	private <T extends Activity> T startFor(Activity from, Class<T> cls) {
		IntentForResult f = shadowOf(from).getNextStartedActivityForResult();
		// Joining class name and request code lets one assertion check both, so every screen
		// reached this way must be started with request code 103.
		assertEquals(cls.getName() + 103, f.intent.getComponent().getClassName() + f.requestCode);
		return start(cls, f.intent);
	}

	private UserQuick.CardDetailedInfo dev(String imei) {
		State.Device d = backend.device(imei);
		// The selection card is built from the device's stored state, so the screens under test
		// see the same plate, phone and group that the backend holds.
		return UserQuick.CardDetailedInfo.newBuilder().setImei(imei).setNumber(d.number).setDevPhone(d.phone)
				.setState(User.DeviceState.forNumber(d.state)).setGroupid(d.group.gid).build();
	}

	/**
	 * Extras that open DeviceAddActivity in edit mode for imei, as the later edit and delete
	 * assertions show; the seven-character plate "粤B99999" is why the cursor is expected at 7.
	 */
	private static Intent edit(String imei) {
		Bundle b = new Bundle();
		b.putString("device_num", "粤B99999");
		b.putString("device_imei", imei);
		b.putInt("device_id", 0);
		b.putInt("device_status", 1);
		return new Intent().putExtra("bundle", b);
	}

	@Test
	public void addScanModifyDeleteDevice() throws Exception {
		CWMontorActivity m = monitor();
		m.findViewById(R.id.activity_googlemap_tvAddDevices2).performClick();
		DeviceAddActivity a = startFor(m, DeviceAddActivity.class);
		View ok = a.findViewById(R.id.device_confirm_button);
		EditText imei = a.findViewById(R.id.device_iemi_textfield);
		// With the IMEI field empty, the screen refuses before it sends any request.
		assertEquals("请出入正确的IMEI号码", clickForToast(ok));
		imei.setText("868120000000001");
		// 868120000000001 already belongs to boss, so the backend rejects the add with its
		// device-exists error.
		assertEquals(FBConstants.getErrorText(FBConstants.E_REQUEST_DEVICE_EXIST), clickForToast(ok));

		assertEquals("默认组", ((TextView) a.findViewById(R.id.device_tvGroup)).getText().toString());
		a.findViewById(R.id.device_ivGroup_AddOpen).performClick();
		// Choosing this group in the popup is what makes the stored group id 3 in the check
		// further down.
		find(popup().getContentView(), "车队一组").performClick();

		a.findViewById(R.id.actionbar_main_right_iv).performClick();
		IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName() + 111, scan.intent.getComponent().getClassName() + scan.requestCode);
		// The scan result is delivered twice, once with a trailing SN part and once without; the
		// field is checked after both deliveries.
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "IMEI:868120000000101 SN:2024"));
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "IMEI:868120000000101"));
		started.get(started.size() - 1).pause().resume(); // back from the scanner, the chosen group stays
		assertEquals("868120000000101", imei.getText().toString());
		((EditText) a.findViewById(R.id.device_num_textfield)).setText("粤B99999");
		((EditText) a.findViewById(R.id.device_phone_textfield)).setText("13911112222");
		ok.performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		State.Device d = backend.device("868120000000101");
		// Group 3 shows that the group chosen before the scan survived the pause and resume.
		assertEquals("3 粤B99999 13911112222", d.group.gid + " " + d.number + " " + d.phone);

		a = start(DeviceAddActivity.class, edit("868120000000101"));
		assertEquals(7, ((EditText) a.findViewById(R.id.device_num_textfield)).getSelectionStart());
		((EditText) a.findViewById(R.id.device_num_textfield)).setText("粤B88888");
		assertEquals("修改成功", clickForToast(a.findViewById(R.id.device_confirm_button)));
		assertEquals("粤B88888", d.number);

		CommonUtils.setPreferences("manager", false);
		a = start(DeviceAddActivity.class, edit("868120000000101"));
		a.findViewById(R.id.device_delete_button).performClick();
		// A member's delete is stopped by a prompt; pressing OK only dismisses it, and the device
		// stays.
		assertEquals("该账户无权限!", ((TextView) popup().getContentView().findViewById(R.id.prompt_tvMessage)).getText().toString());
		popup().getContentView().findViewById(R.id.prompt_btnOk).performClick();
		CommonUtils.setPreferences("manager", true);
		a.findViewById(R.id.device_delete_button).performClick();
		popup().getContentView().findViewById(R.id.prompt_btnOk).performClick();
		waitFor(a::isFinishing);
		// The fixture's bin already holds one device, so the deleted device lands at index 1.
		assertEquals("868120000000101", backend.state().recycle.get(1).imei);

		a = start(DeviceAddActivity.class, edit("868120000000999"));
		a.findViewById(R.id.device_delete_button).performClick();
		// An IMEI the backend does not know ends in the device-not-exist error instead of a
		// deletion.
		assertEquals(FBConstants.getErrorText(FBConstants.E_REQUEST_DEVICE_NOT_EXIST), clickForToast(popup().getContentView().findViewById(R.id.prompt_btnOk)));
	}

	// the chosen group was deleted meanwhile: the device is added but not grouped, and the screen says so
	@Test
	public void addIntoDeletedGroup() throws Exception {
		monitor();
		DeviceAddActivity a = start(DeviceAddActivity.class, null);
		((EditText) a.findViewById(R.id.device_iemi_textfield)).setText("868120000000102");
		// Removes group 1 from the backend after the screen has loaded its groups, so the add
		// request names a group that is gone.
		backend.state().groups.remove(1L);
		ShadowToast.reset();
		a.findViewById(R.id.device_confirm_button).performClick();
		// Waiting on isFinishing as well keeps the test from sitting out the timeout if the screen
		// closes; the assertion that follows then fails.
		waitFor(() -> ShadowToast.shownToastCount() == 2 || a.isFinishing());
		assertEquals(FBConstants.getErrorText(FBConstants.E_REQUEST_DATA_NOT_EXIST), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void transferAndBatchDelete() throws Exception {
		CWMontorActivity m = monitor();
		CommonUtils.setPreferences("manager", false);
		m.DevAddGroup();
		DevAddGroupActivity a = startFor(m, DevAddGroupActivity.class);
		View menu = a.findViewById(R.id.actionbar_main_right_tv);
		// A member's menu press is refused with a toast before any popup opens.
		assertEquals("该账户无操作权限!", clickForToast(menu));
		CommonUtils.setPreferences("manager", true);
		ListView lv = a.findViewById(R.id.activity_devaddgroup_lvCar);
		// getView builds a fresh row for position 0, device 868120000000001, and a click on its
		// check layout marks that device for the batch action.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.layout_dev_llCheck).performClick();
		menu.performClick();
		popup().getContentView().findViewById(R.id.devadminmenu_tvTransfer).performClick();
		// Device 868120000000001 is in 默认组, which the transfer targets leave out.
		assertNull(find(popup().getContentView(), "默认组"));
		find(popup().getContentView(), "车队一组").performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(3, backend.device("868120000000001").group.gid);
		shadowOf(m).receiveResult(a.getIntent(), Activity.RESULT_OK, null);
		// Handing the result back makes the monitor reload; the count falling from 3 to 2 shows
		// the moved device has left the reloaded list.
		waitFor(() -> app.DeviceList.size() == 2);

		m.DevAddGroup();
		a = startFor(m, DevAddGroupActivity.class);
		lv = a.findViewById(R.id.activity_devaddgroup_lvCar);
		// This time the checkbox itself is clicked, for rows 0 and 1, rather than its surrounding
		// layout.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.layout_dev_cbCheck).performClick();
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.layout_dev_cbCheck).performClick();
		a.findViewById(R.id.actionbar_main_right_tv).performClick();
		popup().getContentView().findViewById(R.id.devadminmenu_tvDel).performClick();
		popup().getContentView().findViewById(R.id.prompt_btnOk).performClick();
		waitFor(a::isFinishing);
		// The one fixture entry plus the two deleted devices make 3, and device 868120000000003 is
		// no longer among the live devices.
		assertEquals(3, backend.state().recycle.size());
		assertNull(backend.device("868120000000003"));
	}

	@Test
	public void groupAdmin() throws Exception {
		CWMontorActivity m = monitor();
		m.DevGroupAdmin();
		GroupAdminActivity a = startFor(m, GroupAdminActivity.class);
		ListView lv = a.findViewById(R.id.devices_lvList);
		assertEquals("[默认组, 货运组]", items(lv));
		a.findViewById(R.id.actionbar_main_right_tv).performClick();
		// The add dialog has one name field; POSITIVE creates the group.
		assertEquals("操作成功", dialog(AlertDialog.BUTTON_POSITIVE, "新组"));
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// Clicking a group opens a rename dialog, and POSITIVE renames it in place at position 2.
		itemClick(lv, "新组");
		assertEquals("操作成功", dialog(AlertDialog.BUTTON_POSITIVE, "夜班组"));
		waitFor(() -> lv.getAdapter().getItem(2).equals("夜班组"));
		assertEquals("夜班组", backend.state().groupsOf(backend.account("boss")).get(2).name);
		itemClick(lv, "默认组");
		// NEUTRAL deletes the group; for 默认组 the backend refuses with the generic failure text.
		assertEquals(FBConstants.getErrorText(FBConstants.E_REQUEST_FAIL), dialog(AlertDialog.BUTTON_NEUTRAL));
		itemClick(lv, "夜班组");
		assertEquals("操作成功", dialog(AlertDialog.BUTTON_NEUTRAL));
		assertEquals(2, backend.state().groupsOf(backend.account("boss")).size());
		// A change made on this screen leaves RESULT_OK as the result for the monitor.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void userAdmin() throws Exception {
		CWMontorActivity m = monitor();
		m.UserAdmin();
		UserAdminActivity a = startFor(m, UserAdminActivity.class);
		ListView lv = a.findViewById(R.id.devices_lvList);
		assertEquals("[fleet1, viewer]", items(lv));
		a.findViewById(R.id.actionbar_main_right_tv).performClick();
		// The four texts fill the dialog's fields in child order; the new account is created under
		// boss.
		assertEquals("操作成功", dialog(AlertDialog.BUTTON_POSITIVE, "sub2", "pw2", "子账号", "13900001111"));
		assertEquals("boss", backend.account("sub2").parent.name);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		itemClick(lv, "fleet1");
		// On a user's dialog POSITIVE deletes; fleet1 is refused, while the new sub2 is removed.
		assertEquals(FBConstants.getErrorText(FBConstants.E_REQUEST_FAIL), dialog(AlertDialog.BUTTON_POSITIVE));
		itemClick(lv, "sub2");
		assertEquals("操作成功", dialog(AlertDialog.BUTTON_POSITIVE));
		assertNull(backend.account("sub2"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void switchAccountFromMonitor() throws Exception {
		CWMontorActivity m = monitor();
		// The monitor was started first, so its controller sits at index 0.
		ActivityController<?> screen = started.get(0);
		// Switches to fleet1 and then back to boss, so the same path is checked in both
		// directions.
		for (String pick : new String[]{"fleet1", "boss"}) {
			m.findViewById(R.id.activity_googlemap_ivSearch).performClick();
			TestInterfaceActivity a = startFor(m, TestInterfaceActivity.class);
			ListView lv = a.findViewById(R.id.devices_lvList);
			assertEquals("[boss, fleet1, viewer]", items(lv));
			itemClick(lv, pick);
			assertTrue(a.isFinishing());
			// Picking boss stores an empty organization name; any other pick stores its account
			// name.
			assertEquals(pick.equals("boss") ? "" : pick, CommonUtils.getPreference("organize_name", String.class));
			screen.pause(); // the monitor resumes after the result, as on a phone, and its poll runs at once
			shadowOf(m).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			screen.resume();
			// The first device in the reloaded list tells which account's devices are loaded:
			// 868120000000001 for boss, 868120000000004 for fleet1.
			String imei = pick.equals("boss") ? "868120000000001" : "868120000000004";
			waitFor(() -> app.DeviceList != null && app.DeviceList.get(0).getImei().equals(imei));
			List<String> titles = new ArrayList<>();
			for (Marker k : ((MapView) m.findViewById(R.id.map)).getMap().getMapScreenMarkers()) titles.add(k.getTitle());
			// The marker titles are device IMEIs: three markers for boss, one for fleet1.
			assertEquals(pick.equals("boss") ? 3 : 1, titles.size());
			assertTrue(titles.contains(imei));
		}
		// The loop ends back on boss, so its three devices are loaded again.
		assertEquals(3, app.DeviceList.size());
	}

	@Test
	public void recycleBin() throws Exception {
		RecycleBinActivity a = start(RecycleBinActivity.class, null);
		ListView lv = a.findViewById(R.id.devices_lvList);
		waitFor(() -> lv.getAdapter() != null);
		View menu = a.findViewById(R.id.actionbar_main_right_tv);
		// With no row checked, the menu only shows a toast.
		assertEquals("请选择删除设备", clickForToast(menu));
		View row = lv.getAdapter().getView(0, null, lv);
		// The fixture's single recycled device is labelled by its phone number.
		assertEquals("13900000009", ((TextView) row.findViewById(R.id.recycle_item_tvName)).getText().toString());
		row.findViewById(R.id.recycle_item_cbCheck).performClick();
		menu.performClick();
		assertEquals("删除成功", clickForToast(popup().getContentView().findViewById(R.id.prompt_btnOk)));
		assertTrue(backend.state().recycle.isEmpty());
		// A permanent delete empties the bin and puts the IMEI back into stock.
		assertTrue(backend.state().stock.containsKey("868120000000009"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// a recycled row view keeps the earlier row's check
		List<RecycleModel> models = Arrays.asList(new RecycleModel(true, UserQuick.RecycleCar.getDefaultInstance()),
				new RecycleModel(false, UserQuick.RecycleCar.getDefaultInstance()));
		RecycleAdapter adapter = new RecycleAdapter(a, models);
		// Row 0's view is handed back as the convertView for row 1; model 0 (true) must still be
		// true afterwards although model 1 is false.
		adapter.getView(1, adapter.getView(0, null, lv), lv);
		assertTrue(models.get(0).isCheck());
	}

	@Test
	public void detailsAndDeviceInfo() throws Exception {
		app.setSelectedDev(dev("868120000000001"));
		TextView info = start(DeviceDetailActivity.class, null).findViewById(R.id.devices_tvInfo);
		waitFor(() -> info.getText().length() > 0);
		String text = info.getText().toString();
		// Passing text as the message prints the whole detail text when the assertion fails.
		assertTrue(text, text.contains("车牌号: 粤B12345") && text.contains("车组: 默认组") && text.contains("账号: boss"));

		ShadowToast.reset();
		// A card that holds only an unknown IMEI makes the detail screen report the
		// device-not-exist error.
		app.setSelectedDev(UserQuick.CardDetailedInfo.newBuilder().setImei("868120000000999").build());
		start(DeviceDetailActivity.class, null);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(FBConstants.getErrorText(FBConstants.E_REQUEST_DEVICE_NOT_EXIST), ShadowToast.getTextOfLatestToast());

		app.setSelectedDev(dev("868120000000002"));
		DeviceAddInfoActivity a = start(DeviceAddInfoActivity.class, null);
		EditText plate = a.findViewById(R.id.devices_etPlate);
		// The plate is prefilled from the selected card, which dev built from the backend's device
		// 868120000000002.
		assertEquals("粤B23456", plate.getText().toString());
		plate.setText("粤B00000");
		((EditText) a.findViewById(R.id.devices_etSim)).setText("13900009999");
		assertEquals("修改成功", clickForToast(a.findViewById(R.id.devices_tvSave)));
		// The screen is already finishing by the time the success toast has been shown.
		assertTrue(a.isFinishing());
		assertEquals("粤B00000 13900009999", backend.device("868120000000002").number + " " + backend.device("868120000000002").phone);
	}

	@Test
	public void infoScreens() {
		// These fields are set directly on the app with no backend call; the personal screen
		// combines them with currentAccount "boss".
		app.currentName = "深圳速达物流";
		app.currentPhone = "13800000001";
		app.currentEmail = "boss@example.com";
		String text = ((TextView) start(PersonalSettingActivity.class, null).findViewById(R.id.devices_tvInfo)).getText().toString();
		assertTrue(text, text.contains("boss") && text.contains("深圳速达物流") && text.contains("13800000001") && text.contains("boss@example.com"));
		HelpCenterActivity help = start(HelpCenterActivity.class, null);
		// The help screen shows the string resource unchanged.
		assertEquals(help.getString(R.string.devices_help), ((TextView) help.findViewById(R.id.devices_tvInfo)).getText().toString());
		text = ((TextView) start(AboutZooBiiActivity.class, null).findViewById(R.id.devices_tvInfo)).getText().toString();
		assertEquals("ZooBii\n版本: 3.1.3", text);
	}
}
