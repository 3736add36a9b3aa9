/*
 * Lets a signed-in user pick an amount of 10, 30 or 50, creates an order on the server, then pays
 * it with PayTask and shows the outcome. Each button starts an OrderTask. Its doInBackground calls
 * HttpUtils.createOrder and PayTask.pay off the UI thread, leaves the order and payment answer in
 * fields and returns a short text code. onPostExecute reads that code and those fields on the UI
 * thread. The uuid read from preferences in onCreate identifies the user in each order.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solmetra.dialback.model.HttpCreateOrderResponseBean;
import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 支付宝充值：选择金额，服务器下单，再交给支付宝支付
 */
public class ZhifubaoActivity extends FragmentActivity implements View.OnClickListener {

	private PreferencesWrapper wrapper;
	private String uuid;
	private TextView txtPayResult;
	/**
	 * Written in doInBackground and read in onPostExecute, together with payResult.
	 */
	private HttpCreateOrderResponseBean httpCreateOrderResponseBean;
	private String payResult;

	private final String umengPageName = "ZhifubaoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhifubao);
		wrapper = new PreferencesWrapper(this);
		if (!wrapper.getBoolean("is_login")) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			// finish() does not end onCreate, so the lines below still run before the activity
			// closes.
			finish();
		}
		uuid = wrapper.getString("uuid");

		txtPayResult = (TextView) findViewById(R.id.txt_pay_result);
		findViewById(R.id.btn_pay_10).setOnClickListener(this);
		findViewById(R.id.btn_pay_30).setOnClickListener(this);
		findViewById(R.id.btn_pay_50).setOnClickListener(this);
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

	public void onBackClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_pay_10) {
			new OrderTask().execute(10);
		} else if (id == R.id.btn_pay_30) {
			new OrderTask().execute(30);
		} else if (id == R.id.btn_pay_50) {
			new OrderTask().execute(50);
		}
	}

	private class OrderTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.creatProgressDialog(ZhifubaoActivity.this, getString(R.string.opertioning_tip));
		}

		@Override
		protected String doInBackground(Integer... params) {
			int fee = params[0];
			// The amount fills the resource's format argument, and the same name goes both to the
			// server and to PayTask.
			String productname = getString(R.string.screen_zhifubao_product, fee);
			httpCreateOrderResponseBean = HttpUtils.createOrder(uuid, productname, fee, fee);
			// A null response makes onPostExecute show connect_server_error.
			if (httpCreateOrderResponseBean == null)
				return null;
			// On a refusal the server's error text is returned and shown through server_error; an
			// empty error text takes the same branch as a null response.
			if (!HttpUtils.CODE_SUCCESS.equals(httpCreateOrderResponseBean.getResponse().getSucceed())) {
				return httpCreateOrderResponseBean.getResponse().getErrorInfo();
			}
			String orderno = httpCreateOrderResponseBean.getResponse().getContent().getOrderno();
			// For order number 123 and amount 30 the text is
			// orderno=123&productname=<name>&cost=30.
			payResult = new PayTask(ZhifubaoActivity.this).pay("orderno=" + orderno + "&productname=" + productname
					+ "&cost=" + fee);
			// The "1" marks that the order was created and the payment step ran; the payment
			// outcome is in payResult, not in this value.
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			CommonUtils.dismissProgressDialog();
			if (TextUtils.isEmpty(result)) {
				ToastUtil.showToast(ZhifubaoActivity.this, R.string.connect_server_error);
			} else if ("1".equals(result)) {
				String orderno = httpCreateOrderResponseBean.getResponse().getContent().getOrderno();
				// Any answer other than PayTask.RESULT_PAID, including null, shows the unpaid text
				// with the order number.
				if (PayTask.RESULT_PAID.equals(payResult)) {
					txtPayResult.setText(getString(R.string.screen_zhifubao_paid, orderno));
				} else {
					txtPayResult.setText(getString(R.string.screen_zhifubao_unpaid, orderno));
				}
			} else {
				ToastUtil.showToast(ZhifubaoActivity.this, getResources().getString(R.string.server_error, result));
			}
		}
	}
}
