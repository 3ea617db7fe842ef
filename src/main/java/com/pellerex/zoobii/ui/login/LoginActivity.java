/*
 * Drives the login screen: it refills the form from saved preferences, may log in automatically,
 * checks manual input, and sends login or version-check requests through one shared AllRequest
 * whose replies all reach one listener that branches on the command id. A successful login copies
 * the returned profile into MyApp and preferences, saves the form as the two checkboxes say, opens
 * CWMontorActivity and finishes. For most app names onCreate first runs the update library and a
 * server version check, and the automatic login only happens after that check answers without an
 * apk URL.
 */
package com.pellerex.zoobii.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.protobuf.InvalidProtocolBufferException;
import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.net.ResponseCode;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.googlemap.CWMontorActivity;
import com.pellerex.zoobii.ui.zxing.CaptureActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.view.CustomProgressDialog;

import java.io.File;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	private EditText txt_user, txt_pwd;
	private CheckBox ckb_keep_pwd, ckb_auto_login;
	private Button btn_login;
	private TextView tvUpdate, mTvVersion;
	private ImageView ivScanning;  //扫描二维码的按钮
	private TextView tvRegistered,tvForgotpwd; //注册功能
	private TextView myexperience;

	ImageView iv_clearUserName;
	ImageView iv_clearPassword;
	private CustomProgressDialog progressDialog;
	private AllRequest allRequest;

	/**
	 * Read once from the launching intent; while true, getDataFromSharedPreferences never logs in
	 * automatically, so a user who just logged out stays on this screen.
	 */
	private boolean isFromLoginOut = false;  //判断是否是从退出登录过来的;
	public static final String FROM_LOGIN_OUT = "from_login_out";
	/**
	 * Static flag set in onResume and cleared only in onDestroy, so it stays true while the screen
	 * is paused or stopped but still alive.
	 */
	public static boolean isLogin = false;  //登录界面是否在运行;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(R.style.MyThemeBlue);
		setContentView(R.layout.activity_login);

		// When the EXIT extra is set the activity finishes right away without calling initView, so
		// none of the view fields are bound on that path.
		boolean isExit = getIntent().getBooleanExtra("EXIT", false);
		if (isExit) {
			finish();  // 结束掉当前页面
		} else {
			isFromLoginOut = getIntent().getBooleanExtra(FROM_LOGIN_OUT, false);

			initView();
			//查看上次登录的用户,下次直接自动填写,
			String userName = (String) CommonUtils.getPreference(
					"last_user", String.class);
			String psd = (String) CommonUtils.getPreference(
					"last_user_password", String.class);

			boolean keepPwd = (Boolean) CommonUtils.getPreference(
					"keep_pwd", Boolean.class);
			ckb_keep_pwd.setChecked(keepPwd);

			// A previous guest session leaves last_user as the guest name, so the form is refilled
			// from last_account and last_pwd, the values typed into the form at that login,
			// instead of showing the guest account.
			if (!TextUtils.isEmpty(userName) && userName.equals("guest")) {
				String userEmail = (String) CommonUtils.getPreference("last_account",String.class);
				String userPwd = (String)CommonUtils.getPreference("last_pwd",String.class);
				txt_user.setText(userEmail);  //保存上次看游客的时候用的邮箱;
				if(!TextUtils.isEmpty(userPwd) && keepPwd){
					txt_pwd.setText(userPwd);  //保存上次看游客的时候用的密码;
				}

			} else {
				if (!TextUtils.isEmpty(userName))
					txt_user.setText(userName);

				// The stored password is only shown when keep_pwd is on; it is only written in
				// setDataToSharedPreferences when that box was checked.
				if (!TextUtils.isEmpty(psd) && keepPwd)
					txt_pwd.setText(psd);
			}


			boolean auto_login = (Boolean) CommonUtils.getPreference(
					"autologin", Boolean.class);
			ckb_auto_login.setChecked(auto_login);

			// For these two app names the version check is skipped and the automatic login is
			// tried at once; for every other name it only runs from the version-check reply in
			// allListener.
			if (CommonUtils.getAppName(this).equals("天绘定位管家")||CommonUtils.getAppName(this).equals("长物科技")) {
				getDataFromSharedPreferences();
			} else {

				// 获取语音更新的对象;
				updManager = IFlytekUpdate.getInstance(this.getApplicationContext());

				updManager.setDebugMode(true);

				// 更新界面的参数设置
				updManager.setParameter("update_icon", "false");
				updManager.setParameter("update_style", "dialog"); //设置更新界面的风格

				// 开始调用语音更新;
				updManager.autoUpdate(this, updateListener);

				// Replaces any pending request in allRequest; if the network is down nothing is
				// sent, so no automatic login follows on this path.
				checkUpdate();
			}
		}
	}

	/**
	 * 下载文件；之后手动安装
	 */
	private void downloadFileByUrl(String apkUrl){
		// The dialog is created once, so if it already exists its earlier message stays and this
		// text is not shown.
		showWaitingDialog(this,"正在努力新版版本下载ing...");

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient(new AsyncServer());
		Uri localUri = Uri.parse(apkUrl);
		CommonUtils.LogKevin("登录模块","下载的地址:"+apkUrl,this);

		AsyncHttpRequest request = new AsyncHttpRequest(localUri, "GET");
		// The apk is always written to the same file on external storage, replacing any earlier
		// download.
		String fileName = Environment.getExternalStorageDirectory()+"/zoobii.apk";
		CommonUtils.LogKevin("登录模块","下载的文件名:"+fileName,this);

		asyncHttpClient.executeFile(request, fileName, new AsyncHttpClient.FileCallback() {
			@Override
			public void onCompleted(Exception e, AsyncHttpResponse source, File result) {
				dismissWaitingDialog();
				if(e != null){
					CommonUtils.showToast(getApplicationContext(),"下载资源有问题,请前往百度应用市场下载");
				}
				// On success the downloaded file is handed to the package installer through a file
				// URI; NEW_TASK is added so the installer opens in its own task.
				if(result.exists()){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://"+result.getAbsolutePath()), "application/vnd.android.package-archive");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Bound to the same top-bar view that initView later recolors by app name; the
		// version-check reply writes the new-version notice into it.
		tvUpdate = findViewById(R.id.view_login_topbar);
		mTvVersion = findViewById(R.id.tv_login_activity_version);
		//显示版本号
		mTvVersion.setText("V." + MyApp.getInstance().getAppVersionName()
				+ "A (" + MyApp.getInstance().getAppVersion() + ")");

		txt_user = findViewById(R.id.txt_user);
		txt_pwd = findViewById(R.id.txt_pwd);
		ckb_keep_pwd = findViewById(R.id.ckb_keep_pwd);
		ckb_auto_login = findViewById(R.id.ckb_auto_login);

		myexperience = findViewById(R.id.login_myexperience);
		btn_login = findViewById(R.id.btn_login);
		iv_clearUserName = findViewById(R.id.iv_clear_username);
		iv_clearPassword = findViewById(R.id.iv_clear_password);
		ivScanning = findViewById(R.id.activity_login_ivscanning); //扫描二维码的按钮布局
		tvRegistered = findViewById(R.id.activity_login_tvregistered);
		tvForgotpwd = findViewById(R.id.activity_login_forgotpwd);

		ivScanning.setOnClickListener(this);
		ckb_auto_login.setOnClickListener(this);
		tvRegistered.setOnClickListener(this);
		tvForgotpwd.setOnClickListener(this);

		txt_user.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
			                              KeyEvent event) {
				// Any editor action on the user field, not only "next", moves focus to the
				// password field and consumes the event.
				CommonUtils.LogKevin("登录", "点击了下一项", this);
				txt_pwd.requestFocus();
				return true;
			}
		});

		txt_user.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				iv_clearUserName.setVisibility(hasFocus ? View.VISIBLE
						: View.INVISIBLE);
			}
		});

		txt_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				iv_clearPassword.setVisibility(hasFocus ? View.VISIBLE
						: View.INVISIBLE);
			}
		});

		// Clearing the user name also clears the password, since a password without its account is
		// useless in the form.
		iv_clearUserName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_user.setText("");
				txt_pwd.setText("");
			}
		});

		iv_clearPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_pwd.setText("");
			}
		});

		// 点击登录的监听
		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host address is saved before every manual login so later screens read the
				// host used for this session.
				CommonUtils.setPreferences("host_address", FBConstants.sHostAddress);
				checkInputData();
			}
		});

		myexperience.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The guest entry skips checkInputData and logs in with fixed credentials; the
				// typed form values are still saved on success through setDataToSharedPreferences.
				MyApp.getInstance().currentAccount = "guest";
				MyApp.getInstance().currentPwd = "123456";
				login("guest", "123456");
			}
		});

		//背景logo的换肤，
		ImageView loginLogo = findViewById(R.id.startup_logo_imageview);
		View loginTop = findViewById(R.id.view_login_topbar);


		// The logo, top bar and button background follow the app name; a name matching none of the
		// four branches keeps the layout's defaults.
		if (CommonUtils.getAppName(this).equals("卓比")) {
			int themeColor = getResources().getColor(R.color.main_color);

			btn_login.setBackgroundResource(R.drawable.login_btn_bg);
			loginTop.setBackgroundColor(themeColor);
			loginLogo.setImageResource(R.drawable.menu_logo);
		} else if (CommonUtils.getAppName(this).equals("零距离")) {
			loginTop.setBackgroundColor(Color.BLACK);
			loginLogo.setImageResource(R.drawable.mid_logo);

			btn_login.setBackgroundResource(R.drawable.login_btn_mid_bg);
		} else if (CommonUtils.getAppName(this).equals("天绘定位管家")) {
			loginTop.setBackgroundColor(Color.BLACK);
			loginLogo.setImageResource(R.drawable.ic_th_logo);
			btn_login.setBackgroundResource(R.drawable.login_btn_bg);

		} else if (CommonUtils.getAppName(this).equals("长物科技")) {
			loginTop.setBackgroundColor(Color.BLACK);
			loginLogo.setImageResource(R.drawable.ic_logo_cw);
			btn_login.setBackgroundResource(R.drawable.login_btn_bg);
		}
	}

	/**
	 * 校验输入数据
	 */
	private void checkInputData() {
		String strUser = txt_user.getText().toString().trim();
		String strPwd = txt_pwd.getText().toString().trim();
		// Inner spaces are removed after trimming, so " Ab c " becomes "Abc"; the account is sent
		// lowercased ("abc") while MyApp keeps the original case.
		strUser = strUser.replace(" ", "");
		strPwd = strPwd.replace(" ", "");

		if (TextUtils.isEmpty(strUser)) {
			CommonUtils.showToast(getApplicationContext(), "请填写用户姓名");
		} else if (TextUtils.isEmpty(strPwd)) {
			CommonUtils.showToast(getApplicationContext(), "请填写用户密码");
		} else {
			MyApp.getInstance().currentAccount = strUser;
			MyApp.getInstance().currentPwd = strPwd;
			login(strUser.toLowerCase(), strPwd);
		}
	}


	/**
	 * Called only after the server accepts a login. user is the account name returned by the
	 * server and becomes last_user and request_dev, while last_account and last_pwd take the raw
	 * form text, which is what onCreate shows after a guest session.
	 */
	private void setDataToSharedPreferences(String user, String pwd) {

		CommonUtils.LogKevin("登录", "存储的用户:"+user, this);
		CommonUtils.setPreferences("last_user", user);
		CommonUtils.setPreferences("request_dev", user);
		// Resets the group selection to empty so the new session starts with no group chosen.
		CommonUtils.setPreferences("organize_name", ""); //默认不选择群组，

		CommonUtils.setPreferences("last_account",txt_user.getText().toString().trim()); //保存登录用的邮箱，（这里可以是邮箱，或者是用户名，或者是手机号码）;
		// Passwords are written only when keep_pwd is checked; if unchecked, older saved passwords
		// stay in preferences but onCreate will not show them because keep_pwd is stored false.
		if (ckb_keep_pwd.isChecked())
		{
			CommonUtils.setPreferences("last_user_password", pwd);
			CommonUtils.setPreferences("last_pwd", txt_pwd.getText().toString().trim()); //保存登录用的密码
		}

		CommonUtils.setPreferences("keep_pwd", ckb_keep_pwd.isChecked());
		CommonUtils.setPreferences("autologin", ckb_auto_login.isChecked());
	}


	/**
	 * 获取登录信息
	 */
	private void getDataFromSharedPreferences() {
		String userName = (String) CommonUtils.getPreference("last_user",
				String.class);
		String psd = (String) CommonUtils.getPreference(
				"last_user_password", String.class);
		boolean auto = (Boolean) CommonUtils.getPreference(
				"autologin", Boolean.class);
		// Automatic login needs all four conditions: the autologin flag, not arriving from a
		// logout, and a non-empty saved user and password.
		if (auto && !isFromLoginOut && !TextUtils.isEmpty(userName)
				&& !TextUtils.isEmpty(psd)) {
			MyApp.getInstance().currentAccount = userName;
			MyApp.getInstance().currentPwd = psd;
			login(userName.toLowerCase(), psd);
		}
	}

	/**
	 * 登录验证
	 */
	private void login(String account, String pwd) {
		if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			CommonUtils.showToast(MyApp.getInstance(),
					getString(R.string.network_hints));
		} else {
			showWaitingDialog(this, "正在登录中...");
			// Any request still running is cancelled first, so a late reply from an earlier login
			// or version check cannot reach allListener after this one starts.
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(DictateKey.KCommandLogin, allListener);
			allRequest.requestWithPackage(AllRequestData.getAppLogin(account,pwd));
		}
	}

	/**
	 * 检查版本是否有更新
	 */
	private void checkUpdate() {
		if (CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
			if (allRequest != null) {
				allRequest.cancelRequest();
			}
			allRequest = new AllRequest();
			allRequest.setAllListener(DictateKey.KCheckAndroidVerson, allListener);
			allRequest.requestWithPackage(AllRequestData.checkUpdate());
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 111 is the scanner started from onClick; the scanned text is turned into a
		// number string by compileNum and an empty result is reported as a failed scan.
		if (requestCode == 111) {

			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String result = data.getStringExtra("SCAN_RESULT");

					String comNum = CommonUtils.compileNum(result);
					if (!TextUtils.isEmpty(comNum)) {
						txt_user.setText(comNum);
						// The cursor is placed after the inserted text so the user can keep
						// typing.
						txt_user.setSelection(comNum.length());
					} else {
						CommonUtils.showToast(mContext,"扫描失败!");
					}
				}
			}
		} else if (requestCode == 20 && resultCode == 40) {
			// 根据选择的条形码做相应的操作
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");

			if (result != null && !result.isEmpty()) {
				txt_user.setText(result);
			}

		} else if (requestCode == 2 && resultCode == RESULT_OK) {  //注册成功后回显到用户页面;

			// Request 2 is the registration screen; on RESULT_OK its new account and password
			// prefill the form so the user only has to press login.
			String registerUser = data.getStringExtra("register_account");
			String registerPwd = data.getStringExtra("register_password");
			//自动把用户填写.
			txt_pwd.setText(registerPwd);
			txt_user.setText(registerUser);
		}
	}

	/**
	 * Shared by login and checkUpdate; the cmd argument says which request answered, and the
	 * waiting dialog is closed before either reply is parsed.
	 */
	FBAllListener allListener = new FBAllListener() {

		@Override
		public void onSuccessedResponse(int cmd, byte[] body) {
			dismissWaitingDialog();
			try {
				if (cmd == DictateKey.KCommandLogin) {
					User.ResponseAppLogin loginR = User.ResponseAppLogin.parseFrom(body);
					// Only result code 401 is handled as a successful login here; any other code
					// is turned into a message by ResponseCode.LoginCode and shown as a toast.
					if (loginR.getCode().getNumber() == 401) {

						// Stores whether the role equals the manager constant, overwriting the
						// flag left by any earlier account.
						if(loginR.getRole().getNumber() == FBConstants.KRoleManager){
							CommonUtils.setPreferences("manager", true);   //管理员
						}else {
							CommonUtils.setPreferences("manager", false);   //成员;
						}

						MyApp.getInstance().currentAccount = loginR.getAccount();
						MyApp.getInstance().currentPhone = loginR.getPhone();
						MyApp.getInstance().currentName = loginR.getName();
						MyApp.getInstance().currentTag = loginR.getFamilyid() + "";
						MyApp.getInstance().currentEmail = loginR.getEmail();

						CommonUtils.setPreferences("dbname",
								loginR.getDbname());
						CommonUtils.setPreferences("tablename",
								loginR.getTableName());

						CommonUtils.setPreferences("family_id", loginR.getFamilyid() + "");

						// Uses MyApp.currentPwd, which checkInputData, the guest button or
						// getDataFromSharedPreferences set just before calling login.
						setDataToSharedPreferences(loginR.getAccountName(), MyApp.getInstance().currentPwd);  //记住用户名或加密后的密码只能在服务器返回登录成功后再进行操作;


						//切换账户的时候先清除上次数据的缓存，不管是哪个用户;
						MyApp.getInstance().DevInfos = null;

						startActivity(new Intent(LoginActivity.this, CWMontorActivity.class));
						// The login screen finishes once the main screen starts, so back does not
						// return here.
						finish();
					} else {
						CommonUtils.showToast(LoginActivity.this, ResponseCode.LoginCode(loginR.getCode().getNumber()));
					}
				} else if (cmd == DictateKey.KCheckAndroidVerson) {
					UserQuick.CheckUpdateResponse checkUpdateResponse = UserQuick.CheckUpdateResponse.parseFrom(body);

					// A non-empty URL only changes the top-bar text and skips the automatic login;
					// an empty URL or a failed check falls back to the saved-credential login.
					if (checkUpdateResponse.getCode().getNumber() == FBConstants.E_REQUEST_OK) { //更新请求成功,不代表写的apk地址是对的
						if (!TextUtils.isEmpty(checkUpdateResponse.getUrl())) { //有apk地址
							tvUpdate.setText("软件有新版本更新");
						} else {  //没有对应的apk地址
							getDataFromSharedPreferences();
						}
					} else {  //检查失败,照常自动登录
						getDataFromSharedPreferences();
					}
				}
			}  catch (InvalidProtocolBufferException e) {
				// A reply that cannot be parsed is only printed; the dialog was already dismissed
				// and the user gets no message.
				e.printStackTrace();

			}
		}

		@Override
		public void onFailResponse(String message) {
			// Network failures for either command close the dialog and show the message text as a
			// toast.
			dismissWaitingDialog();
			CommonUtils.showToast(LoginActivity.this, message);
		}


	};

	protected void showWaitingDialog(Activity activity, String str) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.create(activity, str, true,
					null);
		}
		progressDialog.show();
	}

	@Override
	protected void dismissWaitingDialog() {
		if (null != progressDialog)
			progressDialog.dismiss();
	}

	private IFlytekUpdate updManager;
	private IFlytekUpdateListener updateListener = new IFlytekUpdateListener() {
		@Override
		public void onResult(int errorcode, UpdateInfo result) {

			// Error code 0 with a non-null result means the update library answered; anything else
			// is only logged.
			if (errorcode == 0 && result != null) {

				if (result.getUpdateType() == UpdateType.NoNeed) {
					// 无需更新
					CommonUtils.LogKevin("登陆模块", "已经最新版本,无需更新", LoginActivity.this);
				} else {
					CommonUtils.LogKevin("登陆模块", "需更新", LoginActivity.this);
					// 已有新版本更新，在Activity中调用更新的api，比如：showUpdateInfo
					updManager.showUpdateInfo(LoginActivity.this, result);
				}
			} else {

				CommonUtils.LogKevin("登陆模块","请求更新失败！\n更新错误码："+errorcode, LoginActivity.this);
			}


		}
	};

	private void deleteCacheUpdateVersionApkFile() {

		String filePath = "";

		// Only when external storage is mounted is the update library's download folder targeted;
		// otherwise the path stays empty and nothing is deleted.
		if ("mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
			filePath = Environment.getExternalStorageDirectory() + "/download/iFlyUpdate";

		}


		if (TextUtils.isEmpty(filePath)) {
			CommonUtils.LogKevin("登陆模块","文件路径不正确！", this);
			return;
		}

		delFile(new File(filePath));
	}

	/**
	 * 递归删除
	 */
	private void delFile(File file) {

		// Depth-first: children are deleted before their folder, since a folder that still holds
		// files cannot be removed; a missing path is ignored.
		if (file.exists()) {

			if (!file.isDirectory()) {
				file.delete();
			} else {
				File[] files = file.listFiles();
				// listFiles returns null for an unreadable folder, so that case and an empty
				// folder both just try to delete the folder itself.
				if (files == null || files.length <= 0) {
					file.delete();
					return;
				}

				for (File f : files) {
					delFile(f);
				}
				file.delete();
			}
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.activity_login_ivscanning:
				startActivityForResult(new Intent(this, CaptureActivity.class), 111);
				break;

			// Checking automatic login also checks keep password, because automatic login needs a
			// stored password; unchecking it leaves keep password as it is.
			case R.id.ckb_auto_login:
				if (ckb_auto_login.isChecked()) {
					ckb_keep_pwd.setChecked(true);
				}
				break;
			case R.id.activity_login_tvregistered: //注册功能
				startActivityForResult(new Intent(this,RegisterActivity.class),2);
				break;
			case R.id.activity_login_forgotpwd: //忘记密码功能
				startActivity(new Intent(this,ForgetPwdActivity.class));
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLogin = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isLogin = false;
		// A pending login or version check is cancelled so its reply cannot reach allListener
		// after the screen is gone.
		if (allRequest != null) {
			allRequest.cancelRequest();
			allRequest = null;
		}
	}
}
