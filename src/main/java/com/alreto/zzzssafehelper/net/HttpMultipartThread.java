/*
 * Sends a multipart/form-data POST by overriding only the body step of HttpRequestTask, so
 * timeouts, response reading and handler messages are inherited. writeBody writes each text field
 * as a part, then streams each listed file as a file part, then writes the closing delimiter.
 */
package com.alreto.zzzssafehelper.net;

import android.content.Context;
import android.os.Handler;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;

/**
 * multipart/form-data POST 线程：params 为文本字段，files 的每一项为（字段名，文件路径）；结果投递同 HttpRequestTask
 */
public class HttpMultipartThread extends HttpRequestTask {
	/**
	 * Each pair's name is the form field and its value is a local file path opened with
	 * FileInputStream; a null list sends no file parts.
	 */
	List<NameValuePair> files;

	public HttpMultipartThread(Context context, Handler handler, int what, String url,
		List<NameValuePair> params, List<NameValuePair> files) {
		super(context, handler, what, url, params);
		this.files = files;
	}

	@Override
	void writeBody(HttpURLConnection conn) throws IOException {
		// The millisecond timestamp makes the boundary differ between requests. The same string
		// must appear in the header and in every delimiter.
		String boundary = "----SafeHelper" + System.currentTimeMillis();
		// Must be set before getOutputStream, after which request properties can no longer be
		// changed.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (NameValuePair p : params) {
				// A null value is written as an empty part body.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
					+ "\"\r\n\r\n" + (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (NameValuePair f : files) {
				File file = new File(f.getValue());
				// The type is guessed from the file name's extension, for example a .jpg name. A
				// name the lookup does not know returns null and is sent as
				// application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getName()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[8192];
				// Copies the file 8 KB at a time. A missing file throws, and run reports that as a
				// FAILED message.
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				in.close();
				// CRLF ends the file data before the next delimiter.
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The trailing "--" marks the last delimiter; closing the stream finishes the body before
		// run asks for the response code.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
