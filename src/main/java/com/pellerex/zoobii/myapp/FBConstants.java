/*
 * Collects app-wide constants and small helpers: build flags, the server host and port, device,
 * location, role and ACC codes, and result codes with their Chinese messages. The static helpers
 * map a location type or a result code to display text, and check contact names, email addresses,
 * phone numbers and device numbers by emptiness, length or regular expression. Every field is
 * static final; the host and port are read from system properties once, when the class is first
 * initialised.
 */
package com.pellerex.zoobii.myapp;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一般常量统一管理
 */

public class FBConstants {
    public static final boolean sDebug = false;//打印日志前，先判断日志是否打开
    public static final boolean sIsZooBii = false;
    public static final boolean isGoogleMapVersion = false;
    public static final boolean isLocalCrashOpen = false;
    /**
     * Resolved once at class initialisation from the "zoobii.host" system property, falling back
     * to the literal when it is unset; setting the property afterwards has no effect.
     */
    public static final String sHostAddress = System.getProperty("zoobii.host", "203.0.113.10");
    /**
     * Integer.getInteger returns 7100 when "zoobii.port" is missing or not a valid integer, so a
     * bad value silently becomes the default.
     */
    public static final int sPort = Integer.getInteger("zoobii.port", 7100);
    /**
     * 10 * 1000 = 10000.
     */
    public static final int quickTime = 10 * 1000;
    public static final boolean onLineDeviceBackground = true;

    //设备状态
    public static final int KDeviceOffLine = 0;
    /**
     * Status values are 0 offline, 1 online and 2 sleep.
     */
    public static final int KDeviceOnLine = 1;
    public static final int KDeviceSleep = 2;

    /**
     * 定位方式：基站，GPS，WIFI
     */
    public static final int KLocationBaseStation = 0;
    /**
     * Each static type is its moving counterpart plus 3: base station 0→3, GPS 1→4, WIFI 2→5.
     * TrackEntity keeps only 1 and 4 as route points.
     */
    public static final int KLocationGPS = 1;
    public static final int KLocationWIFI = 2;
    public static final int KStaticGps = 4;
    public static final int KStaticBaseStation = 3;
    public static final int KStaticWIFI = 5;

    //设备各种定位类型
    public static String creatLocationTypeStringString(int type) {
        // Moving and static variants share one label, and any other value falls to the default
        // "GPS"; for example, type 7 also shows as GPS.
        String tipString = "";
        switch (type) {
            case KLocationBaseStation:
                tipString = "基站";
                break;
            case KLocationGPS:
                tipString = "GPS";
                break;
            case KLocationWIFI:
                tipString = "WIFI";
                break;
            case KStaticWIFI:
                tipString = "WIFI";
                break;
            case KStaticBaseStation:
                tipString = "基站";
                break;
            case KStaticGps:
                tipString = "GPS";
                break;

            default:
                tipString = "GPS";
                break;
        }
        return tipString;
    }

    //角色
    public final static int KRoleManager = 0;   //管理员
    /**
     * Roles are 0 for manager and 1 for normal.
     */
    public final static int KRoleNormal = 1;   //普通用户，只读，不可设置

    //设备ACC状态
    public static final int kACC_TYPE_CLOSED = 0;
    /**
     * ACC states are 0 closed, 1 opened and 2 none.
     */
    public static final int kACC_TYPE_OPENED = 1;
    public static final int kACC_TYPE_NONE = 2;

    //请求成功
    public static final int E_REQUEST_OK = 0;
    //请求失败
    public static final int E_REQUEST_FAIL = 400;
    //拒绝操作，请求数据不合法
    public static final int E_REQUEST_REFUSH = 401;
    //拒绝操作,账号没有登录
    public static final int E_REQUEST_REFUSH_ACCOUNT = 402;
    //账号不存在
    public static final int E_REQUEST_ACCOUNT_NOT_EXIST = 404;
    //密码错误
    public static final int E_REQUEST_PWD_ERROR = 405;
    //设备不在线
    public static final int E_REQUEST_DEV_OFFLINE = 406;
    //命令不存在
    public static final int E_REQUEST_CMD_INV = 407;
    //设备不存在
    public static final int E_REQUEST_DEVICE_NOT_EXIST = 408;
    //无效用户
    public static final int E_REQUEST_INVALID_ACCOUNT = 409;
    //设备已经存在
    public static final int E_REQUEST_DEVICE_EXIST = 410;
    //账号已经存在
    public static final int E_REQUEST_ACCOUNT_EXIST = 411;
    //电话号码或者邮箱验证失败
    public static final int E_REQUEST_RESET_PWD_FAIL = 412;
    //手机号已存在
    public static final int E_REQUEST_PHONE_EXIST = 413;
    //不支持代码
    public static final int E_DEVICE_NOT_SUPPORT = 414;
    //设备不合法
    public static final int E_DEVICE_ILLEGAL_IMEI = 415;
    //设备属于其他组
    public static final int E_DEVICE_IN_OTHER_FAMILY = 416;
    //功能不支持
    public static final int E_FUNCTION_NO_SUPPORT = 417;
    //周期定位可能无法马上生效
    public static final int E_LOOPLOC_NOT_EFFECT = 418;
    //数据不存在
    public static final int E_REQUEST_DATA_NOT_EXIST = 419;
    //无效的数据
    public static final int E_REQUEST_DATAINVALID = 420;
    //分组已存在
    public static final int E_REQUEST_GROUP_EXIST = 421;
    //新增加监听失败
    public static final int E_LISTEN_EXIST = 422;
    //数据发送成功（后续还有）
    public static final int E_REQUEST_DATASEND = 430;

