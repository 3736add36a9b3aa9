/*
 * Defines the call-log table's contract for DialbackProvider: its content URI, MIME types, column
 * names, default newest-first sort, and the call() method name and result key for counting rows.
 * toContentValues builds one row ready for insert on CONTENT_URI.
 */
package com.solmetra.dialback.provider;

import android.content.ContentValues;
import android.net.Uri;

public class DialbackLog {

	public static final String KEY_ITEM_COUNT = "KEY_ITEM_COUNT";
	public static final String METHOD_GET_ITEM_COUNT = "METHOD_GET_ITEM_COUNT";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.sin.dialback";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.sin.dialback";
	public static final Uri CONTENT_URI = Uri.parse("content://" + DialbackProvider.AUTHORITY + "/log");

	public static final String _ID = "_id";
	public static final String NUMBER = "number";
	public static final String DATE = "date";
	public static final String CACHED_NAME = "name";
	public static final String TYPE = "type";
	public static final String DEFAULT_SORT_ORDER = "date desc";

	/**
	 * DATE is stamped with System.currentTimeMillis() when the values are built, not when the
	 * insert runs, so callers supply only number, type and name.
	 */
	public static ContentValues toContentValues(String number, int type, String name) {
		ContentValues cv = new ContentValues();
		cv.put(NUMBER, number);
		cv.put(TYPE, type);
		cv.put(CACHED_NAME, name);
		cv.put(DATE, System.currentTimeMillis());
		return cv;
	}

}
