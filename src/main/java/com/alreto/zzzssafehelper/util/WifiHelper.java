/*
 * Wraps the system WifiManager for state, scan results and the current connection, and adds static
 * entry points for Wi-Fi authentication polling. checkWifi starts a 30-second alarm to
 * PollingReceiver only if WifiAutoManager reports a type above zero, the login status is 0 and
 * authentication is not done. onConnectivityChange clears the authenticated flag and stops the
 * receivers when the type is 0, and otherwise defers to checkWifi; poll hands one attempt to
 * WifiAutoManager.
 */
package com.alreto.zzzssafehelper.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.alreto.zzzssafehelper.data.WifiPrefs;
import com.alreto.zzzssafehelper.data.api.WifiAuthCallbacks.AuthResultCallback;
import com.alreto.zzzssafehelper.manager.LoginStatusChecker;
import com.alreto.zzzssafehelper.manager.WifiAutoManager;
import com.alreto.zzzssafehelper.receiver.PollingReceiver;

import java.util.List;

/**
 * wifi信息，以及校园wifi认证轮询的启动
 */
public class WifiHelper {
	/** 未认证时认证轮询的间隔（秒） */
	private static final int POLLING_SECONDS = 30;

	private final WifiManager wifiManager;

	public WifiHelper(Context context) {
		// The application context is used, so the manager does not keep the caller alive.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public int getWifiState() {
		return wifiManager.getWifiState();
	}

	public List<ScanResult> getScanResults() {
		return wifiManager.getScanResults();
	}

	public WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}

	/** 点分格式的wifi IP */
	public String getIpAddress() {
		// formatIpAddress reads the int in little-endian byte order, so 0, meaning no address,
		// gives 0.0.0.0.
		return Formatter.formatIpAddress(getConnectionInfo().getIpAddress());
	}

	/** 当前连接的SSID（去掉引号） */
	public String getSsid() {
		// getSSID wraps UTF-8 names in double quotes; removing them lets the name compare directly
		// with plain strings.
		return getConnectionInfo().getSSID().replace("\"", "");
	}

	/** 连着校园wifi、已登录且还没认证时，开始认证轮询 */
	public static void checkWifi(Context context) {
		if (WifiAutoManager.getWifiType(context) > 0 && LoginStatusChecker.getLoginStatus(context) == 0
				&& !WifiAutoManager.isWifiAutoed(context)) {
			// Each call uses the same PendingIntent, so repeated checks replace the alarm instead
			// of adding a second one.
			PollingUtils.startPolling(context, POLLING_SECONDS, PollingReceiver.class,
					"com.alreto.ycsafehelper.ACTION_WIFI_POLLING");
		}
	}

	/** 离开校园wifi时认证失效，停止全部轮询；否则按需开始认证轮询 */
	public static void onConnectivityChange(Context context) {
		if (WifiAutoManager.getWifiType(context) == 0) {
			// Clearing the flag lets the next qualifying connection pass the isWifiAutoed test in
			// checkWifi and start polling again.
			WifiPrefs.putBoolean(context, "IS_WIFI_AUTOED", false);
			WifiAutoManager.stopPollingReceivers(context);
		} else {
			checkWifi(context);
		}
	}

	/** 轮询一次：按wifi类型认证 */
	public static void poll(Context context, AuthResultCallback callback) {
		WifiAutoManager.authenticate(context, callback);
	}
}
