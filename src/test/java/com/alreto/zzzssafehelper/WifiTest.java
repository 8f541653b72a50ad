/*
 * Tests the campus Wi-Fi features under Robolectric. Helpers set the connected SSID and the scan
 * list, list or fire the AlarmManager polling alarms, send system broadcasts, and collect
 * StatusInfo codes from EventBus. A shadow makes PingTask.ping return a flag set by each test. The
 * tests cover the Wi-Fi page on and off campus, portal logins from the personal page, from polling
 * alarms and after a failed ping, which broadcasts start or stop polling, and how refused logins
 * and expired sessions leave the alarms. Tests that rely on the ping set ShadowPingTask.online
 * before the code under test runs.
 */
package com.alreto.zzzssafehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.TextView;

import com.alreto.zzzssafehelper.activity.MainActivity;
import com.alreto.zzzssafehelper.activity.WebView1;
import com.alreto.zzzssafehelper.activity.WifiActivity;
import com.alreto.zzzssafehelper.data.ObjectStore;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.StatusInfo;
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.domain.WifiAutoResult_HW;
import com.alreto.zzzssafehelper.manager.WifiAutoManager;
import com.alreto.zzzssafehelper.task.PingTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * instrumentedPackages puts the app's task package under Robolectric's instrumentation, so the
 * ShadowPingTask shadow can replace PingTask's static ping.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiTest.ShadowPingTask.class, instrumentedPackages = "com.alreto.zzzssafehelper.task")
public class WifiTest extends AppTestSupport {
	/** The system ping would leave the machine: its answer is set by the test. */
	@Implements(PingTask.class)
	public static class ShadowPingTask {
		static boolean online;

		/**
		 * Ignores params and returns the flag, so no packet leaves the machine.
		 */
		@Implementation
		protected static boolean ping(PingTask.PingParams params) {
			return online;
		}
	}

	/** Connects to ssid; nearby are the scan results. */
	private void joinWifi(String ssid, String... nearby) {
		// WifiInfo has no public constructor, so ShadowWifiInfo builds one and the shadow sets the
		// SSID that the app reads as the current network.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		List<ScanResult> scans = new ArrayList<>();
		// Each scan result gets a BSSID ending in its index (…:00 for the first, …:01 for the
		// next), signal -50 dBm and 2412 MHz; the index stays one digit only up to ten networks.
		for (String s : nearby) scans.add(ShadowScanResult.newInstance(s, "02:00:00:00:00:0" + scans.size(), "", -50, 2412));
		shadowOf(wifi).setScanResults(scans);
	}

	private List<ScheduledAlarm> scheduled() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The scheduled polling actions as "SYNC_POLLING/60" (action suffix / period in seconds). */
	private List<String> alarms() {
		List<String> l = new ArrayList<>();
		for (ScheduledAlarm a : scheduled())
			l.add(shadowOf(a.operation).getSavedIntent().getAction().replaceAll(".*ACTION_WIFI_", "") + "/" + a.interval / 1000);
		return l;
	}

	/** Lets the alarm of that action go off as the system would. */
	private void fire(String action) throws Exception {
		for (ScheduledAlarm a : scheduled())
			if (shadowOf(a.operation).getSavedIntent().getAction().endsWith(action)) a.operation.send();
		// Sending the PendingIntent only queues the broadcast; idling the main looper runs the
		// receivers.
		ShadowLooper.idleMainLooper();
	}

	private void broadcast(String action) {
		app().sendBroadcast(new Intent(action));
		ShadowLooper.idleMainLooper();
	}

	/** Codes of the StatusInfo events posted while the returned list is subscribed. */
	public static class Events {
		/**
		 * Synchronized because EventBus can post from background threads while the test thread
		 * reads the list.
		 */
		final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());

