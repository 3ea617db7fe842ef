package com.pellerex.zoobii.ui.fence_list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pellerex.zoobii.R;

/**
 * Lists the fence alarm types; a tap reports the type and closes the popup.
 */
public class FenceAlarmTypePopup extends PopupWindow {

	public FenceAlarmTypePopup(Context context, final OnSelectFenceTypeListener listener) {
		super(context);
		View inflate = View.inflate(context, R.layout.popup_alarm_type, null);
		ListView listView = inflate.findViewById(R.id.lv_alarm_type_popup);
		setContentView(inflate);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucent)));
		inflate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});
		final FenceAlarmType[] types = FenceAlarmType.values();
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			names[i] = types[i].getAlarmName();
		}
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (listener != null) {
					listener.onSelectFenceType(types[position]);
				}
			}
		});
	}
}
