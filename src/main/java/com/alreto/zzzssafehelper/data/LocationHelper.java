/*
 * Wraps a LocationClient whose single listener, registered in the constructor, forwards each fix
 * to whichever callback the latest start call set. stop and pause only halt the client and keep
 * the callback. destroy also clears the callback, so a fix that arrives late is dropped.
 */
package com.alreto.zzzssafehelper.data;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位帮助类：start(cb) 请求一次定位，结果（无定位时为 null）在主线程交给 cb。
 */
public class LocationHelper {

	public interface LocationCallback {
		void onLocationReceived(BDLocation location);
	}

	private final LocationClient client;
	private LocationCallback callback;

	public LocationHelper(Context context) {
		client = new LocationClient(context);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (callback != null) {
					callback.onLocationReceived(location);
				}
			}
		});
	}

	public void start(LocationCallback cb) {
		callback = cb;
		client.start();
	}

	public void stop() {
		client.stop();
	}

	public void pause() {
		client.stop();
	}

	public void destroy() {
		client.stop();
		callback = null;
	}
}
