/*
 * Appends shared form fields to a request's name–value list: the stored user's login name and
 * token, and a safety user's id and name, either given or read from preferences. The methods only
 * add to the caller's list, so calling one twice adds the pairs twice.
 */
package com.alreto.zzzssafehelper.util;

import android.content.Context;

import com.alreto.zzzssafehelper.data.PrefsHelper;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * 请求的公共参数
 */
public class CommonParams {

	/** 当前登录用户的帐号和token */
	public static void append(Context context, List<NameValuePair> params) {
		User user = UserStore.getUser(context);
		params.add(new BasicNameValuePair("username", user.loginName));
		params.add(new BasicNameValuePair("token", user.token));
	}

	/** 指定的安全员 */
	public static void addSafeUser(Context context, List<NameValuePair> params, String userId, String userName) {
		params.add(new BasicNameValuePair("safeUserId", userId));
		params.add(new BasicNameValuePair("safeUserName", userName));
	}

	/** 本单位默认的安全员 */
	public static void addDefaultSafeUser(Context context, List<NameValuePair> params) {
		// Missing preference keys fall back to empty strings, so both fields are still sent, with
		// empty values.
		addSafeUser(context, params, PrefsHelper.getString(context, "safe_userid", ""),
				PrefsHelper.getString(context, "safe_username", ""));
	}
}
