/*
 * Shows recycle-bin entries, one row per RecycleModel, with the SIM, group name and account from
 * its RecycleCar. Each row has a check box whose state is written back into the model, so callers
 * can read which entries are selected. Row views are reused through a ViewHolder stored as the
 * view tag.
 */
package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pellerex.zoobii.DataModel.RecycleModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.List;

public class RecycleAdapter extends BaseAdapter {

	private Context mContext;
	private List<RecycleModel> dataList;
	/**
	 * Reassigned on every getView call, so it holds only the car of the row bound last.
	 */
	private UserQuick.RecycleCar carInfo; // 设备信息
	private int tabIndex;

	public RecycleAdapter(Context context, List<RecycleModel> dataList) {
		this.mContext = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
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
			convertView = mInflater.inflate(R.layout.list_recyclebin_item,
					null, false);
			holder = new ViewHolder();
			holder.cbCheck = convertView
					.findViewById(R.id.recycle_item_cbCheck);
			holder.tvName = convertView
					.findViewById(R.id.recycle_item_tvName);
			holder.tvGroup = convertView
					.findViewById(R.id.recycle_item_tvGroupName);
			holder.tvOperation = convertView
					.findViewById(R.id.recycle_item_tvOperation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		carInfo = dataList.get(position).getRecycleCar();
		holder.tvName.setText(carInfo.getSim());
		holder.tvGroup.setText(carInfo.getGroupname());

		holder.tvOperation.setText(carInfo.getAccount());

		// The listener is replaced before setChecked so that, on a reused view, the change fires
		// this row's listener instead of writing into the previous row's model. The callback then
		// just stores the value it is given.
		holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						dataList.get(position).setCheck(isChecked);
					}
				});
		holder.cbCheck.setChecked(dataList.get(position).isCheck());
		return convertView;
	}

	private class ViewHolder {
		private CheckBox cbCheck;
		private TextView tvName;
		private TextView tvGroup;
		private TextView tvOperation;
	}

}
