/*
 * Shows a short toast with the given text.
 */
package com.alreto.zzzssafehelper.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
