/*
 * Two xUtils HTTP helpers. addressRequest turns a "lat,lng" string into an address and always
 * answers with a string starting "地址:". That string holds either the first result's
 * formatted_address or a placeholder when there is no network, a non-OK status, an error or a
 * cancel. sendPostRequest posts a raw body to a geolocation endpoint and calls the listener only
 * on success.
 */
package com.pellerex.zoobii.net;

import android.content.Context;

import com.pellerex.zoobii.utils.CommonUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 地址字符请求
 *
 */
public class HttpRequest {

	public interface SuccessResponse {
		public void onResponse(String response);
	}

	public interface ErrorResponse {
		public void onErrorResponse(String error);
	}

	/**
	 * 请求地址字符
	 */
	public void addressRequest(Context context, String latlon, SuccessResponse successListener) {
		if (CommonUtils.isNetworkAvailable(context)) {
			// The endpoint can be overridden by the zoobii.geocode.url system property. latlon is
			// appended without URL encoding.
			String url = System.getProperty("zoobii.geocode.url", "https://maps.google.com/maps/api/geocode/json") + "?latlng=" + latlon + "&sensor=false%C2%AEion=cn&language=zh";
			RequestParams params = new RequestParams(url);
			coreRequest(params, successListener);
		} else {
			// Answers immediately with the placeholder text, so callers always get a reply.
			successListener.onResponse("地址:" + "正在解析地址中...");
		}
	}

	/**
	 * post请求
	 */
	public void sendPostRequest(Context context, String param, SuccessResponse successListener) {
		// With no network this method does nothing, and the listener is never called.
		if (CommonUtils.isNetworkAvailable(context)) {

			String url = "https://www.googleapis.com/geolocation/v1/geolocate?key=YOUR_GOOGLE_API_KEY";
			RequestParams params = new RequestParams(url);
			params.setBodyContent(param);
			x.http().post(params, new Callback.CommonCallback<JSONObject>() {

				@Override
				public void onSuccess(JSONObject result) {
					successListener.onResponse(result.toString());

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Errors and cancellations are dropped without notifying the listener.
					ex.getMessage();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					cex.getMessage();
				}

				@Override
				public void onFinished() {
				}
			});
		}
	}

	private void coreRequest(RequestParams params, final SuccessResponse listener) {
		x.http().get(params, new Callback.CommonCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				String status = result.optString("status");
				// Any status other than OK falls back to the same placeholder used for errors.
				if (status.equals("OK")) {
					listener.onResponse("地址:" + result.optJSONArray("results").optJSONObject(0).optString("formatted_address"));
				} else {
					listener.onResponse("地址:" + "正在解析地址中...");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				listener.onResponse("地址:" + "正在解析地址中...");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				listener.onResponse("地址:" + "正在解析地址中...");
			}

			@Override
			public void onFinished() {
			}
		});
	}

}
