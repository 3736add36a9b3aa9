// Stand-in for umeng's feedback push (FeedbackPush): no push service here; init keeps and logs
// the activity that a feedback reply would open.
package com.umeng.fb.push;

import android.content.Context;
import android.util.Log;

public class FeedbackPush {

	private static final String TAG = "FeedbackPush";

	private static FeedbackPush instance;

	private Class<?> activity;

	private boolean showNotification;

	public static synchronized FeedbackPush getInstance(Context context) {
		if (instance == null) {
			instance = new FeedbackPush();
		}
		return instance;
	}

	public void init(Class<?> activity, boolean showNotification) {
		this.activity = activity;
		this.showNotification = showNotification;
		Log.d(TAG, "init " + activity.getName() + " " + showNotification);
	}
}
