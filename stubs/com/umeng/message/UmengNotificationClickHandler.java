// Stand-in for umeng push's UmengNotificationClickHandler, called when a push notification is tapped.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
		Log.d("UmengNotificationClick", "custom action " + msg.custom);
	}
}
