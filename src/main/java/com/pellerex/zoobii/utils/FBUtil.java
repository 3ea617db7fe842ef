package com.pellerex.zoobii.utils;

import android.app.AlertDialog;
import android.content.Context;

public class FBUtil {

    /**
     * A tip dialog with the message and an OK button.
     */
    public static void showTipView(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
