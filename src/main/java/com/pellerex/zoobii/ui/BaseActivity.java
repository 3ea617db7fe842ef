package com.pellerex.zoobii.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.view.CustomProgressDialog;

/**
 * Base of the app's screens: the context, the waiting dialog and the title bar.
 */
public class BaseActivity extends FragmentActivity {
    protected Context mContext = this;
    protected ImageView main_right_iv;
    protected TextView main_right_tv;
    protected View main_llback;
    protected TextView main_center_tv;
    private CustomProgressDialog progressDialog;

    /**
     * Binds the title bar of the layout set: the title, the right icon shown or not, the right
     * text shown when not empty, and back closing the screen.
     */
    protected void init(String title, boolean showRightIcon, String rightText) {
        main_center_tv = (TextView) findViewById(R.id.actionbar_main_center_tv);
        main_right_iv = (ImageView) findViewById(R.id.actionbar_main_right_iv);
        main_right_tv = (TextView) findViewById(R.id.actionbar_main_right_tv);
        main_llback = findViewById(R.id.actionbar_main_llback);
        main_center_tv.setText(title);
        main_right_iv.setVisibility(showRightIcon ? View.VISIBLE : View.GONE);
        main_right_tv.setText(rightText);
        main_right_tv.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        main_llback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows a cancelable waiting dialog with the message, replacing one already shown.
     */
    public void showWaitingDialog(Context context, String message) {
        dismissWaitingDialog();
        progressDialog = CustomProgressDialog.create(context, message, true, null);
        progressDialog.show();
    }

    protected void dismissWaitingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
