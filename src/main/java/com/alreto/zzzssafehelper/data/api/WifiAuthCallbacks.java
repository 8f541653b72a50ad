/*
 * Groups the wifi authentication callbacks; AuthResultCallback receives the portal's reply text.
 */
package com.alreto.zzzssafehelper.data.api;

/**
 * wifi认证回调
 */
public class WifiAuthCallbacks {
	/** 信锐认证：门户返回的文本 */
	public interface AuthResultCallback {
		void onResult(String result);
	}
}
