/*
 * Robolectric tests of PhoneBillActivity. Each test logs in a fresh number through the base-class
 * helpers, places callbacks through RestUtils, builds the activity, and waits on its list, total
 * and empty views. Contacts put into DialBackApplication's contact hash decide whether a row shows
 * a name or the bare number. The inherited fake and reply fields turn the screen's later requests
 * into scripted answers. The failure test switches them on and off between period choices and
 * checks that the list and the empty view trade places each time.
 */
package com.solmetra.dialback;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.model.ContactBean;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.RestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneBillTest extends PeriodTestSupport {

	@Test
	public void billRowsNamedFromContactsWithTotalFee() throws Exception {
		// Three fresh numbers: the account, a number that will be named as a contact, and one that
		// stays unnamed.
		String phone = newPhone(), friend = newPhone(), stranger = newPhone();
		String uuid = loggedIn(phone);
		// Credits the account so that both callbacks below can be charged; "t4-bill" is passed as
		// it stands.
		HttpUtils.freeCash(uuid, "t4-bill", 20);
		RestUtils.callback(uuid, friend, RestUtils.ServerCallNumber, phone);
		RestUtils.callback(uuid, stranger, RestUtils.ServerCallNumber, phone);
		ContactBean contact = new ContactBean();
		contact.setDisplayName("老王");
		contact.setPhoneNum(friend);
		HashMap<String, ContactBean> contacts = new HashMap<String, ContactBean>();
		contacts.put(friend, contact);
		// The hash must be set before the activity is built so that the friend's row takes the
		// contact's display name.
		DialBackApplication.application.setContactBeanHash(contacts);

		PhoneBillActivity a = Robolectric.buildActivity(PhoneBillActivity.class).setup().get();
		ListView list = a.findViewById(R.id.phone_bill_list);
		waitFor(() -> list.getAdapter() != null);
		TextView total = a.findViewById(R.id.txt_phone_bill_total_cash);
		// Both callbacks together are expected to total "0.58", formatted through
		// phone_bill_total_cash.
		assertEquals(a.getString(R.string.phone_bill_total_cash, "0.58"), total.getText().toString());
		// The call placed last is expected at row 0, and without a contact its name column shows
		// the number itself.
		assertEquals(stranger, text(list, 0, R.id.name));
		assertEquals("老王", text(list, 1, R.id.name));
		assertEquals(friend, text(list, 1, R.id.called));
		assertEquals(View.VISIBLE, list.getVisibility());
		// The title's back button must finish the screen.
		a.findViewById(R.id.title_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void eachPeriodAsksItsWindowOnce() throws Exception {
		loggedIn(newPhone());
		PhoneBillActivity a = Robolectric.buildActivity(PhoneBillActivity.class).setup().get();
		// The request made on build is expected to carry the first period's window, WINDOWS[0].
		waitFor(() -> last("phoneBill") != null);
		assertTrue(last("phoneBill").contains(WINDOWS[0]));
		pick(a, "phoneBill", 1, 2, 3, 4);
		int n = calls.size();
		// After moving to period 4, choosing period 0 again must add exactly one request, so the
		// count grows from n to n + 1.
		choose(a, 4);
		pick(a, "phoneBill", 0);
		assertEquals(n + 1, calls.size());
	}

	@Test
	public void noCallsShowNoBill() throws Exception {
		loggedIn(newPhone());
		PhoneBillActivity a = Robolectric.buildActivity(PhoneBillActivity.class).setup().get();
		View none = a.findViewById(R.id.txt_no_phone_bill);
		// With no calls on the account, the empty view appears, the list is hidden, a "none" toast
		// shows and the total reads "0.00".
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.phone_bill_list).getVisibility());
		assertEquals(a.getString(R.string.phone_bill_error_none), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.phone_bill_total_cash, "0.00"),
				((TextView) a.findViewById(R.id.txt_phone_bill_total_cash)).getText().toString());
	}

	@Test
	public void failedAnswersHideTheBill() throws Exception {
		String phone = newPhone();
		RestUtils.callback(loggedIn(phone), newPhone(), RestUtils.ServerCallNumber, phone);
		// With fake on and no reply set, the first load is expected to end in the connection error
		// toast and leave the empty view up.
		fake = true;
		PhoneBillActivity a = Robolectric.buildActivity(PhoneBillActivity.class).setup().get();
		View none = a.findViewById(R.id.txt_no_phone_bill);
		ListView list = a.findViewById(R.id.phone_bill_list);
		waitFor(() -> a.getString(R.string.connect_server_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, none.getVisibility());

		// Real answers again: period 1 loads, so the list returns and the empty view hides.
		fake = false;
		choose(a, 1);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.getVisibility());

		fake = true;
		// A reply with succeed "0" puts its errorInfo into the server_error toast and hides the
		// list once more.
		reply = "{\"response\":{\"succeed\":\"0\",\"errorCode\":\"90000\",\"errorInfo\":\"维护中\"}}";
		choose(a, 2);
		waitFor(() -> a.getString(R.string.server_error, "维护中").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, none.getVisibility());
	}
}
