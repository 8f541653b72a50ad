/*
 * Handles three repeating broadcast actions scheduled through PollingUtils for portal wifi
 * authentication. WIFI_POLLING passes to WifiHelper.poll. SYNC_POLLING reads the stored
 * WifiAutoResult_HW and asks HwPortalApi to sync the auth result for its session; on result code 0
 * it stops sync polling and starts heartbeat polling with the stored period. HEART_POLLING sends a
 * heartbeat for the same stored session. Both API results are posted on EventBus as StatusInfo
 * with code 3. Heartbeats are scheduled only after a successful sync, and both actions depend on
 * the session last saved in ObjectStore.
 */
package com.alreto.zzzssafehelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alreto.zzzssafehelper.base.BaseApplication;
import com.alreto.zzzssafehelper.data.ObjectStore;
import com.alreto.zzzssafehelper.data.api.HwPortalApi;
import com.alreto.zzzssafehelper.data.callback.PortalResultCallback;
import com.alreto.zzzssafehelper.domain.StatusInfo;
import com.alreto.zzzssafehelper.domain.WifiAutoResult_HW;
import com.alreto.zzzssafehelper.domain.WifiSyncPortalResult_HW;
import com.alreto.zzzssafehelper.util.LogUtil;
import com.alreto.zzzssafehelper.util.PollingUtils;
import com.alreto.zzzssafehelper.util.WifiHelper;

import org.greenrobot.eventbus.EventBus;

public class PollingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtil.d("PollingReceiver", "onReceive");
        if (intent.getAction().equals("com.alreto.ycsafehelper.ACTION_WIFI_POLLING")) {
            WifiHelper.poll(context, null);
        } else if (intent.getAction().equals("com.alreto.ycsafehelper.ACTION_WIFI_SYNC_POLLING")) {
            LogUtil.d("PollingReceiver", ">>>>>>>>"+"华为wifi认证结果同步");
            WifiAutoResult_HW wifiAutoResult_hw = new WifiAutoResult_HW();
            // A fresh instance is passed to read, and the returned object replaces it; the session
            // ID and period come from whatever was last stored.
            wifiAutoResult_hw = (WifiAutoResult_HW) ObjectStore.read(context, wifiAutoResult_hw);
            String sessionId = wifiAutoResult_hw.getSessionId();
            // Declared final so the anonymous callback can capture it when the result arrives.
            final int heartbeatPeriod = wifiAutoResult_hw.getWebHeartbeatPeriod();
            HwPortalApi.getInstance(context).syncAuthResult(context, sessionId, new PortalResultCallback() {

                @Override
                public void onResult(WifiSyncPortalResult_HW wifiSyncPortalResult_hw) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("result:" + wifiSyncPortalResult_hw.toString());
                    // Only result code 0 changes the schedule; any other code is just reported.
                    if (wifiSyncPortalResult_hw.getResultCode() == 0) {
                        LogUtil.d("PollingReceiver", ">>>>>>>>"+"华为Wifi认证结果同步-成功");
                        sb.append("\n华为Wifi认证结果同步-成功" + "\nwebHeartbeatPeriod:" + heartbeatPeriod);
                        //清除轮询
                        PollingUtils.stopPolling(context, PollingReceiver.class, "com.alreto.ycsafehelper.ACTION_WIFI_SYNC_POLLING");
                        //添加心跳轮询
                        PollingUtils.startPolling(BaseApplication.getInstance().getApplicationContext(), heartbeatPeriod / 1000, PollingReceiver.class, "com.alreto.ycsafehelper.ACTION_WIFI_HEART_POLLING");
                    }
                    // Posted on success and failure alike, with the result text and, on success,
                    // the extra lines.
                    EventBus.getDefault().post(new StatusInfo(3, sb.toString()));
                }
            });

        } else if (intent.getAction().equals("com.alreto.ycsafehelper.ACTION_WIFI_HEART_POLLING")) {
            LogUtil.d("PollingReceiver", ">>>>>>>>华为Wifi心跳接口调用");
            WifiAutoResult_HW wifiAutoResult_hw = new WifiAutoResult_HW();
            wifiAutoResult_hw = (WifiAutoResult_HW) ObjectStore.read(context, wifiAutoResult_hw);
            // Uses the same stored session ID that the sync step used.
            String sessionId = wifiAutoResult_hw.getSessionId();
            HwPortalApi.getInstance(context).heartbeat(context, sessionId, new PortalResultCallback() {

                @Override
                public void onResult(WifiSyncPortalResult_HW wifiSyncPortalResult_hw) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("result:" + wifiSyncPortalResult_hw.toString());
                    if (wifiSyncPortalResult_hw.getResultCode() == 0) {
                        LogUtil.d("PollingReceiver", ">>>>>>>>华为Wifi心跳接口调用——成功");
                        sb.append("\n华为Wifi心跳接口调用——成功");
                    }
                    // Reported the same way as the sync result, with StatusInfo code 3.
                    EventBus.getDefault().post(new StatusInfo(3, sb.toString()));
                }
            });
        }
    }



}
