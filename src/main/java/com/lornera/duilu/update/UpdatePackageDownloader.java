/*
 * Downloads the update APK on a background thread into a temp file in external storage, resuming
 * from the temp file's length with an HTTP Range header, and renames the file to the final APK
 * path once the byte count matches. startDownload skips the work when an APK of the expected size
 * is already present. Otherwise it starts a thread that runs downloadWithRetry, which calls
 * performDownload and retries on any exception, with a 3-second pause, for at most three attempts.
 * performDownload prepares the temp file, sends the request, compares the ETag with the one saved
 * in preferences, checks the status, streams the body and verifies the size. The public
 * downloadedSize and totalSize fields are written by the worker thread and read through their
 * getters.
 */
package com.lornera.duilu.update;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lornera.duilu.network.ProxyHttpClient;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.FileUtils;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.PrefsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class UpdatePackageDownloader {

    /**
     * The temp file and the finished APK both live in this folder, and getFilePath joins file
     * names onto it.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/duilu/download";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile UpdatePackageDownloader instance = null;
    /**
     * Application context, so the singleton does not hold on to the Activity that first asked for
     * it.
     */
    private Context appContext;

    /**
     * Worker thread of the current download; startDownload starts a new one only when this is null
     * or has finished, so overlapping calls do not run two downloads at once.
     */
    private Thread downloadThread;

    /**
     * Bytes of the APK on disk so far, including bytes resumed from an earlier partial file; reset
     * to 0 when a new worker thread starts.
     */
    public int downloadedSize = 0;
    /**
     * Expected full size: resume offset plus Content-Length when that header is present, otherwise
     * the APK size from UpdateInfo.
     */
    public int totalSize = 0;

    private UpdatePackageDownloader(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the context passed on the very first call is used; later contexts are ignored.
     */
    public static UpdatePackageDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (UpdatePackageDownloader.class) {
                if (instance == null) {
                    instance = new UpdatePackageDownloader(context);
                }
            }
        }
        return instance;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    private void setDownloadedSize(int downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    private void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * 安装包是否已下载
     */
    public boolean isDownloaded(){
        // Looks only at the final APK path, so a partial download, which sits in the .tmp file,
        // does not count as downloaded.
        String path = getFilePath("com.lornera.duilu.apk");
        return FileUtils.fileExists(path);
    }

    /**
     * Returns -1 when the APK is absent, so callers can tell a missing file from an empty one.
     */
    private int getDownloadedFileLength() {
        int length = -1;
        File file = new File(getFilePath("com.lornera.duilu.apk"));
        if (file.exists()) {
            length = (int) file.length();
        }
        return length;
    }

    /**
     * True only when the final APK exists with exactly the size in UpdateInfo. A size mismatch
     * also deletes the APK, so the next download starts clean. Example: expected 5,000,000 bytes
     * and a file of 4,999,000 gives a deleted file and false.
     */
    public boolean isDownloadComplete(UpdateInfo updateInfo) {
        if (this.isDownloaded()) {
            int fileLength = this.getDownloadedFileLength();
            if (fileLength == updateInfo.getApkSize()) {
                return true;
            } else {
                FileUtils.deleteFile(new File(getFilePath("com.lornera.duilu.apk")));
            }
        }
        return false;
    }

    public void downloadIfNetworkAvailable(final UpdateInfo updateInfo) {
        // Offline means nothing happens and no later attempt is scheduled here.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            return;
        }

        startDownload(updateInfo);
    }

    public void startDownload(final UpdateInfo updateInfo) {
        // Runs on the caller's thread and may delete a wrong-size APK before any download begins.
        if (this.isDownloadComplete(updateInfo)) {
            return;
        }

        if (downloadThread == null || !downloadThread.isAlive()) {
            downloadThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Counters start from zero for each new thread; performDownload then raises
                    // them to the resume offset.
                    setDownloadedSize(0);
                    setTotalSize(0);
                    // Attempt count starts at 0, so attempts 0, 1 and 2 run before the limit of 3
                    // stops the recursion.
                    downloadWithRetry(appContext, updateInfo, 0);
                    
                }
            });
            downloadThread.start();
        }
    }

    /**
     * Retries by recursion: each failed attempt sleeps 3 s and calls itself with the count plus
     * one. The fourth call gives up and cancels any progress notification. Exceptions are never
     * passed on, so callers cannot see a failure.
     */
    private void downloadWithRetry(Context context, UpdateInfo updateInfo,
                                   int currentTryTime) {
        if (currentTryTime >= 3) {
            LogUtils.debug("UpdatePackageDownloader", "download failed after " + currentTryTime + " tries");
            final DownloadNotifier downloadNotification = DownloadNotifier.getInstance(context);
            if (downloadNotification.isDownloading()) {
                downloadNotification.cancelNotification();
            }
            return;
        }
        // A new target and client are made for each attempt; the temp file stays, so the next
        // attempt resumes from its length.
        DownloadTarget downloadTarget = new DownloadTarget(updateInfo);
        ProxyHttpClient httpClient = AppUtils.createHttpClient(context);
        HttpGet httpGet = new HttpGet(downloadTarget.url);
        try {
            performDownload(downloadTarget, httpClient, httpGet);
        } catch (Exception exp) {
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            downloadWithRetry(context, updateInfo, currentTryTime + 1);
        } finally{
            // The finally block runs only after any deeper retry returns, so each attempt's client
            // stays open until the attempts after it finish.
            if(httpClient != null) {
                httpClient.close();
            }
        }
    }

    public static String getFilePath(final String fileName) {
        // Builds the path only; setupDestinationFile creates the folder.
        return DOWNLOAD_DIR + File.separator + fileName;
    }

    /*
     * return true表示文件下载完整，false表示文件下载不完整或者失败
     */
    private boolean verifyDownloadedFile(DownloadTarget downloadTarget) {
        // Called after the rename, so it measures the final APK. On a size mismatch it deletes
        // that APK and clears the stored update info through UpdateChecker. A null UpdateInfo
        // gives false without deleting anything.
        final UpdateInfo updateInfo = downloadTarget.getUpdateInfo();
        if (updateInfo != null) {
            int fileLength = this.getDownloadedFileLength();
            if (fileLength == updateInfo.getApkSize()) {
                return true;
            } else {
                FileUtils.deleteFile(new File(getFilePath("com.lornera.duilu.apk")));
                UpdateChecker.getInstance(appContext).clearUpdateInfo();
            }
        }
        return false;
    }

    private void performDownload(DownloadTarget downloadTarget,
            ProxyHttpClient httpClient, HttpGet httpGet) throws Exception {
        // Per-attempt state; setupDestinationFile fills currentSize from the temp file's length.
        DownloadProgress downloadProgress = new DownloadProgress();
        final byte buffers[] = new byte[4096];

        // 创建下载的目标文件
        setupDestinationFile(downloadTarget, downloadProgress);
        // 添加HttpGet的Header中的Range头域
        addRangeHeader(downloadProgress, httpGet);

        // 执行下载
        HttpResponse httpResponse = httpClient.execute(httpGet);
        // 读取下载相关的一些头信息
        readResponseHeaders(downloadTarget, downloadProgress, httpResponse);

        // The last seen ETag is kept under update_apk_etag. If the response's ETag differs or is
        // missing while partial data exists, that data may come from another build, so it is
        // deleted and an exception forces a retry from byte 0. Example: stored "A", response "B",
        // 1 MB on disk gives B saved, the temp file deleted and a throw; the next attempt sends no
        // Range and the ETags match.
        final String lastEtag = PrefsUtils.getString("update_apk_etag", "");
        if (downloadProgress.etag == null || !TextUtils.equals(downloadProgress.etag, lastEtag)) {
            if (downloadProgress.etag != null) {
                // Saved before the throw so the retry passes this check.
                PrefsUtils.putString("update_apk_etag", downloadProgress.etag);
            }
            if (downloadProgress.currentSize > 0) {
                FileUtils.deleteFile(new File(downloadTarget.getTempPath()));
                throw new Exception("Etag had changed, restart download");
            }
        }
        // 状态码既不是200也不是206时视为失败
        if (!(httpResponse.getStatusLine().getStatusCode() == 200 || httpResponse
                .getStatusLine().getStatusCode() == 206)) {
            LogUtils.debug(
                    "UpdatePackageDownloader",
                    "http status code is "
                            + httpResponse.getStatusLine().getStatusCode());
            throw new Exception("http status code is "
                    + httpResponse.getStatusLine().getStatusCode()
                    + " no satisfy");
        }
        // 服务器忽略Range返回完整内容时，从头重新写入
        if (httpResponse.getStatusLine().getStatusCode() == 200 && downloadProgress.currentSize > 0) {
            FileUtils.deleteFile(new File(downloadTarget.getTempPath()));
            // Deleting matters because copyStreamToFile opens the temp file in append mode;
            // resetting currentSize keeps progress and total counting from zero.
            downloadProgress.currentSize = 0;
        }

        LogUtils.debug("UpdatePackageDownloader",
                "responseCode: " + httpResponse.getStatusLine().getStatusCode()
                        + " currentSize: " + downloadProgress.currentSize
                        + " responseHeaderContentLength:"
                        + downloadProgress.contentLength);
        setDownloadedSize(downloadProgress.currentSize);
        // On a 206 reply, Content-Length covers only the remaining bytes, so the resume offset is
        // added. Example: 3,000,000 bytes on disk and Content-Length 2,000,000 give a total of
        // 5,000,000. A non-numeric header makes Integer.valueOf throw, which leads to a retry.
        setTotalSize(downloadProgress.contentLength != null
                ? downloadProgress.currentSize + Integer.valueOf(downloadProgress.contentLength)
                : downloadTarget.getUpdateInfo().getApkSize());

        InputStream inputStream = httpResponse.getEntity().getContent();
        // Returns only the bytes read in this attempt, which is why it is compared with
        // Content-Length rather than with currentSize.
        long bytes = copyStreamToFile(downloadTarget, downloadProgress,
                buffers, inputStream);

        if (inputStream != null) {
            inputStream.close();
        }

        File apkTempFile = new File(downloadTarget.getTempPath());
        // With no Content-Length the file is renamed unchecked, and verifyDownloadedFile's size
        // check is the only guard. A short body throws, so the retry resumes from what was
        // written.
        if (downloadProgress.contentLength == null || bytes == Long.valueOf(downloadProgress.contentLength)) {
            apkTempFile.renameTo(new File(downloadTarget.apkPath));
        } else {
            throw new Exception("apk size is no right:" + bytes
                    + ", realLenght: " + downloadProgress.contentLength);
        }

        // 校验下载的安装包大小是否完整
        boolean isApkOK = verifyDownloadedFile(downloadTarget);

        //下载完成后，强制更新时安装新版本
        final DownloadNotifier downloadNotification = DownloadNotifier
                .getInstance(appContext);
        // The notification is used only while it is marked as downloading. On a forced update the
        // install starts at once with the final APK path.
        if (downloadNotification.isDownloading()) {
            if (isApkOK) {
                downloadNotification.showCompleted();

                if (UpdateDialog.getInstance(appContext).isForceDownload()) {
                    downloadNotification.cancelNotification();
                    UpdateDialog.installApk(appContext, getFilePath("com.lornera.duilu.apk"));
                }
            } else {
                downloadNotification.cancelNotification();
            }
        }
    }

    /**
     * Reads to the end of the stream. Each chunk opens the temp file in append mode, writes and
     * closes it, so bytes written before a failed read stay on disk for the next attempt to resume
     * from. After each chunk it updates downloadedSize and the progress notification.
     */
    private long copyStreamToFile(DownloadTarget downloadTarget,
            DownloadProgress downloadProgress, final byte[] buffers,
            InputStream inputStream) throws Exception {
        long bytes = 0;
        while (true) {
            int readLength = inputStream.read(buffers);
            if (readLength == -1) {
                break;
            }

            // Always null here, because the finally block below clears it after every write.
            if (downloadTarget.outputStream == null) {
                // 创建输出流，开始写数据
                downloadTarget.outputStream = new FileOutputStream(downloadTarget.getTempPath(), true);
            }

            try {
                downloadTarget.outputStream.write(buffers, 0, readLength);
            } finally {
                // 不做监听，需要手动关闭
                if (downloadTarget.outputStream != null) {
                    downloadTarget.outputStream.close();
                    downloadTarget.outputStream = null;
                }
            }
            downloadProgress.currentSize += readLength;
            bytes += readLength;
            setDownloadedSize(downloadProgress.currentSize);

            final DownloadNotifier downloadNotification = DownloadNotifier
                    .getInstance(appContext);
            if (downloadNotification.isDownloading()) {
                downloadNotification.showProgress(getTotalSize(), getDownloadedSize());
            }
        }
        return bytes;
    }

    /**
     * Per-attempt data from the temp file and the response headers; contentLength stays the raw
     * header text and is null when the header is absent.
     */
    private static class DownloadProgress {
        public int currentSize = 0;
        public String contentDisposition;
        public String contentLocation;
        public String etag;
        public String contentLength;
    }

    /**
     * Fixed paths for one attempt; the .tmp suffix keeps a partial file away from the APK path
     * that isDownloaded checks.
     */
    private static class DownloadTarget {
        private UpdateInfo updateInfo;

        private String tempPath;
        public String apkPath;

        public String url;

        public FileOutputStream outputStream;

        public DownloadTarget(UpdateInfo updateInfo) {
            this.updateInfo = updateInfo;
            url = updateInfo.getUrl();
            apkPath = getFilePath("com.lornera.duilu.apk");
            tempPath = getFilePath("com.lornera.duilu.apk.tmp");
        }

        public UpdateInfo getUpdateInfo() {
            return updateInfo;
        }

        public String getTempPath() {
            return tempPath;
        }
    }

    /**
     * Only ETag and Content-Length change how the download runs; Content-Disposition and
     * Content-Location are only logged. A Content-Length header whose value is null causes a
     * throw.
     */
    private void readResponseHeaders(DownloadTarget downloadTarget,
                                     DownloadProgress downloadProgress, HttpResponse httpResponse)
            throws Exception {
        final Header headerContentDisposition = httpResponse
                .getFirstHeader("Content-Disposition");
        if (headerContentDisposition != null) {
            downloadProgress.contentDisposition = headerContentDisposition.getValue();
        }
        final Header headerContentLocation = httpResponse
                .getFirstHeader("Content-Location");
        if (headerContentLocation != null) {
            downloadProgress.contentLocation = headerContentLocation.getValue();
        }
        final Header headerEtag = httpResponse.getFirstHeader("ETag");
        if (headerEtag != null) {
            downloadProgress.etag = headerEtag.getValue();
        }
        final Header headerContentLength = httpResponse
                .getFirstHeader("Content-Length");
        if (headerContentLength != null) {
            downloadProgress.contentLength = headerContentLength.getValue();
            if(downloadProgress.contentLength == null) {
                throw new Exception("readResponseHeaders: Content-Length is null");
            }
        }
        LogUtils.debug("UpdatePackageDownloader", "Content-Disposition: "
                + downloadProgress.contentDisposition);
        LogUtils.debug("UpdatePackageDownloader", "Content-Length: " + downloadProgress.contentLength);
        LogUtils.debug("UpdatePackageDownloader", "Content-Location: " + downloadProgress.contentLocation);
    }

    /**
     * No Range header is added on a fresh start, since buildRangeHeader returns empty for offset
     * 0.
     */
    private void addRangeHeader(DownloadProgress downloadProgress,
                                HttpGet httpGet) {
        final String headerRange = buildRangeHeader(downloadProgress);
        if (!TextUtils.isEmpty(headerRange)) {
            httpGet.addHeader("Range", headerRange);
        }
    }

    /**
     * Builds an open-ended range from the resume offset, for example currentSize 1048576 gives
     * "bytes=1048576-". Offset 0 gives "bytes=0-", which is turned into an empty string, so the
     * server sends the whole file.
     */
    private String buildRangeHeader(final DownloadProgress downloadProgress) {
        long rangeStartByte = downloadProgress.currentSize;
        StringBuffer rangeBuffer = new StringBuffer();
        rangeBuffer.append("bytes=");
        if (rangeStartByte > 0) {
            rangeBuffer.append(rangeStartByte);
        } else {
            rangeBuffer.append("0");
        }
        rangeBuffer.append("-");
        String rangeValue = rangeBuffer.toString();
        if (TextUtils.equals(rangeValue, "bytes=0-")) {
            rangeValue = "";
        }
        return rangeValue;
    }

    /**
     * Creates the download folder if needed. An existing empty temp file is deleted and later
     * recreated by the append stream. A non-empty one sets the resume offset. A missing one is
     * created, and a failure there throws, which leads to a retry.
     */
    private void setupDestinationFile(DownloadTarget downloadTarget,
            DownloadProgress downloadProgress) throws Exception {
        if (downloadTarget.getTempPath() != null) {
            final File downloadedFile = new File(downloadTarget.getTempPath());
            if (!downloadedFile.getParentFile().exists()) {
                downloadedFile.getParentFile().mkdirs();
            }
            if (downloadedFile.exists()) {
                long fileLength = downloadedFile.length();
                if (fileLength == 0) {
                    // A failed delete is only logged; the download still goes on with offset 0.
                    boolean delete = downloadedFile.delete();
                    if (!delete) {
                        LogUtils.debug("UpdatePackageDownloader", "setupDestinationFile delete file failed");
                    }
                } else {
                    downloadProgress.currentSize = (int) fileLength;
                }
            } else {
                try {
                    downloadedFile.createNewFile();
                } catch (IOException e) {
                    throw new Exception("File.createNewFile() error, External storage maybe not available");
                }
            }
        }
    }
}
