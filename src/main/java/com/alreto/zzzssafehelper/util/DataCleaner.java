/*
 * Deletes everything inside the app's internal and external cache directories, empties the
 * ListCache preference file and removes each PrefsHelper.UNIT_KEYS entry from the default
 * preferences, in that order.
 */
package com.alreto.zzzssafehelper.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alreto.zzzssafehelper.data.ListCache;
import com.alreto.zzzssafehelper.data.PrefsHelper;

import java.io.File;

/**
 * 清除应用缓存目录、列表缓存（草稿）和登录时存入的本单位人员
 */
public class DataCleaner {

	public static void clear(Context context) {
		deleteChildren(context.getCacheDir());
		// getExternalCacheDir can return null when external storage is unavailable, and
		// deleteChildren accepts that.
		deleteChildren(context.getExternalCacheDir());
		context.getSharedPreferences(ListCache.NAME, Context.MODE_PRIVATE).edit().clear().commit();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (String key : PrefsHelper.UNIT_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}

	private static void deleteChildren(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		// listFiles returns null for a plain file or an unreadable directory, which ends the
		// recursion there.
		if (files == null) return;
		for (File f : files) {
			// Children go first so each directory is empty when its own delete runs; the two cache
			// roots themselves are kept.
			deleteChildren(f);
			f.delete();
		}
	}
}
