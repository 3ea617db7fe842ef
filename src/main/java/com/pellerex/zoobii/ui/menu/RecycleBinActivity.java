package com.pellerex.zoobii.ui.menu;

import android.os.Bundle;
import android.widget.TextView;

import com.pellerex.zoobii.ui.BaseActivity;

// Placeholder until its issue lands: a registered screen showing its title.
public class RecycleBinActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("回收站");
		setContentView(title);
	}
}
