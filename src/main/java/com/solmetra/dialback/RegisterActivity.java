/*
 * Runs a two-step sign-up. The Next button checks the phone format and the two password fields,
 * then GetAccountTask asks the server whether the phone already has an account. When the lookup
 * reports CODE_DATA_NONE, a verification screen is started for a result. A RESULT_OK return sets
 * isVerify, and onResume consumes that flag to start RegisterTask. RegisterTask finds or creates a
 * client record by mobile, hashes the password with MD5 and posts the registration. Each
 * background task returns a string code that its onPostExecute turns into a toast, a new screen or
 * finishing with RESULT_OK.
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
import com.solmetra.dialback.model.HttpGetAccountResponseBean;
import com.solmetra.dialback.model.HttpRegisterResponseBean;
import com.solmetra.dialback.model.RestCreateClientBean;
import com.solmetra.dialback.model.RestFindClientByMobileBean;
import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.RestUtils;
import com.solmetra.dialback.utils.ToastUtil;
import com.solmetra.dialback.utils.VerifyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RegisterActivity extends FragmentActivity implements
		View.OnClickListener {

	private EditText editRegistAccount, editRegistPasswd, editRegistPasswdRP,
			editRegistFavcode;
	private View btnRegistNext;
	private PreferencesWrapper wrapper;
	/**
	 * Set in onActivityResult and cleared in onResume. Android delivers onActivityResult before
	 * onResume when returning from the verification screen, so the flag is already set when
	 * onResume reads it.
	 */
	private boolean isVerify = false;
	
	private final String umengPageName = "RegisterActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		wrapper = new PreferencesWrapper(this);

		btnRegistNext = findViewById(R.id.btn_regist_next);
		editRegistAccount = (EditText) findViewById(R.id.eidt_regist_account);
		editRegistPasswd = (EditText) findViewById(R.id.eidt_regist_passwd);
		editRegistPasswdRP = (EditText) findViewById(R.id.eidt_regist_passwd_rp);
		editRegistFavcode = (EditText) findViewById(R.id.eidt_regist_favcode);

		btnRegistNext.setOnClickListener(this);
		
		// Makes the default result canceled, so the back key or onBackClick report cancel to the
		// caller. Only a successful RegisterTask replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
	}
	
	public void onBackClick(){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist_next:
			String phone = editRegistAccount.getText().toString();
			if (!VerifyUtils.isPhone(phone)) {
				ToastUtil.showToast(this, R.string.toast_phone);
			} else {
				String passwd = editRegistPasswd.getText().toString();
				String passwdrp = editRegistPasswdRP.getText().toString();
				// Length is checked before equality: two matching 5-character passwords still get
				// toast_passwd, not the mismatch toast.
				if (passwd.length() < 6|| passwdrp.length() < 6) {
					ToastUtil.showToast(this, R.string.toast_passwd);
				} else if (!passwd.equals(passwdrp)) {
					ToastUtil.showToast(this, R.string.toast_passwd_unsame);
				} else {
					// The button only starts the existence lookup; registration itself waits for
					// verification.
					new GetAccountTask().execute();
				}
			}
			break;
		}
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    if(DialBackApplication.UMENG){
		    MobclickAgent.onPageEnd(umengPageName);
		    MobclickAgent.onPause(this);
	    }
	}
	
	@Override
	protected void onResume() {
		if(DialBackApplication.UMENG){
			MobclickAgent.onPageStart(umengPageName);
			MobclickAgent.onResume(this);
		}
		
		// Phone number was verified: continue with the registration
		if(isVerify){
			// Cleared before the task starts, so a later resume, for example after returning from
			// the background, does not register a second time.
			isVerify = false;
			RegisterTask registerTask = new RegisterTask();
			registerTask.execute();
		}
		super.onResume();
	}
	
	/**
	 * doInBackground returns null when there is no response, "10000" when the lookup fails with
	 * CODE_DATA_NONE, the server's error info for any other failure, and "1" when the lookup
	 * succeeds.
	 */
	private class GetAccountTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.creatProgressDialog(RegisterActivity.this,
					getString(R.string.opertioning_tip));
		}

		@Override
		protected String doInBackground(Integer... params) {
			String phone = editRegistAccount.getText().toString();
			HttpGetAccountResponseBean httpGetAccountResponseBean = HttpUtils
					.getAccount(phone);
			if (httpGetAccountResponseBean == null) {
				return null;
			}
			if (!HttpUtils.CODE_SUCCESS.equals(httpGetAccountResponseBean.getResponse()
					.getSucceed())) {
				if (HttpUtils.CODE_DATA_NONE.equals(httpGetAccountResponseBean.getResponse()
						.getErrorCode())) {
					// Local marker that onPostExecute matches to open verification; it is not sent
					// anywhere.
					return "10000";
				}
				return httpGetAccountResponseBean.getResponse().getErrorInfo();
			}
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			CommonUtils.dismissProgressDialog();
			// Catches both null (no response) and an empty server error info, and shows the
			// connection error for either.
			if (TextUtils.isEmpty(result)) {
				ToastUtil.showToast(RegisterActivity.this,
						R.string.connect_server_error);
			} else if ("1".equals(result)) {
				// A successful lookup means an account already exists for this phone, so it is
				// reported as a duplicate.
				ToastUtil.showToast(RegisterActivity.this,
						R.string.regist_error_repeat_account);
			} else if ("10000".equals(result)) {
				String phone = editRegistAccount.getText().toString();
				Intent it = new Intent(RegisterActivity.this,
						VerifyCodeActivity.class);
				it.putExtra("title",
						getResources().getString(R.string.regist_new_account));
				it.putExtra("phone",phone);
				// onActivityResult does not check request code 0; any RESULT_OK return arms
				// isVerify.
				startActivityForResult(it, 0);
			} else {
				ToastUtil.showToast(RegisterActivity.this, getResources()
						.getString(R.string.server_error, result));
			}
		}
	}
	
	/**
	 * Returns null on a missing response or a hashing failure, a REST response code if creating
	 * the client fails, "20000" for CODE_ACCOUNT_REPEAT, the server error info for other failures,
	 * and "1" on success.
	 */
	private class RegisterTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.creatProgressDialog(RegisterActivity.this,
					getString(R.string.opertioning_tip));
		}

		@Override
		protected String doInBackground(Integer... params) {
			String phone = editRegistAccount.getText().toString();
			String password = editRegistPasswd.getText().toString();
			String favouriteCode = editRegistFavcode.getText().toString();

			RestFindClientByMobileBean restFindClientByMobileBean = RestUtils
					.findClientByMobile(phone);
			if (restFindClientByMobileBean == null) {
				return null;
			}
			String client_number;
			// When no client is found by mobile, one is created with the phone as first and last
			// argument. Either branch yields the client_number used for registration.
			if (!RestUtils.CODE_SUCCESS.equals(restFindClientByMobileBean
					.getResp().getRespCode())) {
				RestCreateClientBean restCreateClientBean = RestUtils
						.createClient(phone, "0", "0", phone);
				if (restCreateClientBean == null) {
					return null;
				}
				if (!RestUtils.CODE_SUCCESS.equals(restCreateClientBean
						.getResp().getRespCode())) {
					return restCreateClientBean.getResp().getRespCode();
				}
				client_number = restCreateClientBean.getResp().getClient()
						.getClientNumber();
			} else {
				client_number = restFindClientByMobileBean.getResp()
						.getClient().getClientNumber();
			}
			String enpasswd;
			try {
				// The hashed string, not the plain password, is sent to HttpUtils.register. A
				// hashing exception returns null, which shows as a connection error.
				enpasswd = LibMD5.encryptMD5AsString(password);
			} catch (Exception e) {
				return null;
			}

			HttpRegisterResponseBean httpRegisterResponseBean = HttpUtils
					.register(client_number, phone, enpasswd, favouriteCode,
							CommonUtils.getUmengChannel(RegisterActivity.this));
			if (httpRegisterResponseBean == null) {
				return null;
			}

			if (!HttpUtils.CODE_SUCCESS.equals(httpRegisterResponseBean.getResponse().getSucceed())) {
				if (HttpUtils.CODE_ACCOUNT_REPEAT.equals(httpRegisterResponseBean.getResponse()
						.getErrorCode())) {
					return "20000";
				}
				return httpRegisterResponseBean.getResponse().getErrorInfo();
			}
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			String account = editRegistAccount.getText().toString();
			CommonUtils.dismissProgressDialog();
			if (TextUtils.isEmpty(result)) {
				// 友盟统计注册事件
				umengEvent(false, account);
				ToastUtil.showToast(RegisterActivity.this,
						R.string.connect_server_error);
			} else if ("1".equals(result)) {
				// 友盟统计注册事件
				umengEvent(true, account);
				
				// The new account is stored and uuid is reset to empty. SettingsActivity reads
				// both keys.
				wrapper.putString("uuid", "");
				wrapper.putString("account", account);
				
				ToastUtil
						.showToast(RegisterActivity.this, R.string.regist_success);
				// Replaces the RESULT_CANCELED set in onCreate before finishing, so the caller
				// learns that registration succeeded.
				setResult(RESULT_OK);
				finish();
			} else if ("20000".equals(result)) {
				// 友盟统计注册事件
				umengEvent(false, account);
				ToastUtil.showToast(RegisterActivity.this,
						R.string.regist_error_repeat_account);
			} else {
				// 友盟统计注册事件
				umengEvent(false, account);
				ToastUtil.showToast(RegisterActivity.this, getResources()
						.getString(R.string.server_error, result));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int reponseCode, Intent intent) {
		if(reponseCode == RESULT_OK){
			isVerify = true;
		}
		super.onActivityResult(requestCode, reponseCode, intent);
	}
	
	/**
	 * Each RegisterTask outcome calls this once, sending a "regist" event with the success flag
	 * and account, but only when DialBackApplication.UMENG is on.
	 */
	private void umengEvent(boolean success, String account) {
		if(DialBackApplication.UMENG){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("success", String.valueOf(success));
			map.put("account", account);
			MobclickAgent.onEvent(this, "regist", map);
		}
	}

}
