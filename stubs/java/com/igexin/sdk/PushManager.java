// Stand-in for the Getui push SDK's PushManager (the SDK can't be had here): only knows whether push is stopped.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private boolean stopped;

	public static PushManager getInstance() {
		return instance;
	}

	public void stopService(Context context) {
		stopped = true;
	}
}
