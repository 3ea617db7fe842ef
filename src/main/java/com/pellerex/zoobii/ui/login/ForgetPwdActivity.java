/*
 * Checks the form locally and sends one find-password request. On an OK answer it tells the user
 * to log in with the new password and closes the screen.
 */
package com.pellerex.zoobii.ui.login;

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
 * 忘记密码: 账号加注册时的手机或邮箱, 相符时设为新密码
 */
public class ForgetPwdActivity extends BaseActivity {
	private EditText etAccount, etPhone, etEmail, etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		init("忘记密码", false, "");
		etAccount = findViewById(R.id.forget_account);
		etPhone = findViewById(R.id.forget_phone);
		etEmail = findViewById(R.id.forget_email);
		etPwd = findViewById(R.id.forget_pwd);
		findViewById(R.id.forget_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// All four fields are trimmed, so input made only of spaces counts as empty.
		String account = etAccount.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();
		// Checks run in order and only the first missing field is reported.
		if (TextUtils.isEmpty(account)) {
			CommonUtils.showToast(mContext, "请填写账号");
		} else if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
			CommonUtils.showToast(mContext, "请填写手机号码或邮箱");
		} else if (TextUtils.isEmpty(pwd)) {
			CommonUtils.showToast(mContext, "请填写新密码");
		} else {
			startRequest(DictateKey.KCommandFindPassword, AllRequestData.getFindPassword(account, phone, email, pwd), "正在提交...", this::onAnswer);
		}
	}

	private void onAnswer(int cmd, byte[] body) throws InvalidProtocolBufferException {
		// With a code that is not OK the screen stays open, so the user can correct the form and
		// submit again.
		if (codeOk(User.NomalResponse.parseFrom(body).getCode().getNumber())) {
			CommonUtils.showToast(mContext, "密码已重置，请用新密码登录");
			finish();
		}
	}
}
