/*
 * Fills the screen over a dimmed background. The callback runs only through answer, so closing the
 * popup any other way reports nothing.
 */
package com.pellerex.zoobii.ui.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellerex.zoobii.R;

/**
 * Confirm popup with a message and two buttons. Either button dismisses it and then tells the
 * callback which one was pressed.
 */
public class Prompt extends PopupWindow {

	/**
	 * May be null; answer then only closes the popup.
	 */
	private DeletePromptResult result;

	public Prompt(Context context, String message, DeletePromptResult pResult) {
		super(context);
		result = pResult;
		View inflate = View.inflate(context, R.layout.popup_prompt, null);
		((TextView) inflate.findViewById(R.id.prompt_tvMessage)).setText(message);
		inflate.findViewById(R.id.prompt_btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(true);
			}
		});
		inflate.findViewById(R.id.prompt_btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(false);
			}
		});
		setContentView(inflate);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	private void answer(boolean isDetermine) {
		// Dismissed before the callback, so the callback sees the popup already gone.
		dismiss();
		if (result != null) {
			result.result(isDetermine);
		}
	}
}
