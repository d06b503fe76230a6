/*
 * Handles three broadcasts for the update flow. A connectivity change resumes an unfinished update
 * download. Of the two notification actions from DownloadNotifier, one shows a toast and the other
 * cancels the notification and installs the downloaded package.
 */
package com.lornera.duilu.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.lornera.duilu.R;
import com.lornera.duilu.utils.AppUtils;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
			// 网络状态变化时，检查是否有尚未下载完成的更新包，有则继续
			UpdateInfo updateInfo = UpdateChecker.getInstance(context)
					.getUpdateInfo();
			// Uses the in-memory result of this process's last successful check, so nothing
			// resumes if no check has succeeded since start. Versions not above the installed one
			// are ignored.
			if (updateInfo != null
					&& updateInfo.getVersionCode() > AppUtils
							.getCurrentVersionCode()) {
				UpdatePackageDownloader updateDownloader = UpdatePackageDownloader
						.getInstance(context);
				if (!updateDownloader.isDownloaded()) {
					updateDownloader.downloadIfNetworkAvailable(updateInfo);
				}
			}
		} else {
			if (TextUtils.equals(action,
					DownloadNotifier.NOTIFICATION_DOWNLOADING)) {// 点击通知栏中正在下载的任务时
				AppUtils.showToast(context, context.getResources().getString(R.string.click_downloading_title));
			} else if (TextUtils.equals(action,
					DownloadNotifier.NOTIFICATION_COMPLETED)) {// 点击通知栏中完成下载的任务时
				DownloadNotifier.getInstance(context).cancelNotification();
				UpdateDialog.installApk(context, UpdatePackageDownloader.getFilePath("com.lornera.duilu.apk"));
			}
		}
	}

}
