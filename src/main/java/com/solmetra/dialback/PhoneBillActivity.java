/*
 * Shows the logged-in user's call records and total charge for a chosen period. onCreate sends
 * users who are not logged in to LoginActivity; otherwise it reads account and uuid from
 * preferences and starts PhoneBillTask, and choosing another period in the dialog stores it in
 * curPeriod and runs the task again. The task computes a date range ending today, fetches the bill
 * for uuid, fills caller names from the application's contact map and returns a string code that
 * onPostExecute turns into the total, the list or a toast. httpPhoneBillResponseBean carries the
 * reply from the background step to the UI step.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.adapter.PhoneBillAdapter;
import com.solmetra.dialback.model.ContactBean;
import com.solmetra.dialback.model.HttpPhoneBillResponseBean;
import com.solmetra.dialback.utils.CommonUtils;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISingleChooseDialogListener;
import eu.inmite.android.lib.dialogs.SingleChooseDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 电话清单界面
 * 
 */
public class PhoneBillActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * The dialog's item index is stored directly into curPeriod, so these values must follow the
	 * order of phone_bill_time_array.
	 */
	public static final int Period_Week = 0;
	public static final int Period_Month = 1;
	public static final int Period_3Month = 2;
	public static final int Period_6Month = 3;
	public static final int Period_Year = 4;

	private String account;
	private String uuid;

	private TextView timeShow;
	private View timeSpinner;
	private TextView txtClient;
	private TextView txtPhone;
	private TextView txtTotalCash;
	private TextView txtNoPhoneBill;
	private ListView phoneBillList;
	private PhoneBillAdapter phoneBillAdapter;

	private int curPeriod = Period_Week;
	private PreferencesWrapper wrapper;

	/**
	 * Written in doInBackground and read in onPostExecute; only the "1" branch reads its content.
	 */
	private HttpPhoneBillResponseBean httpPhoneBillResponseBean;

	private final String umengPageName = "PhoneBillActivity";
	private DialBackApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_bill);
		application = (DialBackApplication) getApplication();
		wrapper = new PreferencesWrapper(this);
		if (!wrapper.getBoolean("is_login")) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
			// The return skips view setup and the fetch for a screen that is already finishing.
			return;
		}

		account = wrapper.getString("account");
		uuid = wrapper.getString("uuid");

		timeShow = (TextView) findViewById(R.id.time_show);
		timeSpinner = findViewById(R.id.time_spinner);
		timeSpinner.setOnClickListener(this);

		txtClient = (TextView) findViewById(R.id.txt_phone_bill_client);
		txtPhone = (TextView) findViewById(R.id.txt_phone_bill_phone);
		txtClient.setText(uuid);
		txtPhone.setText(account);

		txtTotalCash = (TextView) findViewById(R.id.txt_phone_bill_total_cash);
		// Shows a zero total until the first successful reply replaces it.
		txtTotalCash.setText(getResources().getString(
				R.string.phone_bill_total_cash, "0.00"));

		txtNoPhoneBill = (TextView) findViewById(R.id.txt_no_phone_bill);
		phoneBillList = (ListView) findViewById(R.id.phone_bill_list);
		PhoneBillTask phoneBillTask = new PhoneBillTask();
		phoneBillTask.execute();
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
	public void onClick(View view) {
		if (view.getId() == R.id.time_spinner) {
			SingleChooseDialogFragment
					.createBuilder(this, getSupportFragmentManager())
					.setItems(
							getResources().getStringArray(
									R.array.phone_bill_time_array))
					.setListener(new ISingleChooseDialogListener() {

						@Override
						public void onListItemSelected(String value, int number) {
							// Picking the period already shown does nothing, so no request is
							// repeated.
							if (curPeriod != number) {
								curPeriod = number;
								timeShow.setText(value);
								new PhoneBillTask().execute();
							}
						}
					}).show();
		}
	}

	private class PhoneBillTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.creatProgressDialog(PhoneBillActivity.this,
					getString(R.string.opertioning_tip));
		}

		@Override
		protected String doInBackground(Integer... params) {
			Date curDate = new Date();
			// Both ends of the range are days in yyyy-MM-dd form, and the end is always today.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String enDate = format.format(curDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(curDate);
			String startDate;

			// Each period steps back from today with Calendar.add, which clamps the day of month,
			// so one month back from the 31st lands on the last day of a shorter month; any
			// unknown value falls back to seven days.
			switch (curPeriod) {
			case Period_Month:
				calendar.add(Calendar.MONTH, -1);
				startDate = format.format(calendar.getTime());
				break;
			case Period_3Month:
				calendar.add(Calendar.MONTH, -3);
				startDate = format.format(calendar.getTime());
				break;
			case Period_6Month:
				calendar.add(Calendar.MONTH, -6);
				startDate = format.format(calendar.getTime());
				break;
			case Period_Year:
				calendar.add(Calendar.YEAR, -1);
				startDate = format.format(calendar.getTime());
				break;
			case Period_Week:
			default:
				calendar.add(Calendar.DATE, -7);
				startDate = format.format(calendar.getTime());
				break;

			}

			httpPhoneBillResponseBean = HttpUtils.phoneBill(uuid, startDate,
					enDate);
			if (httpPhoneBillResponseBean == null) {
				return null;
			} else {
				if (!HttpUtils.CODE_SUCCESS.equals(httpPhoneBillResponseBean.getResponse()
						.getSucceed())) {// 未成功
					if (HttpUtils.CODE_DATA_NONE.equals(httpPhoneBillResponseBean.getResponse()
							.getErrorCode())) {
						return "10000";
					}
					return httpPhoneBillResponseBean.getResponse()
							.getErrorInfo();
				} else {// 成功
					// A successful reply with no records is reported like missing data, as
					// "10000".
					if (0 == httpPhoneBillResponseBean.getResponse()
							.getContent().size()) {
						return "10000";
					} else {
						// 配置姓名
						if (application.getContactBeanHash() != null
								&& application.getContactBeanHash().size() > 0) {
							for (HttpPhoneBillResponseBean.PhoneBillBean phoneBillBean : httpPhoneBillResponseBean
									.getResponse().getContent()) {
								ContactBean contactBean = application
										.getContactBeanHash().get(
												phoneBillBean.getCalled());
								if (null != contactBean) {
									phoneBillBean.setName(contactBean
											.getDisplayName());
								}
							}
						}
						return "1";
					}
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			CommonUtils.dismissProgressDialog();

			if (TextUtils.isEmpty(result)) {
				ToastUtil.showToast(PhoneBillActivity.this,
						R.string.connect_server_error);
				showBill(false);
			} else if ("1".equals(result)) {
				// The fee sum from the reply is placed into the total-charge text as given.
				txtTotalCash.setText(getResources().getString(
						R.string.phone_bill_total_cash,
						httpPhoneBillResponseBean.getResponse().getFeesum()));
				phoneBillAdapter = new PhoneBillAdapter(PhoneBillActivity.this,
						httpPhoneBillResponseBean.getResponse().getContent());
				phoneBillList.setAdapter(phoneBillAdapter);
				showBill(true);
			} else if ("10000".equals(result)) {
				ToastUtil.showToast(PhoneBillActivity.this,
						R.string.phone_bill_error_none);
				// Only the no-data branch removes the adapter; the error branches just hide the
				// list behind the empty message.
				phoneBillList.setAdapter(null);
				showBill(false);
			} else {
				ToastUtil
						.showToast(
								PhoneBillActivity.this,
								getResources().getString(
										R.string.server_error, result));
				showBill(false);
			}

		}
	}

	/**
	 * Shows either the list or the "no bill" text, never both.
	 */
	private void showBill(boolean ishave) {
		if (ishave) {
			phoneBillList.setVisibility(View.VISIBLE);
			txtNoPhoneBill.setVisibility(View.GONE);
		} else {
			phoneBillList.setVisibility(View.GONE);
			txtNoPhoneBill.setVisibility(View.VISIBLE);
		}
	}

}
