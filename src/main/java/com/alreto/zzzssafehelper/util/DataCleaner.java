package com.alreto.zzzssafehelper.util;

import android.content.Context;

import java.io.File;

/**
 * 清除应用缓存目录
 */
public class DataCleaner {

	public static void clear(Context context) {
		deleteChildren(context.getCacheDir());
		deleteChildren(context.getExternalCacheDir());
	}

	private static void deleteChildren(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			deleteChildren(f);
			f.delete();
		}
	}
}
