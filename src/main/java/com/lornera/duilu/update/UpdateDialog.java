/*
 * Shows the update prompts and starts installation of a downloaded package. showUpdateDialog picks
 * a dialog by update mode: 2 forces the update, 1 offers immediate or Wi-Fi download, and 0 offers
 * now or later with an option to skip the version. The buttons hand work to the shared
 * UpdatePackageDownloader and DownloadNotifier. The status field decides whether an automatic
 * check may prompt again. installApk opens the package installer only for a file whose package
 * name and signatures match the running app.
 */
package com.lornera.duilu.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.PrefsUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

public class UpdateDialog {

    private static volatile UpdateDialog instance = null;
    private Context context;
    private UpdatePackageDownloader downloader;
    private DownloadNotifier notifier;
    /**
     * Once true, the Wi-Fi path in showUpdateDialog no longer shows the install prompt.
     */
    private boolean installDialogShowing = false;
    /**
     * Set when the user picks Wi-Fi download; only then can a later automatic check turn into the
     * install prompt.
     */
    private boolean wifiDownloadChosen = false;
    private boolean forceDownloading = false;//用户已在对话框中选择立即下载更新包
    /**
     * The values are 0 for no dialog shown yet, 1 for a dialog on screen, and 2 for the user
     * having pressed a button.
     */
    private int status = 0;
    private void setStatus(int status) {
    	this.status = status;
    }
    private int getStatus() {
    	return status;
    }

    private UpdateDialog(Context context) {
        // The singleton keeps the application context, and its collaborators are the same shared
        // instances that DownloadReceiver uses.
        this.context = context.getApplicationContext();
        notifier = DownloadNotifier.getInstance(this.context);
        downloader = UpdatePackageDownloader.getInstance(this.context);
    }

