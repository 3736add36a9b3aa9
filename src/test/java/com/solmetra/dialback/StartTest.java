/*
 * Checks app startup under Robolectric, where the Application has already been created before each
 * test. The first test checks what creation left behind: push handlers declared inside
 * DialBackApplication, T9Service as the first service started, and an online-config request in the
 * MobclickAgent log. It then times WelcomeActivity, which must open LoginActivity after more than
 * one second and at most two. The second test checks that a launch that follows an earlier one,
 * with is_login set, goes straight to MainActivity.
 */
package com.solmetra.dialback;

import android.content.Intent;

import com.solmetra.dialback.service.T9Service;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void appStartsServicesThenWelcomeOpensLoginAfterDelay() {
		DialBackApplication app = DialBackApplication.application;
		PushAgent push = PushAgent.getInstance(app);
		// The enclosing class of each handler is DialBackApplication only if the app set its own
		// nested or anonymous handlers. PushAgent's default handler classes have no enclosing
		// class, so the defaults would fail here.
		assertEquals(DialBackApplication.class, push.getMessageHandler().getClass().getEnclosingClass());
		assertEquals(DialBackApplication.class, push.getNotificationClickHandler().getClass().getEnclosingClass());
		assertEquals(T9Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").toString().contains("updateOnlineConfig"));

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Idling one second and then another splits the delay. Nothing may start by the first
		// mark, and LoginActivity must have started by the second.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void welcomeAgainTheSameDayOpensMainAtOnceWhenLoggedIn() {
		// This first launch is made and thrown away so that the next one is a repeat launch.
		// is_login is set only after it, so it does not affect this launch.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		new PreferencesWrapper(DialBackApplication.application).putBoolean("is_login", true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The looper is idled without moving the clock, so MainActivity must start from work that
		// is already due, not after the welcome delay.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
