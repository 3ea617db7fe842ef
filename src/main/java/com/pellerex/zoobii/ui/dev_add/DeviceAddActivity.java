/*
 * Adds a device, or edits or deletes an existing one, depending on whether the launching intent
 * carries a "bundle" extra. In add mode the IMEI can be typed or scanned, and a car group must be
 * chosen. The group is preset in onResume from the app-wide downAccount or picked in GroupPopu.
 * Each action sends one AllRequest whose replies all reach the shared allListener, which parses by
 * command code. A successful add is followed by a second request that puts the device into the
 * chosen group, and only that reply closes the screen with RESULT_OK.
 */
package com.pellerex.zoobii.ui.dev_add;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.AllGroupResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.menu.GroupAdminActivity;
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.GroupPopu;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.ui.zxing.CaptureActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.weight.CharsFilter;

import java.util.ArrayList;
import java.util.List;

public class DeviceAddActivity extends BaseActivity implements View.OnClickListener{
	private EditText device_num_editText,device_imei_editText,device_phone_textfield;
	private TextView  device_btnCancel, device_btnConfirm,device_btnDelete,tvGroup;
	private LinearLayout llGroup;
	private DeviceAddActivitydListener listener;
	private String device_num,device_imei,device_phone;
	/**
	 * device_index stays -1 in add mode; save() uses this value to choose between the add and
	 * modify requests.
	 */
	private int device_index,device_status;
	private Prompt prompt;
	/**
	 * ckAccountInfo and ckGroupInfo are always assigned together, by onResume or the popup
	 * callback, and are read when the add reply arrives.
	 */
	private UserQuick.GroupAccountInfo ckAccountInfo;
	private UserQuick.GroupCarInfo ckGroupInfo;
	private ImageView ivAddOpenGroup;
	private GroupPopu groupPopu;
	private UserQuick.DownAccountInfoResponse downAccount;
	private AllRequest allRequest;
	UserQuick.AccountNextInfo.Builder nextInfo;
	/**
	 * Rebuilt each time the group popup opens: a root entry for the account's own car groups, then
	 * the account's sub-account entries.
	 */
	List<UserQuick.AccountNextInfo> allGroup = new ArrayList<UserQuick.AccountNextInfo>();
	/**
	 * Holds the single device sent in the group-assignment request; getGroupDev clears it first.
	 */
	List<UserQuick.DeviceInfo> devInfo = new ArrayList<UserQuick.DeviceInfo>();
	
	public interface DeviceAddActivitydListener {
		boolean onSaveSuccessed(String imei, String num, int status);
	}

