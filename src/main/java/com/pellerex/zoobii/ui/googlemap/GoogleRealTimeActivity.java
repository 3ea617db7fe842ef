/*
 * Shows the selected device on a map and keeps following it with a polling loop. onMapReady places
 * the device's stored position and sends the first request. After that, each answer or failure
 * schedules the next poll through the handler, so at most one request runs at a time. A response
 * whose code is not OK schedules nothing, which ends the loop. showLocation moves the marker,
 * appends the point and redraws the whole track. onDestroy sets destroyed, drops any pending poll
 * and cancels the latest request.
 */
package com.pellerex.zoobii.ui.googlemap;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.googlemap.common.GoogleMapUtils;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时跟踪：向设备请求实时定位（22），每 FBConstants.kLocationInterval 秒跟随一次，轨迹线随之延长
 */
public class GoogleRealTimeActivity extends BaseActivity implements OnMapReadyCallback {
	private GoogleMap googleMap;
	private Marker carMarker;
	private Polyline line;
	/**
	 * Every position shown so far, in arrival order; the polyline is rebuilt from the whole list
	 * on each fix.
	 */
	private final List<LatLng> points = new ArrayList<>();
	private TextView tvInfo;
	private AllRequest allRequest;
	/**
	 * Set only in onDestroy; requestLocation and both listener callbacks check it first, so an
	 * answer arriving after teardown neither touches views nor schedules another poll.
	 */
	private boolean destroyed;
	private final Handler handler = new Handler();
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			requestLocation();
		}
	};

	private final FBAllListener listener = new FBAllListener() {
		@Override
		public void onSuccessedResponse(int state, byte[] data) {
			if (destroyed) return;
			try {
				User.RealTimeLocationResponse response = User.RealTimeLocationResponse.parseFrom(data);
				if (!codeOk(response.getCode().getNumber())) {
					// 设备离线等错误：停止跟踪
					return;
				}
				showLocation(response.getData());
			} catch (InvalidProtocolBufferException e) {
				// A body that fails to parse is only logged; control falls through to the
				// reschedule below, so polling goes on.
				e.printStackTrace();
			}
			// The interval is in seconds; multiplying by 1000L turns it into a long millisecond
			// delay, e.g. 10 gives 10000 ms.
			handler.postDelayed(poll, FBConstants.kLocationInterval * 1000L);
		}

		@Override
		public void onFailResponse(String errorTip) {
			if (destroyed) return;
			CommonUtils.showToast(mContext, errorTip);
			// A transport failure shows its tip and still retries after one interval.
			handler.postDelayed(poll, FBConstants.kLocationInterval * 1000L);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_realtime);
		super.init(getString(R.string.maps_realtime_title), false, "");
		tvInfo = findViewById(R.id.realtime_tvInfo);
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.realtime_googleMap)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		UserQuick.CardDetailedInfo dev = MyApp.getInstance().getSelectedDev();
		LatLng car = GoogleMapUtils.getGoogleLocation(dev.getLat(), dev.getLon());
		// When the stored position converts to null, no marker or camera move happens here;
		// showLocation creates the marker on the first valid fix.
		if (car != null) {
			points.add(car);
			carMarker = googleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(car).title(dev.getNumber())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_online)));
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(car, 16));
		}
		// The first request goes out at once, not after an interval.
		requestLocation();
	}

	private void requestLocation() {
		if (destroyed) return;
		// With no network nothing is sent; the loop just waits one interval and tries again.
		if (!CommonUtils.isNetworkAvailable(mContext)) {
			CommonUtils.showToast(mContext, getString(R.string.network_hints));
			handler.postDelayed(poll, FBConstants.kLocationInterval * 1000L);
			return;
		}
		// A new request object is made for each poll and kept so onDestroy can cancel the one in
		// flight.
		allRequest = new AllRequest();
		allRequest.setAllListener(DictateKey.KCommandRealTimeLocation, listener);
		allRequest.requestWithPackage(AllRequestData.getRealTimeLocation(MyApp.getInstance().getSelectedDev().getImei()));
	}

	private void showLocation(User.LocationData data) {
		LatLng point = GoogleMapUtils.getGoogleLocation(data.getLat(), data.getLon());
		if (point == null) return;
		if (carMarker == null) {
			carMarker = googleMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(point)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_online)));
		} else {
			// The rotation is computed from the old position, so it must run before setPosition
			// replaces it.
			carMarker.setRotation(GoogleMapUtils.getGoogleRotate(carMarker.getPosition(), point));
			carMarker.setPosition(point);
		}
		points.add(point);
		// The old line is removed and a new one is drawn from all points; with only one point
		// there is no line yet.
		if (line != null) line.remove();
		if (points.size() > 1) {
			line = googleMap.addPolyline(new PolylineOptions().addAll(points).width(10).color(Color.rgb(50, 205, 50)));
		}
		// The camera follows the new point and keeps the user's current zoom.
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(point));
		tvInfo.setText(getString(R.string.maps_realtime_info, data.getTime(), data.getGpsSpeed(), data.getAddr()));
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		handler.removeCallbacks(poll);
		if (allRequest != null) allRequest.cancelRequest();
		super.onDestroy();
	}
}
