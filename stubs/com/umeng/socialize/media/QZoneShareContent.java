// Stand-in for umeng share's QZoneShareContent: the content shared to SHARE_MEDIA.QZONE.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends BaseShareContent {

	public QZoneShareContent() {
		super(SHARE_MEDIA.QZONE);
	}
}
