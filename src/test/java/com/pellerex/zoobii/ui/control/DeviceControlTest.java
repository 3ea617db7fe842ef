/*
 * Opens the control-centre screens with MyApp's selected device set as the monitor sets it. setUp
 * mirrors the backend's seeded devices into MyApp.DeviceList, so screens and pickers see the same
 * fleet the server holds. Every screen starts with isOrdinary false. Input goes through popups and
 * alert dialogs found through Robolectric shadows. Each result is checked twice: in the toast the
 * answer shows, and in the backend's state, which the tests read directly.
 */
package com.pellerex.zoobii.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.TestSupport;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.oil_electronic.OilElectronicControlActivity;
import com.pellerex.zoobii.ui.params_setting.ParamsSettingActivity;
import com.pellerex.zoobii.ui.perion_location.LocationModeActivity;
import com.pellerex.zoobii.ui.perion_location.PerionLocationListActivity;
import com.pellerex.zoobii.ui.push_setting.PushSettingActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.ControlCenterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.State;

// The control-centre screens, started with MyApp's selected device set as the monitor sets it.
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
		MyApp app = MyApp.getInstance();
		app.currentAccount = "boss";
		CommonUtils.setPreferences("manager", true);
		List<UserQuick.CardDetailedInfo> list = new ArrayList<>();
		// One entry per backend device, in the order of that map's iteration; the numeric state is
		// turned into the enum with forNumber.
		for (State.Device d : backend.state().devices.values()) {
			list.add(UserQuick.CardDetailedInfo.newBuilder().setImei(d.imei).setNumber(d.number).setDevVer(d.model)
					.setState(User.DeviceState.forNumber(d.state)).build());
		}
		app.DeviceList = list;
	}

	/**
	 * Selects the list entry with that IMEI; with no match the selection is left as it was.
	 */
	private void select(String imei) {
		for (UserQuick.CardDetailedInfo d : MyApp.getInstance().DeviceList) {
			if (d.getImei().equals(imei)) MyApp.getInstance().setSelectedDev(d);
		}
	}

	private static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent().putExtra("isOrdinary", false)).setup().get();
	}

	// Clicks v and waits for the toast the answer shows.
	private static String clickForToast(View v) throws InterruptedException {
		ShadowToast.reset();
		v.performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The application's latest popup, or null if none has been shown yet.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Opens the password popup from the given button, types pwd, confirms, and returns the toast
	 * shown for the answer.
	 */
	private static String relay(Activity a, int button, String pwd) throws InterruptedException {
		a.findViewById(button).performClick();
		View p = popup().getContentView();
		((EditText) p.findViewById(R.id.oil_ele_etPwd)).setText(pwd);
		return clickForToast(p.findViewById(R.id.oil_ele_btnOk));
	}

	@Test
	public void oilElectronicControl() throws Exception {
		// no device selected yet: the screen opens and asks for one before a switch
		OilElectronicControlActivity a = start(OilElectronicControlActivity.class);
		// With no device selected, the plate reads as not set and a dialog asks the user to pick a
		// vehicle first.
		assertEquals("目标车牌:未设置", ((TextView) a.findViewById(R.id.tv_oil_electronic_car_num)).getText().toString());
		assertEquals("只有先在主界面选择一辆车才可以进行油电控制!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		a.findViewById(R.id.ll_oil_electronic_break_off).performClick();
		// The break-off button shows no password popup while no device is selected.
		assertNull(popup());
		select("868120000000002");
		// The A6S_P device fails the oil-electric check with an unsupported toast; the A9 passes,
		// and the screen is started again to take the new selection.
		assertFalse(ControlCenterUtils.getOil_Ele(RuntimeEnvironment.getApplication()));
		assertEquals("设备不支持该功能!", ShadowToast.getTextOfLatestToast());
		select("868120000000001");
		assertTrue(ControlCenterUtils.getOil_Ele(RuntimeEnvironment.getApplication()));
		a = start(OilElectronicControlActivity.class);

		// the picker offers only the relay models (A9, A7, K9, A9), and picking one retargets the screen
		a.findViewById(R.id.actionbar_main_right_iv).performClick();
		ListView lv = (ListView) popup().getContentView().findViewById(R.id.lv_alarm_type_popup);
		// The four relay-model devices counted by the comment above.
		assertEquals(4, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		assertEquals("目标车牌:粤B12345", ((TextView) a.findViewById(R.id.tv_oil_electronic_car_num)).getText().toString());

		// An empty password is refused locally and the popup stays open.
		assertEquals("请在密码框内填写密码!", relay(a, R.id.ll_oil_electronic_setting_psd, ""));
		assertTrue(popup().isShowing());
		assertEquals("设置密码成功!", relay(a, R.id.ll_oil_electronic_setting_psd, "654321"));
		// The new password is stored on the account, so a wrong one is then refused and the relay
		// stays at 0.
		assertEquals("654321", backend.account("boss").relayPwd);
		assertEquals("密码错误", relay(a, R.id.ll_oil_electronic_turn_on, "123456"));
		assertEquals(0, backend.device("868120000000001").relay);
		assertEquals("恢复油电成功!", relay(a, R.id.ll_oil_electronic_turn_on, "654321"));
		assertEquals(1, backend.device("868120000000001").relay);
		assertEquals("断开油电成功!", relay(a, R.id.ll_oil_electronic_break_off, "654321"));
		assertEquals(0, backend.device("868120000000001").relay);

		// The preference is read at click time, so the same button is now refused.
		CommonUtils.setPreferences("manager", false);
		ShadowToast.reset();
		a.findViewById(R.id.ll_oil_electronic_break_off).performClick();
		assertEquals("该账户无操作权限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paramsSetting() throws Exception {
		select("868120000000001");
		backend.device("868120000000002").number = ""; // no plate: the first device's must not stay in the field
		ParamsSettingActivity a = start(ParamsSettingActivity.class);
		TextView imei = a.findViewById(R.id.tv_params_setting_device_num);
		// Waits until the device's parameters have loaded into the screen.
		TestSupport.waitFor(() -> imei.getText().length() > 0, 15000);
		// an A9 has no listen numbers; the picker loads the A6S_P (second online device)
		assertEquals(View.GONE, a.findViewById(R.id.ll_params_setting_monitor_number).getVisibility());
		a.findViewById(R.id.actionbar_main_right_iv).performClick();
		((ListView) popup().getContentView().findViewById(R.id.lv_alarm_type_popup)).performItemClick(null, 1, 0);
		TestSupport.waitFor(() -> imei.getText().toString().equals("868120000000002"), 15000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_params_setting_monitor_number).getVisibility());
		assertEquals("", ((TextView) a.findViewById(R.id.tv_params_setting_car_num)).getText().toString());
		EditText speed = a.findViewById(R.id.et_params_setting_over_speed);
		EditText delicacy = a.findViewById(R.id.params_setting_etDelicacy);
		// 120 is the speed limit loaded from the backend for this device.
		assertEquals("120", speed.getText().toString());
		View save = a.findViewById(R.id.btn_params_setting_save);

		speed.setText("200");
		// 200 is refused as an invalid speed. At 300 the sensitivity is refused. Neither save
		// reaches the server, which still holds 120.
		save.performClick();
		assertEquals("超速设置不合法", ShadowToast.getTextOfLatestToast());
		speed.setText("100");
		delicacy.setText("300");
		save.performClick();
		assertEquals("灵敏度设置不合法", ShadowToast.getTextOfLatestToast());
		assertEquals(120, backend.device("868120000000002").speeding);

		TextView listen = a.findViewById(R.id.tv_params_setting_listen_phone);
		listen.performClick();
		View p = popup().getContentView();
		((EditText) p.findViewById(R.id.listen_phone_et1)).setText("13700000001");
		((EditText) p.findViewById(R.id.listen_phone_et3)).setText("13700000003");
		p.findViewById(R.id.listen_phone_btnOk).performClick();
		assertEquals("13700000001,13700000003", listen.getText().toString());

		delicacy.setText("50");
		assertEquals("设置成功!", clickForToast(save));
		assertTrue(a.isFinishing());
		State.Device d = backend.device("868120000000002");
		assertEquals(100, d.speeding);
		assertEquals(50, d.delicacy);
		assertEquals("", d.number);
		// The listen numbers are stored as a JSON array, and the plate stays empty instead of
		// taking the first device's.
		assertEquals("[\"13700000001\",\"13700000003\"]", d.phonebook);
	}

	@Test
	public void pushSetting() throws Exception {
		select("868120000000001");
		PushSettingActivity a = start(PushSettingActivity.class);
		LinearLayout ll = a.findViewById(R.id.push_setting_llSwitches);
		// Child 0 is the SOS switch; waiting for it to be checked means the device's push settings
		// have loaded.
		CheckBox sos = (CheckBox) ll.getChildAt(0);
		assertEquals("SOS报警", sos.getText().toString());
		TestSupport.waitFor(sos::isChecked, 15000);
		assertFalse(((CheckBox) ll.getChildAt(2)).isChecked());
		((CheckBox) ll.getChildAt(2)).setChecked(true);
		((CheckBox) ll.getChildAt(8)).setChecked(false);
		assertEquals("设置成功!", clickForToast(a.findViewById(R.id.push_setting_btnSave)));
		assertEquals("[1, 2, 3, 4, 5, 6]", backend.device("868120000000001").push.toString());
	}

	/**
	 * Opens a dialog through open and fills start, end and interval unless start is null, which
	 * keeps the loaded values. It then presses the given button and returns the toast.
	 */
	private static String editPeriod(Runnable open, String start, String end, String interval, int button) throws Exception {
		open.run();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		if (start != null) {
			((EditText) dlg.findViewById(R.id.perion_location_etStart)).setText(start);
			((EditText) dlg.findViewById(R.id.perion_location_etEnd)).setText(end);
			((EditText) dlg.findViewById(R.id.perion_location_etInterval)).setText(interval);
		}
		return clickForToast(dlg.getButton(button));
	}

	@Test
	public void periodicLocationAndMode() throws Exception {
		select("868120000000002");
		assertTrue(ControlCenterUtils.getPLSetting(RuntimeEnvironment.getApplication()));
		PerionLocationListActivity a = start(PerionLocationListActivity.class);
		ListView lv = a.findViewById(R.id.perion_location_lv);
		TestSupport.waitFor(() -> lv.getAdapter() != null, 15000);
		// Rows read as start, end and interval in minutes.
		assertEquals("08:00 - 12:00  每10分钟", lv.getAdapter().getItem(0));
		// This is the backend's own list, so later assertions see the server's changes without a
		// reload.
		List<State.Period> periods = backend.device("868120000000002").periods;

		Runnable add = a.findViewById(R.id.actionbar_main_right_tv)::performClick;
		// An end before the start is refused with the invalid-data toast; the valid 19:00 to 20:00
		// period is added as the third.
		assertEquals("无效的数据", editPeriod(add, "20:00", "19:00", "15", AlertDialog.BUTTON_POSITIVE));
		assertEquals("设置成功!", editPeriod(add, "19:00", "20:00", "15", AlertDialog.BUTTON_POSITIVE));
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 3, 15000);
		assertEquals("19:00", periods.get(2).start);

		Runnable row0 = () -> lv.performItemClick(null, 0, 0);
		assertEquals("设置成功!", editPeriod(row0, "07:00", "12:00", "5", AlertDialog.BUTTON_POSITIVE));
		assertEquals("07:00", periods.get(0).start);
		assertEquals(5, periods.get(0).interval);
		// The neutral button on row 0 deletes it, so two periods remain and the former second,
		// starting 14:00, moves to first.
		assertEquals("设置成功!", editPeriod(row0, null, null, null, AlertDialog.BUTTON_NEUTRAL));
		assertEquals(2, periods.size());
		assertEquals("14:00", periods.get(0).start);

		// an A9 has no periodic location
		select("868120000000001");
		// The A9 fails the periodic-location check and shows the unsupported toast.
		assertFalse(ControlCenterUtils.getPLSetting(RuntimeEnvironment.getApplication()));
		assertEquals("该设备不支持定位模式!", ShadowToast.getTextOfLatestToast());

		select("868120000000003");
		// The third device's mode screen loads interval 60 with radio child 1 checked; checking
		// child 2 with 30 saves mode 2 and interval 30.
		LocationModeActivity m = start(LocationModeActivity.class);
		EditText interval = m.findViewById(R.id.location_mode_etInterval);
		TestSupport.waitFor(() -> interval.getText().length() > 0, 15000);
		assertEquals("60", interval.getText().toString());
		RadioGroup rg = m.findViewById(R.id.location_mode_rg);
		assertEquals(rg.getChildAt(1).getId(), rg.getCheckedRadioButtonId());
		rg.check(rg.getChildAt(2).getId());
		interval.setText("30");
		assertEquals("设置成功!", clickForToast(m.findViewById(R.id.location_mode_btnSave)));
		assertEquals(2, backend.device("868120000000003").mode);
		assertEquals(30, backend.device("868120000000003").modeInterval);
	}
}
