/*
 * Turns a device card record (User.CardInfo_new and its nested some-info) into display text and
 * view state: plate and status labels, a multi-line tip, signal and battery icons, ACC and speed
 * labels, parking time, and whether the listening control shows. Feature-dependent parts ask
 * FunctionType using the card's own version string, not the selected device's. getAccState and
 * getPhoneMonitor also show or hide the view they are passed. getAddress is the only instance
 * method; it sends the card's coordinates to an HttpRequest address lookup.
 */
package com.pellerex.zoobii.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.HttpRequest;
import com.pellerex.zoobii.proto.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DevInfoMethod {
    /**
     * getImeis returns this list itself rather than a copy, so every caller shares one list whose
     * contents change on the next call.
     */
    static List<String> imei = new ArrayList<String>();
    /**
     * Indexed by the location type number. Entries 3 to 5 repeat 0 to 2, so types 3 to 5 show the
     * same base-station, GPS or Wi-Fi labels as 0 to 2; getTipString adds a parking line for those
     * higher numbers.
     */
    private static String[] locationType = {"基站", "GPS", "WIFI", "基站", "GPS", "WIFI"};


    public static List<String> getImeis() {
        if (imei != null) {
            imei.clear();
        }
        // After the previous contents are cleared, each IMEI from MyApp's DevInfos is added in
        // list order.
        for (int i = 0; i < MyApp.getInstance().DevInfos.size(); i++) {
            imei.add(MyApp.getInstance().DevInfos.get(i).getImei());
        }
        return imei;
    }

    public static String getCarNum(User.CardInfo_new item) {
        //车牌号 当前状态
        String carNum = "";
        if (!TextUtils.isEmpty(item.getNumber())) {
            carNum = item.getNumber();
        } else {
            carNum = "未设置";
        }
        String sat = "";
        // Offline and sleep get their own labels; every other state number, not only online, is
        // shown as online.
        if (item.getSomeinfo().getState().getNumber() == FBConstants.KDeviceOffLine) {
            sat = "离线";
        } else if (item.getSomeinfo().getState().getNumber() == FBConstants.KDeviceSleep) {
            sat = "停车";
        } else {
            sat = "在线";
        }
        return String.format("车牌:%s %s",carNum,sat);
    }

    public static String getTipString(User.CardInfo_new item) {

        String speed;
        String comTime;
        String time;
        String addr;

        String tips = "";

        User.CardSomeInfo_new info = item.getSomeinfo();

        // An empty speed shows as 0.00. The other fields are inserted as received, and an empty
        // communication time leaves its label with nothing after it.
        if (TextUtils.isEmpty(info.getSpeed())) {
            speed = "0.00";
            tips += String.format("速度:  %s km/h\n", speed);
        } else {
            speed = info.getSpeed();
            tips += String.format("速度:  %s km/h\n", speed);
        }

        if (TextUtils.isEmpty(info.getComTime())) {
            tips += String.format("通讯时间:  \n");
        } else {
            comTime = info.getComTime();
            tips += String.format("通讯时间:  %s\n", comTime);
        }

        time = info.getTime();
        tips += String.format("定位时间:  %s\n", time);

        // Added only for type numbers 3 and up. The duration is the current time minus the
        // position time, parsed by CommonUtils.convert2long and formatted by convertTimemills.
        if (info.getType().getNumber() >= 3) {
            long curTimeMills = Calendar.getInstance().getTimeInMillis();
            long staticTimemills = CommonUtils.convert2long(info.getTime());
            String parkingTime = CommonUtils.convertTimemills(curTimeMills
                    - staticTimemills);
            tips += String.format("停车:  %s\n", parkingTime);
        }

        // The ACC line appears only for models allowed AccStatus, and only when the ACC type is
        // one of the two known values; any other value adds no line. The address line comes last
        // and has no trailing newline.
        if (FunctionType.allowFunctionWithDeivceType(FunctionType.AccStatus,
                info.getDevVer())) {
            if (info.getAccType() == FBConstants.kACC_TYPE_CLOSED) {
                tips += "ACC状态:关闭\n";
            } else if (info.getAccType() == FBConstants.kACC_TYPE_OPENED) {
                tips += "ACC状态:打开\n";
            }
        }

        addr = info.getAddr();
        tips += String.format("地址:  %s", addr);

        return tips;
    }

    public static void getLocationType(User.CardInfo_new item, ImageView ivSignal, TextView tvSignal, TextView tvLocSignal) {

        // Starts at the middle label, so a signal value outside 0 to 2 keeps that label and leaves
        // the icon as it was.
        tvLocSignal.setText("中");

        if (item.getSomeinfo().getSignal() == 0) {
            tvLocSignal.setText("弱");
            ivSignal.setImageResource(R.drawable.ic_map_signal1);
        } else if (item.getSomeinfo().getSignal() == 1) {
            tvLocSignal.setText("中");
            ivSignal.setImageResource(R.drawable.ic_map_signal2);
        } else if (item.getSomeinfo().getSignal() == 2) {
            tvLocSignal.setText("强");
            ivSignal.setImageResource(R.drawable.ic_map_signal3);
        }

        // Example: type 4 picks index 4, which is the GPS label.
        tvSignal.setText(locationType[item.getSomeinfo().getType().getNumber()]);
    }

    public static void getEle(User.CardInfo_new item, ImageView ivEle) {

        int ele = 0;

        ele = item.getSomeinfo().getPower();

        // Power is bucketed: 0 to 5 share the first icon, then 6-25, 26-50, 51-75 and 76-100 each
        // step up one icon. For example, 30 gives ele3. Values below 0 or above 100 leave the
        // image unchanged.
        if (ele == 0) {
            ivEle.setImageResource(R.drawable.ic_map_ele1);
        } else if (ele > 0 && ele <= 5) {
            ivEle.setImageResource(R.drawable.ic_map_ele1);
        } else if (ele > 5 && ele <= 25) {
            ivEle.setImageResource(R.drawable.ic_map_ele2);
        } else if (ele > 25 && ele <= 50) {
            ivEle.setImageResource(R.drawable.ic_map_ele3);
        } else if (ele > 50 && ele <= 75) {
            ivEle.setImageResource(R.drawable.ic_map_ele4);
        } else if (ele > 75 && ele <= 100) {
            ivEle.setImageResource(R.drawable.ic_map_ele5);
        }
    }

    public static String getAccState(User.CardInfo_new item, View v) {

        String acc = "";

        // A supported model with a known ACC type shows the view and returns the label. Anything
        // else, including a supported model with an unknown ACC type, falls through to hide the
        // view and return an empty string.
        if (FunctionType.allowFunctionWithDeivceType(FunctionType.AccStatus,
                item.getSomeinfo().getDevVer())) {
            v.setVisibility(View.VISIBLE);
            if (item.getSomeinfo().getAccType() == FBConstants.kACC_TYPE_CLOSED) {
                acc = "ACC:关闭";
                return acc;
            } else if (item.getSomeinfo().getAccType() == FBConstants.kACC_TYPE_OPENED) {
                acc = "ACC:打开";
                return acc;
            }
        }

        v.setVisibility(View.GONE);

        return acc;
    }

    public static String getSpeed(User.CardInfo_new item) {

        String speed = "";

        if (TextUtils.isEmpty(item.getSomeinfo().getSpeed())) {
            speed = String.format("速度: 0.00 km/h");
        } else {
            speed = String.format("速度: %s km/h", item.getSomeinfo().getSpeed());
        }

        return speed;
    }

    public static String getParkingTime(User.CardInfo_new item, View v) {

        long curTimeMills = Calendar.getInstance().getTimeInMillis();
        long staticTimemills = CommonUtils.convert2long(item.getSomeinfo().getTime());

        // Elapsed times under six minutes (360000 ms) show as zero. A position five minutes old
        // gives 300000 ms and returns the zero label, while one seven minutes old passes 420000 to
        // convertTimemills.
        if ((curTimeMills - staticTimemills) < (1000 * 60 * 6)) {
            return "0时0分0秒";
        }

        return CommonUtils.convertTimemills(curTimeMills - staticTimemills);
    }

    public static boolean getPhoneMonitor(User.CardInfo_new item, View v) {
        boolean on_off = false;

        boolean flag = FunctionType.allowFunctionWithDeivceType(FunctionType.Liston2Device, item.getSomeinfo().getDevVer());

        // The listening view is shown, and true returned, only when the state is exactly online
        // and the model is on the Liston2Device list.
        if (item.getSomeinfo().getState().getNumber() == FBConstants.KDeviceOnLine
                && flag) {
            v.setVisibility(View.VISIBLE);
            on_off = true;
        } else {
            v.setVisibility(View.GONE);
            on_off = false;
        }

        return on_off;
    }

    public final void getAddress(Context context, User.CardInfo_new item) {

        User.CardSomeInfo_new info = item.getSomeinfo();

        // Coordinates are sent as "lat,lon"; for example, 22.5 and 114.1 give "22.5,114.1".
        final String posi = info.getLat() + "," + info.getLon();

        new HttpRequest().addressRequest(context, posi, new HttpRequest.SuccessResponse() {
            @Override
            public void onResponse(String response) {
            }
        });
    }
}
