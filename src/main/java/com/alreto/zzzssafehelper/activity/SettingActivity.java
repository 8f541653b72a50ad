/*
 * Logout screen: the button clears login state through the application, finishes MainActivity if
 * it still exists, opens LoginActivity and closes itself. Once MainActivity's onDestroy has
 * cleared its instance, a later login starts a fresh MainActivity instead of recreating the old
 * one.
 */
package com.alreto.zzzssafehelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.base.BaseApplication;

/**
 * 设置：退出登录
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.logoutBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApplication.getInstance().logout(context);
				if (MainActivity.instance != null) {
					MainActivity.instance.finish();
				}
				startActivity(new Intent(context, LoginActivity.class));
				finish();
			}
		});
	}
}
