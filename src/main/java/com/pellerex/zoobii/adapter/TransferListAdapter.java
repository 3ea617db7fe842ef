/*
 * Lists devices from DAGModel entries for selection. Each row shows the last four IMEI characters
 * with the plate number, a text colour for online, offline or sleeping state, and a group name
 * looked up in mapGroup by group id. Selection lives in each model's check flag, toggled either by
 * the check box itself or by a tap on its surrounding layout.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.zoobii.DataModel.DAGModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.List;
import java.util.Map;

public class TransferListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Maps a group id, written as a decimal string, to the group name shown on each row; when
	 * null, no group text is set.
	 */
	private Map<String, String> mapGroup;
	private List<DAGModel> dagModels;

	public TransferListAdapter(Context context, List<DAGModel> dagModels,
			Map<String, String> mapGroup) {
		this.mContext = context;
		this.dagModels = dagModels;
		this.mapGroup = mapGroup;
	}

	@Override
	public int getCount() {
		return dagModels.size();
	}

	@Override
	public Object getItem(int position) {
		return dagModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.layout_dev_item, null, false);
			holder = new ViewHolder();
			holder.llCheck = convertView
					.findViewById(R.id.layout_dev_llCheck);
			holder.tvName = convertView
					.findViewById(R.id.layout_dev_tvName);
			holder.tvGroup = convertView
					.findViewById(R.id.layout_dev_tvGroup);
			holder.cbCheck = convertView
					.findViewById(R.id.layout_dev_cbCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserQuick.CardDetailedInfo devInfo = dagModels.get(position).getDevInfo();

		String name = devInfo.getImei();
		// Keeps the last four characters, so an IMEI ending in 1234 shows as 1234; IDs of four
		// characters or fewer are shown whole.
		if (name.length() > 4) {
			name = name.substring(name.length() - 4);
		}
		// States other than the three listed set no colour, so the view keeps the colour from its
		// last binding.
		int state = devInfo.getState().getNumber();
		if (state == FBConstants.KDeviceOnLine) {
			holder.tvName.setTextColor(Color.argb(0xff, 0x42, 0x85, 0xf4));
		} else if (state == FBConstants.KDeviceOffLine) {
			holder.tvName.setTextColor(Color.argb(0xff, 0x80, 0x8a, 0x87));
		} else if (state == FBConstants.KDeviceSleep) {
			holder.tvName.setTextColor(Color.argb(0xff, 0xff, 0x61, 0x00));
		}
		String plate = "";
		if (TextUtils.isEmpty(devInfo.getNumber())) {
			plate = new String("未设置");
		} else {
			plate = devInfo.getNumber();
		}
		// Yields, for example, 1234 --- 未设置 when the device has no plate number.
		name = String.format("%s --- %s", name, plate);
		holder.tvName.setText(name);

		if (mapGroup != null) {
			holder.tvGroup.setText(mapGroup.get(String.valueOf(devInfo
					.getGroupid())));
		}

		holder.cbCheck.setChecked(dagModels.get(position).isCheck());
		// A check box toggles its own display when clicked, so only the model flag is flipped
		// here, with no redraw.
		holder.cbCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dagModels.get(position).setCheck(
						!dagModels.get(position).isCheck());
			}
		});

		// Taps on the surrounding layout do not toggle the box, so the flag is flipped and the
		// list redrawn to refresh the box from the model.
		holder.llCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dagModels.get(position).setCheck(
						!dagModels.get(position).isCheck());
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private LinearLayout llCheck;
		private CheckBox cbCheck;
		private TextView tvName;
		private TextView tvGroup;
	}

}
