/*
 * Requests a callback for the number passed in the intent, then answers the incoming callback
 * automatically. onCreate sends users who are not logged in to LoginActivity. Otherwise it
 * registers a phone-state receiver and starts CallbackTask, which finds or creates the server
 * client for the stored account, checks its balance and requests the callback off the main thread.
 * The task's string result sets the status text, a toast, an analytics event and, on success, a
 * dialback log row. When the phone starts ringing, the receiver posts a delayed message to
 * mHandler, which calls answerPhone and closes the activity.
 */
package com.solmetra.dialback;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.solmetra.dialback.model.HttpBalanceResponseBean;
import com.solmetra.dialback.model.RestCallbackBean;
import com.solmetra.dialback.model.RestCreateClientBean;
import com.solmetra.dialback.model.RestFindClientByMobileBean;
import com.solmetra.dialback.provider.DialbackLog;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.RestErrorUtils;
import com.solmetra.dialback.utils.RestUtils;
import com.solmetra.dialback.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DialWaitingActivity extends FragmentActivity {
	private final String umengPageName = "DialWaitingActivity";
	private PreferencesWrapper wrapper;
	private TextView dialNumber,txtState;
	private String phone,account,name;
	private DialbackPhoneBroadcastReceiver dialbackPhoneBroadcastReceiver;
	/**
	 * Lowest balance that still allows a callback. It is also the fallback when the balance text
	 * cannot be parsed, so an unreadable balance lets the call proceed.
	 */
	private double minMoney = 0.29;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dial_waiting);

		dialNumber = (TextView) findViewById(R.id.dial_number);
		txtState = (TextView) findViewById(R.id.txt_state);
		phone = getIntent().getStringExtra("phone");
		name = getIntent().getStringExtra("name");
		dialNumber.setText(phone);
		wrapper = new PreferencesWrapper(this);
		// Returns before the receiver is registered, which is why onDestroy checks the receiver
		// for null.
		if (!wrapper.getBoolean("is_login")) {
			Intent it = new Intent(this,LoginActivity.class);
			startActivity(it);
			finish();
			return;
		}
		account = wrapper.getString("account");
		dialbackPhoneBroadcastReceiver = new DialbackPhoneBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.setPriority(Integer.MAX_VALUE);
		// Registered before the task starts, so a callback that rings soon after the request still
		// reaches the receiver.
		registerReceiver(dialbackPhoneBroadcastReceiver, intentFilter);

		new CallbackTask().execute();
	}

	/**
	 * Returns a string code: null for a network failure at any step, "1" for success, "95001" for
	 * a balance below minMoney, and otherwise a server response code or error text.
	 */
	class CallbackTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Integer... params) {
			// 初始化返回结果
			String ret = null;

			// 根据账号，找client。
			RestFindClientByMobileBean restClientBean = RestUtils.findClientByMobile(account);
			// 找client时网络连接错误
			if (restClientBean == null) {
				return ret;// null
			}
			// If no client exists for the account, one is created with the account as both the
			// first and the last argument of createClient.
			String clientNum = null;// 初始化
			// 找client失败
			if (!RestUtils.CODE_SUCCESS.equals(restClientBean.getResp().getRespCode())) {
				// 新建client
				RestCreateClientBean restCreateClientBean = RestUtils.createClient(account, "0", "0",
						account);
				// 新建client时网络连接错误
				if (restCreateClientBean == null) {
					return ret;// null
				}
				// 新建client失败
				if (!RestUtils.CODE_SUCCESS.equals(restCreateClientBean.getResp().getRespCode())) {
					// 返回restBean中的错误代码
					return restCreateClientBean.getResp().getRespCode();
				}
				// 新建client成功
				clientNum = restCreateClientBean.getResp().getClient().getClientNumber();
			} else {// 找client成功
				clientNum = restClientBean.getResp().getClient().getClientNumber();
			}

			// 余额测试
			HttpBalanceResponseBean httpBalanceRespones = HttpUtils.balance(clientNum);
			// If the succeed value is success, a balance below minMoney stops the request. A
			// succeed value of "10000" skips the balance check and goes on to the callback. Any
			// other value returns the server's error info.
			if (httpBalanceRespones != null) {
				if (HttpUtils.CODE_SUCCESS.equals(httpBalanceRespones.getResponse().getSucceed())) {
					double money = minMoney;
					try {
						// A balance of "0.15" parses to 0.15, which is below 0.29, so the task
						// returns "95001". A non-numeric balance leaves money at 0.29, which
						// passes.
						money = Double.parseDouble(httpBalanceRespones.getResponse().getContent().getBalance());
					} catch (Exception e) {
					}
					if (money < minMoney) {
						return "95001";
					}
				} else if (!"10000".equals(httpBalanceRespones.getResponse().getSucceed())) {
					// 获取余额失败
					return httpBalanceRespones.getResponse().getErrorInfo();
				}
			} else {
				// 查询余额时网络连接错误
				return ret;// null
			}

			// 回拨
			RestCallbackBean restBean = RestUtils.callback(clientNum, phone, RestUtils.ServerCallNumber, account);
			// A null bean means the callback request never reached the server; otherwise only
			// CODE_SUCCESS yields "1".
			if (restBean == null) {// 网络连接错误
				return ret;// null
			} else {
				// 回拨失败
				if (!RestUtils.CODE_SUCCESS.equals(restBean.getResp().getRespCode())) {
					return restBean.getResp().getRespCode();
				}
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String ret) {
			// Both null and empty results count as a connection error, matching the null returns
			// in doInBackground.
			if (TextUtils.isEmpty(ret)) {
				umengEvent(false, account,
						phone);
				// 网络连接错误
				ToastUtil.showToast(DialWaitingActivity.this, R.string.connect_server_error);
				txtState.setText(R.string.connect_server_error);
			} else {
				if (!"1".equals(ret)) {
					umengEvent(false, account,
							phone);
					if ("95001".equals(ret)) {
						// 余额不足
						ToastUtil.showToast(DialWaitingActivity.this, getResources().getString(R.string.dial_state_no_money));
						txtState.setText(getResources().getString(R.string.dial_state_no_money));
					} else {
						// Any other code is turned into text by RestErrorUtils and inserted into
						// the server_error format string.
						String errorString = RestErrorUtils.getStringFromCode(ret);
						ToastUtil.showToast(DialWaitingActivity.this, getResources().getString(R.string.server_error,errorString));
						txtState.setText(getResources().getString(R.string.server_error,errorString));
					}
				} else {
					// A log entry is written only on success. It is recorded as outgoing and
					// labelled with the contact name, or with the number when no name was passed.
					umengEvent(true, account,
							phone);
					// 回拨成功
					txtState.setText(R.string.dial_state_callback_success);
					// 回拨记录
					getContentResolver().insert(DialbackLog.CONTENT_URI,
							DialbackLog.toContentValues(phone, CallLog.Calls.OUTGOING_TYPE, TextUtils.isEmpty(name) ? phone : name));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is null when onCreate redirected to login, and unregistering a receiver
		// that was never registered throws.
		if (dialbackPhoneBroadcastReceiver != null) {
			unregisterReceiver(dialbackPhoneBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Watches phone-state broadcasts while the activity is alive and schedules the auto-answer
	 * when the device starts ringing.
	 */
	public class DialbackPhoneBroadcastReceiver extends BroadcastReceiver {
		private static final String TAG = "DialbackPhoneBroadcastReceiver";

		// 重写onReceive方法
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "[Broadcast]" + action);
			if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				Log.i(TAG, "[Broadcast]PHONE_STATE");
				doReceivePhone(context, intent);
			}
		}

		@SuppressWarnings("deprecation")
		public void doReceivePhone(Context context, Intent intent) {
			// The call state comes from TelephonyManager rather than from the intent; the incoming
			// number is only logged.
			String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int state = telephony.getCallState();
			switch (state) {
			// Ringing posts an empty message that mHandler handles 200 ms later on the main
			// thread; the other states are only logged.
			case TelephonyManager.CALL_STATE_RINGING:
				Log.i(TAG, "[Broadcast]等待接电话=" + phoneNumber);
				// 延时自动接听回拨来电
				mHandler.sendEmptyMessageDelayed(0, 200);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.i(TAG, "[Broadcast]通话中=" + phoneNumber);
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				Log.i(TAG, "[Broadcast]电话挂断=" + phoneNumber);
				break;
			}
		}
	}

	/**
	 * First gets the "phone" system service through reflection on ServiceManager and calls
	 * answerRingingCall on its ITelephony binder. Any Throwable falls through to broadcasting
	 * simulated headset events.
	 */
	public void answerPhone() {
		try {
			Object object = Class.forName("android.os.ServiceManager")
					.getMethod("getService", String.class).invoke(null, "phone");
			ITelephony telephony = ITelephony.Stub.asInterface((IBinder) object);
			telephony.answerRingingCall();
		} catch (Throwable e) {
			try {
				// Fallback sequence: a headset hook press (key down, then key up), a headset
				// plug-in, another press, then an unplug. Each is an ordered broadcast limited to
				// receivers holding CALL_PRIVILEGED.
				Intent meidaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
				meidaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
				sendOrderedBroadcast(meidaButtonIntent, Manifest.permission.CALL_PRIVILEGED);

				meidaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
				meidaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
				sendOrderedBroadcast(meidaButtonIntent, Manifest.permission.CALL_PRIVILEGED);

				Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
				// FLAG_RECEIVER_REGISTERED_ONLY limits the plug broadcast to receivers registered
				// at runtime.
				intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				intent.putExtra("state", 1);
				intent.putExtra("microphone", 1);
				intent.putExtra("name", "Headset");
				sendOrderedBroadcast(intent, Manifest.permission.CALL_PRIVILEGED);

				Intent headsetIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent hookEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_HEADSETHOOK);
				headsetIntent.putExtra(Intent.EXTRA_KEY_EVENT, hookEvent);
				sendOrderedBroadcast(headsetIntent, Manifest.permission.CALL_PRIVILEGED);

				headsetIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				hookEvent = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK);
				headsetIntent.putExtra(Intent.EXTRA_KEY_EVENT, hookEvent);
				sendOrderedBroadcast(headsetIntent, Manifest.permission.CALL_PRIVILEGED);

				headsetIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
				headsetIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				headsetIntent.putExtra("state", 0);
				headsetIntent.putExtra("microphone", 1);
				headsetIntent.putExtra("name", "Headset");
				sendOrderedBroadcast(headsetIntent, Manifest.permission.CALL_PRIVILEGED);
			} catch (Exception ee) {
				// Last resort if the fallback sequence throws: a single key-up broadcast with no
				// permission requirement.
				Intent meidaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
				meidaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
				sendOrderedBroadcast(meidaButtonIntent, null);
			}
		}
	}

	/**
	 * Handles the receiver's delayed message. The activity finishes right after the answer
	 * attempt, and an Exception from either call is ignored, so a failed answer does not crash the
	 * app.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				answerPhone();
				finish();
			} catch (Exception e) {
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking runs only when DialBackApplication.UMENG is set; onPause ends the same
		// page name.
		if (DialBackApplication.UMENG) {
			MobclickAgent.onPageStart(umengPageName);
			MobclickAgent.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (DialBackApplication.UMENG) {
			MobclickAgent.onPageEnd(umengPageName);
			MobclickAgent.onPause(this);
		}
	}
	
	/**
	 * Records one dialback event per task result, with the outcome, the account as caller and the
	 * dialled number as target.
	 */
	private void umengEvent(boolean success,String from,String to){
		if (DialBackApplication.UMENG) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("success", String.valueOf(success));
			map.put("from", from);
			map.put("to", to);
	        MobclickAgent.onEvent(this, "dialback", map );  
		}
	}
}
