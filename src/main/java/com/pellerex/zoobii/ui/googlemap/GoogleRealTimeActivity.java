package com.pellerex.zoobii.ui.googlemap;

import android.os.Bundle;
import android.widget.TextView;

import com.pellerex.zoobii.ui.BaseActivity;

// Placeholder until its issue lands: a registered screen showing its title.
public class GoogleRealTimeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("实时跟踪");
		setContentView(title);
	}
}
