/*
 * Content provider answering both the contacts and the call-log authorities, so tests can script
 * what the app reads from the phone. query chooses the row list by the URI's authority and copies
 * each row into a MatrixCursor in the order of the asked projection. The rows, every returned
 * cursor and every deleted URI live in static lists, so they are shared across instances and
 * tests. install clears them and registers the class under both authorities, and it has to run
 * before a test adds rows.
 */
package com.solmetra.dialback;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The phone's contacts and call log: rows by column name, answered in the asked projection. */
public class PhoneProvider extends ContentProvider {

	/**
	 * Static, so rows added by contact and call stay until the next install.
	 */
	static final List<Map<String, Object>> contacts = new ArrayList<>(), calls = new ArrayList<>();
	static final List<Uri> deleted = new ArrayList<>();
	/**
	 * Every cursor query hands out, kept so tests can inspect it afterwards.
	 */
	static final List<Cursor> answered = new ArrayList<>();

	static void install() {
		contacts.clear();
		calls.clear();
		deleted.clear();
		answered.clear();
		// The same class is registered under both authorities; query tells them apart by the URI.
		Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
	}

	/**
	 * Row keyed by Phone column names, so a projection naming those columns reads these values
	 * back.
	 */
	static void contact(long id, String name, String number) {
		Map<String, Object> row = new HashMap<>();
		row.put(Phone.CONTACT_ID, id);
		row.put(Phone.DISPLAY_NAME, name);
		row.put(Phone.NUMBER, number);
		contacts.add(row);
	}

	/**
	 * Row keyed by CallLog.Calls column names; type is stored as the int the caller passes.
	 */
	static void call(long id, long date, String number, int type, String name) {
		Map<String, Object> row = new HashMap<>();
		row.put(CallLog.Calls._ID, id);
		row.put(CallLog.Calls.DATE, date);
		row.put(CallLog.Calls.NUMBER, number);
		row.put(CallLog.Calls.TYPE, type);
		row.put(CallLog.Calls.CACHED_NAME, name);
		calls.add(row);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		boolean isContacts = ContactsContract.AUTHORITY.equals(uri.getAuthority());
		// Callers must pass a projection, since its length sizes every row and names the cursor's
		// columns.
		MatrixCursor cursor = new MatrixCursor(projection);
		// Any authority other than contacts reads the call rows.
		for (Map<String, Object> row : isContacts ? contacts : calls) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// A column the row doesn't hold comes back as null rather than failing.
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		answered.add(cursor);
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Only records the URI and reports one row deleted; the stored rows stay as they were.
		deleted.add(uri);
		return 1;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
