/*
 * Static helpers used across screens: blank checks, dp-to-pixel conversion, reformatting of server
 * date strings, JSON nick extraction, comparison with the current user's name and the system share
 * sheet. Every formatDate variant ends in the two-argument form, which tries DATE_PATTERNS in
 * order.
 */
package com.alreto.zzzssafehelper.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alreto.zzzssafehelper.data.UserStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具：判空、尺寸换算、日期格式化、分享
 */
public class AppUtils {
	/** 服务器返回的时间格式，依次尝试 */
	private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	public static boolean isEmpty(String s) {
		// Whitespace-only text counts as empty: "  " is empty and " a " is not.
		return s == null || s.trim().length() == 0;
	}

	public static int dip2px(Context context, float dp) {
		// Adds 0.5 before truncating so the result rounds; 10 dp at density 2.75 gives 27.5 + 0.5,
		// which becomes 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 服务器时间转成 yyyy-MM-dd */
	public static String formatDate(String s) {
		return formatDate(s, "yyyy-MM-dd");
	}

	/** 服务器时间按pattern格式化，无法解析时原样返回 */
	public static String formatDate(String s, String pattern) {
		if (s == null) return "";
		// Parsing reads from the start and ignores trailing text, which is why the longest pattern
		// comes first. "2018-05-09 14:30" fails the seconds pattern, matches "yyyy-MM-dd HH:mm",
		// and with "yyyy年MM月" becomes "2018年05月". Text that matches no pattern is returned
		// unchanged, and null gives "".
		for (String p : DATE_PATTERNS) {
			try {
				Date d = new SimpleDateFormat(p, Locale.CHINA).parse(s.trim());
				return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return s;
	}

	/** 月份标题，如 2018年05月 */
	public static String formatMonth(String s) {
		return formatDate(s, "yyyy年MM月");
	}

	/** 日，如 09日 */
	public static String formatDay(String s) {
		return formatDate(s, "dd日");
	}

	public static String formatNow(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** 申请消息extra（JSON）中的昵称nick；不是JSON时extra本身即昵称 */
	public static String getUserNick(String extra) {
		if (extra == null) return "";
		try {
			// optString gives "" when nick is absent. Text that is not a JSON object counts as the
			// nick itself.
			return new JSONObject(extra).optString("nick");
		} catch (JSONException e) {
			return extra;
		}
	}

	/** 是否为当前登录用户的姓名 */
	public static boolean isCurrentUserName(String name) {
		// name must not be null. It is compared exactly against the stored user's name, looked up
		// through the ContextHolder context.
		return name.equals(UserStore.getUser(ContextHolder.getInstance().getContext()).name);
	}

	/** 系统分享：文字加链接，imagePath不为空时附带图片；flags加到分享Intent上 */
	public static void share(Context context, String text, String url, String imagePath, int flags) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Text and link are joined by a newline into a single EXTRA_TEXT.
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		if (isEmpty(imagePath)) {
			intent.setType("text/plain");
		} else {
			intent.setType("image/*");
			// The image is attached as a file Uri built from the path.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		}
		// Extra flags go on the inner send intent, not on the chooser that is actually started.
		intent.addFlags(flags);
		context.startActivity(Intent.createChooser(intent, "分享"));
	}
}
