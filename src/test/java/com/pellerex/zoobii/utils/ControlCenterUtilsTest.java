/*
 * Checks ControlCenterUtils' gate methods, which answer whether a command may go ahead for the
 * device selected in MyApp and show a toast when it may not. select installs a minimal card with
 * only imei, model and state set. Each false answer is followed by a check of the exact toast
 * text.
 */
package com.pellerex.zoobii.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlCenterUtilsTest {
	private final Context context = MyApp.getInstance();

	private void select(String model, int state) {
		// The state enters as a number through User.DeviceState.forNumber; the tests show gates
		// treat 0, 1 and 2 differently.
		MyApp.getInstance().setSelectedDev(UserQuick.CardDetailedInfo.newBuilder().setImei("1").setDevVer(model)
				.setState(User.DeviceState.forNumber(state)).build());
	}

	private void refused(String toast) {
		// Reads only the latest toast, so it must directly follow the refusing call; a passing
		// gate adds none and leaves the earlier toast in place.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void relayAndModelGatesFollowTheSelectedDevice() {
		select(FunctionType.A9, 1);
		// For A9, state 1 passes and state 2 is refused as offline; A6S_P is refused as
		// unsupported while still in state 1.
		assertTrue(ControlCenterUtils.getOil_Ele(context));
		select(FunctionType.A9, 2);
		assertFalse(ControlCenterUtils.getOil_Ele(context));
		refused("设备不在线，不能进行本操作!");
		select(FunctionType.A6S_P, 1);
		assertFalse(ControlCenterUtils.getOil_Ele(context));
		refused("设备不支持该功能!");
		// Recording and positioning-mode settings pass for A6S_P but are refused for A9, the
		// reverse of the relay gate.
		assertTrue(ControlCenterUtils.getRecord(context));
		assertTrue(ControlCenterUtils.getPLSetting(context));
		select(FunctionType.A9, 1);
		assertFalse(ControlCenterUtils.getRecord(context));
		refused("该设备不支持录音功能!");
		assertFalse(ControlCenterUtils.getPLSetting(context));
		refused("该设备不支持定位模式!");
	}

	@Test
	public void oneKeySettingNeedsTheRightStateForEachCommand() {
		select(FunctionType.A5, 1);
		// The argument is the command; A5 is refused as unsupported before any state check.
		assertFalse(ControlCenterUtils.getOneKeySetting(2, context));
		refused("该设备不支持一键设置!");
		select(FunctionType.A9, 0);
		assertFalse(ControlCenterUtils.getOneKeySetting(2, context));
		refused("设备不在线，不能进行本操作!");
		// State 2, refused by getOil_Ele above, passes here for command 2, while command 0 in the
		// same state is refused with a different offline text.
		select(FunctionType.A9, 2);
		assertTrue(ControlCenterUtils.getOneKeySetting(2, context));
		assertFalse(ControlCenterUtils.getOneKeySetting(0, context));
		refused("设备不在线，不能操作!");
		select(FunctionType.D3_B, 2);
		// D3_B in state 2 is refused with the online-only text for A6S devices.
		assertFalse(ControlCenterUtils.getOneKeySetting(2, context));
		refused("A6S设备只可在线操作!");
	}
}
