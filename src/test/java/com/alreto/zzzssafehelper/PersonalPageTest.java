/*
 * Drives the personal page of MainActivity and the screens its rows open, under Robolectric, with
 * fixture users logged in against the BackendStub server. Each test builds an activity through
 * setup(), clicks a row, takes the intent that click queued on the shadow activity, and often
 * launches that intent as the next screen with start. Replies from the stub arrive asynchronously,
 * so the tests poll with waitUntil or call settle before they read text, toasts or dialogs. Some
 * tests also check the stub's notice and user records after a submit. The static helpers open,
 * start, text and row keep no state of their own.
 */
package com.alreto.zzzssafehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alreto.zzzssafehelper.activity.BindSchoolActivity;
import com.alreto.zzzssafehelper.activity.DutyFragmentManager;
import com.alreto.zzzssafehelper.activity.LoginActivity;
import com.alreto.zzzssafehelper.activity.MainActivity;
import com.alreto.zzzssafehelper.activity.PerInfoActivity;
import com.alreto.zzzssafehelper.activity.RiskCluesListActivity;
import com.alreto.zzzssafehelper.activity.SchoolInfoActivity;
import com.alreto.zzzssafehelper.activity.SettingActivity;
import com.alreto.zzzssafehelper.activity.SysNoticeActivity;
import com.alreto.zzzssafehelper.activity.WebView1;
import com.alreto.zzzssafehelper.activity.WifiActivity;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.manager.LoginStatusChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import stubs.BackendStub;

