/*
 * Runs one live-recording session with the server: it opens a socket connection, sends one
 * request, writes incoming audio packets to a file and reports progress to an FBAllListener.
 * requestWithPackage clears the per-recording state, arms a 20-second timeout and opens an
 * FBSocketClient on a background thread. The socket reports back through onSuccessedResponse or
 * onFailResponse. Start-record and stop-record frames are forwarded as they arrive. All other
 * bytes are buffered in remains and cut into complete packets with a 22-byte header, which
 * recordPkg appends to the file. Each outcome is posted as a Message to handlerSocket, which calls
 * the listener and, on timeout, failure or a finished batch, resets the state.
 */
package com.pellerex.zoobii.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.FBRequestListener;
import com.pellerex.zoobii.myapp.DictateKey;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;
import com.pellerex.zoobii.utils.CommonUtils;
import com.pellerex.zoobii.utils.FileUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

public class RealTimeRecordRequest implements FBSocketClient.FBClientListener{
    private FBAllListener allListener;
    private FBSocketClient theSocket;
    /**
     * Timeout in milliseconds, counted from start until the first response or a failure cancels
     * the timer.
     */
    private final int KTimeOut = 20 * 1000;
    private FBRequestListener listener;

    public FBRequestListener getListener() {
        return listener;
    }

    public void setListener(FBRequestListener listener) {
        this.listener = listener;
    }

    public RealTimeRecordRequest(FBAllListener listener){
            this.allListener = listener;
    }

    private Timer timerForTimeOut;

    /**
     * packageData must be set before start, because networkTask reads it on the new thread;
     * initData clears the previous file name and segment count.
     */
    public void requestWithPackage(byte[] pkg){
        packageData = pkg;
        initData();
        start();
    }


    /**
     * Any earlier timer is cancelled so only one timeout is pending. The wrapper TimerTask is
     * needed because java.util.Timer refuses to schedule the same TimerTask instance twice.
     */
    private void start(){
        if (timerForTimeOut != null) {
            timerForTimeOut.cancel();
            timerForTimeOut = null;
        }
        timerForTimeOut = new Timer();
        timerForTimeOut.schedule(new TimerTask() { public void run() { task.run(); } }, KTimeOut);
        new Thread(networkTask).start();
    }
    byte[] packageData;

