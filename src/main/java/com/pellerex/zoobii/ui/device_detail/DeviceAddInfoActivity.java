package com.pellerex.zoobii.ui.device_detail;

import android.os.Bundle;
import android.widget.EditText;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 添加设备信息: the selected device's plate and SIM number, saved with cmd 5 (success 1).
 */
public class DeviceAddInfoActivity extends BaseActivity {
	private EditText etPlate, etSim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_form);
		init("添加设备信息", false, "");
		etPlate = findViewById(R.id.devices_etPlate);
		etSim = findViewById(R.id.devices_etSim);
		final UserQuick.CardDetailedInfo dev = MyApp.getInstance().getSelectedDev();
		if (dev == null) {
			CommonUtils.showToast(mContext, "请选择一辆车!");
			finish();
			return;
		}
		etPlate.setText(dev.getNumber());
		etSim.setText(dev.getDevPhone());
		findViewById(R.id.devices_tvSave).setOnClickListener(v -> sendRequest(DictateKey.KCommandChangeDeviceNumber,
				AllRequestData.getUpdataDeviceRequest(dev.getImei(), etPlate.getText().toString().trim(),
						dev.getState().getNumber(), etSim.getText().toString().trim()), "正在请求...", this::onAnswer));
	}

	private void onAnswer(int cmd, byte[] body) throws InvalidProtocolBufferException {
		if (User.ResponseChangeCardNum.parseFrom(body).getCode().getNumber() == 1) {
			CommonUtils.showToast(mContext, "修改成功");
			setResult(RESULT_OK, getIntent());
			finish();
		} else {
			CommonUtils.showToast(mContext, "修改失败");
		}
	}
}
