/*
 * Keeps an in-memory contact list with pinyin fields up to date and tells the UI when contacts,
 * the call log or the callback log change. onCreate sets pinyin output to lowercase and toneless
 * with v for ü, registers three content observers and starts a first load. A contacts change
 * reruns LoadContactsTask, which reads phone rows off the main thread, derives pinyin, and sorts.
 * Back on the main thread it stores a list and a number-keyed map in DialBackApplication, then
 * broadcasts. Log changes only broadcast, with no loading done here.
 */
package com.solmetra.dialback.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.solmetra.dialback.DialBackApplication;
import com.solmetra.dialback.model.ContactBean;
import com.solmetra.dialback.provider.DialbackLog;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 后台读取通讯录（带拼音），通讯录、通话记录和回拨记录变化时通知界面
 */
public class T9Service extends Service {
	/**
	 * Shared by every setPinyin call; it is built once in onCreate before the first load starts.
	 */
	private HanyuPinyinOutputFormat format;
	/**
	 * Kept as fields so onDestroy can unregister the same instances that onCreate registered.
	 */
	private ContentObserver contactsObserver, callLogObserver, callbackLogObserver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		// Created in onCreate on the main thread, so observer callbacks arrive there and each new
		// LoadContactsTask is started from it.
		Handler handler = new Handler();
		contactsObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				// Each change starts a fresh task. A burst of changes can run several loads, and
				// whichever finishes last sets the shared list and map.
				new LoadContactsTask().execute();
			}
		};
		callLogObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				sendBroadcast(new Intent("action.load.calllogs.complete"));
			}
		};
		callbackLogObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				sendBroadcast(new Intent("action.load.callbacklogs.complete"));
			}
		};
		ContentResolver resolver = getContentResolver();
		// With notifyForDescendants set to true, changes under any sub-URI of these authorities
		// also fire the observers.
		resolver.registerContentObserver(ContactsContract.AUTHORITY_URI, true, contactsObserver);
		resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
		resolver.registerContentObserver(DialbackLog.CONTENT_URI, true, callbackLogObserver);

		// Initial load, so the list exists before any change is ever observed.
		new LoadContactsTask().execute();
	}

	@Override
	public void onDestroy() {
		ContentResolver resolver = getContentResolver();
		resolver.unregisterContentObserver(contactsObserver);
		resolver.unregisterContentObserver(callLogObserver);
		resolver.unregisterContentObserver(callbackLogObserver);
		super.onDestroy();
	}

	/**
	 * Full pinyin of the name, its initials and where each initial stands in the full pinyin. A
	 * Chinese character is one word; a run of other letters or digits is one word.
	 */
	private void setPinyin(ContactBean bean) {
		StringBuilder pinyin = new StringBuilder();
		StringBuilder pinyinShort = new StringBuilder();
		List<Integer> index = new ArrayList<Integer>();
		boolean inWord = false;
		try {
			// Example: for "张三 Bob", 张 records index 0 with initial z and pinyin zhang, and 三
			// records index 5 with initial s. The space ends the word, B records index 8, and o
			// and b only extend pinyin. The result is pinyin zhangsanbob, short zsb, and index
			// [0,5,8].
			for (char c : bean.getDisplayName().toCharArray()) {
				String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// The array is null or empty for characters with no pinyin. For a character with
				// several readings, only the first one is used.
				if (py != null && py.length > 0) {
					index.add(pinyin.length());
					pinyinShort.append(py[0].charAt(0));
					pinyin.append(py[0]);
					// A Chinese character ends any running letter or digit word, so letters after
					// it start a new initial.
					inWord = false;
				} else if (Character.isLetterOrDigit(c)) {
					// Only the first character of a run becomes an initial, recording its offset
					// in pinyin.
					if (!inWord) {
						index.add(pinyin.length());
						pinyinShort.append(Character.toLowerCase(c));
					}
					pinyin.append(Character.toLowerCase(c));
					inWord = true;
				} else {
					// Spaces and punctuation add nothing to either string but split words. For
					// example, "a b" gives initials "ab" while "ab" gives just "a".
					inWord = false;
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// On this exception, the three fields are still set from whatever was built before it
			// was thrown.
			e.printStackTrace();
		}
		// Copies the boxed offsets into an int[]. The rule kept throughout: pinyinShort.charAt(i)
		// equals pinyin.charAt(shortIndex[i]).
		int[] shortIndex = new int[index.size()];
		for (int i = 0; i < shortIndex.length; i++) {
			shortIndex[i] = index.get(i);
		}
		bean.setPinyin(pinyin.toString());
		bean.setPinyinShort(pinyinShort.toString());
		bean.setPinyinShortIndex(shortIndex);
	}

	private class LoadContactsTask extends AsyncTask<Void, Void, List<ContactBean>> {
		/**
		 * Filled during doInBackground and handed over in onPostExecute. It is keyed by the
		 * cleaned number, so when two rows share a number, only the last row read stays in the
		 * map.
		 */
		private HashMap<String, ContactBean> hash = new HashMap<String, ContactBean>();

		@Override
		protected List<ContactBean> doInBackground(Void... params) {
			List<ContactBean> list = new ArrayList<ContactBean>();
			// The query returns one row per phone number, so a contact with two numbers yields two
			// beans sharing a contact id.
			Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Whitespace and hyphens are stripped so numbers match as map keys; for
					// example, "555 123-4567" becomes "5551234567".
					String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER)).replaceAll("[\\s-]", "");
					String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
					ContactBean bean = new ContactBean();
					bean.setContactId(cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID)));
					// A contact without a name shows its number
					bean.setDisplayName(name == null ? number : name);
					bean.setPhoneNum(number);
					// Must run after the display name is set, since setPinyin reads it. With the
					// number fallback, an unnamed contact gets its digits as pinyin and its first
					// digit as the only initial.
					setPinyin(bean);
					list.add(bean);
					hash.put(number, bean);
				}
				cursor.close();
			}
			// Sorts by full pinyin with String.compareTo, which orders by char code. Digits come
			// before lowercase letters, and a name that yields empty pinyin sorts first.
			Collections.sort(list, new Comparator<ContactBean>() {
				@Override
				public int compare(ContactBean lhs, ContactBean rhs) {
					return lhs.getPinyin().compareTo(rhs.getPinyin());
				}
			});
			return list;
		}

		@Override
		protected void onPostExecute(List<ContactBean> list) {
			// Runs on the main thread, where both application fields are replaced before the
			// broadcast tells receivers to read them.
			DialBackApplication.application.setContactBeanList(list);
			DialBackApplication.application.setContactBeanHash(hash);
			sendBroadcast(new Intent("action.load.contacts.complete"));
		}
	}
}
