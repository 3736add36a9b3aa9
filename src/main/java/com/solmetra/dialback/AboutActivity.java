/*
 * About screen that shows the app version and sends logged-out users to the login screen. When
 * DialBackApplication.UMENG is set, it reports page views and time on screen to the analytics
 * agent.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends FragmentActivity {

	private PreferencesWrapper wrapper;
	private String account;
	private String uuid;
	private TextView txtVersion;
	
	private final String umengPageName = "AboutActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		wrapper = new PreferencesWrapper(this);
		// Without the stored is_login flag, the login screen is opened and this activity is
		// finished.
		if (!wrapper.getBoolean("is_login")) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
		}
		// Stores see_about as 1 in preferences each time this screen is created.
		wrapper.putInt("see_about", 1);
		account = wrapper.getString("account");
		uuid = wrapper.getString("uuid");
		
		txtVersion = (TextView) findViewById(R.id.txt_version);
		// The version text is built from the about_version_name string resource.
		txtVersion.setText(CommonUtils.getVersion(this, R.string.about_version_name));
	}
	
	@Override
	 public void onResume() {
	     super.onResume();
	     if(DialBackApplication.UMENG)
	     {
	    	 MobclickAgent.onPageStart(umengPageName); //统计页面
	    	 MobclickAgent.onResume(this);          //统计时长
	     }
	 }
	 @Override
	 public void onPause() {
	     super.onPause();
	     if(DialBackApplication.UMENG)
	     {
	    	 // Page end and pause pair with the start and resume calls in onResume.
	    	 MobclickAgent.onPageEnd(umengPageName); 
	    	 MobclickAgent.onPause(this);
	     }
	 }
	 
	public void onBackClick() {
		finish();
	}
}
