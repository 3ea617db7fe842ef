/*
 * Fills the shared info layout's text view with the app name and version name; no request is made.
 */
package com.pellerex.zoobii.ui.menu;

import android.os.Bundle;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ui.BaseActivity;

/**
 * 关于: the app's name and version.
 */
public class AboutZooBiiActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_info);
		init("关于", false, "");
		TextView tvInfo = findViewById(R.id.devices_tvInfo);
		tvInfo.setText(getString(R.string.app_name) + "\n版本: " + MyApp.getInstance().getAppVersionName());
	}
}
