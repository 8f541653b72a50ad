/*
 * Starts GaodeService on every broadcast it receives, without checking the intent's action.
 */
package com.alreto.zzzssafehelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alreto.zzzssafehelper.service.GaodeService;

public class GaodeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //开启高德地图服务
        context.startService(new Intent(context, GaodeService.class));
    }

}
