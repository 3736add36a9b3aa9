/*
 * Splash screen that starts feedback and push services, then forwards to MainActivity when logged
 * in or to LoginActivity otherwise. The forward is delayed 2 seconds unless the same app version
 * was already launched on the same calendar day, in which case it happens at once. Either way the
 * current version and date are saved so the next launch can compare against them.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WelcomeActivity extends FragmentActivity {
	private final String umengPageName = "WelcomeActivity";
	private PreferencesWrapper wrapper;
	private int delay = 2000;
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		wrapper = new PreferencesWrapper(this);
		FeedbackAgent fb = new FeedbackAgent(this);
		fb.sync();
		fb.openFeedbackPush();
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.onAppStart();
		String curVersion = CommonUtils.getVersion(this);
		String date = format.format(new Date());
		// Both stored values must match today's version and date to skip the delay; a new day or
		// an app update shows the splash for the full 2000 ms.
		if(curVersion.equals(wrapper.getString("last_version", "")) &&
				date.equals(wrapper.getString("last_date", ""))){
			mHandler.sendEmptyMessageDelayed(0, 0);
			saveWelcomeState(curVersion, date);
		} else {
			mHandler.sendEmptyMessageDelayed(0, delay);
			saveWelcomeState(curVersion, date);
		}
	}
	
	private void saveWelcomeState(String curVersion, String date){
		wrapper.putString("last_version", curVersion);
		wrapper.putString("last_date", date);
	}

	/**
	 * Overrides dispatchMessage, so any message posted to this handler runs the forward without
	 * going through handleMessage.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Skips navigation if the user already left the splash during the delay, so a
			// finishing activity does not launch another screen.
			if (!WelcomeActivity.this.isFinishing()) {
				DialBackApplication.SHOWUPDATE = false; // 重置版本更新提示标志
				if(wrapper.getBoolean("is_login")){
					Intent it = new Intent(WelcomeActivity.this, MainActivity.class);
					startActivity(it);
					finish();
				} else {
					Intent it = new Intent(WelcomeActivity.this, LoginActivity.class);
					startActivity(it);
					finish();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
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
}
