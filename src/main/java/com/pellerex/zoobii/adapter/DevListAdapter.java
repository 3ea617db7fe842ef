package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.List;

/**
 * Flat list adapter for device cards. The list is held by reference, so changes to it show after
 * notifyDataSetChanged.
 */
public class DevListAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserQuick.CardDetailedInfo> devInfos;


    public DevListAdapter(Context mContext, List<UserQuick.CardDetailedInfo> devInfos) {
        this.mContext = mContext;
        this.devInfos = devInfos;
    }

    @Override
    public int getCount() {
        return devInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return devInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder viewHolder;

        if (convertView == null) {
            // Inflated without a parent, so the row's root layout params from XML are not applied.
            convertView = inflater.inflate(R.layout.expandable_child_item, null, false);
            viewHolder = new ViewHolder();
            viewHolder.child_ivCar = convertView.findViewById(R.id.expandable_child_ivCar);
            viewHolder.child_tvName = convertView.findViewById(R.id.expandable_child_tvName);
            viewHolder.child_tvState = convertView.findViewById(R.id.expandable_child_tvState);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String imei = devInfos.get(position).getImei();
        // Keeps only the last six characters, e.g. 123456789012345 shows as 012345; shorter ids
        // show whole.
        if (imei.length() > 6) {
            imei = imei.substring(imei.length() - 6);
        }

        String onLine = "";
        // States other than 0, 1 and 2 leave the label empty and keep the colour and icon a
        // recycled row already had.
        int state = devInfos.get(position).getState().getNumber();
        if (state == FBConstants.KDeviceOnLine) {
            onLine = "在线";
            viewHolder.child_tvName.setTextColor(Color.argb(255, 66, 133, 244));
            viewHolder.child_ivCar.setImageResource(R.drawable.ic_group_online);
        } else if (state == FBConstants.KDeviceOffLine) {
            onLine = "离线";
            viewHolder.child_tvName.setTextColor(Color.argb(255, 128, 138, 135));
            viewHolder.child_ivCar.setImageResource(R.drawable.ic_group_offline);
        } else if (state == FBConstants.KDeviceSleep) {
            onLine = "停车";
            viewHolder.child_tvName.setTextColor(Color.argb(255, 255, 97, 0));
            viewHolder.child_ivCar.setImageResource(R.drawable.ic_group_parking);
        }
        viewHolder.child_tvState.setVisibility(View.INVISIBLE);

        String plate;
        if (TextUtils.isEmpty(devInfos.get(position).getNumber())) {
            plate = "未设置";
        } else {
            plate = devInfos.get(position).getNumber();
        }
        // Example row text: "012345 --- 未设置 在线".
        String content = String.format("%s --- %s %s", imei, plate,onLine);
        viewHolder.child_tvName.setText(content);
        return convertView;
    }


    private class ViewHolder {
        public ImageView child_ivCar;
        public TextView child_tvName, child_tvState;
    }

}
