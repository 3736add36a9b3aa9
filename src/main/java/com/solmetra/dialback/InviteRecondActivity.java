/*
 * Lists the invites this user made within a chosen period, fetched from the server for the stored
 * uuid. onCreate sends a logged-out user to LoginActivity, wires the period picker and the
 * invite-more button, and starts one InviteRecondTask for the default week. Picking a different
 * period in the dialog updates curPeriod and the label, then starts a fresh task. The task turns
 * curPeriod into a start and stop date, calls HttpUtils.inviteRecond and encodes the outcome as a
 * string, which onPostExecute decodes into either a filled list or the empty view via showData.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.adapter.InviteRecondAdapter;
import com.solmetra.dialback.model.HttpInviteRecondResponseBean;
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
 * 邀请记录
 */

public class InviteRecondActivity extends FragmentActivity implements View.OnClickListener {
    private final String umengPageName = "InviteRecondActivity";
    private PreferencesWrapper wrapper;
    private String account;
    private String uuid;
    private TextView timeShow;
    private View timeSpinner;
    private ViewGroup layoutNoInvite;
    private ViewGroup layoutListInvite;
    private ListView inviteRecondList;
    private Button btnInviteMore;
    private HttpInviteRecondResponseBean httpInviteRecondResponseBean;
    private InviteRecondAdapter inviteRecondAdapter;
    /**
     * Period codes double as item indexes in R.array.phone_bill_time_array: the dialog reports the
     * chosen index, which is stored straight into curPeriod, so the array's order must match these
     * values.
     */
    public static final int Period_Week = 0;
    public static final int Period_Month = 1;
    public static final int Period_3Month = 2;
    public static final int Period_6Month = 3;
    public static final int Period_Year = 4;
    /**
     * Read by InviteRecondTask on its background thread to pick the date range. It starts as a
     * week, matching the first query.
     */
    private int curPeriod = Period_Week;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_record);
        wrapper = new PreferencesWrapper(this);
        // Not logged in sends the user to login and closes the screen before the first query.
        if (!wrapper.getBoolean("is_login")) {// 没登录
            final Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
            finish();
            return;
        }
        account = wrapper.getString("account");
        uuid = wrapper.getString("uuid");

        timeShow = (TextView) findViewById(R.id.time_show);
        timeSpinner = findViewById(R.id.time_spinner);

        timeSpinner.setOnClickListener(this);

        layoutNoInvite = (ViewGroup) findViewById(R.id.layout_no_invite);
        layoutListInvite = (ViewGroup) findViewById(R.id.layout_list_invite);
        inviteRecondList = (ListView) findViewById(R.id.invite_recond_list);
        btnInviteMore = (Button) findViewById(R.id.btn_invite_more);
        btnInviteMore.setOnClickListener(this);

        // The first query uses the default week period.
        new InviteRecondTask().execute();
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
        final int id = v.getId();
        if (id == R.id.time_spinner) {
            SingleChooseDialogFragment.createBuilder(InviteRecondActivity.this, getSupportFragmentManager()).setItems(getResources().getStringArray(R.array.phone_bill_time_array)).setListener(new ISingleChooseDialogListener() {
                @Override
                public void onListItemSelected(String value, int number) {
                    // Choosing the item already shown does nothing, so the same range is not
                    // requested twice in a row.
                    if (curPeriod != number) {// 切换
                        curPeriod = number;
                        timeShow.setText(value);
                        new InviteRecondTask().execute();
                    }
                }
            }).show();
        } else if (id == R.id.btn_invite_more) {
            // The invite-more button closes this screen and goes back to the screen below it.
            finish();
        }
    }

    /**
     * Shows exactly one of the list layout and the no-invite layout.
     */
    private void showData(boolean ishave) {
        if (ishave) {
            layoutListInvite.setVisibility(View.VISIBLE);
            layoutNoInvite.setVisibility(View.GONE);
        } else {
            layoutListInvite.setVisibility(View.GONE);
            layoutNoInvite.setVisibility(View.VISIBLE);
        }
    }

    private class InviteRecondTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.creatProgressDialog(InviteRecondActivity.this, getString(R.string.opertioning_tip));
        }

        @Override
        protected String doInBackground(Integer... params) {
            final Date date = new Date();
            // Both ends are day-only strings in yyyy-MM-dd, and stoptime is today.
            final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            final String stoptime = df.format(date);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            String starttime = null;
            // Calendar.add clamps the day to the target month's length. For example, going back
            // one month from day 31 into a 30-day month yields day 30.
            switch (curPeriod) {
                case Period_Month:
                    c.add(Calendar.MONTH, -1);
                    starttime = df.format(c.getTime());
                    break;
                case Period_3Month:
                    c.add(Calendar.MONTH, -3);
                    starttime = df.format(c.getTime());
                    break;
                case Period_6Month:
                    c.add(Calendar.MONTH, -6);
                    starttime = df.format(c.getTime());
                    break;
                case Period_Year:
                    c.add(Calendar.YEAR, -1);
                    starttime = df.format(c.getTime());
                    break;
                case Period_Week:
                // Period_Week and any unknown value go back seven days.
                default:
                    c.add(Calendar.DATE, -7);
                    starttime = df.format(c.getTime());
                    break;
            }
            // Stored in a field so onPostExecute can hand its content list to the adapter.
            httpInviteRecondResponseBean = HttpUtils.inviteRecond(uuid, starttime, stoptime);
            if (httpInviteRecondResponseBean == null) {
                return null;
            } else {
                if (!HttpUtils.CODE_SUCCESS.equals(httpInviteRecondResponseBean.getResponse().getSucceed())) {
                    // "10000" 表示没有记录
                    if (HttpUtils.CODE_DATA_NONE.equals(httpInviteRecondResponseBean.getResponse().getErrorCode())) {
                        return "10000";
                    } else {
                        return httpInviteRecondResponseBean.getResponse().getErrorInfo();
                    }
                } else {
                    // A successful reply with an empty list is treated like the server's no-data
                    // code, so both cases show the empty view.
                    if (httpInviteRecondResponseBean.getResponse().getContent().size() == 0) {
                        return "10000";
                    } else {
                        return "1";
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Result codes: null or empty means no reply, shown as a connection toast with the
            // layouts left as they were. "1" fills the list, "10000" clears the adapter and shows
            // the empty view, and any other text is the server's error info shown in a toast.
            CommonUtils.dismissProgressDialog();
            if (TextUtils.isEmpty(result)) {
                ToastUtil.showToast(InviteRecondActivity.this, R.string.connect_server_error);
            } else if ("1".equals(result)) {
                inviteRecondAdapter = new InviteRecondAdapter(InviteRecondActivity.this, httpInviteRecondResponseBean.getResponse().getContent());
                inviteRecondList.setAdapter(inviteRecondAdapter);
                showData(true);
            } else if ("10000".equals(result)) {
                ToastUtil.showToast(InviteRecondActivity.this, R.string.invite_recond_error_none);
                // Clearing the adapter drops rows left from an earlier period so they do not come
                // back into view.
                inviteRecondList.setAdapter(null);
                showData(false);
            } else {
                ToastUtil.showToast(InviteRecondActivity.this, getResources().getString(R.string.server_error, result));
                showData(false);
            }
        }

    }

}
