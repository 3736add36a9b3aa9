/*
 * Shows the settings menu with a "new" badge on each entry and handles logout. onCreate sends the
 * user to LoginActivity when the is_login preference is false. It also registers a receiver for
 * feedback and system-message sync broadcasts, which re-runs refreshSign. refreshSign runs on
 * every resume and on each broadcast: it sets badges from stored preferences and starts an
 * AppCheckTask that decides the update badge. Tapping an entry hides its badge and opens its
 * screen. Logout asks for confirmation, clears is_login, opens login and finishes this screen and
 * the main activity.
 */
package com.solmetra.dialback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.solmetra.dialback.service.AppUpdateService;
import com.solmetra.dialback.utils.AppUpdateUtils;
import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class SettingsActivity extends FragmentActivity implements View.OnClickListener {
	private PreferencesWrapper wrapper;

	private String account;

	private String uuid;

	private Button btnLogout;

	private View layoutAppUpdate, layoutAbout, layoutQa, layoutIntro,
			layoutFeedback, layoutSystemMessage;

	private View signFeedback, signSystemMessage, signAbout, signQa, signIntro,
			signAppUpdate;

	private SignBroadcastReceiver signBroadcastReceiver;
	
	private String version;
	
	private final String umengPageName = "SettingsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		wrapper = new PreferencesWrapper(this);
		if (!wrapper.getBoolean("is_login")) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
		}
		account = wrapper.getString("account");
		uuid = wrapper.getString("uuid");

		// Registered here and unregistered in onDestroy. The receiver's lifetime matches the
		// activity's, and the null check there guards the field.
		signBroadcastReceiver = new SignBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DialBackApplication.ACTION_FEEDBACK_SYNC);
		intentFilter.addAction(DialBackApplication.ACTION_SYSMSG_SYNC);
		registerReceiver(signBroadcastReceiver, intentFilter);

		btnLogout = (Button) findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(this);

		layoutAppUpdate = findViewById(R.id.layout_app_update);
		signAppUpdate = findViewById(R.id.sign_app_update);

		layoutAbout = findViewById(R.id.layout_about);
		signAbout = findViewById(R.id.sign_about);

		layoutQa = findViewById(R.id.layout_qa);
		signQa = findViewById(R.id.sign_qa);

		layoutIntro = findViewById(R.id.layout_intro);
		signIntro = findViewById(R.id.sign_intro);

		layoutFeedback = findViewById(R.id.layout_feedback);
		signFeedback = findViewById(R.id.sign_feedback);

		layoutSystemMessage = findViewById(R.id.layout_system_message);
		signSystemMessage = findViewById(R.id.sign_system_message);

		layoutAppUpdate.setOnClickListener(this);
		layoutAbout.setOnClickListener(this);
		layoutQa.setOnClickListener(this);
		layoutIntro.setOnClickListener(this);
		layoutFeedback.setOnClickListener(this);
		layoutSystemMessage.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (signBroadcastReceiver != null) {
			unregisterReceiver(signBroadcastReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * refreshSign only ever makes badges visible. Hiding happens in onClick, or for the update
	 * badge in AppCheckTask. Nothing here writes last_version or the see_* counters.
	 */
	private void refreshSign(){
		version = CommonUtils.getVersion(this);
		// Each of these three badges shows when the running version differs from the stored
		// last_version or its see_* counter is still 0. A version change therefore badges About,
		// Q&A and Intro together.
		if (!version.equals(wrapper.getString("last_version", "")) || wrapper.getInt("see_about", 0) == 0) {
			signAbout.setVisibility(View.VISIBLE);
		} 
		
		if (!version.equals(wrapper.getString("last_version", "")) || wrapper.getInt("see_qa", 0) == 0) {
			signQa.setVisibility(View.VISIBLE);
		} 
		
		if (!version.equals(wrapper.getString("last_version", "")) || wrapper.getInt("see_intro", 0) == 0) {
			signIntro.setVisibility(View.VISIBLE);
		} 
		
		// These two badges need the flag to equal exactly 1; a missing key defaults to 0, which
		// leaves them hidden.
		if(wrapper.getInt("has_sysmsg", 0) == 1){
			signSystemMessage.setVisibility(View.VISIBLE);
		}
		
		if(wrapper.getInt("has_feedback", 0) == 1){
			signFeedback.setVisibility(View.VISIBLE);
		}
		
		// A new task on every call, so each resume and each sync broadcast triggers a version
		// check.
		new AppCheckTask().execute();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    if(DialBackApplication.UMENG){
		    MobclickAgent.onPageStart(umengPageName);
		    MobclickAgent.onResume(this);
	    }
	    refreshSign();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    if(DialBackApplication.UMENG){
		    MobclickAgent.onPageEnd(umengPageName);
		    MobclickAgent.onPause(this);
	    }
	}
	
	public void onBackClick(){
		finish();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.layout_app_update: {
			signAppUpdate.setVisibility(View.GONE);
			// When AppUpdateService is already running, only a toast is shown and no second check
			// starts.
			if (CommonUtils.isServiceRunning(AppUpdateService.class.getName())) {
				ToastUtil.showToast(this, R.string.app_update_service_running);
			}else{
				AppUpdateUtils.getInstance().checkVersion(false, true, true, true, this);
			}
			break;
		}
		case R.id.layout_about: {
			signAbout.setVisibility(View.GONE);
			Intent it = new Intent(this, AboutActivity.class);
			startActivity(it);
			break;
		}
		case R.id.layout_qa: {
			signQa.setVisibility(View.GONE);
			Intent it = new Intent(this, QaActivity.class);
			startActivity(it);
			break;
		}
		case R.id.layout_intro: {
			signIntro.setVisibility(View.GONE);
		Intent	it = new Intent(this, IntroActivity.class);
			startActivity(it);
			break;
		}
		case R.id.layout_feedback: {
			signFeedback.setVisibility(View.GONE);
			Intent i = new Intent();
			i.setClass(this, FeedbackCustomActivity.class);
			this.startActivity(i);
			break;
		}
		case R.id.layout_system_message: {
			signSystemMessage.setVisibility(View.GONE);
			Intent intent = new Intent();
			intent.setClass(this, SystemMessageListActivity.class);
			this.startActivity(intent);
			break;
		}

		case R.id.btn_logout: {
			SimpleDialogFragment
					.createBuilder(SettingsActivity.this, getSupportFragmentManager())
					.setMessage(R.string.comfirm_logout)
					.setPositiveButtonText(R.string.confirm)
					.setNegativeButtonText(R.string.cancel)
					.setListener(new ISimpleDialogListener() {

						@Override
						public void onPositiveButtonClicked(int requestCode) {
							// Only the login flag is cleared; account and uuid stay in
							// preferences.
							wrapper.putBoolean("is_login", false);
							Intent it = new Intent(SettingsActivity.this,
									LoginActivity.class);
							startActivity(it);
							SettingsActivity.this.finish();
							// The main activity is taken from the application object and finished
							// only if it exists and is not already finishing or destroyed, so
							// logout leaves no logged-in screens behind.
							Activity activity = DialBackApplication.application
									.getMainActivity();
							if (activity != null && !activity.isFinishing()
									&& !activity.isDestroyed()) {
								activity.finish();
							}
						}

						@Override
						public void onNegativeButtonClicked(int requestCode) {
						}
					}).show();
		}
		}
	}

	/**
	 * 更新应用
	 */
	private class AppCheckTask extends
			AsyncTask<Integer, Integer, AppUpdateUtils.AppUpdateBean> {
		@Override
		protected AppUpdateUtils.AppUpdateBean doInBackground(Integer... params) {
			return AppUpdateUtils.getInstance().checkVersion();
		}

		@Override
		protected void onPostExecute(AppUpdateUtils.AppUpdateBean result) {
			// Hidden first, then shown only when an update is needed and the stored click_version
			// differs from firVersionCode. An update whose code equals click_version stays
			// unbadged.
			signAppUpdate.setVisibility(View.GONE);
			if(result.needupdate){
				// A separate local wrapper on the application context, shadowing the activity's
				// field.
				PreferencesWrapper wrapper = new PreferencesWrapper(DialBackApplication.application);
				int clickversion = wrapper.getInt("click_version");
				if(clickversion!=result.firVersionCode){
					signAppUpdate.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Registered for ACTION_FEEDBACK_SYNC and ACTION_SYSMSG_SYNC. Either broadcast re-reads the
	 * preferences through refreshSign on the main thread.
	 */
	public class SignBroadcastReceiver extends BroadcastReceiver {
		private static final String TAG = "SignBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshSign();
		}
	}
}
