/*
 * Shows and removes the system notification for the app-update download. One notification id is
 * used, so the progress, completion and cancel calls all replace or clear the same entry. A single
 * instance built on the application context is shared through getInstance. Its public downloading
 * flag is set true by both show methods and false only by cancelNotification. Tapping either
 * notification sends an in-package broadcast whose action tells DownloadReceiver which state was
 * tapped.
 */
package com.lornera.duilu.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lornera.duilu.R;

public class DownloadNotifier {

	// 软件更新下载通知ID
	private static final int NOTIFICATION_DOWNLOAD_APP = 20150617;
	// 下载任务正在下载状态的IntentAction
	public static final String NOTIFICATION_DOWNLOADING = "com.lornera.duilu.notification.downloading";
	// 下载任务完成状态的IntentAction
	public static final String NOTIFICATION_COMPLETED = "com.lornera.duilu.notification.completed";

	private Context context;
	private NotificationManager notificationManager;
	public boolean downloading = false;
	public boolean isDownloading(){
		return downloading;
	}

	private DownloadNotifier(Context context) {
		this.context = context.getApplicationContext();
		this.notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static volatile DownloadNotifier instance;

	/**
	 * Double-checked locking on the volatile field builds one instance, and only the first
	 * caller's context is used.
	 */
	public static DownloadNotifier getInstance(Context context) {
		if (instance == null) {
			synchronized (DownloadNotifier.class) {
				if (instance == null) {
					instance = new DownloadNotifier(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 显示任务进度通知
	 * 
	 * @param maxSize
	 * @param currentSize
	 */
	public void showProgress(int maxSize, int currentSize) {
		
		downloading = true;
		
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setOngoing(true);
		builder.setContentTitle(
				context.getResources().getString(R.string.downloading_title));
		// A positive total draws a determinate bar: for example, 30 of 120 fills a quarter. A
		// total of zero or less means the size is not yet known and gives an indeterminate bar.
		if (maxSize > 0) {
			builder.setProgress(maxSize, currentSize, false);
		} else {
			builder.setProgress(-1, 0, true);
		}
		builder.setContentInfo(formatProgress(maxSize, currentSize));
		// 点击跳转意图
		Intent intent = new Intent(NOTIFICATION_DOWNLOADING);
		intent.setPackage(context.getPackageName());
		intent.putExtra("multiple", false);
		// 当点击消息时就会向系统发送一个intent消息
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Both show methods use request code 0, but their different actions keep the two
		// PendingIntents apart.
		builder.setContentIntent(pendingIntent);
		builder.setWhen(0);
		notificationManager.notify(NOTIFICATION_DOWNLOAD_APP,
				builder.getNotification());
	}

	/**
	 * 显示任务完成通知
	 */
	public void showCompleted() {
		
		downloading = true;
		
		Notification.Builder builder = new Notification.Builder(context);
		Notification notification = builder.getNotification();
		notification.icon = R.drawable.icon;
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		String title = context.getResources().getString(R.string.download_finish);
		String caption = context.getResources().getString(R.string.download_finish_tips);
		Intent intent = new Intent(NOTIFICATION_COMPLETED);
		intent.setPackage(context.getPackageName());
		intent.putExtra("multiple", false);
		// 当点击消息时就会向系统发送一个intent消息
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.when = 0;
		notification.setLatestEventInfo(context, title, caption, pendingIntent);
		// Swiping the finished notification away sends the same completed broadcast as tapping it.
		notification.deleteIntent = pendingIntent;
		notificationManager.notify(NOTIFICATION_DOWNLOAD_APP, notification);
	}
	
	/**
	 * Long arithmetic keeps 100 * currentSize from overflowing. For example, 30 of 120 gives
	 * "25%". A total of zero or less gives an empty string instead of dividing by zero.
	 */
	private String formatProgress(long maxSize, long currentSize) {
		String progressStr = "";
		if (maxSize <= 0) {
			progressStr = "";
		} else {
			progressStr = (100 * currentSize / maxSize) + "%";
		}
		return progressStr;
	}
	
	/**
	 * 取消通知
	 */
	public void cancelNotification() {
		
		downloading = false;
		
		notificationManager.cancel(NOTIFICATION_DOWNLOAD_APP);
	}
}
