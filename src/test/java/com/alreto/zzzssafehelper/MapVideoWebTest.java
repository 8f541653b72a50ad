/*
 * Robolectric tests of the map, video list, voice talk, in-app web page and boot position upload,
 * each run against a fresh BackendStub server set up by AppTestSupport. Most tests log in, reach a
 * screen through the intent that a work-page grid entry starts, and then run the main looper until
 * the asynchronous replies land. They then assert on views, markers, toasts or server rows.
 * Private fields such as playId are read by reflection to tell that a preview started, and helpers
 * look up markers and install a last-known GPS fix.
 */
package com.alreto.zzzssafehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alreto.zzzssafehelper.activity.BaiduActivity;
import com.alreto.zzzssafehelper.activity.MainActivity;
import com.alreto.zzzssafehelper.activity.VedioListActivity;
import com.alreto.zzzssafehelper.activity.WebView1;
import com.alreto.zzzssafehelper.activity.WifiActivity;
import com.alreto.zzzssafehelper.domain.VedioInfo;
import com.alreto.zzzssafehelper.fragment.WorkFragment;
import com.alreto.zzzssafehelper.service.GaodeService;
import com.alreto.zzzssafehelper.vedio.VideoPlayerUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MapVideoWebTest extends AppTestSupport {

	/** The intent the work page's entry at this position starts. */
	private Intent fromWorkPage(int position) {
		// Each call builds a new MainActivity, and the static WorkFragment.instance then refers to
		// the fragment of that build.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) WorkFragment.instance.getView().findViewById(R.id.workMenuGrid);
		// Only the position and id reach the menu's item listener; the view argument is null.
		grid.performItemClick(null, position, position);
		// getNextStartedActivity removes the intent it returns, so each intent is taken once.
		return shadowOf(main).getNextStartedActivity();
	}

	private static List<Marker> markers(BaiduMap map) {
		List<Marker> l = new ArrayList<Marker>();
		// The map may hold other overlay types, and only Marker instances are counted.
		for (Object o : map.getOverlays()) if (o instanceof Marker) l.add((Marker) o);
		return l;
	}

	private static Marker marker(BaiduMap map, String title, int period) {
		// Title and period together pick one marker; when none matches, the error message names
		// both so the failed lookup is clear.
		for (Marker m : markers(map)) if (m.getTitle().equals(title) && m.getPeriod() == period) return m;
		throw new AssertionError(title + period);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** J6: cameras and the unit's people become markers; tapping a camera shows it and "查看视频" opens J7 on it. */
	@Test
	public void mapShowsCamerasAndPeopleAndOpensVideoOfTappedCamera() throws Exception {
		loginAs("safer1");
		BaiduActivity map = Robolectric.buildActivity(BaiduActivity.class, fromWorkPage(3)).setup().get();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmap_View)).getMap();
		// 5 camera channels and the 2 people of the unit that have a fix
		waitUntil(() -> markers(baiduMap).size() == 7);
		// The map's registered marker listener is called directly with the third camera marker.
		baiduMap.getOnMarkerClickListener().onMarkerClick(marker(baiduMap, "摄像头", 3));
		assertEquals("名称：教学楼走廊", text(map, R.id.deviceMsgName));
		assertEquals("位置：城南实验小学教学楼", text(map, R.id.deviceMsgAddress));
		// The video button shows for a camera; markerIconsFollowDutyStateAndSelection checks that
		// it is hidden for a person.
		assertEquals(View.VISIBLE, map.findViewById(R.id.lookVedio).getVisibility());
		map.findViewById(R.id.lookVedio).performClick();
		Intent video = shadowOf(map).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		List<VedioInfo> list = (List<VedioInfo>) video.getSerializableExtra("deviceList");
		// The index extra must point at the tapped channel within the full deviceList.
		assertEquals("教学楼走廊", list.get(video.getIntExtra("index", -1)).getChannelName());
		VedioListActivity player = Robolectric.buildActivity(VedioListActivity.class, video).setup().get();
		// A non-negative playId shows that a preview started from the passed list.
		waitUntil(() -> (Integer) ReflectionHelpers.getField(player, "playId") >= 0);
	}

	/** J7 from the work page: the unit's channels from getDeviceList, preview, channel switch and talk toggle; a unit without devices is told so. */
	@Test
	public void videoListPreviewsSwitchesChannelAndTogglesTalk() throws Exception {
		loginAs("safer1");
		VedioListActivity player = Robolectric.buildActivity(VedioListActivity.class, fromWorkPage(4)).setup().get();
		GridView grid = (GridView) player.findViewById(R.id.vedio_mGridView);
		// Waits for both the adapter built from getDeviceList and a started preview.
		waitUntil(() -> grid.getAdapter() != null && (Integer) ReflectionHelpers.getField(player, "playId") >= 0);
		// Three channels in all across this unit's devices.
		assertEquals(3, grid.getAdapter().getCount());
		// channels of both devices, each with its device's address and the decoded password
		VedioInfo third = (VedioInfo) grid.getAdapter().getItem(2);
		assertEquals("大门", ((VedioInfo) grid.getAdapter().getItem(0)).getChannelName());
		// One joined string checks all six fields of the third channel in a single assert.
		assertEquals("教学楼走廊 192.168.10.65:8000 admin/abc12345 1", third.getChannelName() + " " + third.getDeviceIp() + ":"
			+ third.getDevicePort() + " " + third.getDeviceUsername() + "/" + third.getDevicePassword() + " " + third.getChannelId());
		int firstPlay = ReflectionHelpers.getField(player, "playId");
		grid.performItemClick(null, 2, 2);
		// A higher playId means a new preview started for the tapped channel.
		waitUntil(() -> (Integer) ReflectionHelpers.getField(player, "playId") > firstPlay);
		// the preview starts the talk and the button says so; taps stop and start it
		View talk = player.findViewById(R.id.btn_talk);
		waitUntil(() -> shadowOf(talk.getBackground()).getCreatedFromResId() == R.drawable.vedio_stop);
		talk.performClick();
		// Each tap flips the background at once between vedio_open, with no talk, and vedio_stop,
		// with a talk running.
		assertEquals(R.drawable.vedio_open, shadowOf(talk.getBackground()).getCreatedFromResId());
		talk.performClick();
		assertEquals(R.drawable.vedio_stop, shadowOf(talk.getBackground()).getCreatedFromResId());

		loginAs("bureau1");
		// The second account's unit has no devices, so the screen toasts and finishes itself.
		VedioListActivity none = Robolectric.buildActivity(VedioListActivity.class, fromWorkPage(4)).setup().get();
		waitUntil(none::isFinishing);
		assertEquals("暂无视频设备！", ShadowToast.getTextOfLatestToast());
	}

	/** J7: leaving the screen ends the talk its preview started; on return a tap starts it again. */
	@Test
	public void talkEndsWhenTheScreenStops() throws Exception {
		loginAs("safer1");
		ActivityController<VedioListActivity> player = Robolectric.buildActivity(VedioListActivity.class, fromWorkPage(4)).setup();
		View talk = player.get().findViewById(R.id.btn_talk);
		waitUntil(() -> shadowOf(talk.getBackground()).getCreatedFromResId() == R.drawable.vedio_stop);
		// Pausing and stopping the screen must end the talk its preview opened.
		player.pause().stop();
		// This static call also leaves talkHandle at -1, so the later steps start from no open
		// talk.
		assertFalse(VideoPlayerUtil.stopVoiceTalk()); // none left open
		player.restart().resume();
		// After the restart, the button shows no talk until a tap starts one.
		assertEquals(R.drawable.vedio_open, shadowOf(talk.getBackground()).getCreatedFromResId());
		talk.performClick();
		assertEquals(R.drawable.vedio_stop, shadowOf(talk.getBackground()).getCreatedFromResId());
	}

	/** J6/J7: a camera without its port is left out; the others keep their own entries on the map and in the video list. */
	@Test
	public void cameraWithoutPortIsLeftOutAndOthersKeepTheirEntries() throws Exception {
		loginAs("safer1");
		// Edited before any screen asks, so both the map and the video list get the device without
		// a port.
		server.rows("device").get(0).put("port", ""); // its channels 大门 and 操场
		BaiduActivity map = Robolectric.buildActivity(BaiduActivity.class, fromWorkPage(3)).setup().get();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmap_View)).getMap();
		// Seven markers minus the two channels of that device.
		waitUntil(() -> markers(baiduMap).size() == 5);
		// The first camera marker left must belong to the other device.
		Marker first = markers(baiduMap).stream().filter(m -> m.getTitle().equals("摄像头")).findFirst().get();
		baiduMap.getOnMarkerClickListener().onMarkerClick(first);
		assertEquals("名称：教学楼走廊", text(map, R.id.deviceMsgName));
		map.findViewById(R.id.lookVedio).performClick();
		Intent video = shadowOf(map).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		List<VedioInfo> list = (List<VedioInfo>) video.getSerializableExtra("deviceList");
		assertEquals("教学楼走廊", list.get(video.getIntExtra("index", -1)).getChannelName());

		VedioListActivity player = Robolectric.buildActivity(VedioListActivity.class, fromWorkPage(4)).setup().get();
		GridView grid = (GridView) player.findViewById(R.id.vedio_mGridView);
		waitUntil(() -> grid.getAdapter() != null && (Integer) ReflectionHelpers.getField(player, "playId") >= 0);
		// The list had three channels, and removing the first device's two leaves one.
		assertEquals(1, grid.getAdapter().getCount());
	}

	/** J8: a link to another site opens in the browser, not in the page that has the app's location and audio bridges. */
	@Test
	public void outsideLinkOpensInTheBrowser() throws Exception {
		// Started directly with only a url extra and no title.
		WebView1 page = Robolectric.buildActivity(WebView1.class,
			new Intent().putExtra("url", "http://wifi.portal.example/page/intro.html")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The client is asked directly; an outside link must go to an ACTION_VIEW intent instead
		// of loading in the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.outside.example/news.html");
		// The unchanged last url shows that the page itself did not navigate.
		assertEquals("http://wifi.portal.example/page/intro.html", shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.outside.example/news.html", browser.getDataString());
	}

	/** J8 opened from the Wi-Fi help row: loads the url, dials tel: links, answers getAndroidGps with setGpsXY (none without a fix), back and close. */
	@Test
	public void webPageLoadsHandlesLinksGivesGpsAndGoesBack() throws Exception {
		// Empty scan results let WifiActivity build with no networks listed.
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class, new Intent().putExtra("titleName", "我要上网")).setup().get();
		wifi.findViewById(R.id.functionText).performClick();
		WebView1 page = Robolectric.buildActivity(WebView1.class, shadowOf(wifi).getNextStartedActivity()).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("功能介绍", text(page, R.id.titleNameTV));
		assertEquals("http://wifi.portal.example/page/intro.html", shadow.getLastLoadedUrl());

		// tel: links leave the page and go to a VIEW intent with the same data.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:025-84000001");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:025-84000001", dial.getDataString());
		// A link on the page's own site loads inside the page.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://wifi.portal.example/page/use.html");
		assertEquals("http://wifi.portal.example/page/use.html", shadow.getLastLoadedUrl());

		// the page asks for the position: without a fix nothing is handed to the page
		Object js = shadow.getJavascriptInterface("comment");
		// The object is known here only as Object, so its method is found and called by
		// reflection.
		java.lang.reflect.Method gps = js.getClass().getMethod("getAndroidGps");
		gps.setAccessible(true);
		gps.invoke(js);
		// The position lookup ends asynchronously, so the test waits for its failure log.
		waitUntil(() -> ShadowLog.getLogsForTag("WebView1").stream().anyMatch(l -> l.msg.startsWith("定位失败")));
		// No javascript: url was loaded, so nothing reached the page.
		assertEquals("http://wifi.portal.example/page/use.html", shadow.getLastLoadedUrl());
		Button locate = (Button) page.findViewById(R.id.titleRightBtn);
		assertEquals("定位", locate.getText().toString());
		// With a last-known GPS fix installed, the title button's locate action has a position to
		// send.
		giveFix(118.78, 32.04);
		locate.performClick();
		// setGpsXY gets the longitude first, then the latitude, both as strings, followed by
		// further arguments.
		waitUntil(() -> shadow.getLastLoadedUrl().startsWith("javascript:setGpsXY('118.78','32.04',"));

		// Two history entries give the WebView a page to go back to.
		shadow.pushEntryToHistory("http://wifi.portal.example/page/intro.html");
		shadow.pushEntryToHistory("http://wifi.portal.example/page/use.html");
		page.findViewById(R.id.titleBackIV).performClick();
		// Back steps through the page history and leaves the screen open; closeWeb finishes it.
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.closeWeb).performClick();
		assertTrue(page.isFinishing());
	}

	private void giveFix(double lng, double lat) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lng);
		fix.setLatitude(lat);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
			.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The position service as the boot broadcast starts it. */
	private GaodeService serviceFromBoot() throws Exception {
		// The boot broadcast's receiver must start GaodeService, and idling the looper delivers
		// the broadcast.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GaodeService.class.getName(), started.getComponent().getClassName());
		// Flags 0 and start id 1 run one command; the service stops itself when done, and
		// waitUntil waits for that.
		GaodeService service = Robolectric.buildService(GaodeService.class, started).create().startCommand(0, 1).get();
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
		return service;
	}

	/** J24: on boot one fix is posted to savePosition (none without a fix), and the map then shows the user there, on duty. */
	@Test
	public void bootUploadsOneFixThatTheMapShows() throws Exception {
		loginAs("safer1");
		serviceFromBoot();
		// Five seeded position rows remain; without a fix nothing is added.
		assertEquals(5, server.rows("pos").size());
		giveFix(118.80, 32.05);
		serviceFromBoot();
		// With a fix, exactly one row is added.
		assertEquals(6, server.rows("pos").size());
		BackendStub.Record pos = server.rows("pos").get(5);
		assertEquals("2", pos.g("uid"));
		// The small tolerance allows for the numbers passing through strings.
		assertEquals(118.80, Double.parseDouble(pos.g("lng")), 1e-9);
		assertEquals(32.05, Double.parseDouble(pos.g("lat")), 1e-9);

		BaiduActivity map = Robolectric.buildActivity(BaiduActivity.class, fromWorkPage(3)).setup().get();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmap_View)).getMap();
		waitUntil(() -> markers(baiduMap).size() == 7);
		// The new fix shows the logged-in person as on duty, with the persononline icon.
		Marker me = marker(baiduMap, "人员", 1);
		assertEquals(R.drawable.persononline, me.getIcon().resourceId);
		baiduMap.getOnMarkerClickListener().onMarkerClick(me);
		assertEquals("李安全", text(map, R.id.bigAddress));
		assertEquals("机构：城南实验小学     状态：在岗", text(map, R.id.deviceMsgName));
		// The time shown comes from the stored row.
		assertEquals("定位时间：" + pos.g("time"), text(map, R.id.deviceMsgStatus));
	}

	/** Marker icons: people off duty / on duty, the selected marker's icon, and the last one's restored; markers sit at BD-09 (NE of GCJ-02). */
	@Test
	public void markerIconsFollowDutyStateAndSelection() throws Exception {
		loginAs("safer1");
		BaiduActivity map = Robolectric.buildActivity(BaiduActivity.class, fromWorkPage(3)).setup().get();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmap_View)).getMap();
		waitUntil(() -> markers(baiduMap).size() == 7);
		Marker near = marker(baiduMap, "人员", 1), far = marker(baiduMap, "人员", 2), gate = marker(baiduMap, "摄像头", 1);
		// The first person is off duty (personmap) and the second is on duty (persononline).
		assertEquals(R.drawable.personmap, near.getIcon().resourceId);
		assertEquals(R.drawable.persononline, far.getIcon().resourceId);
		assertEquals(R.drawable.video, gate.getIcon().resourceId);
		// GCJ-02 32.0402, 118.7801 plus about 0.006 and 0.0065 gives the BD-09 place; the 3e-4
		// tolerance covers the non-linear part of the conversion.
		assertEquals(32.0402 + 0.006, gate.getPosition().latitude, 3e-4);
		assertEquals(118.7801 + 0.0065, gate.getPosition().longitude, 3e-4);
		BaiduMap.OnMarkerClickListener tap = baiduMap.getOnMarkerClickListener();
		tap.onMarkerClick(far);
		// Selecting a marker swaps in its selected icon.
		assertEquals(R.drawable.persononlineselect, far.getIcon().resourceId);
		// People get no video button.
		assertEquals(View.GONE, map.findViewById(R.id.lookVedio).getVisibility());
		tap.onMarkerClick(near);
		// Tapping another marker restores the previous one's normal icon.
		assertEquals(R.drawable.persononline, far.getIcon().resourceId);
		assertEquals(R.drawable.personselect, near.getIcon().resourceId);
		assertEquals("机构：城南实验小学     状态：离岗", text(map, R.id.deviceMsgName));
		tap.onMarkerClick(gate);
		assertEquals(R.drawable.personmap, near.getIcon().resourceId);
		assertEquals(R.drawable.videochecked, gate.getIcon().resourceId);
		tap.onMarkerClick(marker(baiduMap, "摄像头", 2));
		// Choosing another camera gives the gate its plain video icon back.
		assertEquals(R.drawable.video, gate.getIcon().resourceId);
	}

	/** A failed request: the map says so; the video list says so and closes. */
	@Test
	public void failedRequestsAreTold() throws Exception {
		loginAs("safer1");
		// Both intents are built before the server stops, so only the two screens meet the
		// failure.
		Intent toMap = fromWorkPage(3), toVideo = fromWorkPage(4);
		server.stop();
		Robolectric.buildActivity(BaiduActivity.class, toMap).setup();
		waitUntil(() -> "网络请求失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		// Reset so the next check sees the video list's own toast and not the map's.
		ShadowToast.reset();
		VedioListActivity player = Robolectric.buildActivity(VedioListActivity.class, toVideo).setup().get();
		// After telling the user, the video list closes itself.
		waitUntil(player::isFinishing);
		assertEquals("网络请求失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
	}
}
