/*
 * Lists the selected device's periodic location entries, one row each, and lets an admin add,
 * change or delete them in a dialog. Every request goes through send, and every answer returns to
 * onAnswer. A list answer rebuilds the rows from periods. Any other answer is a change, and when
 * it succeeded or was saved for later, load fetches the list again, so the rows follow the server.
 */
package com.pellerex.zoobii.ui.perion_location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.proto.UserQuick;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时定位: the selected device's periodic location entries, listed (171), added (169), changed (170)
 * and deleted (172). A tap on an entry edits or deletes it; the title's right text adds one.
 */
public class PerionLocationListActivity extends BaseActivity {
    private ListView lv;
    private View tvEmpty;
    /**
     * Holds the entries behind the rows in the same order, so a row's position indexes this list;
     * it is replaced on each list answer.
     */
    private List<User.PerionLocation> periods = new ArrayList<>();
    private UserQuick.CardDetailedInfo dev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perion_location);
        super.init("定时定位", false, "添加");
        dev = MyApp.getInstance().getSelectedDev();
        if (dev == null) {
            CommonUtils.showToast(this, "请选择一辆车!");
            finish();
            return;
        }
        lv = findViewById(R.id.perion_location_lv);
        tvEmpty = findViewById(R.id.perion_location_tvEmpty);
        // main_right_tv is the title's right text set to "添加" by init; tapping it opens an empty
        // dialog.
        main_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(null);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because the adapter rows are built from periods in the same loop order.
                showEditDialog(periods.get(position));
            }
        });
        load();
    }

    private void load() {
        send(DictateKey.KCommand_Get_Perion_Location, AllRequestData.getPerionLocation(dev.getImei()), "正在获取定时定位");
    }

    /** Adds an entry when old is null, else changes or deletes old. */
    private void showEditDialog(final User.PerionLocation old) {
        // The check blocks opening the dialog at all, so a non-admin account cannot view an
        // entry's fields this way either.
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(this, "该账户无操作权限");
            return;
        }
        View view = View.inflate(this, R.layout.dialog_perion_location, null);
        final EditText etStart = view.findViewById(R.id.perion_location_etStart);
        final EditText etEnd = view.findViewById(R.id.perion_location_etEnd);
        final EditText etInterval = view.findViewById(R.id.perion_location_etInterval);
        // Prefills from the tapped entry; an add starts with all three fields empty.
        if (old != null) {
            etStart.setText(old.getStartTime());
            etEnd.setText(old.getEndTime());
            etInterval.setText(String.valueOf(old.getInterval()));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(old == null ? "添加定时定位" : "修改定时定位").setView(view)
                .setNegativeButton(R.string.views_cancel, null)
                .setPositiveButton(R.string.views_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String start = etStart.getText().toString().trim();
                        String end = etEnd.getText().toString().trim();
                        String intervalStr = etInterval.getText().toString().trim();
                        // An empty interval or one with a non-digit is sent as 0. Start and end go
                        // out as typed, without checks.
                        int interval = !TextUtils.isEmpty(intervalStr) && TextUtils.isDigitsOnly(intervalStr) ? Integer.parseInt(intervalStr) : 0;
                        if (old == null) {
                            send(DictateKey.KCommand_Add_Perion_Location, AllRequestData.addPerionLocation(dev.getImei(), start, end, interval), "设置中...");
                        } else {
                            // A change keeps the old entry's id, so the server replaces that entry
                            // instead of adding one.
                            send(DictateKey.KCommand_Update_Perion_Location, AllRequestData.updatePerionLocation(dev.getImei(), old.getId(), start, end, interval), "设置中...");
                        }
                    }
                });
        // Delete is offered only when an existing entry was tapped.
        if (old != null) {
            builder.setNeutralButton(R.string.views_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    send(DictateKey.KCommand_Delete_Perion_Location, AllRequestData.delPerionLocation(dev.getImei(), old.getId()), "删除中...");
                }
            });
        }
        builder.show();
    }

    private void send(int cmd, byte[] data, String tip) {
        sendRequest(cmd, data, tip, this::onAnswer);
    }

    private void onAnswer(int cmd, byte[] data) throws InvalidProtocolBufferException {
        if (cmd == DictateKey.KCommand_Get_Perion_Location) {
            User.PerionLocationResponse res = User.PerionLocationResponse.parseFrom(data);
            // On a failed list answer the old rows and periods stay as they were.
            if (!codeOk(res.getCode().getNumber())) {
                return;
            }
            periods = res.getDataList();
            List<String> rows = new ArrayList<>();
            for (User.PerionLocation p : periods) {
                // Each row shows start, end and interval; an entry with interval 30 reads "start -
                // end  每30分钟".
                rows.add(p.getStartTime() + " - " + p.getEndTime() + "  每" + p.getInterval() + "分钟");
            }
            lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            // The empty hint is shown only when the answer has no entries.
            tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }
        // Add, change and delete answers all arrive here and are read as a NomalResponse.
        int code = User.NomalResponse.parseFrom(data).getCode().getNumber();
        if (codeOk(code)) {
            CommonUtils.showToast(this, "设置成功!");
        }
        // 418: saved, but the offline device may apply it later.
        if (code == FBConstants.E_REQUEST_OK || code == FBConstants.E_LOOPLOC_NOT_EFFECT) {
            // Reloading refreshes the rows after any successful add, change or delete.
            load();
        }
    }
}
