/*
 * Checks the form and sends one register request. On an OK answer it returns the account and
 * password to the caller as the result and closes.
 */
package com.pellerex.zoobii.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 注册: 成功后把账号和密码带回登录界面(register_account / register_password)
 */
public class RegisterActivity extends BaseActivity {
	private EditText etAccount, etPwd, etPwd2, etPhone, etEmail;
	/**
	 * Set on every tap before validation, so onAnswer returns the values of the submit that was
	 * sent.
	 */
	private String account, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init("注册", false, "");
		etAccount = findViewById(R.id.register_account);
		etPwd = findViewById(R.id.register_pwd);
		etPwd2 = findViewById(R.id.register_pwd2);
		etPhone = findViewById(R.id.register_phone);
		etEmail = findViewById(R.id.register_email);
		findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		account = etAccount.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			CommonUtils.showToast(mContext, "请填写账号");
		} else if (TextUtils.isEmpty(pwd)) {
			CommonUtils.showToast(mContext, "请填写密码");
		} else if (!pwd.equals(etPwd2.getText().toString().trim())) {
			CommonUtils.showToast(mContext, "两次输入的密码不一致");
		} else {
			// Phone and e-mail are optional and sent trimmed, possibly empty.
			startRequest(DictateKey.KCommandRegister, AllRequestData.getRegister(account, pwd, etPhone.getText().toString().trim(),
					etEmail.getText().toString().trim()), "正在注册...", this::onAnswer);
		}
	}

	private void onAnswer(int cmd, byte[] body) throws InvalidProtocolBufferException {
		if (codeOk(User.NomalResponse.parseFrom(body).getCode().getNumber())) {
			CommonUtils.showToast(mContext, "注册成功");
			// The caller reads these two extra keys from the result intent.
			setResult(RESULT_OK, new Intent().putExtra("register_account", account).putExtra("register_password", pwd));
			finish();
		}
	}
}
