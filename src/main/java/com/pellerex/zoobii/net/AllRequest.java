/*
 * Sends one framed request over a new FBSocketClient on a background thread and rebuilds the
 * response body from the chunks that arrive. The result is handed to an FBAllListener on the main
 * thread through handlerSocket. Call setAllListener(cmd, listener) before requestWithPackage,
 * because cmd is how the response header is recognised. A 25-second timer races the network. Every
 * handler message closes the socket, whether it carries a result (11), a failure (-1) or a timeout
 * (-5).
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

/**
 * 请求基本都使用这里(注册,登录等])
 */
public class AllRequest implements FBSocketClient.FBClientListener {
	private FBSocketClient theSocket;
	byte[] packageData;
	private FBRequestListener listener;
	private FBAllListener allListener;
	/**
	 * Response body collected so far, without the 6-byte header. It is reset to null at the start
	 * of each request and after a rejected chunk.
	 */
	private byte[] saveByteArray;
	private Timer timerForTimeOut;
	/**
	 * Body length read from header bytes 2-5. It is only updated when a chunk begins with the
	 * expected header.
	 */
	private int packageLength = 0;
	/**
	 * Timeout in milliseconds.
	 */
	private final int KTimeOut = 25000;
	private int cmd;

	public FBRequestListener getListener() {
		return listener;
	}

	public void setListener(FBRequestListener listener) {
		this.listener = listener;
	}

	public void setAllListener(int cmd, FBAllListener listener) {
		this.cmd = cmd;
		this.allListener = listener;
	}

	// 发送异步请求
	public void requestWithPackage(byte[] packageContnet) {
		packageData = packageContnet;

		saveByteArray = null;
		// Uses a fresh socket for every call; there is no reuse of a connection.
		SocketServer_Start();
	}

	private void SocketServer_Start() {
		if (timerForTimeOut != null) {
			timerForTimeOut.cancel();
			timerForTimeOut = null;
		}
		timerForTimeOut = new Timer();
		// A TimerTask can be scheduled only once, so the shared task is wrapped in a new TimerTask
		// each time. Scheduling task directly would throw on the second request.
		timerForTimeOut.schedule(new TimerTask() { public void run() { task.run(); } }, KTimeOut);

		new Thread(networkTask).start();
	}

	public FBSocketClient.FBClientListener getThisAsListener() {
		return this;
	}

	@Override
	public void onSuccessedResponse(byte[] content) {
		if (content == null) {
			return;
		} else {
			// The first chunk must hold at least the 6-byte header; otherwise the request fails at
			// once.
			if (saveByteArray == null && content.length < 6) {
				stopReceiving();
				return;
			}
			// A chunk counts as a header only if it starts with 0x03 followed by the command byte
			// sent in setAllListener.
			if (content.length > 6 && AllRequestPackage.byteToint(content[0]) == 3 && AllRequestPackage.byteToint(content[1]) == cmd) {
				packageLength = AllRequestPackage.getByteArrayLength(content);
			}
			// For the first chunk the header is excluded. Example: header declares 10 and the
			// chunk is 12 bytes, giving 6 received. A following 4-byte chunk brings the total to
			// 10.
			long received = saveByteArray != null ? (long) saveByteArray.length + content.length : content.length - 6;
			// Rejects a negative declared length, and any data beyond the declared length, instead
			// of buffering it.
			if (packageLength < 0 || received > packageLength) {
				stopReceiving();
				return;
			}
			if (saveByteArray != null) {
				saveByteArray = AllRequestPackage.getMergeByteArray(saveByteArray, content);
			} else {
				saveByteArray = AllRequestPackage.getSubByteArray(content);
			}

			// Completes only on an exact length match. Continuing the example, 6 + 4 = 10 equals
			// packageLength, so message 11 is posted.
			if (saveByteArray != null && saveByteArray.length == packageLength) {
				timerForTimeOut.cancel();
				Message msg = new Message();
				msg.what = 11;
				Bundle b = new Bundle();
				b.putByteArray("data", saveByteArray);
				msg.setData(b);
				handlerSocket.sendMessage(msg);
			}
		}
	}

	private void stopReceiving() {
		FBSocketClient socket = theSocket;
		if (socket != null) {
			// Detaching first makes later chunks from this socket go nowhere before the failure is
			// reported.
			socket.setListener(null);
		}
		saveByteArray = null;
		onFailResponse(FBConstants.KConnectErrorNetWork);
	}

	@Override
	public void onFailResponse(int errorCode) {
		// May run on a socket thread, so the result is posted to the main looper rather than given
		// to the listener directly.
		timerForTimeOut.cancel();
		Message msg = new Message();
		msg.what = -1;
		Bundle b = new Bundle();
		b.putInt("error_code", errorCode);
		msg.setData(b);
		handlerSocket.sendMessage(msg);
	}

	Handler handlerSocket = new Handler(MyApp.getInstance().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Runs first for every message, so success, failure and timeout all release the
			// connection.
			if (theSocket != null) {
				theSocket.unSetup();
			}

			switch (msg.what) {
			case -1: {
				int errorCode = msg.getData().getInt("error_code");
				if (allListener != null) {
					// FBConstants maps the numeric code to user-facing text.
					allListener.onFailResponse(FBConstants.getErrorText(errorCode));
				}
			}
				break;
			case -5: {
				if (allListener != null) {
					allListener.onFailResponse("获取数据超时");
				}
			}
				break;
			// 完整响应包已收齐
			case 11: {
				byte[] content = msg.getData().getByteArray("data");
				if (allListener != null) {
					allListener.onSuccessedResponse(cmd, content);
				}
			}
				break;
			default:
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
	TimerTask task = new TimerTask() {
		public void run() {
			Message msg = new Message();
			msg.what = -5;
			handlerSocket.sendMessage(msg);
		}
	};

	public void cancelRequest() {
		if (timerForTimeOut != null) {
			timerForTimeOut.cancel();
		}
		// Clearing the listener before unSetup stops any late socket callback from reaching this
		// request.
		if (theSocket != null) {
			theSocket.setListener(null);
			theSocket.unSetup();
			theSocket = null;
		}
	}

}
