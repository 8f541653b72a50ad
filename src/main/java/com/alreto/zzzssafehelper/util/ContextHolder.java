/*
 * Process-wide singleton that keeps the application context passed to init; getContext returns
 * null until init has run.
 */
package com.alreto.zzzssafehelper.util;

import android.content.Context;

/**
 * 持有应用上下文，供没有上下文的工具方法使用
 */
public class ContextHolder {
	private static final ContextHolder instance = new ContextHolder();
	private Context context;

	public static ContextHolder getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}
}
