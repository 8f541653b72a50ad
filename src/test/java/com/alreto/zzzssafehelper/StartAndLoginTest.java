/*
 * Checks the start-up and login journeys under Robolectric. One test starts from the welcome
 * screen, through the main window, to the login screen, and also covers leaving the welcome screen
 * early. The other logs in with a wrong password and then the right one, checks the stored user
 * and the unit's people in preferences, and logs out from the settings page. unitPeople reads the
 * preference keys that the login fills.
 */
package com.alreto.zzzssafehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alreto.zzzssafehelper.activity.LoginActivity;
import com.alreto.zzzssafehelper.activity.MainActivity;
import com.alreto.zzzssafehelper.activity.WelcomeActivity;
import com.alreto.zzzssafehelper.activity.SettingActivity;
import com.alreto.zzzssafehelper.data.ListCache;
import com.alreto.zzzssafehelper.data.PrefsHelper;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.Risk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTestSupport {
	/** J1: the launcher shows the welcome frames, then the main window, which sends a stranger to login; left early, it opens nothing. */
	@Test
	public void welcomeOpensMainWhichAsksForLogin() throws Exception {
		// Backing out after two seconds, before the welcome frames end, must cancel the delayed
		// start.
		ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// The clock is run well past the frames' length, so a leftover delayed start would have
		// fired by now.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The main window, built from the welcome screen's intent with no user stored, starts the
		// login screen at once.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** J2: a wrong password is refused with the server's message; the right one stores the user and the unit's people;
	 * logout keeps only the login name and drops the unit's people and the draft. */
	@Test
	public void loginStoresUserFromServer() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.loginNameET)).setText("safer1");
		((EditText) login.findViewById(R.id.loginPwdET)).setText("wrong");
		login.findViewById(R.id.loginBtn).performClick();
		// The refusal comes back asynchronously, so the test waits for the first toast before
		// reading its text.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.loginPwdET)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		waitUntil(login::isFinishing);
		assertEquals("李安全", UserStore.getUser(login).name);
		assertTrue(UserStore.getUser(login).isAuto);
		// Six unit keys in UNIT_KEYS order, joined by spaces.
		assertEquals("2 李安全 1 王校长 4 陈巡查", unitPeople());

		// A draft saved under "risk_clue_add" before logout lets the test show that logout drops
		// it.
		new ListCache<Risk>(login).save("risk_clue_add", Arrays.asList(new Risk()));
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		setting.findViewById(R.id.logoutBtn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		// After logout the login name survives and the display name is empty, giving "safer1|".
		assertEquals("safer1|", UserStore.getUser(setting).loginName + "|" + UserStore.getUser(setting).name);
		// All six keys read back as empty, and five separating spaces remain.
		assertEquals("     ", unitPeople());
		assertTrue(new ListCache<Risk>(setting).load("risk_clue_add", new Risk()).isEmpty());
	}

	/**
	 * Reads each key of PrefsHelper.UNIT_KEYS in order, with "" for a missing key, and joins the
	 * values with single spaces.
	 */
	private String unitPeople() {
		List<String> values = new ArrayList<>();
		for (String key : PrefsHelper.UNIT_KEYS) values.add(PrefsHelper.getString(app(), key, ""));
		return String.join(" ", values);
	}
}
