package com.pellerex.zoobii.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar days and parking durations of the track screen.
 */
public class TimeUtils {

    public static boolean isToday(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The calendar of a server time "yyyy-MM-dd HH:mm:ss" (or of a date "yyyy-MM-dd"); now when
     * it can't be read.
     */
    public static Calendar getCalendar(String time) {
        Calendar calendar = Calendar.getInstance();
        String format = time != null && time.length() > 10 ? CommonUtils.TIME_FORMAT : CommonUtils.DATE_FORMAT;
        try {
            calendar.setTime(new SimpleDateFormat(format, Locale.CHINA).parse(time));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Milliseconds from startTime to endTime (server time strings).
     */
    public static long TransformationParking(String endTime, String startTime) {
        return CommonUtils.convert2long(endTime) - CommonUtils.convert2long(startTime);
    }

    /**
     * A stop's length as "d天h小时m分钟", leading zero units left out; "" under one minute.
     */
    public static String parkingTime(long millis) {
        long minutes = millis / 60000;
        if (minutes <= 0) {
            return "";
        }
        long days = minutes / 1440;
        long hours = minutes / 60 % 24;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        return sb.append(minutes % 60).append("分钟").toString();
    }
}
