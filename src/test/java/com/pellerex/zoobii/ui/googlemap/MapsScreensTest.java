/*
 * Runs the follow-car, route planning, real-time and street view screens under Robolectric against
 * the TestSupport backend, with the first device of GoogleTrackPlayActivityTest selected. setUp
 * gives the phone a last-known GPS fix 0.01 degrees north of that car, which the distance labels
 * and the route line endpoints are checked against. grabMap captures each screen's GoogleMap, and
 * the tests then read overlays, label texts, toasts and the intents each screen starts.
 */
package com.pellerex.zoobii.ui.googlemap;

import static com.pellerex.zoobii.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.tools.Point;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.TestSupport;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.navigation.RoutePlanningActivity;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.street.BaiduStreetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class MapsScreensTest {
	private Backend backend;
	/**
	 * The card's lat and lon strings are the reference position for markers, the route line and
	 * the panorama.
	 */
	private UserQuick.CardDetailedInfo car;
	/**
	 * Cleared before grabbing a second screen's map, so grabMap waits for the new callback instead
	 * of passing on the old map.
	 */
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
		MyApp.getInstance().currentAccount = "boss";
		car = GoogleTrackPlayActivityTest.dev(backend, GoogleTrackPlayActivityTest.IMEI);
		MyApp.getInstance().setSelectedDev(car);
		// the phone stands 0.01 degrees north of the car: about 1.11 km
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location me = new Location(LocationManager.GPS_PROVIDER);
		me.setLatitude(Double.parseDouble(car.getLat()) + 0.01);
		me.setLongitude(Double.parseDouble(car.getLon()));
		// The provider is enabled as well as given a last fix, so the screens can read the phone's
		// position from the shadowed LocationManager.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, me);
	}

	private void grabMap(android.support.v4.app.FragmentActivity a, int id) throws Exception {
		((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map = m);
		// Gives the map callback up to 1000 ms.
		waitFor(() -> map != null, 1000);
	}

	private static String text(Object v, int id) {
		// An activity is searched through its decor view, so the same helper reads labels in
		// activities and in popup content views.
		if (v instanceof android.app.Activity) v = ((android.app.Activity) v).getWindow().getDecorView();
		return ((TextView) ((View) v).findViewById(id)).getText().toString();
	}

	@Test
	public void followCarShowsDistanceAddressAndNavigationChoices() throws Exception {
		GoogleFollowCarActivity a = Robolectric.setupActivity(GoogleFollowCarActivity.class);
		grabMap(a, R.id.activity_followcar_googleMap);
		assertEquals("人车相距约1.11公里", text(a, R.id.activity_googlefollow_tvdistance));
		// Two markers: the car and the phone.
		assertEquals(2, map.getOverlays(Marker.class).size());
		String address = "地址:" + State.address(Double.parseDouble(car.getLat()), Double.parseDouble(car.getLon()));
		// The address label is filled later than the distance, so it is awaited rather than
		// asserted at once.
		waitFor(() -> text(a, R.id.activity_googlefollow_tvaddress).equals(address), 15000);

		// The one-key button opens the navigation choices; the first choice's app is absent, so
		// its label is marked and clicking it toasts and starts an app store intent for that app.
		a.findViewById(R.id.activity_googlefollow_llOnkey).performClick();
		View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("高德地图(未安装)", text(choices, R.id.navigation_tvgaode));
		choices.findViewById(R.id.navigation_tvgaode).performClick();
		assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.autonavi.minimap", shadowOf(a).getNextStartedActivity().getDataString());
		// The local choice starts RoutePlanningActivity, whose intent is replayed through
		// buildActivity to open that screen.
		choices.findViewById(R.id.navigation_tvlocal).performClick();
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(RoutePlanningActivity.class.getName(), route.getComponent().getClassName());

		map = null;
		RoutePlanningActivity r = Robolectric.buildActivity(RoutePlanningActivity.class, route).setup().get();
		grabMap(r, R.id.route_planning_googleMap);
		assertEquals("我与车相距约1.11公里", text(r, R.id.route_planning_tvDistance));
		// The line runs from the phone, 0.01 degrees north, to the car.
		List<LatLng> line = map.getOverlays(Polyline.class).get(0).getPoints();
		assertEquals(Double.parseDouble(car.getLat()) + 0.01, line.get(0).latitude, 1e-9);
		assertEquals(Double.parseDouble(car.getLat()), line.get(1).latitude, 1e-9);
		assertEquals(2, map.getOverlays(Marker.class).size());

		// a phone without an app store: the pick ends at the toast
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		choices.findViewById(R.id.navigation_tvbaidu).performClick();
		assertEquals("您尚未安装百度地图", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void realTimeFollowsTheDeviceEveryIntervalWithAGrowingLine() throws Exception {
		GoogleRealTimeActivity a = Robolectric.setupActivity(GoogleRealTimeActivity.class);
		grabMap(a, R.id.realtime_googleMap);
		State.Device d = backend.device(car.getImei());
		// For n = 2 and 3 the test waits until the single polyline has n points, checks the marker
		// sits on the backend's last point and the info text ends with its address, then advances
		// the main looper by kLocationInterval seconds to set off the next poll.
		for (int n = 2; n <= 3; n++) {
			int points = n;
			waitFor(() -> !map.getOverlays(Polyline.class).isEmpty() && map.getOverlays(Polyline.class).get(0).getPoints().size() == points, 15000);
			State.Point p = d.last();
			LatLng at = map.getOverlays(Marker.class).get(0).getPosition();
			assertEquals(p.lat, at.latitude, 1e-6);
			assertEquals(p.lon, at.longitude, 1e-6);
			assertTrue(text(a, R.id.realtime_tvInfo).endsWith(State.address(p.lat, p.lon)));
			assertEquals(1, map.getOverlays(Polyline.class).size());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(FBConstants.kLocationInterval));
		}
		a.finish();

		// A device that this backend's real-time request answers with the offline error, which the
		// screen shows as a toast.
		MyApp.getInstance().setSelectedDev(GoogleTrackPlayActivityTest.dev(backend, "868120000000004"));
		Robolectric.setupActivity(GoogleRealTimeActivity.class);
		waitFor(() -> FBConstants.getErrorText(FBConstants.E_REQUEST_DEV_OFFLINE).equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	@Test
	public void streetViewOpensAtTheSelectedCar() throws Exception {
		BaiduStreetActivity a = Robolectric.setupActivity(BaiduStreetActivity.class);
		Point at = ((PanoramaView) a.findViewById(R.id.panorama)).getPanoramaPosition();
		// BD-09 lies a few hundred metres off the GCJ-02 position
		assertEquals(Double.parseDouble(car.getLon()), at.x, 0.01);
		assertEquals(Double.parseDouble(car.getLat()), at.y, 0.01);
		// The plate label ends with the selected card's number.
		assertTrue(text(a, R.id.activity_baidustreet_tvplate).endsWith(car.getNumber()));
	}
}
