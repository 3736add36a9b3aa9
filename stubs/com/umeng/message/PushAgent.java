// Stand-in for umeng push's PushAgent: no push server is reached. It keeps the handlers the app
// sets, and a run hands them a message (getMessageHandler, getNotificationClickHandler) as the
// push server would.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

	private static PushAgent instance;

	private UmengMessageHandler messageHandler = new UmengMessageHandler();

	private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		Log.d("PushAgent", "enable");
	}

	public void onAppStart() {
		Log.d("PushAgent", "onAppStart");
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
