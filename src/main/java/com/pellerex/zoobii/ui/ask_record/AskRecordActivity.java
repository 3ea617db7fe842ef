package com.pellerex.zoobii.ui.ask_record;

import android.os.Bundle;
import android.widget.TextView;

import com.pellerex.zoobii.ui.BaseActivity;

// Placeholder until its issue lands: a registered screen showing its title.
public class AskRecordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("录音");
		setContentView(title);
	}
}
