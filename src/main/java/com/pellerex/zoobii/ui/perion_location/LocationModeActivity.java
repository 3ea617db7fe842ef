/*
 * Builds one radio button per entry of the control_location_modes array, so a button's index is
 * the mode number both sent and received. onCreate asks for the current setting at once; the
 * answer checks the matching button and fills the interval. Save reads the checked index and the
 * interval text and sends them. Both answers come back through onAnswer, which tells them apart by
 * command.
 */
package com.pellerex.zoobii.ui.perion_location;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

/**
 * 定位模式: the selected device's location mode (0-3) and interval in minutes, queried (210) and set (209).
 */
public class LocationModeActivity extends BaseActivity {
    /**
     * Index i is mode i, and the length follows the string array, not a fixed count.
     */
    private RadioButton[] modes;
    private EditText etInterval;
    /**
     * Read once in onCreate; every request sends this device's IMEI.
     */
    private UserQuick.CardDetailedInfo dev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_mode);
        super.init("定位模式", false, "");
        // Without a device the screen closes before any view or request is set up, so save and
        // onAnswer never run with modes unset.
        dev = MyApp.getInstance().getSelectedDev();
        if (dev == null) {
            CommonUtils.showToast(this, "请选择一辆车!");
            finish();
            return;
        }
        RadioGroup rg = findViewById(R.id.location_mode_rg);
        String[] names = getResources().getStringArray(R.array.control_location_modes);
        modes = new RadioButton[names.length];
        for (int i = 0; i < names.length; i++) {
            modes[i] = new RadioButton(this);
            // RadioGroup keeps a single choice by view id, so each button needs its own id before
            // it is added.
            modes[i].setId(View.generateViewId());
            modes[i].setText(names[i]);
            rg.addView(modes[i]);
        }
        etInterval = findViewById(R.id.location_mode_etInterval);
        findViewById(R.id.location_mode_btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        send(DictateKey.Kcommand_QueryLocationMode, AllRequestData.getLocationMode(dev.getImei()), "正在获取定位模式");
    }

    private void save() {
        // Checked before any input is read, so a non-admin account sends nothing.
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(this, "该账户无操作权限");
            return;
        }
        // -1 means no button is checked; the group allows at most one.
        int mode = -1;
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].isChecked()) {
                mode = i;
            }
        }
        String intervalStr = etInterval.getText().toString().trim();
        // An empty interval, or one with any non-digit such as "-5" or "1.5", is rejected before
        // parseInt.
        if (mode < 0 || TextUtils.isEmpty(intervalStr) || !TextUtils.isDigitsOnly(intervalStr)) {
            CommonUtils.showToast(this, "请选择定位模式并填写间隔");
            return;
        }
        send(DictateKey.Kcommand_SetLocationMode, AllRequestData.setLocationMode(dev.getImei(), mode, Integer.parseInt(intervalStr)), "设置中...");
    }

    private void send(int cmd, byte[] data, String tip) {
        // Both the query and the save share onAnswer, which branches on cmd.
        sendRequest(cmd, data, tip, this::onAnswer);
    }

    private void onAnswer(int cmd, byte[] data) throws InvalidProtocolBufferException {
        // Only the query is told apart; any other command's body is read as a NomalResponse, the
        // answer to a save.
        if (cmd == DictateKey.Kcommand_QueryLocationMode) {
            User.LocationModeResponse res = User.LocationModeResponse.parseFrom(data);
            if (codeOk(res.getCode().getNumber())) {
                int mode = res.getData().getMode();
                // A mode outside the buttons' range leaves every button as it was.
                if (mode >= 0 && mode < modes.length) {
                    modes[mode].setChecked(true);
                }
                etInterval.setText(String.valueOf(res.getData().getInterval()));
            }
        } else if (codeOk(User.NomalResponse.parseFrom(data).getCode().getNumber())) {
            CommonUtils.showToast(this, "设置成功!");
        }
    }
}
