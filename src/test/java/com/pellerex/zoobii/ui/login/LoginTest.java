/*
 * Exercises login, guest entry, the update check, registration, password reset and QR scanning
 * against the TestSupport backend. Each flow types into fields, clicks buttons and then either
 * asserts a toast or waits for the activity to finish and start CWMontorActivity. Results from
 * child activities are handed back by hand with receiveResult using the recorded request intent.
 * Preferences written by a successful login carry into the next LoginActivity within the same
 * test.
 */
package com.pellerex.zoobii.ui.login;

import static com.pellerex.zoobii.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.TestSupport;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ui.googlemap.CWMontorActivity;
import com.pellerex.zoobii.ui.zxing.CaptureActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
	}

	private static <T extends Activity> T open(Class<T> c, Intent it) {
		// setup() runs the activity through to resumed; a null intent is used for LoginActivity.
		return Robolectric.buildActivity(c, it).setup().get();
	}

	private static LoginActivity login() {
		return open(LoginActivity.class, null);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(String expected) throws InterruptedException {
		// Server replies arrive asynchronously, so their toasts are awaited, while local form
		// checks are asserted right after the click.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	private static void reachesMonitor(Activity a) throws InterruptedException {
		// Success is seen as the login screen finishing with CWMontorActivity as the next started
		// activity.
		waitFor(() -> a.isFinishing(), 15000);
		assertEquals(CWMontorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginRefusalsAndRememberedPassword() throws Exception {
		LoginActivity a = login();
		a.findViewById(R.id.btn_login).performClick();
		// Empty user and then empty password are refused locally, and no dialog appears, so no
		// request was sent.
		assertEquals("请填写用户姓名", ShadowToast.getTextOfLatestToast());
		type(a, R.id.txt_user, "boss");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请填写用户密码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		type(a, R.id.txt_pwd, "000000");
		a.findViewById(R.id.btn_login).performClick();
		// A wrong password and then an unknown account are refused by the backend with distinct
		// toasts.
		toast("密码错误");
		type(a, R.id.txt_user, "nobody");
		a.findViewById(R.id.btn_login).performClick();
		toast("账号不存在");
		type(a, R.id.txt_user, "boss");
		type(a, R.id.txt_pwd, "888888");
		// Auto-login is ticked so the next LoginActivity both fills the form and logs in on its
		// own.
		a.findViewById(R.id.ckb_auto_login).performClick();
		a.findViewById(R.id.btn_login).performClick();
		reachesMonitor(a);
		assertTrue(CommonUtils.isAdmin());
		assertEquals("boss", MyApp.getInstance().currentAccount);

		// the next start fills the form in and, with no update, logs in by itself
		LoginActivity b = login();
		// A new activity in the same test reads the stored user and password into the form.
		assertEquals("boss", text(b, R.id.txt_user));
		assertEquals("888888", text(b, R.id.txt_pwd));
		reachesMonitor(b);
	}

	@Test
	public void guestLogin() throws Exception {
		LoginActivity a = login();
		a.findViewById(R.id.login_myexperience).performClick();
		reachesMonitor(a);
		// Guest entry stores "guest" as last_user and leaves admin off.
		assertEquals("guest", CommonUtils.getPreference("last_user", String.class));
		assertFalse(CommonUtils.isAdmin());
	}

	@Test
	public void updateCheckShowsNewVersionInsteadOfAutoLogin() throws Exception {
		// The same preferences as a ticked auto-login; with latestVersion 43 the top bar shows the
		// update text and the activity stays open, and with 42 the same preferences log in
		// automatically.
		CommonUtils.setPreferences("last_user", "boss");
		CommonUtils.setPreferences("last_user_password", "888888");
		CommonUtils.setPreferences("autologin", true);
		backend.state().latestVersion = 43;
		LoginActivity a = login();
		waitFor(() -> "软件有新版本更新".equals(text(a, R.id.view_login_topbar)), 15000);
		assertFalse(a.isFinishing());
		backend.state().latestVersion = 42;
		reachesMonitor(login());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		LoginActivity a = login();
		a.findViewById(R.id.activity_login_tvregistered).performClick();
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// Registration is started for a result with request code 2, which receiveResult must
		// reuse.
		assertEquals(2, req.requestCode);
		RegisterActivity r = open(RegisterActivity.class, req.intent);
		type(r, R.id.register_account, "boss");
		type(r, R.id.register_pwd, "654321");
		type(r, R.id.register_pwd2, "654320");
		r.findViewById(R.id.register_btn).performClick();
		// A mismatched confirmation is refused locally; an existing account name is refused by the
		// backend.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(r, R.id.register_pwd2, "654321");
		r.findViewById(R.id.register_btn).performClick();
		toast("账号已经存在");
		type(r, R.id.register_account, "newbie");
		r.findViewById(R.id.register_btn).performClick();
		waitFor(r::isFinishing, 15000);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		// The result intent from RegisterActivity fills the new account into the login form.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		assertEquals("newbie", text(a, R.id.txt_user));
		a.findViewById(R.id.btn_login).performClick();
		reachesMonitor(a);
		assertEquals("newbie", MyApp.getInstance().currentAccount);
	}

	@Test
	public void forgetPassword() throws Exception {
		LoginActivity a = login();
		a.findViewById(R.id.activity_login_forgotpwd).performClick();
		ForgetPwdActivity f = open(ForgetPwdActivity.class, shadowOf(a).getNextStartedActivity());
		type(f, R.id.forget_account, "viewer");
		type(f, R.id.forget_phone, "13800000009");
		type(f, R.id.forget_pwd, "777777");
		f.findViewById(R.id.forget_btn).performClick();
		// The phone must match the account: a wrong number is refused with a toast, and the
		// matching one finishes the screen and changes the backend password.
		toast("电话号码或者邮箱验证失败");
		type(f, R.id.forget_phone, "13800000003");
		f.findViewById(R.id.forget_btn).performClick();
		waitFor(f::isFinishing, 15000);
		assertEquals("777777", backend.account("viewer").password);
	}

	@Test
	public void scanIntoAccountField() throws Exception {
		LoginActivity a = login();
		a.findViewById(R.id.activity_login_ivscanning).performClick();
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// Scanning is started for a result with request code 111.
		assertEquals(111, req.requestCode);
		CaptureActivity c = open(CaptureActivity.class, req.intent);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) c.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
		// Surface callbacks are fired by hand so CaptureActivity opens its camera, read back from
		// the private field camera.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
		Camera camera = ReflectionHelpers.getField(c, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// width * height * 3 / 2 bytes is one YUV 4:2:0 frame: a full luma plane followed by
		// chroma at half resolution in each direction.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// An all-white frame holds no code, so the activity keeps scanning.
		Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(c.isFinishing());
		BitMatrix qr = new QRCodeWriter().encode("IMEI:13800000001", BarcodeFormat.QR_CODE, 200, 200);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				if (qr.get(x, y)) frame[(y + 100) * size.width + x + 100] = 0;
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(c.isFinishing());
		// SCAN_RESULT holds the full decoded text, while the login field receives only the part
		// after "IMEI:".
		assertEquals("IMEI:13800000001", shadowOf(c).getResultIntent().getStringExtra("SCAN_RESULT"));
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals("13800000001", text(a, R.id.txt_user));
	}
}
