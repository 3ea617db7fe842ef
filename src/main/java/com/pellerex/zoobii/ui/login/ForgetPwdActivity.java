package com.pellerex.zoobii.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 忘记密码: 账号加注册时的手机或邮箱, 相符时设为新密码
 */
public class ForgetPwdActivity extends BaseActivity implements FBAllListener {
	private EditText etAccount, etPhone, etEmail, etPwd;
	private AllRequest allRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		init("忘记密码", false, "");
		etAccount = (EditText) findViewById(R.id.forget_account);
		etPhone = (EditText) findViewById(R.id.forget_phone);
		etEmail = (EditText) findViewById(R.id.forget_email);
		etPwd = (EditText) findViewById(R.id.forget_pwd);
		findViewById(R.id.forget_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String account = etAccount.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			CommonUtils.showToast(mContext, "请填写账号");
		} else if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
			CommonUtils.showToast(mContext, "请填写手机号码或邮箱");
		} else if (TextUtils.isEmpty(pwd)) {
			CommonUtils.showToast(mContext, "请填写新密码");
		} else {
			showWaitingDialog(this, "正在提交...");
			allRequest = new AllRequest();
			allRequest.setAllListener(143, this);
			allRequest.requestWithPackage2(AllRequestData.getFindPassword(account, phone, email, pwd));
		}
	}

	@Override
	public void onSuccessedResponse(int cmd, byte[] body) {
		dismissWaitingDialog();
		try {
			int code = User.NomalResponse.parseFrom(body).getCode().getNumber();
			if (code == FBConstants.E_REQUEST_OK) {
				CommonUtils.showToast(mContext, "密码已重置，请用新密码登录");
				finish();
			} else {
				CommonUtils.showToast(mContext, FBConstants.getErrorText(code));
			}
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
