/*
 * Tests DialbackProvider through the application's ContentResolver for its two tables, the call
 * log (DialbackLog) and the notices (DialbackNotify). The tests cover the row URIs returned by
 * insert and the change notices sent for them, the values stored, newest-first default order,
 * updates and deletes by row URI and by where clause, the item count returned by call(), and the
 * rejection of unknown or misused URIs. The counts assume each test starts with both tables empty.
 * The helpers onlyThatRow, firstOf and count run the same checks on either table.
 */
package com.solmetra.dialback.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DialbackProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void keepsTheCallLogAsTheAppWritesAndReadsIt() {
		final List<Uri> changed = new ArrayList<Uri>();
		// Passing true also matches row URIs under the table URI. The check right after the insert
		// expects the row URI to have been reported by the time insert returns.
		resolver.registerContentObserver(DialbackLog.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changed.add(uri);
			}
		});
		Uri row = resolver.insert(DialbackLog.CONTENT_URI, DialbackLog.toContentValues("13900000001", 2, "张三"));
		// The insert returns the table URI with the new numeric id appended.
		assertEquals(row, ContentUris.withAppendedId(DialbackLog.CONTENT_URI, ContentUris.parseId(row)));
		assertTrue(changed.contains(row));

		Cursor c = resolver.query(DialbackLog.CONTENT_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("13900000001", c.getString(c.getColumnIndex("number")));
		assertEquals("张三", c.getString(c.getColumnIndex("name")));
		assertEquals(2, c.getInt(c.getColumnIndex("type")));
		// No date is passed to toContentValues, yet the stored date must be within 60,000 ms of
		// now.
		assertTrue(System.currentTimeMillis() - c.getLong(c.getColumnIndex("date")) < 60000);
		c.close();

		assertEquals(1, logCount());
		resolver.insert(DialbackLog.CONTENT_URI, DialbackLog.toContentValues("13900000002", 2, "李四"));
		// A notice row is added so that the count checks below can show that each table's call()
		// counts only its own rows: 2 for the log and 1 for the notices.
		resolver.insert(DialbackNotify.CONTENT_URI, DialbackNotify.toContentValues("m1", "t", "c", 0, "{}"));
		Cursor held = resolver.query(DialbackLog.CONTENT_URI, null, null, null, null);
		assertEquals(2, logCount());
		Bundle b = resolver.call(DialbackNotify.CONTENT_URI, DialbackNotify.METHOD_GET_ITEM_COUNT, null, null);
		// The default of -1 tells a missing count key apart from a real count of zero.
		assertEquals(1, b.getInt(DialbackNotify.KEY_ITEM_COUNT, -1));
		assertEquals(2, held.getCount());
		held.close();
	}

	@Test
	public void listsNewestFirstByDefault() {
		ContentValues old = DialbackLog.toContentValues("13900000001", 2, "old");
		// The two dates are 60,000 ms apart, and the older row is inserted first, so a "new" first
		// row shows the order follows the date, not the order of insertion.
		old.put(DialbackLog.DATE, 1700000000000L);
		ContentValues recent = DialbackLog.toContentValues("13900000002", 2, "new");
		recent.put(DialbackLog.DATE, 1700000060000L);
		assertEquals("new", firstOf(DialbackLog.CONTENT_URI, old, recent, DialbackLog.CACHED_NAME));

		old = DialbackNotify.toContentValues("m1", "old", "c", 0, "{}");
		old.put(DialbackNotify.TIME, 1700000000000L);
		recent = DialbackNotify.toContentValues("m2", "new", "c", 0, "{}");
		recent.put(DialbackNotify.TIME, 1700000060000L);
		assertEquals("new", firstOf(DialbackNotify.CONTENT_URI, old, recent, DialbackNotify.TITLE));
	}

	@Test
	public void byIdQueryUpdateAndDeleteTouchOnlyThatRow() {
		onlyThatRow(DialbackLog.CONTENT_URI, DialbackLog.toContentValues("13900000001", 2, "a"),
				DialbackLog.toContentValues("13900000002", 2, "b"), DialbackLog.NUMBER);
		onlyThatRow(DialbackNotify.CONTENT_URI, DialbackNotify.toContentValues("m1", "a", "c", 0, "{}"),
				DialbackNotify.toContentValues("m2", "b", "c", 0, "{}"), DialbackNotify.TITLE);
	}

	@Test
	public void byTableUpdateAndDeleteFollowTheWhere() {
		// The identity check against DialbackLog.CONTENT_URI picks which table's values to build,
		// and only works because table comes from that same constant.
		for (Uri table : new Uri[]{DialbackLog.CONTENT_URI, DialbackNotify.CONTENT_URI}) {
			ContentValues a = table == DialbackLog.CONTENT_URI ? DialbackLog.toContentValues("1", 2, "a")
					: DialbackNotify.toContentValues("1", "a", "c", 0, "{}");
			resolver.insert(table, a);
			// Three identical rows go into an empty table, so they get _id 1, 2 and 3. The update
			// below relies on _id 2 existing.
			resolver.insert(table, a);
			resolver.insert(table, a);
			ContentValues type = new ContentValues();
			type.put("type", 7);
			assertEquals(1, resolver.update(table, type, "_id=?", new String[]{"2"}));
			assertEquals(1, count(table, "type=?", "7"));
			// Of the three rows, only _id 2 has type 7, so deleting type<>7 removes the other two.
			assertEquals(2, resolver.delete(table, "type<>?", new String[]{"7"}));
			assertEquals(1, count(table, null));
			// A null where deletes every row left, and the return value counts them.
			assertEquals(1, resolver.delete(table, null, null));
			assertEquals(0, count(table, null));
		}
	}

	@Test
	public void refusesUnknownUrisAndInsertsOnARow() {
		// The provider does not match the path calls, so query, update and delete all throw
		// IllegalArgumentException.
		Uri unknown = Uri.parse("content://" + DialbackProvider.AUTHORITY + "/calls");
		// A row segment that is not a number is rejected like an unknown path.
		Uri notNumeric = Uri.withAppendedPath(DialbackLog.CONTENT_URI, "abc");
		try {
			resolver.query(unknown, null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.update(notNumeric, new ContentValues(), null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.delete(unknown, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.insert(ContentUris.withAppendedId(DialbackNotify.CONTENT_URI, 1),
					DialbackNotify.toContentValues("m1", "t", "c", 0, "{}"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// The rejected insert on a row URI must not have written anything.
		assertEquals(0, count(DialbackNotify.CONTENT_URI, null));
	}

	/**
	 * Inserts two rows and changes only the first through its row URI, with no where clause. It
	 * then checks that the update and the delete each return 1, and that the second row keeps its
	 * original value in column.
	 */
	private void onlyThatRow(Uri table, ContentValues a, ContentValues b, String column) {
		Uri ua = resolver.insert(table, a);
		Uri ub = resolver.insert(table, b);
		Cursor c = resolver.query(ua, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
		ContentValues cv = new ContentValues();
		cv.put(column, "x");
		assertEquals(1, resolver.update(ua, cv, null, null));
		assertEquals(1, count(table, column + "=?", "x"));
		// A where clause combined with a row URI queries that one row, so this confirms b's row
		// was not changed.
		assertEquals(1, count(ub, column + "=?", b.getAsString(column)));
		assertEquals(1, resolver.delete(ua, null, null));
		assertEquals(0, count(ua, null));
		assertEquals(1, count(table, null));
	}

	private String firstOf(Uri table, ContentValues older, ContentValues newer, String column) {
		resolver.insert(table, older);
		resolver.insert(table, newer);
		Cursor c = resolver.query(table, null, null, null, null);
		assertTrue(c.moveToFirst());
		String first = c.getString(c.getColumnIndex(column));
		c.close();
		return first;
	}

	/**
	 * No varargs becomes null selection arguments instead of an empty array.
	 */
	private int count(Uri uri, String where, String... args) {
		Cursor c = resolver.query(uri, null, where, args.length == 0 ? null : args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private int logCount() {
		Bundle b = resolver.call(DialbackLog.CONTENT_URI, DialbackLog.METHOD_GET_ITEM_COUNT, null, null);
		// A null Bundle would mean the provider returned nothing for the count method.
		assertNotNull(b);
		return b.getInt(DialbackLog.KEY_ITEM_COUNT, -1);
	}
}
