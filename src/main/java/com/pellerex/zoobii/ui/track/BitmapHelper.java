/*
 * Prepares every marker image for the track map once, at construction, and hands out the
 * pre-scaled copy that suits the current map zoom. The constructor decodes six drawables and
 * generates two rounded squares. It scales each image into a fixed set of sizes with
 * CommonUtils.scaleBitmapBySize and wraps the results as AMap BitmapDescriptors. The lookup
 * methods only compare the zoom level against fixed bands and return these shared instances, so no
 * bitmap work happens on a lookup.
 */
package com.pellerex.zoobii.ui.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.utils.CommonUtils;

public class BitmapHelper {
	/**
	 * Fields are named name_NN, where _00 is the unscaled image and each higher suffix uses a
	 * smaller factor from the _NNsize fields; for example, _15 uses 0.25. The exception is
	 * wifi_15, which is built with _13size.
	 */
	BitmapDescriptor wifi_00, wifi_05, wifi_10, wifi_15, wifi_20, wifi_25,
			wifi_30;
	BitmapDescriptor jz_00, jz_05, jz_10, jz_15, jz_20, jz_25, jz_30;
	BitmapDescriptor gps_00, gps_05, gps_10, gps_15, gps_20, gps_25, gps_30;
	BitmapDescriptor start_00, start_05, start_10, start_15, start_20,
			start_25, start_30;
	BitmapDescriptor end_00, end_05, end_10, end_15, end_20, end_25, end_30;
	/**
	 * Car images stay plain Bitmaps rather than descriptors and exist in only three sizes.
	 */
	Bitmap car_00, car_05, car_10;
	BitmapDescriptor parking_00, parking_05, parking_10, parking_15,
			parking_20, parking_25, parking_30;
	/**
	 * Never scaled, and returned as is by getOrangeBitmap.
	 */
	Bitmap orangeBitmap;
	private int circleRadius = 40;//圆的半径

	/**
	 * Scale factors passed to scaleBitmapBySize, shrinking as the zoom bands move farther out;
	 * _13size (0.35) is used only for the WiFi marker.
	 */
	float _05size = 0.7f;
	float _10size = 0.50f;
	float _13size = 0.35f;
	float _15size = 0.25f;
	float _20size = 0.10f;
	float _25size = 0.05f;
	float _30size = 0.03f;

