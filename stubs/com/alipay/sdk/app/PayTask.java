// Stand-in for the Alipay payment SDK (PayTask): there is no Alipay here, so no order is ever
// paid; pay logs the order and answers unpaid (cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

	private static final String TAG = "PayTask";

	public static final String RESULT_PAID = "9000";

	public static final String RESULT_CANCELLED = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * Blocking, as a payment is; call it off the main thread. Answers the result status.
	 */
	public String pay(String orderInfo) {
		Log.d(TAG, "pay " + orderInfo + ": not paid");
		return RESULT_CANCELLED;
	}
}
