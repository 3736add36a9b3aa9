/*
 * Hosts the dial, contacts and self tabs in a ViewPager with an icon tab indicator, and relays
 * load-complete broadcasts to them. The adapter's getItem stores each created fragment in a field.
 * The receiver, tab reselection and page selection all call into those fields. The activity also
 * shows two one-time dialogs: a free-credit notice in onResume, driven by the static
 * DialBackApplication.FreeCashSuccess flag that the login task sets, and an invite dialog when the
 * launching intent carries flag 1. The receiver is registered in onCreate and unregistered in
 * onDestroy, which also cancels the pending auto-dismiss of the invite dialog.
 */
package com.solmetra.dialback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetra.dialback.fragment.BaseFragment;
import com.solmetra.dialback.fragment.ContactFragment;
import com.solmetra.dialback.fragment.DialFragment;
import com.solmetra.dialback.fragment.SelfFragment;
import com.solmetra.dialback.utils.AppUpdateUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogCustomListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class MainActivity extends FragmentActivity implements
		TabPageIndicator.OnTabReselectedListener, ViewPager.OnPageChangeListener {

	/**
	 * These fields are filled by MainPagerAdapter.getItem, or by onPageSelected while still null,
	 * and stay null until then.
	 */
	private BaseFragment dialFragment = null;
	private BaseFragment contactFragment = null;
	private BaseFragment selfFragment = null;
	private LoadReceiver loadReceiver = null;
	/**
	 * Tab titles in page order. getCount uses this length, so ICONS must match it in length and
	 * order.
	 */
	private static final int[] CONTENT = new int[] { R.string.title_dial,
			R.string.title_contacts, R.string.title_self };
	private static final int[] ICONS = new int[] {
			R.drawable.bottom_dial_selector,
			R.drawable.bottom_contacts_selector,
			R.drawable.bottom_self_selector };
	/**
	 * Defaults to -1 when the intent has no "flag" extra; only 1 triggers the invite dialog.
	 */
	private int flag = -1;
	private String inviterPhone = null;

	/**
	 * Holds the delayed dismiss that popInviteTip posts; onDestroy clears it.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are not restored: they look up this layout in onCreate, and the pager
		// fills its fields only through getItem.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		DialBackApplication.application.setMainActivity(this);
		AppUpdateUtils.getInstance().checkVersion(this);
		FragmentPagerAdapter adapter = new MainPagerAdapter(
				getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// With three pages, a limit of 3 keeps every tab's fragment alive, so all of them keep
		// their state while swiping and can receive load broadcasts.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnTabReselectedListener(this);
		indicator.setOnPageChangeListener(this);

		loadReceiver = new LoadReceiver();
		IntentFilter filter = new IntentFilter();
		// All three actions go to LoadReceiver, which passes the action string unchanged to each
		// tab.
		filter.addAction("action.load.contacts.complete");
		filter.addAction("action.load.calllogs.complete");
		filter.addAction("action.load.callbacklogs.complete");
		registerReceiver(loadReceiver, filter);

		flag = getIntent().getIntExtra("flag", -1);
		inviterPhone = getIntent().getStringExtra("inviter_phone");
		if (flag == 1)
			popInviteTip();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (DialBackApplication.UMENG) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (DialBackApplication.UMENG) {
			MobclickAgent.onResume(this);
		}

		// The flag is static and reset right after the dialog is shown, so the notice appears once
		// per grant, not on every later resume. The message formats DialBackApplication.FreeCash
		// into free_cash_content.
		if (DialBackApplication.FreeCashSuccess) {
			SimpleDialogFragment
					.createBuilder(this, getSupportFragmentManager())
					.setMessage(
							getResources().getString(R.string.free_cash_content,
									DialBackApplication.FreeCash))
					.setPositiveButtonText(R.string.confirm)
					.setListener(new ISimpleDialogListener() {

						@Override
						public void onPositiveButtonClicked(int requestCode) {
						}

						@Override
						public void onNegativeButtonClicked(int requestCode) {
						}
					}).show();
			DialBackApplication.FreeCashSuccess = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadReceiver != null) {
			unregisterReceiver(loadReceiver);
		}
		// Removing every callback cancels the five-second dismiss, so it cannot reach the dialog
		// after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onTabReselected(int position) {
		// Only the dial tab reacts to being tapped again; the other positions are ignored.
		if (position == 0) {
			dialFragment.onTabReselected();
		}
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Each case updates its tab's title bar. Dial uses autoShow and the others use titleShow. Only
	 * contacts shows the plus layout. getGBTitle can be null before the fragment's view exists,
	 * and then the title is left unchanged.
	 */
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			if (dialFragment == null) {
				dialFragment = DialFragment.newInstance();
			}
			if (dialFragment.getGBTitle() != null) {
				dialFragment.getGBTitle().autoShow(R.string.title_dial);
				dialFragment.getGBTitle().setPlusLayoutVisibility(false);
			}
			break;
		case 1:
			if (contactFragment == null) {
				contactFragment = ContactFragment.newInstance();
			}
			if (contactFragment.getGBTitle() != null) {
				contactFragment.getGBTitle().titleShow(R.string.title_contacts);
				contactFragment.getGBTitle().setPlusLayoutVisibility(true);
			}
			break;
		case 2:
			if (selfFragment == null) {
				selfFragment = SelfFragment.newInstance();
			}
			if (selfFragment.getGBTitle() != null) {
				selfFragment.getGBTitle().titleShow(R.string.title_self);
				selfFragment.getGBTitle().setPlusLayoutVisibility(false);
			}
			break;
		}

	}

	class MainPagerAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this when it creates a page. Assigning the field here is
			// what lets the receiver and tab callbacks reach that instance. A position outside 0
			// to 2 returns null.
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				dialFragment = DialFragment.newInstance();
				fragment = dialFragment;
				break;
			case 1:
				contactFragment = ContactFragment.newInstance();
				fragment = contactFragment;
				break;
			case 2:
				selfFragment = SelfFragment.newInstance();
				fragment = selfFragment;
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the title lookup in range, while getIconResId indexes ICONS
			// directly and relies on index being below getCount.
			return getResources().getString(
					CONTENT[position % CONTENT.length]);
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}
	}

	private class LoadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is passed through unchanged, so each fragment decides which of the three
			// loads it handles.
			String action = intent.getAction();
			if (dialFragment != null) {
				dialFragment.onLoadComplete(action);
			}
			if (contactFragment != null) {
				contactFragment.onLoadComplete(action);
			}
			if (selfFragment != null) {
				selfFragment.onLoadComplete(action);
			}
		}

	}

	private void popInviteTip() {
		final DialogFragment dialog = SimpleDialogFragment
				.createBuilder(this, getSupportFragmentManager())
				.setView(R.layout.view_invite_redbag)
				.setBackground(R.drawable.drawable_transparent)
				.setCustomListener(new ISimpleDialogCustomListener() {

					@Override
					public void onCustomViewCreated(
							final DialogFragment dialog, View view) {
						// The close image dismisses the dialog. txt_2 formats the inviter phone
						// into invite_redbag_2, using an empty string when the intent carried no
						// "inviter_phone" extra.
						ImageView imgClose = (ImageView) view
								.findViewById(R.id.img_close);
						imgClose.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((BaseDialogFragment) dialog).dismissAllowingStateLoss();
							}
						});

						TextView txt2 = (TextView) view
								.findViewById(R.id.txt_2);
						txt2.setText(getString(R.string.invite_redbag_2,
								inviterPhone == null ? "" : inviterPhone));
					}
				}).hideDefaultButton(true)
				.setListener(new ISimpleDialogListener() {

					@Override
					public void onPositiveButtonClicked(int requestCode) {

					}

					@Override
					public void onNegativeButtonClicked(int requestCode) {

					}
				}).show();
		// Close the invite dialog automatically after five seconds
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Skips the dismiss when the dialog is already being removed or is detached, for
				// example after the user tapped close.
				if (!dialog.isRemoving() && !dialog.isDetached()) {
					((BaseDialogFragment) dialog).dismissAllowingStateLoss();
				}
			}
		}, 5000);
	}

}
