/*
 * Downloads one file from the intent's download_url extra into the external Download folder, shows
 * progress in a foreground notification, then opens the package installer for it. onStartCommand
 * uses the running flag so a new start is ignored while a download is under way. It builds the
 * notification and starts a worker thread that calls startDownload. startDownload streams the body
 * to disk and calls updateProgress, which redraws the notification at most once a second. When
 * AUTO_INSTALL is set the installer launches at once; otherwise a finished notification is posted
 * whose tap opens it.
 */
package com.draderen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.draderen.R;
import com.draderen.utils.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {
	protected Notification notification;
	protected NotificationManager notificationManager;
	protected RemoteViews view;
	/**
	 * The progress and finished notifications share this id, so each notify replaces the previous
	 * content.
	 */
	protected static final int NOTIFICATION_ID = 777;
	protected static boolean AUTO_INSTALL = true; // 下载完成后自动安装 
	/**
	 * Set on the main thread before the worker starts. It is cleared on failure, on a
	 * non-automatic finish, or in onDestroy, and a start while it is set only logs.
	 */
	protected boolean running;
	protected long lastUpdateTime;

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (running) {
			Debug.i("DownloadService is Running.");
			return super.onStartCommand(intent, flags, startId);
		}
		// A null intent carries no URL to download, so this start is stopped at once.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		running = true;
		// 初始化NOTIFICATIONMANAGER
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final String url = intent.getStringExtra("download_url");
		// 生成Notification通知
		Resources res = getResources();
		notification = new Notification(R.drawable.draderen_icon_download,
				res.getString(R.string.draderen_checkverison_down_loding),
				System.currentTimeMillis());
		// 配置Notification自定义布局
		view = new RemoteViews(getPackageName(),
				R.layout.draderen_download_statusbar);
		// Shows the URL's last path segment, e.g. "a.apk" for a URL ending in /x/a.apk; a URL with
		// no slash is shown whole, since lastIndexOf gives -1 and the substring starts at 0.
		view.setTextViewText(R.id.draderen_download_text,
				url.substring(url.lastIndexOf("/") + 1));
		notification.contentView = view;
		// Foreground status keeps the service running during the download and shows the
		// notification right away.
		startForeground(NOTIFICATION_ID, notification);
		// 利用线程下载文件
		new Thread() {
			@Override
			public void run() {
				try {
					// The extra is read again on the worker thread. Any exception clears running
					// and stops the service, and onDestroy then removes the foreground
					// notification.
					startDownload(intent.getStringExtra("download_url"));
				} catch (Exception e) {
					Debug.w("Download throws Exception : ");
					Debug.w(e);
					running = false;
					stopSelf();
				}
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	protected void startDownload(String urlString) throws Exception {
		Debug.i("DownloadService", "Download URL : " + urlString);
		// mkdir creates only the last folder, so the storage directory above it must already
		// exist.
		String dirPath = Environment.getExternalStorageDirectory() + "/Download/";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// The saved name is the URL's last segment, and an existing file with that name is removed
		// first.
		dirPath += (urlString.substring(urlString.lastIndexOf("/") + 1));
		File saveFile = new File(dirPath);
		if (saveFile.exists()) {
			saveFile.delete();
		}
		InputStream in = null;
		FileOutputStream out = null;
		URL url = new URL(urlString);
		URLConnection connection = url.openConnection();
		// getContentLength returns -1 when the server sends no length.
		int maxLength = connection.getContentLength();
		in = connection.getInputStream();
		byte[] buff = new byte[1024 * 256];
		int len;
		int total = 0;
		try {
			out = new FileOutputStream(saveFile);
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
				total += len;
				updateProgress(total, maxLength);
			}
			// A final call with total equal to max is meant to fill the bar, but updateProgress
			// still skips it if less than a second has passed since the last redraw.
			updateProgress(maxLength, maxLength);
		} catch (Exception e) {
			Debug.w(e);
			// Rethrown so run() stops the service; the finally block still closes both streams
			// first.
			throw e;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		if (AUTO_INSTALL) {
			Intent autoInstallIntent = new Intent(Intent.ACTION_VIEW);
			autoInstallIntent.setDataAndType(
					Uri.fromFile(saveFile),
					"application/vnd.android.package-archive");
			// A service has no task of its own, so the installer activity must be started in a new
			// task.
			autoInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(autoInstallIntent);
			stopSelf();
		} else {
			Debug.i("Download Success.");
			// 安装文件
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(saveFile),
					"application/vnd.android.package-archive");
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, 0);
			Resources res = getResources();
			notification = new Notification(R.drawable.draderen_icon_download,
					res.getString(R.string.draderen_checkverison_down_finish),
					System.currentTimeMillis());
			notification.contentView = view;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = pendingIntent;
			view.setTextViewText(R.id.draderen_download_progress_text,
					res.getString(R.string.draderen_checkverison_install));
			view.setProgressBar(R.id.draderen_download_progress, 1, 1, false);
			notificationManager.notify(NOTIFICATION_ID, notification);
			// running is cleared so a later start command can download again.
			running = false;
			stopForeground(true);
		}
	}

	protected void updateProgress(int current, int max) {
		long currentTime = System.currentTimeMillis();
		// lastUpdateTime starts at 0, so the first chunk always redraws; later chunks redraw only
		// after at least 1000 ms.
		if (currentTime - lastUpdateTime >= 1000) {
			view.setTextViewText(R.id.draderen_download_progress_text,
					byte2mb(current) + "MB / " + byte2mb(max) + "MB");
			view.setProgressBar(R.id.draderen_download_progress, max, current,
					false);
			notificationManager.notify(NOTIFICATION_ID, notification);
			lastUpdateTime = currentTime;
		}
	}

	protected String byte2mb(int bytes) {
		// Truncates to two decimals of MiB. For 1,572,864 bytes: 1.5 * 100 = 150, then 150 / 100f
		// gives "1.5". For 1,000,000 bytes: 95.37 is truncated to 95, giving "0.95".
		return "" + (int) (bytes / 1024f / 1024f * 100) / 100f;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Clearing running here lets a later start command begin a new download.
		running = false;
		stopForeground(true);
	}
}
