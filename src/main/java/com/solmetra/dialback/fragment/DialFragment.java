/*
 * Dialer screen that shows the phone's call log merged with the app's own DialbackLog entries,
 * newest first. When digits are typed it swaps that list for a T9-filtered contact list. Keypad
 * presses from DialerBar play a tone and are forwarded to gbTitle, which reports the typed text
 * back through onText. Contact rows, log rows and the dial button all funnel into backcall. Logs
 * load in two chained async steps: system query, then local query with the same list passed as
 * cookie, then sort and bind.
 */
package com.solmetra.dialback.fragment;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.solmetra.dialback.DialBackApplication;
import com.solmetra.dialback.DialWaitingActivity;
import com.solmetra.dialback.LoginActivity;
import com.solmetra.dialback.R;
import com.solmetra.dialback.adapter.DialAdapter;
import com.solmetra.dialback.adapter.T9ContactAdapter;
import com.solmetra.dialback.model.CallLogBean;
import com.solmetra.dialback.model.ContactBean;
import com.solmetra.dialback.provider.DialbackLog;
import com.solmetra.dialback.utils.DialingFeedback;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.ToastUtil;
import com.solmetra.dialback.widgets.DialerBar;
import com.solmetra.dialback.widgets.GBTitle;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the listener for its keypad, buttons, list rows and title digits; these
 * callbacks use views looked up in onCreateView, so they assume it has run.
 */
