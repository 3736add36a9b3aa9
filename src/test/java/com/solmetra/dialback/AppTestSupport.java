package com.solmetra.dialback;

import android.os.Looper;

import com.android.security.LibMD5;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.RestUtils;

import org.junit.Assert;
import org.junit.BeforeClass;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in servers on 127.0.0.1 (one for the whole run, so each
 * test makes its own phone numbers), accounts made through the app's own clients, and waiting
 * for AsyncTasks, whose doInBackground runs on a real thread.
 */
public abstract class AppTestSupport {

	private static final AtomicInteger phones = new AtomicInteger();

	@BeforeClass
	public static void servers() {
		StandInServer.start();
	}

	/** A mobile number that no other test of this run uses. */
	public static String newPhone() {
		return String.format("139%08d", (System.nanoTime() / 1000 % 1000000) * 100 + phones.incrementAndGet() % 100);
	}

	/** Registers phone with password as RegisterActivity does; returns its uuid (the VoIP client number). */
	public static String register(String phone, String password, String invitecode) throws Exception {
		String uuid = RestUtils.createClient(phone, "0", "0", phone).getResp().getClient().getClientNumber();
		Assert.assertEquals("1", HttpUtils.register(uuid, phone, LibMD5.encryptMD5AsString(password),
				invitecode, "dev").getResponse().getSucceed());
		return uuid;
	}

	/** A registered account, stored as logged in, as LoginActivity leaves it; returns its uuid. */
	public static String loggedIn(String phone) throws Exception {
		String uuid = register(phone, "123456", "");
		PreferencesWrapper wrapper = new PreferencesWrapper(DialBackApplication.application);
		wrapper.putString("uuid", uuid);
		wrapper.putString("account", phone);
		wrapper.putBoolean("is_login", true);
		return uuid;
	}

	/** Runs the main looper until done holds (background work finishing in between), at most 10 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Assert.assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