		/**
		 * With no thread mode given, EventBus calls this on the posting thread.
		 */
		@Subscribe
		public void on(StatusInfo s) {
			codes.add(s.getCode());
		}
	}

	/**
	 * The subscriber stays registered until the caller unregisters it.
	 */
	private Events listen() {
		Events e = new Events();
		EventBus.getDefault().register(e);
		return e;
	}

	/** J9: from the personal page; status and ping result, refresh after a failed ping, 已认证, help page. */
	@Test
	public void wifiPageShowsCampusStatusAndPing() throws Exception {
		loginAs("safer1");
		// Connected to the campus SSID, with a home network also in the scan list.
		joinWifi("XYTJY_WIFI", "HOME-NET", "XYTJY_WIFI");
		ShadowPingTask.online = true;
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.personalTab).performClick();
		main.findViewById(R.id.wifiAutuRL).performClick();
		ActivityController<WifiActivity> c = Robolectric.buildActivity(WifiActivity.class,
			shadowOf(main).getNextStartedActivity()).setup();
		WifiActivity wifi = c.get();
		TextView status = wifi.findViewById(R.id.wifiStatusText);
		assertEquals("我要上网", ((TextView) wifi.findViewById(R.id.titleNameTV)).getText().toString());
		// The ping runs off the main thread, so the status text is polled until the result
		// arrives.
		waitUntil(() -> status.getText().toString().contains("已连接-网络可用"));
		// The status names SAFE_WIFI even though the connected SSID is XYTJY_WIFI.
		assertTrue(status.getText().toString().contains("SAFE_WIFI"));

		ShadowPingTask.online = false;
		wifi.findViewById(R.id.wifiStatusRefreshBtn).performClick();
		// With the ping failing, the refresh button reruns the check and the status changes to the
		// re-authenticate text.
		waitUntil(() -> status.getText().toString().contains("已连接-网络不可用，请重新认证"));

		Button right = wifi.findViewById(R.id.titleRightBtn);
		assertEquals("一键上网", right.getText().toString());
		right.performClick();
		// The right title button marks the device as authenticated by the time performClick
		// returns.
		assertTrue(WifiAutoManager.isWifiAutoed(wifi));

		wifi.findViewById(R.id.functionText).performClick();
		Intent web = shadowOf(wifi).getNextStartedActivity();
		assertEquals(WebView1.class.getName(), web.getComponent().getClassName());
		assertEquals("http://wifi.portal.example/page/intro.html", web.getStringExtra("url"));
		// Destroying the page ends its lifecycle so it does not carry into the next test.
		c.destroy();
	}

	/** J9 rule: off campus nothing is pinged and the button is off; Wi-Fi switched off asks to open it. */
	@Test
	public void wifiPageOffCampus() throws Exception {
		joinWifi("HOME-NET", "HOME-NET");
		// With Wi-Fi switched off, the page must prompt to turn it on, which the open dialog below
		// shows.
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		ActivityController<WifiActivity> c = Robolectric.buildActivity(WifiActivity.class,
			new Intent(app(), WifiActivity.class).putExtra("titleName", "校园WiFi")).setup();
		String status = ((TextView) c.get().findViewById(R.id.wifiStatusText)).getText().toString();
		assertTrue(status, status.contains("无") && status.endsWith("未连接"));
		// Off campus the one-click button is disabled.
		assertFalse(c.get().findViewById(R.id.titleRightBtn).isEnabled());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		c.destroy();
	}

	/** J10: the personal page's button authenticates at the Huawei portal; sync then heartbeat polling. */
	@Test
	public void huaweiLoginSavesResultThenSyncsAndBeats() throws Exception {
		loginAs("safer1");
		joinWifi("XYTJY_WIFI");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.personalTab).performClick();
		Button button = main.findViewById(R.id.wifiAutuBtn);
		button.performClick();
		// The button label changes at once, before the portal answers.
		assertEquals("认证中…", button.getText().toString());
		waitUntil(() -> "WIFI认证成功，可以上网了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已认证", button.getText().toString());
		WifiAutoResult_HW saved = (WifiAutoResult_HW) ObjectStore.read(main, new WifiAutoResult_HW());
		// The stored result carries the id of the session the server created.
		assertEquals(server.rows("session").get(0).g("id"), saved.sessionId);
		broadcast(WifiManager.RSSI_CHANGED_ACTION); // authed: no new login
		// After the login only the 60-second sync alarm is scheduled.
		assertEquals(Arrays.asList("SYNC_POLLING/60"), alarms());

		fire("SYNC_POLLING");
		// A successful sync replaces sync polling with a 120-second heartbeat alarm.
		waitUntil(() -> alarms().equals(Arrays.asList("HEART_POLLING/120")));
		// Setting "seen" to one second before now means any heartbeat that reaches the server
		// changes it visibly.
		server.rows("session").get(0).put("seen", "" + (System.currentTimeMillis() - 1000));
		String seen = server.rows("session").get(0).g("seen");
		fire("HEART_POLLING");
		waitUntil(() -> !seen.equals(server.rows("session").get(0).g("seen")));
	}

	/** J10: a polling alarm started by a Wi-Fi broadcast authenticates at the Xinrui portal and stops; a refused login keeps polling. */
	@Test
	public void pollingAlarmAuthenticatesXinrui() throws Exception {
		User user = loginAs("safer1");
		// The stored password is wrong for this first round, so the portal refuses the login.
		user.loginPwd = "654321";
		UserStore.saveUser(app(), user);
		joinWifi("XYTJY_WIFI_XR");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// A network-state broadcast on campus, logged in and not yet authenticated, starts the
		// 30-second polling alarm.
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		assertEquals(Arrays.asList("POLLING/30"), alarms());
		fire("ACTION_WIFI_POLLING");
		settle();
		// A refused login shows no toast and keeps polling scheduled.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("POLLING/30"), alarms());

		user.loginPwd = "123456";
		UserStore.saveUser(app(), user);
		fire("ACTION_WIFI_POLLING");
		waitUntil(() -> "WIFI认证成功，可以上网了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("safer1", server.rows("session").get(0).g("user"));
		assertEquals("已认证", ((Button) main.findViewById(R.id.wifiAutuBtn)).getText().toString());
		broadcast(WifiManager.RSSI_CHANGED_ACTION); // authed: no new login
		// After a successful login polling is cancelled, and a later RSSI broadcast does not start
		// it again.
		assertTrue(alarms().isEmpty());
	}

	/** J10: on campus Wi-Fi a failed ping (the portal has not let the device out yet) logs in at the portal. */
	@Test
	public void failedPingAuthenticatesAtPortal() throws Exception {
		loginAs("safer1");
		joinWifi("XYTJY_WIFI_XR");
		ShadowPingTask.online = false;
		// Called directly, without broadcasts or alarms, so only the failed ping can lead to the
		// portal login.
		WifiAutoManager.autoAuthenticate(app());
		waitUntil(() -> "WIFI认证成功，可以上网了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("safer1", server.rows("session").get(0).g("user"));
	}

	/** checkWifi and onConnectivityChange through MyReceiver: who gets polling, and when it stops. */
	@Test
	public void receiversStartPollingOnlyOnCampusLoggedInAndUnauthed() throws Exception {
		// The SSID is lower case, and polling starts for it at 384, so the campus check ignores
		// case.
		joinWifi("xytjy_wifi_xr");
		broadcast(WifiManager.WIFI_STATE_CHANGED_ACTION);
		assertTrue(alarms().isEmpty()); // not logged in
		// guest1 is logged in but has no unit, and that alone keeps polling off.
		loginAs("guest1");
		broadcast(Intent.ACTION_SCREEN_ON);
		assertTrue(alarms().isEmpty()); // no unit yet
		loginAs("safer1");
		broadcast(Intent.ACTION_USER_PRESENT);
		assertEquals(Arrays.asList("POLLING/30"), alarms());
		// Marking the device authenticated cancels the running polling alarm.
		WifiAutoManager.markAutoAuthed(app());
		assertTrue(alarms().isEmpty());
		broadcast(WifiManager.RSSI_CHANGED_ACTION);
		assertTrue(alarms().isEmpty()); // already authed
		joinWifi("HOME-NET");
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		// A connectivity change to an off-campus network clears the authenticated flag.
		assertFalse(WifiAutoManager.isWifiAutoed(app()));
		broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		assertTrue(alarms().isEmpty()); // not campus
		joinWifi("XYTJY_WIFI");
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		// Back on campus, still logged in and no longer authenticated, a connectivity change
		// starts polling again.
		assertEquals(Arrays.asList("POLLING/30"), alarms());
	}

	/** Portal flow: a refused Huawei login saves nothing and polls nothing; an expired session keeps sync polling. */
	@Test
	public void portalFailuresKeepOrStartNoPolling() throws Exception {
		User user = loginAs("safer1");
		joinWifi("XYTJY_WIFI");
		user.loginPwd = "654321";
		UserStore.saveUser(app(), user);
		Events events = listen();
		// authenticate returns code 2 for this refused login.
		assertEquals(2, WifiAutoManager.authenticate(app(), null));
		waitUntil(() -> events.codes.size() == 2); // the call, then its result
		// Both events from the refused login carry code 4.
		assertEquals(Arrays.asList(4, 4), events.codes);
		assertNull(ShadowToast.getTextOfLatestToast());
		// A refused login leaves no session id stored and schedules no alarm.
		assertNull(((WifiAutoResult_HW) ObjectStore.read(app(), new WifiAutoResult_HW())).sessionId);
		assertTrue(alarms().isEmpty());

		user.loginPwd = "123456";
		UserStore.saveUser(app(), user);
		WifiAutoManager.authenticate(app(), null);
		waitUntil(() -> alarms().equals(Arrays.asList("SYNC_POLLING/60")));
		// A "seen" of 0 makes the server treat the session as expired.
		server.rows("session").get(0).put("seen", "0"); // the portal drops it as expired
		// Clearing the list leaves only the codes that the sync alarm posts.
		events.codes.clear();
		fire("SYNC_POLLING");
		waitUntil(() -> events.codes.contains(3));
		assertEquals(Arrays.asList("SYNC_POLLING/60"), alarms());
		// The expired session is removed from the server, yet sync polling stays scheduled.
		assertTrue(server.rows("session").isEmpty());
		// Unregistering keeps this list from collecting events in later tests.
		EventBus.getDefault().unregister(events);
	}
}
