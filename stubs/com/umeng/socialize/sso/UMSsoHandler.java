// Stand-in for umeng share's UMSsoHandler: a platform handler added to the SocializeConfig.
// This stand-in starts no sign-in, so its request code only names the handler.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private static final int REQUEST_CODE_BASE = 5650;

	protected SHARE_MEDIA platform;

	protected String targetUrl;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public int getRequestCode() {
		return REQUEST_CODE_BASE + platform.ordinal();
	}

	/**
	 * The default target URL of the platform's shares.
	 */
	public String getTargetUrl() {
		return targetUrl;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d("UMSsoHandler", platform + " authorizeCallBack " + requestCode + " " + resultCode);
	}
}
