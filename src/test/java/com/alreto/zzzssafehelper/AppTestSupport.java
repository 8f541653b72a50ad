package com.alreto.zzzssafehelper;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alreto.zzzssafehelper.activity.MainActivity;
import com.alreto.zzzssafehelper.data.PrefsHelper;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.data.api.GroupApi;
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubs.BackendStub;

/** Base of the Robolectric tests: a fresh backend stand-in for each test, reached through the proxy setting. */
public abstract class AppTestSupport {
	protected BackendStub server;

	@Before
	public void startServer() throws Exception {
		server = BackendStub.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		MainActivity.instance = null; // a fresh process: no main window of an earlier test, no API bound to its context
		Field api = GroupApi.class.getDeclaredField("instance");
		api.setAccessible(true);
		api.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in through the server's login endpoint and stores the user as the login screen does. */
	protected User loginAs(String loginName) throws Exception {
		JSONObject reply = new JSONObject(post("http://server.example/psaqyh/android/login/login",
			"loginName=" + loginName + "&loginPwd=123456"));
		User user = new Gson().fromJson(reply.getJSONObject("user").toString(), User.class);
		user.loginPwd = "123456";
		user.isAuto = true;
		UserStore.saveUser(app(), user);
		SharedPreferences.Editor unitPeople = PreferenceManager.getDefaultSharedPreferences(app()).edit();
		for (String key : PrefsHelper.UNIT_KEYS) unitPeople.putString(key, reply.optString(key));
		unitPeople.commit();
		return user;
	}

	protected static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
		}
		return body.toString("UTF-8");
	}

	/** Waits until no request thread runs and the replies are handled. */
	protected static void settle() throws Exception {
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof HttpRequestTask && t.isAlive()));
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds (requests run on their own threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) return;
			Thread.sleep(25);
		}
		fail("condition not met in time");
	}
}
