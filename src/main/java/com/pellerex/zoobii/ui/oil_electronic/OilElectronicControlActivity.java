/*
 * Lets an administrator choose a vehicle, set a relay password, and send a relay switch command (0
 * to cut, 1 to restore) to that vehicle's device by IMEI. The chosen vehicle is kept in MyApp's
 * selected-device slot, which both the plate label and the switch handlers read. Each action opens
 * an OilAndElePopup for the password and, on a non-empty entry, goes through controlReply or
 * modifyPassword. Those methods check admin rights and network, show a waiting dialog and send one
 * AllRequest. The shared allListener then tells the two responses apart by command key.
 */
package com.pellerex.zoobii.ui.oil_electronic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import com.pellerex.zoobii.utils.FBUtil;
import com.pellerex.zoobii.utils.FunctionType;

import java.util.ArrayList;
import java.util.List;

public class OilElectronicControlActivity extends BaseActivity {
    private TextView mTv_oil_electronic_car_num;
    private LinearLayout mLl_oil_electronic_setting_psd;
    private LinearLayout mLl_oil_electronic_break_off;
    private LinearLayout mLl_oil_electronic_turn_on;
    /**
     * One field is reused by all three password dialogs; each click replaces it, and each listener
     * dismisses through this field, so it always refers to the popup opened last.
     */
    private OilAndElePopup oilAndElePopup;
    /**
     * Written just before a switch request is sent (false for 0, true for 1) and read only when
     * the switch response arrives, to choose the success message.
     */
    private boolean isOilAndEle;
    /**
     * Holds the one outstanding request; each new request cancels the previous one first, and
     * onDestroy cancels whatever is left.
     */
    private AllRequest allRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_electronic_control);
        super.init("油电控制", true, "");
        bindViews();
    }

    private void bindViews() {
        mTv_oil_electronic_car_num = findViewById(R.id.tv_oil_electronic_car_num);
        mLl_oil_electronic_setting_psd = findViewById(R.id.ll_oil_electronic_setting_psd);
        mLl_oil_electronic_break_off = findViewById(R.id.ll_oil_electronic_break_off);
        mLl_oil_electronic_turn_on = findViewById(R.id.ll_oil_electronic_turn_on);

        // With no vehicle selected, hasDeviceSelected also shows its tip here, so the user sees it
        // once on opening the screen and the label falls back to the unset text.
        String plate = hasDeviceSelected() ? MyApp.getInstance().getSelectedDev().getNumber() : null;
        if (!TextUtils.isEmpty(plate)) {
            mTv_oil_electronic_car_num.setText("目标车牌:" + plate);
        } else {
            mTv_oil_electronic_car_num.setText("目标车牌:" + "未设置");
        }

        main_right_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                List<UserQuick.CardDetailedInfo> devInfo = MyApp.getInstance().DeviceList;

                List<UserQuick.CardDetailedInfo> targetList = new ArrayList<>();

                // 取得支持油电控制的车辆
                for (UserQuick.CardDetailedInfo dev : devInfo) {
                    // Only devices whose version allows the ReplayControl function are offered;
                    // the rest are left out of the list.
                    if (FunctionType.allowFunctionWithDeivceType(FunctionType.ReplayControl, dev.getDevVer())) {
                        targetList.add(dev);
                    }
                }

                DevListPopu carPopup = new DevListPopu(OilElectronicControlActivity.this, targetList, new DevResult() {

                    @Override
                    public void result(int position, UserQuick.CardDetailedInfo devInfo ) {
                        // The pick becomes the app-wide selection, so later switch requests use
                        // this device's IMEI rather than one captured when the popup opened.
                        MyApp.getInstance().setSelectedDev(devInfo);

                        if (!TextUtils.isEmpty(devInfo.getNumber())) {
                            mTv_oil_electronic_car_num.setText("目标车牌:" + devInfo.getNumber());
                        } else {
                            mTv_oil_electronic_car_num.setText("目标车牌:" + "未设置");
                        }
                    }
                });
                // The anchor view only supplies a window to attach to; the popup is centred with
                // no offset.
                carPopup.showAtLocation(mLl_oil_electronic_setting_psd, Gravity.CENTER, 0, 0);
            }
        });

        mLl_oil_electronic_setting_psd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the password needs admin rights but no selected vehicle, because
                // setRelayPwd is built from the password alone.
                if (!isAdmin()) {
                    return;
                }

                oilAndElePopup = new OilAndElePopup(OilElectronicControlActivity.this, new OilAndEleListener() {
                    @Override
                    public void onDissmissPopup(String targetString) {
                        // An empty entry keeps the popup open and shows a toast; only a non-empty
                        // one closes it and sends the request.
                        if (TextUtils.isEmpty(targetString)) {
                            CommonUtils.showToast(getApplicationContext(), "请在密码框内填写密码!");
                        } else {
                            oilAndElePopup.dismiss();
                            modifyPassword(targetString);
                        }
                    }
                });
                oilAndElePopup.initOilAndEleType();
                oilAndElePopup.showAtLocation(mLl_oil_electronic_setting_psd, Gravity.CENTER, 0, -120);
            }
        });

        mLl_oil_electronic_break_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdmin() || !hasDeviceSelected()) {
                    return;
                }

                oilAndElePopup = new OilAndElePopup(OilElectronicControlActivity.this, new OilAndEleListener() {
                    @Override
                    public void onDissmissPopup(String targetString) {
                        if (TextUtils.isEmpty(targetString)) {
                            CommonUtils.showToast(getApplicationContext(), "请在密码框内填写密码!");
                        } else {
                            oilAndElePopup.dismiss();
                            // Set before controlReply so that the response handler reports a cut
                            // rather than a restore; 0 is the cut value passed to setRelaySwitch.
                            isOilAndEle = false;
                            // The IMEI is read at confirm time from the current selection, which
                            // hasDeviceSelected confirmed when the popup was opened.
                            String imei = MyApp.getInstance().getSelectedDev().getImei();
                            controlReply(imei, targetString, 0);
                        }
                    }
                });
                oilAndElePopup.initOilAndEleType();

                oilAndElePopup.setTitle("断开油电");
                oilAndElePopup.setContent("请输入断开油电的密码");
                oilAndElePopup.showAtLocation(mLl_oil_electronic_break_off, Gravity.CENTER, 0, -120);
            }
        });

        mLl_oil_electronic_turn_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdmin() || !hasDeviceSelected()) {
                    return;
                }

                oilAndElePopup = new OilAndElePopup(OilElectronicControlActivity.this, new OilAndEleListener() {
                    @Override
                    public void onDissmissPopup(String targetString) {
                        if (TextUtils.isEmpty(targetString)) {
                            CommonUtils.showToast(getApplicationContext(), "请在密码框内填写密码!");
                        } else {
                            oilAndElePopup.dismiss();
                            // Mirrors the cut handler with true and switch value 1, so a
                            // successful response is reported as a restore.
                            isOilAndEle = true;
                            String imei = MyApp.getInstance().getSelectedDev().getImei();
                            controlReply(imei, targetString, 1);
                        }
                    }
                });
                oilAndElePopup.initOilAndEleType();

                oilAndElePopup.setTitle("恢复油电");
                oilAndElePopup.setContent("请输入恢复油电的密码");
                oilAndElePopup.showAtLocation(mLl_oil_electronic_turn_on, Gravity.CENTER, 0, -120);
            }
        });
    }

    /**
     * Returns CommonUtils.isAdmin() and shows the no-permission toast when it is false. Handlers
     * check first, so the later check in the request methods rarely shows a second toast.
     */
    private boolean isAdmin() {
        boolean isAdmin = true;
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(this, "该账户无操作权限");
            isAdmin = false;
        }

        return isAdmin;
    }

    /**
     * The order is admin check, network check, waiting dialog, cancel the old request, then send.
     * A failed check returns before any dialog opens, so nothing is left to dismiss.
     */
    private void controlReply(String imei, String relayPwd, int isTurnOn) {
        if (!isAdmin()) {
            return;
        }

        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
            return;
        }

        showWaitingDialog(this, "正在请求...");
        if (null != allRequest) {
            // The old request is cancelled before the field is overwritten, since afterwards
            // neither this method nor onDestroy could reach it.
            allRequest.cancelRequest();
        }

        allRequest = new AllRequest();
        // The command key registered here is the nCmd the shared listener switches on to parse the
        // right response type.
        allRequest.setAllListener(DictateKey.KControl_Oil_And_Electronic_PassWord, allListener);
        allRequest.requestWithPackage(AllRequestData.setRelaySwitch(imei, relayPwd, isTurnOn));
    }

    private void modifyPassword(String relayPwd) {
        if (!isAdmin()) {
            return;
        }

        if (!CommonUtils.isNetworkAvailable(MyApp.getInstance())) {
            CommonUtils.showToast(MyApp.getInstance(), getString(R.string.network_hints));
            return;
        }

        // Same sequence as controlReply, but with the set-password command key and a payload
        // carrying only the password.
        showWaitingDialog(this, "设置密码中...");
        if (null != allRequest) {
            allRequest.cancelRequest();
        }

        allRequest = new AllRequest();
        allRequest.setAllListener(DictateKey.KSet_Oil_And_Electronic_PassWord, allListener);
        allRequest.requestWithPackage(AllRequestData.setRelayPwd(relayPwd));
    }

    /**
     * One listener serves both commands; an nCmd matching neither key closes the dialog and does
     * nothing else.
     */
    FBAllListener allListener = new FBAllListener() {

        @Override
        public void onSuccessedResponse(int nCmd, byte[] data) {
            // The dialog is closed before parsing, so it goes away even when parseFrom throws.
            dismissWaitingDialog();
            try {
                // 160: 设置密码, 161: 油电开关
                if (nCmd == DictateKey.KSet_Oil_And_Electronic_PassWord) {
                    User.SetRelayPwdResponse response = User.SetRelayPwdResponse.parseFrom(data);
                    int code = response.getCode().getNumber();
                    // Any code other than E_REQUEST_OK is shown as the text
                    // FBConstants.getErrorText returns for it.
                    if (code == FBConstants.E_REQUEST_OK) {
                        CommonUtils.showToast(OilElectronicControlActivity.this, "设置密码成功!");
                    } else {
                        CommonUtils.showToast(OilElectronicControlActivity.this, FBConstants.getErrorText(code));
                    }
                } else if (nCmd == DictateKey.KControl_Oil_And_Electronic_PassWord) {
                    User.RelaySwitchResponse relaySwitchResponse = User.RelaySwitchResponse.parseFrom(data);
                    int code = relaySwitchResponse.getCode().getNumber();
                    if (code == FBConstants.E_REQUEST_OK) {
                        // The message depends on the last handler that set the flag, so it matches
                        // the request only if no other switch was confirmed in between.
                        if (isOilAndEle) {
                            CommonUtils.showToast(OilElectronicControlActivity.this, "恢复油电成功!");
                        } else {
                            CommonUtils.showToast(OilElectronicControlActivity.this, "断开油电成功!");
                        }
                    } else {
                        CommonUtils.showToast(OilElectronicControlActivity.this, FBConstants.getErrorText(code));
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // A parse failure is only logged; the user gets no toast, and the waiting dialog
                // is already closed.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailResponse(String error) {
            dismissWaitingDialog();
            // On a transport failure the error string is shown as it arrives.
            CommonUtils.showToast(OilElectronicControlActivity.this, error);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops an outstanding request after the activity is gone.
        if (null != allRequest) {
            allRequest.cancelRequest();
        }
    }

    /**
     * Returns whether MyApp has a selected device. When it does not, it shows a tip on every call,
     * so each guarded click without a vehicle also explains why nothing happened.
     */
    private boolean hasDeviceSelected() {
        boolean isSelectDevice = false;
        UserQuick.CardDetailedInfo mCardDetailedInfo = MyApp.getInstance().getSelectedDev();
        if (mCardDetailedInfo != null) {
            isSelectDevice = true;
        } else {
            FBUtil.showTipView(this, "只有先在主界面选择一辆车才可以进行油电控制!");
        }
        return isSelectDevice;
    }
}
