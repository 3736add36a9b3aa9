// Stand-in for umeng share's QQShareContent: the content shared to SHARE_MEDIA.QQ.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {

	public QQShareContent() {
		super(SHARE_MEDIA.QQ);
	}
}
