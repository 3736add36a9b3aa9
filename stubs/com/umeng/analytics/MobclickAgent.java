// Stand-in for umeng analytics' MobclickAgent: every call is logged, nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void openActivityDurationTrack(boolean open) {
		Log.d(TAG, "openActivityDurationTrack " + open);
	}

	/**
	 * umeng's SDK fetches the app's online parameters from its server here; this stub only logs
	 * the package name.
	 */
	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig " + context.getPackageName());
	}

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "onPageEnd " + page);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		Log.d(TAG, "onEvent " + eventId + " " + values);
	}
}
