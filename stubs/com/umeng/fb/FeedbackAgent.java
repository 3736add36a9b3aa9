// Stand-in for umeng's feedback SDK (FeedbackAgent): there is no umeng feedback server here, so
// the conversation is kept in memory for the run and sync only logs it.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {

	private static final String TAG = "FeedbackAgent";

	// One conversation for the whole run, whichever agent adds to it
	private static final List<Reply> replies = new ArrayList<Reply>();

	public FeedbackAgent(Context context) {
	}

	public void sync() {
		Log.d(TAG, "sync " + replies.size() + " replies");
	}

	public void openFeedbackPush() {
		Log.d(TAG, "openFeedbackPush");
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		replies.add(new Reply(content, System.currentTimeMillis()));
		Log.d(TAG, "user reply " + content);
	}

	public static class Reply {
		public final String content;
		public final long time;

		public Reply(String content, long time) {
			this.content = content;
			this.time = time;
		}
	}
}
