/*
 * Tests of SettingsActivity: row badges driven by stored flags and the server's version, rows that
 * open their screens and set seen flags, an update flow, and logout. Every test starts logged in
 * with a fresh number. dialogView reads the view of the fragment shown under the tag "dialog",
 * which is also used by PushTest. The update test runs AppUpdateService by hand against
 * StandInServer and compares the saved file and the install intent with what the server handed
 * out.
 */
package com.solmetra.dialback;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.solmetra.dialback.service.AppUpdateService;
import com.solmetra.dialback.utils.PreferencesWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

	private DialBackApplication app;
	private PreferencesWrapper prefs;

	@Before
	public void account() throws Exception {
		app = DialBackApplication.application;
		prefs = new PreferencesWrapper(app);
		loggedIn(newPhone());
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Callers wait for the fragment to exist first, since this reads its view straight away.
	 */
	static View dialogView(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentByTag("dialog").getView();
	}

	@Test
	public void badgesFollowFlagsAndServerVersion() throws Exception {
		// With about and intro seen and a pending system message, only the qa and system-message
		// badges are expected up front; the update badge appears later, once the version check
		// answers.
		prefs.putString("last_version", "1.0");
		prefs.putInt("see_about", 1);
		prefs.putInt("see_intro", 1);
		prefs.putInt("has_sysmsg", 1);
		final SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.GONE, visibility(a, R.id.sign_about));
		assertEquals(View.VISIBLE, visibility(a, R.id.sign_qa));
		assertEquals(View.GONE, visibility(a, R.id.sign_intro));
		assertEquals(View.VISIBLE, visibility(a, R.id.sign_system_message));
		assertEquals(View.GONE, visibility(a, R.id.sign_feedback));
		waitFor(() -> visibility(a, R.id.sign_app_update) == View.VISIBLE);
	}

	@Test
	public void updateBadgeHiddenOnceThatVersionWasTaken() throws Exception {
		// click_version 2 counts as that version already taken: the badge is forced visible before
		// resume, and resume must hide it again.
		prefs.putInt("click_version", 2);
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).create().start();
		final SettingsActivity a = c.get();
		a.findViewById(R.id.sign_app_update).setVisibility(View.VISIBLE);
		c.resume();
		waitFor(() -> visibility(a, R.id.sign_app_update) == View.GONE);
	}

	@Test
	public void rowsOpenTheirScreensAndClearBadges() throws Exception {
		// Every badge is expected visible before its row is clicked and gone straight after.
		prefs.putString("last_version", "0.9");
		prefs.putInt("see_about", 1);
		prefs.putInt("see_qa", 1);
		prefs.putInt("see_intro", 1);
		prefs.putInt("has_sysmsg", 1);
		prefs.putInt("has_feedback", 1);
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		int[][] rows = { { R.id.layout_about, R.id.sign_about }, { R.id.layout_qa, R.id.sign_qa },
				{ R.id.layout_intro, R.id.sign_intro }, { R.id.layout_feedback, R.id.sign_feedback },
				{ R.id.layout_system_message, R.id.sign_system_message } };
		Class<?>[] screens = { AboutActivity.class, QaActivity.class, IntroActivity.class,
				FeedbackCustomActivity.class, SystemMessageListActivity.class };
		String[] seen = { "see_about", "see_qa", "see_intro" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(View.VISIBLE, visibility(a, rows[i][1]));
			a.findViewById(rows[i][0]).performClick();
			assertEquals(View.GONE, visibility(a, rows[i][1]));
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// For the first three rows the seen flag is reset to 0, and opening the screen with
			// the started intent must set it to 1.
			if (i < seen.length) {
				prefs.putInt(seen[i], 0);
				Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], next).setup().get();
				assertEquals(1, prefs.getInt(seen[i], 0));
				// The about screen shows "1.0" through about_version_name.
				if (i == 0) {
					assertEquals(app.getString(R.string.about_version_name, "1.0"),
							((TextView) screen.findViewById(R.id.txt_version)).getText().toString());
				}
			}
		}
	}

	@Test
	public void updateOnRequestDownloadsTheNewerVersion() throws Exception {
		final SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// A reported running AppUpdateService makes the click show app_update_service_running
		// instead of asking the server.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, AppUpdateService.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(running));
		a.findViewById(R.id.layout_app_update).performClick();
		assertEquals(app.getString(R.string.app_update_service_running), ShadowToast.getTextOfLatestToast());
		// With no running service, the second click asks the server and shows a dialog naming
		// version 1.1.
		shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());

		a.findViewById(R.id.layout_app_update).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		View dialog = dialogView(a);
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains("1.1"));
		dialog.findViewById(R.id.dialog_positive).performClick();
		// Confirming stores click_version 2 and starts AppUpdateService; the last started service
		// is the one checked.
		assertEquals(2, prefs.getInt("click_version"));
		List<Intent> services = shadowOf(app).getAllStartedServices();
		Intent service = services.get(services.size() - 1);
		assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());

		// StandInServer's download count before the service runs, so exactly one more download can
		// be demanded.
		final int before = StandInServer.start().downloadCount();
		// The service is run by hand with flags 0 and start id 1.
		Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The apk goes to the external files dir when there is one, else the internal files dir,
		// under DialBackApplication.APPNAME.
		File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		File apk = new File(dir, DialBackApplication.APPNAME);
		// The saved file must match the served apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/standin/download/DialBack-1.1.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		assertEquals(before + 1, StandInServer.start().downloadCount());
		Intent install = shadowOf(app).getNextStartedActivity();
		// The install screen is opened with ACTION_VIEW on the saved file's URI.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void logoutAsksThenClosesTheMainScreen() throws Exception {
		// MainActivity is only created, so that the logout can be seen finishing it too.
		Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		a.findViewById(R.id.btn_logout).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		dialogView(a).findViewById(R.id.dialog_negative).performClick();
		assertTrue(prefs.getBoolean("is_login"));
		assertFalse(a.isFinishing());

		// Waits for the first dialog to go, or the next wait could find the old fragment.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		a.findViewById(R.id.btn_logout).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		dialogView(a).findViewById(R.id.dialog_positive).performClick();
		assertFalse(prefs.getBoolean("is_login"));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Confirming logout also finishes the main screen built earlier.
		assertTrue(main.isFinishing());
	}
}
