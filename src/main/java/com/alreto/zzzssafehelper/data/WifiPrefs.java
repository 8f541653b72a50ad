/*
 * Keeps Wi-Fi authentication flags as booleans in the private "wifi_prefs" file. The auth result
 * goes through ObjectStore instead, which keys it by class name in a separate file, so each save
 * replaces the last.
 */
package com.alreto.zzzssafehelper.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alreto.zzzssafehelper.domain.WifiAutoResult_HW;

/**
 * wifi认证相关的设置
 */
public class WifiPrefs {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("wifi_prefs", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** 保存华为认证结果，轮询时用 ObjectStore.read 读回 */
	public static void saveAuthResult(Context context, WifiAutoResult_HW result) {
		ObjectStore.save(context, result);
	}
}
