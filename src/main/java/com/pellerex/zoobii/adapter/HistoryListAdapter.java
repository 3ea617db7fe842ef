package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.DelHistroyResult;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.utils.AlarmType;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.List;

/**
 * Adapter for history notification rows. Deletion is delegated to the DelHistroyResult callback.
 */
public class HistoryListAdapter extends BaseAdapter {
    private Context mContext;
    private List<User.HistoryNotifyInfo> notifyInfoList;
    private LinearLayout.LayoutParams collapsedParams, wrapParams;
    private DelHistroyResult delHistroyResult;

    public HistoryListAdapter(Context mContext, List<User.HistoryNotifyInfo> notifyInfoList, DelHistroyResult delHistroyResult) {
        this.mContext = mContext;
        this.notifyInfoList = notifyInfoList;
        this.delHistroyResult = delHistroyResult;
    }

    @Override
    public int getCount() {
        return notifyInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return notifyInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_history_list, null);
            holder = new ViewHolder();
            holder.viewHolderBindRootView(convertView);
            convertView.setTag(holder);
            // Rebuilt whenever a new row is inflated and shared by all rows. collapsedParams
            // collapses a view to 1 pixel high; wrapParams wraps its content.
            collapsedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            wrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty number shows "未设置".
        if (TextUtils.isEmpty(notifyInfoList.get(position).getNumber())) {
            holder.mTv_item_history_list_car_num.setText("未设置");
        } else {
            holder.mTv_item_history_list_car_num.setText(notifyInfoList.get(position).getNumber());
        }
        // With no address, the label and the value shrink to 1 pixel high instead of being hidden.
        // Setting the empty text clears what a recycled row showed.
        if (TextUtils.isEmpty(notifyInfoList.get(position).getAddr())) {
            holder.mTv_item_history_list_car_location.setText(notifyInfoList.get(position).getAddr());
            holder.tvAddress.setLayoutParams(collapsedParams);
            holder.mTv_item_history_list_car_location.setLayoutParams(collapsedParams);
        } else {
            holder.tvAddress.setLayoutParams(wrapParams);
            holder.mTv_item_history_list_car_location.setLayoutParams(wrapParams);
            holder.mTv_item_history_list_car_location.setText(notifyInfoList.get(position).getAddr());
        }

        // A missing speed shows as 0.00km/h. Otherwise the speed string is shown as given with
        // km/h appended.
        if (TextUtils.isEmpty(notifyInfoList.get(position).getGpsSpeed())) {
            holder.mTv_item_history_list_car_speed.setText("0.00km/h");
        } else {
            holder.mTv_item_history_list_car_speed.setText(notifyInfoList.get(position).getGpsSpeed() + "km/h");
        }

        holder.mTv_item_history_list_car_time.setText(notifyInfoList.get(position).getTime());

        int alarmtype = notifyInfoList.get(position).getType().getNumber();
        // Only types 5 and 6 add the fence name in brackets, e.g. "…(围栏名称:A)".
        if (alarmtype == 5 || alarmtype == 6) {
            holder.mTv_item_history_list_car_alarm.setText(AlarmType.getAlarmStringByType(alarmtype) + "(围栏名称:" + notifyInfoList.get(position).getFenceName() + ")");
        } else {
            holder.mTv_item_history_list_car_alarm.setText(AlarmType.getAlarmStringByType(alarmtype));
        }

        // Admins get the delete icon with a listener rebound on every bind, so it uses the current
        // position. Others have the icon removed.
        if (CommonUtils.isAdmin()) {
            holder.mIv_car_detete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delHistroyResult != null) {
                        // Passes the row position, the record id and its time string.
                        delHistroyResult.delResult(position, notifyInfoList.get(position).getId(),
                                notifyInfoList.get(position).getTime());
                    }
                }
            });
            holder.mIv_car_detete.setVisibility(View.VISIBLE);
        } else {
            holder.mIv_car_detete.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {

        private TextView mTv_item_history_list_car_num;
        private TextView mTv_item_history_list_car_speed;
        private TextView mTv_item_history_list_car_time;
        private TextView mTv_item_history_list_car_location;
        private TextView mTv_item_history_list_car_alarm;
        private TextView tvAddress;
        private ImageView mIv_car_detete;

        private void viewHolderBindRootView(View root) {
            mTv_item_history_list_car_num = root.findViewById(R.id.tv_item_history_list_car_num);
            mTv_item_history_list_car_speed = root.findViewById(R.id.tv_item_history_list_car_speed);
            mTv_item_history_list_car_time = root.findViewById(R.id.tv_item_history_list_car_time);
            mTv_item_history_list_car_location = root.findViewById(R.id.tv_item_history_list_car_location);
            mTv_item_history_list_car_alarm = root.findViewById(R.id.tv_item_history_list_car_alarm);
            tvAddress = root.findViewById(R.id.tv_item_history_list_car_address);
            mIv_car_detete = root.findViewById(R.id.tv_item_history_list_car_delete);
        }
    }
}
