/*
 * Lazily created singleton over the private "notice_store" preferences file. It keeps the
 * application context, so the Context passed on later calls is ignored and no activity is held.
 * remove deletes one key and commits synchronously.
 */
package com.alreto.zzzssafehelper.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通知标记的存储
 */
public class NoticeStore {
	private static NoticeStore instance;
	private final SharedPreferences prefs;

	private NoticeStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("notice_store", Context.MODE_PRIVATE);
	}

	public static synchronized NoticeStore getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeStore(context);
		}
		return instance;
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
