/*
 * Shows a full-screen, dimmed popup with three number fields and fills them from the given
 * comma-separated text. On confirm it closes itself and hands the non-blank numbers to the
 * listener; cancel only closes it.
 */
package com.pellerex.zoobii.ui.params_setting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.pellerex.zoobii.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits up to three listen numbers, prefilled from the comma-separated current text.
 */
public class SettingListenPhonePopup extends PopupWindow {

    /**
     * Field ids in display order. Their count sets how many numbers can be edited and how many
     * parts of the input text are used.
     */
    private static final int[] FIELDS = {R.id.listen_phone_et1, R.id.listen_phone_et2, R.id.listen_phone_et3};

    public SettingListenPhonePopup(Context context, final OnCompletePhonebookListener listener, String phones) {
        super(context);
        View inflate = View.inflate(context, R.layout.popup_listen_phone, null);
        final EditText[] ets = new EditText[FIELDS.length];
        // A null text leaves every field empty. For "138, 139" the split gives "138" and " 139",
        // which are trimmed below; parts past the third are dropped.
        String[] current = phones == null ? new String[0] : phones.split(",");
        for (int i = 0; i < FIELDS.length; i++) {
            ets[i] = inflate.findViewById(FIELDS[i]);
            if (i < current.length) {
                ets[i].setText(current[i].trim());
            }
        }
        inflate.findViewById(R.id.listen_phone_btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<>();
                for (EditText et : ets) {
                    String phone = et.getText().toString().trim();
                    // Blank fields are skipped and the field order is kept, so numbers typed in
                    // fields 1 and 3 arrive as a two-item list.
                    if (phone.length() > 0) {
                        list.add(phone);
                    }
                }
                dismiss();
                // The popup is closed before the callback runs, and an all-blank form answers null
                // rather than an empty list.
                listener.onCompletePhonebook(list.isEmpty() ? null : list);
            }
        });
        inflate.findViewById(R.id.listen_phone_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(inflate);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
