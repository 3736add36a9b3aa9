// Stand-in for umeng share's share contents: the text, title and target URL shared to one platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	private final SHARE_MEDIA platform;

	private String shareContent;

	private String title;

	private String targetUrl;

	protected BaseShareContent(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
