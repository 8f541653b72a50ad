/*
 * Handler bound to the main looper whatever thread builds it, so its messages run on the UI
 * thread; it keeps the given context.
 */
package com.alreto.zzzssafehelper.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 主线程上的Handler，持有所在界面的上下文
 */
public class MessageHandler extends Handler {
	private final Context context;

	public MessageHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}
}
