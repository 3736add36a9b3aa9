/*
 * Shows the logged-in user's system messages from the notification content provider as a list,
 * filtered to a chosen recent period, and opens a detail dialog for one message. onCreate sends
 * users without a login to LoginActivity and stops early; otherwise it registers a sync receiver,
 * starts loader 0 and shows the detail for the "msgid" extra. The loader callbacks build a query
 * from curPeriod and feed results through changeCursor, which swaps the adapter cursor and the
 * empty-state view. Choosing a period, or receiving the sync broadcast, restarts the same loader
 * so the list is queried again.
 */
package com.solmetra.dialback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.adapter.SystemMessageAdapter;
import com.solmetra.dialback.provider.DialbackNotify;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogCustomListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ISingleChooseDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;
import eu.inmite.android.lib.dialogs.SingleChooseDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SystemMessageListActivity extends FragmentActivity implements View.OnClickListener,
	LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	private ListView sysmsgList;
	private SystemMessageAdapter mAdapter;
	private String account, uuid;
	private PreferencesWrapper wrapper;
	private TextView timeShow;
	private View timeSpinner;
	private TextView txtNoData;
	private SystemMessageBroadcastReceiver systemMessageBroadcastReceiver;
	private final String umengPageName = "SystemMessageListActivity";
	/**
	 * Values must match the positions of the phone_bill_time_array entries, because the chooser's
	 * selected index is stored straight into curPeriod.
	 */
	public static final int Period_Week = 0, Period_Month = 1, Period_3Month = 2, Period_6Month = 3,
			Period_Year = 4;
	/**
	 * Holds the detail dialog currently on screen so showDetail can dismiss it before opening
	 * another.
	 */
	private DialogFragment lastDialog = null;

	private int curPeriod = Period_Week;
	/**
	 * Formats a message time for the detail dialog, e.g. 9:05:03 in the afternoon on 2 March 2024
	 * becomes 2024-03-02 14:05:03.
	 */
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message_list);
        wrapper = new PreferencesWrapper(this);
        // When this branch returns, the receiver is never registered and stays null, which is why
        // onDestroy checks it before unregistering.
        if(!wrapper.getBoolean("is_login")){
			// 未登录时跳转到登录页面
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
			return;
		}
        // Sets the stored has_sysmsg value to 0 when the list is opened.
        wrapper.putInt("has_sysmsg", 0);
        account = wrapper.getString("account");
        uuid = wrapper.getString("uuid");
        systemMessageBroadcastReceiver = new SystemMessageBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DialBackApplication.ACTION_SYSMSG_SYNC);
        registerReceiver(systemMessageBroadcastReceiver, filter);
        timeShow = (TextView) findViewById(R.id.time_show);
        timeSpinner = findViewById(R.id.time_spinner);
        timeSpinner.setOnClickListener(this);
        txtNoData = (TextView) findViewById(R.id.txt_no_data);
        sysmsgList = (ListView) findViewById(R.id.sysmsg_list);
		mAdapter = new SystemMessageAdapter(this, null);
		sysmsgList.setAdapter(mAdapter);
		sysmsgList.setOnItemClickListener(this);
        // Loader id 0 is the only loader; restartLoader calls elsewhere reuse it so onCreateLoader
        // rebuilds the query with the current period.
        getSupportLoaderManager().initLoader(0, null, this);
        initDetail();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets initDetail read the new "msgid" extra rather than the
		// one the activity was first started with.
		setIntent(intent);
		initDetail();
	}

	/**
	 * Looks up the single row whose msgid matches the intent extra and shows it, or a toast if no
	 * row matches. The cursor is closed in finally right after showDetail, which works because
	 * showDetail copies the row's values out before building the dialog.
	 */
	private void initDetail() {
		String msgid = getIntent().getStringExtra("msgid");
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(DialbackNotify.CONTENT_URI, null, "msgid=?", new String[]{msgid}, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				showDetail(cursor);
			} else {
				ToastUtil.showToast(this, R.string.sysmsg_detail_error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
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

	public void onBackClick() {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (systemMessageBroadcastReceiver != null) {
			unregisterReceiver(systemMessageBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.time_spinner) {
			SingleChooseDialogFragment.createBuilder(SystemMessageListActivity.this, getSupportFragmentManager())
					.setItems(getResources().getStringArray(R.array.phone_bill_time_array))
					.setListener(new ISingleChooseDialogListener() {
						@Override
						public void onListItemSelected(String value, int number) {
							// Picking the period already in use does nothing, avoiding a needless
							// reload.
							if (curPeriod != number) {
								curPeriod = number;
								timeShow.setText(value);
								getSupportLoaderManager().restartLoader(0, null, SystemMessageListActivity.this);
							}
						}
					}).show();
		}
	}

	/**
	 * A null cursor, as passed on loader reset, only clears the adapter and leaves the list or
	 * empty-state visibility as it was.
	 */
	public void changeCursor(Cursor c) {
		if(mAdapter != null){
			mAdapter.changeCursor(c);
		}
		if(c != null){
			if(c.getCount() > 0){
				showData(true);
			} else {
				showData(false);
			}
		}
	}

	private void showData(boolean ishave){
		if(ishave){
			sysmsgList.setVisibility(View.VISIBLE);
			txtNoData.setVisibility(View.GONE);
		} else {
			sysmsgList.setVisibility(View.GONE);
			txtNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Start time is now minus the chosen period in milliseconds; the query keeps only rows
		// whose time is strictly later. Calendar clamps month arithmetic, so Period_Month run on
		// 31 March gives the last day of February at the same time of day.
		long starttime;
		Date date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		switch (curPeriod) {
			case Period_Week:
				c.add(Calendar.DATE, -7);
				starttime = c.getTime().getTime();
				break;
			case Period_Month:
				c.add(Calendar.MONTH, -1);
				starttime = c.getTime().getTime();
				break;
			case Period_3Month:
				c.add(Calendar.MONTH, -3);
				starttime = c.getTime().getTime();
				break;
			case Period_6Month:
				c.add(Calendar.MONTH, -6);
				starttime = c.getTime().getTime();
				break;
			case Period_Year:
				c.add(Calendar.YEAR, -1);
				starttime = c.getTime().getTime();
				break;
			// Any unknown period value falls back to the one-week range.
			default:
				c.add(Calendar.DATE, -7);
				starttime = c.getTime().getTime();
				break;
		}
		return new CursorLoader(this, DialbackNotify.CONTENT_URI, null, "time > ?", new String[]{String.valueOf(starttime)}, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		changeCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item for a row is a Cursor; showDetail reads the row's values at once so
		// later cursor movement does not change the dialog.
		final Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		showDetail(cursor);
	}

	private void showDetail(final Cursor cursor) {
		// Only a previous dialog that is still attached is dismissed, so at most one detail dialog
		// is on screen; dismissAllowingStateLoss avoids failing if the activity state was already
		// saved.
		if(lastDialog != null && !lastDialog.isRemoving() && !lastDialog.isDetached()){
			((BaseDialogFragment) lastDialog).dismissAllowingStateLoss();
		}
		// Values are copied into finals here because the dialog view is built later, after the
		// caller may have closed or moved the cursor.
		final String title = cursor.getString(cursor.getColumnIndex(DialbackNotify.TITLE));
		final String content = cursor.getString(cursor.getColumnIndex(DialbackNotify.CONTENT));
		final long time = cursor.getLong(cursor.getColumnIndex(DialbackNotify.TIME));
		lastDialog = SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
				.setView(R.layout.view_system_message_detail)
				.setCustomListener(new ISimpleDialogCustomListener() {
					@Override
					public void onCustomViewCreated(DialogFragment dialog, View view) {
						((TextView)view.findViewById(R.id.sysmsg_title)).setText(title);
						((TextView)view.findViewById(R.id.sysmsg_content)).setText(content);
						((TextView)view.findViewById(R.id.sysmsg_time)).setText(format.format(new Date(time)));
					}
				})
				.setPositiveButtonText(R.string.close)
				.setListener(new ISimpleDialogListener() {
					@Override
					public void onPositiveButtonClicked(int requestCode) {
					}

					@Override
					public void onNegativeButtonClicked(int requestCode) {

					}
				}).show();
	}

	/**
	 * Reacts to the sync broadcast registered in onCreate by resetting has_sysmsg and restarting
	 * loader 0 so new messages appear.
	 */
	public class SystemMessageBroadcastReceiver extends BroadcastReceiver {
		private static final String TAG = "SystemMessageBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			wrapper.putInt("has_sysmsg", 0);
			getSupportLoaderManager().restartLoader(0, null, SystemMessageListActivity.this);
		}
	}
}
