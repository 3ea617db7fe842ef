/*
 * Shows the help text resource in the shared info layout; no request is made.
 */
package com.pellerex.zoobii.ui.menu;

import android.os.Bundle;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.ui.BaseActivity;

/**
 * 帮助中心: the help text.
 */
public class HelpCenterActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_info);
		init("帮助中心", false, "");
		TextView tvInfo = findViewById(R.id.devices_tvInfo);
		tvInfo.setText(R.string.devices_help);
	}
}
