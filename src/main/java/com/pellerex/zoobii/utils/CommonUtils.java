/*
 * Groups static helpers for the app. They cover preferences in one private file, reached through
 * the app instance so no Context is needed. They also cover network and location state, toasts,
 * bitmap scaling and rounding, and conversion between times, the server's "yyyy-MM-dd HH:mm:ss"
 * text and durations. The time helpers build a new SimpleDateFormat per call, in Locale.CHINA, so
 * no formatter is shared between callers.
 */
package com.pellerex.zoobii.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.pellerex.zoobii.myapp.MyApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Preferences, network state, toasts, time strings and small view and bitmap helpers.
 * Times are exchanged with the server as "yyyy-MM-dd HH:mm:ss".
 */
public class CommonUtils {
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Every preference read and write goes to this one file.
     */
    private static final String PREFS_NAME = "zoobii";
    /**
     * Indexed by DAY_OF_WEEK - 1: Calendar.SUNDAY is 1, so index 0 is Sunday.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static SharedPreferences getPrefs() {
        return MyApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing Boolean reads false and a missing String reads "", never null.
     */
    public static Object getPreference(String key, Class<?> type) {
        // Only Boolean.class is told apart; every other type, Integer included, is read as a
        // String.
        if (type == Boolean.class) {
            return getPrefs().getBoolean(key, false);
        }
        return getPrefs().getString(key, "");
    }

    /**
     * Booleans are kept as booleans, anything else as its text.
     */
    public static void setPreferences(String key, Object value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // A null value is stored as "", the same as a missing string reads back.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? "" : value.toString());
        }
        // apply updates memory at once and writes to disk later, so an immediate getPreference
        // already sees the value.
        editor.apply();
    }

    /**
     * The account that logged in is an administrator (the "manager" preference set at login).
     */
    public static boolean isAdmin() {
        // A missing key reads false, so the account counts as non-admin until login stores
        // "manager".
        return (Boolean) getPreference("manager", Boolean.class);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // No active network gives null and so false.
        return info != null && info.isConnected();
    }

    /**
     * True when the connected network is Wi-Fi.
     */
    public static boolean getNetworkype(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no network rather than throwing.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void LogKevin(String tag, String msg, Object from) {
        Log.d(tag, msg);
    }

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getDisplayPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds instead of truncating: 3dp at density 1.5 is 4.5, which becomes 5, not
        // 4.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The position from the server's latitude and longitude text; 0,0 when they aren't numbers.
     */
    public static LatLng getLocation(String lat, String lon) {
        try {
            // Null text throws a NullPointerException and text like "abc" throws a
            // NumberFormatException; both give 0,0.
            return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        } catch (NumberFormatException | NullPointerException e) {
            return new LatLng(0, 0);
        }
    }

    /**
     * The digits of a scanned code, e.g. "IMEI:86-123" gives "86123"; "" when there are none.
     */
    public static String compileNum(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /**
     * The phone book as the server keeps it (a JSON array such as ["138","139"]) as "138,139".
     */
    public static String filterPhoneBookString(String phonebook) {
        if (phonebook == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Strips brackets, quotes and whitespace, then splits on commas, skipping empty parts:
        // ["138", ""] gives "138" and "[]" gives "".
        for (String phone : phonebook.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (phone.length() > 0) {
                sb.append(sb.length() > 0 ? "," : "").append(phone);
            }
        }
        return sb.toString();
    }

    public static Bitmap scaleBitmapBySize(Bitmap bitmap, float scale) {
        // Rounded and kept at least 1, e.g. 3px by 0.1 is 0.3, which rounds to 0 and becomes 1,
        // since createScaledBitmap does not accept 0.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Draws the rounded-rectangle mask first; the SRC_IN step needs it already on the canvas.
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the mask was drawn, so the corners outside the arc
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static boolean isPkgInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * GPS or network location is switched on.
     */
    public static boolean isOPenGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A device is selected; otherwise says so and returns false.
     */
    public static boolean isCheckedDevivce(Context context) {
        if (MyApp.getInstance().getSelectedDev() == null) {
            showToast(context, "请先选择一辆车");
            return false;
        }
        return true;
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Documented to return null when no process runs, which is treated as not in the
        // foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches only the process named after the package, i.e. the app's main process.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds of a server time; 0 when it can't be read.
     */
    public static long convert2long(String time) {
        if (time == null) {
            return 0;
        }
        try {
            // A new formatter is made on each call. Text it cannot parse gives a ParseException
            // and so 0.
            return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A duration as "H时m分s秒", with "d天" in front from one day on.
     */
    public static String convertTimemills(long millis) {
        // A negative value counts as 0. For 90061000 ms this gives 90061 s, which is 1 day, so the
        // result is "1天1时1分1秒".
        long seconds = Math.max(0, millis) / 1000;
        long days = seconds / 86400;
        // Hours are taken mod 24 because whole days are shown separately.
        String hms = String.format(Locale.CHINA, "%d时%d分%d秒", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
        return days > 0 ? days + "天" + hms : hms;
    }

    public static String convertTime2String(long millis) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(millis);
    }

    public static String convertCalendar2TimeString(Calendar calendar) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(calendar.getTime());
    }

    public static String convertCalendar2DateString(Calendar calendar) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(calendar.getTime());
    }

    public static String getWeekString(Calendar calendar) {
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
