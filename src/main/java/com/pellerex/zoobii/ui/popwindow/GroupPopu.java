/*
 * Builds its list in code. Each account gets a grey, unclickable header with its groups below it
 * as clickable rows. Every group row remembers the index of its account in allGroup, the group and
 * the account. A tap closes the popup and passes those three values to result. The popup fills the
 * screen over a dimmed background.
 */
package com.pellerex.zoobii.ui.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.AllGroupResult;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.List;

/**
 * Lists each account's car groups under the account's name. Picking a group dismisses the popup
 * and answers the account's index in the list, the group and the account.
 */
public class GroupPopu extends PopupWindow {

	public GroupPopu(Context context, List<UserQuick.AccountNextInfo> allGroup, final AllGroupResult result) {
		super(context);
		View inflate = View.inflate(context, R.layout.popup_group, null);
		LinearLayout llList = inflate.findViewById(R.id.popup_group_llList);
		// 12dp in pixels, e.g. 24px at density 2, used for all padding below.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < allGroup.size(); i++) {
			// Copied to a final so the listener can use it. Every group row of one account carries
			// the same index.
			final int index = i;
			final UserQuick.GroupAccountInfo account = allGroup.get(i).getAccountInf();
			TextView tvAccount = new TextView(context);
			tvAccount.setText(account.getAccountGroupName());
			tvAccount.setBackgroundColor(Color.LTGRAY);
			tvAccount.setTextColor(Color.BLACK);
			tvAccount.setPadding(pad, pad / 2, pad, pad / 2);
			llList.addView(tvAccount);
			for (final UserQuick.GroupCarInfo group : allGroup.get(i).getCarInfoList()) {
				TextView tvGroup = new TextView(context);
				tvGroup.setText(group.getGroupName());
				tvGroup.setTextColor(Color.BLACK);
				// Group rows get double left padding, indenting them under their account header.
				tvGroup.setPadding(pad * 2, pad, pad, pad);
				tvGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closed before the callback, so the caller may open another window from
						// it.
						dismiss();
						// A null result is allowed; the tap then only closes the popup.
						if (result != null) {
							result.onclick(index, group, account);
						}
					}
				});
				llList.addView(tvGroup);
			}
		}
		setContentView(inflate);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		// A release on the dimmed area around the list closes the popup without an answer.
		inflate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				// Returning true also on ACTION_DOWN consumes the gesture, which is what lets the
				// later ACTION_UP reach this listener.
				return true;
			}
		});
	}
}
