// Stand-in for umeng analytics' AnalyticsConfig: the setting is logged, nothing is sent.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
		Log.d("AnalyticsConfig", "enableEncrypt " + enable);
	}
}
