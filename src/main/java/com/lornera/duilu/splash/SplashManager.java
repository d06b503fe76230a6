/*
 * Keeps one splash image on external storage and refreshes it from the server. checkUpdate sends
 * the saved MD5 to the splash update request; it sends an empty string when the image file is
 * missing or no longer matches that MD5. If the reply asks for an update and its url matches
 * url_md5, downloadImage fetches the file into a temporary path. The file is checked against
 * pic_md5, then renamed over the image, and the MD5 is saved only after a successful rename, so
 * isImageValid holds only for a file whose digest matches the stored one.
 */
package com.lornera.duilu.splash;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lornera.duilu.MainApplication;
import com.lornera.duilu.model.HttpResponse;
import com.lornera.duilu.network.ApiRequests;
import com.lornera.duilu.network.ProxyHttpClient;
import com.lornera.duilu.network.ResponseCallback;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.CodecUtils;
import com.lornera.duilu.utils.FileUtils;
import com.lornera.duilu.utils.LogUtils;
import com.lornera.duilu.utils.PrefsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpGet;

public class SplashManager {

    public static final String IMAGE_NAME = "duilu_splash_image.png";
    /**
     * Resolved once, when the class loads, from the external storage root; the image and its temp
     * file both live here.
     */
    private static final String splashDir = Environment.getExternalStorageDirectory() + "/duilu/splash";

    private static void saveImageMd5(String md5) {
        PrefsUtils.putString("key_splash_image_md5", md5);
    }

    private static String loadImageMd5() {
        return PrefsUtils.getString("key_splash_image_md5", "");
    }

    /**
     * Creates the splash directory when it is missing, so callers can open the returned path for
     * writing; a failed mkdirs is ignored.
     */
    public static String getImagePath() {
        File file = new File(splashDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return splashDir + File.separator + IMAGE_NAME;
    }

    /**
     * Same directory with a .temp suffix. Downloads land here, so a partial or unverified file
     * does not replace the image.
     */
    public static String getTempImagePath() {
        File file = new File(splashDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return splashDir + File.separator + IMAGE_NAME +".temp";
    }

    private static String computeImageMd5() {
        File file = new File(getImagePath());
        String md5 = "";
        if (file.exists()) {
            md5 = FileUtils.computeMd5(file);
        }
        return md5;
    }

    /**
     * False when the image is missing, which gives an empty MD5, or when its computed MD5 differs
     * from the saved one.
     */
    public static boolean isImageValid() {
        String md5 = computeImageMd5();
        return !TextUtils.isEmpty(md5) && TextUtils.equals(md5, loadImageMd5());
    }

    /**
     * Runs on a new thread because isImageValid hashes the image file. The failure callback does
     * nothing, leaving the current image and stored MD5 as they were.
     */
    public static void checkUpdate() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                String lastImageMd5 = "";

                if (isImageValid()) {
                    lastImageMd5 = loadImageMd5();
                }

                ApiRequests.checkSplashImageUpdate(lastImageMd5, new ResponseCallback() {

                    @Override
                    public void onSuccess(int statusCode, HttpResponse response) {
                        JSONObject jsonObject = response.data;
                        if (jsonObject != null) {
                            int need = jsonObject.getIntValue("need_update");
                            String url = jsonObject.getString("url");
                            String urlMd5 = jsonObject.getString("url_md5");
                            String picMd5 = jsonObject.getString("pic_md5");

                            // need_update must be exactly 1 and all three strings non-empty; any
                            // other reply changes nothing.
                            if (need == 1
                                    && !TextUtils.isEmpty(url)
                                    && !TextUtils.isEmpty(urlMd5)
                                    && !TextUtils.isEmpty(picMd5)) {
                                // Download only if the url matches its checksum
                                String realUrlMd5 = AppUtils.toMd5(CodecUtils.encode(url.getBytes(), false));
                                if (TextUtils.equals(urlMd5, realUrlMd5)) {
                                    // downloadImage does blocking network and file I/O on
                                    // whichever thread delivers onSuccess.
                                    downloadImage(url, picMd5);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {

                    }
                });

            }
        }).start();


    }

    private static void downloadImage(String url, String picMd5) {
        Context context = MainApplication.getAppContext();
        ProxyHttpClient client = AppUtils.getHttpClient(context);
        HttpGet get = new HttpGet(url);
        try {
            org.apache.http.HttpResponse response = client.execute(get);
            // Only a 200 status writes anything; any other status leaves the temp file, image and
            // saved MD5 untouched.
            if (response.getStatusLine().getStatusCode() == 200) {
                // Removes a temp file left by an earlier download whose digest did not match or
                // whose rename failed.
                FileUtils.deleteFile(new File(getTempImagePath()));

                InputStream is = response.getEntity().getContent();
                OutputStream os = null;

                long length = 0;
                try {
                    os = new FileOutputStream(getTempImagePath());
                    byte[] buffer = new byte[4096];
                    int n = 0;
                    while ((n = is.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                        length += n;
                    }
                } finally {
                    // The nested finally closes the input stream even when closing the output
                    // stream throws.
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                }

                LogUtils.info("SplashManager", "startDownloadImage, length = "+length);

                // Verify image md5
                String realPicMd5 = FileUtils.computeMd5(new File(getTempImagePath()));
                // On a mismatch the temp file stays and the old image and its MD5 remain current;
                // the next download with a 200 status deletes the temp file first.
                if (TextUtils.equals(picMd5, realPicMd5)) {
                    boolean success = new File(getTempImagePath()).renameTo(new File(getImagePath()));
                    if (success) {
                        LogUtils.info("SplashManager", "startDownloadImage, rename success");
                        // Saving after the rename means that a crash between the two steps leaves
                        // the stored MD5 out of step with the new file, so isImageValid returns
                        // false.
                        saveImageMd5(picMd5);
                    } else {
                        LogUtils.info("SplashManager", "startDownloadImage, rename failed");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the client on every path out of the method, including after an exception.
            if (client != null) {
                client.release();
            }
        }
    }
}
