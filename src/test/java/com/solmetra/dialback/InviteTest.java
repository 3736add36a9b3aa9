package com.solmetra.dialback;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solmetra.dialback.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteTest extends PeriodTestSupport {

	@Test
	public void weChatShareOpensSuccessAndMomentsShareEarnsPoints() throws Exception {
		String uuid = loggedIn(newPhone());
		InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(a);
		a.findViewById(R.id.layout_weixin).performClick();
		assertEquals(InviteSuccessActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals(a.getString(R.string.invite_content, uuid), shadow.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.layout_share_weixin).performClick();
		waitFor(() -> last("share") != null);
		assertEquals("20", HttpUtils.balance(uuid).getResponse().getContent().getPoints());
	}

	@Test
	public void eachPlatformSharesItsOwnWay() throws Exception {
		String uuid = loggedIn(newPhone());
		InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(a);
		a.findViewById(R.id.layout_qq).performClick();
		assertEquals(InviteSuccessActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		Intent qq = shadow.getNextStartedActivity();
		assertEquals(a.getString(R.string.invite_content_title), qq.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(a.getString(R.string.invite_content_txt, uuid) + " " + a.getString(R.string.invite_content_website, uuid),
				qq.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.layout_message).performClick();
		Intent sms = shadow.getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertEquals(a.getString(R.string.invite_content, uuid), sms.getStringExtra("sms_body"));
		assertNull(shadow.getNextStartedActivity());

		a.findViewById(R.id.layout_share_qqspace).performClick();
		waitFor(() -> last("share") != null);
		assertTrue(last("share"), last("share").contains("\"source\":2}} -> {\"response\":{\"succeed\":\"1\""));
		a.findViewById(R.id.layout_share_weibo).performClick();
		assertEquals("SINA平台分享成功222", ShadowToast.getTextOfLatestToast());
		waitFor(() -> last("share").contains("\"source\":3"));
		a.findViewById(R.id.layout_share_weixin).performClick();
		waitFor(() -> last("share").contains("\"source\":1"));
		a.findViewById(R.id.layout_share_weixin).performClick();
		waitFor(() -> last("share").contains("\"errorCode\":\"80000\""));
		assertEquals("60", HttpUtils.balance(uuid).getResponse().getContent().getPoints());
	}

	@Test
	public void shareNoAppTakesIsFailed() throws Exception {
		loggedIn(newPhone());
		InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(R.id.layout_share_weibo).performClick();
		assertEquals("SINA平台分享失败", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.layout_weixin).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void inviteeShowsInInviterRecords() throws Exception {
		String uuid = loggedIn(newPhone()), friend = newPhone();
		register(friend, "123456", uuid);
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		invite.findViewById(R.id.invite_record).performClick();
		Intent next = shadowOf(invite).getNextStartedActivity();
		InviteRecondActivity a = Robolectric.buildActivity(InviteRecondActivity.class, next).setup().get();
		ListView list = a.findViewById(R.id.invite_recond_list);
		waitFor(() -> a.findViewById(R.id.layout_list_invite).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.layout_no_invite).getVisibility());
		assertEquals(friend, text(list, 0, R.id.phone));
	}

	@Test
	public void inviteRecordsByPeriod() throws Exception {
		loggedIn(newPhone());
		InviteRecondActivity a = Robolectric.buildActivity(InviteRecondActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.layout_no_invite).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.layout_list_invite).getVisibility());
		assertEquals(a.getString(R.string.invite_recond_error_none), ShadowToast.getTextOfLatestToast());
		assertTrue(last("inviteRecond").contains(WINDOWS[0]));
		pick(a, "inviteRecond", 1, 2, 3, 4);
		int n = calls.size();
		choose(a, 4);
		pick(a, "inviteRecond", 0);
		assertEquals(n + 1, calls.size());

		a.findViewById(R.id.btn_invite_more).performClick();
		assertTrue(a.isFinishing());
	}
}
