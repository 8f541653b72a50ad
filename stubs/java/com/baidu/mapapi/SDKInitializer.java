// Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: there are no native libs to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
