/*
 * Lists the user's devices in a full-screen, focusable popup over a translucent background,
 * ordered online first, then sleeping, then all others. The constructor sorts the incoming list
 * with findDevList before building the adapter, so row positions match the sorted order. Picking a
 * row dismisses the popup and passes the device to the DevResult callback with code 0. A touch
 * released on the root view just dismisses it.
 */
package com.pellerex.zoobii.ui.track;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.DevListAdapter;
import com.pellerex.zoobii.interfas.DevResult;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.proto.UserQuick.CardDetailedInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表
 */
public class DevListPopu extends PopupWindow {

	private Context mContext;
	private View inflate;
	private DevListAdapter devAdapter;
	private List<CardDetailedInfo> deviceList;// 设备列表
	public DevResult devResponse;
	List<CardDetailedInfo> devOnline,devParking,devOffline;
	public DevListPopu(Context context,List<CardDetailedInfo> pDevInfos,DevResult pResponse) {
		super(context);
		mContext = context;
		deviceList=findDevList(pDevInfos);
		devResponse=pResponse;
		inflate = View.inflate(mContext, R.layout.popup_alarm_type, null);
		ListView listView = inflate
				.findViewById(R.id.lv_alarm_type_popup);
		setContentView(inflate);
		setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
				R.color.translucent));
		setBackgroundDrawable(dw);
		// Returning true consumes every touch that reaches the root view, and only the release
		// dismisses the popup.
		inflate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});
		devAdapter = new DevListAdapter(context, deviceList);
		listView.setAdapter(devAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					DevListPopu.this.dismiss();
					if(devResponse!=null){
						// position indexes the sorted deviceList, which is the same list the
						// adapter shows; with a null callback the click only dismisses.
						devResponse.result(0,deviceList.get(position));
					}
			}

		});
	}
	// 按在线、停车、离线的顺序排列设备
	public List<CardDetailedInfo> findDevList(List<CardDetailedInfo> devInfos){
		// The three buckets are fields rebuilt on every call, and the online list is reused as the
		// result, so afterwards devOnline holds every device. Order within each bucket follows the
		// input, and a null input list throws.
		devOnline=new ArrayList<CardDetailedInfo>();
		devParking=new ArrayList<CardDetailedInfo>();
		devOffline=new ArrayList<CardDetailedInfo>();
		for(CardDetailedInfo dev:devInfos) {
			int state = dev.getState().getNumber();
			if(state==FBConstants.KDeviceOnLine) {
				devOnline.add(dev);
			} else if(state==FBConstants.KDeviceSleep) {
				devParking.add(dev);
			} else {
				devOffline.add(dev);
			}
		}
		devOnline.addAll(devParking);
		devOnline.addAll(devOffline);
		return devOnline;
	}
}
