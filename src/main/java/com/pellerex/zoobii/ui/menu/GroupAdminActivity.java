/*
 * Loads the account data and lists its group names. Tapping a row opens the edit dialog, and the
 * add button opens it with no group. Every successful add, rename or delete shows a toast, sets
 * RESULT_OK and loads the account again, which rebuilds the list.
 */
package com.pellerex.zoobii.ui.menu;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备组管理: the account's device groups (97); add (159), rename (153), delete (100). A change
 * returns RESULT_OK so the monitor reloads.
 */
public class GroupAdminActivity extends BaseActivity {
	private ListView lvGroup;
	/**
	 * Replaced by the response's list on each load; list row positions index straight into it.
	 */
	private List<UserQuick.GroupCarInfo> groups = new ArrayList<UserQuick.GroupCarInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_list);
		init("设备组管理", false, "添加");
		lvGroup = findViewById(R.id.devices_lvList);
		// Works because the adapter is built from this list in the same order.
		lvGroup.setOnItemClickListener((parent, view, position, id) -> editGroup(groups.get(position)));
		main_right_tv.setOnClickListener(v -> editGroup(null));
		send(DictateKey.Kcommand_DownAccount, AllRequestData.getDownAcount());
	}

	/** A new group's name (group null), or the group's new name with a delete button. */
	private void editGroup(final UserQuick.GroupCarInfo group) {
		// A new dialog and text field are built on each call, so nothing carries over between
		// edits.
		final EditText etName = new EditText(this);
		etName.setHint("车组名称");
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(etName)
				.setTitle(group == null ? "添加车组" : "修改车组").setNegativeButton("取消", null)
				.setPositiveButton("确定", (dialog, which) -> {
					String name = etName.getText().toString().trim();
					// An empty name only shows a toast; the dialog still closes and nothing is
					// sent.
					if (TextUtils.isEmpty(name)) {
						CommonUtils.showToast(mContext, "请输入车组名称");
					} else if (group == null) {
						send(DictateKey.Kcommand_AddDevGroup, AllRequestData.getAddGroup(name));
					} else {
						send(DictateKey.Kcommand_ModifyGroupName, AllRequestData.getRenameGroup(group.getGroupId(), name));
					}
				});
		if (group != null) {
			etName.setText(group.getGroupName());
			// Delete is sent at once from the neutral button, without a second confirmation.
			builder.setNeutralButton("删除", (dialog, which) -> send(DictateKey.Kcommand_DeleteDevGroup, AllRequestData.getDeleteGroup(group.getGroupId())));
		}
		builder.show();
	}

	private void send(int cmd, byte[] data) {
		sendRequest(cmd, data, "正在请求...", this::onAnswer);
	}

	private void onAnswer(int cmd, byte[] body) throws InvalidProtocolBufferException {
		if (cmd == DictateKey.Kcommand_DownAccount) {
			UserQuick.DownAccountInfoResponse response = UserQuick.DownAccountInfoResponse.parseFrom(body);
			if (codeOk(response.getCode().getNumber())) {
				// The fresh account data is also stored on the app object, not only shown here.
				MyApp.getInstance().downAccount = response;
				groups = response.getCarInfoList();
				List<String> names = new ArrayList<String>();
				for (UserQuick.GroupCarInfo g : groups) {
					names.add(g.getGroupName());
				}
				lvGroup.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
			}
		} else if (codeOk(cmd == DictateKey.Kcommand_AddDevGroup ? User.AddGroupResponse.parseFrom(body).getCode().getNumber()
				: User.NomalResponse.parseFrom(body).getCode().getNumber())) {
			CommonUtils.showToast(mContext, "操作成功");
			setResult(RESULT_OK, getIntent());
			send(DictateKey.Kcommand_DownAccount, AllRequestData.getDownAcount());
		}
	}
}
