/*
 * Reads the external storage root path and tests strings for null or blank content.
 */
package com.alreto.zzzssafehelper.util;

import android.os.Environment;

/**
 * 文件工具
 */
public class FileUtil {

	/** 外部存储根目录 */
	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isEmpty(String path) {
		// A path made only of spaces counts as empty.
		return path == null || path.trim().length() == 0;
	}
}
