/*
 * Classifies the connected network by SSID into two campus portal types or other, logs in to that
 * portal, and manages the polling alarms and status events around it. autoAuthenticate is the
 * usual entry: for a logged-in user on a campus network it pings once, and only a failed ping
 * leads to authenticate, which dispatches on the type. On success it records the IS_WIFI_AUTOED
 * preference. Type 1 then stops every polling action via markAutoAuthed, while type 2 swaps retry
 * polling for sync polling. Progress goes out as StatusInfo events on the default EventBus, and
 * the static pinging flag stops a second ping from starting while one is outstanding.
 */
package com.alreto.zzzssafehelper.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseApplication;
import com.alreto.zzzssafehelper.data.WifiPrefs;
import com.alreto.zzzssafehelper.data.api.GroupApi;
import com.alreto.zzzssafehelper.data.api.WifiAuthCallbacks.AuthResultCallback;
import com.alreto.zzzssafehelper.data.listener.WifiAuthResultListener;
import com.alreto.zzzssafehelper.domain.StatusInfo;
import com.alreto.zzzssafehelper.domain.WifiAutoResult_HW;
import com.alreto.zzzssafehelper.task.PingTask;
import com.alreto.zzzssafehelper.task.PingTask.PingListener;
import com.alreto.zzzssafehelper.util.LogUtil;
import com.alreto.zzzssafehelper.util.PollingUtils;
import com.alreto.zzzssafehelper.util.ToastUtil;
import com.alreto.zzzssafehelper.util.WifiHelper;
import com.alreto.zzzssafehelper.receiver.PollingReceiver;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

/**
 *
 * wifi自动登陆管理类
 */
public class WifiAutoManager {

    /**
     * Set by autoAuthenticate before a ping starts and cleared first thing in the ping callback;
     * static, so it is shared by every caller.
     */
    static boolean pinging = false;

    /**
     * wifi自动登陆 .
     */
    public static int authenticate(final Context context,
                                   final AuthResultCallback callback) {

        // The type is returned at once while the portal login below completes asynchronously, so
        // the return value says nothing about the login's outcome.
        final int wifiTpye = getWifiType(context);
        switch (wifiTpye) {
            case 1:
                LogUtil.info("WifiAutoManager", ">>>>>>>>是信锐Wifi");
                EventBus.getDefault().post(new StatusInfo(4, "是信锐Wifi，认证接口-调用"));
                // authXinrui calls back only when the portal accepted the login.
                GroupApi.getInstance(context).authXinrui(new AuthResultCallback() {
                    @Override
                    public void onResult(String result) {

                        ToastUtil.show(context, context.getString(R.string.wifi_auth_success));

                        markAutoAuthed(context); // stop polling
                        EventBus.getDefault().post(new StatusInfo(4, "信锐Wifi，认证成功"));

                    }
                });
                break;

            case 2:

                LogUtil.info("WifiAutoManager", ">>>>>>>>是华为Wifi");
                EventBus.getDefault().post(new StatusInfo(4, "是华为Wifi，认证接口-调用"));

                GroupApi.getInstance(context).authHuawei(context, new WifiAuthResultListener() {

                    @Override
                    public void onResult(WifiAutoResult_HW results) {

                        // Collects the result text that the status events at the end of this
                        // callback carry.
                        StringBuffer strb = new StringBuffer();
                        strb.append("result:" + results.toString());

                        // Only result code 0 together with status code 1000 counts as success. Any
                        // other pair skips saving, the polling changes and the toast.
                        if (results.getResultCode() == 0
                                && results.getStatusCode() == 1000) {
                            //认证成功则保存结果，并启动认证同步轮询
                            LogUtil.info("WifiAutoManager", ">>>>>>>>华为Wifi认证成功");
                            strb.append("\n华为Wifi认证接口-成功"
                                    + "\nWebPortalOvertimePeriod：" + results
                                    .getWebPortalOvertimePeriod());

                            //保存授权信息
                            WifiPrefs.saveAuthResult(context, results);
                            WifiPrefs.putBoolean(context, "IS_WIFI_AUTOED", true);

                            // Retry polling is stopped before sync polling starts. The sync
                            // interval is the portal overtime period divided by 1000, so 60000
                            // becomes 60.
                            PollingUtils.stopPolling(context,
                                    PollingReceiver.class,
                                    "com.alreto.ycsafehelper.ACTION_WIFI_POLLING");

                            PollingUtils.startPolling(BaseApplication.getInstance().getApplicationContext(),
                                    results.getWebPortalOvertimePeriod() / 1000, PollingReceiver.class,
                                    "com.alreto.ycsafehelper.ACTION_WIFI_SYNC_POLLING");

                            ToastUtil.show(context, context.getString(R.string.wifi_auth_success));

                            EventBus.getDefault().post(new StatusInfo(3, strb.toString()));
                        }

                        // Event 3 is posted on success only; event 4 for success and failure alike.
                        EventBus.getDefault().post(new StatusInfo(4, strb.toString()));

                    }
                });

                break;

            default:
                LogUtil.info("WifiAutoManager", ">>>>>>>>其他Wifi");
                // On a non-campus network all three polling actions are cancelled.
                stopPollingReceivers(context);
                EventBus.getDefault().post(new StatusInfo(4, "其他Wifi"));
                break;
        }

        return wifiTpye;
    }

