// Stand-in for the Baidu location SDK's LocationClient (the SDK and its location service can't be had here).
// start() takes the last known fix of Android's LocationManager (GPS, else network), looks its address up with
// android.location.Geocoder where that answers, and hands it (or null when there is no fix) to the listener
// on the main thread, unless stop() came first.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private volatile int request;
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
		final int id = ++request;
		new Thread(new Runnable() {
			public void run() {
				final BDLocation location = locate();
				mainHandler.post(new Runnable() {
					public void run() {
						if (started && id == request && listener != null) {
							listener.onReceiveLocation(location);
						}
					}
				});
			}
		}).start();
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		if (fix == null) {
			return null;
		}
		String address = null;
		List<Poi> pois = new ArrayList<Poi>();
		try {
			List<android.location.Address> found = new Geocoder(context, Locale.getDefault())
					.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				android.location.Address a = found.get(0);
				if (a.getMaxAddressLineIndex() >= 0) {
					address = a.getAddressLine(0);
				}
				if (a.getFeatureName() != null) {
					pois.add(new Poi(a.getFeatureName()));
				}
			}
		} catch (IOException e) {
			// the Geocoder did not answer: fix without address
		}
		return new BDLocation(fix, address, pois);
	}
}
