// Stand-in for the Easemob chat demo's DemoHelper (the chat SDK can't be had here): only keeps the app context.
package com.easemob.chatuidemo;

import android.content.Context;

public class DemoHelper {
	private static final DemoHelper instance = new DemoHelper();
	private Context appContext;

	public static DemoHelper getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context;
	}
}
