package com.pellerex.zoobii.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.view.CustomProgressDialog;

/**
 * Base of the app's screens: the context, the waiting dialog, the title bar and the screen's
 * request, which its closing cancels.
 */
public class BaseActivity extends FragmentActivity {
    protected Context mContext = this;
    protected ImageView main_right_iv;
    protected TextView main_right_tv;
    protected View main_llback;
    protected TextView main_center_tv;
    private CustomProgressDialog progressDialog;
    private AllRequest screenRequest;

    /** A screen's handling of a request's response body. */
    protected interface Answer {
        void onAnswer(int cmd, byte[] body) throws InvalidProtocolBufferException;
    }

    /**
     * Binds the title bar of the layout set: the title, the right icon shown or not, the right
     * text shown when not empty, and back closing the screen.
     */
    protected void init(String title, boolean showRightIcon, String rightText) {
        main_center_tv = findViewById(R.id.actionbar_main_center_tv);
        main_right_iv = findViewById(R.id.actionbar_main_right_iv);
        main_right_tv = findViewById(R.id.actionbar_main_right_tv);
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

    /**
     * Offline, toasts network_hints and returns false; else sends data as cmd in place of the
     * screen's previous request (cancelled), as startRequest does.
     */
    protected boolean sendRequest(int cmd, byte[] data, String tip, Answer answer) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, getString(R.string.network_hints));
            return false;
        }
        if (screenRequest != null) {
            screenRequest.cancelRequest();
        }
        startRequest(cmd, data, tip, answer);
        return true;
    }

    /**
     * Sends data as cmd, showing the waiting dialog with tip until the answer; a failure is
     * toasted, a body that doesn't parse is logged. It becomes the screen's request.
     */
    protected void startRequest(int cmd, byte[] data, String tip, final Answer answer) {
        showWaitingDialog(this, tip);
        screenRequest = new AllRequest();
        screenRequest.setAllListener(cmd, new FBAllListener() {
            @Override
            public void onSuccessedResponse(int cmd, byte[] body) {
                dismissWaitingDialog();
                try {
                    answer.onAnswer(cmd, body);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(String errorTip) {
                dismissWaitingDialog();
                CommonUtils.showToast(mContext, errorTip);
            }
        });
        screenRequest.requestWithPackage(data);
    }

    /** True for response code 0; else toasts the code's error text. */
    protected boolean codeOk(int code) {
        if (code != FBConstants.E_REQUEST_OK) {
            CommonUtils.showToast(mContext, FBConstants.getErrorText(code));
        }
        return code == FBConstants.E_REQUEST_OK;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenRequest != null) {
            screenRequest.cancelRequest();
        }
    }
}