	public BitmapHelper(Context context) {
		Bitmap gpsBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.gps);
		Bitmap wifiBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.location_marker);

		Bitmap startBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.qi);
		Bitmap endBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.end);

		Bitmap carBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.car_online);
		Bitmap parkingBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_path_parking);
		 //创建橙色的圆
		 orangeBitmap = Bitmap.createBitmap(circleRadius,circleRadius, Bitmap.Config.ARGB_8888);
		 orangeBitmap.eraseColor(Color.parseColor("#FF6100"));
		 orangeBitmap = CommonUtils.getRoundedCornerBitmap(orangeBitmap,circleRadius);

		// The base-station marker is built the same way as the orange one, in its own colour, and
		// is then scaled like the decoded drawables.
		Bitmap jzBitmap = Bitmap
				.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		jzBitmap.eraseColor(Color.parseColor("#B0171F"));
		jzBitmap = CommonUtils.getRoundedCornerBitmap(jzBitmap, 40);

		// Each block below wraps the original and six scaled copies, with the same factor order
		// for start, end, parking, GPS and base station.
		start_00 = BitmapDescriptorFactory.fromBitmap(startBitmap);
		start_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(startBitmap, _05size));
		start_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(startBitmap, _10size));
		start_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(startBitmap, _15size));
		start_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(startBitmap, _20size));
		start_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(startBitmap, _25size));
		start_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(startBitmap, _30size));

		end_00 = BitmapDescriptorFactory.fromBitmap(endBitmap);
		end_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(endBitmap, _05size));
		end_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(endBitmap, _10size));
		end_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(endBitmap, _15size));
		end_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(endBitmap, _20size));
		end_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(endBitmap, _25size));
		end_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(endBitmap, _30size));

		parking_00 = BitmapDescriptorFactory.fromBitmap(parkingBitmap);
		parking_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(parkingBitmap, _05size));
		parking_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(parkingBitmap, _10size));
		parking_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(parkingBitmap, _15size));
		parking_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(parkingBitmap, _20size));
		parking_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(parkingBitmap, _25size));
		parking_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(parkingBitmap, _30size));

		gps_00 = BitmapDescriptorFactory.fromBitmap(gpsBitmap);
		gps_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(gpsBitmap, _05size));
		gps_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(gpsBitmap, _10size));
		gps_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(gpsBitmap, _15size));
		gps_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(gpsBitmap, _20size));
		gps_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(gpsBitmap, _25size));
		gps_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(gpsBitmap, _30size));

		wifi_00 = BitmapDescriptorFactory.fromBitmap(wifiBitmap);
		wifi_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(wifiBitmap, _05size));
		wifi_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(wifiBitmap, _10size));
		wifi_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(wifiBitmap, _13size));
		wifi_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(wifiBitmap, _20size));
		wifi_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(wifiBitmap, _25size));
		wifi_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(wifiBitmap, _30size));

		jz_00 = BitmapDescriptorFactory.fromBitmap(jzBitmap);
		jz_05 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(jzBitmap, _05size));
		jz_10 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(jzBitmap, _10size));
		jz_15 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(jzBitmap, _15size));
		jz_20 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(jzBitmap, _20size));
		jz_25 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(jzBitmap, _25size));
		jz_30 = BitmapDescriptorFactory.fromBitmap(CommonUtils
				.scaleBitmapBySize(jzBitmap, _30size));

		// Car copies use only the first two factors, 0.7 and 0.5.
		car_00 = carBitmap;
		car_05 = CommonUtils.scaleBitmapBySize(carBitmap, _05size);
		car_10 = CommonUtils.scaleBitmapBySize(carBitmap, _10size);

	}

	/**
	 * There are three bands: zoom 14 and above gives the full-size car, above 10 up to 14 gives
	 * the 0.7 copy, and 10 or below gives the 0.5 copy. For example, zoom 12 returns car_05.
	 */
	public Bitmap get_Car_By_Zoom(float zoomLevel) {
		Bitmap icon = null;
		if (zoomLevel >= 14) {
			icon = car_00;
		} else if (zoomLevel < 14 && zoomLevel > 10) {
			icon = car_05;
		} else {
			icon = car_10;
		}
		return icon;
	}

	/**
	 * isStart takes precedence over isEnd, and both ignore type; otherwise type picks the marker
	 * family. Start, end and GPS share seven bands two zoom levels wide: 17 and up is full size,
	 * then [15,17), [13,15), [11,13), [9,11), [7,9) and below 7. For example, zoom 12.5 falls in
	 * [11,13) and yields the 0.25 copy. A type that matches no case returns null.
	 */
	public BitmapDescriptor get_Bitmap_By_Type_And_ZoomLevel(int type,
			float zoomLevel, boolean isStart, boolean isEnd) {
		BitmapDescriptor icon = null;

		if (isStart) {
			if (zoomLevel >= 17) {
				icon = start_00;
			} else if (zoomLevel < 17 && zoomLevel >= 15) {
				icon = start_05;
			} else if (zoomLevel < 15 && zoomLevel >= 13) {
				icon = start_10;
			} else if (zoomLevel < 13 && zoomLevel >= 11) {
				icon = start_15;
			} else if (zoomLevel < 11 && zoomLevel >= 9) {
				icon = start_20;
			} else if (zoomLevel < 9 && zoomLevel >= 7) {
				icon = start_25;
			} else {
				icon = start_30;
			}
		} else if (isEnd) {
			if (zoomLevel >= 17) {
				icon = end_00;
			} else if (zoomLevel < 17 && zoomLevel >= 15) {
				icon = end_05;
			} else if (zoomLevel < 15 && zoomLevel >= 13) {
				icon = end_10;
			} else if (zoomLevel < 13 && zoomLevel >= 11) {
				icon = end_15;
			} else if (zoomLevel < 11 && zoomLevel >= 9) {
				icon = end_20;
			} else if (zoomLevel < 9 && zoomLevel >= 7) {
				icon = end_25;
			} else {
				icon = end_30;
			}

		} else {
			switch (type) {
			case FBConstants.KLocationBaseStation:
			case FBConstants.KStaticBaseStation:
				// Base stations never get the full-size image: 15 and above gives the 0.7 copy.
				// The lowest scaled band reaches down to 3 instead of 7, and below 3 the 0.25 copy
				// is returned again.
				if (zoomLevel >= 17) {
					icon = jz_05;
				} else if (zoomLevel < 17 && zoomLevel >= 15) {
					icon = jz_05;
				} else if (zoomLevel < 15 && zoomLevel >= 13) {
					icon = jz_10;
				} else if (zoomLevel < 13 && zoomLevel >= 11) {
					icon = jz_15;
				} else if (zoomLevel < 11 && zoomLevel >= 9) {
					icon = jz_20;
				} else if (zoomLevel < 9 && zoomLevel >= 3) {
					icon = jz_25;
				} else {
					icon = jz_15;
				}
				break;
			case FBConstants.KLocationGPS:
			case FBConstants.KStaticGps:
				if (zoomLevel >= 17) {
					icon = gps_00;
				} else if (zoomLevel < 17 && zoomLevel >= 15) {
					icon = gps_05;
				} else if (zoomLevel < 15 && zoomLevel >= 13) {
					icon = gps_10;
				} else if (zoomLevel < 13 && zoomLevel >= 11) {
					icon = gps_15;
				} else if (zoomLevel < 11 && zoomLevel >= 9) {
					icon = gps_20;
				} else if (zoomLevel < 9 && zoomLevel >= 7) {
					icon = gps_25;
				} else {
					icon = gps_30;
				}
				break;
			case FBConstants.KLocationWIFI:
			case FBConstants.KStaticWIFI:
				// WiFi positions get the 0.35 copy at every zoom level.
				icon = wifi_15;
				break;
			}
		}
		return icon;
	}

	/**
	 * Uses the same bands as start and end, except that 17 and above also returns the 0.7 copy
	 * instead of the unscaled image.
	 */
	public BitmapDescriptor getBitmapZoomLevel(float zoomLevel) {
		BitmapDescriptor icon = null;

		if (zoomLevel >= 17) {
			icon = parking_05;
		} else if (zoomLevel < 17 && zoomLevel >= 15) {
			icon = parking_05;
		} else if (zoomLevel < 15 && zoomLevel >= 13) {
			icon = parking_10;
		} else if (zoomLevel < 13 && zoomLevel >= 11) {
			icon = parking_15;
		} else if (zoomLevel < 11 && zoomLevel >= 9) {
			icon = parking_20;
		} else if (zoomLevel < 9 && zoomLevel >= 7) {
			icon = parking_25;
		} else {
			icon = parking_30;
		}

		return icon;
	}
	
	public Bitmap getOrangeBitmap() {
		return orangeBitmap;
	}
	
	/**
	 * Returns the unscaled car image whatever the zoom.
	 */
	public Bitmap getCarBitmap() {
		return car_00;
	}
}
