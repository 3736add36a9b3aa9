/*
 * Shows the intro screen and marks it as seen by storing see_intro as 1; users who are not logged
 * in are sent to LoginActivity. Page tracking uses the same UMENG flag as DialWaitingActivity.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solmetra.dialback.utils.PreferencesWrapper;
import com.umeng.analytics.MobclickAgent;

public class IntroActivity extends FragmentActivity {
	private final String umengPageName = "IntroActivity";
	private PreferencesWrapper wrapper;
	private String account;
	private String uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		wrapper = new PreferencesWrapper(this);
		// finish() does not end onCreate, so see_intro, account and uuid are still written and
		// read after the redirect.
		if(!wrapper.getBoolean("is_login")){
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
		}
		wrapper.putInt("see_intro", 1);
		account = wrapper.getString("account");
		uuid = wrapper.getString("uuid");
	}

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

	public void onBackClick(){
		finish();
	}
}
