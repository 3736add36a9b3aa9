package com.solmetra.dialback;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestSupport {

	@Test
	public void clearsFlagAndSendsTypedTextOnly() throws Exception {
		PreferencesWrapper prefs = new PreferencesWrapper(DialBackApplication.application);
		loggedIn(newPhone());
		prefs.putInt("has_feedback", 1);
		FeedbackCustomActivity a = Robolectric.buildActivity(FeedbackCustomActivity.class).setup().get();
		assertEquals(0, prefs.getInt("has_feedback", 0));
		ListView list = (ListView) a.findViewById(R.id.feedback_list);
		EditText edit = (EditText) a.findViewById(R.id.edit_feedback);
		View send = a.findViewById(R.id.btn_feedback_send);
		int before = list.getAdapter().getCount();

		edit.setText("   ");
		send.performClick();
		assertEquals(a.getString(R.string.screen_feedback_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(before, list.getAdapter().getCount());

		edit.setText(" 回拨打不通 ");
		send.performClick();
		assertEquals("", edit.getText().toString());
		assertEquals(before + 1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(before, null, list);
		assertEquals("回拨打不通", ((TextView) row.findViewById(R.id.feedback_content)).getText().toString());

		prefs.putInt("has_feedback", 1);
		a.sendBroadcast(new android.content.Intent(DialBackApplication.ACTION_FEEDBACK_SYNC));
		waitFor(() -> prefs.getInt("has_feedback", 0) == 0);
	}

	@Test
	public void wxEntryStartsAndIsOpenToWeChat() throws Exception {
		Activity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		assertTrue(a.getPackageManager().getActivityInfo(a.getComponentName(), 0).exported);
	}
}
