/*
 * Drives the app from the launcher to a logged-in main window and prints that window's visible
 * text. The welcome screen starts the main window, which sends a stranger to login; the login form
 * is filled with the "login" system property (default safer1) and password 123456. The main window
 * is paused while login runs and resumed afterwards. Each call works on the activity the previous
 * one started, so the steps only work in this order.
 */
package com.alreto.zzzssafehelper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alreto.zzzssafehelper.activity.LoginActivity;
import com.alreto.zzzssafehelper.activity.MainActivity;
import com.alreto.zzzssafehelper.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host (README): the backend stand-in in process, the launcher under Robolectric,
 * a login with a seeded user (-Dlogin=..., password 123456), then prints the main window's visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp extends AppTestSupport {
	@Test
	public void run() throws Exception {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// Ten seconds on the main looper's clock let the timed welcome frames finish and start the
		// main window.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
			shadowOf(welcome).getNextStartedActivity()).setup();
		// With nobody logged in, the main window starts the login screen; that intent is kept to
		// build it.
		Intent toLogin = shadowOf(controller.get()).getNextStartedActivity();
		// Pausing and stopping the main window lets restart().resume() replay a return from the
		// login screen.
		controller.pause().stop();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.loginNameET)).setText(System.getProperty("login", "safer1"));
		((EditText) login.findViewById(R.id.loginPwdET)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		// The login screen finishes only once the login succeeds.
		waitUntil(login::isFinishing);
		controller.restart().resume();
		// Twenty rounds of idling with 50 ms sleeps, about one second, let background results
		// reach the main thread.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		StringBuilder text = new StringBuilder();
		visibleText(controller.get().getWindow().getDecorView(), text); // the main window as rebuilt after the login
		System.out.println("=== main window ===\n" + text);
	}

	/**
	 * Walks the view tree depth first and appends each visible, non-empty TextView's text on its
	 * own line; buttons and edit fields are TextViews and are included too.
	 */
	private static void visibleText(View view, StringBuilder out) {
		// An INVISIBLE or GONE view stops the walk, so nothing under it is printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				visibleText(((ViewGroup) view).getChildAt(i), out);
	}
}
