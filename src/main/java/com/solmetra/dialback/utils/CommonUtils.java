/*
 * Small app-wide helpers: one shared progress dialog, version and meta-data lookups through the
 * package manager, a device identifier, and a six-digit code that is generated and later checked.
 * The progress dialog and the last code live in static fields, so every caller in the process
 * shares them: a new dialog replaces the old one, and a new code makes any earlier code fail
 * verification.
 */
package com.solmetra.dialback.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solmetra.dialback.DialBackApplication;

import java.util.List;
import java.util.Random;

public class CommonUtils {

	private static ProgressDialog progressDialog;

	/**
	 * 最近一次生成的验证码
	 */
	private static String randomCode;

	public static void creatProgressDialog(Context context, String message) {
		// Closes and drops any dialog still held, so at most one shared dialog is showing at a
		// time.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared even when the dialog was not showing, so a second dismiss call does nothing.
			progressDialog = null;
		}
	}

	/**
	 * manifest中的versionName
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string rather than null, so getVersion(Context, int) then fills the
			// resource with an empty version.
			return "";
		}
	}

	/**
	 * resId的字符串，填入版本号
	 */
	public static String getVersion(Context context, int resId) {
		return context.getString(resId, getVersion(context));
	}

	/**
	 * 设备号(IMEI)，取不到时用ANDROID_ID
	 */
	public static String getMachineCode(Context context) {
		String code = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure here, such as a missing phone permission, is swallowed and falls through
			// to ANDROID_ID.
			code = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(code)) {
			code = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return code;
	}

	/**
	 * manifest中的UMENG_CHANNEL
	 */
	public static String getUmengChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * 生成新的6位验证码并保存
	 */
	public static String getRandomCode() {
		// nextInt(900000) gives 0 to 899999, so the code is always 100000 to 999999, six digits; a
		// draw of 42 gives "100042".
		randomCode = String.valueOf(100000 + new Random().nextInt(900000));
		return randomCode;
	}

	/**
	 * 是否为最近一次生成的验证码
	 */
	public static boolean verifyCode(String code) {
		// False before any code has been generated and for a null argument; only the latest code
		// matches.
		return randomCode != null && randomCode.equals(code);
	}

	public static boolean isServiceRunning(String className) {
		ActivityManager am = (ActivityManager) DialBackApplication.application
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; className must be the fully qualified
		// name to match.
		List<RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		for (RunningServiceInfo info : services) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
