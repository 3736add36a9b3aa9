/*
 * Tests of MainActivity's self tab: balance and points, the daily sign-in, logout through a
 * confirm dialog, rows that open screens, a few screens' titles, and the settings badge. The badge
 * follows stored preferences and is refreshed by broadcasts. main builds a fresh activity each
 * time, and dialog finds a showing dialog by its message text. settle drains the main looper and
 * then waits out one AsyncTask round trip, so answers queued earlier are delivered before a check
 * reads the views. badge sends a broadcast, settles and returns the badge's visibility.
 */
package com.solmetra.dialback;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfTabTest extends AppTestSupport {

	private final Application app = DialBackApplication.application;
	private final PreferencesWrapper wrapper = new PreferencesWrapper(app);

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shown dialog with this message, or null. */
	static Dialog dialog(String message) {
		// The shadow's list also holds dismissed dialogs, so isShowing filters them; dialogs with
		// no dialog_message view are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView m = (TextView) d.findViewById(R.id.dialog_message);
			if (d.isShowing() && m != null && message.equals(m.getText().toString())) {
				return d;
			}
		}
		return null;
	}

	/** Runs the main looper until every AsyncTask started so far has delivered its result. */
	static void settle() throws Exception {
		// Idling first runs anything already posted to the main thread.
		ShadowLooper.idleMainLooper();
		// A one-element array lets the anonymous task write the flag that the lambda reads.
		final boolean[] done = new boolean[1];
		// execute() runs tasks one after another on AsyncTask's serial executor, so when this
		// empty task's onPostExecute sets the flag, tasks queued before it have finished their
		// background work.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}

			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	@Test
	public void balanceAndPointsShownAndSignInOncePerDay() throws Exception {
		String phone = newPhone();
		String uuid = loggedIn(phone);
		// Credits 20 under a key made from the phone, so the tab's balance is expected to read
		// "20.00".
		HttpUtils.freeCash(uuid, "self-" + phone, 20);
		final MainActivity a = main();
		waitFor(() -> "20.00".equals(text(a, R.id.txt_money_left)));
		assertEquals("0", text(a, R.id.txt_point_left));
		assertEquals(a.getString(R.string.txt_sign), text(a, R.id.btn_sign));

		// Signing in shows toast_signed, brings points to "10" and disables the button.
		a.findViewById(R.id.btn_sign).performClick();
		waitFor(() -> a.getString(R.string.toast_signed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("10", text(a, R.id.txt_point_left));
		assertFalse(a.findViewById(R.id.btn_sign).isEnabled());

		// A second screen reads the signed state back: the label becomes txt_signed and the button
		// stays disabled.
		final MainActivity again = main();
		waitFor(() -> "10".equals(text(again, R.id.txt_point_left)));
		assertEquals(a.getString(R.string.txt_signed), text(again, R.id.btn_sign));
		assertFalse(again.findViewById(R.id.btn_sign).isEnabled());
	}

	@Test
	public void balanceErrorAfterTheScreenClosedIsDropped() throws Exception {
		loggedIn(newPhone());
		// The stored uuid is replaced with "0" before the screen loads.
		wrapper.putString("uuid", "0");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.layout_money_left).performClick();
		// The screen is destroyed before the balance request's answer arrives; settle then
		// delivers that answer, and the test passes as long as nothing throws.
		controller.pause().stop().destroy();
		settle();
	}

	@Test
	public void logoutAfterConfirmClearsLoginAndOpensLogin() throws Exception {
		loggedIn(newPhone());
		MainActivity a = main();
		a.findViewById(R.id.btn_logout).performClick();
		// Idling lets the confirm dialog show before it is looked up.
		ShadowLooper.idleMainLooper();
		Dialog confirm = dialog(a.getString(R.string.comfirm_logout));
		// The negative button leaves is_login set and the screen open.
		confirm.findViewById(R.id.dialog_negative).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(wrapper.getBoolean("is_login"));
		assertFalse(a.isFinishing());

		a.findViewById(R.id.btn_logout).performClick();
		ShadowLooper.idleMainLooper();
		// The positive button clears is_login, finishes the screen and starts LoginActivity.
		dialog(a.getString(R.string.comfirm_logout)).findViewById(R.id.dialog_positive).performClick();
		assertFalse(wrapper.getBoolean("is_login"));
		assertTrue(a.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		loggedIn(newPhone());
		MainActivity a = main();
		// The empty loop drains activities started during setup, so each getNextStartedActivity
		// below belongs to a single click.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// Parallel arrays: the row at index i must open the screen at the same index.
		int[] rows = { R.id.layout_deposit, R.id.layout_deposit_record, R.id.layout_phone_bill,
				R.id.layout_invite, R.id.layout_settings };
		Class<?>[] screens = { DepositActivity.class, DepositRecondActivity.class, PhoneBillActivity.class,
				InviteActivity.class, SettingsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void recordInviteAndMessageScreensShowTheirTitles() throws Exception {
		loggedIn(newPhone());
		Class<?>[] screens = { DepositRecondActivity.class, InviteActivity.class, InviteRecondActivity.class,
				InviteSuccessActivity.class, SystemMessageListActivity.class };
		// InviteSuccessActivity shares label_invite with InviteActivity.
		int[] titles = { R.string.label_deposit_record, R.string.label_invite, R.string.label_invite_record,
				R.string.label_invite, R.string.label_system_message };
		for (int i = 0; i < screens.length; i++) {
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) screens[i]).setup().get();
			assertEquals(a.getString(titles[i]), text(a, R.id.title_text));
		}
	}

	@Test
	public void settingsBadgeRule() throws Exception {
		loggedIn(newPhone());
		MainActivity a = main();
		View badge = a.findViewById(R.id.sign_settings);
		// A fresh login shows the badge.
		assertEquals(View.VISIBLE, badge.getVisibility());

		// The badge hides only when last_version equals the app version, all three seen flags are
		// 1 and click_version is 2.
		wrapper.putString("last_version", CommonUtils.getVersion(app));
		String[] seen = { "see_about", "see_qa", "see_intro" };
		for (String key : seen) {
			wrapper.putInt(key, 1);
		}
		wrapper.putInt("click_version", 2);
		assertEquals(View.GONE, badge(badge, "action.sysmsg.sync"));

		// A last_version other than the app's own is enough to bring the badge back.
		wrapper.putString("last_version", "0.9");
		assertEquals(View.VISIBLE, badge(badge, "action.sysmsg.sync"));
		wrapper.putString("last_version", CommonUtils.getVersion(app));
		for (String key : seen) {
			wrapper.putInt(key, 0);
			// Each seen flag at 0 on its own shows the badge; the key is the assertion message, so
			// a failure names it.
			assertEquals(key, View.VISIBLE, badge(badge, "action.sysmsg.sync"));
			wrapper.putInt(key, 1);
		}
		// has_sysmsg, then has_feedback through the feedback action, then click_version 1, each on
		// its own show the badge.
		wrapper.putInt("has_sysmsg", 1);
		assertEquals(View.VISIBLE, badge(badge, "action.sysmsg.sync"));
		wrapper.putInt("has_sysmsg", 0);
		wrapper.putInt("has_feedback", 1);
		assertEquals(View.VISIBLE, badge(badge, "action.feedback.sync"));
		wrapper.putInt("has_feedback", 0);
		wrapper.putInt("click_version", 1);
		assertEquals(View.VISIBLE, badge(badge, "action.sysmsg.sync"));
	}

	private int badge(View badge, String action) throws Exception {
		// Actions are given as raw strings, so they must match what the activity's receiver
		// listens for.
		app.sendBroadcast(new Intent(action));
		settle();
		return badge.getVisibility();
	}
}
