/*
 * Opens one TCP connection per setup through an AndroidAsync AsyncServer and writes the packet
 * once connected. Each received chunk is passed raw to the FBClientListener; framing and
 * reassembly are left to the caller. Connect, write, end and close problems are all reported as
 * KConnectErrorNetWork. A null listener silences every callback, and unSetup clears the listener
 * and stops the server.
 */
package com.pellerex.zoobii.net;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.pellerex.zoobii.myapp.FBConstants;

import java.net.InetSocketAddress;

/**
 * 网络请求
 *
 */
public class FBSocketClient {
	private AsyncSocket asyncSocket;
	private AsyncServer mSocket;
	private String host;
	private int port;
	private byte[] packageContent;
	/**
	 * Set when the end callback has reported a failure, so the close callback that follows does
	 * not report it again.
	 */
	private boolean isPrompt = false;
	private FBClientListener listener;

	// 该接口提供了两个方法。它们在异步响应中被被call out到
	public static interface FBClientListener {
		void onSuccessedResponse(byte[] content); // 向服务器发包后，响应成功
													// 说明：content - 为服务器响应包数据

		void onFailResponse(int errorCode); // 向服务器发包后，
											// 响应失败时被call。此情形包括：断网、超时等。
	}

	public FBClientListener getListener() {
		return listener;
	}

	public void setListener(FBClientListener listener) {
		this.listener = listener;
	}

	public FBSocketClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	// 向服务器发包
	public void setup(byte[] packageContent) {
		this.packageContent = packageContent;
		String host = this.host;
		int port = this.port;
		isPrompt = false;

		// A new AsyncServer per setup; unSetup stops it.
		mSocket = new AsyncServer();

		mSocket.connectSocket(new InetSocketAddress(host, port), new ConnectCallback() {
			@Override
			public void onConnectCompleted(Exception ex, AsyncSocket socket) {
				// Stored for sendOnConnection, which needs a completed connection. Before this
				// callback it is null.
				asyncSocket = socket;
				handleConnectCompleted(ex, socket);
			}

		});

	}

	public void sendOnConnection(byte[] packageContent) {
		this.packageContent = packageContent;
		writeData(asyncSocket, this.packageContent);
	}

	// 断开连接

	public void unSetup() {
		listener = null;
		if (mSocket != null) {
			mSocket.stop();
			mSocket = null;
		}
	}

	private void handleConnectCompleted(Exception ex, AsyncSocket socket) {
		if (ex != null) {
			if (listener != null) {
				listener.onFailResponse(FBConstants.KConnectErrorNetWork);
			}
			return;
		}

		socket.setDataCallback(new DataCallback() {
			public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
				// Chunks arrive in whatever sizes the socket delivers, so one response may span
				// several calls.
				final byte[] byteContent = bb.getAllByteArray();
				if (listener != null) {
					listener.onSuccessedResponse(byteContent);
				}
			}
		});

		// 完成回调。常规返回，当异常时，被调
		socket.setEndCallback(new CompletedCallback() {
			@Override
			public void onCompleted(Exception ex) {
				if (listener != null) {
					isPrompt = true;
					listener.onFailResponse(FBConstants.KConnectErrorNetWork);
				}
			}
		});

		// 连接(Close)时，被调
		socket.setClosedCallback(new CompletedCallback() {
			@Override
			public void onCompleted(Exception ex) {
				// Reports a close only when no end callback has already done so.
				if (listener != null && isPrompt == false) {
					listener.onFailResponse(FBConstants.KConnectErrorNetWork);
				}
			}
		});

		// Sent only after all callbacks are registered, so no reply can arrive before the data
		// callback is in place.
		writeData(socket, this.packageContent);
	}

	// 写入数据
	public void writeData(AsyncSocket socket, byte[] packageContent) {
		Util.writeAll(socket, packageContent, new CompletedCallback() {
			@Override
			public void onCompleted(Exception ex) {
				// Only write failures are reported; a successful write stays silent.
				if (ex != null) {
					if (listener != null) {
						listener.onFailResponse(FBConstants.KConnectErrorNetWork);
					}
					return;
				}
			}
		});
	}
}