	public void setListener(DeviceAddActivitydListener listener) {
		this.listener = listener;
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_add);
		super.init("设备信息", true,"");
		initWeight();
	}
	public void initWeight() {
		device_num_editText = findViewById(R.id.device_num_textfield);
		device_imei_editText = findViewById(R.id.device_iemi_textfield);
		device_phone_textfield = findViewById(R.id.device_phone_textfield);

		// The number field is capped at 7 characters and the IMEI field at 15, on top of
		// CharsFilter.
		device_num_editText.setFilters(new InputFilter[]{new CharsFilter(),new InputFilter.LengthFilter(7) });
		device_imei_editText.setFilters(new InputFilter[]{new CharsFilter(),new InputFilter.LengthFilter(15) });

		
		
		device_btnCancel = findViewById(R.id.device_cancel_button);
		device_btnConfirm = findViewById(R.id.device_confirm_button);
		device_btnDelete = findViewById(R.id.device_delete_button);
		llGroup = findViewById(R.id.device_llGroup);
		tvGroup = findViewById(R.id.device_tvGroup);
		ivAddOpenGroup = findViewById(R.id.device_ivGroup_AddOpen);
		ivAddOpenGroup.setOnClickListener(this);
		device_btnCancel.setOnClickListener(this);
		device_btnConfirm.setOnClickListener(this);
		device_btnDelete.setOnClickListener(this);
		main_right_iv.setImageResource(R.drawable.ic_scan);
		main_right_iv.setOnClickListener(this);
		
		// If the bundle exists, device_id overwrites this. Bundle.getInt returns 0 for a missing
		// key, so any bundle puts the screen into edit mode.
		device_index = -1;
			Bundle param = getIntent().getBundleExtra("bundle");
			if(param!=null){
				main_right_iv.setVisibility(View.GONE);
				llGroup.setVisibility(View.GONE);
				device_num = param.getString("device_num");
				device_imei = param.getString("device_imei");
				device_index = param.getInt("device_id");
				device_phone = param.getString("device_phone");
				device_status= param.getInt("device_status");
				device_btnDelete.setVisibility(View.VISIBLE);
				// The "未设置" value is shown only as a hint, so it is not sent back as the device
				// number when the user saves without typing.
				if(!TextUtils.isEmpty(device_num)&&!device_num.equals("未设置")){
					device_num_editText.setText(device_num);
					device_num_editText.setSelection(device_num_editText.getText().length());
				}else{
					device_num_editText.setHint(device_num);
				}
				device_imei_editText.setText(device_imei);
				// The IMEI is locked in edit mode because the modify and delete requests identify
				// the device by it.
				device_imei_editText.setEnabled(false);
				device_imei_editText.setBackgroundResource(R.color.float_transparent);
				if(device_phone!=null){
					device_phone_textfield.setText(device_phone);
				}
				main_center_tv.setText("修改设备信息");
			}else{
				llGroup.setVisibility(View.VISIBLE);
				main_right_iv.setVisibility(View.VISIBLE);
				main_center_tv.setText("添加设备信息");
				device_btnDelete.setVisibility(View.INVISIBLE);
			}
	
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the return from the scanner or GroupAdminActivity.
		// Until a group is chosen, it picks the account's first car group; a choice made in the
		// popup is kept.
		downAccount = MyApp.getInstance().downAccount;// 获取被点击的账户
		if(ckGroupInfo==null&&downAccount!=null&&downAccount.getCarInfoCount()>0){
			ckGroupInfo = downAccount.getCarInfo(0);
			ckAccountInfo = downAccount.getAccountInf();
			tvGroup.setText(ckGroupInfo.getGroupName());
		}
	}
	
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still in flight when the screen is destroyed.
		if (allRequest != null) {
			allRequest.cancelRequest();
			allRequest = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 is the request code used when starting CaptureActivity from the scan icon.
		if (requestCode == 111&&data!=null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String result = data.getStringExtra("SCAN_RESULT");
				// The raw scan text passes through compileNum. A null or empty result leaves the
				// IMEI field unchanged and shows a failure toast.
				String resultData = CommonUtils.compileNum(result);
				if(!TextUtils.isEmpty(resultData)){
					device_imei_editText.setText(resultData);
					device_imei_editText.setSelection(device_imei_editText.getText().length());
				}else{
					CommonUtils.showToast(mContext, "扫描失败!");
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The scan icon is only visible in add mode, since edit mode hides it.
		case R.id.actionbar_main_right_iv:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 111);
			break;
		case R.id.device_cancel_button:
			finish();
			break;
		case R.id.device_confirm_button:
			save();
			break;
		case R.id.device_delete_button:
			// Only admins reach the delete confirmation. Others get a notice whose callback does
			// nothing.
			if(CommonUtils.isAdmin()){
				delPrompt();
			}else{
				experiencePrompt();
			}
			break;
			
		case R.id.device_ivGroup_AddOpen:
			// Cleared first so that reopening the popup does not duplicate entries.
			allGroup.clear();
			if(downAccount!=null){
				// Parent id 0 marks this synthetic entry as the root, wrapping the account's own
				// car groups and account info.
				nextInfo = UserQuick.AccountNextInfo.newBuilder()
						.setParentId(0L)
						.addAllCarInfo(downAccount.getCarInfoList())
						.setAccountInf(downAccount.getAccountInf());

				allGroup.add(nextInfo.build());
				allGroup.addAll(downAccount.getNextInfoList());
				groupPopu = new GroupPopu(DeviceAddActivity.this, allGroup, new AllGroupResult() {
					
					@Override
					public void onclick(int state, UserQuick.GroupCarInfo groupInfo, UserQuick.GroupAccountInfo accountInfo) {
						tvGroup.setText(groupInfo.getGroupName());
						ckGroupInfo = groupInfo;
						ckAccountInfo = accountInfo;
					}
				});
				groupPopu.showAtLocation(ivAddOpenGroup, Gravity.CENTER, 0, 0);
			}else{
				// With no account loaded, the user is sent to group management. onResume presets a
				// group when they come back, if downAccount is then set.
				startActivity(new Intent(this, GroupAdminActivity.class));
			}	
			break;
		default:
			break;
		}

	}

	private void save() {
		if (checkContentIsValid()) {
			// Add mode needs a group, and non-empty tvGroup text stands for one having been
			// chosen. Edit mode skips this check because the group row is hidden.
			if(device_index==-1){
				if(TextUtils.isEmpty(tvGroup.getText().toString())){
					CommonUtils.showToast(this, "请添加车组!");
				}else{
					doAddRequest();
				}
			}else{
				doMdifyRequest();
			}
		}
	}
	
	private void delPrompt(){
		// The delete request is sent only when the user confirms the prompt.
		prompt = new Prompt(this, "确认删除此设备!", new DeletePromptResult() {
			@Override
			public void result(boolean istrue) {	
				if (istrue) {
					getDeteleRequest();
				}
			}
		});
		prompt.showAtLocation(device_btnCancel, Gravity.CENTER, 0, 0);
	}
	
	private void experiencePrompt(){
		prompt = new Prompt(this, "该账户无权限!", new DeletePromptResult() {
			@Override
			public void result(boolean istrue) {	
			
			}
		});
		prompt.showAtLocation(device_btnCancel, Gravity.CENTER, 0, 0);
	}

	private Boolean  checkContentIsValid(){
		
		// Only the IMEI is validated. The number and phone are sent as typed, even when empty.
		if(!FBConstants.contactIMEIIsValid(device_imei_editText.getText().toString())){
			CommonUtils.showToast(mContext, "请出入正确的IMEI号码");
			return false;
		}
		return true;
	}
	
	//车组添加设备请求
		private void doAddRequest()
		{
			//判断网络
			if(!CommonUtils.isNetworkAvailable(MyApp.getInstance()))
			{
				CommonUtils.showToast(MyApp.getInstance(),getString(R.string.network_hints));
			}else
			{
				//弹出对话框
				showWaitingDialog(this, "正在请求...");
				String num = device_num_editText.getText().toString();
				String imei = device_imei_editText.getText().toString();
				String phone = device_phone_textfield.getText().toString();
				
				// Each new request cancels the one still running, so only one request is ever in
				// flight. The command code given to setAllListener tells the shared listener which
				// response to parse.
				if(allRequest!=null){
					allRequest.cancelRequest();
					allRequest=null;
				}
				//再次请求
				allRequest = new AllRequest();
				allRequest.setAllListener(DictateKey.KCommandAddDevice, allListener);
				allRequest.requestWithPackage(AllRequestData.getAddDeviceRequest(imei,num,phone));
			}
		}
	//修改设备请求
		private void doMdifyRequest()
		{
			//判断网络
			if(!CommonUtils.isNetworkAvailable(MyApp.getInstance()))
			{
				CommonUtils.showToast(MyApp.getInstance(),getString(R.string.network_hints));
			}else
			{
				//弹出对话框
				showWaitingDialog(this, "正在请求...");
				String num = device_num_editText.getText().toString();
				String imei = device_imei_editText.getText().toString();
				String phone = device_phone_textfield.getText().toString();
				
				if(allRequest!=null){
					allRequest.cancelRequest();
					allRequest=null;
				}
				//再次请求
				allRequest = new AllRequest();
				// The status received in the bundle is sent back unchanged. Only the number and
				// phone come from the form.
				allRequest.setAllListener(DictateKey.KCommandChangeDeviceNumber, allListener);
				allRequest.requestWithPackage(AllRequestData.getUpdataDeviceRequest(imei,num,device_status,phone));
			}
		}
	
	
	// 车组删除设备
	private void getDeteleRequest() {
		// 判断网络
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			// 弹出对话框
			showWaitingDialog(this, "正在删除设备...");
			// 释放已有的资源
			if (allRequest != null) {
				allRequest.cancelRequest();
				allRequest = null;
			}
			// 再次请求
			allRequest = new AllRequest();
			// The IMEI is trimmed here, while the add and modify requests send the field text
			// untrimmed.
			String imei = device_imei_editText.getText().toString().trim();
			allRequest.setAllListener(DictateKey.KCommandDeleteDevice, allListener);
			allRequest.requestWithPackage(AllRequestData.getDelDeviceRequest(imei));
		}
	}
	
	
	/**
	 * One listener serves all four requests, and cmd picks the response type to parse. A parse
	 * error only prints a stack trace, and the waiting dialog has already been dismissed, so the
	 * screen stays open with no message.
	 */
	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int cmd, byte[] data) {
			dismissWaitingDialog();
			try {
				if (cmd == DictateKey.KCommandAddDevice) {
					User.AddDeviceResponse addDeviceResponse = User.AddDeviceResponse.parseFrom(data);
					if (addDeviceResponse.getCode().getNumber() == FBConstants.E_REQUEST_OK) {// 0表示添加成功，其他返回值表示失败
						// This toast appears after the first of two steps. The screen stays open
						// until the group assignment below replies.
						CommonUtils.showToast(DeviceAddActivity.this, "设备添加成功!" );
						//添加设备发送添加消息：加组，ID，imei，number，phone
						String imei = device_imei_editText.getText().toString().trim();
						String phone = device_phone_textfield.getText().toString().trim();
						// Relies on ckAccountInfo and ckGroupInfo being set by onResume or the
						// popup, as save() only allowed the add once tvGroup had text.
						long familyid = ckAccountInfo.getAccountGroupId();
						// The number is trimmed here, while the add request above sent it
						// untrimmed.
						getGroupDev(familyid, ckGroupInfo.getGroupId(), imei, device_num_editText.getText().toString().trim(), phone);

					} else {
						CommonUtils.showToast(DeviceAddActivity.this, FBConstants.getErrorText(addDeviceResponse.getCode().getNumber()));
					}
				} else if (cmd == DictateKey.KCommandDeleteDevice) {
					User.DeleteDeviceResponse delDevice = User.DeleteDeviceResponse.parseFrom(data);
					if (delDevice.getCode().getNumber() == FBConstants.E_REQUEST_OK) {// 0表示删除成功，其他返回值表示失败
						CommonUtils.showToast(DeviceAddActivity.this, "删除设备成功!" );

						doSuccessedNotify();
						finish();
					} else {
						CommonUtils.showToast(DeviceAddActivity.this,
								FBConstants.getErrorText(delDevice.getCode().getNumber()));
					}
				} else if (cmd == DictateKey.KCommandChangeDeviceNumber) {
					User.ResponseChangeCardNum changeCardNum = User.ResponseChangeCardNum.parseFrom(data);
					// Success for this command is the literal code 1, not FBConstants.E_REQUEST_OK
					// as in the other branches, and failure shows a fixed message instead of
					// getErrorText.
					if (changeCardNum.getCode().getNumber() == 1) {
						CommonUtils.showToast(DeviceAddActivity.this, "修改成功");

						doSuccessedNotify();
						finish();
					} else {
						CommonUtils.showToast(DeviceAddActivity.this, "修改失败");
					}
				}else if (cmd == DictateKey.Kcommand_DevAddGroup) {
					UserQuick.GroupAddDevicesResponse groupAddDev = UserQuick.GroupAddDevicesResponse.parseFrom(data);
					if (groupAddDev.getCode().getNumber() == FBConstants.E_REQUEST_OK) {
						// This is the last step of an add: the result is set and the screen closes
						// only after the group accepts the device.
						doSuccessedNotify();
						finish();
					} else {
						CommonUtils.showToast(DeviceAddActivity.this, FBConstants.getErrorText(groupAddDev.getCode().getNumber()));
					}
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailResponse(String errorTip) {
			// Network or transport failures for every command arrive here. The screen stays open
			// so the user can retry.
			dismissWaitingDialog();
			CommonUtils.showToast(DeviceAddActivity.this, errorTip);
		}
	};
	
	
	
	/**
	 * Sends the group-assignment request for one device: the account group id, the car group id,
	 * and a DeviceInfo with imei, number and phone. Replies go to allListener under
	 * Kcommand_DevAddGroup.
	 */
	public void getGroupDev(long familyid,long gid,String imei,String number,String phone) {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		} else {
			devInfo.clear();
			// The earlier request is cancelled but not set to null, because it is replaced on the
			// next line.
			if (allRequest != null) {// 例行检查
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(DictateKey.Kcommand_DevAddGroup, allListener);
			devInfo.add(UserQuick.DeviceInfo.newBuilder()
					.setImei(imei)
					.setNumber(number)
					.setPhone(phone).build());
			allRequest.requestWithPackage(AllRequestData.SetAddDevGroup(familyid, gid, devInfo));
		}
	}
	

	/**
	 * Returns RESULT_OK together with the intent that started this screen, so the caller receives
	 * its own extras back, including the edit bundle when there was one.
	 */
	private void doSuccessedNotify() {
		setResult(RESULT_OK, getIntent());
	}

}
