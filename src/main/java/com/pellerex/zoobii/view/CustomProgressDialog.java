/*
 * Builds a title-less waiting dialog entirely in code, with no layout resource, and create then
 * sets whether it may be cancelled and what runs when it is.
 */
package com.pellerex.zoobii.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Waiting dialog: a spinner beside a message.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Converts 16 density-independent pixels into screen pixels: at density 2.0 this is 32 px,
        // and at 1.5 it is 24.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        // The message gets left padding only, which spaces it from the spinner.
        TextView tvMessage = new TextView(context);
        tvMessage.setPadding(pad, 0, 0, 0);
        tvMessage.setText(message);
        layout.addView(tvMessage);
        setContentView(layout);
    }

    /**
     * Use this factory when cancellation matters. The listener runs when the dialog is cancelled,
     * not when it is merely dismissed.
     */
    public static CustomProgressDialog create(Context context, String message, boolean cancelable,
                                              DialogInterface.OnCancelListener cancelListener) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
