// Stand-in for umeng share's SmsHandler, the handler of SHARE_MEDIA.SMS.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsHandler extends UMSsoHandler {

	public SmsHandler() {
		super(SHARE_MEDIA.SMS);
	}
}
