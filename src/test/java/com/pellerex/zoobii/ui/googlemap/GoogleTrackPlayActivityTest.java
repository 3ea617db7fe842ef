/*
 * Drives the track playback screen under Robolectric against the test backend from
 * TestSupport.backend, with the map read through the GoogleMap the activity's fragment hands out.
 * setUp puts the signed-in account and a two-device list into the MyApp singleton. open() starts
 * the activity, captures its map and waits with settle() for the loading dialog to close, after
 * which tests read markers, polylines, labels and toasts. The tests cover stepping a day back and
 * forth, picking days on the calendar, a custom range loaded in pieces through a load-more label,
 * switching device, and reading a past day back from the database and the activity's trackCache
 * after its points are removed from the backend.
 */
package com.pellerex.zoobii.ui.googlemap;

import static com.pellerex.zoobii.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.TestSupport;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.sql.TrackBeanDao;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.view.calendar.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class GoogleTrackPlayActivityTest {
	/**
	 * Both IMEIs must be devices in the backend; MapsScreensTest reuses IMEI and dev(), so
	 * changing them affects that class too.
	 */
	static final String IMEI = "868120000000001", IMEI2 = "868120000000002";
	/**
	 * One day in milliseconds, added to State.startOfDay values to bound yesterday as the
	 * half-open range [from, from + DAY).
	 */
	static final long DAY = 86_400_000L;
	private Backend backend;
	/**
	 * Set by the getMapAsync callback in open(); each open overwrites it, so assertions after a
	 * second open read the newest activity's map.
	 */
	private GoogleMap map;

	// the device as the monitor's device list holds it
	static UserQuick.CardDetailedInfo dev(Backend b, String imei) {
		// The card takes its position from d.last(), with lat and lon stored as decimal strings
		// that the tests later parse back with Double.parseDouble, and time and address built by
		// the same State helpers the backend uses.
		State.Device d = b.device(imei);
		State.Point p = d.last();
		return UserQuick.CardDetailedInfo.newBuilder().setImei(imei).setNumber(d.number).setDevVer(d.model)
				.setState(User.DeviceState.forNumber(d.state)).setLat(String.valueOf(p.lat)).setLon(String.valueOf(p.lon))
				.setTime(State.time(p.time)).setAddr(State.address(p.lat, p.lon)).build();
	}

	@Before
	public void setUp() throws Exception {
		// A fresh backend per test, so track points removed in one test do not leak into another.
		backend = TestSupport.backend();
		MyApp app = MyApp.getInstance();
		app.currentAccount = "boss";
		// The list is filled before the selection so the selected card is element 0, IMEI; the
		// device picker test later clicks index 1, which is IMEI2.
		app.DeviceList = Arrays.asList(dev(backend, IMEI), dev(backend, IMEI2));
		app.setSelectedDev(app.DeviceList.get(0));
	}

	private GoogleTrackPlayActivity open() throws Exception {
		// setupActivity runs the activity to resumed, which starts the first track request that
		// settle() then waits for.
		GoogleTrackPlayActivity a = Robolectric.setupActivity(GoogleTrackPlayActivity.class);
		((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.activity_googleMap)).getMapAsync(m -> map = m);
		settle();
		return a;
	}

	// until the track request is answered
	private void settle() throws Exception {
		// A null latest dialog also counts as settled, so a screen that never shows a dialog
		// passes at once instead of waiting the full 15000 ms.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 15000);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String date(int daysAgo) {
		// daysAgo counts backward, so a negative value gives a future day; the result uses the
		// app's own converter so expected titles match its format.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return CommonUtils.convertCalendar2DateString(c);
	}

	private void pickDay(CalendarView cal, int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// Header child 1 is the month label and children 0 and 2 are the previous and next arrows
		// clicked below.
		LinearLayout header = (LinearLayout) cal.getChildAt(0);
		String t = ((TextView) header.getChildAt(1)).getText().toString();
		// The label's year is its first four characters and its month runs from index 5 to the
		// last character; the trailing + 1 turns Calendar's zero-based month into the label's
		// one-based month. Example: label month 3 of the same year and target month index 1 gives
		// 0 * 12 + 1 - 3 + 1 = -1, one click on the previous arrow.
		int months = (day.get(Calendar.YEAR) - Integer.parseInt(t.substring(0, 4))) * 12 + day.get(Calendar.MONTH)
				- Integer.parseInt(t.substring(5, t.length() - 1)) + 1;
		for (; months < 0; months++) header.getChildAt(0).performClick();
		for (; months > 0; months--) header.getChildAt(2).performClick();
		// Rows are scanned from child 2; a cell matches when its tag is an Integer equal to the
		// target day of month, and the first match is clicked.
		for (int r = 2; r < cal.getChildCount(); r++) {
			LinearLayout row = (LinearLayout) cal.getChildAt(r);
			for (int c = 0; c < 7; c++) {
				if (Integer.valueOf(day.get(Calendar.DAY_OF_MONTH)).equals(row.getChildAt(c).getTag())) {
					row.getChildAt(c).performClick();
					return;
				}
			}
		}
		fail("no cell for " + day.getTime());
	}

	@Test
	public void dayTrackShowsStopsMileageAndLineAndMovesByDay() throws Exception {
		GoogleTrackPlayActivity a = open();
		View next = a.findViewById(R.id.activity_googletrack_btnNextday);
		// The screen opens on today, so stepping forward is not allowed yet.
		assertFalse(next.isEnabled());
		a.findViewById(R.id.activity_googletrack_btnPreday).performClick();
		settle();
		assertTrue(text(a, R.id.activity_googletrack_tvTitle).startsWith(date(1)));
		// the device drives 20 minutes an hour from 06:00 to 22:00: 15 stops of 40 minutes between drives
		List<Marker> markers = map.getOverlays(Marker.class);
		// Parking markers carry a comma-separated tag: field 0 is read as a duration in
		// milliseconds that must exceed ten minutes, and field 3 starts with a kilometre figure
		// before a space.
		int stops = 0;
		double km = 0;
		for (Marker m : markers) {
			if (m.getTitle().contains("Parking")) {
				stops++;
				String[] tag = m.getTag().toString().split(",");
				assertTrue(Long.parseLong(tag[0]) > 600_000);
				km += Double.parseDouble(tag[3].split(" ")[0]);
			}
		}
		// Fifteen stops plus two more markers give seventeen; the next two asserts show markers 15
		// and 16 sit at the first and last points of the single line.
		assertEquals(15, stops);
		assertEquals(17, markers.size());
		List<Polyline> lines = map.getOverlays(Polyline.class);
		assertEquals(1, lines.size());
		assertEquals(markers.get(15).getPosition(), lines.get(0).getPoints().get(0));
		assertEquals(markers.get(16).getPosition(), lines.get(0).getPoints().get(lines.get(0).getPoints().size() - 1));
		// Expected mileage is rebuilt from the backend by summing State.metres between consecutive
		// points of yesterday; rounding to whole metres then dividing gives kilometres, so 12345.6
		// m becomes 12346, then 12.346, shown as 12.35.
		long from = State.startOfDay(System.currentTimeMillis()) - DAY;
		double metres = 0;
		State.Point prev = null;
		for (State.Point p : backend.device(IMEI).track) {
			if (p.time < from || p.time >= from + DAY) continue;
			if (prev != null) metres += State.metres(prev, p);
			prev = p;
		}
		assertEquals(String.format(Locale.CHINA, "总里程:%.2f公里", Math.round(metres) / 1000.0),
				text(a, R.id.activity_googletrack_tvDstdis));
		// each stop shows the mileage since the stop before, not since the start of the day
		assertTrue(km < metres / 1000);

		// Once on yesterday, the next-day button is enabled; stepping forward returns to today and
		// disables it again.
		assertTrue(next.isEnabled());
		next.performClick();
		settle();
		assertTrue(text(a, R.id.activity_googletrack_tvTitle).startsWith(date(0)));
		assertFalse(next.isEnabled());

		// Clicking the title opens the calendar; pickDay(cal, -1) targets tomorrow, which is
		// refused with a toast and loads nothing, while two days ago loads and hides the calendar.
		a.findViewById(R.id.activity_googletrack_tvTitle).performClick();
		CalendarView cal = a.findViewById(R.id.activity_googletrack_calendar);
		pickDay(cal, -1);
		assertEquals("必须选中今天以前的日期才有轨迹", ShadowToast.getTextOfLatestToast());
		pickDay(cal, 2);
		settle();
		assertEquals(View.GONE, cal.getVisibility());
		assertTrue(text(a, R.id.activity_googletrack_tvTitle).startsWith(date(2)));
		assertEquals(17, map.getOverlays(Marker.class).size());
		// both past days are written to the database
		waitFor(() -> TrackBeanDao.getInstance(a).getTrackListByImei(IMEI, "boss").size() == 960, 15000);
	}

	@Test
	public void customRangeComesInSevenDaySlicesAndAnotherDeviceCanBePicked() throws Exception {
		GoogleTrackPlayActivity a = open();
		// The select-car icon opens a popup list; item 1 is IMEI2 from setUp's device list, and
		// the pick is written back to MyApp's selected device.
		a.findViewById(R.id.activity_googletrack_ivSelectcar).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_alarm_type_popup);
		list.performItemClick(null, 1, 0);
		settle();
		assertEquals(IMEI2, MyApp.getInstance().getSelectedDev().getImei());
		assertEquals("车牌:粤B23456", text(a, R.id.activity_googletrack_tvCarNum));
		double clon = backend.device(IMEI2).clon;
		assertFalse(map.getOverlays(Marker.class).isEmpty());
		// Every marker within 0.06 degrees of IMEI2's clon shows the drawn track belongs to the
		// newly picked device.
		for (Marker m : map.getOverlays(Marker.class)) assertEquals(clon, m.getPosition().longitude, 0.06);

		a.findViewById(R.id.activity_googletrack_ivCustom).performClick();
		View pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Calendar start = Calendar.getInstance();
		// Only the start picker is moved, to eight days ago; the end picker is left untouched.
		start.add(Calendar.DAY_OF_MONTH, -8);
		((DatePicker) pick.findViewById(R.id.track_pick_dpStart)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		pick.findViewById(R.id.track_pick_btnOk).performClick();
		settle();
		View tvLoadmore = a.findViewById(R.id.activity_googletrack_tvLoadmore);
		// The first piece runs from eight days ago to yesterday and leaves the load-more label
		// visible; after loading more, the title ends at today and the label hides, with one
		// polyline drawn for each piece in turn.
		assertEquals(date(8) + "-" + date(1), text(a, R.id.activity_googletrack_tvTitle));
		assertEquals(View.VISIBLE, tvLoadmore.getVisibility());
		assertEquals(1, map.getOverlays(Polyline.class).size());
		tvLoadmore.performClick();
		settle();
		assertEquals(date(1) + "-" + date(0), text(a, R.id.activity_googletrack_tvTitle));
		assertEquals(View.GONE, tvLoadmore.getVisibility());
		assertEquals(1, map.getOverlays(Polyline.class).size());
	}

	@Test
	public void aPastDayIsKeptInTheDatabaseAndReadBackFromIt() throws Exception {
		GoogleTrackPlayActivity a = open();
		a.findViewById(R.id.activity_googletrack_btnPreday).performClick();
		settle();
		// Mileage text and camera target from the server-loaded day are kept to compare with the
		// day read back later.
		String mileage = text(a, R.id.activity_googletrack_tvDstdis);
		Object camera = map.getCameraPosition().target;
		long from = State.startOfDay(System.currentTimeMillis()) - DAY;
		// Waits until yesterday's 480 rows are stored before the activity is finished, so the
		// second open has them to read.
		waitFor(() -> TrackBeanDao.getInstance(a).getTrackListByImei(IMEI, "boss").size() == 480, 15000);
		// Toggling the filtering checkbox here lets the second activity show whether its state was
		// kept.
		a.findViewById(R.id.activity_googletrack_cbFiltering).performClick();
		a.finish();
		// Yesterday's points are removed from the backend, so the second open can only get them
		// from the database or its cache.
		backend.device(IMEI).track.removeIf(p -> p.time >= from && p.time < from + DAY);

		GoogleTrackPlayActivity b = open();
		// Reads the private trackCache map by reflection; its keys are date strings in the form
		// date() builds, and the wait ends when yesterday's entry is loaded.
		Field f = GoogleTrackPlayActivity.class.getDeclaredField("trackCache");
		f.setAccessible(true);
		Map<?, ?> cache = (Map<?, ?>) f.get(b);
		waitFor(() -> cache.containsKey(date(1)), 15000);
		// No settle() follows, since the day is expected to come from the cache rather than a
		// request.
		b.findViewById(R.id.activity_googletrack_btnPreday).performClick();
		// the base station switch is kept
		assertTrue(((CheckBox) b.findViewById(R.id.activity_googletrack_cbFiltering)).isChecked());
		assertEquals(mileage, text(b, R.id.activity_googletrack_tvDstdis));
		// The day read back draws two markers and one line, where the server day drew seventeen
		// markers, while the mileage text matches exactly.
		assertEquals(2, map.getOverlays(Marker.class).size());
		assertEquals(1, map.getOverlays(Polyline.class).size());
		// the bounds take in the whole day, as for the day from the server
		assertEquals(camera, map.getCameraPosition().target);
	}
}
