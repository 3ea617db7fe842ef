/*
 * Tests the fence list and fence detail screens for one fixture device, and the alarm history
 * list, against a fresh TestSupport backend. setUp selects that device with its last recorded
 * position, and the fence screens act on that selection. The list starts the detail screen for a
 * result: detail() starts the pending intent and waits for the Google map, and finishWith hands
 * RESULT_OK back so the list reloads to a given row count. Assertions read the backend State to
 * check what was stored.
 */
package com.pellerex.zoobii.ui.fence_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.TestSupport;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.googlemap.GoogleFenceDetailActivity;
import com.pellerex.zoobii.ui.history_list.HistoryListActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.State;

// Fences of the selected device (list, add, edit, delete) and the account's alarm history.
@RunWith(RobolectricTestRunner.class)
public class FenceHistoryTest {
	/**
	 * In the fixture this device owns two fences, which the list is expected to show first.
	 */
	private static final String IMEI = "868120000000001";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
		MyApp.getInstance().currentAccount = "boss";
		CommonUtils.setPreferences("manager", true);
		State.Device d = backend.device(IMEI);
		// Latitude and longitude are sent as strings, taken from the device's last recorded point.
		MyApp.getInstance().setSelectedDev(UserQuick.CardDetailedInfo.newBuilder().setImei(IMEI).setNumber(d.number)
				.setLat(String.valueOf(d.last().lat)).setLon(String.valueOf(d.last().lon)).build());
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static State.Fence fence(Backend b, String name) {
		// Returns the first fence with that name in any device, or null when there is none; the
		// null result is used to prove a deletion.
		for (State.Fence f : b.state().fences) if (f.name.equals(name)) return f;
		return null;
	}

	// Opens the detail screen the list started and waits for its map.
	private static GoogleFenceDetailActivity detail(Activity list, GoogleMap[] map) throws Exception {
		// Takes the oldest started intent not yet read, so each call matches the most recent open
		// action.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(GoogleFenceDetailActivity.class.getName(), intent.getComponent().getClassName());
		GoogleFenceDetailActivity a = Robolectric.buildActivity(GoogleFenceDetailActivity.class, intent).setup().get();
		((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.activity_googleMap)).getMapAsync(m -> map[0] = m);
		TestSupport.waitFor(() -> map[0] != null, 15000);
		return a;
	}

	private static void finishWith(FenceListActivity list, Activity detail, int count) throws Exception {
		TestSupport.waitFor(detail::isFinishing, 15000);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The list's own for-result record supplies the intent, so the result reaches the request
		// that opened the detail screen.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		ListView lv = list.findViewById(R.id.lv_fence_list);
		TestSupport.waitFor(() -> lv.getCount() == count, 15000);
	}

	@Test
	public void listAddEditDeleteFences() throws Exception {
		FenceListActivity list = Robolectric.setupActivity(FenceListActivity.class);
		ListView lv = list.findViewById(R.id.lv_fence_list);
		TestSupport.waitFor(() -> lv.getCount() == 2, 15000);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("公司", ((TextView) row.findViewById(R.id.tv_list_item_fence_name)).getText().toString());
		// Row 0 is the fixture fence, with a 500 m radius.
		assertEquals("半径:500米", ((TextView) row.findViewById(R.id.tv_list_item_fence_radius)).getText().toString());

		// Add: a 1000 m circle moved to a tapped point, alarm on entering.
		list.findViewById(R.id.actionbar_main_right_tv).performClick();
		GoogleMap[] map = new GoogleMap[1];
		GoogleFenceDetailActivity add = detail(list, map);
		// A new fence starts as a 500 m circle.
		assertEquals(500, (int) map[0].getOverlays(Circle.class).get(0).getRadius());
		LatLng at = new LatLng(22.55, 114.06);
		map[0].performMapClick(at);
		// One plus press takes the radius from 500 to 1000; in the edit below a second press takes
		// it to 1500.
		add.findViewById(R.id.tv_fence_detail_fence_plus).performClick();
		add.findViewById(R.id.tv_fence_detail_select_fence_alarm_type).performClick();
		((ListView) popup().getContentView().findViewById(R.id.lv_alarm_type_popup)).performItemClick(null, 0, 0);
		assertEquals("进围栏警报", ((TextView) add.findViewById(R.id.tv_fence_detail_select_fence_alarm_type)).getText().toString());
		((EditText) add.findViewById(R.id.tv_fence_detail_input_fence_name)).setText("学校");
		add.findViewById(R.id.tv_fence_detail_save).performClick();
		finishWith(list, add, 3);
		State.Fence f = fence(backend, "学校");
		assertEquals(0, f.alarm);
		assertEquals(1000, f.radius);
		// Coordinates are stored as strings, so they are parsed and compared with a tolerance.
		assertEquals(22.55, Double.parseDouble(f.lat), 1e-9);
		assertEquals(114.06, Double.parseDouble(f.lon), 1e-9);

		// Edit: opens read-only with the stored fence, the first save unlocks, the second saves.
		lv.performItemClick(null, 2, 2);
		GoogleFenceDetailActivity edit = detail(list, map);
		EditText name = edit.findViewById(R.id.tv_fence_detail_input_fence_name);
		assertEquals("学校", name.getText().toString());
		// The fence opens read-only; the first save press only enables the fields, and only the
		// second press sends the change.
		assertFalse(name.isEnabled());
		// The circle is redrawn at the stored point, not at the device's position.
		assertEquals(new LatLng(22.55, 114.06), map[0].getOverlays(Circle.class).get(0).getCenter());
		edit.findViewById(R.id.tv_fence_detail_save).performClick();
		assertTrue(name.isEnabled());
		name.setText("学校二");
		edit.findViewById(R.id.tv_fence_detail_fence_plus).performClick();
		edit.findViewById(R.id.tv_fence_detail_save).performClick();
		finishWith(list, edit, 3);
		assertEquals(1500, fence(backend, "学校二").radius);
		assertEquals(0, fence(backend, "学校二").alarm);

		// Delete after the prompt.
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.holder).performClick();
		popup().getContentView().findViewById(R.id.prompt_btnOk).performClick();
		TestSupport.waitFor(() -> lv.getCount() == 2, 15000);
		assertNull(fence(backend, "学校二"));

