/*
 * Shows the welcome animation view, then starts MainActivity and finishes after WELCOME_TIME
 * milliseconds. The delayed task is posted on the inherited handler field so that onDestroy can
 * cancel it; four frames of 129 draws at about 17 ms each come to roughly 8.8 s, inside the 9000
 * ms wait.
 */
package com.alreto.zzzssafehelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alreto.zzzssafehelper.base.BaseActivity;

/**
 * 启动界面：欢迎帧逐张淡出后进入主界面
 */
public class WelcomeActivity extends BaseActivity {
	// 四帧，每帧约 129 次绘制（约 17ms 一次），等动画播完再离开
	private static final long WELCOME_TIME = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new WelcomeView(this));
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(context, MainActivity.class));
				finish();
			}
		}, WELCOME_TIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 提前离开（返回键）时不再进入主界面
		handler.removeCallbacksAndMessages(null);
	}
}
