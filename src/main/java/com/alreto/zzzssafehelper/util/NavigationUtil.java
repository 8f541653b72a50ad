/*
 * Builds and starts intents for the in-app web page, the unit certification screen and the Wi-Fi
 * screen, passing url, title, share flag or user as extras. navigate works from any context; the
 * other methods need an activity.
 */
package com.alreto.zzzssafehelper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alreto.zzzssafehelper.activity.BindSchoolActivity;
import com.alreto.zzzssafehelper.activity.WebView1;
import com.alreto.zzzssafehelper.activity.WifiActivity;
import com.alreto.zzzssafehelper.domain.User;

/**
 * 界面跳转
 */
public class NavigationUtil {

	/** 用网页打开url；isShare显示分享按钮，newTask在新任务栈中打开（非Activity的上下文） */
	public static void navigate(Context context, String url, boolean isShare, boolean newTask) {
		// navigate sets no titleName extra, unlike openWebPage, which sets no isShare extra.
		Intent intent = new Intent(context, WebView1.class);
		intent.putExtra("url", url);
		intent.putExtra("isShare", isShare);
		// Starting an activity from a context that is not an activity requires
		// FLAG_ACTIVITY_NEW_TASK, which the caller chooses through newTask.
		if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openWebPage(Activity activity, String title, String url) {
		Intent intent = new Intent(activity, WebView1.class);
		intent.putExtra("titleName", title);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	/** 认证单位（绑定学校） */
	public static void openCertification(Activity activity, User user) {
		Intent intent = new Intent(activity, BindSchoolActivity.class);
		intent.putExtra("titleName", "我要认证网格巡查员");
		// The receiving screen reads the user back under the key "user".
		intent.putExtra("user", user);
		activity.startActivity(intent);
	}

	/** 校园wifi上网 */
	public static void openWifiAuto(Activity activity) {
		Intent intent = new Intent(activity, WifiActivity.class);
		intent.putExtra("titleName", "我要上网");
		activity.startActivity(intent);
	}
}
