/*
 * Downloads a new app package in the background and hands it to the system installer.
 * onStartCommand reads the address from the application object, stops at once when there is none,
 * and otherwise starts one worker thread guarded by the downloading flag. The worker calls
 * download, which writes into the cache and reports progress through notifyProgress. On success it
 * calls install, then clears the flag and stops the service. notificationManager is set before the
 * first notification, and every later notification reuses the same id so it replaces the previous
 * one.
 */
package com.evrero.cdn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.evrero.app.R;
import com.evrero.cdn.EvreRoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：地址取自 EvreRoApplication.updateUrl，下载进度显示在通知栏，完成后打开安装界面，然后停止服务。
 */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService";
	private static final String CHANNEL_ID = "update";
	private static final int NOTIFY_ID = 1001;

	private NotificationManager notificationManager;
	/**
	 * True while a worker thread runs; a second start during that time does nothing but return.
	 */
	private boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handles a missing application instance as well as an empty address; either way the
		// service stops without starting a thread.
		String url = EvreRoApplication.getInstance_2() == null ? null : EvreRoApplication.getInstance_2().updateUrl;
		if (TextUtils.isEmpty(url)) {
			stopSelf();
			// If the system kills the service it is not recreated with a null intent, so an
			// interrupted download is simply dropped.
			return START_NOT_STICKY;
		}
		if (!downloading) {
			downloading = true;
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// From API 26 a notification needs an existing channel, so the channel is created
			// before the first notifyProgress. Creating it again on a later start has no effect.
			if (Build.VERSION.SDK_INT >= 26) {
				notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
						NotificationManager.IMPORTANCE_LOW));
			}
			notifyProgress("正在下载新版本", 0);
			final String downloadUrl = url;
			new Thread() {
				@Override
				public void run() {
					File apk = download(downloadUrl);
					if (apk != null) {
						notifyProgress("下载完成", 100);
						install(apk);
					} else {
						notifyProgress("下载失败，请稍候再试", -1);
					}
					downloading = false;
					// Runs after a failure too, so the failure notification stays visible while
					// the service ends.
					stopSelf();
				}
			}.start();
		}
		return START_NOT_STICKY;
	}

	private File download(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		// One fixed name in the cache directory, so each download overwrites the previous file.
		File file = new File(getCacheDir(), "evrero_update.apk");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getContentLength returns -1 when the size is unknown; then no progress updates
			// appear until the download ends.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int lastPercent = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					// Multiplying in long before dividing avoids overflow; for example 2,600,000
					// of 10,000,000 bytes gives 26.
					int percent = (int) (done * 100 / total);
					// Notifies only after at least 5 more points, for example at 5, 10, 15. A jump
					// from 4 to 11 notifies 11, and the next update comes at 16 or above.
					if (percent >= lastPercent + 5) {
						lastPercent = percent;
						notifyProgress("正在下载新版本", percent);
					}
				}
			}
			// Closing here flushes the file before it is returned; the finally block closes again,
			// which does nothing on an already closed stream.
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + e);
			// A failed download can leave a partial file in the cache; the next attempt overwrites
			// it.
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ignored) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ignored) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void install(File apk) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The installer reads the private cache file through FileProvider; a file URI is refused.
			intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
					"application/vnd.android.package-archive");
			// NEW_TASK is required when a Service starts an activity; the read grant lets the
			// installer open the content URI.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Exception e) {
			// getUriForFile throws if no provider with this authority covers the cache path, so
			// that case also ends here.
			Log.e(TAG, "cannot open installer: " + e);
		}
	}

	/**
	 * percent 为 -1 时不显示进度条
	 */
	@SuppressWarnings("deprecation")
	private void notifyProgress(String text, int percent) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL_ID)
				: new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name)).setContentText(text);
		if (percent >= 0) {
			builder.setProgress(100, percent, false);
		}
		// Relies on notificationManager having been set in onStartCommand; calling this earlier
		// would throw.
		notificationManager.notify(NOTIFY_ID, builder.build());
	}
}
