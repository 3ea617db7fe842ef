/*
 * Callback pair: a response's command and body, or a failure message.
 */
package com.pellerex.zoobii.interfas;

/**
 * 请求结果回调: 完整响应包(cmd, 包体)或失败提示文字
 */
public interface FBAllListener {
	void onSuccessedResponse(int cmd, byte[] body);

	void onFailResponse(String errorTip);
}
