/*
 * Shows the phone-and-password login screen and, once the server accepts the login, stores the
 * session in PreferencesWrapper and opens MainActivity. A saved "is_login" flag sends the user
 * straight to MainActivity. Otherwise onClick checks the input and starts LoginTask. Its
 * doInBackground logs in and then requests free credit. Its onPostExecute turns the returned
 * status string into navigation or a toast. The register and password-reset screens are started
 * for a result, so that onActivityResult can refill the account field from the stored "account"
 * preference.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.security.LibMD5;
import com.solmetra.dialback.model.HttpFreeCashResponseBean;
import com.solmetra.dialback.model.HttpLoginResponseBean;
import com.solmetra.dialback.utils.AppUpdateUtils;
import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.ToastUtil;
import com.solmetra.dialback.utils.VerifyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LoginActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * These request codes let onActivityResult tell the register screen's result apart from the
	 * password-reset screen's.
	 */
	private final int CODE_REGISTER = 0;
	private final int CODE_FORGET = 1;
	private final String umengPageName = "LoginActivity";

	private PreferencesWrapper wrapper;

	private View viewRegist;
	private View viewForget;
	private View btnLogin;
	private EditText eidtAccount;
	private EditText eidtPasswd;
	/**
	 * LoginTask writes these fields on its background thread and reads them in onPostExecute.
	 * Whenever the task returns "1", httpLoginResponseBean is non-null and reports success.
	 */
	private HttpFreeCashResponseBean httpFreeCashResponseBean;
	private HttpLoginResponseBean httpLoginResponseBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		wrapper = new PreferencesWrapper(this);
		// finish() does not end onCreate, so the view binding below still runs even when
		// MainActivity is launched.
		if (wrapper.getBoolean("is_login")) {
			Intent it = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(it);
			finish();
		}
		AppUpdateUtils.getInstance().checkVersion(this);
		viewRegist = findViewById(R.id.view_regist);
		viewForget = findViewById(R.id.view_forget);
		btnLogin = findViewById(R.id.btn_login);
		eidtAccount = (EditText) findViewById(R.id.eidt_account);
		eidtPasswd = (EditText) findViewById(R.id.eidt_passwd);

		viewRegist.setOnClickListener(this);
		viewForget.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		// Prefills the account field with the phone stored after the last successful login, so a
		// returning user only types the password.
		String account = wrapper.getString("account");
		if (!TextUtils.isEmpty(account)) {
			eidtAccount.setText(account);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.view_regist:
			Intent it = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivityForResult(it, CODE_REGISTER);
			break;
		case R.id.view_forget:
			Intent forgetIntent = new Intent(LoginActivity.this,
					ModifyPasswdActivity.class);
			startActivityForResult(forgetIntent, CODE_FORGET);
			break;
		case R.id.btn_login:
			String phone = eidtAccount.getText().toString();
			// Both checks run before any network call. On failure, break leaves the switch with
			// only a toast shown. Passwords shorter than 6 characters are rejected.
			if (!VerifyUtils.isPhone(phone)) {
				ToastUtil.showToast(LoginActivity.this, R.string.toast_phone);
				break;
			}
			String passwd = eidtPasswd.getText().toString();
			if (passwd.length() < 6) {
				ToastUtil.showToast(LoginActivity.this,
						R.string.toast_passwd_error);
				break;
			}
			new LoginTask().execute();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes take the same path. A cancelled result changes nothing, while
		// RESULT_OK refills the account and clears the password.
		if (resultCode == RESULT_OK) {
			if (requestCode == CODE_REGISTER) {
				String account = wrapper.getString("account");
				if (!TextUtils.isEmpty(account)) {
					eidtAccount.setText(account);
				}
				eidtPasswd.setText("");
			} else if (requestCode == CODE_FORGET) {
				String account = wrapper.getString("account");
				if (!TextUtils.isEmpty(account)) {
					eidtAccount.setText(account);
				}
				eidtPasswd.setText("");
			}
		}
	}

	/**
	 * Records a "login" event with the success flag and the entered phone, and only when analytics
	 * is switched on.
	 */
	private void umengEvent(boolean success, String account) {
		if (DialBackApplication.UMENG) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("success", String.valueOf(success));
			map.put("account", account);
			MobclickAgent.onEvent(LoginActivity.this, "login", map);
		}
	}
	
	/**
	 * Returns a status string instead of a bean. null means the password step threw or no response
	 * came back. "1" means the login was accepted. "10000" means the server returned
	 * CODE_DATA_NONE. Any other value is server error text.
	 */
	private class LoginTask extends AsyncTask<Integer, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.creatProgressDialog(
					LoginActivity.this,
					LoginActivity.this.getString(R.string.opertioning_tip));
		}
		@Override
		protected String doInBackground(Integer... params) {
			String phone = eidtAccount.getText().toString();
			String passwd = eidtPasswd.getText().toString();
			String enpasswd = null;
			try {
				// The password is passed through LibMD5, and only that result is sent. If the call
				// throws, returning null makes onPostExecute show the connection-error toast.
				enpasswd = LibMD5.encryptMD5AsString(passwd);
			} catch (Exception e) {
				return null;
			}
			httpLoginResponseBean = HttpUtils.login(phone, enpasswd);
			if(httpLoginResponseBean!=null){
				if(HttpUtils.CODE_SUCCESS.equals(httpLoginResponseBean.getResponse().getSucceed())){
					// The free-cash request uses the uuid from the login response plus the machine
					// code. Its outcome only sets the static flag that MainActivity.onResume
					// reads, and the task returns "1" whether or not it succeeded.
					httpFreeCashResponseBean = HttpUtils.freeCash(
							httpLoginResponseBean.getResponse().getContent().getUuid(),
							CommonUtils.getMachineCode(LoginActivity.this), DialBackApplication.FreeCash);
					if(httpFreeCashResponseBean!=null&&HttpUtils.CODE_SUCCESS.equals(httpFreeCashResponseBean.getResponse().getSucceed())){
						DialBackApplication.FreeCashSuccess = true;
					}
					return "1";
				}else{
					// CODE_DATA_NONE is mapped to "10000" so the user sees the
					// wrong-account-or-password message instead of raw server text.
					if(HttpUtils.CODE_DATA_NONE.equals(httpLoginResponseBean.getResponse()
							.getErrorCode()))
						return "10000";
					return httpLoginResponseBean.getResponse().getErrorInfo();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			String phone = eidtAccount.getText().toString();
			CommonUtils.dismissProgressDialog();
			// isEmpty covers both null and an empty errorInfo string, so a server error with no
			// text is reported as a connection problem.
			if (TextUtils.isEmpty(result)) {
				umengEvent(false, phone);
				ToastUtil.showToast(LoginActivity.this,
						R.string.connect_server_error);
			} else if ("1".equals(result)) {
				umengEvent(true, phone);
				// Setting "is_login" to true makes the next onCreate skip this screen. The stored
				// "account" is the phone returned by the server, not the typed text.
				wrapper.putString("uuid",
						httpLoginResponseBean.getResponse().getContent().getUuid());
				wrapper.putString("account",
						httpLoginResponseBean.getResponse().getContent().getPhone());
				wrapper.putBoolean("is_login", true);
				Intent it = new Intent(LoginActivity.this, MainActivity.class);
				// MainActivity.onCreate reads "flag" and "inviter_phone"; a flag of 1 opens the
				// invite dialog.
				it.putExtra("flag", httpLoginResponseBean.getResponse().getContent().getFlag());
				it.putExtra("inviter_phone", httpLoginResponseBean.getResponse()
						.getContent().getInviter_phone());
				startActivity(it);
				finish();
			} else if ("10000".equals(result)) {
				umengEvent(false, phone);
				ToastUtil.showToast(LoginActivity.this,
						R.string.login_error_account_passwd);
			} else {
				umengEvent(false, phone);
				// Any other result is the server's error text, formatted into the server_error
				// string.
				ToastUtil.showToast(LoginActivity.this, getResources().getString(
						R.string.server_error, result));
			}
		}
	}
}
