/*
 * Static string reader for the default SharedPreferences. UNIT_KEYS are the exact keys
 * LoginActivity writes there, so readers must use these strings unchanged.
 */
package com.alreto.zzzssafehelper.data;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读取默认 SharedPreferences 中的字符串
 */
public class PrefsHelper {
	/** 登录时存入的本单位默认人员：安全员、分管领导、巡查员的id和姓名 */
	public static final String[] UNIT_KEYS = {"safe_userid", "safe_username", "ld_userid", "ld_uername", "xuncha_userid", "xuncha_username"};

	public static String getString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}
}
