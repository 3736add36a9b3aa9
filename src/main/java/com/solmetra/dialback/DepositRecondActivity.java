/*
 * Shows the signed-in user's deposit records or points records for a chosen time span, fetched
 * from the server in the background. onCreate checks the stored login flag, binds the views and
 * starts a deposit query. After that, two buttons switch the mode held in curQuery and a dialog
 * changes the span held in curPeriod, and each change starts a fresh DepositRecondTask or
 * PointsRecondTask. Each task turns curPeriod into a start and stop date and stores the server's
 * reply in a field. It then hands a short status string to onPostExecute, which fills the matching
 * list through showData or shows a toast.
 */
package com.solmetra.dialback;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.adapter.DepositRecondAdapter;
import com.solmetra.dialback.adapter.PointsRecondAdapter;
import com.solmetra.dialback.model.HttpDepositRecondResponseBean;
import com.solmetra.dialback.model.HttpPointsRecondResponseBean;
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

public class DepositRecondActivity extends FragmentActivity implements View.OnClickListener {

    private TextView timeShow;

    private View timeSpinner;

    /**
     * Read once in onCreate for the login flag, account and uuid; the uuid is what both tasks send
     * to the server.
     */
    private PreferencesWrapper wrapper;

    private String uuid;

    private String account;

    private TextView btnQueryCost;

    private TextView btnQueryPoint;

    private ViewGroup depositRecondTitles;

    private ViewGroup pointsRecondTitles;

    private ListView depositRecondList;

    private ListView pointRecondList;

    private DepositRecondAdapter depositRecondAdapter;

    private PointsRecondAdapter pointsRecondAdapter;

    private TextView txtNoData;

    /**
     * Written by DepositRecondTask.doInBackground and read by its onPostExecute to build the
     * adapter, so it carries the reply from the background thread to the UI thread.
     */
    private HttpDepositRecondResponseBean httpDepositRecondResponseBean;

    private HttpPointsRecondResponseBean httpPointsRecondResponseBean;

    /**
     * The Period_ values are the span codes the tasks switch on and also the positions of the
     * items in phone_bill_time_array, because the picked position is stored straight into
     * curPeriod.
     */
    public static final int Period_Week = 0;

    public static final int Period_Month = 1;

    public static final int Period_3Month = 2;

    public static final int Period_6Month = 3;

    public static final int Period_Year = 4;

    /**
     * The Query_ values select which task the period dialog reruns and which list showData
     * reveals.
     */
    public static final int Query_Cost = 0;

    public static final int Query_Point = 1;

    /**
     * Starts at one week, matching the deposit query run from onCreate, and is read on the
     * background thread when a task computes its dates.
     */
    private int curPeriod = Period_Week;

    /**
     * Starts on the deposit view and is changed only by the two query buttons.
     */
    private int curQuery = Query_Cost;

    private final String umengPageName = "DepositRecondActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_recond);

        wrapper = new PreferencesWrapper(this);

        // Without a login flag the user is sent to LoginActivity and the screen closes. Otherwise
        // the stored account and uuid are read.
        if (!wrapper.getBoolean("is_login")) {
            Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
            finish();
            // Returning here keeps the view lookups and the first query from running after
            // finish().
            return;
        }
        account = wrapper.getString("account");
        uuid = wrapper.getString("uuid");

        timeShow = (TextView) findViewById(R.id.time_show);

        timeSpinner = findViewById(R.id.time_spinner);
        timeSpinner.setOnClickListener(this);

        btnQueryCost = (TextView) findViewById(R.id.btn_query_cost);
        btnQueryPoint = (TextView) findViewById(R.id.btn_query_point);

        btnQueryCost.setOnClickListener(this);
        btnQueryPoint.setOnClickListener(this);

        depositRecondTitles = (ViewGroup) findViewById(R.id.deposit_recond_titles);
        pointsRecondTitles = (ViewGroup) findViewById(R.id.points_recond_titles);

        txtNoData = (TextView) findViewById(R.id.txt_no_data);

        depositRecondList = (ListView) findViewById(R.id.deposit_recond_list);
        pointRecondList = (ListView) findViewById(R.id.point_recond_list);

