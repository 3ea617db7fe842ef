/*
 * Gates control-screen actions on the device currently selected in the MyApp singleton. Each check
 * reads that device's version string and asks FunctionType whether the model supports the feature;
 * some checks also test the device's connection state. A failed check shows a toast with the
 * reason on the given context and returns false, so callers go ahead only on true. Every check
 * overwrites the static devVer field.
 */
package com.pellerex.zoobii.utils;

import android.content.Context;

import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;

public class ControlCenterUtils {
    /**
     * Rewritten at the start of every check, so it holds the version read by the most recent
     * check, whichever one that was.
     */
    public static String devVer;

    /**
     * @describe 功能是否开启
     */
    public static boolean getPLSetting(Context mContext) {
        devVer = MyApp.getInstance().getSelectedDev().getDevVer();
        // An unsupported model gets a toast and false; the else branch only restates the lookup
        // result.
        boolean ret = FunctionType.allowFunctionWithDeivceType(
                FunctionType.PerionLocation, devVer);
        if (!ret) {
            CommonUtils.showToast(mContext, "该设备不支持定位模式!");
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * @describe 是否支持录音
     */
    public static boolean getRecord(Context mContext) {
        boolean ret = false;
        devVer = MyApp.getInstance().getSelectedDev().getDevVer();
        ret = FunctionType.allowFunctionWithDeivceType(
                FunctionType.Record, devVer);
        if (!ret) {
            CommonUtils.showToast(mContext, "该设备不支持录音功能!");
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * @describe 在线是否开启断油电功能
     */
    public static boolean getOil_Ele(Context mContext) {
        boolean ret = false;
        devVer = MyApp.getInstance().getSelectedDev().getDevVer();
        ret = FunctionType.allowFunctionWithDeivceType(
                FunctionType.ReplayControl, devVer);
        // Connection state matters only after support has passed; an unsupported model returns
        // false without this check. Once supported, the state must equal the online constant
        // exactly, and any other state blocks the action.
        int devState = MyApp.getInstance().getSelectedDev().getState()
                .getNumber();
        boolean devOnline;
        if (devState == FBConstants.KDeviceOnLine) {
            devOnline = true;
        } else {
            devOnline = false;
        }
        if (!ret) {
            CommonUtils.showToast(mContext, "设备不支持该功能!");
        } else {
            if (!devOnline) {
                CommonUtils.showToast(mContext, "设备不在线，不能进行本操作!");
                ret = false;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * @describe 设备是否支持一键设置
     */
    public static boolean getOneKeySetting(int off, Context mContext) {
        boolean ret = false;
        devVer = MyApp.getInstance().getSelectedDev().getDevVer();
        ret = FunctionType.allowFunctionWithDeivceType(
                FunctionType.OnekeySet, devVer);
        int devState = MyApp.getInstance().getSelectedDev().getState()
                .getNumber();
        if (!ret) {
            CommonUtils.showToast(mContext, "该设备不支持一键设置!");
        } else {
            // Offline is rejected for every value of off first, so the branches below only see
            // online or other non-offline states.
            if (devState == FBConstants.KDeviceOffLine) {
                CommonUtils.showToast(mContext, "设备不在线，不能进行本操作!");
                ret = false;
            } else {
                // These five models need the exact online state whatever off is. For other models,
                // off 0 and 1 need online, while any other off value passes once the device is not
                // offline. Example: a model outside this list, in a state that is neither online
                // nor offline, passes with off 2 but fails with off 0.
                if (devVer.equals("A6S_P") || devVer.equals("A6S_E") || devVer.equals("D3_B") || devVer.equals("M1") || devVer.equals("M1W")) {
                    if (devState != FBConstants.KDeviceOnLine) {
                        CommonUtils.showToast(mContext, "A6S设备只可在线操作!");
                        return false;
                    }
                } else {
                    if (off == 0) {
                        if (devState != FBConstants.KDeviceOnLine) {
                            CommonUtils.showToast(mContext, "设备不在线，不能操作!");
                            return false;
                        }
                    } else if (off == 1) {
                        if (devState != FBConstants.KDeviceOnLine) {
                            CommonUtils.showToast(mContext, "设备不在线，不能进行本操作!");
                            return false;
                        }
                    }
                }
                if (off == 2) {
                    if (devState == FBConstants.KDeviceOffLine) {
                        CommonUtils.showToast(mContext, "设备不在线，不能进行本操作!");
                        return false;
                    }
                }
                ret = true;
            }
        }
        return ret;
    }
}
