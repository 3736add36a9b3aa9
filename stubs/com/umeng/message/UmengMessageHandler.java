// Stand-in for umeng push's UmengMessageHandler, the app's handler for incoming push messages.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage msg) {
		Log.d("UmengMessageHandler", "custom message " + msg.custom);
	}

	/**
	 * A plain notification with the message's title and text.
	 */
	@SuppressWarnings("deprecation")
	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setAutoCancel(true)
				.build();
	}
}
