/*
 * Drives the login, register and password-reset screens the way a user would: type into fields,
 * click, and wait on the local server that StandInServer.start() runs. The last SMS that server
 * holds for a phone supplies the verification code. Register and reset share one path: the screen
 * starts VerifyCodeActivity for a result, verify builds that activity from the captured intent,
 * types the code and passes its result code back, and the parent then finishes. Outcomes are read
 * from toasts, started intents and the stored preferences. newPhone, register and waitFor come
 * from AppTestSupport.
 */
package com.solmetra.dialback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register and reset the password through their screens and VerifyCodeActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	/**
	 * Field ids in the order submit fills them, ending with the button it clicks: phone, password,
	 * repeated password, next.
	 */
	private static final int[] REGISTER = {R.id.eidt_regist_account, R.id.eidt_regist_passwd,
			R.id.eidt_regist_passwd_rp, R.id.btn_regist_next};
	private static final int[] RESET = {R.id.eidt_modifypwd_account, R.id.eidt_modifypwd_passwd,
			R.id.eidt_modifypwd_passwd_rp, R.id.btn_modifypwd_next};

	/**
	 * Only the code field and its confirm button.
	 */
	private static final int[] VERIFY = {R.id.eidt_verify_code, R.id.btn_verify_code};

	private static String code(String phone) {
		// Drops every non-digit from the last SMS sent to phone, leaving the code's digits.
		return StandInServer.start().lastSms(phone).replaceAll("\\D", "");
	}

	private static String toast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		// Null until a toast has been shown since the last ShadowToast.reset().
		return text == null ? null : text.toString();
	}

	private static String string(int id) {
		return DialBackApplication.application.getString(id);
	}

	private static PreferencesWrapper prefs() {
		return new PreferencesWrapper(DialBackApplication.application);
	}

	/**
	 * Appending nanoTime gives a device id not used before in the run, so once-per-device free
	 * cash is available again.
	 */
	private static void device(String id) {
		shadowOf((TelephonyManager) DialBackApplication.application.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(id + System.nanoTime());
	}

	/**
	 * values may be shorter than ids: only the first values.length fields are filled, and the last
	 * id is always the button clicked. The reset test relies on this to type only the password
	 * while keeping the phone already in the field.
	 */
	private static void submit(Activity activity, int[] ids, String... values) {
		for (int i = 0; i < values.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(values[i]);
		}
		activity.findViewById(ids[ids.length - 1]).performClick();
	}

	private static LoginActivity login(String phone, String passwd) throws Exception {
		// Clears earlier toasts so the wait below ends on a toast from this login, not an old one.
		ShadowToast.reset();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, new int[] {R.id.eidt_account, R.id.eidt_passwd, R.id.btn_login}, phone, passwd);
		// Done on success (the activity finishes) or on failure (a toast appears).
		waitFor(() -> login.isFinishing() || toast() != null);
		return login;
	}

	/** Takes the VerifyCodeActivity that parent started, types the code the SMS brought, hands the result back. */
	private static void verify(ActivityController<? extends Activity> parent, String phone) throws Exception {
		final Activity from = parent.get();
		// The started-for-result intent may not exist yet when the click returns, so it is polled
		// for.
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		Intent it = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(phone, it.getStringExtra("phone"));
		// Pausing the parent, then resuming it after receiveResult, matches the lifecycle of an
		// activity that another covers.
		parent.pause();
		final VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, it).setup().get();
		// The resend button turning disabled is taken to mean the code SMS has been requested, so
		// code(phone) reads the new message.
		waitFor(() -> !verify.findViewById(R.id.btn_reget_verify_code).isEnabled());
		submit(verify, VERIFY, code(phone));
		// A correct code finishes VerifyCodeActivity right away, with no wait.
		assertTrue(verify.isFinishing());
		// Passes VerifyCodeActivity's result back to the parent as the system would when it
		// returns.
		shadowOf(from).receiveResult(it, shadowOf(verify).getResultCode(), null);
		parent.resume();
	}

	@Test
	public void loginStoresAccountAsksFreeCashAndOpensMain() throws Exception {
		String phone = newPhone();
		String uuid = register(phone, "abc123", "");
		device("t1-login-");
		// Reset here so the later assertTrue proves this login set the static flag.
		DialBackApplication.FreeCashSuccess = false;
		LoginActivity login = login(phone, "abc123");
		assertTrue(login.isFinishing());
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// flag is 0 after a plain register; the invite test expects 1.
		assertEquals(0, main.getIntExtra("flag", -1));
		assertEquals(uuid, prefs().getString("uuid"));
		assertEquals(phone, prefs().getString("account"));
		assertTrue(prefs().getBoolean("is_login"));
		assertTrue(DialBackApplication.FreeCashSuccess);
		// The balance read from the server shows the free cash granted on this login.
		assertEquals("20.00", HttpUtils.balance(uuid).getResponse().getContent().getBalance());
	}

	@Test
	public void loginChecksPhoneAndPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		int[] ids = {R.id.eidt_account, R.id.eidt_passwd, R.id.btn_login};
		// "12345678901" starts with 12 and fails the phone check; "12345" is one character short
		// for a password. Both toasts are expected at once, without waitFor.
		submit(login, ids, "12345678901", "123456");
		assertEquals(string(R.string.toast_phone), toast());
		submit(login, ids, "13912345678", "12345");
		assertEquals(string(R.string.toast_passwd_error), toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginRefusesWrongPassword() throws Exception {
		String phone = newPhone();
		register(phone, "123456", "");
		LoginActivity login = login(phone, "654321");
		assertEquals(string(R.string.login_error_account_passwd), toast());
		assertFalse(login.isFinishing());
		assertFalse(prefs().getBoolean("is_login"));
	}

	@Test
	public void freeCashIsGivenOncePerDevice() throws Exception {
		String first = newPhone(), second = newPhone();
		register(first, "123456", "");
		register(second, "123456", "");
		// Both accounts below log in on this one device.
		device("t1-once-");
		DialBackApplication.FreeCashSuccess = false;
		login(first, "123456");
		assertTrue(DialBackApplication.FreeCashSuccess);
		DialBackApplication.FreeCashSuccess = false;
		assertTrue(login(second, "123456").isFinishing());
		// The second account logs in fine but gets no free cash, so the grant depends on the
		// device, not the account.
		assertFalse(DialBackApplication.FreeCashSuccess);
	}

	@Test
	public void registerWithInviteCodeThenFirstLoginNamesInviter() throws Exception {
		String inviter = newPhone(), phone = newPhone();
		String inviterUuid = register(inviter, "123456", "");
		// The invite-code field is not in REGISTER, so the next line fills it by hand with the
		// inviter's uuid.
		final ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
		((EditText) register.get().findViewById(R.id.eidt_regist_favcode)).setText(inviterUuid);
		submit(register.get(), REGISTER, phone, "abc123", "abc123");
		verify(register, phone);
		waitFor(() -> register.get().isFinishing());
		// RESULT_OK comes only once the code passed by verify has gone through.
		assertEquals(Activity.RESULT_OK, shadowOf(register.get()).getResultCode());
		assertEquals(phone, prefs().getString("account"));

		Intent main = shadowOf(login(phone, "abc123")).getNextStartedActivity();
		// The first login after an invited register sends flag 1 and the inviter's phone to
		// MainActivity.
		assertEquals(1, main.getIntExtra("flag", -1));
		assertEquals(inviter, main.getStringExtra("inviter_phone"));
	}

	@Test
	public void registerAndResetCheckFields() {
		for (Class<? extends Activity> screen : java.util.Arrays.asList(RegisterActivity.class, ModifyPasswdActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			int[] ids = screen == RegisterActivity.class ? REGISTER : RESET;
			// "1391234567" has only 10 digits, so the phone check fails first.
			submit(activity, ids, "1391234567", "123456", "123456");
			assertEquals(string(R.string.toast_phone), toast());
			// Repeat "12345" is too short and gets toast_passwd, before any match check.
			submit(activity, ids, "13912345678", "123456", "12345");
			assertEquals(string(R.string.toast_passwd), toast());
			// Two 6-character passwords that differ get toast_passwd_unsame.
			submit(activity, ids, "13912345678", "123456", "123457");
			assertEquals(string(R.string.toast_passwd_unsame), toast());
			// None of the bad inputs started VerifyCodeActivity.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	@Test
	public void registerRefusesKnownPhone() throws Exception {
		String phone = newPhone();
		register(phone, "123456", "");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		submit(register, REGISTER, phone, "123456", "123456");
		waitFor(() -> toast() != null);
		assertEquals(string(R.string.regist_error_repeat_account), toast());
		// The phone was registered through the client, so the screen must refuse it and start no
		// verification.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void verifyCodeRefusesACodeResentSince() throws Exception {
		final String phone = newPhone();
		// Built directly with the phone extra that register and reset pass.
		Intent it = new Intent(DialBackApplication.application, VerifyCodeActivity.class).putExtra("phone", phone);
		final VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, it).setup().get();
		final View reget = verify.findViewById(R.id.btn_reget_verify_code);
		waitFor(() -> !reget.isEnabled());
		String first = code(phone);
		// Runs 30 s of the main looper's scheduled time, after which the resend button must be
		// enabled again.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(reget.isEnabled());
		reget.performClick();
		waitFor(() -> !reget.isEnabled());
		// The code sent before the resend is refused, so only the latest code is accepted.
		submit(verify, VERIFY, first);
		assertEquals(string(R.string.toast_verify_code), toast());
		assertFalse(verify.isFinishing());
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		String phone = newPhone();
		register(phone, "123456", "");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The forget link starts the reset screen for a result; its intent builds
		// ModifyPasswdActivity here and later carries RESULT_OK back to login.
		login.findViewById(R.id.view_forget).performClick();
		Intent forget = shadowOf(login).getNextStartedActivityForResult().intent;
		final ActivityController<ModifyPasswdActivity> reset = Robolectric.buildActivity(ModifyPasswdActivity.class, forget).setup();
		submit(reset.get(), RESET, phone, "newpw1", "newpw1");
		verify(reset, phone);
		waitFor(() -> reset.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reset.get()).getResultCode());

		shadowOf(login).receiveResult(forget, Activity.RESULT_OK, null);
		// On RESULT_OK the login screen fills its phone field from the reset.
		assertEquals(phone, ((TextView) login.findViewById(R.id.eidt_account)).getText().toString());
		// Only the password field and the button, since the phone is already there.
		submit(login, new int[] {R.id.eidt_passwd, R.id.btn_login}, "newpw1");
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetRefusesUnknownPhone() throws Exception {
		ModifyPasswdActivity reset = Robolectric.buildActivity(ModifyPasswdActivity.class).setup().get();
		// A fresh number that was never registered.
		submit(reset, RESET, newPhone(), "123456", "123456");
		waitFor(() -> toast() != null);
		assertEquals(string(R.string.reset_passwd_error_no_account), toast());
		assertNull(shadowOf(reset).getNextStartedActivity());
	}
}
