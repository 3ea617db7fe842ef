/*
 * Shows account details already stored on the app object; nothing is fetched.
 */
package com.pellerex.zoobii.ui.menu;

import android.os.Bundle;
import android.widget.TextView;

import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.ui.BaseActivity;

/**
 * 个人设置: the logged-in account's name, phone and e-mail as set at login.
 */
public class PersonalSettingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_info);
		init("个人设置", false, "");
		TextView tvInfo = findViewById(R.id.devices_tvInfo);
		MyApp app = MyApp.getInstance();
		// The text is built by string concatenation, so a null field shows as "null".
		tvInfo.setText("账号: " + app.currentAccount + "\n名称: " + app.currentName + "\n电话: " + app.currentPhone
				+ "\n邮箱: " + app.currentEmail);
	}
}