/**
 * RobolectricTestRunner supplies the Android framework shadows used below, such as shadowOf for
 * activities, the application, lists and location.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageTest extends AppTestSupport {

	/**
	 * Each call builds a new main window for the user stored at that moment, so intents queued by
	 * an earlier instance are never seen through it.
	 */
	MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks a row of the activity's window and returns the intent it started. */
	static Intent open(Activity a, int rowId) {
		// performClick runs the row's listener synchronously, and getNextStartedActivity removes
		// the intent from the shadow's queue, so two calls in a row return different intents or
		// null.
		a.findViewById(rowId).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Fails first if the intent targets another class, then launches cls with that same intent
		// so its extras reach the new screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static String text(Activity a, int id) {
		// Throws if the id is missing or is not a TextView, which makes a wrong layout fail loudly
		// instead of comparing against null.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String row(ListView list, int i) {
		// The row text is the item's String.valueOf, so it depends on the item's toString; callers
		// compare whole strings or suffixes.
		return String.valueOf(list.getAdapter().getItem(i));
	}

	/** J3: after a login on the login screen the main window is rebuilt: the personal page shows the name, the server's
	 * credit and the login name's QR code; rows open their screens. */
	@Test
	public void personalPageShowsUserAndOpensRows() throws Exception {
		// The controller is kept so that the page is read through window.get() after the login,
		// rather than through a reference taken before it.
		ActivityController<MainActivity> window = Robolectric.buildActivity(MainActivity.class).setup();
		// Logged out, the unit row shows the certification prompt; after the login it must switch
		// to the unit label checked below.
		assertEquals("我要认证网格巡查员", text(window.get(), R.id.txtSchoolInfo));
		// A stranger's main window queues the login screen at once, which loginStatuses also
		// shows; that queued intent is launched here.
		LoginActivity login = start(LoginActivity.class, shadowOf(window.get()).getNextStartedActivity());
		((EditText) login.findViewById(R.id.loginNameET)).setText("safer1");
		((EditText) login.findViewById(R.id.loginPwdET)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		// The login reply comes back asynchronously, so the test polls until the credit from the
		// server reaches the page.
		waitUntil(() -> text(window.get(), R.id.integral).equals("260"));
		MainActivity main = window.get();
		assertEquals("李安全", text(main, R.id.real_name));
		// Only checks that a bitmap was set on the image, not what it encodes.
		assertTrue(((ImageView) main.findViewById(R.id.myCodeImage)).getDrawable() instanceof BitmapDrawable);
		assertEquals("单位信息", text(main, R.id.txtSchoolInfo));
		Intent info = open(main, R.id.perInfoLayout);
		assertEquals(PerInfoActivity.class.getName(), info.getComponent().getClassName());
		// The extra carries the logged-in user's id as a string.
		assertEquals("2", info.getStringExtra("userid"));
		assertEquals(SettingActivity.class.getName(), open(main, R.id.laytSetting).getComponent().getClassName());
		assertEquals(WifiActivity.class.getName(), open(main, R.id.wifiAutuRL).getComponent().getClassName());
		assertEquals(DutyFragmentManager.class.getName(), open(main, R.id.dutyRL).getComponent().getClassName());
		// The share row wraps its intent in a chooser, so only the action is compared.
		assertEquals(Intent.ACTION_CHOOSER, open(main, R.id.shareBtn_lay).getAction());
		// the credit mall row asks the server for the app key, then opens the signed mall page
		main.findViewById(R.id.integration).performClick();
		// peekNextStartedActivity leaves the intent queued, so the wait does not consume what the
		// next line reads.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent mall = shadowOf(main).getNextStartedActivity();
		assertEquals(WebView1.class.getName(), mall.getComponent().getClassName());
		// The url is re-encoded to ASCII and posted to the stub with an empty body; the page
		// returned must show the same credit of 260, so the stub accepted the signed fields.
		assertTrue(post(new URI(mall.getStringExtra("url")).toASCIIString(), "").contains("可用积分：<b>260</b>"));
	}

	/** J3: the credit mall's url carries the user's fields encoded (spaces, "&", Chinese) and signed; left before the key comes, nothing opens. */
	@Test
	public void creditMallUrlEncodedAndNotOpenedWhenLeft() throws Exception {
		User user = loginAs("safer1");
		// Spaces, an ampersand and Chinese force the url builder to encode the area; saving before
		// the window is built makes the window read this value.
		user.area = "城南区 学府路8号&9号";
		UserStore.saveUser(app(), user);
		ActivityController<MainActivity> window = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = window.get();
		main.findViewById(R.id.integration).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		// This time the url is posted as it stands, without re-encoding, so the url the app built
		// must already be usable.
		assertTrue(post(shadowOf(main).getNextStartedActivity().getStringExtra("url"), "").contains("可用积分：<b>260</b>"));
		// A second click starts a new key request, and the window is destroyed before its reply;
		// settle lets that reply arrive, and no screen may open from it.
		main.findViewById(R.id.integration).performClick();
		window.pause().stop().destroy();
		settle();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/** J4: "单位信息" opens the unit's details from the server and the current position; a user without a unit gets the server's reason. */
	@Test
	public void unitInfoShowsServerFieldsAndPosition() throws Exception {
		loginAs("safer1");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(118.78);
		fix.setLatitude(32.04);
		// Granting the permission and setting a last known GPS fix lets the screen locate without
		// a real provider.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = app().getSystemService(LocationManager.class);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// This user has a unit, so the unit row opens the details screen; in
		// bindSchoolChecksFieldsAndFilesRequest the same row opens the bind screen for a user
		// without one.
		SchoolInfoActivity info = start(SchoolInfoActivity.class, open(main(), R.id.txtSchool_lay));
		waitUntil(() -> text(info, R.id.txtUnitName).equals("城南实验小学"));
		assertEquals("XX1001", text(info, R.id.txtUnitCode));
		assertEquals("5", text(info, R.id.txtDanger)); // risks 1, 2, 3, 6 and 8 are open
		// The expected text has two spaces between the number and the unit and is matched exactly.
		assertEquals("26000  平方米", text(info, R.id.txtArea));
		waitUntil(() -> text(info, R.id.txtLocation).startsWith("经度: 118.78\n纬度: 32.04"));
		// The fix is moved before the click, so the second reading must differ from the first:
		// 118.78 becomes 118.79.
		fix.setLongitude(118.79); // the refresh icon locates again
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		info.findViewById(R.id.imgViRefresh).performClick();
		// The placeholder appears synchronously on the click, before the new position arrives.
		assertEquals("正在定位中....", text(info, R.id.txtLocation));
		waitUntil(() -> text(info, R.id.txtLocation).startsWith("经度: 118.79"));

		User stray = UserStore.getUser(app());
		stray.schoolid = "";
		// The altered user goes only into this intent's extra and is not saved, so no other screen
		// sees the empty unit.
		Intent intent = new Intent(app(), SchoolInfoActivity.class).putExtra("user", stray);
		Robolectric.buildActivity(SchoolInfoActivity.class, intent).setup();
		// The reason arrives as a toast after the server replies, so the latest toast text is
		// polled.
		waitUntil(() -> "请先绑定单位".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** J5: a user without a unit binds to a school from the personal page; empty fields are refused first. */
	@Test
	public void bindSchoolChecksFieldsAndFilesRequest() throws Exception {
		loginAs("guest1");
		MainActivity main = main();
		assertEquals("我要认证网格巡查员", text(main, R.id.txtSchoolInfo));
		// With no unit the same row opens the bind screen, whose phone field is filled from the
		// stored user.
		BindSchoolActivity bind = start(BindSchoolActivity.class, open(main, R.id.txtSchool_lay));
		assertEquals("13800000009", text(bind, R.id.phone));
		// The checks run in order, name before school code, and each refusal is a synchronous
		// toast, so no waiting is needed.
		bind.findViewById(R.id.submitBtn).performClick();
		assertEquals("请输入您的姓名！", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.name)).setText("刘新");
		bind.findViewById(R.id.submitBtn).performClick();
		assertEquals("请输入学校代码！", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.schoolcode)).setText("XX9999");
		bind.findViewById(R.id.submitBtn).performClick();
		// An unknown code is refused only by the server's reply, so this check polls.
		waitUntil(() -> "学校代码不存在".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.schoolcode)).setText("XX1002");
		bind.findViewById(R.id.submitBtn).performClick();
		// The wait ends once the latest dialog is no longer the progress dialog, that is, once the
		// result dialog has replaced it.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The newest notice row is the request just filed by this submit.
		BackendStub.Record request = server.rows("notice").get(server.rows("notice").size() - 1);
		// Joining the four fields with slashes lets one assertion check uid, unit, remark and name
		// together.
		assertEquals("9/2/0/刘新", request.g("uid") + "/" + request.g("unit") + "/" + request.g("remark") + "/" + request.g("OTHERNAME"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog's button, after which the bind
		// screen is finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(bind.isFinishing());
	}

	/** J20: the title button shows the quick menu; a row opens its screen, a tap outside the menu closes it. */
	@Test
	public void quickMenuOpensEntry() throws Exception {
		loginAs("patrol1");
		MainActivity main = main();
		main.findViewById(R.id.titleRightBtn).performClick();
		// The application shadow returns the most recently shown popup, which is the quick menu
		// opened by the title button.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView list = (ListView) menu.getContentView().findViewById(R.id.listView);
		// populateItems lays out the list's child views, which getChildAt needs; the menu has
		// three rows.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		// Clicking the middle row must dismiss the popup and queue the patrol list with its title
		// extra.
		list.getChildAt(1).performClick();
		assertFalse(menu.isShowing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(RiskCluesListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("我的巡查", next.getStringExtra("titleName"));

		main.findViewById(R.id.titleRightBtn).performClick();
		// Idling lets the reopened popup lay out, so pop_layout has real bounds for the touch
		// positions below.
		ShadowLooper.idleMainLooper();
		View content = menu.getContentView(), box = content.findViewById(R.id.pop_layout);
		// The touch is aimed at the vertical middle of the box: with top 0 and bottom 300, y is
		// 150.
		float y = (box.getTop() + box.getBottom()) / 2f;
		// An ACTION_UP five pixels inside the box's left edge keeps the menu open; five pixels
		// outside it closes the menu.
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.getLeft() + 5, y, 0));
		assertTrue(menu.isShowing());
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.getLeft() - 5, y, 0));
		assertFalse(menu.isShowing());
	}

	/** J21: a safety officer's system notices list the unit's join requests; agree and refuse reach the server; a stale one shows its reason. */
	@Test
	public void sysNoticesAgreeAndRefuse() throws Exception {
		// A join request is filed on the stub before the officer logs in, so the notices list
		// contains one request still waiting.
		post("http://server.example/psaqyh/android/login/bindSchool", "userid=9&nickname=刘新&schoolcode=XX1001");
		loginAs("safer1");
		SysNoticeActivity notices = start(SysNoticeActivity.class, open(main(), R.id.sysNoticeRL));
		assertEquals("系统通知", text(notices, R.id.titleNameTV));
		ListView list = (ListView) notices.findViewById(R.id.listView);
		// The notices load asynchronously, so the test polls the adapter until it holds three
		// rows.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		shadowOf(list).populateItems();
		assertEquals("刘新", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// The newest request is at the top, with the applicant's name as title and the request
		// text as content.
		assertEquals("刘新申请加入城南实验小学", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
		assertEquals("已同意", ((Button) list.getChildAt(2).findViewById(R.id.agreeBtn)).getText().toString());

		list.getChildAt(0).findViewById(R.id.agreeBtn).performClick();
		// Each poll repopulates the children, because the agree reply rebuilds the row views and
		// the old ones go stale.
		waitUntil(() -> {
			shadowOf(list).populateItems();
			return "已同意".equals(((Button) list.getChildAt(0).findViewById(R.id.agreeBtn)).getText().toString());
		});
		// After the agree, the stub's matching notice remark reads 1 and the user record's role
		// reads 5.
		assertEquals("1|5", server.rows("notice").get(2).g("remark") + "|" + server.rows("user").get(8).g("role"));
		server.rows("notice").get(0).put("remark", "1"); // handled elsewhere meanwhile
		// The list is not refreshed after the stub was changed, so the refuse button is still
		// shown and the server answers with the already-handled reason.
		list.getChildAt(1).findViewById(R.id.refuseBtn).performClick();
		waitUntil(() -> "该申请已处理".equals(ShadowToast.getTextOfLatestToast()));
		server.rows("notice").get(0).put("remark", "0");
		// With the remark back at 0 the refuse is accepted, and the test waits until that row's
		// refuse button is hidden.
		list.getChildAt(1).findViewById(R.id.refuseBtn).performClick();
		waitUntil(() -> {
			shadowOf(list).populateItems();
			return list.getChildAt(1).findViewById(R.id.refuseBtn).getVisibility() == View.GONE;
		});
		assertEquals("2", server.rows("notice").get(0).g("remark"));
		assertEquals("已拒绝", ((Button) list.getChildAt(1).findViewById(R.id.agreeBtn)).getText().toString());
		// Refusing one row leaves the label of the agreed row unchanged.
		assertEquals("已同意", ((Button) list.getChildAt(0).findViewById(R.id.agreeBtn)).getText().toString());

		list.getChildAt(1).performClick();
		Intent page = shadowOf(notices).getNextStartedActivity();
		assertEquals(WebView1.class.getName(), page.getComponent().getClassName());
		// The page url comes straight from the stub's notice record.
		assertEquals(server.rows("notice").get(0).g("url"), page.getStringExtra("url"));
		WebView1 web = start(WebView1.class, page);
		Button share = web.findViewById(R.id.titleRightBtn);
		assertEquals("分享", share.getText().toString());
		share.performClick();
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent; its text must end with a newline followed by the
		// page url.
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.endsWith("\n" + page.getStringExtra("url")));
	}

	/** J22: my duty records list the user's duties from the server, newest first. */
	@Test
	public void dutyRecordsFromServer() throws Exception {
		loginAs("patrol1");
		DutyFragmentManager duty = start(DutyFragmentManager.class, open(main(), R.id.dutyRL));
		ListView list = (ListView) duty.findViewById(R.id.listView);
		// The duty list loads asynchronously; two rows arrive for this user.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertTrue(row(list, 0).endsWith("午间巡查"));
		// The rows' strings are matched only on their endings.
		assertTrue(row(list, 1).endsWith("张小明  放学护导"));
	}

	/** J23: personal info shows the stored user's fields. */
	@Test
	public void personalInfoShowsStoredUser() throws Exception {
		loginAs("leader1");
		// The list is read without any wait, so it is filled from the stored user while the screen
		// is set up.
		PerInfoActivity info = start(PerInfoActivity.class, open(main(), R.id.perInfoLayout));
		ListView list = (ListView) info.findViewById(R.id.listView);
		assertEquals("姓名：王校长", row(list, 0));
		// The expected rows are 0, 3 and 5: name, unit and credit.
		assertEquals("单位：城南实验小学", row(list, 3));
		assertEquals("积分：320", row(list, 5));
	}

	/** The three login statuses and what the main window does with them (a stranger's credit is refused: left blank). */
	@Test
	public void loginStatuses() throws Exception {
		// With nobody logged in the status is 1, and the main window then queues the login screen.
		assertEquals(1, LoginStatusChecker.getLoginStatus(app()));
		MainActivity stranger = main();
		assertEquals(LoginActivity.class.getName(), shadowOf(stranger).getNextStartedActivity().getComponent().getClassName());
		// settle lets any credit reply arrive before the field is read, so the blank value is
		// final.
		settle();
		assertEquals("", text(stranger, R.id.integral));
		User guest = loginAs("guest1");
		assertEquals(2, LoginStatusChecker.getLoginStatus(app()));
		assertEquals(null, shadowOf(main()).getNextStartedActivity());
		// Turning off isAuto and saving sends the guest's status from 2 back to 1.
		guest.isAuto = false;
		UserStore.saveUser(app(), guest);
		assertEquals(1, LoginStatusChecker.getLoginStatus(app()));
		loginAs("safer1");
		// A user with a unit gets status 0, and the main window opens no login screen.
		assertEquals(0, LoginStatusChecker.getLoginStatus(app()));
		assertEquals(null, shadowOf(main()).getNextStartedActivity());
	}
}
