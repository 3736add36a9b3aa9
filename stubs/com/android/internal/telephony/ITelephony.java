// Compile-time stand-in for Android's hidden com.android.internal.telephony.ITelephony (the
// phone service), with the one call DialWaitingActivity makes; at run time Android's own class
// is used.
package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {

	void answerRingingCall() throws RemoteException;

	abstract class Stub extends Binder implements ITelephony {

		public static ITelephony asInterface(IBinder obj) {
			return obj == null ? null : (ITelephony) obj.queryLocalInterface("com.android.internal.telephony.ITelephony");
		}
	}
}
