package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.List;

/**
 * 列表显示设备名称及状态
 */
public class GoogleDevListAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserQuick.CardDetailedInfo> devInfos;


    public GoogleDevListAdapter(Context mContext, List<UserQuick.CardDetailedInfo> devInfos) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder viewHolder;

        if (convertView == null) {
            // Inflated without a parent, so the row's root layout params from XML are not applied.
            convertView = inflater.inflate(R.layout.listitem_device, null, false);
            viewHolder = new ViewHolder();
            viewHolder.modify_button = convertView.findViewById(R.id.device_modify_btn);
            viewHolder.device_online_info = convertView.findViewById(R.id.device_online_info);
            viewHolder.devce_info_textview= convertView.findViewById(R.id.device_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String imei = devInfos.get(position).getImei();
        if (imei.length() > 6) {
            imei = imei.substring(imei.length() - 6);
        }
        String onLine = "";
        int state = devInfos.get(position).getState().getNumber();
        // States other than 0, 1 and 2 show no state text and keep a recycled row's colours.
        if (state == FBConstants.KDeviceOnLine) {
            onLine = "[在线]";
            viewHolder.devce_info_textview.setTextColor(Color.argb(255,66,133,244));
            viewHolder.device_online_info.setTextColor(Color.argb(255,66,133,244));
        } else if (state == FBConstants.KDeviceOffLine) {
            onLine = "[离线]";
            viewHolder.devce_info_textview.setTextColor(Color.argb(255,128,138,135));
            viewHolder.device_online_info.setTextColor(Color.argb(255,128,138,135));
        } else if (state == FBConstants.KDeviceSleep) {
            onLine = "[停车]";
            viewHolder.devce_info_textview.setTextColor(Color.argb(255,255,97,0));
            viewHolder.device_online_info.setTextColor(Color.argb(255,255,97,0));
        }
        viewHolder.device_online_info.setText(onLine);

        String plate;
        if (TextUtils.isEmpty(devInfos.get(position).getNumber())) {
            plate = "未设置";
        } else {
            plate = devInfos.get(position).getNumber();
        }
        // Numbering is 1-based: position 0 shows as "1. 012345 --- 未设置".
        String content = String.format("%d. %s --- %s",(position+1), imei, plate);
        viewHolder.devce_info_textview.setText(content);

        // The button's tag holds the row position. It is reset on every bind, so a recycled row
        // reports its current position.
        viewHolder.modify_button.setTag(Integer.valueOf(position));
        // The modify button is removed from the layout for non-admin users.
        if(!CommonUtils.isAdmin()){
            viewHolder.modify_button.setVisibility(View.GONE);
        }
        return convertView;
    }


    private class ViewHolder {
        Button modify_button;
        TextView devce_info_textview, device_online_info;
    }

}
