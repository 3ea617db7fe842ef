/*
 * Lets an admin pick devices from a checkable list and either move them into another car group or
 * delete them in one batch on the server. sortInit builds the list from the app-wide device list:
 * online devices first, then sleeping ones, then the rest. It also builds a map from group id to
 * group name for the adapter. The action-bar button opens a small menu. Transfer opens a group
 * picker and delete opens a confirmation prompt, and both end in one AllRequest whose reply
 * reaches allListener. isPeration records that a reply came back, so leaving by back still reports
 * RESULT_OK.
 */
package com.pellerex.zoobii.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.DataModel.DAGModel;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.TransferListAdapter;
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
import com.pellerex.zoobii.ui.popwindow.DeletePromptResult;
import com.pellerex.zoobii.ui.popwindow.GroupPopu;
import com.pellerex.zoobii.ui.popwindow.Prompt;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 设备转移,删除
public class DevAddGroupActivity extends BaseActivity implements
		OnClickListener {

	private ListView lvCar;
	private TransferListAdapter listAdapter;
	/**
	 * One entry per listed device, in display order, holding its checked state. Transfer and
	 * delete read the checked entries from here.
	 */
	private List<DAGModel> dagModels = new ArrayList<DAGModel>();
	/**
	 * Screen size in pixels. Index 0 is used as the width when sizing the popup menu.
	 */
	private int[] displayPx;
	private GroupPopu groupPopu;
	/**
	 * At most one request is kept here. A new request cancels the previous one before replacing
	 * it.
	 */
	private AllRequest allRequest;
	private List<String> imeis;
	private Prompt delprompt;
	private Context mContext;
	/**
	 * Set true once a reply to either command arrives, even if the server's code reports an error.
	 */
	private boolean isPeration;// 是否为 删除 或 转移设备
	private UserQuick.DownAccountInfoResponse downAccount;
	/**
	 * Devices selected for transfer. The group-picker callback reads this field when the user
	 * picks a group, not when the picker is built.
	 */
	private List<UserQuick.CardDetailedInfo> devListInfo = new ArrayList<UserQuick.CardDetailedInfo>();
	/**
	 * Targets shown in the group picker: the own account's filtered groups first, then each
	 * sub-account.
	 */
	private List<UserQuick.AccountNextInfo> allGroup = new ArrayList<UserQuick.AccountNextInfo>();

	private PopupWindow popupMenu;
	private TextView tvTransfer, tvDel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = DevAddGroupActivity.this;
		setContentView(R.layout.activity_devaddgroup);
		// The right-hand action-bar text opens the transfer/delete menu handled in onClick.
		super.init("车辆管理", false, "转移/删除");
		initWeight();
	}

	public void initWeight() {
		lvCar = findViewById(R.id.activity_devaddgroup_lvCar);
		main_right_tv.setOnClickListener(this);
		main_llback.setOnClickListener(this);

		// downAccount must be read before sortInit, which uses it to build the group-name map.
		displayPx = CommonUtils.getDisplayPx(mContext);
		downAccount = MyApp.getInstance().downAccount;

		View dataReport;
		dataReport = LinearLayout.inflate(mContext,
				R.layout.popup_devadminmenu, null);
		dataReport.measure(0, 0);
		// The menu is a quarter of the screen width, so a 1080 px wide screen gives 270 px; its
		// height wraps the content.
		popupMenu = new PopupWindow(dataReport, (int) (displayPx[0] * 0.25),
				LayoutParams.WRAP_CONTENT);
		// With outside touch and focus enabled, a tap outside the menu or the back key closes it.
		popupMenu.setOutsideTouchable(true);
		popupMenu.setFocusable(true);
		popupMenu.setContentView(dataReport);
		popupMenu.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.bg_devadminmenu));
		tvTransfer = dataReport
				.findViewById(R.id.devadminmenu_tvTransfer);
		tvDel = dataReport.findViewById(R.id.devadminmenu_tvDel);
		tvTransfer.setOnClickListener(this);
		tvDel.setOnClickListener(this);

		// Runs last because it needs lvCar and downAccount, both set above.
		sortInit();
	}

	/** 设备转移 **/
	public void devTransfer() {
		// Both lists are reused across calls, so they are cleared to drop the previous selection.
		devListInfo.clear();
		allGroup.clear();
		for (int i = 0; i < dagModels.size(); i++) {
			if (dagModels.get(i).isCheck()) {
				devListInfo.add(dagModels.get(i).getDevInfo());
			}
		}
		// Stops with a toast when nothing is checked, so the filter loop below always has at least
		// one device.
		if (devListInfo == null || devListInfo.size() == 0) {
			CommonUtils.showToast(mContext, "请选择转移设备");
			return;
		}
		// When the account info is missing, no picker is shown and nothing else happens.
		if (downAccount != null) {
			// Parent id 0 marks this entry as the logged-in account itself, ahead of its
			// sub-accounts.
			UserQuick.AccountNextInfo.Builder nextInfo = UserQuick.AccountNextInfo
					.newBuilder().setParentId(0)
					.setAccountInf(downAccount.getAccountInf());
			// 只保留不含任何选中设备的本账户车组
			for (int i = 0; i < downAccount.getCarInfoCount(); i++) {
				// For example, with own groups 5 and 7 and selected devices all in group 5, group
				// 5 hits the break and group 7 reaches the last device unmatched, so only group 7
				// is offered.
				for (int j = 0; j < devListInfo.size(); j++) {
					if (downAccount.getCarInfoList().get(i).getGroupId() == devListInfo
							.get(j).getGroupid()) {
						break;
					}
					if (j == devListInfo.size() - 1) {
						nextInfo.addCarInfo(downAccount.getCarInfo(i));
					}
				}
			}
			allGroup.add(nextInfo.build());
			// Sub-account groups are added unfiltered.
			allGroup.addAll(downAccount.getNextInfoList());
			groupPopu = new GroupPopu(DevAddGroupActivity.this, allGroup,
					new AllGroupResult() {

						@Override
						public void onclick(int state,
								UserQuick.GroupCarInfo groupInfo,
								UserQuick.GroupAccountInfo accountInfo) {
							// The picker returns the chosen account and group; their ids become
							// the transfer target.
							getGroupDev(accountInfo.getAccountGroupId(),
									groupInfo.getGroupId(), devListInfo);
						}
					});
			groupPopu.showAtLocation(lvCar, Gravity.CENTER, 0, 0);
		}
	}

	/** 车辆删除 **/
	public void devDel() {
		devListInfo.clear();
		// A fresh list per call; the confirmation callback below sends this field.
		imeis = new ArrayList<String>();
		for (int i = 0; i < dagModels.size(); i++) {
			if (dagModels.get(i).isCheck()) {
				imeis.add(dagModels.get(i).getDevInfo().getImei());
			}
		}
		if (imeis == null || imeis.size() == 0) {
			CommonUtils.showToast(mContext, "请选择删除设备");
			return;
		}
		delprompt = new Prompt(mContext, "确定删除选中设备!",
				new DeletePromptResult() {

					@Override
					public void result(boolean isDetermine) {
						if (isDetermine) {
							// Nothing is sent unless the user confirms.
							getBathDelDevice(imeis);
						}
					}
				});
		delprompt.showAtLocation(lvCar, Gravity.CENTER, 0, 0);
	}

	/**
	 * Sorts devices into three buckets by state while keeping their original order within each
	 * bucket.
	 */
	public void sortInit() {
		List<UserQuick.CardDetailedInfo> offLine = new ArrayList<UserQuick.CardDetailedInfo>();
		List<UserQuick.CardDetailedInfo> parking = new ArrayList<UserQuick.CardDetailedInfo>();
		// With no device list, no adapter is set and the list stays empty.
		if (MyApp.getInstance().DeviceList != null) {
			for (UserQuick.CardDetailedInfo item : MyApp.getInstance().DeviceList) {
				int state = item.getState().getNumber();
				if (state == FBConstants.KDeviceOnLine) {
					dagModels.add(new DAGModel(false, item)); // 行车
				} else if (state == FBConstants.KDeviceSleep) {
					parking.add(item); // 停车
				} else {
					offLine.add(item); // 离线
				}
			}
			for (UserQuick.CardDetailedInfo item : parking) {
				dagModels.add(new DAGModel(false, item)); // 停车
			}
			for (UserQuick.CardDetailedInfo item : offLine) {
				dagModels.add(new DAGModel(false, item)); // 离线
			}
			// Keys are group ids as strings. A group id seen again later overwrites the earlier
			// name.
			Map<String, String> mapGroup = new HashMap<String, String>(); // 车组
			if (downAccount != null) {
				for (int i = 0; i < downAccount.getCarInfoCount(); i++) {
					mapGroup.put(String.valueOf(downAccount.getCarInfo(i)
							.getGroupId()), downAccount.getCarInfo(i)
							.getGroupName());
				}
				if (downAccount.getNextInfoList() != null) {
					for (int i = 0; i < downAccount.getNextInfoCount(); i++) {
						for (int j = 0; j < downAccount.getNextInfo(i)
								.getCarInfoCount(); j++) {
							mapGroup.put(String.valueOf(downAccount
									.getNextInfo(i).getCarInfo(j).getGroupId()),
									downAccount.getNextInfo(i).getCarInfo(j)
											.getGroupName());
						}
					}
				}
			}
			listAdapter = new TransferListAdapter(mContext, dagModels, mapGroup);
			lvCar.setAdapter(listAdapter);
		}
	}

	/** 设备转移 **/
	public void getGroupDev(long familyid, long gid,
			List<UserQuick.CardDetailedInfo> devList) {
		// Rechecked here because this runs from the picker callback, not only from the menu.
		if (!CommonUtils.isAdmin()) {
			CommonUtils.showToast(mContext, "该账户无操作权限");
			return;
		}
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
			return;
		}
		showWaitingDialog(mContext, "移动设备至车组");
		// Cancelling the pending request means only the newest command's reply is handled.
		if (null != allRequest) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		// This local list shadows the field of the same name. It converts each selected device
		// into the request's DeviceInfo shape (imei, number, phone).
		List<UserQuick.DeviceInfo> devListInfo = new ArrayList<UserQuick.DeviceInfo>();
		for (int i = 0; i < devList.size(); i++) {
			devListInfo.add(UserQuick.DeviceInfo
					.newBuilder().setImei(devList.get(i).getImei())
					.setNumber(devList.get(i).getNumber())
					.setPhone(devList.get(i).getDevPhone()).build());
		}

		// The command given here must match the branch in onSuccessedResponse, or the reply is
		// ignored.
		allRequest.setAllListener(DictateKey.Kcommand_DevAddGroup, allListener);
		allRequest.requestWithPackage(AllRequestData.SetAddDevGroup(familyid,
				gid, devListInfo));

	}

	/** 设备删除 **/
	private void getBathDelDevice(List<String> imeis) {
		if (!CommonUtils.isAdmin()) {
			CommonUtils.showToast(mContext, "该账户无操作权限");
			return;
		}
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
			return;
		}
		showWaitingDialog(mContext, "删除设备中...");
		if (null != allRequest) {
			allRequest.cancelRequest();
		}
		allRequest = new AllRequest();
		// The command must match its branch in onSuccessedResponse.
		allRequest.setAllListener(DictateKey.KCommandBathDeleteDevice, allListener);
		allRequest.requestWithPackage(AllRequestData
				.getBathDelDeviceRequest(imeis));
	}

	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int requestType, byte[] body) {
			// Dismissed first so that the waiting dialog closes on every outcome, including a
			// parse failure.
			dismissWaitingDialog();
			try {
				if (requestType == DictateKey.Kcommand_DevAddGroup) {
					// Set before the code is checked, so even a rejected request makes a later
					// back press return RESULT_OK.
					isPeration = true;
					UserQuick.GroupAddDevicesResponse groupAddDev = UserQuick.GroupAddDevicesResponse
							.parseFrom(body);
					if (groupAddDev.getCode().getNumber() == FBConstants.E_REQUEST_OK) {
						CommonUtils.showToast(DevAddGroupActivity.this,
								"设备移动车组成功");
						// Returns the launching intent with RESULT_OK so the caller can refresh
						// its device data.
						setResult(RESULT_OK, getIntent());
						finish();
					} else {
						CommonUtils.showToast(DevAddGroupActivity.this,
								FBConstants.getErrorText(groupAddDev.getCode()
										.getNumber()));
					}

				} else if (requestType == DictateKey.KCommandBathDeleteDevice) {
					isPeration = true;
					User.BathDelDeviceResponse bathDel = User.BathDelDeviceResponse
							.parseFrom(body);
					if (bathDel.getCode().getNumber() == FBConstants.E_REQUEST_OK) {
						CommonUtils.showToast(mContext, "删除成功");
						setResult(RESULT_OK, getIntent());
						finish();
					} else {
						CommonUtils.showToast(mContext,
								FBConstants.getErrorText(bathDel.getCode()
										.getNumber()));
					}
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailResponse(String result) {
			dismissWaitingDialog();
			// The failure text from the request layer is shown to the user as is.
			CommonUtils.showToast(DevAddGroupActivity.this, result);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_main_llback:
			// RESULT_OK is reported only if a server reply was received during this visit.
			if (isPeration) {
				setResult(RESULT_OK, getIntent());
			}
			finish();
			break;
		case R.id.actionbar_main_right_tv:
			if (!CommonUtils.isAdmin()) {
				CommonUtils.showToast(mContext, "该账户无操作权限!");
				return;
			}
			// The menu is not opened when there are no devices to act on.
			if (dagModels == null || dagModels.size() == 0) {
				CommonUtils.showToast(mContext, "没有设备可转移");
				return;
			}
			// A second tap on the action-bar text closes the open menu instead of reopening it.
			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
				return;
			} else {
				popupMenu.showAsDropDown(main_right_tv);
			}
			break;
		case R.id.devadminmenu_tvTransfer:
			// The menu is closed before the action so the picker or prompt is not shown beneath
			// it.
			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
			devTransfer();
			break;
		case R.id.devadminmenu_tvDel:
			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
			}
			devDel();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is handled like the action-bar back button and consumed, so the
		// default back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isPeration) {
				setResult(RESULT_OK, getIntent());
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
