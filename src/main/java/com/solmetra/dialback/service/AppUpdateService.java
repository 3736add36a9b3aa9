/*
 * Downloads an update package on a worker thread, saves it in app storage, reports the download
 * and opens the system installer on the file. onStartCommand reads the url and versioncode extras
 * and hands them to download. It then stops its own start id when the download returns. An
 * IOException is only printed, which also skips the report and the install.
 */
package com.solmetra.dialback.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.solmetra.dialback.DialBackApplication;
import com.solmetra.dialback.utils.HttpUtils;
import com.solmetra.dialback.utils.PreferencesWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，完成后交给系统安装
 */
public class AppUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		final int versioncode = intent.getIntExtra("versioncode", 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, versioncode);
				// This runs after download returns, whether it succeeded or caught an IOException.
				// Stopping by startId keeps the service alive if a newer start is still pending.
				stopSelf(startId);
			}
		}).start();
		// If the process is killed, the service is not restarted, so an unfinished download is
		// simply dropped.
		return START_NOT_STICKY;
	}

	private void download(String url, int versioncode) {
		try {
			// App-specific external storage can be null when it is unavailable, hence the fallback
			// to internal files.
			File dir = getExternalFilesDir(null);
			if (dir == null) {
				dir = getFilesDir();
			}
			// The file name is fixed, so each download overwrites the previous package.
			File file = new File(dir, DialBackApplication.APPNAME);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();

			HttpUtils.downloadStat(new PreferencesWrapper(this).getString("uuid"), getPackageName(),
					String.valueOf(versioncode));

			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
