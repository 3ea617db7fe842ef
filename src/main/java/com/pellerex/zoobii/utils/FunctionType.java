/*
 * Lists the switchable features as enum constants and holds the device model strings they are
 * checked against. allowFunctionWithDeivceType is the single lookup: it switches on the feature
 * and returns true when the model string exactly equals one of that feature's listed models.
 * Callers pass a device version string, either the selected device's or one from a card record,
 * and use the result to allow, show or hide a feature. Most features are opt-in lists, so an
 * unknown model gets false; Speeding is the reverse, allowed for every model except two.
 */
package com.pellerex.zoobii.utils;

/**
 * 类 描 述：功能点是否开启
 * */
public enum FunctionType {
    /**
     * ACC状态
     */
    AccStatus,
    /**
     * 电池状态
     */
    BatteryStatus,
    /**
     * 断油电
     * */
    ReplayControl,
    /**
     * 定位模式
     */
    PerionLocation,
    /**
     * 监听
     */
    Liston2Device,
    /**
     * 软件平台支持拖动、删除设备。
     */
    SupportProofRemove,
    /**
     * 四种定位模式
     */
    FourPerionLocation,

    //是否显示掉线的广播
    LightLoss,

    /**
     * 录音
     */
    Record,
    /**
     * 一键设置
     */
    OnekeySet,

    //是否包含超速报警
    Speeding;


    /**
     * Model identifiers matched by exact, case-sensitive equality against device version strings.
     * ControlCenterUtils also compares several of these values as inline literals, so renaming one
     * here needs the same change there.
     */
    public static final String A5 = "A5";
    public static final String K9 = "K9";
    public static final String A6 = "A6";
    public static final String B6 = "B6";
    public static final String B6_P = "B6_P";
    public static final String B6C = "B6C";
    public static final String A6S = "A6S";
    public static final String A6S_P = "A6S_P";
    public static final String A7_P = "A7_P";
    public static final String A9 = "A9";
    public static final String A6S_E = "A6S_E";
    public static final String A7 = "A7";
    public static final String A9_P = "A9_P";
    public static final String A8 = "A8";
    public static final String A5C8 = "A5C8";
    public static final String A5C3 = "A5C3";
    public static final String KM01 = "KM01";
    public static final String KM02 = "KM02";
    public static final String D1 = "D1";
    public static final String D3 = "D3";
    public static final String D3_P = "D3_P";
    public static final String D3A = "D3A";
    public static final String D3C = "D3C";
    public static final String M1 = "M1";
    public static final String M1W = "M1W";
    public static final String D3_B = "D3_B";
    public static final String Q2 = "Q2";
    public static final String Q3 = "Q3";

