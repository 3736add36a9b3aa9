/*
 * Serves the log and notify tables of one SQLite database through content URIs under AUTHORITY.
 * Every operation matches the URI to one of four codes, picks the table, and for an id URI puts an
 * _id filter ahead of any caller clause; unmatched URIs throw IllegalArgumentException. Writes
 * notify observers of the URI, and query cursors watch the URI they came from, so open lists learn
 * of changes. call() answers row counts in a Bundle. onCreate must run before the rest, since it
 * sets the resolver and helper they all use.
 */
package com.solmetra.dialback.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class DialbackProvider extends ContentProvider {

	private static final String LOG_TAG = "DialbackProvider";

	public static final String AUTHORITY = "com.solmetra.dialback.provider";

	/**
	 * Odd codes address a whole table and even codes a single row, as registered in the matcher
	 * below.
	 */
	public static final int DIALBACK_LOG = 1;
	public static final int DIALBACK_LOG_ID = 2;
	public static final int DIALBACK_NOTIFY = 3;
	public static final int DIALBACK_NOTIFY_ID = 4;

	private static final UriMatcher uriMatcher;

	private static final String DIALBACK_DB_NAME = "dialback.db";

	/**
	 * Opening a database stored at a lower version makes DBHelper.onUpgrade run with that old
	 * number.
	 */
	private static final int DB_VERSION = 2;

	private static final String LOG_DB_TABLE = "dialback_log";
	/**
	 * Every column but _id is not null, so an insert lacking a value for any of them fails, and
	 * insert then throws.
	 */
	private static final String LOG_DB_CREATE = "create table "
			+ LOG_DB_TABLE + " ("
			+ DialbackLog._ID + " integer primary key autoincrement, "
			+ DialbackLog.NUMBER + " text not null, "
			+ DialbackLog.TYPE + " integer not null, "
			+ DialbackLog.CACHED_NAME + " text not null, "
			+ DialbackLog.DATE + " text not null"
			+ ");";

	private static final String NOTIFY_DB_TABLE = "dialback_notify";
	/**
	 * TIME is bigint to hold the millisecond value from DialbackNotify.toContentValues.
	 */
	private static final String NOTIFY_DB_CREATE = "create table "
			+ NOTIFY_DB_TABLE + " ("
			+ DialbackNotify._ID + " integer primary key autoincrement, "
			+ DialbackNotify.MSGID + " text not null, "
			+ DialbackNotify.TITLE + " text not null, "
			+ DialbackNotify.CONTENT + " text not null, "
			+ DialbackNotify.TYPE + " integer not null, "
			+ DialbackNotify.JSON + " text not null, "
			+ DialbackNotify.TIME + " bigint not null"
			+ ");";

	/**
	 * Both fields stay null until onCreate assigns them.
	 */
	private DBHelper dbHelper = null;
	private ContentResolver resolver = null;

	static {
		// Paths not registered here yield NO_MATCH, which each switch sends to its throwing
		// default; "#" accepts digits only, so "log/abc" does not match.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "log", DIALBACK_LOG);
		uriMatcher.addURI(AUTHORITY, "log/#", DIALBACK_LOG_ID);
		uriMatcher.addURI(AUTHORITY, "notify", DIALBACK_NOTIFY);
		uriMatcher.addURI(AUTHORITY, "notify/#", DIALBACK_NOTIFY_ID);
	}

	private static final HashMap<String, String> logProjectionMap;
	private static final HashMap<String, String> notifyProjectionMap;

	static {
		// With a projection map set, the query builder rejects requested columns missing from it;
		// these maps list each column under its own name.
		logProjectionMap = new HashMap<String, String>();
		logProjectionMap.put(DialbackLog._ID, DialbackLog._ID);
		logProjectionMap.put(DialbackLog.NUMBER, DialbackLog.NUMBER);
		logProjectionMap.put(DialbackLog.DATE, DialbackLog.DATE);
		logProjectionMap.put(DialbackLog.CACHED_NAME, DialbackLog.CACHED_NAME);
		logProjectionMap.put(DialbackLog.TYPE, DialbackLog.TYPE);

		notifyProjectionMap = new HashMap<String, String>();
		notifyProjectionMap.put(DialbackNotify._ID, DialbackNotify._ID);
		notifyProjectionMap.put(DialbackNotify.MSGID, DialbackNotify.MSGID);
		notifyProjectionMap.put(DialbackNotify.TITLE, DialbackNotify.TITLE);
		notifyProjectionMap.put(DialbackNotify.CONTENT, DialbackNotify.CONTENT);
		notifyProjectionMap.put(DialbackNotify.TYPE, DialbackNotify.TYPE);
		notifyProjectionMap.put(DialbackNotify.TIME, DialbackNotify.TIME);
		notifyProjectionMap.put(DialbackNotify.JSON, DialbackNotify.JSON);
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		resolver = context.getContentResolver();
		// Building the helper does not open the file; that waits for the first getWritableDatabase
		// or getReadableDatabase call.
		dbHelper = new DBHelper(context, DIALBACK_DB_NAME, null, DB_VERSION);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case DIALBACK_LOG: {
				return DialbackLog.CONTENT_TYPE;
			}
			case DIALBACK_LOG_ID: {
				return DialbackLog.CONTENT_ITEM_TYPE;
			}
			case DIALBACK_NOTIFY: {
				return DialbackNotify.CONTENT_TYPE;
			}
			case DIALBACK_NOTIFY_ID: {
				return DialbackNotify.CONTENT_ITEM_TYPE;
			}
			default: {
				throw new IllegalArgumentException("Error Uri: " + uri);
			}
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues cv) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only table URIs are accepted; an id URI such as log/5 falls to the default branch and
		// throws.
		long row = -1;
		switch (uriMatcher.match(uri)) {
			case DIALBACK_LOG: {
				row = db.insert(LOG_DB_TABLE, DialbackLog._ID, cv);
				break;
			}
			case DIALBACK_NOTIFY: {
				row = db.insert(NOTIFY_DB_TABLE, DialbackNotify._ID, cv);
				break;
			}
			default: {
				throw new IllegalArgumentException("Error Uri: " + uri);
			}
		}
		// db.insert reports failure, such as a not-null violation, as -1, which is turned into an
		// exception here instead of a bogus URI.
		if (row < 0) {
			throw new SQLiteException("Unable to insert " + cv + " for " + uri);
		}
		Uri newUri = ContentUris.withAppendedId(uri, row);
		resolver.notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public int update(Uri uri, ContentValues cv, String where, String[] args) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
			case DIALBACK_LOG: {
				count = db.update(LOG_DB_TABLE, cv, where, args);
				break;
			}
			case DIALBACK_LOG_ID: {
				// For a URI ending log/5 the segments are "log" and "5", so index 1 is the id; a
				// where of "type=1" becomes "_id=5 and (type=1)", the parentheses keeping an OR in
				// the caller clause inside the id filter.
				String id = uri.getPathSegments().get(1);
				count = db.update(
						LOG_DB_TABLE,
						cv,
						DialbackLog._ID + "=" + id
								+ (!TextUtils.isEmpty(where) ? " and (" + where + ")" : ""),
						args);
				break;
			}
			case DIALBACK_NOTIFY: {
				count = db.update(NOTIFY_DB_TABLE, cv, where, args);
				break;
			}
			case DIALBACK_NOTIFY_ID: {
				String id = uri.getPathSegments().get(1);
				count = db.update(
						NOTIFY_DB_TABLE,
						cv,
						DialbackNotify._ID + "=" + id
								+ (!TextUtils.isEmpty(where) ? " and (" + where + ")" : ""),
						args);
				break;
			}
			default: {
				throw new IllegalArgumentException("Error Uri: " + uri);
			}
		}
		// Observers are told of a change even when no row matched and count is 0.
		resolver.notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] args) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
			case DIALBACK_LOG: {
				count = db.delete(LOG_DB_TABLE, where, args);
				break;
			}
			case DIALBACK_LOG_ID: {
				// Same id extraction and clause joining as in update.
				String id = uri.getPathSegments().get(1);
				count = db.delete(
						LOG_DB_TABLE,
						DialbackLog._ID + "=" + id
								+ (!TextUtils.isEmpty(where) ? " and (" + where + ")" : ""),
						args);
				break;
			}
			case DIALBACK_NOTIFY: {
				count = db.delete(NOTIFY_DB_TABLE, where, args);
				break;
			}
			case DIALBACK_NOTIFY_ID: {
				String id = uri.getPathSegments().get(1);
				count = db.delete(
						NOTIFY_DB_TABLE,
						DialbackNotify._ID + "=" + id
								+ (!TextUtils.isEmpty(where) ? " and (" + where + ")" : ""),
						args);
				break;
			}
			default: {
				throw new IllegalArgumentException("Error Uri: " + uri);
			}
		}
		resolver.notifyChange(uri, null);
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where, String[] args, String sort) {
		Log.i(LOG_TAG, "DialbackProvider.query: " + uri);
		// Reads use the readable database.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// No grouping or limit is applied for any URI.
		String group = null, limit = null;
		switch (uriMatcher.match(uri)) {
			case DIALBACK_LOG: {
				queryBuilder.setTables(LOG_DB_TABLE);
				queryBuilder.setProjectionMap(logProjectionMap);
				// The default newest-first order is used only for table queries when the caller
				// gives no sort.
				sort = (TextUtils.isEmpty(sort)) ? DialbackLog.DEFAULT_SORT_ORDER : sort;
				break;
			}
			case DIALBACK_LOG_ID: {
				String id = uri.getPathSegments().get(1);
				queryBuilder.setTables(LOG_DB_TABLE);
				queryBuilder.setProjectionMap(logProjectionMap);
				// The builder ANDs this with the caller's where when the query runs.
				queryBuilder.appendWhere(DialbackLog._ID + "=" + id);
				break;
			}
			case DIALBACK_NOTIFY: {
				queryBuilder.setTables(NOTIFY_DB_TABLE);
				queryBuilder.setProjectionMap(notifyProjectionMap);
				sort = (TextUtils.isEmpty(sort)) ? DialbackNotify.DEFAULT_SORT_ORDER : sort;
				break;
			}
			case DIALBACK_NOTIFY_ID: {
				String id = uri.getPathSegments().get(1);
				queryBuilder.setTables(NOTIFY_DB_TABLE);
				queryBuilder.setProjectionMap(notifyProjectionMap);
				queryBuilder.appendWhere(DialbackNotify._ID + "=" + id);
				break;
			}
			default: {
				throw new IllegalArgumentException("Error Uri: " + uri);
			}
		}
		Cursor cursor = queryBuilder.query(db, projection, where, args, group, null, sort, limit);
		// Lets the cursor be re-queried by its owner when insert, update or delete notifies this
		// URI or a row under it.
		cursor.setNotificationUri(resolver, uri);
		return cursor;
	}

	@Override
	public Bundle call(String method, String request, Bundle args) {
		Bundle bundle = null;
		Log.i(LOG_TAG, "DialbackProvider.call: " + method);
		// request and args are not read; the method name alone picks which count to return.
		if (method.equals(DialbackLog.METHOD_GET_ITEM_COUNT)) {
			bundle = getLogItemCount();
		} else if (method.equals(DialbackNotify.METHOD_GET_ITEM_COUNT)) {
			bundle = getNotifyItemCount();
		} else {
			throw new IllegalArgumentException("Error method call: " + method);
		}
		return bundle;
	}

	private Bundle getLogItemCount() {
		Log.i(LOG_TAG, "DialbackProvider.getLogItemCount");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// count(*) yields one row even for an empty table, so result holds the count; the
		// moveToFirst guard leaves 0 otherwise.
		Cursor cursor = db.rawQuery("select count(*) from dialback_log", null);
		int result = 0;
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		Bundle bundle = new Bundle();
		bundle.putInt(DialbackLog.KEY_ITEM_COUNT, result);
		// The value is copied into the Bundle before the cursor is closed.
		cursor.close();
		return bundle;
	}

	private Bundle getNotifyItemCount() {
		Log.i(LOG_TAG, "DialbackProvider.getNotifyItemCount");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from dialback_notify", null);
		int result = 0;
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		Bundle bundle = new Bundle();
		bundle.putInt(DialbackNotify.KEY_ITEM_COUNT, result);
		cursor.close();
		return bundle;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A new database gets both tables at the current version, without passing through
			// onUpgrade.
			db.execSQL(LOG_DB_CREATE);
			db.execSQL(NOTIFY_DB_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			if (oldV < 1) {
				db.execSQL("DROP TABLE IF EXISTS " + LOG_DB_TABLE);
				db.execSQL(LOG_DB_CREATE);
			}
			// Going from version 1 to 2 drops and recreates the notify table, losing its rows,
			// while log rows are kept.
			if (oldV < 2) {
				db.execSQL("DROP TABLE IF EXISTS " + NOTIFY_DB_TABLE);
				db.execSQL(NOTIFY_DB_CREATE);
			}
		}
	}
}