    /**
     * Posts -5 instead of calling the listener, so the timeout is reported on the Handler's thread
     * like every other outcome.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = -5;
            handlerSocket.sendMessage(msg);
        }
    };

    long session;
    /**
     * Handler() with no Looper binds to the Looper of the thread that builds this object, so
     * construction must happen on a Looper thread, and handleMessage runs there.
     */
    Handler handlerSocket = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -5:
                    initData();
                    if (allListener != null) {
                        allListener.onFailResponse("请求超时!");
                    }
                    break;
                case -1:
                    Bundle failData = msg.getData();
                    int failErrorCode = failData.getInt("error_code");
                    // When at least one segment was finished and a file was written, its path and
                    // name are stored in preferences before initData clears them.
                    if (pkg6 > 0 && !TextUtils.isEmpty(filePath)) {
                        CommonUtils.setPreferences("record_filepath", filePath);
                        CommonUtils.setPreferences("download_record", fileName);
                    }
                    initData();
                    if (allListener != null) {
                        allListener.onFailResponse(FBConstants.getErrorText(failErrorCode));
                    }
                    break;
                case 12://获取实时的录音数据
                    Bundle recordData = msg.getData();
                    if (allListener != null) {
                        allListener.onSuccessedResponse(DictateKey.Kcommand_StartRecord, recordData.getByteArray("data"));
                    }
                    break;
                case 13://停止录音
                    Bundle cancelData = msg.getData();
                    if (allListener != null) {
                        allListener.onSuccessedResponse(DictateKey.Kcommand_StopRecord, cancelData.getByteArray("data"));
                    }
                    break;
                // Posted by recordPkg after the sixth finished segment. Clearing fileName here
                // makes the next packet start a new file.
                case 11:
                    initData();
                    Bundle data = msg.getData();
                    byte[] strContent = data.getByteArray("data");
                    if (allListener != null) {
                        allListener.onSuccessedResponse(DictateKey.Kcommand_DataRecord, strContent);
                    }
                    break;

            }
        }
    };

    /**
     * pkg6 counts finished segments; an empty fileName makes recordPkg derive a new name from the
     * next packet's time.
     */
    public void initData(){
        pkg6 = 0;
        fileName = "";
        filePath = "";
    }

    /**
     * Does nothing until networkTask has created the socket. Each call sends from its own new
     * thread.
     */
    public void sendPkg(final byte[] pkg){
        if(theSocket!=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    theSocket.sendOnConnection(pkg);
                }
            }).start();
        }
    }

    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            // theSocket is assigned on this worker thread but is read by sendPkg and cancelRequest
            // from other threads.
            theSocket = new FBSocketClient(FBConstants.sHostAddress, FBConstants.sPort);
            theSocket.setListener(getThisAsListener());
            theSocket.setup(packageData);

        }
    };

    public FBSocketClient.FBClientListener getThisAsListener()
    {
        return this;
    }

    byte[] remains = null;

    @Override
    public void onSuccessedResponse(byte[] byteArray) {
        // The timer is cancelled on the first response, so the timeout covers only the wait for
        // first data.
        if (timerForTimeOut != null) {
            timerForTimeOut.cancel();
            timerForTimeOut = null;
        }
        if (byteArray != null) {
            // The length check guards the two header bytes. Start and stop frames bypass remains,
            // so each must arrive whole in one call.
            if (byteArray.length > 1 && (byteArray[0] & 0xFF) == 0x03 && (byteArray[1] & 0xFF) == DictateKey.Kcommand_StartRecord) {// 实时录音
                Message msg = new Message();
                msg.what = 12;
                Bundle data = new Bundle();
                byte[] records = AllRequestPackage.getSubByteArray(byteArray);
                data.putByteArray("data", records);
                msg.setData(data);
                handlerSocket.sendMessage(msg);
            }
            else if (byteArray.length > 1 && (byteArray[0] & 0xFF) == 0x03 && (byteArray[1] & 0xFF) == DictateKey.Kcommand_StopRecord) {// 停止实时录音
                Message msg = new Message();
                msg.what = 13;
                Bundle data = new Bundle();
                byte[] records = AllRequestPackage.getSubByteArray(byteArray);
                data.putByteArray("data", records);
                msg.setData(data);
                handlerSocket.sendMessage(msg);
            }
            else {
                // Leftover bytes from the previous call are put in front of the new ones, so a
                // packet split across reads is rebuilt.
                if (remains != null && remains.length > 0) {
                    byte[] temp = mergePackage(remains, byteArray);
                    remains = handlePackage(temp);
                } else {
                    remains = handlePackage(byteArray);
                }
            }
        }
    }

    /**
     * Returns the bytes that do not yet form a complete packet, which the caller keeps in remains,
     * or null when nothing is left. Example: a header declaring 100 data bytes gives a 122-byte
     * packet; with 150 bytes buffered, the first 122 are recorded and the last 28 go through
     * again, and if they declare 50 bytes (72 needed) they are returned to wait for more.
     */
    private final byte[] handlePackage(byte[] unHandledPkg) {
        int pkgLen = unHandledPkg.length;
        // Fewer than 22 bytes cannot hold a full header, so the whole buffer waits for more input.
        if (pkgLen < 22) {
            return unHandledPkg;
        }
        //数据区长度加上22个字节即为完整包的长度
        int completePkgLen = AllRequestPackage.getByteArrayLength(unHandledPkg) + 22;
        // A total under 22 means a negative declared length; the buffer is dropped.
        if (completePkgLen < 22) {
            return null;
        }
        if (completePkgLen <= pkgLen) {
            if (completePkgLen == pkgLen) {// 当前包为一个完整包
                // Only a buffer holding exactly one packet has its command byte checked; other
                // single packets are dropped without being recorded.
                if ((unHandledPkg[0] & 0xFF) == 0x03 && (unHandledPkg[1] & 0xFF) == DictateKey.Kcommand_DataRecord) {
                    recordPkg(unHandledPkg);
                }
                unHandledPkg = null;
            } else {// 当前包已经包含一个和多余的字节组成的半个的包
                // 取第一帧包
                byte[] temp = new byte[completePkgLen];
                System.arraycopy(unHandledPkg, 0, temp, 0, completePkgLen);
                // 处理当前包
                recordPkg(temp);
                // Recursion handles any number of packets in one buffer, one packet per level.
                byte[] remain = getSubBytes(unHandledPkg, completePkgLen, pkgLen - completePkgLen);
                unHandledPkg = handlePackage(remain);
            }
        }
        return unHandledPkg;
    }

    /**
     * The caller ensures offset plus length stays within data.
     */
    private byte[] getSubBytes(byte[] data, int offset, int length) {
        byte[] tmpArray = new byte[length];
        System.arraycopy(data, offset, tmpArray, 0, length);

        return tmpArray;
    }

    private byte[] mergePackage(byte[] remain, byte[] incoming) {
        byte[] tmp = new byte[remain.length + incoming.length];
        System.arraycopy(remain, 0, tmp, 0, remain.length);
        System.arraycopy(incoming, 0, tmp, remain.length, incoming.length);

        return tmp;
    }

    /**
     * Bytes 6 and 7 hold the packet count of a segment and this packet's index in it; the segment
     * ends when they are equal.
     */
    public void recordPkg(byte[] dataArray){
        int pkgAmount = AllRequestPackage.byteToint(dataArray[6]);
        int pkgCurrent = AllRequestPackage.byteToint(dataArray[7]);
        session = AllRequestPackage.getByteArraySession(dataArray);
        String time = AllRequestPackage.getByteArrayTime(dataArray);
        //先判断是否已经有了录音文件名称
        if(TextUtils.isEmpty(fileName)){
            // The name comes from the first packet's time, and later packets append to the same
            // file until initData clears fileName.
            fileName = getIndexName(time);
        }

        //保存录音
        try {
            File file = new FileUtil().isJudgeSD(fileName);//保存文件因命名
            filePath = file.getPath();
            RandomAccessFile rd = new RandomAccessFile(file,"rw");
            try {
                // Seeking to the end makes each packet append after earlier ones.
                rd.seek(rd.length());
                // Once a segment has finished, the first packet of each later segment is cut with
                // getSubByteRecordArray2 instead of getSubByteRecordArray.
                if(pkg6>0 && pkgCurrent == 1){
                    rd.write(AllRequestPackage.getSubByteRecordArray2(dataArray));
                }else {
                    rd.write(AllRequestPackage.getSubByteRecordArray(dataArray));
                }
            } finally {
                rd.close();
            }
            // On a segment's last packet the server gets a reply carrying the session. Segments
            // one to five only add to pkg6; the sixth resets it, saves the name and posts message
            // 11 with the file path.
            if(pkgAmount == pkgCurrent){
                //回复录音结果
                sendPkg(AllRequestData.setRecordResult(session));
                pkg6++;
                if(pkg6 == 6){
                    pkg6 = 0;
                    Message msg = new Message();
                    msg.what = 11;
                    Bundle data = new Bundle();
                    byte[] strContent = file.getPath().getBytes();
                    data.putByteArray("data", strContent);
                    msg.setData(data);

                    CommonUtils.setPreferences("download_record", fileName);
                    handlerSocket.sendMessage(msg);
                }
            }

        } catch (Exception e) {
            // A write error is logged and reported to the listener as a failure.
            e.printStackTrace();
            // Routing through onFailResponse cancels the timer and posts -1, whose handler saves
            // the file path if a segment had finished.
            onFailResponse(FBConstants.E_REQUEST_FAIL);
        }
    }


    byte[] recordData = null;
    public int pkg6 = 0;
    public String fileName = "";
    public String filePath = "";


    /**
     * Builds the imei of the selected device, an underscore, "20" and time with spaces removed,
     * then ".amr"; time "12 34 56" gives "<imei>_20123456.amr".
     */
    public String getIndexName(String time) {
        String imei = MyApp.getInstance().getSelectedDev().getImei();
        String date = "20" + time.replaceAll(" ", "");
        return  imei + "_" +date + ".amr";
    }



    /**
     * Cancelling the timer first keeps a later timeout from also reporting on this request.
     */
    @Override
    public void onFailResponse(int errcode) {
        if (timerForTimeOut != null) {
            timerForTimeOut.cancel();
            timerForTimeOut = null;
        }
        Message msg = new Message();
        msg.what = -1;
        Bundle data = new Bundle();
        data.putInt("error_code", errcode);
        msg.setData(data);
        handlerSocket.sendMessage(msg);
    }

    /**
     * The listener is cleared before unSetup so this object is no longer registered with the
     * closed socket.
     */
    public void cancelRequest()
    {
        Timer timer = timerForTimeOut;
        if (timer != null) {
            timer.cancel();
        }
        if (theSocket != null) {
            theSocket.setListener(null);
            theSocket.unSetup();
            theSocket = null;
        }

    }
}
