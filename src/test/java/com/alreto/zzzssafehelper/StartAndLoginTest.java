package com.alreto.zzzssafehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alreto.zzzssafehelper.activity.LoginActivity;
import com.alreto.zzzssafehelper.activity.MainActivity;
import com.alreto.zzzssafehelper.activity.WelcomeActivity;
import com.alreto.zzzssafehelper.data.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTestSupport {
	/** J1: the launcher shows the welcome frames, then the main window, which sends a stranger to login. */
	@Test
	public void welcomeOpensMainWhichAsksForLogin() throws Exception {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** J2: a wrong password is refused with the server's message; the right one stores the user. */
	@Test
	public void loginStoresUserFromServer() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.loginNameET)).setText("safer1");
		((EditText) login.findViewById(R.id.loginPwdET)).setText("wrong");
		login.findViewById(R.id.loginBtn).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.loginPwdET)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		waitUntil(login::isFinishing);
		assertEquals("李安全", UserStore.getUser(login).name);
		assertTrue(UserStore.getUser(login).isAuto);
	}
}
