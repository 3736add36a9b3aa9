/*
 * Defines the notification table's contract for DialbackProvider: content URI, MIME types, column
 * names, newest-first sort by TIME, and the call() name and key for counting rows. toContentValues
 * assembles a complete row, adding the current time, for insert on CONTENT_URI.
 */
package com.solmetra.dialback.provider;

import android.content.ContentValues;
import android.net.Uri;

public class DialbackNotify {

	public static final String KEY_ITEM_COUNT = "KEY_ITEM_COUNT";
	/**
	 * This string differs from DialbackLog's method name, which is how DialbackProvider.call picks
	 * the table to count, while the Bundle key is the same in both.
	 */
	public static final String METHOD_GET_ITEM_COUNT = "METHOD_GET_NOTIFY_ITEM_COUNT";

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.sin.dialback";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.sin.dialback";
	public static final Uri CONTENT_URI = Uri.parse("content://" + DialbackProvider.AUTHORITY + "/notify");

	public static final String _ID = "_id";
	public static final String MSGID = "msgid";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String TYPE = "type";
	public static final String TIME = "time";
	public static final String JSON = "json";
	public static final String DEFAULT_SORT_ORDER = "time desc";

	/**
	 * TIME gets the current epoch milliseconds, matching the bigint column, so the default "time
	 * desc" order lists the most recent first.
	 */
	public static ContentValues toContentValues(String msgid, String title, String content, int type, String json) {
		ContentValues cv = new ContentValues();
		cv.put(MSGID, msgid);
		cv.put(TITLE, title);
		cv.put(CONTENT, content);
		cv.put(TYPE, type);
		cv.put(TIME, System.currentTimeMillis());
		cv.put(JSON, json);
		return cv;
	}

}