        // The first load always uses the defaults above: deposit records for the last week.
        new DepositRecondTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics run only while the global flag in DialBackApplication is true, and onPause
        // makes the matching end calls.
        if (DialBackApplication.UMENG) {
            MobclickAgent.onPageStart(umengPageName); // 统计页面
            MobclickAgent.onResume(this); // 统计时长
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
        switch (view.getId()) {
            case R.id.time_spinner: {
                // Opens a one-choice list of spans, and the listener receives the chosen text and
                // its position.
                SingleChooseDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setItems(getResources().getStringArray(R.array.phone_bill_time_array))
                        .setListener(new ISingleChooseDialogListener() {

                            @Override
                            public void onListItemSelected(String value, int number) {
                                // Picking the span already in use does nothing, so no request is
                                // repeated; a new span updates the label and reruns whichever
                                // query is currently shown.
                                if (curPeriod != number) {
                                    curPeriod = number;
                                    timeShow.setText(value);
                                    if (curQuery == Query_Cost) {
                                        new DepositRecondTask().execute();
                                    } else if (curQuery == Query_Point) {
                                        new PointsRecondTask().execute();
                                    }
                                }
                            }
                        }).show();
            }
                break;
            // Switching modes swaps the column titles and hides both lists until the new task
            // finishes, so rows from the other mode are not left showing under these titles; the
            // button colours mark the active mode.
            case R.id.btn_query_cost: {
                curQuery = Query_Cost;
                depositRecondTitles.setVisibility(View.VISIBLE);
                pointsRecondTitles.setVisibility(View.GONE);
                depositRecondList.setVisibility(View.GONE);
                pointRecondList.setVisibility(View.GONE);
                btnQueryCost.setBackgroundColor(getResources().getColor(R.color.dial_color));
                btnQueryCost.setTextColor(Color.WHITE);
                btnQueryPoint.setBackgroundResource(R.drawable.drawable_transparent);
                btnQueryPoint.setTextColor(Color.BLACK);
                new DepositRecondTask().execute();
            }
                break;
            // Mirror of the deposit branch, for points.
            case R.id.btn_query_point: {
                curQuery = Query_Point;
                depositRecondTitles.setVisibility(View.GONE);
                pointsRecondTitles.setVisibility(View.VISIBLE);
                depositRecondList.setVisibility(View.GONE);
                pointRecondList.setVisibility(View.GONE);
                btnQueryPoint.setBackgroundColor(getResources().getColor(R.color.dial_color));
                btnQueryPoint.setTextColor(Color.WHITE);
                btnQueryCost.setBackgroundResource(R.drawable.drawable_transparent);
                btnQueryCost.setTextColor(Color.BLACK);
                new PointsRecondTask().execute();
            }
                break;
        }
    }

    /**
     * Makes one of the two lists or the empty-state text visible. When ishave is true it shows the
     * list picked by type and ignores resid, which is why callers pass -1 there. When ishave is
     * false it hides both lists whatever type is and shows resid, a string resource id, in
     * txtNoData.
     */
    private void showData(boolean ishave, int type, int resid) {
        if (ishave) {
            if (type == Query_Cost) {
                depositRecondList.setVisibility(View.VISIBLE);
                pointRecondList.setVisibility(View.GONE);
                txtNoData.setVisibility(View.GONE);
            } else if (type == Query_Point) {
                depositRecondList.setVisibility(View.GONE);
                pointRecondList.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
            }
        } else {
            depositRecondList.setVisibility(View.GONE);
            pointRecondList.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
            txtNoData.setText(resid);
        }
    }

