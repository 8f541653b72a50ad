/*
 * Static helper returning an int from the app's default SharedPreferences, or defValue when the
 * key is absent.
 */
package com.alreto.zzzssafehelper.data;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读取默认 SharedPreferences 中的整数
 */
public class IntPrefsStore {
	public static int getInt(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}
}
