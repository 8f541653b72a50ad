/*
 * Handles many system broadcasts. Each action is first posted to the default EventBus as a
 * StatusInfo with code 4, then the action string picks the branch. A download completion shows a
 * toast, naming the file when the ID matches BaseApplication's current download. Connectivity
 * changes go to WifiHelper.onConnectivityChange. Wifi state, network state, RSSI, screen-on and
 * user-present call WifiHelper.checkWifi, and the other listed actions are only logged.
 */
package com.alreto.zzzssafehelper.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.alreto.zzzssafehelper.base.BaseApplication;
import com.alreto.zzzssafehelper.domain.DownFile;
import com.alreto.zzzssafehelper.domain.StatusInfo;
import com.alreto.zzzssafehelper.util.LogUtil;
import com.alreto.zzzssafehelper.util.WifiHelper;

import org.greenrobot.eventbus.EventBus;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("MyReceiver", "onReceive");
        // Posted before the action is matched, so every broadcast is reported, including actions
        // no branch handles.
        EventBus.getDefault().post(new StatusInfo(4, "MyReceiver:"
                + intent.getAction()));

        // 下载完成
        if (intent.getAction().equals(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            long downId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // Stays empty unless the ID matches, in which case the toast shows only "下载完成！" with
            // no file name.
            String showName = "";
            // Only the single most recent download is compared, so any earlier download that
            // finishes gets the unnamed toast.
            DownFile lastAddNewApp = BaseApplication.instance.currentDownload;
            if (lastAddNewApp != null && downId == lastAddNewApp.downId) {
                showName = "《" + lastAddNewApp.fileName + "》";
            }

            Toast.makeText(context, showName + "下载完成！", Toast.LENGTH_SHORT)
                    .show();
            // 点击通知
        } else if (intent.getAction().equals(
                DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
        } else if (intent.getAction().equals(
                ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Connectivity changes use a separate WifiHelper entry point from the wifi-state
            // branches below.
            WifiHelper.onConnectivityChange(context);
            LogUtil.i("MyReceiver",
                    "ConnectivityManager.CONNECTIVITY_ACTION");
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            LogUtil.i("MyReceiver",
                    "WifiManager.WIFI_STATE_CHANGED_ACTION");
            // Several actions lead to checkWifi, including frequent RSSI changes, so it may run
            // many times in quick succession.
            WifiHelper.checkWifi(context);
        } else if (intent.getAction().equals(WifiManager.ACTION_PICK_WIFI_NETWORK)) {
            LogUtil.i("MyReceiver",
                    "WifiManager.ACTION_PICK_WIFI_NETWORK");
        } else if (intent.getAction().equals(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE)) {
            LogUtil.i("MyReceiver",
                    "WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE");
        } else if (intent.getAction().equals(WifiManager.NETWORK_IDS_CHANGED_ACTION)) {
            LogUtil.i("MyReceiver",
                    "WifiManager.NETWORK_IDS_CHANGED_ACTION");
        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            LogUtil.i("MyReceiver",
                    "WifiManager.NETWORK_STATE_CHANGED_ACTION");
            WifiHelper.checkWifi(context);
        } else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            LogUtil.i("MyReceiver",
                    "WifiManager.RSSI_CHANGED_ACTION");
            WifiHelper.checkWifi(context);
        } else if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            LogUtil.i("MyReceiver",
                    "WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION");
        } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            LogUtil.i("MyReceiver",
                    "WifiManager.SUPPLICANT_STATE_CHANGED_ACTION");
        } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            LogUtil.i("MyReceiver",
                    "WifiManager.SCAN_RESULTS_AVAILABLE_ACTION");

        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            LogUtil.i("MyReceiver",
                    "Intent.ACTION_SCREEN_ON");
            // Screen-on and user-present also re-check wifi; screen-off is only logged.
            WifiHelper.checkWifi(context);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            LogUtil.i("MyReceiver",
                    "Intent.ACTION_SCREEN_OFF");
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            LogUtil.i("MyReceiver",
                    "Intent.ACTION_USER_PRESENT");
            WifiHelper.checkWifi(context);
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            // Unmatched actions fall past here after only the log line and the EventBus post
            // above.
            LogUtil.i("MyReceiver",
                    "Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
        }

    }
}
