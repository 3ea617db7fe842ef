/*
 * Builds the side-menu fragment: a list of menu entries whose labels and header logo depend on the
 * app's brand name, plus an app-version label. Taps dispatch by position to the host activity, to
 * other screens, to a factory-reset request or to logout. The reset flow runs through doReset and
 * the shared allListener, which branches on the command id. For devices whose version contains
 * "D3", it then chains a second request through setPushSetting to the same listener. The
 * allRequest and progressDialog fields hold the single in-flight request and its waiting dialog.
 */
package com.pellerex.zoobii.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.ui.googlemap.CWMontorActivity;
import com.pellerex.zoobii.ui.googlemap.GoogleMapMontorActivity;
import com.pellerex.zoobii.ui.login.LoginActivity;
import com.pellerex.zoobii.ui.menu.AboutZooBiiActivity;
import com.pellerex.zoobii.ui.menu.HelpCenterActivity;
import com.pellerex.zoobii.ui.menu.PersonalSettingActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.view.CustomProgressDialog;

import java.util.Set;
import java.util.TreeSet;

public class MenuFragment extends Fragment{
	

	private TextView versionTipView; 
	private View menuLayout;
	/**
	 * Holds eight icons indexed by menu position. When the menu has only seven entries, the
	 * adapter shifts the last row to index 7.
	 */
	private int[] menuImgRes = {R.drawable.yonghuguanli,
		R.drawable.ic_group,
		R.drawable.ic_devadmin,
		R.drawable.xiugai,
		R.drawable.huifuchuchanshezhi,
		R.drawable.help,R.drawable.guanyuzhuobi,R.drawable.tuichu};
	/**
	 * Chosen once per onCreateView. Its order defines both the row order and the positions that
	 * onItemClick switches on.
	 */
	private String[] menuTexts;
	public static CustomProgressDialog dialog;
	/**
	 * Created by showWaitingDialog and dismissed at the start of every allListener callback.
	 */
	private  CustomProgressDialog progressDialog;
	/**
	 * Holds the current network request. Each new request cancels the previous one before
	 * replacing it, so only one reset or push-setting call is active.
	 */
	private AllRequest allRequest;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated layout is kept across view recreation. A View can have only one parent, so
		// the cached layout is detached from its old container before being returned again.
		if (menuLayout == null) {
			menuLayout = inflater.inflate(R.layout.fragment_menu, null);
		} else {
			if (menuLayout.getParent() != null) {
				((ViewGroup) menuLayout.getParent()).removeView(menuLayout);
			}
		}

		versionTipView = menuLayout.findViewById(R.id.versionTipView);
		ImageView menuIcon = menuLayout.findViewById(R.id.iv_menu_home_left_icon);
		
		// Must run after versionTipView is assigned above, because getAppVersion writes into it.
		getAppVersion();
		
		// The brand check uses CommonUtils.getAppName here, while the click handler's case 6
		// checks R.string.business. Both must agree for positions and labels to line up.
		if (CommonUtils.getAppName(getActivity()).equals("天绘定位管家")) {
			menuTexts = getActivity().getResources().getStringArray(R.array.menu_text_4);
			menuIcon.setImageResource(R.drawable.ic_th_logo);
		} else if (CommonUtils.getAppName(getActivity()).equals("长物科技")){
			menuTexts = getActivity().getResources().getStringArray(R.array.menu_text_4);
			menuIcon.setImageResource(R.drawable.ic_logo_cw);
		} else {
			menuTexts = getActivity().getResources().getStringArray(R.array.menu_text_3);
			if (CommonUtils.getAppName(getActivity()).equals("零距离")) {//“关于”菜单改为关于零距离
				// Overwrites entry 6 of menu_text_3, which therefore needs at least seven entries
				// or this throws ArrayIndexOutOfBoundsException.
				menuTexts[6] = "关于零距离";
				menuIcon.setImageResource(R.drawable.mid_logo);
			}
		}
		addManagerMenu();
		
