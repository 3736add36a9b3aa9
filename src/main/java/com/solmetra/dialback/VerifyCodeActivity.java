/*
 * Confirms a phone number with an SMS code: on start it sends a random code to the "phone" extra
 * in the background and, on success, locks the re-send button for a 30-second countdown. The
 * activity result is RESULT_CANCELED unless the user enters a six-character code that
 * CommonUtils.verifyCode accepts, in which case it finishes with RESULT_OK. GetVerifyCodeTask
 * drives the progress dialog and starts the shared timer, which onFinish hands back by re-enabling
 * the button.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solmetra.dialback.model.RestTemplateSMSBean;
import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.RestUtils;
import com.solmetra.dialback.utils.ToastUtil;
import com.solmetra.dialback.widgets.GBTitle;
import com.umeng.analytics.MobclickAgent;

/**
 * 验证手机号验证码
 */
public class VerifyCodeActivity extends FragmentActivity implements View.OnClickListener{
	private GBTitle gbTitle;
	private TextView txtVerifyCode;
	private Button btnRegetVerifyCode, btnVerifyCode;
	private EditText eidtVerifyCode;
	private String phone, title;
	private final String umengPageName = "VerifyCodeActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_code);
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		title = intent.getStringExtra("title");
		gbTitle = (GBTitle) findViewById(R.id.main_title);
		txtVerifyCode = (TextView) findViewById(R.id.txt_verify_code);
		btnRegetVerifyCode = (Button) findViewById(R.id.btn_reget_verify_code);
		btnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
		eidtVerifyCode = (EditText) findViewById(R.id.eidt_verify_code);
		
		// Without a phone extra the hint text is hidden rather than shown with an empty number.
		if (!TextUtils.isEmpty(phone)) {
			txtVerifyCode.setVisibility(View.VISIBLE);
			txtVerifyCode.setText(getResources().getString(R.string.verify_code_txt, phone));
		} else {
			txtVerifyCode.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(title)) {
			gbTitle.setTitle(title);
		}
		
		btnRegetVerifyCode.setOnClickListener(this);
		btnVerifyCode.setOnClickListener(this);
		
		GetVerifyCodeTask task = new GetVerifyCodeTask();
		task.execute();
		
		// Set as the default so leaving by back or onBackClick reports cancellation to the caller.
		setResult(RESULT_CANCELED);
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
	protected void onDestroy() {
		// The timer field is assigned at construction, so it exists here even if no countdown was
		// ever started; cancelling stops ticks from touching the button after the activity is
		// gone.
		timer.cancel();
		super.onDestroy();
	}
	
	public void onBackClick() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_reget_verify_code:
			GetVerifyCodeTask task = new GetVerifyCodeTask();
			task.execute();
			break;
		case R.id.btn_verify_code:
			String code = eidtVerifyCode.getText().toString();
			// Length and format are checked locally before accepting; any failure keeps the
			// activity open and shows a toast.
			if (!TextUtils.isEmpty(code) && code.length() == 6 && CommonUtils.verifyCode(code)) {
				// 验证通过，返回结果
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtil.showToast(this, R.string.toast_verify_code);
			}
			break;
		default:
			break;
		}
	}
	
	class GetVerifyCodeTask extends AsyncTask<Integer, Integer ,String> {

		@Override	
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.creatProgressDialog(VerifyCodeActivity.this, getString(R.string.opertioning_tip));
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			RestTemplateSMSBean restVerifyCodeBean = RestUtils.templateSMS(phone, CommonUtils.getRandomCode());
			// A null result means the request returned nothing, and onPostExecute treats it as a
			// connection error.
			return restVerifyCodeBean == null ? null : restVerifyCodeBean.getResp().getRespCode();
		}
		
		@Override
		protected void onPostExecute(String result) {
			CommonUtils.dismissProgressDialog();
			// The progress dialog from onPreExecute is closed first so it is dismissed on every
			// outcome.
			if (TextUtils.isEmpty(result)) {
				ToastUtil.showToast(VerifyCodeActivity.this, R.string.connect_server_error);
			} else {
				if(RestUtils.CODE_SUCCESS.equals(result)){
					// The button is disabled while the countdown runs, so re-sending is only
					// possible again after onFinish.
					btnRegetVerifyCode.setEnabled(false);
					timer.start();
				} else {
					ToastUtil.showToast(VerifyCodeActivity.this, getResources().getString(R.string.server_error, result));
				}
			}
		}
	}
	
	/**
	 * Counts down 30 seconds in 1-second ticks; the label shows whole seconds left by integer
	 * division, e.g. 29400 ms remaining shows 29.
	 */
	private CountDownTimer timer = new CountDownTimer(30000 , 1000){
		@Override
		public void onTick(long millisUntilFinished) {
			btnRegetVerifyCode.setText(getResources().getString(R.string.reget_verify_phone_second, millisUntilFinished / 1000));
		}
		@Override
		public void onFinish() {
			btnRegetVerifyCode.setEnabled(true);
			btnRegetVerifyCode.setText(R.string.reget_verify_phone);
		}
	};
}
