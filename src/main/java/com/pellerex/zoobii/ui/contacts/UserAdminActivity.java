package com.pellerex.zoobii.ui.contacts;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 用户管理: the sub-accounts of the account tree (97); add (98), delete (101). A change returns
 * RESULT_OK so the monitor reloads.
 */
public class UserAdminActivity extends BaseActivity {
	private ListView lvUser;
	private List<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices_list);
		init("用户管理", false, "添加");
		lvUser = findViewById(R.id.devices_lvList);
		lvUser.setOnItemClickListener((parent, view, position, id) -> {
			final String name = names.get(position);
			new AlertDialog.Builder(this).setTitle("删除账号").setMessage("确定删除账号 " + name + "?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", (dialog, which) -> send(DictateKey.Kcommand_DelAccount, AllRequestData.getDelAccount(name))).show();
		});
		main_right_tv.setOnClickListener(v -> addUser());
		send(DictateKey.Kcommand_DownAccount, AllRequestData.getDownAcount());
	}

	private void addUser() {
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText[] fields = new EditText[4];
		String[] hints = {"账号", "密码", "名称", "电话"};
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new EditText(this);
			fields[i].setHint(hints[i]);
			form.addView(fields[i]);
		}
		fields[1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle("添加账号").setView(form).setNegativeButton("取消", null)
				.setPositiveButton("确定", (dialog, which) -> {
					String account = fields[0].getText().toString().trim();
					String pwd = fields[1].getText().toString().trim();
					if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
						CommonUtils.showToast(mContext, "请输入账号和密码");
						return;
					}
					send(DictateKey.Kcommand_AddAccount, AllRequestData.getAddAccount(account, pwd, fields[2].getText().toString().trim(),
							fields[3].getText().toString().trim()));
				}).show();
	}

	private void send(int cmd, byte[] data) {
		sendRequest(cmd, data, "正在请求...", this::onAnswer);
	}

	private void onAnswer(int cmd, byte[] body) throws InvalidProtocolBufferException {
		if (cmd == DictateKey.Kcommand_DownAccount) {
			UserQuick.DownAccountInfoResponse response = UserQuick.DownAccountInfoResponse.parseFrom(body);
			if (codeOk(response.getCode().getNumber())) {
				MyApp.getInstance().downAccount = response;
				names = new ArrayList<String>();
				for (UserQuick.AccountNextInfo next : response.getNextInfoList()) {
					names.add(next.getAccountInf().getAccountGroupName());
				}
				lvUser.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
			}
		} else if (codeOk(User.NomalResponse.parseFrom(body).getCode().getNumber())) {
			CommonUtils.showToast(mContext, "操作成功");
			setResult(RESULT_OK, getIntent());
			send(DictateKey.Kcommand_DownAccount, AllRequestData.getDownAcount());
		}
	}
}
