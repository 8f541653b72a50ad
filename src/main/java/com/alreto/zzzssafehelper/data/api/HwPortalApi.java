/*
 * Posts a session id to the Huawei portal sync or heartbeat address and hands a
 * WifiSyncPortalResult_HW to a PortalResultCallback. Both public methods go through request, which
 * sends one form field through GroupApi.post and turns the reply message into a result object. The
 * callback therefore never gets null.
 */
package com.alreto.zzzssafehelper.data.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alreto.zzzssafehelper.data.callback.PortalResultCallback;
import com.alreto.zzzssafehelper.domain.WifiSyncPortalResult_HW;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 华为门户的认证结果同步与心跳；失败时回调 resultCode 为 -999 的结果
 */
public class HwPortalApi {
	private static HwPortalApi instance;

	/**
	 * Creates the one shared instance lazily. It is synchronized so that two concurrent first
	 * calls cannot build two instances. The context argument is not stored.
	 */
	public static synchronized HwPortalApi getInstance(Context context) {
		if (instance == null) {
			instance = new HwPortalApi();
		}
		return instance;
	}

	public void syncAuthResult(Context context, String sessionId, PortalResultCallback callback) {
		request(context, "http://wifi.portal.example/portal/huawei/sync", sessionId, callback);
	}

	public void heartbeat(Context context, String sessionId, PortalResultCallback callback) {
		request(context, "http://wifi.portal.example/portal/huawei/heartbeat", sessionId, callback);
	}

	/**
	 * Only a message with what 0 is parsed, with obj read as a JSON string. Any other what, or
	 * text that Gson cannot read, produces a fresh result whose resultCode is
	 * HttpRequestTask.FAILED (-999). So the callback fires once for each message either way, and
	 * returning true marks the message as handled.
	 */
	private void request(Context context, String url, String sessionId, final PortalResultCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sessionId", sessionId));
		GroupApi.post(context, url, params, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				WifiSyncPortalResult_HW result = null;
				if (msg.what == 0) {
					try {
						result = new Gson().fromJson((String) msg.obj, WifiSyncPortalResult_HW.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (result == null) {
					result = new WifiSyncPortalResult_HW();
					result.setResultCode(HttpRequestTask.FAILED);
				}
				callback.onResult(result);
				return true;
			}
		});
	}
}