    public static UpdateDialog getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdateDialog.class) {
                if (instance == null) {
                    instance = new UpdateDialog(context);
                }
            }
        }

        return instance;
    }

    /**
     * 创建更新对话框标题
     * 
     * @param resourceId
     *            标题的资源ID
     * @param context
     * @return 标题的View
     */
    private View createTitleView(int resourceId, Context context) {
        LinearLayout titleLayout = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setText(resourceId);
        title.setTextColor(Color.rgb(50, 50, 50));
        title.setTextSize(context.getResources().getDimension(
                R.dimen.update_dialog_title_textsize));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleLayout.addView(title, params);
        titleLayout.setGravity(Gravity.CENTER);
        return titleLayout;
    }
    
    public boolean isForceDownload() {
    	return forceDownloading;
    }

    public void showUpdateDialog(final Activity activity,
            final UpdateInfo updateInfo, final boolean isAutoUpdate) {
        if (updateInfo == null) {
            return;
        }

        if(getStatus() == 1) {
        	//弹窗已在显示，不需要重复弹出
        	return;
        }
        
        // For modes 1 and 0, an automatic check prompts only if no dialog has appeared yet, while
        // a manual check always prompts. Any other mode shows nothing.
        int updateMode = updateInfo.getUpdateMode();
        if (updateMode == 2) {
        	showForceUpdateDialog(activity, updateInfo);
        } else if (updateMode == 1) {
        	if (getStatus() == 0 || !isAutoUpdate) {//尚未弹出过对话框，或用户主动检测更新时才弹出对话框
        		showWifiUpdateDialog(activity, updateInfo);
        	} else {
        		//用户选择了WiFi下载且安装包已下载完成时提示安装
        		if (wifiDownloadChosen && !installDialogShowing
            			&& downloader.isDownloaded()) {
            		showInstallDialog(activity, updateInfo);
            	}
        	}
        } else if (updateMode == 0) {
        	if (getStatus() == 0 || !isAutoUpdate) {//尚未弹出过对话框，或用户主动检测更新时才弹出对话框
        		showOptionalUpdateDialog(activity, updateInfo);
        	}
        }

    }

    public void showForceUpdateDialog(final Activity activity,
            final UpdateInfo updateInfo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(
        		createTitleView(R.string.update_download_title, activity.getApplicationContext()))
                .setMessage(Html.fromHtml(updateInfo.getHtmlMessage()))
                .setPositiveButton(com.lornera.duilu.R.string.update_now,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Starts the download with the progress notification showing the
                                // current sizes. forceDownloading records that the user chose to
                                // download now, as read by isForceDownload.
                                if (!downloader.isDownloadComplete(updateInfo)) {
                                	forceDownloading = true;
                                    notifier.showProgress(
                                            downloader.getTotalSize(),
                                            downloader.getDownloadedSize());
                                    downloader.startDownload(updateInfo);
                                    // 通过反射阻止对话框在点击按钮后关闭
                                    try {
										// The field is looked up on the superclass of the dialog's
										// runtime class. If it cannot be found or set, the
										// exception is printed, the tips toast is skipped, and the
										// dialog closes as a normal button click would.
										Field field = dialog.getClass().getSuperclass()
												 .getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
										AppUtils.showToast(context,
												context.getResources()
														.getString(R.string.update_force_download_tips));
									} catch (Exception e) {
										e.printStackTrace();
									}
                                } else {
                                	// Status 2 is set only on this install path. While a forced
                                	// download runs, status stays 1, so showUpdateDialog will not
                                	// stack another dialog.
                                	setStatus(2);
                                	installApk(
                                			context,
                                			UpdatePackageDownloader
                                					.getFilePath("com.lornera.duilu.apk"));
                                }
                            }
                        }).setCancelable(false).create();

        // The dialog is not cancelable, so the back key cannot dismiss it. If the activity is gone
        // or finishing, nothing is shown and status keeps its value.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        builder.show();
        // Status becomes 1 only once a dialog has actually been shown.
        setStatus(1);

    }

    public void showWifiUpdateDialog(final Activity activity,
            final UpdateInfo updateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
        		activity);
        builder.setCustomTitle(
        		createTitleView(R.string.update_download_title, activity.getApplicationContext()))
                .setMessage(Html.fromHtml(updateInfo.getHtmlMessage()))
                .setPositiveButton(com.lornera.duilu.R.string.update_now,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	// Set before branching, so a later automatic check skips this
                            	// dialog whichever way the download goes.
                            	setStatus(2);
                                if (!downloader.isDownloadComplete(updateInfo)) {
                                	forceDownloading = true;
                                    notifier.showProgress(
                                            downloader.getTotalSize(),
                                            downloader.getDownloadedSize());
                                    downloader.startDownload(updateInfo);
                                } else {
                                    installApk(context, UpdatePackageDownloader
                                            .getFilePath("com.lornera.duilu.apk"));
                                }
                            }
                        })
                .setNegativeButton(
                        com.lornera.duilu.R.string.update_wifi,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	// Leaves the timing to downloadIfNetworkAvailable. The flag later
                            	// allows the install prompt once the package is complete.
                            	wifiDownloadChosen = true;
                            	setStatus(2);
                                downloader.downloadIfNetworkAvailable(
                                		updateInfo);
                            }
                        }).setCancelable(false).create();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        builder.show();
        setStatus(1);

    }

    public void showOptionalUpdateDialog(final Activity activity,
            final UpdateInfo updateInfo) {

        // Both buttons read the checkbox. A checked box saves this version under the "ignore"
        // preference, which UpdateChecker sends on automatic checks.
        final CheckBox checkBox = new CheckBox(activity);
        checkBox.setText(com.lornera.duilu.R.string.update_ignore_checkbox);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(
        		createTitleView(R.string.update_download_title, activity.getApplicationContext()))
                .setMessage(Html.fromHtml(updateInfo.getHtmlMessage()))
                .setView(checkBox)
                .setPositiveButton(com.lornera.duilu.R.string.update_now,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	setStatus(2);
                                if (checkBox.isChecked()) {
                                    PrefsUtils.putLong("ignore",
                                            updateInfo.getVersionCode());
                                }
                                if (!downloader.isDownloadComplete(updateInfo)) {
                                	forceDownloading = true;
                                    notifier.showProgress(
                                            downloader.getTotalSize(),
                                            downloader.getDownloadedSize());
                                    downloader.startDownload(updateInfo);
                                } else {
                                    installApk(context, UpdatePackageDownloader
                                            .getFilePath("com.lornera.duilu.apk"));
                                }
                            }
                        })
                .setNegativeButton(
                        com.lornera.duilu.R.string.update_later,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	// Choosing later still counts as answered, so automatic checks do
                            	// not prompt again in this process.
                            	setStatus(2);
                                if (checkBox.isChecked()) {
                                    PrefsUtils.putLong("ignore",
                                            updateInfo.getVersionCode());
                                }
                            }
                        }).setCancelable(false).create();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        builder.show();
        setStatus(1);

    }

    /**
     * 弹出安装应用程序的对话框
     * 
     * @param activity
     */
    public void showInstallDialog(final Activity activity,
    		final UpdateInfo updateInfo) {
        // Shown on the Wi-Fi path after the package is downloaded. OK calls installApk, and cancel
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(
        		activity);

        builder.setCustomTitle(
        		createTitleView(com.lornera.duilu.R.string.update_install_title,
        				activity.getApplicationContext()))
                .setMessage(com.lornera.duilu.R.string.update_install_message)
                .setPositiveButton(com.lornera.duilu.R.string.update_install_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                installApk(context, UpdatePackageDownloader
                                        .getFilePath("com.lornera.duilu.apk"));
                            }
                        })
                .setNegativeButton(
                        com.lornera.duilu.R.string.update_install_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).setCancelable(false).create();

        if (activity == null || activity.isFinishing()) {
            return;
        }
        builder.show();
        // Recorded only when the prompt is actually shown.
        installDialogShowing = true;
    }
    
    /**
     * Static so DownloadReceiver can call it without a dialog instance.
     */
    public static void installApk(Context context, String filePath) {
		// A null path, an absent file or a foreign signature ends the call silently without
		// starting anything.
		if (filePath != null) {
			File apkfile = new File(filePath);
			if (apkfile.exists() && isSignedLikeCurrentApp(context, apkfile)) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(apkfile),
						"application/vnd.android.package-archive");
				// NEW_TASK is needed because the callers pass an application or receiver context,
				// not an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

    private static boolean isSignedLikeCurrentApp(Context context, File apkFile) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed, carries no signatures, or declares another
			// package name.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order, compared element by
			// element. A NameNotFoundException for the running app returns false.
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

}
