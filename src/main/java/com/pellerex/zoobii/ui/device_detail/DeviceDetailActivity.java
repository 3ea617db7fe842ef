package com.pellerex.zoobii.ui.device_detail;

import android.os.Bundle;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 设备详情: the selected device's details from cmd 181.
 */
public class DeviceDetailActivity extends BaseActivity implements FBAllListener {
	private static final String[] STATES = {"离线", "在线", "停车"};
	private TextView tvInfo;
	private AllRequest allRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_info);
		init("设备详情", false, "");
		tvInfo = (TextView) findViewById(R.id.devices_tvInfo);
		UserQuick.CardDetailedInfo dev = MyApp.getInstance().getSelectedDev();
		if (dev == null) {
			CommonUtils.showToast(mContext, "请选择一辆车!");
			finish();
			return;
		}
		if (!CommonUtils.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, getString(R.string.network_hints));
			return;
		}
		showWaitingDialog(this, "正在请求...");
		allRequest = new AllRequest();
		allRequest.setAllListener(181, this);
		allRequest.requestWithPackage2(AllRequestData.getDevDetail(dev.getImei()));
	}

	@Override
	public void onSuccessedResponse(int cmd, byte[] body) {
		dismissWaitingDialog();
		try {
			UserQuick.DevDetailResponse response = UserQuick.DevDetailResponse.parseFrom(body);
			if (response.getCode().getNumber() != 0) {
				CommonUtils.showToast(mContext, FBConstants.getErrorText(response.getCode().getNumber()));
				return;
			}
			UserQuick.CardDetailedInfo info = response.getInfo();
			tvInfo.setText("车牌号: " + info.getNumber() + "\nIMEI: " + info.getImei() + "\n型号: " + info.getDevVer()
					+ "\nSIM卡号: " + info.getDevPhone() + "\n车组: " + response.getGroupName() + "\n账号: " + response.getAccount()
					+ "\n添加时间: " + response.getAddTime() + "\n状态: " + STATES[info.getState().getNumber()]
					+ "\n电量: " + info.getPower() + "%\n通讯时间: " + info.getComTime() + "\n定位时间: " + info.getTime()
					+ "\n地址: " + info.getAddr());
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailResponse(String errorTip) {
		dismissWaitingDialog();
		CommonUtils.showToast(mContext, errorTip);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
	}
}
