/*
 * Shows a feedback conversation and lets the user send replies through FeedbackAgent. The list
 * adapter reads agent.getReplyList() on every call, so after each sync or new reply the code calls
 * notifyDataSetChanged to redraw. A broadcast receiver is registered in onCreate and removed in
 * onDestroy; it reacts to DialBackApplication.ACTION_FEEDBACK_SYNC by syncing again. Opening the
 * screen and each such broadcast both reset the has_feedback preference to 0. Page analytics run
 * only when DialBackApplication.UMENG is set.
 */
package com.solmetra.dialback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackCustomActivity extends FragmentActivity implements View.OnClickListener {
	private PreferencesWrapper wrapper;
	private FeedbackAgent agent;
	private ListView feedbackList;
	private EditText editFeedback;
	private FeedbackAdapter mAdapter;
	private FeedbackBroadcastReceiver feedbackBroadcastReceiver;
	private final String umengPageName = "FeedbackCustomActivity";
	/**
	 * Used only by the adapter's getView on the UI thread; reply.time is passed to new Date, so it
	 * is read as milliseconds since the epoch.
	 */
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_custom);
		wrapper = new PreferencesWrapper(this);
		wrapper.putInt("has_feedback", 0);
		agent = new FeedbackAgent(this);
		feedbackBroadcastReceiver = new FeedbackBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DialBackApplication.ACTION_FEEDBACK_SYNC);
		// Registered here and unregistered in onDestroy; the two calls must stay paired in these
		// callbacks or the activity leaks the receiver.
		registerReceiver(feedbackBroadcastReceiver, filter);
		feedbackList = (ListView) findViewById(R.id.feedback_list);
		editFeedback = (EditText) findViewById(R.id.edit_feedback);
		findViewById(R.id.btn_feedback_send).setOnClickListener(this);
		mAdapter = new FeedbackAdapter();
		feedbackList.setAdapter(mAdapter);
		agent.sync();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same page name, so the pair stays
		// matched.
		if (DialBackApplication.UMENG) {
			MobclickAgent.onPageStart(umengPageName);
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (DialBackApplication.UMENG) {
			MobclickAgent.onPageEnd(umengPageName);
			MobclickAgent.onPause(this);
		}
	}

	public void onBackClick() {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (feedbackBroadcastReceiver != null) {
			unregisterReceiver(feedbackBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_feedback_send) {
			// The text is trimmed, so input of only spaces counts as empty and shows a toast
			// instead of being sent.
			String content = editFeedback.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showToast(this, R.string.screen_feedback_empty);
				return;
			}
			agent.addUserReply(content);
			agent.sync();
			editFeedback.setText("");
			// Redraws from the agent's current list, then scrolls to the last row at index
			// getCount() - 1.
			mAdapter.notifyDataSetChanged();
			feedbackList.setSelection(mAdapter.getCount() - 1);
		}
	}

	private class FeedbackAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the agent's list on every call instead of keeping a copy, so the count follows
			// the agent after notifyDataSetChanged.
			return agent.getReplyList().size();
		}

		@Override
		public FeedbackAgent.Reply getItem(int position) {
			return agent.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no recycled row; both text views are set on every call,
			// so a reused row never keeps old text.
			if (convertView == null) {
				convertView = LayoutInflater.from(FeedbackCustomActivity.this).inflate(R.layout.feedback_list_item,
						parent, false);
			}
			FeedbackAgent.Reply reply = getItem(position);
			((TextView) convertView.findViewById(R.id.feedback_content)).setText(reply.content);
			((TextView) convertView.findViewById(R.id.feedback_time)).setText(format.format(new Date(reply.time)));
			return convertView;
		}
	}

	public class FeedbackBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered with registerReceiver and no handler runs on the main thread,
			// so it may update the adapter directly.
			wrapper.putInt("has_feedback", 0);
			agent.sync();
			mAdapter.notifyDataSetChanged();
		}
	}
}
