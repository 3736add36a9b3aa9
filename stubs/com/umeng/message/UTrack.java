// Stand-in for umeng push's UTrack: clicks and dismissals are logged, nothing is sent.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

	private static UTrack instance;

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		Log.d("UTrack", "trackMsgClick " + msg.msg_id);
	}

	public void trackMsgDismissed(UMessage msg) {
		Log.d("UTrack", "trackMsgDismissed " + msg.msg_id);
	}
}
