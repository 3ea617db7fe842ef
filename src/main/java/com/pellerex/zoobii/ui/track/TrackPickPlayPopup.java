/*
 * Both date pickers start at today. Confirm turns the start date into its first second and the end
 * date into its last second, then caps the end at the current time. If the range is then empty, it
 * shows a toast and stays open; otherwise it closes and reports the range in milliseconds. Cancel
 * only closes it.
 */
package com.pellerex.zoobii.ui.track;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.Calendar;

/**
 * 轨迹自定义时间段：开始日期的0:00:00到结束日期的23:59:59，不能晚于现在
 */
public class TrackPickPlayPopup extends PopupWindow implements View.OnClickListener {
	/**
	 * Kept for the toast and its string on a wrong range.
	 */
	private final Context mContext;
	private final OnTrackPickListener listener;
	private final DatePicker dpStart, dpEnd;

	public TrackPickPlayPopup(Context context, OnTrackPickListener pListener) {
		super(context);
		mContext = context;
		listener = pListener;
		View inflate = View.inflate(context, R.layout.popup_track_pick, null);
		dpStart = inflate.findViewById(R.id.track_pick_dpStart);
		dpEnd = inflate.findViewById(R.id.track_pick_dpEnd);
		Calendar today = Calendar.getInstance();
		// Both pickers open on today's date, so an immediate confirm asks for today from 0:00:00
		// up to now.
		dpStart.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		dpEnd.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		inflate.findViewById(R.id.track_pick_btnOk).setOnClickListener(this);
		inflate.findViewById(R.id.track_pick_btnCancel).setOnClickListener(this);
		setContentView(inflate);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucent)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.track_pick_btnOk) {
			Calendar start = Calendar.getInstance();
			start.set(dpStart.getYear(), dpStart.getMonth(), dpStart.getDayOfMonth(), 0, 0, 0);
			// Without this, the milliseconds of the moment getInstance ran would stay in the start
			// time.
			start.set(Calendar.MILLISECOND, 0);
			Calendar end = Calendar.getInstance();
			end.set(dpEnd.getYear(), dpEnd.getMonth(), dpEnd.getDayOfMonth(), 23, 59, 59);
			end.set(Calendar.MILLISECOND, 0);
			long now = System.currentTimeMillis();
			// Picking today as the end gives now, e.g. 10:30, instead of 23:59:59.
			long endMillis = Math.min(end.getTimeInMillis(), now);
			// Rejects a start day after the end day, and a start of today at the very moment
			// 0:00:00 equals now.
			if (start.getTimeInMillis() >= endMillis) {
				CommonUtils.showToast(mContext, mContext.getString(R.string.maps_pick_wrong_range));
				return;
			}
			// Closed only on a valid range, so after the toast the user can correct the dates in
			// place.
			dismiss();
			listener.onPickTimeMillions(start.getTimeInMillis(), endMillis);
		} else {
			dismiss();
		}
	}
}
