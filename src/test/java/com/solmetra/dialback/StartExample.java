package com.solmetra.dialback;

import android.content.Intent;

import com.solmetra.dialback.utils.PreferencesWrapper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as README says: the stand-in servers on 127.0.0.1, the app created as Android does
 * (Robolectric runs DialBackApplication.onCreate from the manifest), then the launcher
 * WelcomeActivity; after its delay it prints the screen that opened. Run it with
 * mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@BeforeClass
	public static void servers() {
		StandInServer.start();
	}

	@AfterClass
	public static void stop() {
		StandInServer.start().stop();
	}

	@Test
	public void start() {
		System.out.println("[start] fresh install opens " + launch());
		new PreferencesWrapper(DialBackApplication.application).putBoolean("is_login", true);
		System.out.println("[start] logged in opens " + launch());
	}

	private static String launch() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome.get()).getNextStartedActivity();
		welcome.destroy();
		return next == null ? "nothing" : next.getComponent().getShortClassName();
	}
}
