/*
 * Collects a phone number and a new password entered twice, checks them locally, then asks the
 * server whether an account exists for that phone before opening VerifyCodeActivity to verify it.
 * When verification returns RESULT_OK, onActivityResult sets isVerify, and the next onResume runs
 * ResetPasswdTask to look up or create the client record, hash the password and send the reset.
 * Both tasks report back as a string: null or empty means a connection error, "1" means success,
 * "10000" means no account, and anything else is server error text shown in a toast.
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
import com.solmetra.dialback.model.HttpResetPasswdResponseBean;
import com.solmetra.dialback.model.RestCreateClientBean;
import com.solmetra.dialback.model.RestFindClientByMobileBean;
import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.RestUtils;
import com.solmetra.dialback.utils.ToastUtil;
import com.solmetra.dialback.utils.VerifyUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 用于修改密码或者找回密码,下一步跳转到验证码输入
 * 
 */
public class ModifyPasswdActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Set only by a RESULT_OK from verification and consumed once in onResume; Android delivers
	 * onActivityResult just before onResume, so the reset starts as soon as the user returns.
	 */
	private boolean isVerify = false;
	private View btnModifyPwdNext;
	private EditText eidtModifyPwdAccount;
	private EditText eidtModifyPwdPasswd;
	private EditText eidtModifyPwdPasswdRP;
	private PreferencesWrapper wrapper;
	private final String umengPageName = "ModifyPasswdActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_passwd);
		wrapper = new PreferencesWrapper(this);

		btnModifyPwdNext = findViewById(R.id.btn_modifypwd_next);
		eidtModifyPwdAccount = (EditText) findViewById(R.id.eidt_modifypwd_account);
		eidtModifyPwdPasswd = (EditText) findViewById(R.id.eidt_modifypwd_passwd);
		eidtModifyPwdPasswdRP = (EditText) findViewById(R.id.eidt_modifypwd_passwd_rp);

		btnModifyPwdNext.setOnClickListener(this);
		// Callers see RESULT_CANCELED unless ResetPasswdTask succeeds and replaces it with
		// RESULT_OK.
		setResult(RESULT_CANCELED);
	}

	public void onBackClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Checks run in order (phone format, then a minimum length of 6 for both fields, then
		// equality), and the first failure shows a toast and returns before any network call; for
		// example "12345" typed twice fails the length check, not the equality check.
		if (v.getId() == R.id.btn_modifypwd_next) {
			String phone = eidtModifyPwdAccount.getText().toString();
			if (!VerifyUtils.isPhone(phone)) {
				ToastUtil.showToast(this, R.string.toast_phone);
				return;
			}
			String passwd = eidtModifyPwdPasswd.getText().toString();
			String passwdrp = eidtModifyPwdPasswdRP.getText().toString();
			if (passwd.length() < 6 || passwdrp.length() < 6) {
				ToastUtil.showToast(this, R.string.toast_passwd);
				return;
			}
			if (!passwd.equals(passwdrp)) {
				ToastUtil.showToast(this, R.string.toast_passwd_unsame);
				return;
			}
			// A fresh task is built on each click because an AsyncTask instance can be executed
			// only once.
			GetAccountTask getAccountTask = new GetAccountTask();
			getAccountTask.execute();
		}
	}

	@Override
	protected void onResume() {
		if (DialBackApplication.UMENG) {
			MobclickAgent.onPageStart(umengPageName);
			MobclickAgent.onResume(this);
		}
		if (isVerify) {
			// The flag is cleared before the task starts so a later resume, such as after the
			// screen turns off and back on, does not send the reset again.
			isVerify = false;
			ResetPasswdTask resetPasswdTask = new ResetPasswdTask();
			resetPasswdTask.execute();
		}
		super.onResume();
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
	protected void onActivityResult(int requestCode, int reponseCode, Intent it) {
		// The request code is not checked; any OK result arms the reset, and this class starts
		// only request 0.
		if (reponseCode == RESULT_OK) {
			isVerify = true;
		}
		super.onActivityResult(requestCode, reponseCode, it);
	}

	/**
	 * 查询是已注册用户,否则弹提示
	 */
	private class GetAccountTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.creatProgressDialog(ModifyPasswdActivity.this,
					getString(R.string.opertioning_tip));
		}

		@Override
		protected String doInBackground(Integer... params) {
			String phone = eidtModifyPwdAccount.getText().toString();
			HttpGetAccountResponseBean httpGetAccountResponseBean = HttpUtils.getAccount(phone);
			if (httpGetAccountResponseBean == null) {
				return null;
			}
			// Maps the reply to the shared codes: an unsuccessful reply whose error code is
			// CODE_DATA_NONE becomes "10000" (no such account), other failures pass the server's
			// error text through, and success becomes "1".
			if (!HttpUtils.CODE_SUCCESS.equals(httpGetAccountResponseBean.getResponse()
					.getSucceed())) {
				if (HttpUtils.CODE_DATA_NONE.equals(httpGetAccountResponseBean.getResponse()
						.getErrorCode())) {
					return "10000";
				}
				return httpGetAccountResponseBean.getResponse().getErrorInfo();
			} else {
				return "1";
			}

		}

		@Override
		protected void onPostExecute(String result) {
			CommonUtils.dismissProgressDialog();
			// TextUtils.isEmpty covers both the null from a failed request and an empty error
			// text, and both show the connection error.
			if (TextUtils.isEmpty(result)) {
				ToastUtil.showToast(ModifyPasswdActivity.this,
						R.string.connect_server_error);
			} else if ("1".equals(result)) {
				String phone = eidtModifyPwdAccount.getText().toString();

				Intent it = new Intent(ModifyPasswdActivity.this,
						VerifyCodeActivity.class);
				// Only the phone and a screen title are passed; the result comes back through
				// onActivityResult with request code 0.
				it.putExtra("title", getResources()
						.getString(R.string.modify_passwd));
				it.putExtra("phone", phone);
				startActivityForResult(it, 0);

			} else if ("10000".equals(result)) {
				ToastUtil.showToast(ModifyPasswdActivity.this,
						R.string.reset_passwd_error_no_account);
			} else {
				ToastUtil.showToast(ModifyPasswdActivity.this, getResources()
						.getString(R.string.server_error, result));
			}
		}
	}

	/**
	 * Runs only after verification and performs the reset in three stages (find or create the
	 * client, hash, reset); any stage that returns nothing ends the task with null.
	 */
	private class ResetPasswdTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.creatProgressDialog(ModifyPasswdActivity.this,
					getString(R.string.opertioning_tip));
		}

		@Override
		protected String doInBackground(Integer... params) {

			String phone = eidtModifyPwdAccount.getText().toString();
			String passwd = eidtModifyPwdPasswd.getText().toString();

			RestFindClientByMobileBean restFindClientByMobileBean = null;
			RestCreateClientBean restCreateClientBean = null;
			String clientIdentification = null;

			restFindClientByMobileBean = RestUtils.findClientByMobile(phone);
			if (restFindClientByMobileBean == null) {
				return null;
			}
			// A non-success code from the mobile lookup is treated as "no client yet", so a client
			// is created with the phone as the first and last arguments and "0" for the two middle
			// ones; either path yields the client number used in the reset call.
			if (!RestUtils.CODE_SUCCESS.equals(restFindClientByMobileBean
					.getResp().getRespCode())) {
				restCreateClientBean = RestUtils.createClient(phone, "0", "0",
						phone);
				if (restCreateClientBean == null) {
					return null;
				}
				if (!RestUtils.CODE_SUCCESS.equals(restCreateClientBean
						.getResp().getRespCode())) {
					// A failed create returns its raw response code, which onPostExecute shows as
					// server error text.
					return restCreateClientBean.getResp().getRespCode();
				}
				clientIdentification = restCreateClientBean.getResp()
						.getClient().getClientNumber();
			} else {
				clientIdentification = restFindClientByMobileBean.getResp()
						.getClient().getClientNumber();
			}
			String enpasswd;
			try {
				// The new password is sent as an MD5 string, never as typed; a hashing exception
				// ends the task with null and shows the connection error.
				enpasswd = LibMD5.encryptMD5AsString(passwd);
			} catch (Exception e) {
				return null;
			}
			HttpResetPasswdResponseBean httpResetPasswdResponseBean = HttpUtils.resetPasswd(
					clientIdentification, phone, enpasswd);
			if (httpResetPasswdResponseBean == null) {
				return null;
			}
			if (!HttpUtils.CODE_SUCCESS.equals(httpResetPasswdResponseBean.getResponse()
					.getSucceed())) {
				if (HttpUtils.CODE_DATA_NONE.equals(httpResetPasswdResponseBean
						.getResponse().getErrorCode())) {
					return "10000";
				}
				return httpResetPasswdResponseBean.getResponse()
						.getErrorInfo();
			}
			return "1";

		}

		@Override
		protected void onPostExecute(String result) {
			String phone = eidtModifyPwdAccount.getText().toString();
			CommonUtils.dismissProgressDialog();
			if (TextUtils.isEmpty(result)) {
				ToastUtil.showToast(ModifyPasswdActivity.this,
						R.string.connect_server_error);
			} else if ("1".equals(result)) {
				// On success the stored uuid is blanked and the account set to this phone, then
				// RESULT_OK is returned so the caller can react to the changed credentials.
				wrapper.putString("uuid", "");
				wrapper.putString("account", phone);

				ToastUtil.showToast(ModifyPasswdActivity.this,
						R.string.reset_passwd_success);
				setResult(RESULT_OK);
				finish();
			} else if ("10000".equals(result)) {
				ToastUtil.showToast(ModifyPasswdActivity.this,
						R.string.reset_passwd_error_no_account);
			} else {
				ToastUtil.showToast(ModifyPasswdActivity.this, getResources()
						.getString(R.string.server_error, result));
			}
		}
	}
}
