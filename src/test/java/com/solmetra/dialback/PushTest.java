/*
 * Tests of the push handling the app installs on its Umeng PushAgent. message builds a UMessage
 * from JSON with msg_id, a body of title, text (the title plus " text") and custom, and an extra
 * type only when one is given. Custom messages are checked for the has_feedback flag and a
 * feedback broadcast. Notifications are checked for the has_sysmsg flag, a sysmsg broadcast, and
 * rows in the DialbackNotify provider that reach an open SystemMessageListActivity. A notification
 * click is checked to start that screen with the message id.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.provider.DialbackNotify;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

	private DialBackApplication app;
	private PreferencesWrapper prefs;
	private UmengMessageHandler handler;

	@Before
	public void account() throws Exception {
		app = DialBackApplication.application;
		prefs = new PreferencesWrapper(app);
		// Taken from the app's PushAgent, so the tests exercise the handler the app itself
		// installed.
		handler = PushAgent.getInstance(app).getMessageHandler();
		loggedIn(newPhone());
	}

	private static UMessage message(String msgid, String title, String custom, String type) throws Exception {
		JSONObject body = new JSONObject().put("title", title).put("text", title + " text").put("custom", custom);
		JSONObject json = new JSONObject().put("msg_id", msgid).put("body", body);
		if (type != null) {
			// The notice test passes "3" here and reads it back from the stored row as the int 3.
			json.put("extra", new JSONObject().put("type", type));
		}
		return new UMessage(json);
	}

	private List<Intent> broadcasts() {
		return shadowOf(app).getBroadcastIntents();
	}

	@Test
	public void feedbackMessageSetsFlagAndBroadcasts() throws Exception {
		// A custom field that isn't JSON must leave the flag at 0 and send no broadcast.
		handler.dealWithCustomMessage(app, message("f0", "Other", "not json", null));
		waitFor(() -> true);
		assertEquals(0, prefs.getInt("has_feedback", 0));
		assertTrue(broadcasts().isEmpty());

		// A custom field holding feedback_id sets has_feedback to 1 and sends
		// ACTION_FEEDBACK_SYNC.
		handler.dealWithCustomMessage(app, message("f1", "Reply", "{\"feedback_id\":\"42\"}", null));
		waitFor(() -> prefs.getInt("has_feedback", 0) == 1);
		assertEquals(DialBackApplication.ACTION_FEEDBACK_SYNC, broadcasts().get(0).getAction());
	}

	@Test
	public void noticeIsStoredAndReachesTheOpenList() throws Exception {
		// The list is opened before the notice arrives, so the row has to reach it through the
		// sync rather than through the first load.
		final SystemMessageListActivity a = Robolectric.buildActivity(SystemMessageListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.sysmsg_list);
		// A notification whose custom is "other" still yields a Notification but stores nothing,
		// which is why the provider holds just one row below.
		assertNotNull(handler.getNotification(app, message("p0", "Plain", "other", null)));
		assertNotNull(handler.getNotification(app, message("n1", "Notice", "notice", "3")));
		// The flag and the broadcast are already in place when getNotification returns, with no
		// wait.
		assertEquals(1, prefs.getInt("has_sysmsg", 0));
		assertEquals(DialBackApplication.ACTION_SYSMSG_SYNC, broadcasts().get(0).getAction());
		Cursor c = app.getContentResolver().query(DialbackNotify.CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("n1", c.getString(c.getColumnIndex(DialbackNotify.MSGID)));
		assertEquals("Notice text", c.getString(c.getColumnIndex(DialbackNotify.CONTENT)));
		assertEquals(3, c.getInt(c.getColumnIndex(DialbackNotify.TYPE)));
		c.close();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Once the open list shows the row, the flag is expected back at 0.
		assertEquals(0, prefs.getInt("has_sysmsg", 0));
	}

	@Test
	public void notificationClickOpensThatMessage() throws Exception {
		UMessage msg = message("n2", "Clicked", "notice", null);
		handler.getNotification(app, msg);
		// The click handler's custom action starts the list screen with the message id as the
		// "msgid" extra.
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(SystemMessageListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("n2", it.getStringExtra("msgid"));
		SystemMessageListActivity a = Robolectric.buildActivity(SystemMessageListActivity.class, it).setup().get();
		// Built with that intent, the screen shows the clicked message's title in its "dialog"
		// fragment.
		TextView title = (TextView) SettingsTest.dialogView(a).findViewById(R.id.sysmsg_title);
		assertEquals("Clicked", title.getText().toString());
	}
}
