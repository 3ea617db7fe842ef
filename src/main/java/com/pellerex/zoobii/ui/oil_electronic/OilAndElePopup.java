/*
 * The popup is a full-screen, dimmed dialog with a title, a message and a password field. OK
 * passes the trimmed text to the listener. Cancel closes the popup without calling the listener.
 */
package com.pellerex.zoobii.ui.oil_electronic;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.zoobii.R;

/**
 * Relay password popup: OK hands the typed password to the listener, which dismisses it.
 */
public class OilAndElePopup extends PopupWindow {

    private TextView tvTitle;
    private TextView tvContent;
    private EditText etPwd;

    public OilAndElePopup(Context context, final OilAndEleListener listener) {
        super(context);
        View inflate = View.inflate(context, R.layout.popup_oil_and_ele, null);
        tvTitle = inflate.findViewById(R.id.oil_ele_tvTitle);
        tvContent = inflate.findViewById(R.id.oil_ele_tvContent);
        etPwd = inflate.findViewById(R.id.oil_ele_etPwd);
        inflate.findViewById(R.id.oil_ele_btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays open here; only the listener can close it after OK.
                listener.onDissmissPopup(etPwd.getText().toString().trim());
            }
        });
        inflate.findViewById(R.id.oil_ele_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(inflate);
        // Filling the whole screen lets the half-transparent black background (alpha 0x80) dim
        // everything behind the dialog.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the password field can take keyboard input.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    /** Sets the popup up for the relay password: the set-password title and text. */
    public void initOilAndEleType() {
        setTitle("设置密码");
        setContent("请输入油电控制密码");
        // Clears any earlier entry when the same popup is reused.
        etPwd.setText("");
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }
}
