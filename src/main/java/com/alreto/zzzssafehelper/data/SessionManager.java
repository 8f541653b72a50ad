/*
 * Lazily created singleton whose first getInstance call installs an in-memory CookieManager that
 * accepts all cookies as the process-wide default. It must therefore run before the first request
 * whose cookies should be kept; clear empties that store.
 */
package com.alreto.zzzssafehelper.data;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * HTTP 会话 Cookie：作为默认 CookieHandler 装入，HttpURLConnection 的请求都带上它
 */
public class SessionManager {
	private static SessionManager instance;
	private final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
			CookieHandler.setDefault(instance.cookieManager);
		}
		return instance;
	}

	/** 清除会话 Cookie */
	public void clear() {
		cookieManager.getCookieStore().removeAll();
	}
}
