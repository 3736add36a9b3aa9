/*
 * Tests of DepositRecondActivity, which shows deposit records or points records. btn_query_cost
 * and btn_query_point switch between them, swapping which list and which title row is visible.
 * Period choices go through the inherited pick and choose helpers, and requests are read back from
 * the calls list by name. Empty and failing answers show txt_no_data and a toast. A separate test
 * drives the library's SingleChooseDialogFragment in multi-check mode from this activity.
 */
package com.solmetra.dialback;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.utils.HttpUtils;

import eu.inmite.android.lib.dialogs.SingleChooseDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends PeriodTestSupport {

	@Test
	public void showsDepositRecordsThenPointsRecords() throws Exception {
		String uuid = loggedIn(newPhone());
		// Both server calls must report "1" before the screen is built, so its first load has one
		// deposit and one sign-in to show.
		assertEquals("1", HttpUtils.deposit(uuid, "100000000002").getResponse().getSucceed());
		assertEquals("1", HttpUtils.sign(uuid, "t4-records").getResponse().getSucceed());
		DepositRecondActivity a = Robolectric.buildActivity(DepositRecondActivity.class).setup().get();
		ListView deposits = a.findViewById(R.id.deposit_recond_list);
		ListView points = a.findViewById(R.id.point_recond_list);
		waitFor(() -> deposits.getVisibility() == View.VISIBLE);
		// The first deposit row's amount is expected as "30.00".
		assertEquals("30.00", text(deposits, 0, R.id.amount));

		// Switching to points must hide the deposit list and swap the title rows.
		a.findViewById(R.id.btn_query_point).performClick();
		waitFor(() -> points.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, deposits.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.points_recond_titles).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.deposit_recond_titles).getVisibility());
		// The sign-in appears as a "+10" row with the reason 签到.
		assertEquals("+10", text(points, 0, R.id.points));
		assertEquals("签到", text(points, 0, R.id.reason));
	}

	@Test
	public void multiCheckChooserChecksEverySelectedRow() throws Exception {
		loggedIn(newPhone());
		DepositRecondActivity a = Robolectric.buildActivity(DepositRecondActivity.class).setup().get();
		SingleChooseDialogFragment.createBuilder(a, a.getSupportFragmentManager()).setItems(new String[] { "a", "b", "c" })
				.setMultCheckMode(true).setMultSelection(new int[] { 0, 2 }).show();
		// Idling runs the pending fragment transaction from show(), so the dialog can be found
		// under the tag "dialog".
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
		ListView rows = (ListView) dialog.getDialog().findViewById(R.id.dialog_list);
		for (int i = 0; i < 3; i++) {
			CheckBox check = (CheckBox) rows.getAdapter().getView(i, null, rows).findViewById(R.id.list_item_checkbox);
			// Selection {0, 2}: rows 0 and 2 are checked and row 1 is not.
			assertEquals(i != 1, check.isChecked());
		}
	}

	@Test
	public void eachPeriodAsksItsWindowInBothModes() throws Exception {
		loggedIn(newPhone());
		DepositRecondActivity a = Robolectric.buildActivity(DepositRecondActivity.class).setup().get();
		waitFor(() -> last("depositRecond") != null);
		assertTrue(last("depositRecond").contains(WINDOWS[0]));
		pick(a, "depositRecond", 1, 2, 3, 4);

		// After choosing period 4 in deposit mode, switching to points must send a "pointsRecond "
		// request carrying WINDOWS[4], so the chosen period carries over across the mode switch.
		int n = calls.size();
		choose(a, 4);
		a.findViewById(R.id.btn_query_point).performClick();
		waitFor(() -> calls.size() > n);
		assertTrue(calls.get(n), calls.get(n).startsWith("pointsRecond ") && calls.get(n).contains(WINDOWS[4]));
		// The remaining periods 0 to 3 are then checked in points mode.
		pick(a, "pointsRecond", 0, 1, 2, 3);
	}

	@Test
	public void emptyModesAndFailedAnswers() throws Exception {
		// The account has a sign-in but no deposit, so deposit mode starts empty and points mode
		// has a row.
		HttpUtils.sign(loggedIn(newPhone()), "t4-records");
		DepositRecondActivity a = Robolectric.buildActivity(DepositRecondActivity.class).setup().get();
		TextView none = a.findViewById(R.id.txt_no_data);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.deposit_none), none.getText().toString());
		assertEquals(a.getString(R.string.deposit_recond_error_none), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_query_point).performClick();
		// Points mode has the sign-in, so the empty view hides.
		waitFor(() -> none.getVisibility() == View.GONE);

		fake = true;
		// A reply with succeed "0" shows its errorInfo in the server_error toast and brings the
		// empty view back.
		reply = "{\"response\":{\"succeed\":\"0\",\"errorCode\":\"90000\",\"errorInfo\":\"维护中\"}}";
		a.findViewById(R.id.btn_query_cost).performClick();
		waitFor(() -> a.getString(R.string.server_error, "维护中").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, none.getVisibility());

		// A successful answer with empty content is treated as no points records.
		reply = "{\"response\":{\"succeed\":\"1\",\"content\":[]}}";
		a.findViewById(R.id.btn_query_point).performClick();
		waitFor(() -> a.getString(R.string.points_recond_error_none).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, none.getVisibility());

		// With fake still on and no reply, the request is expected to end in the connection error
		// toast.
		reply = null;
		a.findViewById(R.id.btn_query_cost).performClick();
		waitFor(() -> a.getString(R.string.connect_server_error).equals(ShadowToast.getTextOfLatestToast()));
	}
}
