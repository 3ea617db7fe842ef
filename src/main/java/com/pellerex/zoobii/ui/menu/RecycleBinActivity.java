package com.pellerex.zoobii.ui.menu;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ListView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.DataModel.RecycleModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.RecycleAdapter;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收站: the account's deleted devices (113); the checked ones are removed for good (116), which
 * returns RESULT_OK.
 */
public class RecycleBinActivity extends BaseActivity implements FBAllListener {
	private ListView lvRecycle;
	private List<RecycleModel> dataList = new ArrayList<RecycleModel>();
	private AllRequest allRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_list);
		init("回收站", false, "删除");
		lvRecycle = (ListView) findViewById(R.id.devices_lvList);
		main_right_tv.setOnClickListener(v -> {
			final List<String> imeis = new ArrayList<String>();
			for (RecycleModel model : dataList) {
				if (model.isCheck()) {
					imeis.add(model.getRecycleCar().getImei());
				}
			}
			if (imeis.isEmpty()) {
				CommonUtils.showToast(mContext, "请选择删除设备");
				return;
			}
			new Prompt(mContext, "确定彻底删除选中设备!", isDetermine -> {
				if (isDetermine) {
					send(116, AllRequestData.getRecycleDelete(imeis));
				}
			}).showAtLocation(lvRecycle, Gravity.CENTER, 0, 0);
		});
		send(113, AllRequestData.getRecycleList());
	}

	private void send(int cmd, byte[] data) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, getString(R.string.network_hints));
			return;
		}
		showWaitingDialog(this, "正在请求...");
		if (allRequest != null) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		allRequest.setAllListener(cmd, this);
		allRequest.requestWithPackage2(data);
	}

	@Override
	public void onSuccessedResponse(int cmd, byte[] body) {
		dismissWaitingDialog();
		try {
			int code;
			if (cmd == 113) {
				UserQuick.RecycleListResponse response = UserQuick.RecycleListResponse.parseFrom(body);
				code = response.getCode().getNumber();
				if (code == 0) {
					dataList.clear();
					for (UserQuick.RecycleCar car : response.getCarsList()) {
						dataList.add(new RecycleModel(false, car));
					}
					lvRecycle.setAdapter(new RecycleAdapter(this, dataList));
					return;
				}
			} else {
				code = User.NomalResponse.parseFrom(body).getCode().getNumber();
				if (code == 0) {
					CommonUtils.showToast(mContext, "删除成功");
					setResult(RESULT_OK, getIntent());
					send(113, AllRequestData.getRecycleList());
					return;
				}
			}
			CommonUtils.showToast(mContext, FBConstants.getErrorText(code));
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
