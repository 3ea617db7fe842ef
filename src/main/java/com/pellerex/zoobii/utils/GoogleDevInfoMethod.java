/*
 * Provides the same display helpers as DevInfoMethod for the flat UserQuick.CardDetailedInfo
 * record, whose fields are read directly rather than through a nested info object. It builds plate
 * and status text, battery and location/signal icons, ACC and speed labels, parking time and
 * listening-control visibility, consulting FunctionType with the record's own version string.
 * Unlike DevInfoMethod, the signal is a numeric rate shown as a number with five icon levels. The
 * location type also picks an icon through FBConstants cases rather than a label table.
 */
package com.pellerex.zoobii.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GoogleDevInfoMethod {
    /**
     * A list separate from DevInfoMethod's. getImeis clears and refills it from MyApp's DevInfos
     * on each call and returns the same object, so earlier results change too.
     */
    static List<String> imei = new ArrayList<String>();
    private static String[] locationType = {"基站", "GPS", "WIFI", "基站", "GPS", "WIFI"};


    public static List<String> getImeis() {
        if (imei != null) {
            imei.clear();
        }
        for (int i = 0; i < MyApp.getInstance().DevInfos.size(); i++) {
            imei.add(MyApp.getInstance().DevInfos.get(i).getImei());
        }
        return imei;
    }

    public static String getCarNum(UserQuick.CardDetailedInfo item) {
        //车牌号 当前状态
        String carNum = "";
        if (!TextUtils.isEmpty(item.getNumber())) {
            carNum = item.getNumber();
        } else {
            carNum = "未设置";
        }
        String sat = "";
        // Offline and sleep get their own labels; any other state number reads as online.
        if (item.getState().getNumber() == FBConstants.KDeviceOffLine) {
            sat = "离线";
        } else if (item.getState().getNumber() == FBConstants.KDeviceSleep) {
            sat = "停车";
        } else {
            sat = "在线";
        }

        return String.format("车牌:%s %s",carNum,sat);
    }

    public static void getEle(UserQuick.CardDetailedInfo item, ImageView ivEle) {

        int ele = 0;

        // Same buckets as DevInfoMethod.getEle: 0 to 5 get the lowest icon, then 25, 50, 75 and
        // 100 are the upper bounds. For example, 80 gives ele5, and values outside 0 to 100 leave
        // the image as it was.
        ele = item.getPower();

        if (ele == 0) {
            ivEle.setImageResource(R.drawable.ic_map_ele1);
        }
          else if (ele > 0 && ele <= 5) {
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

    public static void getLocationSignal(UserQuick.CardDetailedInfo item, ImageView locIcon, ImageView signalIcon, TextView signalText){
        int type = item.getType().getNumber();
        int signal = item.getSignalrate();

        // 设置定位类型
        switch (type) {
            // The live and static variants of each location kind share one icon; any other type
            // number falls back to the GPS icon.
            case FBConstants.KLocationBaseStation:
            case FBConstants.KStaticBaseStation:
                locIcon.setImageResource(R.drawable.ic_location_bs);
                break;
            case FBConstants.KLocationGPS:
            case FBConstants.KStaticGps:
                locIcon.setImageResource(R.drawable.ic_location_gps);
                break;
            case FBConstants.KLocationWIFI:
            case FBConstants.KStaticWIFI:
                locIcon.setImageResource(R.drawable.ic_location_wifi);
                break;
            default:
                locIcon.setImageResource(R.drawable.ic_location_gps);
                break;
        }

        // 设置信号量
        if (signal <= 6) {
            signalIcon.setImageResource(R.drawable.ic_map_signal1);
        } else if (signal <= 12) {
            signalIcon.setImageResource(R.drawable.ic_map_signal2);
        } else if (signal <= 18) {
            signalIcon.setImageResource(R.drawable.ic_map_signal3);
        } else if (signal <= 24) {
            signalIcon.setImageResource(R.drawable.ic_map_signal4);
        } else if (signal <= 31) {
            signalIcon.setImageResource(R.drawable.ic_map_signal5);
        } else {
            signalIcon.setImageResource(R.drawable.ic_map_signal5);
        }
        // The raw rate is shown as text, e.g. "15", next to the icon.
        signalText.setText(String.valueOf(signal));
    }

    public static String getAccState(UserQuick.CardDetailedInfo item, View v) {

        String acc = "";

        // The view is shown and the label returned only for an AccStatus model with a known ACC
        // type; otherwise the view is hidden and an empty string returned.
        if (FunctionType.allowFunctionWithDeivceType(FunctionType.AccStatus,
                item.getDevVer())) {
            v.setVisibility(View.VISIBLE);
            if (item.getAccType() == FBConstants.kACC_TYPE_CLOSED) {
                acc = "ACC:关闭";
                return acc;
            } else if (item.getAccType() == FBConstants.kACC_TYPE_OPENED) {
                acc = "ACC:打开";
                return acc;
            }
        }

        v.setVisibility(View.GONE);

        return acc;
    }

    public static String getSpeed(UserQuick.CardDetailedInfo item) {

        String speed = "";

        if (TextUtils.isEmpty(item.getSpeed())) {
            speed = String.format("速度: 0.00 km/h");
        } else {
            speed = String.format("速度: %s km/h", item.getSpeed());
        }

        return speed;
    }

    public static String getParkingTime(UserQuick.CardDetailedInfo item, View v) {

        long curTimeMills = Calendar.getInstance().getTimeInMillis();
        long staticTimemills = CommonUtils.convert2long(item.getTime());

        // Less than six minutes (360000 ms) since the position time shows as zero; for example,
        // four minutes gives 240000 and the zero label.
        if ((curTimeMills - staticTimemills) < (1000 * 60 * 6)) {
            return "0时0分0秒";
        }

        return CommonUtils.convertTimemills(curTimeMills - staticTimemills);
    }

    public static boolean getPhoneMonitor(UserQuick.CardDetailedInfo item, View v) {
        boolean on_off = false;

        boolean flag = FunctionType.allowFunctionWithDeivceType(FunctionType.Liston2Device, item.getDevVer());

        // Visible and true only when the state equals online exactly and the model supports
        // Liston2Device.
        if (item.getState().getNumber() == FBConstants.KDeviceOnLine
                && flag) {
            v.setVisibility(View.VISIBLE);
            on_off = true;
        } else {
            v.setVisibility(View.GONE);
            on_off = false;
        }

        return on_off;
    }

}
