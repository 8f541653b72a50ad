/*
 * Static helper returning a boolean from the app's default SharedPreferences, or defValue when the
 * key is absent.
 */
package com.alreto.zzzssafehelper.data;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读取默认 SharedPreferences 中的布尔值
 */
public class PrefsUtil {
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}
}