		// A polygon fence is stored as "lon,lat" pairs and drawn closed when opened again.
		list.findViewById(R.id.actionbar_main_right_tv).performClick();
		GoogleFenceDetailActivity poly = detail(list, map);
		// Switches to polygon mode, where each map tap adds a corner instead of moving the circle.
		poly.findViewById(R.id.activity_fencedetail_rbPolygon).performClick();
		map[0].performMapClick(new LatLng(22.5, 114.0));
		map[0].performMapClick(new LatLng(22.6, 114.0));
		map[0].performMapClick(new LatLng(22.6, 114.1));
		((EditText) poly.findViewById(R.id.tv_fence_detail_input_fence_name)).setText("片区");
		poly.findViewById(R.id.tv_fence_detail_save).performClick();
		finishWith(list, poly, 3);
		// Each corner is written longitude first, and corners are separated by semicolons.
		assertEquals("{\"Polygon\":\"114.0,22.5;114.0,22.6;114.1,22.6\"}", fence(backend, "片区").polygon);
		assertEquals(2, fence(backend, "片区").type);
		lv.performItemClick(null, 2, 2);
		detail(list, map);
		// Three corners give four points, because the first corner is repeated to close the
		// outline.
		assertEquals(4, map[0].getOverlays(Polyline.class).get(0).getPoints().size());

		// A member may neither delete nor save a fence.
		CommonUtils.setPreferences("manager", false);
		ShadowToast.reset();
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.holder).performClick();
		assertEquals("该账户无操作权限!", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.actionbar_main_right_tv).performClick();
		GoogleFenceDetailActivity refused = detail(list, map);
		((EditText) refused.findViewById(R.id.tv_fence_detail_input_fence_name)).setText("x");
		ShadowToast.reset();
		refused.findViewById(R.id.tv_fence_detail_save).performClick();
		assertEquals("该账户无操作权限!", ShadowToast.getTextOfLatestToast());
		// 2 fixture fences plus 片区 make 3; the refused save added none.
		assertEquals(3, backend.state().fences.stream().filter(x -> x.imei.equals(IMEI)).count());
	}

	@Test
	public void historyListAndDelete() throws Exception {
		HistoryListActivity a = Robolectric.setupActivity(HistoryListActivity.class);
		ListView lv = a.findViewById(R.id.lv_history_list);
		// The account's alarm history has four entries.
		TestSupport.waitFor(() -> lv.getCount() == 4, 15000);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("粤B12345", ((TextView) row.findViewById(R.id.tv_item_history_list_car_num)).getText().toString());
		String first = ((TextView) row.findViewById(R.id.tv_item_history_list_car_time)).getText().toString();
		String second = ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_item_history_list_car_time)).getText().toString();
		// The first row's time string compares greater than the second's.
		assertTrue(first.compareTo(second) > 0);

		row.findViewById(R.id.tv_item_history_list_car_delete).performClick();
		popup().getContentView().findViewById(R.id.prompt_btnOk).performClick();
		TestSupport.waitFor(() -> lv.getCount() == 3, 15000);
		// The row leaves the list, while the backend still holds all 4 alarms.
		assertEquals(4, backend.state().alarms.size());

		// A member sees the history without the delete button.
		CommonUtils.setPreferences("manager", false);
		HistoryListActivity member = Robolectric.setupActivity(HistoryListActivity.class);
		ListView mlv = member.findViewById(R.id.lv_history_list);
		TestSupport.waitFor(() -> mlv.getCount() == 3, 15000);
		// For a member, the row is built with its delete button set to GONE.
		assertEquals(View.GONE, mlv.getAdapter().getView(0, null, mlv).findViewById(R.id.tv_item_history_list_car_delete).getVisibility());
	}
}
