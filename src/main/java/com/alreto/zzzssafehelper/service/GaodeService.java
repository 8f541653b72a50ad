/*
 * A started service that takes one location fix through LocationHelper, posts it with the user id
 * to the position endpoint and then stops itself. The helper is created only on the first start
 * command. The location callback stops the helper, and either a null fix or the server's reply
 * ends the service.
 */
package com.alreto.zzzssafehelper.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.alreto.zzzssafehelper.data.LocationHelper;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.net.HttpRequestTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * 定位一次并把位置上传到服务器，之后自行停止
 */
public class GaodeService extends Service {
	private LocationHelper locationHelper;

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; it runs only as a started service.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Further start commands while the helper exists do not request another fix.
		if (locationHelper == null) {
			locationHelper = new LocationHelper(this);
			locationHelper.start(new LocationHelper.LocationCallback() {
				@Override
				public void onLocationReceived(BDLocation location) {
					// Stopped at the first callback, so only one fix is ever taken.
					locationHelper.stop();
					if (location == null) {
						stopSelf();
						return;
					}
					savePosition(location);
				}
			});
		}
		// If the process is killed, the system does not recreate the service.
		return START_NOT_STICKY;
	}

	private void savePosition(BDLocation location) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", UserStore.getUser(this).userid));
		params.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));
		params.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
		params.add(new BasicNameValuePair("address", location.getAddrStr()));
		// A main-looper handler, so stopSelf runs on the main thread. It reacts to any message,
		// success (what 1) or FAILED, so the service stops whatever the upload outcome.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				stopSelf();
			}
		};
		new HttpRequestTask(this, handler, 1, "http://server.example/psaqyh/android/position/savePosition", params)
				.start();
	}
}
