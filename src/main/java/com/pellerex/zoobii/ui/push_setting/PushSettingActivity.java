/*
 * Builds one checkbox per alarm type, with the array index equal to the alarm id, and asks for the
 * current switches on start. The answer checks the ids that are on. Save sends the ids of every
 * checked box. Both answers return through onAnswer, split by command.
 */
package com.pellerex.zoobii.ui.push_setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.AlarmType;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 开关设置: the selected device's alarm push switches, one per AlarmType, loaded (183) and saved (184).
 */
public class PushSettingActivity extends BaseActivity {
    /**
     * Sized like AlarmType.NAMES so index equals alarm id. Slot 0 (no alarm) is left null and
     * every loop starts at 1.
     */
    private CheckBox[] switches = new CheckBox[AlarmType.NAMES.length];
    private UserQuick.CardDetailedInfo dev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        super.init("开关设置", false, "");
        dev = MyApp.getInstance().getSelectedDev();
        if (dev == null) {
            CommonUtils.showToast(this, "请选择一辆车!");
            finish();
            return;
        }
        LinearLayout ll = findViewById(R.id.push_setting_llSwitches);
        // Starts at 1 so no box is made for id 0, whose name is empty.
        for (int i = 1; i < AlarmType.NAMES.length; i++) {
            switches[i] = new CheckBox(this);
            switches[i].setText(AlarmType.NAMES[i]);
            ll.addView(switches[i]);
        }
        findViewById(R.id.push_setting_btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        send(DictateKey.KCommand_Push_Setting, AllRequestData.getPushSwitch(dev.getImei()), "正在获取开关设置");
    }

    private void save() {
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(this, "该账户无操作权限");
            return;
        }
        List<Integer> on = new ArrayList<>();
        // Collects checked ids, e.g. boxes 1 and 4 checked give [1, 4]; no box checked sends an
        // empty list.
        for (int i = 1; i < switches.length; i++) {
            if (switches[i].isChecked()) {
                on.add(i);
            }
        }
        send(DictateKey.KCommand_Push_Setting_Set, AllRequestData.setPushSwitch(dev.getImei(), on), "设置中...");
    }

    private void send(int cmd, byte[] data, String tip) {
        sendRequest(cmd, data, tip, this::onAnswer);
    }

    private void onAnswer(int cmd, byte[] data) throws InvalidProtocolBufferException {
        if (cmd == DictateKey.KCommand_Push_Setting) {
            User.PushSwitchResponse res = User.PushSwitchResponse.parseFrom(data);
            if (codeOk(res.getCode().getNumber())) {
                // Only checks boxes and never unchecks them, which relies on every box starting
                // unchecked on a new screen.
                for (User.AlarmKind kind : res.getData().getOnList()) {
                    // Ids 0 and those past the last box are ignored, so an unknown kind from the
                    // server is skipped.
                    if (kind.getNumber() > 0 && kind.getNumber() < switches.length) {
                        switches[kind.getNumber()].setChecked(true);
                    }
                }
            }
        } else if (codeOk(User.NomalResponse.parseFrom(data).getCode().getNumber())) {
            CommonUtils.showToast(this, "设置成功!");
        }
    }
}
