/*
 * Fetches one file from the server over an FBSocketClient connection and saves it under a given
 * name. setAllListener must set the command, the listener and the file name before
 * requestWithPackage. That call sends the package on a background thread and arms a 25-second
 * timeout. Incoming chunks are gathered until their total length matches the length declared in
 * the command's header frame. The bytes are then written to the file, and the path is passed to
 * the listener through handlerSocket. Failures and the timeout reach the listener as error text,
 * and every handled message closes the socket.
 */
package com.pellerex.zoobii.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.FBRequestListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class RecordRequest implements FBSocketClient.FBClientListener {
    private FBRequestListener listener;

    byte[] packageData;
    private FBSocketClient theSocket;
    private final int KTimeOut = 25 * 1000;

    public FBRequestListener getListener() {
        return listener;
    }

    public void setListener(FBRequestListener listener) {
        this.listener = listener;
    }

    private FBAllListener allListener;
    private int cmd;
    private String fileName;

    /**
     * A Timer exists from construction, so cancelRequest and onFailResponse can cancel it even
     * before any start.
     */
    public RecordRequest() {
        timerForTimeOut = new Timer();
    }

    public void setAllListener(int cmd, FBAllListener listener, String fileName) {
        this.cmd = cmd;
        this.allListener = listener;
        this.fileName = fileName;
    }

    public void requestWithPackage(byte[] pkg) {
        packageData = pkg;
        saveByteArray = null;
        start();
    }

    private Timer timerForTimeOut;

    private void start() {
        if (timerForTimeOut != null) {
            timerForTimeOut.cancel();
        }
        timerForTimeOut = new Timer();

        // A new TimerTask wraps task on every start, because a Timer cannot schedule the same
        // TimerTask twice.
        timerForTimeOut.schedule(new TimerTask() { public void run() { task.run(); } }, KTimeOut);
        new Thread(networkTask).start();
    }

    /**
     * Bound to the Looper of the constructing thread. Each message first closes the socket, since
     * every message posted here ends the request.
     */
    Handler handlerSocket = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (theSocket != null) {
                theSocket.unSetup();
            }

            switch (msg.what) {
                case -1:
                    Bundle failData = msg.getData();
                    int failErrorCode = failData.getInt("error_code");
                    if (allListener != null) {
                        allListener.onFailResponse(FBConstants.getErrorText(failErrorCode));
                    }
                    break;
                case 11://成功获取数据
                    Bundle data = msg.getData();
                    byte[] strContent = data.getByteArray("data");
                    if (allListener != null) {
                        allListener.onSuccessedResponse(cmd, strContent);
                    }
                    break;
            }
        }
    };

    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            theSocket = new FBSocketClient(FBConstants.sHostAddress, FBConstants.sPort);
            theSocket.setListener(getThisAsListener());
            theSocket.setup(packageData);
        }
    };


    /**
     * The socket listener is detached before closing, so only this timeout reaches the listener,
     * as a read-timeout error through onFailResponse.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (theSocket != null) {
                theSocket.setListener(null);
                theSocket.unSetup();
            }
            onFailResponse(FBConstants.KConnectErrorSocketReadTimeoutError);
        }
    };

    public FBSocketClient.FBClientListener getThisAsListener() {
        return this;
    }


    private byte[] saveByteArray;
    private int packageLength = 0;

    @Override
    public void onSuccessedResponse(byte[] byteArray) {
        if (byteArray != null) {
            // A frame counts as the header when it starts with 0x03 followed by cmd and is over 6
            // bytes; its declared length becomes the target. packageLength is not reset between
            // requests.
            if (byteArray.length > 6 && (byteArray[0] & 0xFF) == 0x03 && (byteArray[1] & 0xFF) == cmd) {
                packageLength = AllRequestPackage.getByteArrayLength(byteArray);
            }

            // The first chunk goes through getSubByteArray, and later ones are joined on with
            // getMergeByteArray.
            if (saveByteArray != null) {
                saveByteArray = AllRequestPackage.getMergeByteArray(saveByteArray, byteArray);
            } else {
                saveByteArray = AllRequestPackage.getSubByteArray(byteArray);
            }

            // Completion needs exact equality: with a declared 1000 bytes, chunks giving 600 and
            // then 400 match after the second. A total that passes the target never matches, and
            // the request then ends by timeout.
            if (saveByteArray != null && saveByteArray.length == packageLength) {
                timerForTimeOut.cancel();
                try {
                    File file = new FileUtil().isJudgeSD(fileName);
                    // FileOutputStream replaces any earlier content of the file.
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        fout.write(saveByteArray, 0, saveByteArray.length);
                    } finally {
                        fout.close();
                    }
                    Message msg = new Message();
                    msg.what = 11;
                    Bundle data = new Bundle();
                    byte[] strContent = file.getPath().getBytes();
                    data.putByteArray("data", strContent);
                    msg.setData(data);
                    handlerSocket.sendMessage(msg);
                } catch (Exception e) {
                    // An I/O error is logged and reported to the listener as a failure.
                    e.printStackTrace();
                    onFailResponse(FBConstants.E_REQUEST_FAIL);
                }

            }
        }
    }

    @Override
    public void onFailResponse(int errcode) {

        timerForTimeOut.cancel();
        Message msg = new Message();
        msg.what = -1;
        Bundle data = new Bundle();
        data.putInt("error_code", errcode);
        msg.setData(data);
        handlerSocket.sendMessage(msg);

    }

    /**
     * Detaches the listener before closing, so no callbacks from this socket reach the request
     * afterwards.
     */
    public void cancelRequest() {
        timerForTimeOut.cancel();
        if (theSocket != null) {
            theSocket.setListener(null);
            theSocket.unSetup();
            theSocket = null;
        }

    }

    private static long getFileSize(File value) throws Exception {
        long size = 0;
        if (value.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(value);
            size = fis.available();
        } else {
            value.createNewFile();
        }
        return size;
    }
}
