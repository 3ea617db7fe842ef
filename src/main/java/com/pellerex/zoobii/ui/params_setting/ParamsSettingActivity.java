/*
 * Shows and edits the parameters of one tracked device. onCreate binds the views, and bindViews
 * then takes the selected device from MyApp, sets which rows are visible for its version string
 * and asks the server for its parameters. Both the fetch and the save go through the single
 * allRequest field and report back to allListener, which picks a branch by command key. A
 * successful fetch fills the form through initCurrentDeviceParams, and a successful save closes
 * the screen. The monitor-number row opens SettingListenPhonePopup, whose result returns through
 * phonebookListener, and the action-bar icon opens a device list that reloads the form for another
 * device.
 */
package com.pellerex.zoobii.ui.params_setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.interfas.DevResult;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequest;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.ui.track.DevListPopu;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FunctionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * 该Activtiy提供：
 * 1.获取用户当前设备的参数设置
 * 2.更新参数
 */
public class ParamsSettingActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView mTv_params_setting_device_num; // 设备号码
    private TextView mTv_params_setting_car_num; // 车牌号码
    private EditText mEt_params_setting_sim_num; // SIM卡号输入框
    private TextView mTv_params_setting_listen_phone;// 已设置的监听电话
    private LinearLayout llSpeed;
    private EditText mEt_params_setting_over_speed; // 超速
    private Button mBtn_params_setting_save; // 保存按钮
    private DevListPopu carPopup;// 用于显示车辆列表
    private LinearLayout ll_params_setting_monitor_number;
    private EditText etDelicacy;//灵敏度
    private LinearLayout llCenterPhone;//中心号码布局
    private EditText etCenterPhone;//中心号码

    /**
     * Holds the latest request. Each fetch or save calls cancelRequest on the previous instance
     * before replacing it, so the fetch and the save share this one field.
     */
    private AllRequest allRequest;
    /**
     * Filled from CommonUtils.getDisplayPx. Only element 0 is read, and a third of it becomes the
     * vertical offset of the monitor-number popup.
     */
    private int[] displayPx;
    /**
     * The device selected in MyApp when the screen was built. Switching vehicles through the list
     * does not reassign it.
     */
    private UserQuick.CardDetailedInfo devInfo;
    /**
     * Monitor numbers split from the fetched phonebook or returned by the popup. It stays null
     * until one of those fills it.
     */
    private List<String> phoneArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params_setting);

        super.init("参数设置", true, "");
        // Binding also starts the first parameter fetch, so it must run after setContentView;
        // otherwise findViewById would return null.
        bindViews();
    }

    /**
     * Copies a fetched SetingparamInfo into the form. It is called only from allListener after a
     * successful fetch reply.
     */
    private void initCurrentDeviceParams(User.SetingparamInfo paramsInfo) {
        mTv_params_setting_device_num.setText(paramsInfo.getImei());

        // An empty plate clears the text and shows the "not set" hint instead.
        if (TextUtils.isEmpty(paramsInfo.getNum())) {
            mTv_params_setting_car_num.setText("");
            mTv_params_setting_car_num.setHint("未设置");
        } else {
            mTv_params_setting_car_num.setText(paramsInfo.getNum());
        }

        mEt_params_setting_sim_num.setText(paramsInfo.getSim());
        if (!TextUtils.isEmpty(paramsInfo.getSim())) {
            // Moves the cursor to the end of the SIM number so that editing continues after the
            // existing digits.
            mEt_params_setting_sim_num.setSelection(paramsInfo.getSim().length());
        }

        // The filtered phonebook is shown as one comma-joined string, and each part is also
        // stored. For example, "111,222" becomes two entries.
        String phonebook = CommonUtils.filterPhoneBookString(paramsInfo.getPhonebook());
        if (!TextUtils.isEmpty(phonebook)) {
            mTv_params_setting_listen_phone.setText(phonebook);
            String[] strArr = phonebook.split(",");
            phoneArray = new ArrayList<>();
            for (int i = 0; i < strArr.length; i++) {
                phoneArray.add(strArr[i]);
            }
        } else {
            // With no phonebook, phoneArray keeps whatever value it had before.
            mTv_params_setting_listen_phone.setText("");
        }


        // The integer is turned into text, so an unset speed shows as "0". A save then sends 0,
        // which the validation accepts.
        mEt_params_setting_over_speed.setText(paramsInfo.getSpeeding() + "");

        etDelicacy.setText(paramsInfo.getDelicacy() + "");

        etCenterPhone.setText(paramsInfo.getCenterPhone());
    }

    /**
     * Looks up the selected device and the views, wires the click listeners, then adjusts row
     * visibility and fetches parameters for that device.
     */
    private void bindViews() {
        devInfo = MyApp.getInstance().getSelectedDev();
        displayPx = CommonUtils.getDisplayPx(this);

        mTv_params_setting_device_num = findViewById(R.id.tv_params_setting_device_num);
        mTv_params_setting_car_num = findViewById(R.id.tv_params_setting_car_num);
        mEt_params_setting_sim_num = findViewById(R.id.et_params_setting_sim_num);
        mTv_params_setting_listen_phone = findViewById(R.id.tv_params_setting_listen_phone);
        llSpeed = findViewById(R.id.ll_params_setting_speed);
        mEt_params_setting_over_speed = findViewById(R.id.et_params_setting_over_speed);
        mBtn_params_setting_save = findViewById(R.id.btn_params_setting_save);
        ll_params_setting_monitor_number = findViewById(R.id.ll_params_setting_monitor_number);
        llCenterPhone = findViewById(R.id.ll_params_setting_centerPhone);
        etDelicacy = findViewById(R.id.params_setting_etDelicacy);
        etCenterPhone = findViewById(R.id.params_setting_etCenterPhone);


        mTv_params_setting_listen_phone.setOnClickListener(this);
        mBtn_params_setting_save.setOnClickListener(this); // 保存
        main_right_iv.setOnClickListener(this);   //切换车辆

        // Visibility is set before the fetch starts, so the rows match the device while the
        // waiting dialog is shown.
        supportFunction(devInfo.getDevVer());
        getParmsSettingInfo(devInfo.getImei());
    }

    /**
     * 检测是否有相应的设置权限，超速设置，监听号码设置，中心号码设置
     *
     * @param devType 设备型号
     */
    public void supportFunction(String devType) {
        // FunctionType decides from the version string whether the monitor-number and speeding
        // rows appear.
        if (!FunctionType.allowFunctionWithDeivceType(
                FunctionType.Liston2Device, devType)) {
            ll_params_setting_monitor_number
                    .setVisibility(View.GONE);
        } else {
            ll_params_setting_monitor_number
                    .setVisibility(View.VISIBLE);
        }

        if (!FunctionType.allowFunctionWithDeivceType(
                FunctionType.Speeding, devType)) {
            llSpeed.setVisibility(View.GONE);
        } else {
            llSpeed.setVisibility(View.VISIBLE);
        }

        // The center-phone row is chosen here by the string alone: it shows when the version
        // contains "_P", "_E" or "M1", or equals "D3A", "D3_B" or "D3C". So "X_P1" shows it and
        // "D3" hides it.
        if (devType.contains("_P") || devType.contains("_E")
                || devType.equals("D3A") || devType.equals("D3_B") || devType.equals("D3C") || devType.contains("M1")) {
            llCenterPhone.setVisibility(View.VISIBLE);
        } else {
            llCenterPhone.setVisibility(View.GONE);
        }


    }

    /**
     * Validates the form and sends every field in one request. The checks run in order (admin,
     * network, speed, sensitivity), and the first failure shows a toast and returns without
     * sending.
     */
    private void requestParamsSetting() {
        // 判断当前账号是否是管理员
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(ParamsSettingActivity.this,
                    "该账户无操作权限");
            return;
        }

        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            CommonUtils.showToast(getApplicationContext(),
                    "未连接网络,请检查网络后操作!");
            return;
        }

        // The IMEI comes from the text the last fetch filled in, so the save targets the device
        // loaded most recently, not devInfo.
        String imei = mTv_params_setting_device_num.getText().toString().trim();
        String phoneNum = mTv_params_setting_listen_phone.getText().toString()
                .trim();
        // Unlike the other fields, the SIM number is sent untrimmed.
        String simNum = mEt_params_setting_sim_num.getText().toString();
        String carNum = mTv_params_setting_car_num.getText().toString().trim();

        String overSpeedStr = mEt_params_setting_over_speed.getText().toString().trim();
        int overSpeed = 0;
        if (!TextUtils.isEmpty(overSpeedStr) && TextUtils.isDigitsOnly(overSpeedStr)) {
            overSpeed = overSpeedStr.length() > 9 ? Integer.MAX_VALUE : Integer.valueOf(overSpeedStr);
            // Speeds from 10 to 190 are accepted, and 0 is also allowed. Empty or non-digit input
            // (such as "-5") skips this check and sends 0. Over nine digits is out of range.
            if ((overSpeed < 10 || overSpeed > 190) && overSpeed != 0) {
                CommonUtils.showToast(ParamsSettingActivity.this,
                        "超速设置不合法");
                return;
            }
        }

        String delicacyStr = etDelicacy.getText().toString().trim();
        int delicacy = 0;
        // Same scheme as the speed: 0 or 10 to 255 is accepted. "300" shows a toast and stops, and
        // "abc" skips the check and sends 0.
        if (!TextUtils.isEmpty(delicacyStr) && TextUtils.isDigitsOnly(delicacyStr)) {
            delicacy = delicacyStr.length() > 9 ? Integer.MAX_VALUE : Integer.valueOf(delicacyStr);
            if ((delicacy < 10 || delicacy > 255) && delicacy != 0) {
                CommonUtils.showToast(ParamsSettingActivity.this, "灵敏度设置不合法");
                return;
            }
        }

        String centerPhone = etCenterPhone.getText().toString().trim();

        // Turns the comma-joined numbers into JSON array text. For example, "111,222" becomes
        // ["111","222"]. An empty field is sent as an empty string.
        if (!TextUtils.isEmpty(phoneNum)) {
            String[] strArr = phoneNum.split(",");
            JSONArray phoneArr = new JSONArray();
            for (int i = 0; i < strArr.length; i++) {
                phoneArr.put(strArr[i]);
            }
            phoneNum = phoneArr.toString();
        }

        // The dialog appears only after every check has passed, so the early returns above never
        // leave a dialog open.
        showWaitingDialog(this, "设置参数中");
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        // Registering under the save command key routes the reply to the KCommandSettingParams
        // branch of allListener.
        allRequest.setAllListener(DictateKey.KCommandSettingParams, allListener);

        allRequest.requestWithPackage(AllRequestData.SetDeviceSomeInfo(imei, carNum, simNum, phoneNum, overSpeed, delicacy, centerPhone));
    }


    /**
     * Fetches the parameters for one IMEI. It is used at start-up and after each vehicle switch,
     * and the reply goes to the KCommand_Parameter_Setting branch.
     */
    private void getParmsSettingInfo(String curDevImei) {
        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(),
                    getString(R.string.network_hints));
            return;
        }

        showWaitingDialog(this, "正在获取参数信息");
        if (allRequest != null) {
            allRequest.cancelRequest();
        }
        allRequest = new AllRequest();
        allRequest.setAllListener(DictateKey.KCommand_Parameter_Setting, allListener);

        allRequest.requestWithPackage(AllRequestData.getSettingParam(curDevImei));
    }


    /**
     * 完成电话簿设置的监听
     */
    private OnCompletePhonebookListener phonebookListener = new OnCompletePhonebookListener() {

        // Receives the popup's list and rebuilds the comma-joined text. For example, ["111","222"]
        // gives "111,222", and a null list clears the field.
        @Override
        public void onCompletePhonebook(List<String> phoneList) {
            phoneArray = phoneList;
            if (phoneArray == null) {
                mTv_params_setting_listen_phone.setText("");
            } else {
                StringBuilder sb = new StringBuilder();
                for (String phone : phoneList) {
                    sb.append(String.format(Locale.CHINA, "%s,", phone));
                }
                // An empty list leaves sb empty, so the field keeps its previous text. A list
                // holding only "" gives ",", whose length 1 also leaves the text unchanged.
                if (sb.length() > 1) {
                    sb.deleteCharAt(sb.length() - 1);
                    mTv_params_setting_listen_phone.setText(sb.toString());
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_params_setting_save://保存
                requestParamsSetting();
                break;

            case R.id.tv_params_setting_listen_phone://监听电话

                // The popup receives the current comma-joined text, so it starts from the numbers
                // already shown.
                popuPhone = new SettingListenPhonePopup(ParamsSettingActivity.this,
                        phonebookListener, mTv_params_setting_listen_phone.getText().toString());
                // Anchored to the top center of the window, offset downward by a third of
                // displayPx[0].
                popuPhone.showAtLocation(mTv_params_setting_device_num, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, displayPx[0] / 3);

                break;

            case R.id.actionbar_main_right_iv://切换车辆

                // Lists MyApp's device list. Picking one re-runs the visibility checks and the
                // fetch for that device.
                carPopup = new DevListPopu(ParamsSettingActivity.this, MyApp.getInstance().DeviceList,
                        new DevResult() {

                            @Override
                            public void result(int position, UserQuick.CardDetailedInfo dev) {
                                supportFunction(dev.getDevVer());
                                getParmsSettingInfo(dev.getImei());
                                // The device list entry provides a plate number straight away. The
                                // fetched response overwrites it once it arrives.
                                if (!TextUtils.isEmpty(dev.getNumber())) {
                                    mTv_params_setting_car_num.setText(dev.getNumber());
                                } else {
                                    mTv_params_setting_car_num.setText("");
                                    mTv_params_setting_car_num.setHint("未设置");
                                }
                            }
                        });
                carPopup.showAtLocation(mEt_params_setting_sim_num, Gravity.CENTER, 0, 0);

                break;
            default:
                break;
        }
    }


    /**
     * Handles replies for each command key this screen can receive. The dialog is dismissed first,
     * whatever the command.
     */
    FBAllListener allListener = new FBAllListener() {
        @Override
        public void onSuccessedResponse(int cmd, byte[] body) {
            dismissWaitingDialog();
            try {
                // A fetch reply fills the form only when its code equals E_REQUEST_OK; any other
                // code shows FBConstants' error text and leaves the form as it was.
                if (cmd == DictateKey.KCommand_Parameter_Setting) {
                    // 获取设备参数
                    User.GetSetingparamInfoResponse paramsResponse = User.GetSetingparamInfoResponse.parseFrom(body);
                    int paramsCode = paramsResponse.getCode().getNumber();
                    if (paramsCode == FBConstants.E_REQUEST_OK) {
                        initCurrentDeviceParams(paramsResponse.getData());
                    } else {
                        CommonUtils.showToast(ParamsSettingActivity.this,
                                FBConstants.getErrorText(paramsCode));
                    }
                } else if (cmd == DictateKey.KCommandSettingParams) {
                    // 设置参数
                    User.SetDeviceSomeInfoResponse res = User.SetDeviceSomeInfoResponse
                            .parseFrom(body);

                    boolean result = res.getCode().getNumber() == FBConstants.E_REQUEST_OK;

                    if (result) {
                        CommonUtils.showToast(ParamsSettingActivity.this,
                                "设置成功!");
                        // A successful save closes the screen, so the form is not reloaded
                        // afterwards.
                        finish();
                    } else {
                        CommonUtils.showToast(ParamsSettingActivity.this,
                                FBConstants.getErrorText(res.getCode().getNumber()));
                    }
                } else if (cmd == DictateKey.KCommand_UpdataParameter_Setting) {
                    // 更新参数
                    User.updateparamReresponse res = User.updateparamReresponse.parseFrom(body);

                    // Handled like the save reply: on success it shows a toast and finishes,
                    // otherwise it shows the server's error text.
                    boolean result = res.getCode().getNumber() == FBConstants.E_REQUEST_OK;

                    if (result) {
                        CommonUtils.showToast(ParamsSettingActivity.this,
                                "设置成功!");
                        finish();
                    } else {
                        CommonUtils.showToast(ParamsSettingActivity.this,
                                FBConstants.getErrorText(res.getCode().getNumber()));
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // A body that fails to parse is only logged. The dialog is already gone, and the
                // user sees no message.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailResponse(String errorStr) {
            // On a transport failure the dialog closes and the error string is shown as given.
            dismissWaitingDialog();
            CommonUtils.showToast(ParamsSettingActivity.this, errorStr);

        }
    };

    /**
     * Replaced with a new popup each time the monitor-number row is tapped.
     */
    SettingListenPhonePopup popuPhone;
}
