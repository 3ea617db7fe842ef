/*
 * Maps a login response code to display text, treating E_REQUEST_REFUSH as success and passing
 * every other code to FBConstants.getErrorText.
 */
package com.pellerex.zoobii.net;

import com.pellerex.zoobii.myapp.FBConstants;

/**
 * 响应码文字
 */
public class ResponseCode {

	// 登录(cmd 1)成功返回401, 其余按FBConstants的错误码
	public static String LoginCode(int code) {
		return code == FBConstants.E_REQUEST_REFUSH ? "登录成功" : FBConstants.getErrorText(code);
	}
}
