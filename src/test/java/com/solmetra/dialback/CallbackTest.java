/*
 * Tests DialWaitingActivity, the screen that places a call-back to a number. With a logged-in
 * account that has credit, it requests the call from the local server, writes a call-log row,
 * shows a state text and finishes once the incoming call rings; when logged out, it opens
 * LoginActivity instead. dial builds the screen with a number and a contact name, logRows counts
 * matching rows in DialbackLog, and stateIs compares the state TextView with a string resource.
 * waitFor polls stateIs until the background request ends.
 */
package com.solmetra.dialback;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.security.LibMD5;
import com.solmetra.dialback.provider.DialbackLog;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.RestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallbackTest extends AppTestSupport {

	private final Application app = DialBackApplication.application;

	private DialWaitingActivity dial(String number) {
		Intent it = new Intent(app, DialWaitingActivity.class).putExtra("phone", number).putExtra("name", "Li Lei");
		return Robolectric.buildActivity(DialWaitingActivity.class, it).setup().get();
	}

	private int logRows(String number) {
		Cursor c = app.getContentResolver().query(DialbackLog.CONTENT_URI, null,
				DialbackLog.NUMBER + "=? AND " + DialbackLog.CACHED_NAME + "=?", new String[] { number, "Li Lei" }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static boolean stateIs(DialWaitingActivity a, int res) {
		return a.getString(res).equals(((TextView) a.findViewById(R.id.txt_state)).getText().toString());
	}

	@Test
	public void callbackPlacedLoggedThenRingingCallAnsweredAndClosed() throws Exception {
		String phone = newPhone();
		String uuid = loggedIn(phone);
		// Grants 20 in credit so the call can be placed.
		assertEquals("1", HttpUtils.freeCash(uuid, "cb-" + phone, 20).getResponse().getSucceed());
		final DialWaitingActivity a = dial("01088886666");
		waitFor(() -> stateIs(a, R.string.dial_state_callback_success));
		assertEquals(1, logRows("01088886666"));
		assertEquals(1, HttpUtils.callState(uuid).getResponse().getContent().getState());
		// The balance drops from 20 to 19.71, so placing the call cost 0.29.
		assertEquals("19.71", HttpUtils.balance(uuid).getResponse().getContent().getBalance());

		// The call state is still idle, so this broadcast must not close the screen.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(a.isFinishing());
		// Now a call rings in, as the call-back would.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "075500000000");
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		// Just after the ringing broadcast the screen stays open.
		ShadowLooper.idleMainLooper();
		assertFalse(a.isFinishing());
		// After 200 ms of looper time it has finished, so the work that follows the ring runs on a
		// delay.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(a.isFinishing());
		// Counts the broadcasts the app sent, checking that each media-button event carries
		// KEYCODE_HEADSETHOOK.
		int hooks = 0, plugs = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction())) {
				assertEquals(KeyEvent.KEYCODE_HEADSETHOOK,
						((KeyEvent) sent.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
				hooks++;
			} else if (Intent.ACTION_HEADSET_PLUG.equals(sent.getAction())) {
				plugs++;
			}
		}
		// 4 headset-hook events and 2 headset-plug broadcasts are expected.
		assertEquals(4, hooks);
		assertEquals(2, plugs);
	}

	@Test
	public void loggedOutOpensLoginAndPlacesNoCall() throws Exception {
		new PreferencesWrapper(app).putBoolean("is_login", false);
		DialWaitingActivity a = Robolectric.buildActivity(DialWaitingActivity.class,
				new Intent(app, DialWaitingActivity.class).putExtra("phone", "01088885555")).setup().destroy().get();
		assertTrue(a.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		SelfTabTest.settle();
		// No toast may appear, even after pending work has run.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingClientCreatedAndEmptyBalanceRefused() throws Exception {
		String phone = newPhone();
		// A probe client is made, and its number plus 1 is used as the uuid, e.g. probe 1000 gives
		// 1001, a client that does not exist yet.
		String probe = RestUtils.createClient(newPhone(), "0", "0", "probe").getResp().getClient().getClientNumber();
		// This uuid is registered for the phone, but no server client is created for it.
		String uuid = String.valueOf(Long.parseLong(probe) + 1);
		assertEquals("1", HttpUtils.register(uuid, phone, LibMD5.encryptMD5AsString("123456"), "", "dev")
				.getResponse().getSucceed());
		PreferencesWrapper wrapper = new PreferencesWrapper(app);
		// Only account and is_login are stored, no uuid.
		wrapper.putString("account", phone);
		wrapper.putBoolean("is_login", true);
		final DialWaitingActivity a = dial("01088887777");
		waitFor(() -> stateIs(a, R.string.dial_state_no_money));
		assertEquals(a.getString(R.string.dial_state_no_money), ShadowToast.getTextOfLatestToast());
		// The screen created the missing client; the server now finds it by phone under the same
		// uuid.
		assertEquals(uuid, RestUtils.findClientByMobile(phone).getResp().getClient().getClientNumber());
		// With no money, no call is placed: no log row and call state 0.
		assertEquals(0, logRows("01088887777"));
		assertEquals(0, HttpUtils.callState(uuid).getResponse().getContent().getState());
	}
}
