package com.solmetra.dialback;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solmetra.dialback.model.CallLogBean;
import com.solmetra.dialback.model.ContactBean;
import com.solmetra.dialback.provider.DialbackLog;
import com.solmetra.dialback.service.T9Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialTabTest extends AppTestSupport {

	private static final int[] KEYS = {R.id.dial_key_0, R.id.dial_key_1, R.id.dial_key_2, R.id.dial_key_3,
			R.id.dial_key_4, R.id.dial_key_5, R.id.dial_key_6, R.id.dial_key_7, R.id.dial_key_8, R.id.dial_key_9};

	private String account;
	private MainActivity main;
	private ListView callLog, t9;
	private EditText digits;

	@Before
	public void dialTab() throws Exception {
		account = newPhone();
		loggedIn(account);
		DialBackApplication.SHOWUPDATE = true;
		PhoneProvider.install();
		PhoneProvider.contact(1, "Sandy", "138-0000 0001");
		PhoneProvider.contact(2, "Lisa", "02013800000");
		PhoneProvider.contact(3, null, "13812345678");
		PhoneProvider.call(1, 1000, "10086", CallLog.Calls.INCOMING_TYPE, null);
		PhoneProvider.call(2, 3000, "10010", CallLog.Calls.OUTGOING_TYPE, "Unicom");
		ContentValues local = DialbackLog.toContentValues("13800000001", CallLog.Calls.OUTGOING_TYPE, "");
		local.put(DialbackLog.DATE, 2000L);
		DialBackApplication.application.getContentResolver().insert(DialbackLog.CONTENT_URI, local);
		Robolectric.buildService(T9Service.class).create().startCommand(0, 0);
		waitFor(() -> DialBackApplication.application.getContactBeanList() != null);

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		callLog = (ListView) main.findViewById(R.id.call_log_list);
		t9 = (ListView) main.findViewById(R.id.t9_list);
		digits = (EditText) main.findViewById(R.id.title_digits);
		waitFor(() -> callLog.getAdapter() != null);
	}

	private void type(String number) {
		for (char c : number.toCharArray()) {
			main.findViewById(KEYS[c - '0']).performClick();
		}
	}

	private Intent started() {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void callLogMergesPhoneAndAppLogsNewestFirst() {
		assertEquals(3, callLog.getCount());
		String[] names = {"Unicom", "Sandy", "10086"};
		long[] dates = {3000, 2000, 1000};
		for (int i = 0; i < 3; i++) {
			CallLogBean bean = (CallLogBean) callLog.getItemAtPosition(i);
			assertEquals(names[i], bean.getName());
			assertEquals(dates[i], bean.getDateLong());
		}
	}

	@Test
	public void twoReloadsInARowListEachCallOnceAndCloseTheirCursors() throws Exception {
		main.sendBroadcast(new Intent("action.load.calllogs.complete"));
		main.sendBroadcast(new Intent("action.load.calllogs.complete"));
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(3, callLog.getCount());
		for (Cursor answered : PhoneProvider.answered) {
			assertTrue(answered.isClosed());
		}
	}

	@Test
	public void newCallbackRowRefreshesTheCallLog() throws Exception {
		DialBackApplication.application.getContentResolver().insert(DialbackLog.CONTENT_URI,
				DialbackLog.toContentValues("10000", CallLog.Calls.OUTGOING_TYPE, "Telecom"));
		waitFor(() -> callLog.getCount() == 4);
		assertEquals("Telecom", ((CallLogBean) callLog.getItemAtPosition(0)).getName());
	}

	@Test
	public void padTypesDeletesAndFiltersContactsByNumberPrefixFirst() throws Exception {
		type("138");
		assertEquals("138", digits.getText().toString());
		assertEquals(View.VISIBLE, digits.getVisibility());
		assertEquals(View.GONE, callLog.getVisibility());
		assertEquals(View.VISIBLE, t9.getVisibility());
		waitFor(() -> t9.getCount() == 3);
		String[] order = {"13812345678", "Sandy", "Lisa"};
		for (int i = 0; i < 3; i++) {
			assertEquals(order[i], ((ContactBean) t9.getItemAtPosition(i)).getDisplayName());
		}
		assertEquals("13800000001", ((ContactBean) t9.getItemAtPosition(1)).getPhoneNum());

		main.findViewById(R.id.delImageBtn).performClick();
		assertEquals("13", digits.getText().toString());
		main.findViewById(R.id.delImageBtn).performLongClick();
		assertEquals("", digits.getText().toString());
		assertEquals(View.VISIBLE, callLog.getVisibility());
		assertEquals(View.GONE, t9.getVisibility());
	}

	@Test
	public void rowsAndTheDialButtonOpenTheWaitingScreen() throws Exception {
		callLog.performItemClick(null, 0, 0);
		Intent call = started();
		assertEquals(DialWaitingActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("10010", call.getStringExtra("phone"));
		assertEquals("Unicom", call.getStringExtra("name"));

		type("0201");
		waitFor(() -> t9.getCount() == 1);
		t9.performItemClick(null, 0, 0);
		call = started();
		assertEquals("02013800000", call.getStringExtra("phone"));
		assertEquals("Lisa", call.getStringExtra("name"));

		main.findViewById(R.id.buttondial).performClick();
		call = started();
		assertEquals(DialWaitingActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("0201", call.getStringExtra("phone"));
		assertNull(call.getStringExtra("name"));
	}

	@Test
	public void dialingTheOwnNumberIsRefused() {
		type(account);
		main.findViewById(R.id.buttondial).performClick();
		assertNull(started());
		assertEquals(main.getString(R.string.dial_error_self), ShadowToast.getTextOfLatestToast());
	}
}