    /**
     * Fetches deposit records for the current span and reduces the reply to a status string: null
     * when no reply arrived, "1" when records exist, "10000" when the server reports none or
     * returns an empty list, and otherwise the server's error text.
     */
    private class DepositRecondTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A progress dialog stays up until onPostExecute dismisses it.
            CommonUtils.creatProgressDialog(DepositRecondActivity.this,
                    getString(R.string.opertioning_tip));
        }

        @Override
        protected String doInBackground(Integer... params) {

            // The stop date is today and the start date is today moved back by the span, both as
            // yyyy-MM-dd. Calendar.add clamps the day of month, so on the 31st a one-month span
            // starts on the last day of the shorter previous month, and on the 29th of February a
            // one-year span starts on the 28th.
            Date date = new Date();
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String stoptime = format.format(date);
            String starttime = "";
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            switch (curPeriod) {
                case Period_Week:
                // Any position outside the known spans falls back to one week.
                default: {
                    c.add(java.util.Calendar.DATE, -7);
                    starttime = format.format(c.getTime());
                }

                    break;
                case Period_Month: {
                    c.add(java.util.Calendar.MONTH, -1);
                    starttime = format.format(c.getTime());
                }

                    break;
                case Period_3Month: {
                    c.add(java.util.Calendar.MONTH, -3);
                    starttime = format.format(c.getTime());
                }

                    break;
                case Period_6Month: {
                    c.add(java.util.Calendar.MONTH, -6);
                    starttime = format.format(c.getTime());
                }

                    break;
                case Period_Year: {
                    c.add(java.util.Calendar.YEAR, -1);
                    starttime = format.format(c.getTime());
                }

                    break;
            }

            // Kept in the field so onPostExecute can read the record list on the UI thread, while
            // the return value carries only the status.
            httpDepositRecondResponseBean = HttpUtils.depositRecond(uuid, starttime, stoptime);

            if (httpDepositRecondResponseBean == null) {
                return null;
            } else {
                // A failure whose error code is CODE_DATA_NONE is treated the same as a success
                // with no rows, so both lead to the empty state.
                if (!HttpUtils.CODE_SUCCESS.equals(httpDepositRecondResponseBean.getResponse().getSucceed())) {
                    if (HttpUtils.CODE_DATA_NONE.equals(httpDepositRecondResponseBean.getResponse().getErrorCode())) {
                        return "10000";
                    } else {
                        return httpDepositRecondResponseBean.getResponse().getErrorInfo();
                    }
                } else {
                    if (httpDepositRecondResponseBean.getResponse().getContent().size() == 0) {
                        return "10000";
                    }
                    return "1";
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before any branch runs, including the no-reply case.
            CommonUtils.dismissProgressDialog();

            // isEmpty catches the null from a missing reply and also an empty error text from the
            // server, and both are shown as a connection error. In this case showData is not
            // called, so the lists stay as they were.
            if (TextUtils.isEmpty(result)) {
                ToastUtil.showToast(DepositRecondActivity.this, R.string.connect_server_error);
            } else {
                if ("1".equals(result)) {
                    depositRecondAdapter = new DepositRecondAdapter(DepositRecondActivity.this,
                            httpDepositRecondResponseBean.getResponse().getContent());
                    depositRecondList.setAdapter(depositRecondAdapter);
                    showData(true, Query_Cost, -1);
                } else if ("10000".equals(result)) {
                    ToastUtil.showToast(DepositRecondActivity.this, R.string.deposit_recond_error_none);
                    // Dropping the adapter clears rows from an earlier span so they cannot
                    // reappear when the list is made visible again.
                    depositRecondList.setAdapter(null);
                    showData(false, Query_Cost, R.string.deposit_none);
                } else {
                    ToastUtil.showToast(DepositRecondActivity.this, getResources().getString(
                            R.string.server_error,
                            result));
                    showData(false, Query_Cost, R.string.deposit_none);
                }
            }
        }

    }

    /**
     * Same flow as DepositRecondTask but for points records: it writes
     * httpPointsRecondResponseBean and fills pointRecondList.
     */
    private class PointsRecondTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CommonUtils.creatProgressDialog(DepositRecondActivity.this,
                    getString(R.string.opertioning_tip));
        }

        @Override
        protected String doInBackground(Integer... params) {
            Date date = new Date();
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String stoptime = format.format(date);
            String starttime = "";
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Uses the same span table as the deposit task, so both modes cover identical date
            // ranges for a given curPeriod.
            switch (curPeriod) {
                case Period_Week:
                default: {
                    c.add(java.util.Calendar.DATE, -7);
                    starttime = format.format(c.getTime());
                }

                    break;
                case Period_Month: {
                    c.add(java.util.Calendar.MONTH, -1);
                    starttime = format.format(c.getTime());
                }

                    break;
                case Period_3Month: {
                    c.add(java.util.Calendar.MONTH, -3);
                    starttime = format.format(c.getTime());
                }

                    break;
                case Period_6Month: {
                    c.add(java.util.Calendar.MONTH, -6);
                    starttime = format.format(c.getTime());
                }

                    break;
                case Period_Year: {
                    c.add(java.util.Calendar.YEAR, -1);
                    starttime = format.format(c.getTime());
                }

                    break;
            }

            httpPointsRecondResponseBean = HttpUtils.pointsRecond(uuid, starttime, stoptime);

            if (httpPointsRecondResponseBean == null) {
                return null;
            } else {
                if (!HttpUtils.CODE_SUCCESS.equals(httpPointsRecondResponseBean.getResponse().getSucceed())) {
                    if (HttpUtils.CODE_DATA_NONE.equals(httpPointsRecondResponseBean.getResponse().getErrorCode())) {
                        return "10000";
                    } else {
                        return httpPointsRecondResponseBean.getResponse().getErrorInfo();
                    }
                } else {
                    if (httpPointsRecondResponseBean.getResponse().getContent().size() == 0) {
                        return "10000";
                    }
                    return "1";
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            CommonUtils.dismissProgressDialog();

            if (TextUtils.isEmpty(result)) {
                ToastUtil.showToast(DepositRecondActivity.this, R.string.connect_server_error);
            } else {
                if ("1".equals(result)) {
                    pointsRecondAdapter = new PointsRecondAdapter(DepositRecondActivity.this,
                            httpPointsRecondResponseBean.getResponse().getContent());
                    pointRecondList.setAdapter(pointsRecondAdapter);
                    showData(true, Query_Point, -1);
                } else if ("10000".equals(result)) {
                    ToastUtil.showToast(DepositRecondActivity.this, R.string.points_recond_error_none);
                    pointRecondList.setAdapter(null);
                    // Points mode also uses the deposit_none text for its empty state.
                    showData(false, Query_Point, R.string.deposit_none);
                } else {
                    ToastUtil.showToast(DepositRecondActivity.this, getResources().getString(
                            R.string.server_error,
                            result));
                    showData(false, Query_Point, R.string.deposit_none);
                }
            }
        }

    }

}