    /**
     * Local connection errors are negative, so they cannot collide with server codes 0 and
     * 400–430; getErrorText maps both ranges.
     */
    public static final int KConnectErrorNetWork = -1;
    public static final int KConnectErrorSocketReadTimeoutError = -5;

    /**
     * Maps one code to its message through the switch. Codes without a case, such as 403 or 423,
     * return "未知错误", which is also the initial value.
     */
    public static String getErrorText(int result) {
        String errorText = "未知错误";
        switch (result) {
            case E_REQUEST_OK:
                errorText = "请求成功";
                break;
            case KConnectErrorNetWork:
                errorText = "网络错误";
                break;
            case KConnectErrorSocketReadTimeoutError:
                errorText = "获取数据超时";
                break;
            case E_REQUEST_FAIL:
                errorText = "哎哟！出了点小问题！";
                break;
            case E_REQUEST_REFUSH:
                errorText = "拒绝操作,请求数据不合法";
                break;
            case E_REQUEST_REFUSH_ACCOUNT:
                errorText = "拒绝操作,账号没有登录";
                break;
            case E_REQUEST_ACCOUNT_NOT_EXIST:
                errorText = "账号不存在";
                break;
            case E_REQUEST_PWD_ERROR:
                errorText = "密码错误";
                break;
            case E_REQUEST_DEV_OFFLINE:
                errorText = "设备不在线";
                break;
            case E_REQUEST_CMD_INV:
                errorText = "命令不存在";
                break;
            case E_REQUEST_DEVICE_NOT_EXIST:
                errorText = "设备不存在";
                break;
            case E_REQUEST_INVALID_ACCOUNT:
                errorText = "无效用户";
                break;
            case E_REQUEST_DEVICE_EXIST:
                errorText = "设备已经存在";
                break;
            case E_REQUEST_ACCOUNT_EXIST:
                errorText = "账号已经存在";
                break;
            case E_REQUEST_RESET_PWD_FAIL:
                errorText = "电话号码或者邮箱验证失败";
                break;
            case E_REQUEST_PHONE_EXIST:
                errorText = "手机号已存在";
                break;
            case E_DEVICE_NOT_SUPPORT:
                errorText = "设备不支持该操作";
                break;
            case E_DEVICE_ILLEGAL_IMEI:
                errorText = "添加失败，该设备未入库";
                break;
            case E_DEVICE_IN_OTHER_FAMILY:
                errorText = "设备已归属于其他组";
                break;
            case E_FUNCTION_NO_SUPPORT:
                errorText = "无法使用该功能,请升级软件";
                break;
            case E_LOOPLOC_NOT_EFFECT:
                errorText = "设备不在线,周期定位可能无法马上生效";
                break;
            case E_REQUEST_DATA_NOT_EXIST:
                errorText = "数据不存在";
                break;
            case E_REQUEST_DATAINVALID:
                errorText = "无效的数据";
                break;
            case E_REQUEST_GROUP_EXIST:
                errorText = "分组已存在";
                break;
            case E_LISTEN_EXIST:
                errorText = "监听失败，两次监听应间隔2分钟";
                break;
            case E_REQUEST_DATASEND:
                errorText = "后续还有数据";
                break;

            default:
                errorText = "未知错误";
                break;
        }
        return errorText;
    }
    //通讯录姓名验证
    public static boolean contactNameIsValid(String contactNameValue) {
        boolean contactNameValid;

        // Only null and "" fail; a whitespace-only name such as "  " passes because the length is
        // not trimmed.
        if (contactNameValue!=null&&contactNameValue.length()>0) {
            contactNameValid = true;
        } else {
            contactNameValid = false;
        }
        return contactNameValid;
    }

    public static boolean emailIsValid(String emailValue) {
        boolean emailFormatValid;

        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the regex.
        if (TextUtils.isEmpty(emailValue)) {
            emailFormatValid = false;
        } else {
            String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            Pattern pattern = Pattern.compile(emailRegex);
            Matcher matcher = pattern.matcher(emailValue);
            emailFormatValid = matcher.matches();
        }
        return emailFormatValid;
    }

    //正则表达式判断电话号码是否合法
    public static boolean phoneIsValid(String numValue) {

        boolean phoneFormatValid;
        if (TextUtils.isEmpty(numValue)) {
            phoneFormatValid = false;
        } else {
            // Accepts exactly 11 digits: a 3-digit prefix (130–139, 150–153, 155–159, 180–189,
            // 170–178 or 147) and 8 more. For example, "13812345678" passes, "15412345678" fails,
            // and a leading "+86" fails because of the ^ anchor.
            String regExp = "^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-8])|(147))\\d{8}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(numValue);
            phoneFormatValid = m.matches();
        }
        return phoneFormatValid;
    }

    public static boolean deviceNumIsValid(String value) {
        // Length must be 1 to 20 characters inclusive, so a 21-character value fails; the
        // characters themselves are not checked.
        if (value!=null&&value.length()>0&&value.length()<=20) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean contactIMEIIsValid(String value) {

        // Same length rule as deviceNumIsValid: 1 to 20 characters, content unchecked.
        if (value!=null&&value.length()>0&&value.length()<=20) {
           return true;
       } else {
           return false;
        }

    }


    //实时定位10秒
    public static final int kLocationInterval = 10;



}
