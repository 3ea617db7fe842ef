package com.pellerex.zoobii.ui.userswitching;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换账号: the own account first, then the sub-accounts of the account tree (97). Picking one
 * sets organize_name (its group name, "" for the own account) and toggle_user, and returns
 * RESULT_OK so the monitor reloads that account's devices.
 */
public class TestInterfaceActivity extends BaseActivity implements FBAllListener {
	private ListView lvAccount;
	private List<String> names = new ArrayList<String>();
	private AllRequest allRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_list);
		init("切换账号", false, "");
		lvAccount = (ListView) findViewById(R.id.devices_lvList);
		lvAccount.setOnItemClickListener((parent, view, position, id) -> {
			CommonUtils.setPreferences("organize_name", position == 0 ? "" : names.get(position));
			CommonUtils.setPreferences("toggle_user", true);
			setResult(RESULT_OK, getIntent());
			finish();
		});
		if (!CommonUtils.isNetworkAvailable(this)) {
			CommonUtils.showToast(this, getString(R.string.network_hints));
			return;
		}
		showWaitingDialog(this, "正在请求...");
		allRequest = new AllRequest();
		allRequest.setAllListener(97, this);
		allRequest.requestWithPackage2(AllRequestData.getDownAcount());
	}

	@Override
	public void onSuccessedResponse(int cmd, byte[] body) {
		dismissWaitingDialog();
		try {
			UserQuick.DownAccountInfoResponse response = UserQuick.DownAccountInfoResponse.parseFrom(body);
			if (response.getCode().getNumber() != 0) {
				CommonUtils.showToast(mContext, FBConstants.getErrorText(response.getCode().getNumber()));
				return;
			}
			names.add(response.getAccountInf().getAccountGroupName());
			for (UserQuick.AccountNextInfo next : response.getNextInfoList()) {
				names.add(next.getAccountInf().getAccountGroupName());
			}
			lvAccount.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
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
