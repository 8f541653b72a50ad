/*
 * Builds alert dialogs titled with the prompt string, each with a single OK button wired to the
 * given listener.
 */
package com.alreto.zzzssafehelper.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alreto.zzzssafehelper.R;

/**
 * 创建对话框
 */
public class DialogUtils {
	/**
	 * 创建一个带确定按钮的Dialog
	 */
	public static AlertDialog createDialog(Context ctx, String message,
		DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.prompt)
			.setMessage(message)
			.setPositiveButton(R.string.ok, listener);
		return builder.create();
		
	}
	
	/**
	 * 显示dialog
	 */
	public static void showDialog(AlertDialog.Builder builder, Context context,
		String message, DialogInterface.OnClickListener listener) {
		// A caller's builder keeps whatever title it already has, while a new one gets the prompt
		// title. Either way, the message and positive button are overwritten before the dialog is
		// created and shown.
		if (builder == null) {
			builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.prompt);
		}
		builder.setMessage(message)
			.setPositiveButton(R.string.ok, listener)
			.create()
			.show();
		
	}
}
