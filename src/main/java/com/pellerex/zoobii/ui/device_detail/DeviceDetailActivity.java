package com.pellerex.zoobii.ui.device_detail;

import android.os.Bundle;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 设备详情: the selected device's details from cmd 181.
 */
public class DeviceDetailActivity extends BaseActivity {
	private static final String[] STATES = {"离线", "在线", "停车"};
	private TextView tvInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_info);
		init("设备详情", false, "");
		tvInfo = findViewById(R.id.devices_tvInfo);
		UserQuick.CardDetailedInfo dev = MyApp.getInstance().getSelectedDev();
		if (dev == null) {
			CommonUtils.showToast(mContext, "请选择一辆车!");
			finish();
			return;
		}
		sendRequest(DictateKey.KCommand_Dev_Detail, AllRequestData.getDevDetail(dev.getImei()), "正在请求...", this::onAnswer);
	}

	private void onAnswer(int cmd, byte[] body) throws InvalidProtocolBufferException {
		UserQuick.DevDetailResponse response = UserQuick.DevDetailResponse.parseFrom(body);
		if (!codeOk(response.getCode().getNumber())) {
			return;
		}
		UserQuick.CardDetailedInfo info = response.getInfo();
		tvInfo.setText("车牌号: " + info.getNumber() + "\nIMEI: " + info.getImei() + "\n型号: " + info.getDevVer()
				+ "\nSIM卡号: " + info.getDevPhone() + "\n车组: " + response.getGroupName() + "\n账号: " + response.getAccount()
				+ "\n添加时间: " + response.getAddTime() + "\n状态: " + STATES[info.getState().getNumber()]
				+ "\n电量: " + info.getPower() + "%\n通讯时间: " + info.getComTime() + "\n定位时间: " + info.getTime()
				+ "\n地址: " + info.getAddr());
	}
}
