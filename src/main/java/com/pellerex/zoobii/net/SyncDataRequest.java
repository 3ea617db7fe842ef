/*
 * Sends one command package to the server and delivers the reply bytes to an FBAllListener on the
 * main thread. The command and listener are fixed by the constructor. No timeout timer is armed,
 * so the request ends only when the reply is complete or the socket fails. Reply chunks are
 * gathered until their length matches the length declared in the header frame for cmd. The socket
 * is then closed and the bytes are posted to handlerSocket.
 */
package com.pellerex.zoobii.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pellerex.zoobii.interfas.FBAllListener;
import com.pellerex.zoobii.myapp.FBConstants;
import com.pellerex.zoobii.myapp.MyApp;

public class SyncDataRequest implements FBSocketClient.FBClientListener {
    private byte[] requestedPackage = null;

    private FBSocketClient theSocket;
    private final int KTimeOut = 30 * 1000;
    private int cmd;

    private FBAllListener allListener;

    public SyncDataRequest(int cmd, FBAllListener listener) {
        this.cmd = cmd;
        this.allListener = listener;
    }

    /**
     * A null package is ignored and no callback follows; the buffer is cleared first in either
     * case.
     */
    public void requestWithPackage(byte[] fbpackage){
        saveByteArray = null;
        if(fbpackage!=null){
            requestedPackage = fbpackage;
            new Thread(networkTask).start();
        }
    }

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // A socket left over from an earlier call is closed before a new one replaces it.
            if (theSocket != null) {
                theSocket.unSetup();
            }
            theSocket = new FBSocketClient(FBConstants.sHostAddress, FBConstants.sPort);
            theSocket.setListener(SyncDataRequest.this);
            theSocket.setup(requestedPackage);
        }
    };

    private byte[] saveByteArray;
    private int packageLength =  0;

    @Override
    public void onSuccessedResponse(byte[] byteArray) {
        if (byteArray != null) {
            // The header frame is one over 6 bytes starting with 0x03 followed by cmd; its
            // declared length becomes the target.
            if (byteArray.length > 6 && (byteArray[0] & 0xFF) == 0x03 && (byteArray[1] & 0xFF) == cmd) {
                packageLength = AllRequestPackage.getByteArrayLength(byteArray);
            }

            if(saveByteArray!=null){
                saveByteArray = AllRequestPackage.getMergeByteArray(saveByteArray, byteArray);
            }else
                saveByteArray = AllRequestPackage.getSubByteArray(byteArray);
            // Completion also needs a listener. cancelRequest runs before posting, so the socket
            // is closed and later chunks never arrive here.
            if(saveByteArray!=null&&saveByteArray.length==packageLength&&allListener!=null){
                cancelRequest();
                Message msg = new Message();
                msg.what = 11;
                Bundle data = new Bundle();
                data.putByteArray("data", saveByteArray);
                msg.setData(data);
                handlerSocket.sendMessage(msg);
            }
        }
    }


    /**
     * Bound to the main Looper, so listener calls run on the UI thread.
     */
    Handler handlerSocket = new Handler(MyApp.getInstance().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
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

    @Override
    public void onFailResponse(int errcode) {
        // With no listener the failure is ignored and the socket stays open.
        if (allListener != null) {
            cancelRequest();
            Message msg = new Message();
            msg.what = -1;
            Bundle data = new Bundle();
            data.putInt("error_code", errcode);
            msg.setData(data);
            handlerSocket.sendMessage(msg);
        }
    }

    /**
     * The listener is cleared before unSetup so the closed socket no longer calls this object.
     */
    public void cancelRequest()
    {
        if (theSocket != null) {
            theSocket.setListener(null);
            theSocket.unSetup();
            theSocket = null;
        }
    }
}
