// Stand-in for umeng share's UMSocialService: postShare hands the content set for the platform
// to Android as a share (an SMS for SHARE_MEDIA.SMS) and reports 200 when it was handed on,
// 40000 when no activity took it.
package com.umeng.socialize.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	private final Map<SHARE_MEDIA, BaseShareContent> contents = new HashMap<SHARE_MEDIA, BaseShareContent>();

	private final SocializeEntity entity = new SocializeEntity();

	UMSocialService() {
	}

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getPlatform(), content);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/**
	 * Unlike umeng's service, which posts through the chosen platform, this one only starts an
	 * Android share. The text is the set content or empty, followed by a space and the target URL
	 * when there is one.
	 */
	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		BaseShareContent content = contents.get(platform);
		String text = "";
		String title = null;
		String targetUrl = null;
		if (content != null) {
			text = content.getShareContent() == null ? "" : content.getShareContent();
			title = content.getTitle();
			targetUrl = content.getTargetUrl();
		}
		UMSsoHandler handler = getConfig().getSsoHandler(platform);
		if (targetUrl == null && handler != null) {
			targetUrl = handler.getTargetUrl();
		}
		if (targetUrl != null) {
			text += " " + targetUrl;
		}
		Intent intent;
		if (platform == SHARE_MEDIA.SMS) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			if (title != null) {
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int code = 200;
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			code = 40000;
		}
		listener.onComplete(platform, code, entity);
	}
}
