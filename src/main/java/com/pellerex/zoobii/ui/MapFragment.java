/*
 * Builds the device page from MyApp's shared lists. updateUI4Background splits MyApp.DevInfos into
 * online, parking and offline lists, writes the tab counts and rebuilds the group rows from
 * MyApp.newGroupCar. Tab 0 shows the groups in an expandable list; tabs 1-3 show the matching
 * state list in a ListView. Tapping a device marks it current in MyApp and opens a popup. The
 * switch, recycle and modify buttons cast the activity to HomeActivity, so the fragment must sit
 * in one.
 */
package com.pellerex.zoobii.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.DevInfoMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * HomeActivity's page: MyApp.DevInfos by group (tab 0) or by state (tabs 1-3) with the counts, the
 * countdown to the next sync, and a picked device's details in a popup.
 */
public class MapFragment extends Fragment implements View.OnClickListener {
    /** 0 all devices by group, 1 online, 2 parking, 3 offline. */
    public int stateIndex = 0;
    /**
     * These lists are cleared and refilled in place on every update, so any holder of these
     * references sees the new contents.
     */
    public List<User.CardInfo_new> onLineList = new ArrayList<>();
    public List<User.CardInfo_new> onParkingList = new ArrayList<>();
    public List<User.CardInfo_new> onOffList = new ArrayList<>();
    /**
     * Either MyApp's own list or a new empty one. Child clicks index into it, so it must stay in
     * the same order as childRows.
     */
    private List<User.GroupCar_new> groupCars = new ArrayList<>();
    /**
     * Group rows for SimpleExpandableListAdapter: each map has the single key "t", which the
     * adapter binds to text1.
     */
    private final List<Map<String, String>> groupRows = new ArrayList<>();
    /**
     * One inner list of child rows per group, in the same order as groupRows.
     */
    private final List<List<Map<String, String>>> childRows = new ArrayList<>();
    private TextView[] tabs;
    private TextView tvRefresh;
    private ExpandableListView expandList;
    private ListView lvDevices;
    private SimpleExpandableListAdapter groupAdapter;
    private BaseAdapter listAdapter;
    private PopupWindow popupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_devices, container, false);
        tabs = new TextView[]{v.findViewById(R.id.home_tvWhole), v.findViewById(R.id.home_tvOnline),
                v.findViewById(R.id.home_tvParking), v.findViewById(R.id.home_tvOffline)};
        for (TextView tab : tabs) tab.setOnClickListener(this);
        tvRefresh = v.findViewById(R.id.home_tvRefresh);
        v.findViewById(R.id.home_btnSwitch).setOnClickListener(this);
        v.findViewById(R.id.home_btnRecycle).setOnClickListener(this);
        expandList = v.findViewById(R.id.home_expandList);
        groupAdapter = new SimpleExpandableListAdapter(getActivity(), groupRows, android.R.layout.simple_expandable_list_item_1,
                new String[]{"t"}, new int[]{android.R.id.text1}, childRows, android.R.layout.simple_list_item_1,
                new String[]{"t"}, new int[]{android.R.id.text1});
        expandList.setAdapter(groupAdapter);
        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
                // Group and child positions index groupCars directly. This holds because childRows
                // is built from the same groupCars in the same order.
                showDevice(groupCars.get(group).getInfo(child));
                // Returning true tells the list the click was handled.
                return true;
            }
        });
        lvDevices = v.findViewById(R.id.home_lvDevices);
        listAdapter = new DeviceAdapter();
        lvDevices.setAdapter(listAdapter);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the current tab's list, the same list DeviceAdapter draws from.
                showDevice(shownList().get(position));
            }
        });
        // Fills the countdown and lists at once; update calls made before the views existed
        // returned early on the null tabs check.
        updateRefreshTime();
        updateUI4Background();
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_btnSwitch:
                ((HomeActivity) getActivity()).DevSwtich();
                break;
            case R.id.home_btnRecycle:
                ((HomeActivity) getActivity()).RecycleBin();
                break;
            default:
                // Tabs are matched by reference, and the array index becomes the state index. The
                // array order (all, online, parking, offline) must therefore match stateIndex's
                // meanings.
                for (int i = 0; i < tabs.length; i++) if (tabs[i] == v) showState(i);
        }
    }

    /** After a full load (179): the groups may have changed too, so a shown device is closed. */
    public void updateUI() {
        // The popup is closed because the device it shows may no longer exist after a full reload.
        closePopupWindow();
        updateUI4Background();
    }

    /** After a load or a sync (180): the counts and lists from MyApp.DevInfos and MyApp.newGroupCar. */
    public void updateUI4Background() {
        // Before onCreateView there are no views or adapters to update.
        if (tabs == null) return;
        List<User.CardInfo_new> all = MyApp.getInstance().DevInfos;
        onLineList.clear();
        onParkingList.clear();
        onOffList.clear();
        for (User.CardInfo_new item : all == null ? Collections.<User.CardInfo_new>emptyList() : all) {
            // A device in state KDeviceOnLine goes to onLineList, one in KDeviceSleep goes to
            // onParkingList, and every other value goes to onOffList. So the three counts add up
            // to the total.
            int state = item.getSomeinfo().getState().getNumber();
            (state == FBConstants.KDeviceOnLine ? onLineList : state == FBConstants.KDeviceSleep ? onParkingList : onOffList).add(item);
        }
        // Each tab shows its label followed directly by its count, e.g. 12 online devices read
        // "在线12"; a null DevInfos gives "全部0".
        tabs[0].setText("全部" + (all == null ? 0 : all.size()));
        tabs[1].setText("在线" + onLineList.size());
        tabs[2].setText("停车" + onParkingList.size());
        tabs[3].setText("离线" + onOffList.size());
        // A null newGroupCar is treated as no groups.
        groupCars = MyApp.getInstance().newGroupCar == null ? new ArrayList<User.GroupCar_new>() : MyApp.getInstance().newGroupCar;
        groupRows.clear();
        childRows.clear();
        for (User.GroupCar_new g : groupCars) {
            // A group label is its name plus its device count, e.g. a group "A" with 3 devices
            // reads "A (3)".
            groupRows.add(Collections.singletonMap("t", g.getGname() + " (" + g.getInfoCount() + ")"));
            List<Map<String, String>> rows = new ArrayList<>();
            for (User.CardInfo_new item : g.getInfoList()) rows.add(Collections.singletonMap("t", DevInfoMethod.getCarNum(item)));
            childRows.add(rows);
        }
        // Only the group adapter is notified here; the state list is notified in showState.
        groupAdapter.notifyDataSetChanged();
        // Reapplies the current tab so its visibility, colours and rows match the new data.
        showState(stateIndex);
    }

    public void updateRefreshTime() {
        // Reads the value held in MyApp; nothing here counts down, so the text changes only when
        // this is called.
        if (tvRefresh != null) tvRefresh.setText(MyApp.getInstance().countdown + "秒");
    }

    public void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    private void showState(int index) {
        stateIndex = index;
        // Only the chosen tab is coloured blue; the others are reset to black.
        for (int i = 0; i < tabs.length; i++) tabs[i].setTextColor(getResources().getColor(i == index ? R.color.blue : R.color.black));
        expandList.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        lvDevices.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
        // For tab 0, shownList is empty, so the hidden ListView holds no rows.
        listAdapter.notifyDataSetChanged();
    }

    private List<User.CardInfo_new> shownList() {
        // Any index other than 1, 2 or 3, including 0, gives an empty list.
        return stateIndex == 1 ? onLineList : stateIndex == 2 ? onParkingList : stateIndex == 3 ? onOffList
                : Collections.<User.CardInfo_new>emptyList();
    }

    private void showDevice(User.CardInfo_new item) {
        // The device is marked current in MyApp before the popup is built; closing the popup does
        // not clear it.
        MyApp.getInstance().setCurrentDevice(item);
        // Keeps only one popup open at a time.
        closePopupWindow();
        TextView tv = new TextView(getActivity());
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(24, 24, 24, 24);
        tv.setText(DevInfoMethod.getCarNum(item) + "\n" + DevInfoMethod.getTipString(item));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        // Full width and wrapped height; tapping the text closes it.
        popupWindow = new PopupWindow(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored to the fragment's root view and shown at the bottom of the screen.
        popupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    /** Rows of the state list; the modify button carries its position to HomeActivity.operate. */
    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownList().size();
        }

        @Override
        public Object getItem(int position) {
            return shownList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every field is set again below, so nothing from a previous
            // row remains visible.
            if (convertView == null) convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_device, parent, false);
            // Numbering starts at 1, so the first row reads "1. " followed by the device's number.
            User.CardInfo_new item = shownList().get(position);
            ((TextView) convertView.findViewById(R.id.device_info)).setText((position + 1) + ". " + DevInfoMethod.getCarNum(item));
            ((TextView) convertView.findViewById(R.id.device_online_info)).setText(item.getImei());
            View modify = convertView.findViewById(R.id.device_modify_btn);
            // Re-tagged on every bind, because a recycled view may still hold an earlier row's
            // position.
            modify.setTag(position);
            // Shown only when CommonUtils.isAdmin() returns true.
            modify.setVisibility(CommonUtils.isAdmin() ? View.VISIBLE : View.GONE);
            // The listener does not capture position; it passes the clicked view, which carries
            // the position in its tag.
            modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeActivity) getActivity()).operate(v);
                }
            });
            return convertView;
        }
    }
}