    /**
     * 查找校园wifi
     */
    public static String findCampusSsid(Activity activity, AlertDialog dialog) {

        // The dialog is shown when Wi-Fi is not enabled and dismissed otherwise, but the scan
        // results are read either way.
        WifiHelper wifi = new WifiHelper(activity);

        if (wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {// 没有开启wifi

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        List<ScanResult> list = wifi.getScanResults();
        for (ScanResult scan : list) {
            String ssid = scan.SSID;
            LogUtil.info("WifiAutoManager", ">>>>>>>>SSID：" + ssid);
            // Matching here is case-sensitive, unlike in getWifiType, and returns the first scan
            // result that matches. Any SSID containing the longer marker also contains the shorter
            // one, so the second test alone decides. An empty string means nothing matched.
            if (ssid.contains("XYTJY_WIFI_XR") || ssid.contains("XYTJY_WIFI")) {
                return ssid;

            }
        }
        return "";
    }

    public static void stopPollingReceivers(Context context) {
        // Cancels the retry, sync and heartbeat actions; markAutoAuthed and the non-campus branch
        // of authenticate both rely on this.
        LogUtil.warn("WifiAutoManager", "stopPollingReceiver");
        PollingUtils.stopPolling(context, PollingReceiver.class, "com.alreto.ycsafehelper.ACTION_WIFI_POLLING");
        PollingUtils.stopPolling(context, PollingReceiver.class, "com.alreto.ycsafehelper.ACTION_WIFI_SYNC_POLLING");
        PollingUtils.stopPolling(context, PollingReceiver.class, "com.alreto.ycsafehelper.ACTION_WIFI_HEART_POLLING");
    }

    public static void pingNetwork(final PingListener listener) {
        // A new PingTask for each call; its outcome reaches the listener's onResult as a boolean.
        PingTask task = new PingTask();
        task.pingAsync(listener);
    }

    /**
     * 判断是否已经进行wifi自动登陆
     */
    public static boolean isWifiAutoed(Context context) {

        // Reads false until markAutoAuthed or a successful type-2 login stores true.
        return WifiPrefs.getBoolean(context, "IS_WIFI_AUTOED", false);
    }

    /**
     * 返回连接的wifi类型.
     */
    public static int getWifiType(Context context) {
        /**wifi类型 0其他，1信锐，2华为*/
        int wifiType = 0;

        WifiHelper wifi = new WifiHelper(context);
        LogUtil.info("WifiAutoManager", ">>>>>>>>" + wifi.getConnectionInfo());
        LogUtil.info("WifiAutoManager", ">>>>>>>>IPAddress：" + wifi.getIpAddress());
        // Uppercasing with a fixed English locale keeps the comparisons below independent of the
        // device's default locale.
        String ssid = wifi.getSsid().toString().trim().toUpperCase(Locale.ENGLISH);

        LogUtil.info("WifiAutoManager", ">>>>>>>>SSID：" + ssid);
        // The longer marker must be tested first. An SSID such as XYTJY_WIFI_XR_2 contains both,
        // and reversing the order would classify it as type 2.
        if (ssid.contains("XYTJY_WIFI_XR")) {
            wifiType = 1;
        } else if (ssid.contains("XYTJY_WIFI")) {
            wifiType = 2;
        } else {
            wifiType = 0;
        }

        return wifiType;
    }

    public static void autoAuthenticate(final Context context) {

        int wifiType = getWifiType(context);

        /**连接校园wifi且已登录认证时，先ping检测能否正常上网*/
        if (wifiType > 0 && LoginStatusChecker.getLoginStatus(context) == 0) {
            if (pinging) {
                return;
            } else {
                pinging = true;
            }

            pingNetwork(new PingListener() {

                @Override
                public void onResult(boolean result) {
                    // The flag is cleared before authenticate runs, so a later call may start a
                    // new ping while this portal login is still pending.
                    pinging = false;
                    EventBus.getDefault().post(new StatusInfo(4, "ping result 正常上网" + String.valueOf(result)));

                    // A failed ping authenticates at the portal by wifi type; a successful one
                    // changes nothing.
                    if (!result) {
                        // No callback is passed; authenticate's branches never use it, so the
                        // login reports only through toasts and events.
                        authenticate(context, null);
                    } else {
                        LogUtil.warn("WifiAutoManager", ">>>>>>>>可以正常上网");
                    }
                }
            });

        }

    }

    /**
     * 标记已经wifi认证并令轮训失效.
     */
    public static boolean markAutoAuthed(Context context) {
    	// Stores the flag, cancels all polling through the application context, posts an event 3
    	// with no text, and always returns true.
    	WifiPrefs.putBoolean(context, "IS_WIFI_AUTOED", true);

    	stopPollingReceivers(BaseApplication.getInstance().getApplicationContext());


    	EventBus.getDefault().post(new StatusInfo(3));

        switch (LoginStatusChecker.getLoginStatus(context)) {

            default:
                break;
        }

        return true;
    }


}
