package com.pellerex.zoobii.utils;

/**
 * The tracker's alarm types: NAMES[id] names alarm type id (0 is no alarm).
 */
public class AlarmType {
    public static final String[] NAMES = {"", "SOS报警", "断电报警", "震动报警", "超速报警",
            "进围栏报警", "出围栏报警", "低电报警", "位移报警", "离线报警"};

    public static String getAlarmStringByType(int type) {
        return type > 0 && type < NAMES.length ? NAMES[type] : "未知报警";
    }
}
