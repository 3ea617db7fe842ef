package com.pellerex.zoobii.ui.ask_record;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.pellerex.zoobii.R;
import com.pellerex.zoobii.adapter.RecordAdapter;
import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.RecordPlayResult;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.net.AllRequestData;
import com.pellerex.zoobii.net.RealTimeRecordRequest;
import com.pellerex.zoobii.net.RecordRequest;
import com.pellerex.zoobii.proto.User;
import com.pellerex.zoobii.sql.RecordBeanDao;
import com.pellerex.zoobii.ui.BaseActivity;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 录音: live recording of the selected device (193, stop 216), fetching its recording file (195),
 * and the recordings kept on the phone, played and deleted from the list. Admins only.
 */
public class AskRecordActivity extends BaseActivity implements View.OnClickListener,
        FBAllListener, RecordPlayResult {

    private TextView tvState;
    private ListView lvRecord;
    private String imei;
    private RealTimeRecordRequest realTimeRequest;
    private RecordRequest recordRequest;
    private List<RecordModel> recordList = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private String playing = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_record);
        super.init("录音", false, "");
        if (!CommonUtils.isAdmin()) {
            CommonUtils.showToast(mContext, "该账户无操作权限");
            finish();
            return;
        }
        imei = MyApp.getInstance().getSelectedDev().getImei();
        tvState = findViewById(R.id.ask_record_tvState);
        lvRecord = findViewById(R.id.ask_record_lv);
        tvState.setText(MyApp.getInstance().getSelectedDev().getNumber());
        findViewById(R.id.ask_record_btnStart).setOnClickListener(this);
        findViewById(R.id.ask_record_btnStop).setOnClickListener(this);
        findViewById(R.id.ask_record_btnFetch).setOnClickListener(this);
        loadRecords();
    }

    /**
     * The device's rows in RecordBeanDao whose files are still there, after adding a row for each
     * of its files in FileUtil's folder that has none (a recording cut off before its sixth part).
     */
    private void loadRecords() {
        RecordBeanDao dao = RecordBeanDao.getInstance(mContext);
        List<String> known = new ArrayList<>();
        for (RecordModel m : dao.getRecordListByImei(imei)) {
            known.add(m.getPath());
        }
        File[] files = new FileUtil().isJudgeSD("").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith(imei + "_") && !known.contains(files[i].getPath())) {
                dao.createRecordDBBean(new RecordModel(imei, files[i].getName(), files[i].getPath()));
            }
        }
        recordList.clear();
        for (RecordModel m : dao.getRecordListByImei(imei)) {
            if (new File(m.getPath()).exists()) {
                recordList.add(m);
            }
        }
        lvRecord.setAdapter(new RecordAdapter(mContext, recordList, this, playing));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ask_record_btnStart:
                if (realTimeRequest != null) {
                    CommonUtils.showToast(mContext, "正在录音");
                    return;
                }
                realTimeRequest = new RealTimeRecordRequest(this);
                realTimeRequest.requestWithPackage(AllRequestData.startRecord(imei));
                showWaitingDialog(mContext, "正在请求录音...");
                break;
            case R.id.ask_record_btnStop:
                if (realTimeRequest == null) {
                    CommonUtils.showToast(mContext, "当前没有录音");
                    return;
                }
                realTimeRequest.sendPkg(AllRequestData.stopRecord(imei));
                break;
            case R.id.ask_record_btnFetch:
                // The file named when the last live recording ended or broke off, else the latest.
                String name = (String) CommonUtils.getPreference(DictateKey.isDownloadRecord, String.class);
                if (!name.startsWith(imei + "_")) {
                    name = "";
                }
                recordRequest = new RecordRequest();
                recordRequest.setAllListener(DictateKey.Kcommand_DataRecord, this, TextUtils.isEmpty(name)
                        ? imei + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".amr" : name);
                recordRequest.requestWithPackage(AllRequestData.getRecordFile(imei, name));
                showWaitingDialog(mContext, "正在下载录音...");
                break;
        }
    }

    @Override
    public void onSuccessedResponse(int cmd, byte[] body) {
        dismissWaitingDialog();
        if (cmd == DictateKey.Kcommand_DataRecord) {
            // A finished live recording or a fetched file: its path.
            File file = new File(new String(body));
            if (file.length() == 0) {
                file.delete();
                CommonUtils.showToast(mContext, "没有录音文件");
            } else {
                CommonUtils.showToast(mContext, "录音已保存");
            }
            loadRecords();
            return;
        }
        int code;
        try {
            code = User.NomalResponse.parseFrom(body).getCode().getNumber();
        } catch (InvalidProtocolBufferException e) {
            code = -1;
        }
        if (cmd == DictateKey.Kcommand_StartRecord) {
            if (codeOk(code)) {
                tvState.setText("录音中...");
            } else {
                stopRequest();
            }
        } else if (cmd == DictateKey.Kcommand_StopRecord) {
            stopRequest();
            if (codeOk(code)) {
                CommonUtils.showToast(mContext, "录音已停止");
            }
            loadRecords();
        }
    }

    @Override
    public void onFailResponse(String errorTip) {
        dismissWaitingDialog();
        stopRequest();
        CommonUtils.showToast(mContext, errorTip);
        loadRecords();
    }

    private void stopRequest() {
        tvState.setText(MyApp.getInstance().getSelectedDev().getNumber());
        if (realTimeRequest != null) {
            realTimeRequest.cancelRequest();
            realTimeRequest = null;
        }
    }

    /**
     * Plays the recording, or stops it when it is the one playing.
     */
    @Override
    public void Result(int state, String path) {
        boolean again = path.equals(playing);
        stopPlaying();
        if (!again) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlaying();
                        loadRecords();
                    }
                });
                mediaPlayer.start();
                playing = path;
            } catch (Exception e) {
                stopPlaying();
                CommonUtils.showToast(mContext, "播放失败");
            }
        }
        loadRecords();
    }

    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = "";
    }

    @Override
    protected void onDestroy() {
        stopPlaying();
        if (realTimeRequest != null) {
            realTimeRequest.cancelRequest();
        }
        if (recordRequest != null) {
            recordRequest.cancelRequest();
        }
        super.onDestroy();
    }
}
