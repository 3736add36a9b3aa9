/*
 * Checks the server for a newer build and offers to install it. Every check goes through
 * lastVersion, which asks HttpUtils for the latest version of this package and marks needupdate
 * when the server's code exceeds the installed one. checkVersion() blocks for that answer. The
 * Activity variants instead run CheckTask, which may show progress, toasts or a confirm dialog,
 * and which uses DialBackApplication.SHOWUPDATE to offer the update once per run when once is set.
 * Confirming stores the offered code and starts AppUpdateService.
 */
package com.solmetra.dialback.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.solmetra.dialback.DialBackApplication;
import com.solmetra.dialback.R;
import com.solmetra.dialback.model.HttpLastVersionResponseBean;
import com.solmetra.dialback.service.AppUpdateService;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

/**
 * 检查新版本，提示并下载更新
 */
public class AppUpdateUtils {
	// The package type asked of lastVersion: the Android app
	private static final int TYPE_ANDROID = 1;

	/**
	 * Created lazily under the class lock in getInstance. The class holds no instance state, so
	 * the shared object carries nothing between calls.
	 */
	private static AppUpdateUtils instance;

	public static synchronized AppUpdateUtils getInstance() {
		if (instance == null) {
			instance = new AppUpdateUtils();
		}
		return instance;
	}

	public static class AppUpdateBean {
		/**
		 * True only when the server reported success and its version code is higher than the
		 * installed one.
		 */
		public boolean needupdate;
		/**
		 * The server's version code; it stays 0 when the server did not report success.
		 */
		public int firVersionCode;
		public String versionName;
		public String url;
		public String description;
	}

	/**
	 * Blocking. needupdate stays false when the server can't be reached.
	 */
	public AppUpdateBean checkVersion() {
		AppUpdateBean bean = lastVersion();
		// Swaps null for an empty bean, so callers need no null check. As a result, an unreachable
		// server looks the same as being up to date.
		return bean == null ? new AppUpdateBean() : bean;
	}

	/**
	 * The start-up check: offers an update at most once a run.
	 */
	public void checkVersion(Activity activity) {
		// once is true and everything else is silent, so only the dialog can appear, and only if
		// none has been shown this run.
		checkVersion(true, false, false, false, activity);
	}

	/**
	 * @param once         offer the update at most once a run (DialBackApplication.SHOWUPDATE)
	 * @param showProgress a progress dialog while checking
	 * @param showLatest   a toast when the app is up to date
	 * @param showError    a toast when the server can't be reached
	 */
	public void checkVersion(boolean once, boolean showProgress, boolean showLatest, boolean showError,
			Activity activity) {
		// This early exit skips the network call when the dialog was already shown. onPostExecute
		// checks the flag again, because another check may have set it in the meantime.
		if (once && DialBackApplication.SHOWUPDATE) {
			return;
		}
		new CheckTask(once, showProgress, showLatest, showError, activity).execute();
	}

	// null when the server can't be reached
	private AppUpdateBean lastVersion() {
		Context context = DialBackApplication.application;
		// This is a blocking network call, so lastVersion must run off the main thread, as
		// CheckTask does.
		HttpLastVersionResponseBean resp = HttpUtils.lastVersion(context.getPackageName(), TYPE_ANDROID);
		if (resp == null) {
			return null;
		}
		AppUpdateBean bean = new AppUpdateBean();
		// For any other succeed value, the bean stays empty with needupdate false, so the result
		// reads as up to date rather than as an error.
		if (HttpUtils.CODE_SUCCESS.equals(resp.getResponse().getSucceed())) {
			HttpLastVersionResponseBean.Content content = resp.getResponse().getContent();
			bean.firVersionCode = content.getVersioncode();
			bean.versionName = content.getVersionname();
			bean.url = content.getUrl();
			bean.description = content.getDescription();
			try {
				int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				// Example: server 12 and installed 11 give true, while equal codes give false. If
				// the package lookup fails, needupdate stays false.
				bean.needupdate = bean.firVersionCode > versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return bean;
	}

	private void showUpdateDialog(final Activity activity, final AppUpdateBean bean) {
		// Casts to FragmentActivity, so the activity passed in must be one. The message combines
		// versionName and description.
		SimpleDialogFragment.createBuilder(activity, ((FragmentActivity) activity).getSupportFragmentManager())
				.setMessage(activity.getString(R.string.screen_update_message, bean.versionName, bean.description))
				.setPositiveButtonText(R.string.confirm)
				.setNegativeButtonText(R.string.cancel)
				.setListener(new ISimpleDialogListener() {
					@Override
					public void onPositiveButtonClicked(int requestCode) {
						// Stored under click_version before the download service starts, recording
						// which version code was accepted.
						new PreferencesWrapper(activity).putInt("click_version", bean.firVersionCode);
						Intent intent = new Intent(activity, AppUpdateService.class);
						intent.putExtra("url", bean.url);
						intent.putExtra("versioncode", bean.firVersionCode);
						activity.startService(intent);
					}

					@Override
					public void onNegativeButtonClicked(int requestCode) {
					}
				}).show();
	}

	/**
	 * Carries the four switches from checkVersion. Its result is null only when lastVersion could
	 * not reach the server.
	 */
	private class CheckTask extends AsyncTask<Integer, Integer, AppUpdateBean> {
		private boolean once, showProgress, showLatest, showError;
		private Activity activity;

		public CheckTask(boolean once, boolean showProgress, boolean showLatest, boolean showError,
				Activity activity) {
			this.once = once;
			this.showProgress = showProgress;
			this.showLatest = showLatest;
			this.showError = showError;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing and dismissing the progress dialog are both gated on showProgress, which
			// keeps them paired.
			if (showProgress)
				CommonUtils.creatProgressDialog(activity, activity.getString(R.string.screen_update_checking));
		}

		@Override
		protected AppUpdateBean doInBackground(Integer... params) {
			return lastVersion();
		}

		@Override
		protected void onPostExecute(AppUpdateBean result) {
			if (showProgress)
				CommonUtils.dismissProgressDialog();
			// The progress dialog is dismissed before this check, so it never lingers; nothing
			// else is shown on a finishing activity.
			if (activity.isFinishing()) {
				return;
			}
			if (result == null) {
				if (showError)
					ToastUtil.showToast(activity, R.string.connect_server_error);
			} else if (!result.needupdate) {
				if (showLatest)
					ToastUtil.showToast(activity, R.string.screen_update_latest);
			} else if (!once || !DialBackApplication.SHOWUPDATE) {
				DialBackApplication.SHOWUPDATE = true;
				showUpdateDialog(activity, result);
			}
		}
	}
}
