/*
 * Sends one command package to the server and returns the reply bytes, gathered until they reach
 * the length declared in the reply's header frame. setAllListener supplies the command and
 * listener before requestWithPackage starts a 25-second timeout and a socket thread. Results,
 * failures and the timeout are posted to a Handler on the main Looper. The Handler closes the
 * socket and then calls the listener.
 */
package com.pellerex.zoobii.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.interfas.FBRequestListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;

import java.util.Timer;
import java.util.TimerTask;

public class SwitchRequest implements FBSocketClient.FBClientListener {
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
    public SwitchRequest() {
    }
    /**
     * Must be called before requestWithPackage, because onSuccessedResponse matches the header
     * frame against cmd.
     */
    public void setAllListener(int cmd, FBAllListener listener)
    {
        this.cmd = cmd;
        this.allListener = listener;
    }

    public void requestWithPackage(byte[] pkg){
        packageData = pkg;
        // Clearing the buffer keeps bytes from an earlier request out of this reply.
        saveByteArray = null;
        start();
    }

    private Timer timerForTimeOut;

    private void start(){
        if (timerForTimeOut != null) {
            timerForTimeOut.cancel();
            timerForTimeOut = null;
        }

        timerForTimeOut = new Timer();
        timerForTimeOut.schedule(new TimerTask() { public void run() { task.run(); } }, KTimeOut);
        new Thread(networkTask).start();
    }

    /**
     * The main Looper makes listener callbacks run on the UI thread whatever thread built this
     * object. The socket is closed before every outcome is delivered.
     */
    Handler handlerSocket = new Handler(MyApp.getInstance().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(theSocket!=null){
                theSocket.unSetup();
            }
            switch (msg.what){
                case -5:
                    if (allListener != null) {
                        allListener.onFailResponse("获取数据超时");
                    }
                    break;
                case -1:
                    Bundle failData = msg.getData();
                    int failErrorCode = failData.getInt("error_code");
                    if (allListener != null) {
                        allListener.onFailResponse(FBConstants.getErrorText(failErrorCode));
                    }
                    break;
                case 11:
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
     * Posts -5 without detaching the socket listener; the Handler then closes the socket and
     * reports the timeout text.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = -5;
            handlerSocket.sendMessage(msg);
        }
    };
    public FBSocketClient.FBClientListener getThisAsListener()
    {
        return this;
    }


    private byte[] saveByteArray;
    private int packageLength = 0;

    @Override
    public void onSuccessedResponse(byte[] byteArray) {
        if (byteArray != null) {
            // A frame over 6 bytes starting with 0x03 followed by cmd is the header, and its
            // declared length becomes the target.
            if (byteArray.length > 6 && (byteArray[0] & 0xFF) == 0x03 && (byteArray[1] & 0xFF) == cmd) {
                packageLength = AllRequestPackage.getByteArrayLength(byteArray);
            }
            if(saveByteArray!=null)
            saveByteArray = AllRequestPackage.getMergeByteArray(saveByteArray, byteArray);
            else
                saveByteArray = AllRequestPackage.getSubByteArray(byteArray);
            // Exact match is required: a declared length of 300 reached by chunks of 200 and 100
            // completes; the timer is cancelled so no timeout follows the result.
            if(saveByteArray!=null&&saveByteArray.length==packageLength){
                timerForTimeOut.cancel();
                Message msg = new Message();
                msg.what = 11;
                Bundle data = new Bundle();
                data.putByteArray("data", saveByteArray);
                msg.setData(data);
                handlerSocket.sendMessage(msg);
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
     * The timer is null until start, hence the check; the listener is cleared before the socket is
     * closed.
     */
    public void cancelRequest()
    {
        if (timerForTimeOut != null) {
            timerForTimeOut.cancel();
        }
        if (theSocket != null) {
            theSocket.setListener(null);
            theSocket.unSetup();
            theSocket = null;
        }

    }
}
