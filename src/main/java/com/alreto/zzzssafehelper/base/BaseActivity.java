/*
 * Common base for the app's screens, holding fields that subclasses assign and share: a handler,
 * dialogs and the current toast.
 */
package com.alreto.zzzssafehelper.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 所有界面的父类，持有界面常用的上下文、Handler、进度框和提示
 */
public class BaseActivity extends FragmentActivity {
	protected Activity context;
	
	protected Handler handler;
	
	protected ProgressDialog progressDialog;
	
	protected Dialog loadingDialog;
	
	protected Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses use context right after their own super.onCreate returns; it is null until
		// this line runs.
		context = this;
		
	}
}
