/*
 * Shown by InviteActivity after a WeChat or QQ invite share succeeds. It displays its layout,
 * sends a logged-out user to LoginActivity, and reports page views to MobclickAgent when
 * DialBackApplication.UMENG is set.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solmetra.dialback.utils.PreferencesWrapper;
import com.umeng.analytics.MobclickAgent;

/**
 * 邀请成功
 */

public class InviteSuccessActivity extends FragmentActivity {

    private final String umengPageName = "InviteSuccessActivity";
    private PreferencesWrapper wrapper;
    private String account;
    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_success);
        wrapper = new PreferencesWrapper(this);
        // Reads the same is_login flag as the invite screens.
        if (!wrapper.getBoolean("is_login")) {// 没登录
            final Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
            finish();
        }
        account = wrapper.getString("account");
        uuid = wrapper.getString("uuid");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is gated on DialBackApplication.UMENG, and onPause ends the same page name
        // started here.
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
