/*
 * Schedules and cancels a repeating broadcast to a receiver class with a given action through
 * AlarmManager. stopPolling only cancels the alarm if it rebuilds a matching PendingIntent, so it
 * needs the same class and action as startPolling.
 */
package com.alreto.zzzssafehelper.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用AlarmManager定时向广播接收者发送action
 */
public class PollingUtils {

	/** 立即开始，每seconds秒发一次 */
	public static void startPolling(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first trigger is now on the elapsed-realtime clock, which wakes the device; 30
		// seconds becomes 30000 ms, and the long literal keeps large counts from overflowing int.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				seconds * 1000L, pendingIntent(context, cls, action));
	}

	public static void stopPolling(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingIntent(context, cls, action));
	}

	private static PendingIntent pendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent per class and action, so
		// a repeated start replaces the alarm.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
