/*
 * Shows the selected device and the phone's own position on a Google map, joined by a straight
 * line, with the distance between them. onCreate sets the layout and title bar and asks the map
 * fragment for its map. All drawing happens in onMapReady once the map exists. If the device or
 * its coordinates are missing, only a toast is shown. If the phone's position is unknown, only the
 * car marker is drawn and the camera centres on it at zoom 15.
 */
package com.pellerex.zoobii.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.googlemap.common.GoogleLocation;
import com.pellerex.zoobii.ui.googlemap.common.GoogleMapUtils;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.Locale;

/**
 * 路线规划：地图上从手机位置到所选车辆位置的路线和两者距离
 */
public class RoutePlanningActivity extends BaseActivity implements OnMapReadyCallback {
	private TextView tvDistance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_planning);
		super.init(getString(R.string.maps_route_title), false, "");
		tvDistance = findViewById(R.id.route_planning_tvDistance);
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.route_planning_googleMap)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		UserQuick.CardDetailedInfo dev = MyApp.getInstance().getSelectedDev();
		// dev is checked for null before its coordinates are read, and a null result from the
		// conversion takes the same toast-and-return path.
		LatLng car = dev == null ? null : GoogleMapUtils.getGoogleLocation(dev.getLat(), dev.getLon());
		if (car == null) {
			CommonUtils.showToast(mContext, getString(R.string.maps_no_car_location));
			return;
		}
		googleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(car).title(dev.getNumber())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_online)));
		String latLon = GoogleLocation.getLocation(mContext);
		if (TextUtils.isEmpty(latLon)) {
			tvDistance.setText(R.string.maps_no_my_location);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(car, 15));
			return;
		}
		// The string is split on commas. The first part is passed as the latitude argument and the
		// second as the longitude, the same argument order used for the car above.
		String[] location = latLon.split(",");
		LatLng me = GoogleMapUtils.getGoogleLocation(location[0], location[1]);
		googleMap.addMarker(new MarkerOptions().position(me).title(getString(R.string.maps_my_location))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point)).zIndex(1f));
		// A straight segment between the two points; no road routing is requested, so the line is
		// not a driving path.
		googleMap.addPolyline(new PolylineOptions().add(me).add(car).width(10).color(Color.rgb(30, 136, 229)));
		// Fits both markers on screen with 100 pixels of padding around them.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(me).include(car).build(), 100));
		double distance = GoogleMapUtils.toRadiusMeters(me, car);
		// Values from 1000 metres up are shown in kilometres with two decimals, e.g. 2500.0 gives
		// "2.50公里"; below that, whole metres, e.g. 850.4 gives "850米". Locale.CHINA fixes the
		// decimal point.
		String text = distance >= 1000 ? String.format(Locale.CHINA, "%.2f公里", distance / 1000)
				: String.format(Locale.CHINA, "%.0f米", distance);
		tvDistance.setText(getString(R.string.maps_route_distance, text));
	}
}
