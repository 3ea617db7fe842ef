package com.pellerex.zoobii.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.List;

/**
 * Expandable list of device groups, each child a device card. Counts and items are read from the
 * held list on every call.
 */
public class GoogleDevExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    List<UserQuick.GroupDevice> newGroupCar;

    public GoogleDevExpandAdapter(Context context, List<UserQuick.GroupDevice> groupCar) {
        super();
        this.context = context;
        newGroupCar = groupCar;
    }

    //获取组数
    public int getGroupCount() {
        return newGroupCar.size();
    }

    //获取指定组中的子元素个数
    public int getChildrenCount(int groupPosition) {
        // Child count is the size of the group's info list, so a group with no devices shows no
        // children.
        return newGroupCar.get(groupPosition).getInfoList().size();
    }

    //获取指定组中的数据
    public Object getGroup(int groupPosition) {
        return newGroupCar.get(groupPosition);
    }

    //获取指定组中的指定子元素数据。
    public Object getChild(int groupPosition, int childPosition) {
        return newGroupCar.get(groupPosition).getInfo(childPosition);
    }

    //获取指定组的ID，这个组ID必须是唯一的
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //获取指定组中的指定子元素ID
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions, so the same id recurs in every group.
        return childPosition;
    }

    //ID不稳定
    public boolean hasStableIds() {
        return false;
    }

    //组视图
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Group and child rows share one ViewHolder class. Only the fields bound in each branch
        // are set; the rest stay null.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.expandable_group_item2, null);
            holder.group_ivDropdown = convertView.findViewById(R.id.expandable_group_ivDropdown2);
            holder.group_tvName = convertView.findViewById(R.id.expandable_group_tvName2);
            holder.group_tvNum = convertView.findViewById(R.id.expandable_group_tvNum2);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.group_tvName.setText(newGroupCar.get(groupPosition).getGname());
        // Shows the device count, e.g. "( 3 )" for a group with three devices.
        holder.group_tvNum.setText("( " + newGroupCar.get(groupPosition).getInfoList().size() + " )");
        // Both branches set the icon, so a recycled header never keeps the icon of another group's
        // state.
        if (!isExpanded) {
            holder.group_ivDropdown.setImageResource(R.drawable.ic_group_dropdown);
        } else {
            holder.group_ivDropdown.setImageResource(R.drawable.ic_group_dropdown2);
        }

        return convertView;
    }

    //子元素视图
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_child_item, null);
            holder.child_ivCar = convertView.findViewById(R.id.expandable_child_ivCar);
            holder.child_tvName = convertView.findViewById(R.id.expandable_child_tvName);
            holder.child_tvState = convertView.findViewById(R.id.expandable_child_tvState);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserQuick.CardDetailedInfo cardDetailedInfo = newGroupCar.get(groupPosition).getInfo(childPosition);
        String imei = cardDetailedInfo.getImei();
        // Keeps the last six characters, e.g. 123456789012345 becomes 012345.
        if (imei.length() > 6) {
            imei = imei.substring(imei.length() - 6);
        }

        String plate;
        if (TextUtils.isEmpty(cardDetailedInfo.getNumber())) {
            plate = "未设置";
        } else {
            plate = cardDetailedInfo.getNumber();
        }
        // Leading space is part of the format, e.g. " 012345 -- 未设置".
        String content = String.format(" %s -- %s",imei, plate);
        holder.child_tvName.setText(content);

        String online = "";
        int state = cardDetailedInfo.getState().getNumber();
        // Unknown state values leave the state text empty but keep the colours and icon of a
        // recycled row.
        if (state == FBConstants.KDeviceOnLine) {
            online = "[在线]";
            holder.child_tvName.setTextColor(Color.argb(255, 66, 133, 244));
            holder.child_tvState.setTextColor(Color.argb(255, 66, 133, 244));
            holder.child_ivCar.setImageResource(R.drawable.ic_group_online);
        } else if (state == FBConstants.KDeviceOffLine) {
            online = "[离线]";
            holder.child_tvName.setTextColor(Color.argb(255, 128, 138, 135));
            holder.child_tvState.setTextColor(Color.argb(255, 128, 138, 135));
            holder.child_ivCar.setImageResource(R.drawable.ic_group_offline);
        } else if (state == FBConstants.KDeviceSleep) {
            online = "[停车]";
            holder.child_tvName.setTextColor(Color.argb(255, 255, 97, 0));
            holder.child_tvState.setTextColor(Color.argb(255, 255, 97, 0));
            holder.child_ivCar.setImageResource(R.drawable.ic_group_parking);
        }
        holder.child_tvState.setText(online);

        return convertView;
    }

    //子元素是否可选
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 组视图与子元素视图
     */
    class ViewHolder {
        ImageView group_ivDropdown;
        TextView group_tvName, group_tvNum;
        ImageView child_ivCar;
        TextView child_tvName, child_tvState;
    }

}
