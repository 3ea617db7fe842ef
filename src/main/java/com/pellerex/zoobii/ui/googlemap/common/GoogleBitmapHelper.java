/*
 * Builds, once per construction, the track marker icons at seven sizes so that each lookup while
 * drawing is just an array index. band turns a zoom level into that index, and the getters choose
 * an icon array by point kind before indexing it.
 */
package com.pellerex.zoobii.ui.googlemap.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 谷歌地图轨迹标记图标（ui.track.BitmapHelper 的谷歌版）：按缩放级别取不同大小的图标
 */
public class GoogleBitmapHelper {
	// 缩放级别 >=17, [15,17), [13,15), [11,13), [9,11), [7,9), <7 对应的比例
	private static final float[] SIZES = {1f, 0.7f, 0.5f, 0.25f, 0.10f, 0.05f, 0.03f};
	/**
	 * Each array has one descriptor per SIZES entry, indexed by band; index 0 is the unscaled
	 * bitmap.
	 */
	private final BitmapDescriptor[] start, end, gps, jz, parking;
	private final BitmapDescriptor wifi;

	public GoogleBitmapHelper(Context context) {
		// The base-station icon is drawn in code as a 40 by 40 square filled with one colour and
		// then rounded, instead of coming from a resource.
		Bitmap jzBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		jzBitmap.eraseColor(Color.parseColor("#B0171F"));
		start = scaled(decode(context, R.drawable.qi));
		end = scaled(decode(context, R.drawable.end));
		gps = scaled(decode(context, R.drawable.gps));
		jz = scaled(CommonUtils.getRoundedCornerBitmap(jzBitmap, 40));
		parking = scaled(decode(context, R.drawable.ic_path_parking));
		// The wifi icon has one fixed size (0.35 scale) and ignores zoom.
		wifi = BitmapDescriptorFactory.fromBitmap(CommonUtils.scaleBitmapBySize(
				decode(context, R.drawable.location_marker), 0.35f));
	}

	private static Bitmap decode(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	private static BitmapDescriptor[] scaled(Bitmap bitmap) {
		BitmapDescriptor[] out = new BitmapDescriptor[SIZES.length];
		for (int i = 0; i < SIZES.length; i++) {
			// Index 0 reuses the decoded bitmap as is; the other entries are scaled copies.
			out[i] = BitmapDescriptorFactory.fromBitmap(i == 0 ? bitmap : CommonUtils.scaleBitmapBySize(bitmap, SIZES[i]));
		}
		return out;
	}

	/**
	 * Example: zoom 14.5 fails the >= 15 test and passes >= 13, so it gives band 2, which is
	 * SIZES[2] = 0.5.
	 */
	private static int band(float zoomLevel) {
		if (zoomLevel >= 17) return 0;
		if (zoomLevel >= 15) return 1;
		if (zoomLevel >= 13) return 2;
		if (zoomLevel >= 11) return 3;
		if (zoomLevel >= 9) return 4;
		if (zoomLevel >= 7) return 5;
		return 6;
	}

	/**
	 * 起点、终点优先；类型0/3基站，1/4 GPS，2/5 WIFI；其他类型返回null。基站图标最大为0.7倍。
	 */
	public BitmapDescriptor get_Bitmap_By_Type_And_ZoomLevel(int type, float zoomLevel, boolean isStart, boolean isEnd) {
		if (isStart) return start[band(zoomLevel)];
		if (isEnd) return end[band(zoomLevel)];
		switch (type) {
			case FBConstants.KLocationBaseStation:
			case FBConstants.KStaticBaseStation:
				// At zoom 18 band returns 0, and max lifts it to 1, so the 0.7 icon is used.
				return jz[Math.max(1, band(zoomLevel))];
			case FBConstants.KLocationGPS:
			case FBConstants.KStaticGps:
				return gps[band(zoomLevel)];
			case FBConstants.KLocationWIFI:
			case FBConstants.KStaticWIFI:
				return wifi;
		}
		return null;
	}

	/**
	 * 停车图标，最大为0.7倍
	 */
	public BitmapDescriptor getBitmapZoomLevel(float zoomLevel) {
		return parking[Math.max(1, band(zoomLevel))];
	}
}
