/*
 * A Thread that performs one POST and reports back through a Handler. run opens the connection,
 * sets timeouts and lets writeBody write the body (form-encoded here, multipart in
 * HttpMultipartThread). It then requires HTTP 200, reads the whole reply as UTF-8 and sends it
 * under the caller's what. Any exception, including a non-200 status, becomes a FAILED message
 * whose obj is an error text. Call start, not run, so the network work stays off the caller's
 * thread.
 */
package com.alreto.zzzssafehelper.net;

import android.content.Context;
import android.os.Handler;

import com.alreto.zzzssafehelper.data.SessionManager;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 表单 POST（UTF-8）线程：成功时把返回内容（String）以 what 发给 handler，失败时 what 为 -999，obj 为错误信息
 */
public class HttpRequestTask extends Thread {
	/**
	 * The what of every failure message; callers' own what codes must differ from it. HwPortalApi
	 * also uses it as a failure resultCode.
	 */
	public static final int FAILED = -999;

	Context context;
	Handler handler;
	int what;
	String url;
	List<NameValuePair> params;

	public HttpRequestTask(Context context, Handler handler, int what, String url, List<NameValuePair> params) {
		this.context = context;
		this.handler = handler;
		this.what = what;
		this.url = url;
		this.params = params;
	}

	@Override
	public void run() {
		SessionManager.getInstance();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s per read; exceeding either throws and ends in a FAILED
			// message.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			writeBody(conn);
			int code = conn.getResponseCode();
			// Only 200 counts as success. For example, a 500 becomes IOException "HTTP 500" and
			// reaches the handler as "网络请求失败：HTTP 500".
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Accumulates the body until read stops returning data.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			// The message is delivered on the handler's own thread, with obj holding the whole
			// body decoded as UTF-8.
			handler.obtainMessage(what, out.toString("UTF-8")).sendToTarget();
		} catch (Exception e) {
			handler.obtainMessage(FAILED, "网络请求失败：" + e.getMessage()).sendToTarget();
		}
	}

	/**
	 * Builds the body from the pairs in list order. For example, (name, "a b") and (page, null)
	 * give "name=a+b&page=": spaces become '+' and a null value becomes empty.
	 */
	void writeBody(HttpURLConnection conn) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		}
		// Set before getOutputStream, which fixes the request headers.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
	}
}
