/*
 * Top-up screen for the logged-in account. The user either redeems a typed deposit code or
 * exchanges a fixed fee for points, and other buttons open WebActivity and ZhifubaoActivity. Each
 * server call runs in an AsyncTask whose doInBackground stores the response bean in a field and
 * returns a short result string, which onPostExecute turns into a toast or a confirmation dialog.
 * In that string, null or empty means no usable response, "1" means success, and anything else is
 * a local error code or a server message.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetra.dialback.model.HttpDepositResponseBean;
import com.solmetra.dialback.model.HttpExchangeResponseBean;
import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DepositActivity extends FragmentActivity implements View.OnClickListener {

	private PreferencesWrapper wrapper;
	private String account;
	private String uuid;
	private TextView txtClient;
	private TextView txtPhone;
	
	private EditText editDeposit;
	private Button btnDeposit;
	private View btnZhifubao;
	private View btnFlowDeposit;
	private ImageView btn2000Point;
	private ImageView btn2500Point;
	/**
	 * Written in doInBackground and read in onPostExecute to fill the success dialog.
	 */
	private HttpDepositResponseBean httpDepositResponseBean;
	private HttpExchangeResponseBean httpExchangeResponseBean;
	
	/**
	 * Points and fee of the last exchange request, kept so the success message can show them.
	 */
	private int curpoint;
	private int curfee;
	
	private final String umengPageName = "DepositActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit);
		wrapper = new PreferencesWrapper(this);
		if (!wrapper.getBoolean("is_login")) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
		}
		account = wrapper.getString("account");
		uuid = wrapper.getString("uuid");
		
		txtClient = (TextView) findViewById(R.id.txt_deposit_client);
		txtPhone = (TextView) findViewById(R.id.txt_deposit_phone);
		// The client field shows the stored uuid and the phone field shows the stored account.
		txtClient.setText(uuid);
		txtPhone.setText(account);
		
		editDeposit = (EditText) findViewById(R.id.eidt_deposit_pwd);
		btnDeposit = (Button) findViewById(R.id.btn_deposit);
		btnFlowDeposit = findViewById(R.id.btn_flow_deposit);
		btnZhifubao = findViewById(R.id.btn_zhifubao);
		btn2000Point = (ImageView)findViewById(R.id.btn_2000_point);
		btn2500Point = (ImageView)findViewById(R.id.btn_2500_point);
		btnDeposit.setOnClickListener(this);
		btnFlowDeposit.setOnClickListener(this);
		btnZhifubao.setOnClickListener(this);
		btn2000Point.setOnClickListener(this);
		btn2500Point.setOnClickListener(this);
	}
	
	@Override
	 public void onResume() {
	     super.onResume();
	     if(DialBackApplication.UMENG)
	     {
	    	 MobclickAgent.onPageStart(umengPageName); //统计页面
	    	 MobclickAgent.onResume(this);          //统计时长
	     }
	 }
	 @Override
	 public void onPause() {
	     super.onPause();
	     if(DialBackApplication.UMENG)
	     {
	    	 MobclickAgent.onPageEnd(umengPageName); 
	    	 MobclickAgent.onPause(this);
	     }
	 }
	 
	public void onBackClick() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_deposit) {
			String depositCode = editDeposit.getText().toString().trim();
			// Input that is only whitespace trims to empty and gets a toast instead of a request.
			if (TextUtils.isEmpty(depositCode)) {
				ToastUtil.showToast(this, R.string.deposit_error_empty_pwd);
			} else {
				new DepositTask().execute();
			}
		}else if(id == R.id.btn_flow_deposit) {
			Intent intent = new Intent(this, WebActivity.class);
			startActivity(intent);
		}else if(id == R.id.btn_zhifubao) {
			Intent intent = new Intent(this, ZhifubaoActivity.class);
			startActivity(intent);
		}else if(id == R.id.btn_2000_point) {
			// Each point button fixes a pair: 2000 points for fee 20, or 2500 points for fee 30.
			curpoint = 2000;
			curfee = 20;
			// Arguments go in the order points, fee, matching params[0] and params[1] in
			// PointTask.
			new PointTask(true).execute(curpoint,curfee);
		}else if(id == R.id.btn_2500_point) {
			curpoint = 2500;
			curfee = 30;
			new PointTask(true).execute(curpoint,curfee);
		}
	}
	
	/**
	 * Redeems the deposit code for the stored uuid and maps the three known card errors to the
	 * local codes 30000 to 30002.
	 */
	private class DepositTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.creatProgressDialog(DepositActivity.this, getString(R.string.opertioning_tip));
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The code is read again from the input field rather than passed as a task parameter.
			String depositCode = editDeposit.getText().toString().trim();
			httpDepositResponseBean = HttpUtils.deposit(uuid, depositCode);
			// A null bean means no usable response and leads to the connection-error toast.
			if (httpDepositResponseBean == null)
				return null;
			// When succeed does not equal CODE_SUCCESS, the error code is checked against the
			// three card cases before falling back to the server's errorInfo text.
			if (!HttpUtils.CODE_SUCCESS.equals(httpDepositResponseBean.getResponse().getSucceed())) {
				if(HttpUtils.CODE_CARD_ERROR.equals(httpDepositResponseBean.getResponse().getErrorCode()))
					return "30000"; //充值码错误
				if(HttpUtils.CODE_CARD_USED.equals(httpDepositResponseBean.getResponse().getErrorCode()))
					return "30001"; //已使用的充值码
				if(HttpUtils.CODE_CARD_INVALID.equals(httpDepositResponseBean.getResponse().getErrorCode()))
					return "30002"; //无效的充值码
				// A null or empty errorInfo here is shown as a connection error, because
				// onPostExecute only tests for empty.
				return httpDepositResponseBean.getResponse().getErrorInfo();
			}
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog opened in onPreExecute is closed before any result is handled.
			CommonUtils.dismissProgressDialog();
			if (TextUtils.isEmpty(result)) {
				ToastUtil.showToast(DepositActivity.this, R.string.connect_server_error);
			} else if ("1".equals(result)) {
				// Success shows the amount from the response content in a dialog with a single
				// confirm button.
				if (httpDepositResponseBean != null) {
					SimpleDialogFragment
					.createBuilder(DepositActivity.this,
						getSupportFragmentManager())
						.setMessage(
						DepositActivity.this.getResources().
						getString(R.string.deposit_success,
							httpDepositResponseBean.getResponse().getContent().getAmount()))
							.setPositiveButtonText(R.string.confirm)
							.setListener(new ISimpleDialogListener() {
								
								// The dialog buttons trigger no further action.
								@Override
								public void onPositiveButtonClicked(int requestCode) {

								}
								
								@Override
								public void onNegativeButtonClicked(int requestCode) {

								}
							})
							.show();
					// The input is cleared only after a successful redemption; on errors the typed
					// code stays.
					editDeposit.setText("");
				}

			} else if("30000".equals(result)){
				// Each local card code shows its own message in a confirm-only dialog.
				SimpleDialogFragment
				.createBuilder(DepositActivity.this,
						getSupportFragmentManager())
						.setMessage(R.string.deposit_error_pwd)
						.setPositiveButtonText(R.string.confirm)
						.setListener(new ISimpleDialogListener() {
							
							@Override
							public void onPositiveButtonClicked(int requestCode) {

							}
							
							@Override
							public void onNegativeButtonClicked(int requestCode) {

							}
							
						})
						.show();
			}else if("30001".equals(result)){
				SimpleDialogFragment
				.createBuilder(DepositActivity.this,
						getSupportFragmentManager())
						.setMessage(R.string.deposit_error_used)
						.setPositiveButtonText(R.string.confirm)
						.setListener(new ISimpleDialogListener() {
							
							@Override
							public void onPositiveButtonClicked(int requestCode) {

							}
							
							@Override
							public void onNegativeButtonClicked(int requestCode) {

							}
							
						})
						.show();
			}else if("30002".equals(result)){
				SimpleDialogFragment
				.createBuilder(DepositActivity.this,
						getSupportFragmentManager())
						.setMessage(R.string.deposit_error_invalid)
						.setPositiveButtonText(R.string.confirm)
						.setListener(new ISimpleDialogListener() {
							
							@Override
							public void onPositiveButtonClicked(int requestCode) {

							}
							
							@Override
							public void onNegativeButtonClicked(int requestCode) {

							}
							
						})
						.show();
			}
			else {
				// Any other string is the server's error text, inserted into the server_error
				// message.
				ToastUtil.showToast(DepositActivity.this, DepositActivity.this
						.getResources().getString(R.string.server_error,result));
			}
		}
	}
	
	/**
	 * Exchanges the fee passed as params[1] for the points in params[0]; showProgress controls
	 * both the progress dialog and the failure toasts.
	 */
	private class PointTask extends AsyncTask<Integer, Integer, String> {
		private boolean showProgress = false;
		public PointTask(boolean showProgress) {
			this.showProgress = showProgress;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(showProgress)
				CommonUtils.creatProgressDialog(DepositActivity.this, getString(R.string.opertioning_tip));
		}

		@Override
		protected String doInBackground(Integer... params) {
			// For example, the 2500 button calls exchange(uuid, 2500, 30), and a successful
			// response makes the result "1".
			httpExchangeResponseBean = HttpUtils.exchange(uuid, params[0], params[1]);
			if (httpExchangeResponseBean == null)
				return null;
			if (!HttpUtils.CODE_SUCCESS.equals(httpExchangeResponseBean.getResponse().getSucceed())) {
				// Failure returns errorInfo as it is; unlike DepositTask, there is no mapping to
				// local codes.
				return httpExchangeResponseBean.getResponse().getErrorInfo();
			}
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			if(showProgress)
				CommonUtils.dismissProgressDialog();
			if (TextUtils.isEmpty(result)) {
				// With showProgress false, a missing response produces no message.
				if(showProgress)
					ToastUtil.showToast(DepositActivity.this, R.string.connect_server_error);
			} else if ("1".equals(result)) {
				if (httpExchangeResponseBean != null) {
					// The message combines curpoint and curfee, such as 2500 and 30, with the
					// points value from the response content.
					SimpleDialogFragment
					.createBuilder(DepositActivity.this,
						getSupportFragmentManager())
						.setMessage(
						DepositActivity.this.getResources().
						getString(R.string.point_success,
								curpoint,curfee,httpExchangeResponseBean.getResponse().getContent().getPoints()))
							.setPositiveButtonText(R.string.confirm)
							.setListener(new ISimpleDialogListener() {
								
								@Override
								public void onPositiveButtonClicked(int requestCode) {

								}
								
								@Override
								public void onNegativeButtonClicked(int requestCode) {

								}
							})
							.show();
				}

			} else {
				// Server error text is shown only when showProgress is true; otherwise the failure
				// produces no message.
				if(showProgress)
					ToastUtil.showToast(DepositActivity.this, DepositActivity.this
						.getResources().getString(R.string.server_error,result));
			}
		}
	}
}