		return menuLayout;
	}
	
	
	/**
	 * Attaches the adapter and the click handler. A click position equals an index into menuTexts.
	 */
	void addManagerMenu(){
		ListView list = menuLayout.findViewById(R.id.list);
		list.setAdapter(new HomeMenuAdapter());
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One Intent per click. Case 7's dialog listener captures it and fills it in only
				// when the user confirms.
				Intent intent = new Intent();
				switch (position) {
				case 0://用户管理 
					// Cases 0 to 2 call the host monitor: HomeActivity, GoogleMapMontorActivity or CWMontorActivity.
					if (getActivity() instanceof HomeActivity) { ((HomeActivity) getActivity()).UserAdmin(); break; }
					if (getActivity() instanceof GoogleMapMontorActivity) { ((GoogleMapMontorActivity) getActivity()).UserAdmin(); break; }
					((CWMontorActivity) getActivity()).UserAdmin();
					break;
				case 1://设备组管理
					if (getActivity() instanceof HomeActivity) { ((HomeActivity) getActivity()).DevGroupAdmin(); break; }
					if (getActivity() instanceof GoogleMapMontorActivity) { ((GoogleMapMontorActivity) getActivity()).DevGroupAdmin(); break; }
					((CWMontorActivity) getActivity()).DevGroupAdmin();
					break;
				case 2://设备管理
					if (getActivity() instanceof HomeActivity) { ((HomeActivity) getActivity()).DevAddGroup(); break; }
					if (getActivity() instanceof GoogleMapMontorActivity) { ((GoogleMapMontorActivity) getActivity()).DevAddGroup(); break; }
					((CWMontorActivity) getActivity()).DevAddGroup();
					break;	
					
				case 3:
					// Personal settings and factory reset are gated by hasHaveAthority. A
					// non-admin gets a toast and nothing else.
					if (!hasHaveAthority()) {
						CommonUtils.showToast(getActivity(), "该账户无操作权限");
						return;
					}
					
					intent.setClass(getActivity(), PersonalSettingActivity.class);
					startActivity(intent);
					
					break;	
					
				case 4:
					if (!hasHaveAthority()) {
						CommonUtils.showToast(getActivity(), "该账户无操作权限");
						return;
					}
					// doReset reads the selected device's IMEI, so the null check here is its
					// precondition. Nothing is sent until the user confirms the dialog.
					if(MyApp.getInstance().getSelectedDev()==null){
						 CommonUtils.showToast(getActivity(), "请选择设备!");
						 return;
					}
					AlertDialog.Builder resetBuilder = new AlertDialog.Builder(
							getActivity());
					resetBuilder.setTitle("提示");
					resetBuilder.setMessage("确认恢复出厂设置？");
					resetBuilder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									doReset();
								}
							});
					resetBuilder.setNegativeButton("取消", null);
					resetBuilder.create().show();
					
					break;
				case 5:
					intent.setClass(getActivity(), HelpCenterActivity.class);
					startActivity(intent);
					break;
				case 6://关于
					// For the two brands named here, the break is skipped and control falls into
					// case 7. Position 6 then acts as logout.
					if (!getString(R.string.business).equals("天绘定位管家") && !getString(R.string.business).equals("长物科技")) {
						intent.setClass(getActivity(), AboutZooBiiActivity.class);
						startActivity(intent);
						break;
					}
					// 这两个品牌的菜单没有“关于”项，第6项即为退出
				case 7://退出
				
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("提示");
					builder.setMessage("确认退出登录！");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
  
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Order on confirm: clear local app data, clear push tags in the
							// background, then open LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and
							// a from_login_out flag, and finish the host.
							MyApp.getInstance().clearAppData();
							setJPushNoneTags();
							
							intent.setClass(getActivity(), LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("from_login_out", true);
							startActivity(intent);
							getActivity().finish();
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
					
					break;	
				default:
					break;
				}
				
			}
		});
	}
	
	/**
	 * Passes an empty tag set to JPushInterface.setTags, which replaces the device's push tags
	 * with none. It runs on a new thread, and the callback only logs the result code and tags.
	 */
	private void setJPushNoneTags() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Set<String> tags = new TreeSet<String>();
				JPushInterface.setTags(getActivity(), tags, new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set<String> resultTags) {
						CommonUtils.LogKevin("极光推送", "极光推送 清空 tags " + "收到的错误码" + code + "收到的tags" + resultTags, MenuFragment.this);
					}
				});
			}
		}).start();

	}

	/**
	 * Without a network connection, only a toast is shown and no dialog appears. Otherwise it
	 * shows the waiting dialog, cancels any earlier request, registers allListener for
	 * KCommandReSet and sends the reset package built from the selected device's IMEI.
	 */
	public void doReset(){
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
		}else{
			showWaitingDialog("正在进行重置请求...");
			String imei = MyApp.getInstance().getSelectedDev().getImei();
			if(allRequest!=null){
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(DictateKey.KCommandReSet,allListener);
			byte[] sendData = AllRequestData.setResetRequest(imei);
			allRequest.requestWithPackage(sendData);
		}
		
	}

	/**
	 * Shared by the reset and push-setting requests. Each response first dismisses the waiting
	 * dialog, then parses data according to cmd.
	 */
	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int cmd, byte[] data) {
			dismissWaitingDialog();
			User.ResetResponse info;
			try {
				if (cmd == DictateKey.KCommandReSet) {
					info = User.ResetResponse.parseFrom(data);
					if (info.getCode().getNumber() == FBConstants.E_REQUEST_OK) {
						String appVer = MyApp.getInstance().getSelectedDev().getDevVer();
						// Example: a device version like "D3-1.0" takes the follow-up path.
						// setPushSetting sends an indicator-light value of 0, and the "设置成功!"
						// toast then comes from the KCommandSettingParams branch. Any other or
						// empty version shows the toast immediately.
						if(!TextUtils.isEmpty(appVer)&&appVer.contains("D3")){
							setPushSetting();
						}else{
							CommonUtils.showToast(getActivity(),"设置成功!");	
						}
						
					} else {
						CommonUtils.showToast(getActivity(), FBConstants.getErrorText(info
								.getCode().getNumber()));
					}
				} else if (cmd == DictateKey.KCommandSettingParams) {
					User.SetpushstateInfoResponse pushInfo = User.SetpushstateInfoResponse.parseFrom(data);
					// A non-OK code in this branch shows nothing.
					if (pushInfo.getCode().getNumber() == FBConstants.E_REQUEST_OK) {
						CommonUtils.showToast(getActivity(),"设置成功!");
					}
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailResponse(String errorTip) {
			dismissWaitingDialog();
			// errorTip is shown as supplied by the request layer.
			CommonUtils.showToast(getActivity(), errorTip);
		}
	};
	/**
	 * Renders one row per menuTexts entry, with icon, label and a trailing arrow.
	 */
	public class HomeMenuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return menuTexts.length;
		}

		@Override
		public Object getItem(int position) {
			return menuTexts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder pattern: inflate once per recycled row and cache the child views in
			// the row's tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_menu_version, null);
				holder = new ViewHolder();
				holder.tv_menu = convertView.findViewById(R.id.tv_menu_text);
				holder.iv_menu = convertView.findViewById(R.id.iv_menu_img);
				holder.iv_menu_gengduo = convertView.findViewById(R.id.iv_menu_gengduo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.tv_menu.setText(menuTexts[position]);
			// 7项菜单没有“关于”，最后一项使用退出图标
			if (menuTexts.length == 7 && position == 6) {
				holder.iv_menu.setImageResource(menuImgRes[position + 1]);
			}else{
				holder.iv_menu.setImageResource(menuImgRes[position]);
			}
			// The arrow is hidden only on the last row, which is the logout entry.
			holder.iv_menu_gengduo.setVisibility(position == menuTexts.length - 1 ? View.INVISIBLE : View.VISIBLE);
			return convertView;
		}
		
		private class ViewHolder{
			ImageView iv_menu,iv_menu_gengduo;
			TextView tv_menu;
		}
		
	} 
	
	

	/**
	 * Formats "V <versionName>A (<versionCode>)", for example versionName 2.1 with code 15 gives
	 * "V 2.1A (15)". Any exception is printed and leaves the label unchanged.
	 */
	void getAppVersion() {
		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(
					getActivity().getPackageName(), 0);
			versionTipView.setText("V "+packInfo.versionName + "A" + " (" + packInfo.versionCode + ")");
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Second step of the reset flow for "D3" devices. It follows the same cancel-and-replace
	 * pattern as doReset but does not show a new waiting dialog.
	 */
	private void setPushSetting(){
		if(!CommonUtils.isNetworkAvailable(MyApp.getInstance())){
			CommonUtils.showToast(MyApp.getInstance(),getString(R.string.network_hints));
		}else{
			if(allRequest!=null){
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(DictateKey.KCommandSettingParams,allListener);
			byte[] sendData = AllRequestData.setIndicatorLight(MyApp.getInstance().getSelectedDev().getImei(), 0);
			allRequest.requestWithPackage(sendData);
		}
	}
	
	
	/**
	 * Creates a fresh dialog on each call, replacing whatever the field held.
	 */
	private void showWaitingDialog(String tip) {
		progressDialog = CustomProgressDialog.create(getActivity(), tip, true, null);
		progressDialog.show();
	}

	private void dismissWaitingDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}
 
	/**
	 * Admin status is decided entirely by CommonUtils.isAdmin.
	 */
	private boolean hasHaveAthority(){
		return CommonUtils.isAdmin();
	}

	 
}
