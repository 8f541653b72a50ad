/*
 * Posts forms to a Wi-Fi portal and to the notice endpoints. Every request goes through post,
 * which wraps the caller's Handler.Callback in a main-looper Handler and starts an HttpRequestTask
 * with code 0. The portal calls send the saved login name, password and device IP built by
 * authParams, and agree and refuse share handleApply. Each callback turns the raw reply into the
 * value its caller expects.
 */
package com.alreto.zzzssafehelper.data.api;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;

import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.data.api.WifiAuthCallbacks.AuthResultCallback;
import com.alreto.zzzssafehelper.data.listener.WifiAuthResultListener;
import com.alreto.zzzssafehelper.domain.BaseResult;
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.domain.WifiAutoResult_HW;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.net.callback.ResultCallback;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园wifi门户认证、加入申请的同意/拒绝；回调都在主线程
 */
public class GroupApi {
	private static GroupApi instance;
	private final Context context;

	private GroupApi(Context context) {
		// The application context lives as long as the process, so the singleton holds no
		// activity; later calls ignore their Context.
		this.context = context.getApplicationContext();
	}

	public static synchronized GroupApi getInstance(Context context) {
		if (instance == null) {
			instance = new GroupApi(context);
		}
		return instance;
	}

	/** POST 表单，回复（what 0：返回内容；-999：错误信息）在主线程交给 callback */
	static void post(Context context, String url, List<NameValuePair> params, Handler.Callback callback) {
		// Returning true from a Handler.Callback stops the Handler from also running its own
		// handleMessage.
		new HttpRequestTask(context, new Handler(Looper.getMainLooper(), callback), 0, url, params).start();
	}

	private List<NameValuePair> authParams(Context ctx) {
		User user = UserStore.getUser(ctx);
		WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", user.loginName));
		params.add(new BasicNameValuePair("password", user.loginPwd));
		params.add(new BasicNameValuePair("ip", Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress())));
		return params;
	}

	/** 信锐认证：只在门户接受登录（回复以success开头）时回调其文本 */
	public void authXinrui(final AuthResultCallback callback) {
		post(context, "http://wifi.portal.example/portal/xinrui/auth", authParams(context), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Any code other than 0 becomes an empty reply, so network errors and rejections
				// both end without a callback.
				String reply = msg.what == 0 ? ((String) msg.obj).trim() : "";
				if (reply.startsWith("success")) {
					callback.onResult(reply);
				}
				return true;
			}
		});
	}

	/** 华为认证：失败时回调 resultCode 为 -999、message 为错误信息的结果 */
	public void authHuawei(Context ctx, final WifiAuthResultListener listener) {
		post(ctx, "http://wifi.portal.example/portal/huawei/auth", authParams(ctx), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				WifiAutoResult_HW result = null;
				String text = (String) msg.obj;
				if (msg.what == 0) {
					try {
						// Gson returns null for an empty body and throws on malformed JSON. Both
						// fall through to the failure result below: the first keeps the raw text,
						// the second a fixed message. Non-zero codes keep the error text from
						// msg.obj.
						result = new Gson().fromJson(text, WifiAutoResult_HW.class);
					} catch (Exception e) {
						text = "认证结果无法解析";
					}
				}
				if (result == null) {
					result = new WifiAutoResult_HW();
					result.setResultCode(HttpRequestTask.FAILED);
					result.setMessage(text);
				}
				listener.onResult(result);
				return true;
			}
		});
	}

	public void agree(String title, String url, ResultCallback callback) {
		handleApply("http://server.example/psaqyh/android/notice/agree", title, url, callback);
	}

	public void refuse(String title, String url, ResultCallback callback) {
		handleApply("http://server.example/psaqyh/android/notice/refuse", title, url, callback);
	}

	/**
	 * Sends title and url as form fields to the given endpoint. As in authHuawei, the callback
	 * always gets a result, with result "error" when the reply cannot be used.
	 */
	private void handleApply(String api, String title, String url, final ResultCallback callback) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("url", url));
		post(context, api, params, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				BaseResult result = null;
				String text = (String) msg.obj;
				if (msg.what == 0) {
					try {
						result = new Gson().fromJson(text, BaseResult.class);
					} catch (Exception e) {
						text = "返回数据无法解析";
					}
				}
				if (result == null) {
					result = new BaseResult();
					result.result = "error";
					result.msg = text;
				}
				callback.onResult(result);
				return true;
			}
		});
	}
}
