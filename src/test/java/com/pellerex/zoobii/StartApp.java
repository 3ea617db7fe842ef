/*
 * Drives the app inside Robolectric as an interactive session on stdin and stdout. run launches
 * the launcher activity, then for each input line applies one command and calls settle. settle
 * runs the main looper, keeps its own activity stack, delivers results and finally prints the
 * visible texts through show. find, click and back resolve views and keys against the same roots
 * as show, popups and dialogs before the screen, so a command acts on what was just printed.
 */
package com.pellerex.zoobii;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellerex.zoobii.view.CustomProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The app's start (README "Start", run by start.sh through JUnitCore): the stand-in backend, the launcher activity,
 * then one command a line from stdin (type/click/marker/open/scan/location/back/show), each followed by what the screen shows.
 * It also plays the phone's part: location allowed, camera surfaces, a media player for any file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Live activities in start order, with the top screen last. codes holds each entry's request
	 * code at the same index, -1 when no result is wanted, and the two lists are always added to
	 * and removed from together.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> codes = new ArrayList<>();
	/**
	 * Writes to the process's real stdout in UTF-8 with autoflush, so the Chinese texts print
	 * intact and each line appears at once.
	 */
	private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	/**
	 * The toast count already reported, so show prints only a toast raised since the last
	 * printout.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		TestSupport.backend();
		System.setErr(new PrintStream(OutputStream.nullOutputStream())); // Robolectric's notes on literal colours
		Context app = RuntimeEnvironment.getApplication();
		// The user has allowed the app its location (the AMap monitor never asks), and the phone plays any audio file.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Any media source is reported as 3000 ms long and prepares without delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Request code -1 means no result is passed back when the launcher screen finishes.
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		// The loop ends when the app has no screen left or input runs out.
		for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
			// The line is split into at most three parts, so the text of a type command keeps its
			// spaces: "type et_note a b c" sets et_note to "a b c".
			String[] w = line.trim().split(" ", 3);
			out.println("> " + line.trim());
			try {
				// click, like scan below, takes the rest of the trimmed line after the command
				// word, so a view text that contains spaces is matched whole.
				if (w[0].equals("type") && w.length > 1) ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
				else if (w[0].equals("click") && w.length > 1) click(find(line.trim().substring(6)));
				else if (w[0].equals("back")) back();
				else if (w[0].equals("marker") && w.length > 1) {
					// AMap markers in the view tree are tried first, then those of any Google map
					// fragment.
					if (!tapMarker(top().getWindow().getDecorView(), w[1]) && !tapGoogleMarker(w[1])) out.println("! no marker " + w[1]);
				}
				else if (w[0].equals("open") && w.length > 1) open(w[1]);
				else if (w[0].equals("scan") && w.length > 1) scan(line.trim().substring(5));
				else if (w[0].equals("location") && w.length > 2) location(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
				else if (!w[0].equals("show")) out.println("commands: type <view-id> <text> | click <view-id or its text> | marker <title> | open <activity>"
						+ " | scan <text> | location <lat> <lon> | back | show");
				// Every command that did not throw, including show and an unknown one, is followed
				// by a settle and a printout.
				settle();
			} catch (Exception e) {
				// After an exception only its message is printed; there is no settle and no
				// screen.
				out.println("! " + e);
			}
		}
		out.println(stack.isEmpty() ? "(the app has closed)" : "(end of input)");
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Pushes a new activity for an explicit intent; an intent without a component is only
	 * reported.
	 */
	private void start(Intent intent, int requestCode) throws Exception {
		if (intent.getComponent() == null) {
			out.println("(intent for another app: " + intent + ")");
			return;
		}
		Class<?> c = Class.forName(intent.getComponent().getClassName());
		// CLEAR_TOP alone finishes the first instance of the target class and everything above it,
		// while any CLEAR_TASK finishes the whole stack from index 0. Finished entries are only
		// marked here, and settle removes them.
		int clear = intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		for (int i = 0; clear != 0 && i < stack.size(); i++) {
			if (clear == Intent.FLAG_ACTIVITY_CLEAR_TOP && stack.get(i).get().getClass() != c) continue;
			for (int j = i; j < stack.size(); j++) stack.get(j).get().finish();
			break;
		}
		// The old top is paused and stopped before setup builds, creates, starts and resumes the
		// new one.
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		stack.add(Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup());
		codes.add(requestCode);
		// Surface callbacks fire after setup, once the view tree exists.
		surfaces(top().getWindow().getDecorView());
	}

	// As a phone does when a screen shows: its surfaces are created.
	private static void surfaces(View v) {
		// Every SurfaceView in the tree, depth first, has its registered callbacks told that the
		// surface was created.
		if (v instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
	}

	// The host starts a screen registered in the manifest by explicit intent (as `am start -n`), named from com.pellerex.zoobii.
	private void open(String name) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The name is relative to the app package: "open foo.Bar" starts
		// com.pellerex.zoobii.foo.Bar.
		Intent intent = new Intent().setClassName(app.getPackageName(), "com.pellerex.zoobii." + name);
		// Only activities declared in the manifest resolve.
		if (app.getPackageManager().resolveActivity(intent, 0) == null) throw new IllegalArgumentException("no activity " + name + " in the manifest");
		start(intent, -1);
	}

	// The phone's camera sees a QR code of the text: one preview frame for the camera the screen has open.
	private void scan(String text) throws Exception {
		Camera camera = null;
		// Reads the Camera-typed fields that the top activity's own class declares, by reflection.
		// When there are several, the last one wins, even if it is null.
		for (Field f : top().getClass().getDeclaredFields()) {
			if (f.getType() != Camera.class) continue;
			f.setAccessible(true);
			camera = (Camera) f.get(top());
		}
		if (camera == null) throw new IllegalStateException("no camera open on this screen");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is a centred square three quarters of the shorter preview side: a 640x480
		// preview gives side 360, left 140 and top 60.
		int side = Math.min(size.width, size.height) * 3 / 4, left = (size.width - side) / 2, top = (size.height - side) / 2;
		// A YUV 4:2:0 frame holds width times height luminance bytes followed by half as many
		// chroma bytes, 460800 in all for 640x480. Filling it with 255 makes the luminance plane
		// white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// Dark modules are set to 0 in the luminance plane only, at row y + top and column x +
		// left.
		for (int y = 0; y < side; y++) for (int x = 0; x < side; x++) if (qr.get(x, y)) frame[(y + top) * size.width + x + left] = 0;
		// Delivers the frame to the preview callback that the screen registered on that camera.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	// The phone's own position, as an emulator's geo fix: the GPS provider reports it.
	private static void location(double lat, double lon) {
		// A fresh fix stamped with the current time, handed to the location listeners as if it
		// came from the GPS provider.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	// Runs the app until it is quiet (and no waiting dialog shows, up to 15 s), then prints the screen.
	private void settle() throws Exception {
		// Loops for at least 600 ms, and keeps going while a waiting dialog shows, but for at most
		// 15 s beyond that. Since && binds tighter than ||, the limit applies only to the waiting
		// clause.
		long end = System.currentTimeMillis() + 600, limit = end + 15000;
		while (System.currentTimeMillis() < end || waiting() && System.currentTimeMillis() < limit) {
			// Advances the main looper clock by 50 ms, running the tasks due in that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Info windows are mirrored into the view tree on every pass, so texts and find can
			// see them.
			infoWindow(top().getWindow().getDecorView());
			googleMaps((map, view) -> {
				View w = null;
				for (com.google.android.gms.maps.model.Marker m : map.getOverlays(com.google.android.gms.maps.model.Marker.class))
					if (m.getInfoWindowView() != null) w = m.getInfoWindowView();
				overMap(view, w);
			});
			top().getWindow().getDecorView().draw(new Canvas()); // a frame: scrolls and drawer slides move on draw
			// Activity starts recorded on the top activity since the last pass are replayed
			// through start, each with its request code.
			for (IntentForResult f; (f = shadowOf(top()).getNextStartedActivityForResult()) != null; ) start(f.intent, f.requestCode);
			// Walks from the top down, so removals keep the lower indices valid. A finished top is
			// paused, stopped and destroyed; a finished lower entry is already stopped and is only
			// destroyed.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (!a.isFinishing()) continue;
				ActivityController<? extends Activity> c = stack.remove(i);
				int code = codes.remove(i);
				(i == stack.size() ? c.pause().stop() : c).destroy();
				// With a request code of 0 or more, the screen below receives the finished
				// screen's result code and data.
				if (code >= 0 && i > 0) shadowOf(stack.get(i - 1).get()).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				// When the top went away, the screen now on top is restarted and resumed.
				if (i == stack.size() && i > 0) stack.get(i - 1).restart().resume();
			}
			// With no screen left nothing is printed, and run ends its loop.
			if (stack.isEmpty()) return;
			Thread.sleep(50);
		}
		show();
	}

	// The map's open info window, shown over the map as the SDK does, so its texts can be read and tapped.
	private static void infoWindow(View v) {
		// Only the last marker with a non-null info window view counts, and overMap then places
		// that view in the map.
		if (v instanceof MapView) {
			View w = null;
			for (Marker m : ((MapView) v).getMap().getMapScreenMarkers()) if (m.getInfoWindowView() != null) w = m.getInfoWindowView();
			overMap((MapView) v, w);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) infoWindow(((ViewGroup) v).getChildAt(i));
	}

	/**
	 * A null window, or one whose parent is not the map, clears all the map's children. A window
	 * with no parent is then added, and one already in the map leaves the children as they are.
	 */
	private static void overMap(ViewGroup map, View window) {
		if (window == null || window.getParent() != map) map.removeAllViews();
		if (window != null && window.getParent() == null) map.addView(window);
	}

	// Each Google map on the screen with the view its fragment shows (the fragment hands the map over once posted).
	private void googleMaps(BiConsumer<GoogleMap, ViewGroup> each) {
		// Google maps are found only in support fragments of a FragmentActivity on top.
		if (!(top() instanceof FragmentActivity)) return;
		for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
			// The map is handed over in a posted callback, so each runs only during the idle
			// below. Callers can therefore read their results as soon as googleMaps returns.
			if (f instanceof SupportMapFragment && f.getView() != null) ((SupportMapFragment) f).getMapAsync(map -> each.accept(map, (ViewGroup) f.getView()));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean tapGoogleMarker(String title) {
		boolean[] found = {false};
		googleMaps((map, view) -> {
			for (com.google.android.gms.maps.model.Marker m : map.getOverlays(com.google.android.gms.maps.model.Marker.class)) {
				// Only the first marker with the title is tapped.
				if (!found[0] && title.equals(m.getTitle())) {
					map.performMarkerClick(m);
					found[0] = true;
				}
			}
		});
		return found[0];
	}

	// A tap on the map's marker with this title (device markers are titled with their IMEI).
	private static boolean tapMarker(View v, String title) {
		// Searching depth first, the first MapView holding a marker with that title gets the tap,
		// and the search stops there.
		if (v instanceof MapView) for (Marker m : ((MapView) v).getMap().getMapScreenMarkers()) if (title.equals(m.getTitle())) {
			((MapView) v).getMap().performMarkerClick(m);
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (tapMarker(((ViewGroup) v).getChildAt(i), title)) return true;
		return false;
	}

	private boolean waiting() {
		// Only a showing CustomProgressDialog counts as waiting; other dialogs let settle print at
		// once.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d instanceof CustomProgressDialog) return true;
		return false;
	}

	// Showing dialogs and popup first, then the screen.
	private List<View> roots() {
		List<View> r = new ArrayList<>();
		// Each showing dialog goes in front of those shown before it, the popup goes before all of
		// them, and the screen comes last, which show relies on.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) r.add(0, d.getWindow().getDecorView());
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (p != null && p.isShowing()) r.add(0, p.getContentView());
		r.add(top().getWindow().getDecorView());
		return r;
	}

	/**
	 * A name that is an R.id field gives an id; any other name is matched by text alone.
	 */
	private View find(String name) {
		int id;
		try {
			id = R.id.class.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			id = 0;
		}
		// Roots are tried in order, by id before text within each, and a match must be shown. For
		// example, "click 确定" with no such id hits the button in a dialog before any button on the
		// screen.
		for (View root : roots()) {
			View v = id == 0 ? null : root.findViewById(id);
			if (v == null) v = byText(root, name);
			if (v != null && v.isShown()) return v;
		}
		throw new IllegalArgumentException("no view " + name + " on screen");
	}

	private static View byText(View v, String text) {
		// Hidden views and their whole subtrees never match.
		if (!v.isShown()) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof EditText && text.equals("(" + ((EditText) v).getHint() + ")")) return v; // an empty field by its hint as shown
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = byText(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	// The view itself, else its first clickable parent, else the list row it is in.
	private static void click(View v) {
		// Walks up from the view. The first clickable view is clicked, and the first unclickable
		// view that is a direct child of a list triggers an item click at its position.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.isClickable()) {
				p.performClick();
				return;
			}
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int pos = list.getPositionForView(p);
				list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		// Reached only when no view on the way up was clickable or inside a list.
		v.performClick();
	}

	private void back() {
		// Back closes a showing popup first; otherwise it goes to the last showing dialog in the
		// shown list, or else to the top activity.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (p != null && p.isShowing()) {
			p.dismiss();
			return;
		}
		Dialog dialog = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) dialog = d;
		// A key down then a key up, as a real press delivers.
		for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (dialog != null) dialog.dispatchKeyEvent(e);
			else top().dispatchKeyEvent(e);
		}
	}

	private void show() {
		// The screen's texts come first under its class name, then each dialog or popup root under
		// its own heading.
		out.println("== " + top().getClass().getSimpleName());
		List<View> r = roots();
		texts(r.remove(r.size() - 1));
		for (View v : r) {
			out.println("-- dialog");
			texts(v);
		}
		// The toast line appears only when the count grew since the last printout.
		if (ShadowToast.shownToastCount() > toasts) out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
	}

	private void texts(View v) {
		if (!v.isShown()) return;
		// Ids without a resource entry name throw, and are left unnamed.
		String id = "";
		try {
			if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException ignored) {
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText) t = "(" + ((EditText) v).getHint() + ")";
			if (v instanceof CompoundButton) t = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + t;
			// A text view with neither text nor id prints nothing, and a clickable non-text view
			// prints only when it has an id.
			if (t.length() > 0 || !id.isEmpty()) out.println("  " + (id.isEmpty() ? "" : id + ": ") + t);
		} else if (!id.isEmpty() && v.isClickable()) {
			out.println("  " + id + " (button)");
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
	}
}
