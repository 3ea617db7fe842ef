/*
 * Fetches the account tree once and lists the own account's group name first, then each
 * sub-account's, in the server's order. A tap stores the choice in preferences and closes the
 * screen with RESULT_OK and the incoming intent.
 */
package com.pellerex.zoobii.ui.userswitching;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.DictateKey;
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
public class TestInterfaceActivity extends BaseActivity {
	private ListView lvAccount;
	/**
	 * Position 0 is the own account; later positions follow the answer's next-info order.
	 */
	private List<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_list);
		init("切换账号", false, "");
		lvAccount = findViewById(R.id.devices_lvList);
		lvAccount.setOnItemClickListener((parent, view, position, id) -> {
			// The own account is stored as "", whatever its name; any other row stores its group
			// name.
			CommonUtils.setPreferences("organize_name", position == 0 ? "" : names.get(position));
			CommonUtils.setPreferences("toggle_user", true);
			// The caller's intent is passed back unchanged along with RESULT_OK.
			setResult(RESULT_OK, getIntent());
			finish();
		});
		sendRequest(DictateKey.Kcommand_DownAccount, AllRequestData.getDownAcount(), "正在请求...", this::onAnswer);
	}

	private void onAnswer(int cmd, byte[] body) throws InvalidProtocolBufferException {
		// Only one request is sent, so every answer is read as the account tree.
		UserQuick.DownAccountInfoResponse response = UserQuick.DownAccountInfoResponse.parseFrom(body);
		if (!codeOk(response.getCode().getNumber())) {
			return;
		}
		// Added first so it fills position 0, which the click handler treats as the own account.
		names.add(response.getAccountInf().getAccountGroupName());
		for (UserQuick.AccountNextInfo next : response.getNextInfoList()) {
			names.add(next.getAccountInf().getAccountGroupName());
		}
		lvAccount.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
