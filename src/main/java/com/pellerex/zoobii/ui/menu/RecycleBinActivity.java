/*
 * Loads the deleted devices into a checkable list. The title button collects the checked IMEIs,
 * asks for confirmation and sends one permanent delete for all of them. After an OK delete it sets
 * RESULT_OK and loads the list again.
 */
package com.pellerex.zoobii.ui.menu;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ListView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.DataModel.RecycleModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.RecycleAdapter;
import com.pellerex.zoobii.myapp.DictateKey;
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
public class RecycleBinActivity extends BaseActivity {
	private ListView lvRecycle;
	/**
	 * Each entry pairs a device with a check flag; the delete button reads isCheck from these
	 * models.
	 */
	private List<RecycleModel> dataList = new ArrayList<RecycleModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_list);
		init("回收站", false, "删除");
		lvRecycle = findViewById(R.id.devices_lvList);
		main_right_tv.setOnClickListener(v -> {
			final List<String> imeis = new ArrayList<String>();
			for (RecycleModel model : dataList) {
				if (model.isCheck()) {
					imeis.add(model.getRecycleCar().getImei());
				}
			}
			// With nothing checked only a toast shows; no prompt opens.
			if (imeis.isEmpty()) {
				CommonUtils.showToast(mContext, "请选择删除设备");
				return;
			}
			// The lambda keeps the list collected at tap time, so the request covers exactly the
			// devices checked when the button was pressed.
			new Prompt(mContext, "确定彻底删除选中设备!", isDetermine -> {
				if (isDetermine) {
					send(DictateKey.E_CMD_CAR_RECYCLE_DELREC, AllRequestData.getRecycleDelete(imeis));
				}
			}).showAtLocation(lvRecycle, Gravity.CENTER, 0, 0);
		});
		send(DictateKey.E_CMD_DOWNLOAD_CAR_RECYCLE, AllRequestData.getRecycleList());
	}

	private void send(int cmd, byte[] data) {
		sendRequest(cmd, data, "正在请求...", this::onAnswer);
	}

	private void onAnswer(int cmd, byte[] body) throws InvalidProtocolBufferException {
		if (cmd == DictateKey.E_CMD_DOWNLOAD_CAR_RECYCLE) {
			UserQuick.RecycleListResponse response = UserQuick.RecycleListResponse.parseFrom(body);
			if (codeOk(response.getCode().getNumber())) {
				dataList.clear();
				for (UserQuick.RecycleCar car : response.getCarsList()) {
					// Every entry starts unchecked, so a reload clears earlier selections.
					dataList.add(new RecycleModel(false, car));
				}
				lvRecycle.setAdapter(new RecycleAdapter(this, dataList));
			}
		} else if (codeOk(User.NomalResponse.parseFrom(body).getCode().getNumber())) {
			CommonUtils.showToast(mContext, "删除成功");
			setResult(RESULT_OK, getIntent());
			send(DictateKey.E_CMD_DOWNLOAD_CAR_RECYCLE, AllRequestData.getRecycleList());
		}
	}
}
