/*
 * Shows the question-and-answer screen and reports page views to analytics. onCreate sends users
 * who are not logged in to LoginActivity, then reads account and uuid from preferences.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solmetra.dialback.utils.PreferencesWrapper;
import com.umeng.analytics.MobclickAgent;

/**
 * 文件描述: 问与答界面
 * 
 */
public class QaActivity extends FragmentActivity {

	private String account;
	private String uuid;
	private PreferencesWrapper wrapper;

	private final String umengPageName = "QaActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa);
		wrapper = new PreferencesWrapper(this);
		
		if (!wrapper.getBoolean("is_login")) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
		}
		// Stores a see_qa value of 1 in preferences so other code can tell that this screen has
		// been opened.
		wrapper.putInt("see_qa", 1);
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

	public void onBackClick() {
		finish();
	}
}
