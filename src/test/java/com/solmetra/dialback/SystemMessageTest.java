/*
 * Drives SystemMessageListActivity against rows that are written straight into the DialbackNotify
 * provider. Before each test a new phone number is logged in. The first test checks that a
 * twenty-day-old notice is hidden under the default period and shown once the month period is
 * chosen from the dialog. The second test opens the detail dialog in three ways: from a msgid
 * extra, by tapping a list row, and with a msgid that has no row, which gives an error toast.
 * Dialog contents are read through SettingsTest.dialogView.
 */
package com.solmetra.dialback;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.provider.DialbackNotify;
import com.solmetra.dialback.utils.PreferencesWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest extends AppTestSupport {

	/**
	 * Milliseconds in one day: 24 × 3600 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private PreferencesWrapper prefs;

	@Before
	public void account() throws Exception {
		prefs = new PreferencesWrapper(DialBackApplication.application);
		loggedIn(newPhone());
	}

	private static void notice(String msgid, String title, String text, long time) {
		ContentValues cv = DialbackNotify.toContentValues(msgid, title, text, 0, "{}");
		// toContentValues takes no time, so the time is put afterwards. This lets each test choose
		// how old a notice is.
		cv.put(DialbackNotify.TIME, time);
		DialBackApplication.application.getContentResolver().insert(DialbackNotify.CONTENT_URI, cv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void periodChooserWidensTheList() throws Exception {
		// Twenty days back is outside the period the list starts with, which is why the no-data
		// view appears below, yet inside the month period chosen later.
		notice("old", "Old", "twenty days ago", System.currentTimeMillis() - 20 * DAY);
		prefs.putInt("has_sysmsg", 1);
		final SystemMessageListActivity a = Robolectric.buildActivity(SystemMessageListActivity.class).setup().get();
		// Opening the list clears the has_sysmsg flag that was set to 1 just before.
		assertEquals(0, prefs.getInt("has_sysmsg", 0));
		final ListView list = (ListView) a.findViewById(R.id.sysmsg_list);
		waitFor(() -> a.findViewById(R.id.txt_no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		a.findViewById(R.id.time_spinner).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		ListView periods = (ListView) SettingsTest.dialogView(a).findViewById(R.id.dialog_list);
		// The period constant is used as the row position in the dialog's list, so the constants
		// must match the order of the dialog's items.
		periods.performItemClick(null, SystemMessageListActivity.Period_Month, 0);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, a.findViewById(R.id.txt_no_data).getVisibility());
		// After the change, the period label shows entry 1 of phone_bill_time_array.
		assertEquals(a.getResources().getStringArray(R.array.phone_bill_time_array)[1], text(a.findViewById(android.R.id.content), R.id.time_show));
	}

	@Test
	public void detailDialogForGivenMsgidOrTappedRow() throws Exception {
		long time = System.currentTimeMillis() - DAY;
		notice("m1", "Title one", "Text one", time);
		notice("m2", "Title two", "Text two", System.currentTimeMillis());
		Intent it = new Intent(DialBackApplication.application, SystemMessageListActivity.class).putExtra("msgid", "m1");
		// A msgid extra opens the detail dialog during setup itself, so the dialog is read without
		// waiting.
		final SystemMessageListActivity a = Robolectric.buildActivity(SystemMessageListActivity.class, it).setup().get();
		View detail = SettingsTest.dialogView(a);
		assertEquals("Title one", text(detail, R.id.sysmsg_title));
		assertEquals("Text one", text(detail, R.id.sysmsg_content));
		// The time is expected in the default time zone, formatted as in this example: 2024-01-02
		// 03:04:05.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)), text(detail, R.id.sysmsg_time));
		detail.findViewById(R.id.dialog_positive).performClick();
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") == null);

		final ListView list = (ListView) a.findViewById(R.id.sysmsg_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		Cursor first = (Cursor) list.getItemAtPosition(0);
		// The test does not rely on list order. It looks at which of the two rows holds m2 and
		// taps that one.
		int row = first.getString(first.getColumnIndex(DialbackNotify.MSGID)).equals("m2") ? 0 : 1;
		list.performItemClick(null, row, 0);
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		assertEquals("Title two", text(SettingsTest.dialogView(a), R.id.sysmsg_title));

		// The same Intent is reused with a msgid that matches no row. The activity then shows
		// sysmsg_detail_error as a toast and opens no detail dialog.
		it.putExtra("msgid", "gone");
		Robolectric.buildActivity(SystemMessageListActivity.class, it).setup();
		assertEquals(a.getString(R.string.sysmsg_detail_error), ShadowToast.getTextOfLatestToast());
	}
}
