/*
 * Dismisses the owning activity's progress and loading dialogs on any message, ignoring what and
 * contents. A null dialog is skipped, but the activity itself must be non-null.
 */
package com.alreto.zzzssafehelper.base;

import android.os.Handler;
import android.os.Message;

/**
 * 描述 进度模块消失的转换handler
 * 
 */
public class DismissHandler extends Handler {
	BaseActivity activity = null;
	
	public DismissHandler(BaseActivity activity) {
		this.activity = activity;
		
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (activity.progressDialog != null)
			activity.progressDialog.dismiss();
		if (activity.loadingDialog != null)
			activity.loadingDialog.dismiss();
		
	}
}