    /**
     * Each comparison is written constant.equals(deviceMode), so a null mode matches nothing: it
     * yields false for the list-based features and true for Speeding.
     */
    public static boolean allowFunctionWithDeivceType(FunctionType type,
                                                      String deviceMode) {

        boolean flag = false;

        // flag starts false and is set only inside a matching branch, so a model absent from the
        // feature's list stays false.
        switch (type) {
            // ReplayControl and AccStatus accept the same eight models in separate lists, so
            // editing one list does not change the other.
            case ReplayControl:
                if (A7.equals(deviceMode) || A7_P.equals(deviceMode) || A9_P.equals(deviceMode) || A8.equals(deviceMode) || KM01.equals(deviceMode) || KM02.equals(deviceMode) || K9.equals(deviceMode) || A9.equals(deviceMode)) {
                    flag = true;
                }
                break;
            case AccStatus:
                if (A7.equals(deviceMode) || A7_P.equals(deviceMode) || A9_P.equals(deviceMode) || A8.equals(deviceMode) || KM01.equals(deviceMode) || KM02.equals(deviceMode) || K9.equals(deviceMode) || A9.equals(deviceMode)) {
                    flag = true;
                }
                break;
            case BatteryStatus:
                if (A6.equals(deviceMode) || A6S.equals(deviceMode) || A6S_P.equals(deviceMode) || A6S_E.equals(deviceMode)
                        || M1.equals(deviceMode) || M1W.equals(deviceMode) || D3_B.equals(deviceMode) || D1.equals(deviceMode) || B6C.equals(deviceMode)
                        || B6.equals(deviceMode) || K9.equals(deviceMode) || B6_P.equals(deviceMode) || Q2.equals(deviceMode) || Q3.equals(deviceMode)) {
                    flag = true;
                }
                break;
            case PerionLocation:
                if (A6S.equals(deviceMode) || A6S_P.equals(deviceMode) || A6S_E.equals(deviceMode)
                        || D3_B.equals(deviceMode) || M1.equals(deviceMode) || M1W.equals(deviceMode)
                        || D1.equals(deviceMode) || B6.equals(deviceMode) || B6_P.equals(deviceMode) || B6C.equals(deviceMode)
                        || A5C3.equals(deviceMode) || A5C8.equals(deviceMode)
                        || Q2.equals(deviceMode) || Q3.equals(deviceMode)) {
                    flag = true;
                }
                break;
            // Support here is only the first gate; ControlCenterUtils.getOneKeySetting layers
            // connection-state rules on top.
            case OnekeySet:
                if (B6_P.equals(deviceMode) || A6S_P.equals(deviceMode) || A6S_E.equals(deviceMode)
                        || D3_B.equals(deviceMode) || M1.equals(deviceMode) || M1W.equals(deviceMode)
                        || D3_P.equals(deviceMode) || D3A.equals(deviceMode) || D3C.equals(deviceMode) || A7_P.equals(deviceMode) || A9_P.equals(deviceMode) || A9.equals(deviceMode)) {
                    flag = true;
                }
                break;

            // The card helpers show the listening control only for these models, and only while
            // the device is online.
            case Liston2Device:
                if (A5.equals(deviceMode)
                        || A6.equals(deviceMode)
                        || A6S.equals(deviceMode)
                        || A6S_P.equals(deviceMode)
                        || A6S_E.equals(deviceMode)
                        || D3_B.equals(deviceMode) || M1.equals(deviceMode)
                        || M1W.equals(deviceMode) || D1.equals(deviceMode) || D3.equals(deviceMode) || D3_P.equals(deviceMode) || D3A.equals(deviceMode) || D3C.equals(deviceMode)
                        || B6.equals(deviceMode) || B6_P.equals(deviceMode) || B6C.equals(deviceMode)) {
                    flag = true;
                }
                break;

            /**
             * 软件平台支持删除，添加设置，拖动定位图标
             */
            case SupportProofRemove:
                // Same models as ReplayControl plus D3C.
                if (A7.equals(deviceMode) || A7_P.equals(deviceMode) || A9_P.equals(deviceMode) || A8.equals(deviceMode) | KM01.equals(deviceMode) || KM02.equals(deviceMode) || K9.equals(deviceMode) || A9.equals(deviceMode) || D3C.equals(deviceMode)) {
                    flag = true;
                }
                break;
            case LightLoss:
                if (A6.equals(deviceMode)
                        || A6S.equals(deviceMode)
                        || A6S_P.equals(deviceMode)
                        || A6S_E.equals(deviceMode)
                        || B6.equals(deviceMode) | B6_P.equals(deviceMode) || Q2.equals(deviceMode) || Q3.equals(deviceMode)
                        || A5C3.equals(deviceMode) || A5C8.equals(deviceMode)) {
                    flag = true;
                }
                break;
            // Every model here is also on the PerionLocation list; A6S and D1 support location
            // mode but not this four-mode variant.
            case FourPerionLocation:
                if (B6C.equals(deviceMode) || A6S_P.equals(deviceMode)
                        || A6S_E.equals(deviceMode)
                        || D3_B.equals(deviceMode) || M1.equals(deviceMode)
                        || M1W.equals(deviceMode) || B6.equals(deviceMode) || B6_P.equals(deviceMode) || Q2.equals(deviceMode) || Q3.equals(deviceMode)
                        || A5C3.equals(deviceMode) || A5C8.equals(deviceMode)) {
                    flag = true;
                }
                break;
            // Suffixed variants are separate entries. A6S_P and A6S_E are listed but plain A6S is
            // not, so an A6S gets false here even though it passes PerionLocation.
            case Record:
                if (A6S_P.equals(deviceMode)
                        || A6S_E.equals(deviceMode)
                        || D3_B.equals(deviceMode) || M1.equals(deviceMode)
                        || M1W.equals(deviceMode) || D3_P.equals(deviceMode) || D3A.equals(deviceMode) || D3C.equals(deviceMode) || B6_P.equals(deviceMode)) {
                    flag = true;
                }
                break;
            // Defaults to true and is cleared only for A5C3 and A5C8, so an unknown or null model
            // is allowed.
            case Speeding:
                flag = true;
                if (A5C3.equals(deviceMode)
                        || A5C8.equals(deviceMode)) {
                    flag = false;
                }
                break;
            // A feature without its own case lands here and gets false.
            default:
                break;
        }
        return flag;
    }
}
