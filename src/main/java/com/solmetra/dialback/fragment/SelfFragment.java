/*
 * Shows the logged-in user's profile screen: the phone, the code from uuid, the balance, the
 * points, a sign button, and rows that open deposit, records, bills, invite and settings. onCreate
 * sends users without the is_login flag to login, reads account and uuid from preferences, and
 * registers a receiver whose two sync broadcasts re-run the settings-badge logic. Each resume
 * reloads the balance without a dialog or toasts and recomputes the badge. Tapping the balance row
 * does the same load with a progress dialog and error toasts. The AsyncTasks store their response
 * beans in fields during doInBackground and read them back in onPostExecute on the UI thread.
 * Logout clears is_login after a confirmation dialog.
 */
package com.solmetra.dialback.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solmetra.dialback.DepositActivity;
import com.solmetra.dialback.DepositRecondActivity;
import com.solmetra.dialback.DialBackApplication;
import com.solmetra.dialback.InviteActivity;
import com.solmetra.dialback.LoginActivity;
import com.solmetra.dialback.PhoneBillActivity;
import com.solmetra.dialback.R;
import com.solmetra.dialback.SettingsActivity;
import com.solmetra.dialback.model.HttpBalanceResponseBean;
import com.solmetra.dialback.model.HttpSignResponseBean;
import com.solmetra.dialback.utils.AppUpdateUtils;
import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.ToastUtil;
import com.solmetra.dialback.widgets.GBTitle;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public final class SelfFragment extends BaseFragment implements View.OnClickListener {
	private View layoutDeposit;
	private View layoutDepositRecord;
	private View layoutPhoneBill;
	private View layoutMoneyLeft;
	private View layoutSettings;
	private View layoutInvite;
	private TextView txtSelfPhone;
	private TextView txtFavcodeNumber;
	private TextView txtMoneyLeft;
	private TextView txtPointLeft;
	private Button btnLogout;
	private TextView txtVersion;

	/**
	 * A TextView used as a button; its background, text and enabled state show whether signing is
	 * done, set from issign or after a successful sign.
	 */
	private TextView btnSign;

	/**
	 * Badge view on the settings row; refreshSign, AppCheckTask and the receiver are the only code
	 * that changes its visibility.
	 */
	private View signSettings;

	private static final String KEY_CONTENT = "SelfFragment:Content";

	private PreferencesWrapper wrapper;
	/**
	 * Read once in onCreate and shown in onCreateView; uuid also identifies the user to the
	 * balance and sign requests.
	 */
	private String account;
	private String uuid;
	
	/**
	 * Written on a worker thread by doInBackground and read in onPostExecute; a later task of the
	 * same kind overwrites it.
	 */
	private HttpBalanceResponseBean httpBalanceResponseBean;
	
	private HttpSignResponseBean httpSignResponseBean;

	private SignBroadcastReceiver signBroadcastReceiver;

    public static SelfFragment newInstance() {
    	SelfFragment fragment = new SelfFragment();
        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			savedInstanceState.containsKey(KEY_CONTENT);
		}

		wrapper = new PreferencesWrapper(this.getActivity());
		// onCreate does not return after finishing the activity, so the setup below still runs.
		if (!wrapper.getBoolean("is_login")) {
			Intent it = new Intent(getActivity(), LoginActivity.class);
			startActivity(it);
			getActivity().finish();
		}

		// Looked up in the host activity's views, not in this fragment's layout.
		gbTitle = (GBTitle)getActivity().findViewById(R.id.main_title);
		account = wrapper.getString("account");
		uuid = wrapper.getString("uuid");

		// Registered on the activity here and unregistered in onDestroy, so the receiver lives for
		// the fragment's whole lifetime; either action triggers refreshSign.
		signBroadcastReceiver = new SignBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DialBackApplication.ACTION_FEEDBACK_SYNC);
		filter.addAction(DialBackApplication.ACTION_SYSMSG_SYNC);
		getActivity().registerReceiver(signBroadcastReceiver, filter);
	}
	
	/**
	 * The same name goes to onPageStart in onResume and to onPageEnd in onPause, so the analytics
	 * calls pair up.
	 */
	private final String umengPageName = "SelfFragment";
	
	@Override
	public void onPause() {
		super.onPause();

		if (DialBackApplication.UMENG) {
			MobclickAgent.onPageEnd(umengPageName);
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (DialBackApplication.UMENG) {
			MobclickAgent.onPageStart(umengPageName);
		}

		
		(new MoneyLeftTask(false)).execute();

		// Recomputes the badge whenever the screen returns to the foreground.
		refreshSign();
	}
	
	// Shows the settings badge when there is something unseen for the current version or an update is pending
	private void refreshSign() {
		// Hidden first, so the badge ends up shown only when a test below or AppCheckTask turns it
		// on.
		signSettings.setVisibility(View.GONE);

		String version = CommonUtils.getVersion(getActivity());
		// A stored last_version that differs from the current one (empty when unset) makes this
		// first test true, so the badge shows at once. On the same version, each see_ flag is
		// checked in turn; for example, see_about=1 and see_qa=0 shows the badge at the second
		// test.
		if (!version.equals(wrapper.getString("last_version", ""))
				|| wrapper.getInt("see_about", 0) == 0) {
			signSettings.setVisibility(View.VISIBLE);
			return;
		}

		if (!version.equals(wrapper.getString("last_version", ""))
				|| wrapper.getInt("see_qa", 0) == 0) {
			signSettings.setVisibility(View.VISIBLE);
			return;
		}

		if (!version.equals(wrapper.getString("last_version", ""))
				|| wrapper.getInt("see_intro", 0) == 0) {
			signSettings.setVisibility(View.VISIBLE);
			return;
		}

		// Only the value 1 counts; 0 or any other value falls through to the next check.
		if (wrapper.getInt("has_sysmsg", 0) == 1) {
			signSettings.setVisibility(View.VISIBLE);
			return;			
		}

		if (wrapper.getInt("has_feedback", 0) == 1) {
			signSettings.setVisibility(View.VISIBLE);
			return;			
		}

		(new AppCheckTask()).execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the XML root are not resolved against the
		// container.
		View layout = inflater.inflate(R.layout.self_view, null);

		layoutDeposit = layout.findViewById(R.id.layout_deposit);
		layoutDepositRecord = layout.findViewById(R.id.layout_deposit_record);
		layoutPhoneBill = layout.findViewById(R.id.layout_phone_bill);
		layoutMoneyLeft = layout.findViewById(R.id.layout_money_left);
		layoutSettings = layout.findViewById(R.id.layout_settings);
		layoutInvite = layout.findViewById(R.id.layout_invite);
		
		layoutDeposit.setOnClickListener(this);
		layoutDepositRecord.setOnClickListener(this);
		layoutPhoneBill.setOnClickListener(this);
		layoutMoneyLeft.setOnClickListener(this);
		layoutSettings.setOnClickListener(this);
		layoutInvite.setOnClickListener(this);
		
		txtSelfPhone = (TextView)layout.findViewById(R.id.txt_self_phone);
		// Filled from values read in onCreate; these texts do not follow later preference changes.
		txtSelfPhone.setText(account);
		txtFavcodeNumber = (TextView)layout.findViewById(R.id.txt_favcode_number);
		txtFavcodeNumber.setText(uuid);
		txtMoneyLeft = (TextView)layout.findViewById(R.id.txt_money_left);
		txtPointLeft = (TextView)layout.findViewById(R.id.txt_point_left);

		btnSign = (TextView) layout.findViewById(R.id.btn_sign);
		btnSign.setOnClickListener(this);

		btnLogout = (Button)layout.findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(this);

		txtVersion = (TextView)layout.findViewById(R.id.txt_version);
		txtVersion.setText(CommonUtils.getVersion(getActivity()));

		signSettings = layout.findViewById(R.id.sign_settings);
		
		return layout;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters from the activity it was registered on in onCreate.
		if (signBroadcastReceiver != null) {
			getActivity().unregisterReceiver(signBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		Intent it;
		switch (id) {
		case R.id.layout_settings:
			it = new Intent(getActivity(), SettingsActivity.class);
			startActivity(it);
			break;
	    
		case R.id.btn_logout:
			// The positive button logs out; the negative callback is empty.
			SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager()).
			setMessage(R.string.comfirm_logout).
			setPositiveButtonText(R.string.confirm).
			setNegativeButtonText(R.string.cancel).
			setListener(new ISimpleDialogListener() {
				
				@Override
				public void onPositiveButtonClicked(int requestCode) {
					// With is_login false, onCreate sends the user to LoginActivity on the next
					// start; account and uuid are not cleared here.
					wrapper.putBoolean("is_login", false);

					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivity(it);
					getActivity().finish();
				}
				
				@Override
				public void onNegativeButtonClicked(int requestCode) {
				}
			}).show();
			break;
			
		case R.id.btn_sign:
			(new SignTask(true)).execute();
			break;
			
		case R.id.layout_money_left:
			(new MoneyLeftTask(true)).execute();
			break;
	
		case R.id.layout_deposit:
			it = new Intent(getActivity(), DepositActivity.class);
			startActivity(it);
			break;
	
		case R.id.layout_deposit_record:
			it = new Intent(getActivity(), DepositRecondActivity.class);
			startActivity(it);
			break;
			
		case R.id.layout_phone_bill:
			it = new Intent(getActivity(), PhoneBillActivity.class);
			startActivity(it);
			break;
			
		case R.id.layout_invite:
			it = new Intent(getActivity(), InviteActivity.class);
			startActivity(it);
			break;
			
		default:break;
		}
	}

	/**
	 * Loads the balance and points for uuid. The String result encodes the outcome: null when no
	 * response bean came back, the server's error text on failure, or "1" on success.
	 */
	private class MoneyLeftTask extends AsyncTask<Integer, Integer, String> {
		private boolean showProgress = false;

		public MoneyLeftTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			
			if (showProgress) {
				CommonUtils.creatProgressDialog(getActivity(), getString(R.string.opertioning_tip));
			}
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// Stored in the fragment field so onPostExecute can read the balance, points and
			// issign.
			httpBalanceResponseBean = HttpUtils.balance(uuid);
			if (httpBalanceResponseBean == null) {
				return null;
			}
			
			if (!HttpUtils.CODE_SUCCESS.equals(httpBalanceResponseBean.getResponse().getSucceed())) {
				return httpBalanceResponseBean.getResponse().getErrorInfo();
			}
			
			return "1";
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (showProgress) {
				CommonUtils.dismissProgressDialog();
			}
			// A fragment that left meanwhile has no activity or resources for the result.
			if (!isAdded()) {
				return;
			}
			
			// Null and empty both land here. A failure with an empty errorInfo therefore shows
			// connect_server_error, not server_error.
			if (TextUtils.isEmpty(result)) {
				if (showProgress) {
					ToastUtil.showToast(getActivity(), R.string.connect_server_error);
				}
				return;
			}
			
			if ("1".equals(result)) {
				if (httpBalanceResponseBean != null) {
					txtMoneyLeft.setText(httpBalanceResponseBean.getResponse().getContent().getBalance());
					txtPointLeft.setText(httpBalanceResponseBean.getResponse().getContent().getPoints());
					// issign 0 means not signed yet, so the button is active; any other value
					// shows the signed look and disables it.
					if (httpBalanceResponseBean.getResponse().getContent().getIssign() == 0) {
						btnSign.setBackgroundResource(R.drawable.bg_sign);
						btnSign.setText(R.string.txt_sign);
						btnSign.setEnabled(true);
					} else {
						btnSign.setBackgroundResource(R.drawable.bg_sign_press);
						btnSign.setText(R.string.txt_signed);
						btnSign.setEnabled(false);
					}
				}
				return;
			}
			
			// Any other string is the server's error text, formatted into server_error. For
			// example, an errorInfo of "busy" yields that message with "busy" inserted.
			if (showProgress) {
				ToastUtil.showToast(getActivity(), getResources().getString(R.string.server_error, result));
			}
		}
	}

	/**
	 * Sends the sign request with uuid and the device ID. Its result string follows the same null,
	 * error-text or "1" scheme as MoneyLeftTask.
	 */
	private class SignTask extends AsyncTask<Integer, Integer, String> {
		private boolean showProgress = false;

		public SignTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			
			if (showProgress) {
				CommonUtils.creatProgressDialog(getActivity(), getString(R.string.opertioning_tip));
			}
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission.
			String imei = tm.getDeviceId();

			httpSignResponseBean = HttpUtils.sign(uuid, imei);
			if (httpSignResponseBean == null) {
				return null;
			}
			
			if (!HttpUtils.CODE_SUCCESS.equals(httpSignResponseBean.getResponse().getSucceed())) {
				return httpSignResponseBean.getResponse().getErrorInfo();
			}
			
			return "1";
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (showProgress) {
				CommonUtils.dismissProgressDialog();
			}
			// A fragment that left meanwhile has no activity or resources for the result.
			if (!isAdded()) {
				return;
			}
			
			if (TextUtils.isEmpty(result)) {
				if (showProgress) {
					ToastUtil.showToast(getActivity(), R.string.connect_server_error);
				}
				return;
			}
			
			if ("1".equals(result)) {
				if (httpSignResponseBean != null) {
					// Only the points are updated from the sign response; the balance keeps the
					// value from the last MoneyLeftTask.
					txtPointLeft.setText(httpSignResponseBean.getResponse().getContent().getPoints());
					btnSign.setBackgroundResource(R.drawable.bg_sign_press);
					btnSign.setText(R.string.txt_signed);
					btnSign.setEnabled(false);
					ToastUtil.showToast(getActivity(), R.string.toast_signed);
				}
				return;
			}
			
			if (showProgress) {
				ToastUtil.showToast(getActivity(), getResources().getString(R.string.server_error, result));
			}
		}
	}

	/**
	 * Runs the version check off the UI thread; it is started only from refreshSign, after no
	 * local test has shown the badge.
	 */
	private class AppCheckTask extends AsyncTask<Integer, Integer, AppUpdateUtils.AppUpdateBean> {
		
		@Override
		protected AppUpdateUtils.AppUpdateBean doInBackground(Integer... params) {
			return AppUpdateUtils.getInstance().checkVersion();
		}
		
		@Override
		protected void onPostExecute(AppUpdateUtils.AppUpdateBean result) {
			// refreshSign hid the badge before this check; it is left as it is now, since a
			// broadcast may have shown it for a local flag meanwhile.
			// The badge appears only when an update is needed and its version code differs from
			// the stored click_version.
			if (result.needupdate) {
				PreferencesWrapper wrapper = new PreferencesWrapper(DialBackApplication.application);
				int clickversion = wrapper.getInt("click_version");
				if (clickversion != result.firVersionCode) {
					signSettings.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	/**
	 * Empty: this screen takes no action on load-complete notifications.
	 */
	@Override
	public void onLoadComplete(String action) {
	}
	
	/**
	 * An inner class, so onReceive can call this fragment's refreshSign; both registered actions
	 * lead to the same full re-check.
	 */
	public class SignBroadcastReceiver extends BroadcastReceiver {  
		private static final String TAG = "SignBroadcastReceiver";
		
	    @Override  
	    public void onReceive(Context context, final Intent intent) {
	    	refreshSign();
	    }  
	}  
}
