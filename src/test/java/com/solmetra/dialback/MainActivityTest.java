package com.solmetra.dialback;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmetra.dialback.widgets.GBTitle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	@Before
	public void account() throws Exception {
		loggedIn(newPhone());
		DialBackApplication.SHOWUPDATE = true;
		DialBackApplication.FreeCashSuccess = false;
	}

	private static MainActivity start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static Fragment dialog(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	private static String message(MainActivity main) {
		return ((TextView) dialog(main).getView().findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void tabsSwitchPagesAndReselectingDialTogglesThePad() {
		MainActivity main = start(null);
		ShadowLooper.idleMainLooper();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		GBTitle title = (GBTitle) main.findViewById(R.id.main_title);
		View pad = main.findViewById(R.id.keyboard_layout);
		assertEquals(3, tabs.getChildCount());
		assertEquals(main.getString(R.string.title_contacts), ((TextView) tabs.getChildAt(1)).getText().toString());
		assertNull(dialog(main));

		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_plus_layout).getVisibility());
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, main.findViewById(R.id.title_plus_layout).getVisibility());

		tabs.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.VISIBLE, pad.getVisibility());
		tabs.getChildAt(0).performClick();
		assertEquals(View.GONE, pad.getVisibility());
		tabs.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, pad.getVisibility());
		assertEquals(main.getString(R.string.title_dial),
				((TextView) title.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void recreatedScreenStillTogglesThePadOnReselect() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		ShadowLooper.idleMainLooper();
		View pad = main.findViewById(R.id.keyboard_layout);
		int shown = pad.getVisibility();
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0).performClick();
		assertNotEquals(shown, pad.getVisibility());
	}

	@Test
	public void inviteRedBagShowsTheInviterAndClosesAfterFiveSeconds() {
		Intent intent = new Intent().putExtra("flag", 1).putExtra("inviter_phone", "13900001111");
		MainActivity main = start(intent);
		ShadowLooper.idleMainLooper();
		Fragment redbag = dialog(main);
		TextView text = (TextView) redbag.getView().findViewById(R.id.txt_2);
		assertEquals(main.getString(R.string.invite_redbag_2, "13900001111"), text.getText().toString());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(redbag.isAdded());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(redbag.isAdded());
	}

	@Test
	public void inviteRedBagClosesOnItsCloseMark() {
		MainActivity main = start(new Intent().putExtra("flag", 1));
		ShadowLooper.idleMainLooper();
		Fragment redbag = dialog(main);
		redbag.getView().findViewById(R.id.img_close).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(redbag.isAdded());
	}

	@Test
	public void freeCashDialogShowsOnceAfterTheGift() {
		DialBackApplication.FreeCashSuccess = true;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ShadowLooper.idleMainLooper();
		assertEquals(main.getString(R.string.free_cash_content, 20), message(main));
		dialog(main).getView().findViewById(R.id.dialog_positive).performClick();
		ShadowLooper.idleMainLooper();
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertNull(dialog(main));
	}

	@Test
	public void updateCheckOffersTheNewVersion() throws Exception {
		DialBackApplication.SHOWUPDATE = false;
		final MainActivity main = start(null);
		waitFor(() -> dialog(main) != null);
		assertTrue(message(main).contains("1.1"));
		assertTrue(DialBackApplication.SHOWUPDATE);
	}
}