public final class DialFragment extends BaseFragment implements DialerBar.OnDialKeyListener,
		View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, GBTitle.DigitsListener {

	/**
	 * The same name is passed to both onPageStart and onPageEnd so the analytics library can pair
	 * them.
	 */
	private final String umengPageName = "DialFragment";

	private static final String KEY_CONTENT = "DialFragment:Content";
	private DialerBar dialerBar;

	private ImageButton delBtn;
	private View dialBtn, sateBtn;
	
	/**
	 * Rebuilt by each system-log query and then filled further by the local-log query that follows
	 * it.
	 */
	private List<CallLogBean> callLogs;
	private ListView callLogListView;
	private AsyncQueryHandler asyncQuery;
	private DialAdapter adapter;
	
	private ListView t9listView;
	private T9ContactAdapter t9Adapter;
	
	
	private DialBackApplication application;
	private PreferencesWrapper wrapper;
	private String account;
	
	
	/**
	 * Query tokens that tell onQueryComplete which of the two chained stages finished.
	 */
	private static final int System_Call_Log = 0;
	private static final int Local_Call_Log = 1;
	private Uri uri = CallLog.Calls.CONTENT_URI;
	/**
	 * These columns are read by name in onQueryComplete; dropping one would break the lookup
	 * there.
	 */
	private String[] projection = new String[] { CallLog.Calls.DATE, CallLog.Calls.NUMBER,
			CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls._ID };
	
	
	// Vibration (haptic feedback) for dialer key presses.
	private static final int HAPTIC_LENGTH_MS = 100; 
	/**
	 * Obtained in onCreateView; every vibrate call is wrapped because it can throw
	 * SecurityException.
	 */
	private Vibrator vibrator = null;
	
	/**
	 * DialingFeedback instance to handle feedback events.
	 */
	private DialingFeedback dialFeedback;
	
	
	
	public static DialFragment newInstance() {
		DialFragment mFragment = new DialFragment();
		return mFragment;
	}

	/**
	 * When the "is_login" preference is false it opens LoginActivity and finishes the host
	 * activity, but setup still continues below.
	 */
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		if (savedState != null) {
			savedState.containsKey(KEY_CONTENT);
		}
		
		application = (DialBackApplication) getActivity().getApplication();
		wrapper = new PreferencesWrapper(getActivity());
		if(!wrapper.getBoolean("is_login")){
			Intent it = new Intent(getActivity(),LoginActivity.class);
			startActivity(it);
			getActivity().finish();
		}
		// The title widget lives in the host activity's layout, not this fragment's view; the null
		// check only guards listener registration, while onTrigger, onClick and onLoadComplete use
		// gbTitle without a check.
		gbTitle = (GBTitle) getActivity().findViewById(R.id.main_title);
		if (gbTitle != null) {
			gbTitle.setDigitsListener(this);
		}
		account = wrapper.getString("account");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (DialBackApplication.UMENG) {
			MobclickAgent.onPageEnd(umengPageName);
		}
	}

	/**
	 * Analytics page tracking runs only when DialBackApplication.UMENG is set; onPause ends what
	 * this starts.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (DialBackApplication.UMENG) {
			MobclickAgent.onPageStart(umengPageName); // 统计页面
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		View rootView = inflater.inflate(R.layout.contact_record_list_view, null);
		
		callLogListView = (ListView) rootView.findViewById(R.id.call_log_list);
		t9listView = (ListView) rootView.findViewById(R.id.t9_list);
		
		
		// Created before init, which starts the first query on it.
		asyncQuery = new MyAsyncQueryHandler(getActivity().getContentResolver());
		dialerBar = (DialerBar) rootView.findViewById(R.id.keyboard_layout);
		delBtn = (ImageButton) rootView.findViewById(R.id.delImageBtn);
		delBtn.setOnClickListener(this);
		delBtn.setOnLongClickListener(this);
		
		dialBtn = rootView.findViewById(R.id.buttondial);
		dialBtn.setOnClickListener(this);
		sateBtn = rootView.findViewById(R.id.buttonsate);
		sateBtn.setOnClickListener(this);
		
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);  
		
		// Dragging the log list hides the keypad to free space; onTabReselected is what shows it
		// again.
		callLogListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						&& dialerBar.getVisibility() == View.VISIBLE) {
					dialerBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		init();
		return rootView;
	}

	/**
	 * An empty string, or no loaded contacts, shows the call log instead of T9 results; e.g.
	 * deleting the last digit returns to the log.
	 */
	@Override
	public void onText(CharSequence str) {
		if(application.getContactBeanList()==null||application.getContactBeanList().size()<1||"".equals(str.toString())){
			t9listView.setVisibility(View.GONE);
			callLogListView.setVisibility(View.VISIBLE);
			return;
		}
		
		// The T9 adapter and its listeners are built once, on the first non-empty input.
		if(t9Adapter==null){
			t9Adapter = new T9ContactAdapter(getActivity());
			t9listView.setAdapter(t9Adapter);
			t9listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
					ContactBean bean = t9Adapter.getItem(position);
					if(bean!=null){
						backcall(bean.getPhoneNum(), bean.getDisplayName());
					}
				}
			});
			t9listView.setTextFilterEnabled(true);
			
			t9listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
							&& dialerBar.getVisibility() == View.VISIBLE) {
						dialerBar.setVisibility(View.GONE);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}
		// Reassigned on every call so contacts loaded later are picked up before filtering.
		t9Adapter.assignment(application.getContactBeanList());
		callLogListView.setVisibility(View.GONE);
		t9listView.setVisibility(View.VISIBLE);
		t9Adapter.getFilter().filter(str);
	}
	
	
	/**
	 * Starts the first stage of the two-step log load; the results arrive in MyAsyncQueryHandler.
	 */
	private void init() {
		asyncQuery.startQuery(System_Call_Log, null, uri, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		dialerBar.setOnDialKeyListener(this);
	}
	
	/**
	 * A new adapter is built for each completed reload, replacing the previous one.
	 */
	private void setAdapter(List<CallLogBean> callLogList) {
		adapter = new DialAdapter(getActivity(), callLogList);
		callLogListView.setAdapter(adapter);
		callLogListView.setOnItemClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Feedback is created once and resumed on every attach; onDetach pauses it.
	 */
	@Override
	public void onAttach(Activity activity) {
		if (dialFeedback == null) {
			dialFeedback = new DialingFeedback(getActivity(), false);
		}
		dialFeedback.resume();
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		dialFeedback.pause();
		super.onDetach();
	}

	/**
	 * Plays the key's tone, then passes the key index to the title widget, which edits the digits
	 * field.
	 */
	@Override
	public void onTrigger(int keyIndex, int dialTone) {
		
		//输入框中添加文字
		dialFeedback.giveFeedback(dialTone);
		gbTitle.onDigits(keyIndex);
	}

	/**
	 * The delete button removes one character and vibrates; dial sends the field's text; the other
	 * button only shows a tip toast.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.delImageBtn:
			deleteChar();
			try{
				// A SecurityException from vibrate is ignored so the deletion still takes effect.
				vibrator.vibrate(HAPTIC_LENGTH_MS);
			}catch (SecurityException e) {
			}
			break;
		case R.id.buttondial:
			//拨打电话
			String dial = gbTitle.getDigitsEditText().getText().toString();
			// An empty field starts no call.
			if(!TextUtils.isEmpty(dial)){
				backcall(dial, null);
			}
			break;
		case R.id.buttonsate:
			ToastUtil.showToast(getActivity(), R.string.dial_sate_tip);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rejects dialing the logged-in account's own number by exact string equality, so differently
	 * formatted versions of that number do not match; otherwise opens DialWaitingActivity with the
	 * number and an optional name.
	 */
	private void backcall(String dial,String name){
		if(account.equals(dial)){
			ToastUtil.showToast(getActivity(), R.string.dial_error_self);
		}else{
			Intent it = new Intent(getActivity(),DialWaitingActivity.class);
			it.putExtra("phone", dial);
			it.putExtra("name", name);
			startActivity(it);
		}
	}

	/**
	 * Long-pressing delete clears the whole field; returning true stops the view from also firing
	 * onClick, which would delete one more character and vibrate twice.
	 */
	@Override
	public boolean onLongClick(View view) {
		boolean handled = false;
		switch (view.getId()) {
			case R.id.delImageBtn:
				this.deleteAll();
				// Clears the pressed state left over from the long press.
				view.setPressed(false);
				handled = true;
				try{
					vibrator.vibrate(HAPTIC_LENGTH_MS);
				}catch (SecurityException e) {
				}
				break;
			default:
				break;
		}
		return handled;
	}
	/**
	 * Sends a DEL keycode through the title widget, so it is handled like a typed key.
	 */
	public void deleteChar() {
		gbTitle.onDigits(KeyEvent.KEYCODE_DEL);
	}
	/**
	 * Clears the editable text directly instead of going through onDigits.
	 */
	public void deleteAll() {
		gbTitle.getDigitsEditText().getText().clear();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's name may be its number when the log held no name.
		CallLogBean calllog = adapter.getItem(position);
		if(calllog!=null){
			backcall(calllog.getNumber(), calllog.getName());
		}
	}
	
	/**
	 * Handles both query stages; stage one always chains stage two, so only stage two binds the
	 * list.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (token == System_Call_Log) {
				// Start a fresh list on every reload so local entries are not added twice
				callLogs = new ArrayList<CallLogBean>();
				if (cursor != null && cursor.getCount() > 0) {
					// The pattern has no year and uses 24-hour hours, so 14:05 on 7 March shows as
					// "03-07 14:05".
					SimpleDateFormat sfd = new SimpleDateFormat("MM-dd HH:mm");
					cursor.moveToFirst();
					
					CallLogBean callLog;
					// Each row is read by absolute position.
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						
						Date date = new Date(
								cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
						String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
						int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
						String cachedName = cursor.getString(cursor
								.getColumnIndex(CallLog.Calls.CACHED_NAME));
						
						int id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
						
						callLog = new CallLogBean();
						callLog.setId(id);
						callLog.setNumber(number);
						callLog.setName(cachedName);
						// Rows without a cached name show the number instead.
						if(cachedName==null||"".equals(cachedName)){
							callLog.setName(number);
						}
						
						callLog.setType(type);
						callLog.setDateLong(date.getTime());
						callLog.setDate(sfd.format(date));
						callLogs.add(callLog);
					}
				}
				// Chained here, after the system rows are in callLogs, so the local rows are
				// appended to the same list instead of replacing it; the list rides along as the
				// cookie, so a second reload's rows go to its own list.
				asyncQuery.startQuery(Local_Call_Log, callLogs,
						DialbackLog.CONTENT_URI, null, null, null, null);
			} else if (token == Local_Call_Log) {
				// The cookie is the list built by stage one; the null fallback keeps stage two
				// usable if it was started without a list.
				callLogs = (List<CallLogBean>) cookie;
				if (callLogs == null) {
					callLogs = new ArrayList<CallLogBean>();
				}
				if (cursor != null && cursor.getCount() > 0) {
					SimpleDateFormat sfd = new SimpleDateFormat("MM-dd HH:mm");
					cursor.moveToFirst();

					CallLogBean callLog;
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);

						Date date = new Date(cursor.getLong(cursor
								.getColumnIndex(DialbackLog.DATE)));
						String number = cursor.getString(cursor
								.getColumnIndex(DialbackLog.NUMBER));
						int type = cursor.getInt(cursor.getColumnIndex(DialbackLog.TYPE));
						String name = cursor.getString(cursor.getColumnIndex(DialbackLog.CACHED_NAME));

						// Prefer the contact's display name when the number is known
						if(application.getContactBeanHash()!=null){
							ContactBean b = application.getContactBeanHash().get(number);
							if(b!=null){
								name = b.getDisplayName();
							}
						}
						// Reads the local row's _ID column as the entry's id.
						int id = cursor.getInt(cursor.getColumnIndex(DialbackLog._ID));

						callLog = new CallLogBean();
						callLog.setId(id);
						callLog.setNumber(number);
						callLog.setName(name);
						// A number with no matching contact and no stored name is shown as itself.
						if(name==null||"".equals(name)){
							callLog.setName(number);
						}
						callLog.setType(type);
						callLog.setDateLong(date.getTime());
						callLog.setDate(sfd.format(date));
						callLogs.add(callLog);
					}
				}
				// An empty result leaves the previously bound adapter in place.
				if (callLogs.size() > 0) {
					// Sorting after both stages interleaves system and local calls by time.
					Collections.sort(callLogs, new SortCallLog());
					setAdapter(callLogs);
				}
			}
			// Both stages close their cursor once it has been read.
			if (cursor != null) {
				cursor.close();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	}

	// Orders call logs newest first
	private class SortCallLog implements Comparator<CallLogBean> {

		/**
		 * Compares explicitly rather than subtracting longs into an int; e.g. lhs 1000 and rhs
		 * 2000 gives 1, so the newer rhs sorts first.
		 */
		@Override
		public int compare(CallLogBean lhs, CallLogBean rhs) {
			return rhs.getDateLong() > lhs.getDateLong() ? 1 : rhs
					.getDateLong() < lhs.getDateLong() ? -1 : 0;
		}
	}

	/**
	 * After contacts load, logs are reloaded so local rows pick up contact names, and the T9
	 * filter is rerun on the current text; log load events only reload. Other actions are ignored.
	 */
	@Override
	public void onLoadComplete(String action) {
		if("action.load.contacts.complete".equals(action)){
			asyncQuery.startQuery(System_Call_Log, null, uri, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
			onText(gbTitle.getDigitsEditText().getText());
		}else if("action.load.calllogs.complete".equals(action)||"action.load.callbacklogs.complete".equals(action)){
			asyncQuery.startQuery(System_Call_Log, null, uri, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		}
	}

	/**
	 * Toggles the keypad; within this class the scroll listeners only ever hide it, so this is how
	 * it reappears.
	 */
	@Override
	public void onTabReselected() {
		if(dialerBar.getVisibility()==View.VISIBLE){
			dialerBar.setVisibility(View.GONE);
		}else{
			dialerBar.setVisibility(View.VISIBLE);
		}
	}
}
