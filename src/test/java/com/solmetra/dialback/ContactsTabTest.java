/*
 * Tests the contacts page of MainActivity. Seven contacts from PhoneProvider are loaded by
 * T9Service and shown sorted by pinyin below a customer-service head row, with a letter index bar,
 * a search box, tap-to-call and a long-press menu. The @Before method logs in, adds the contacts,
 * switches the pager to the contacts page and checks the loading state before it starts the
 * service, then waits for the list adapter; every test starts from that loaded page. In the main
 * list the head row is position 0, so the i-th contact in sorted order sits at position i.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.model.ContactBean;
import com.solmetra.dialback.service.T9Service;
import com.solmetra.dialback.widgets.GBTitle;
import com.solmetra.dialback.widgets.QuickAlphabeticBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest extends AppTestSupport {

	private String account;
	private MainActivity main;
	private ListView list, found;
	private View bar;
	private TextView count;

	@Before
	public void contactsTab() throws Exception {
		account = newPhone();
		loggedIn(account);
		DialBackApplication.SHOWUPDATE = true;
		PhoneProvider.install();
		String[] names = {"Sandy", "Lisa", "孙安", "李孙安", "三", "张三", "Me"};
		for (int i = 0; i < names.length; i++) {
			// Contacts 1 to 6 get 07550000000 to 07550000005; the seventh, "Me", gets the
			// logged-in account's own number, which the tap test expects to be refused.
			PhoneProvider.contact(i + 1, names[i], i < 6 ? "0755000000" + i : account);
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		list = (ListView) main.findViewById(R.id.contact_list);
		found = (ListView) main.findViewById(R.id.t9_contact_list);
		bar = main.findViewById(R.id.fast_scroller);
		count = (TextView) main.findViewById(R.id.txt_contact_count);
		// Before T9Service runs, the loading bar is shown and the index bar is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.loading_bar).getVisibility());
		assertEquals(View.GONE, bar.getVisibility());

		// Starting the service is what fills the list; the wait ends once the adapter is set.
		Robolectric.buildService(T9Service.class).create().startCommand(0, 0);
		waitFor(() -> list.getAdapter() != null);
	}

	private static void click(ListView view, int position) {
		// Builds a fresh row view for the position and fires the item click a tap would.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, 0);
	}

	private void longPress(int position) {
		// Calls the long-click listener directly with a fresh row view.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
	}

	private static String name(ListView view, int position) {
		return ((ContactBean) view.getItemAtPosition(position)).getDisplayName();
	}

	private Fragment dialog() {
		// Runs pending main-looper work so a dialog fragment just shown is attached before it is
		// looked up by tag.
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	@Test
	public void contactsLoadByPinyinWithIndexBarAndServiceHead() {
		assertEquals(View.GONE, main.findViewById(R.id.loading_bar).getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The count is 7, the contacts alone; the head row is not counted.
		assertEquals(main.getString(R.string.contact_count, "7"), count.getText().toString());
		assertEquals("customer_service", list.getAdapter().getView(0, null, list).getTag());
		// Pinyin order lisa, lisunan, me, san, sandy, sunan, zhangsan puts Chinese and Latin names
		// in one sequence.
		String[] order = {"Lisa", "李孙安", "Me", "三", "Sandy", "孙安", "张三"};
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], name(list, i + 1));
		}
		ContactBean bean = (ContactBean) list.getItemAtPosition(2);
		// For 李孙安 the initials are l, s, a, and the index array gives each initial's offset in
		// "lisunan": l at 0, s at 2, a at 5.
		assertEquals("lisunan", bean.getPinyin());
		assertEquals("lsa", bean.getPinyinShort());
		assertArrayEquals(new int[] {0, 2, 5}, bean.getPinyinShortIndex());

		// Touches the middle of band 19 of the bar: height × 19.5 / LETTERS.length; the test
		// expects that band to show "S".
		float y = bar.getHeight() * 19.5f / QuickAlphabeticBar.LETTERS.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("S", ((TextView) main.findViewById(R.id.fast_position)).getText().toString());
		// The selection jumps to position 4, 三 (san), the first contact whose pinyin starts with
		// s.
		assertEquals(4, list.getSelectedItemPosition());
	}

	@Test
	public void tapCallsBackTheContactOrTheServiceLine() {
		// Position 0 is the service line, which is called directly with ACTION_CALL.
		click(list, 0);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + main.getString(R.string.contact_customer_service_number), call.getDataString());

		// Position 5 is Sandy, contact 1 with number 07550000000, which goes through
		// DialWaitingActivity.
		click(list, 5);
		call = shadowOf(main).getNextStartedActivity();
		assertEquals(DialWaitingActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("07550000000", call.getStringExtra("phone"));
		assertEquals("Sandy", call.getStringExtra("name"));

		// Position 3 is "Me", whose number is the account's own, so the call is refused with a
		// toast.
		click(list, 3);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.dial_error_self), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchRanksNameThenInitialsThenPinyin() throws Exception {
		EditText search = (EditText) main.findViewById(R.id.edit_search);
		// "sa" matches every contact except Me: Sandy and Lisa by name, 孙安 and 李孙安 by initials
		// (sa, lsa), 三 and 张三 by pinyin (san, zhangsan).
		search.setText("sa");
		waitFor(() -> found.getCount() == 6);
		assertEquals(View.GONE, list.getVisibility());
		// During the search the index bar is INVISIBLE, keeping its space, rather than GONE.
		assertEquals(View.INVISIBLE, bar.getVisibility());
		String[] order = {"Sandy", "Lisa", "孙安", "李孙安", "三", "张三"};
		for (int i = 0; i < order.length; i++) {
			assertEquals(order[i], name(found, i));
		}
		assertEquals(main.getString(R.string.contact_count, "6"), count.getText().toString());
		// The search list has no head row, so position 2 is 孙安, contact 3, with number
		// 07550000002.
		click(found, 2);
		assertEquals("07550000002", shadowOf(main).getNextStartedActivity().getStringExtra("phone"));

		// Clearing the search brings back the full list, the index bar and the count of 7.
		main.findViewById(R.id.edit_search_del).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.GONE, found.getVisibility());
		assertEquals(main.getString(R.string.contact_count, "7"), count.getText().toString());
	}

	@Test
	public void longPressEditsOrDeletesAfterConfirm() {
		// The head row opens no menu.
		longPress(0);
		assertNull(dialog());

		// Position 6 is 孙安, created as contact 3, so its URI ends in /contacts/3.
		longPress(6);
		ListView items = (ListView) dialog().getView().findViewById(R.id.dialog_list);
		// Menu item 1 deletes, but only after the confirm dialog.
		items.performItemClick(null, 1, 0);
		Fragment confirm = dialog();
		assertEquals(main.getString(R.string.comfirm_contact_delete, "孙安"),
				((TextView) confirm.getView().findViewById(R.id.dialog_message)).getText().toString());
		confirm.getView().findViewById(R.id.dialog_positive).performClick();
		// Only the positive button's click leads to this single recorded delete.
		assertEquals(Arrays.asList(Uri.parse("content://com.android.contacts/contacts/3")), PhoneProvider.deleted);

		// Menu item 0 opens the system editor on the same contact URI.
		longPress(6);
		((ListView) dialog().getView().findViewById(R.id.dialog_list)).performItemClick(null, 0, 0);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals("content://com.android.contacts/contacts/3", edit.getDataString());
	}

	@Test
	public void plusOpensTheNewContactScreen() {
		((GBTitle) main.findViewById(R.id.main_title)).getPlusButton().performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		// The new-contact screen is asked for through the raw-contact directory type.
		assertEquals("vnd.android.cursor.dir/raw_contact", add.getType());
	}
}
