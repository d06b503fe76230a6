/*
 * Static helpers in several groups: dp and screen measures, image-loader options, the package's
 * version and manifest meta-data, network checks, md5 strings, toasts, the main thread and
 * closing. Every alias calls one implementation. The overloads without a Context use the
 * application context from MainApplication. Nothing is cached between calls.
 */
package com.lornera.duilu.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.lornera.duilu.MainApplication;
import com.lornera.duilu.network.ProxyHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;

/**
 * App, display and helper functions. Several names stand for one thing (dpToPx, dip2px, dp2px,
 * dipToPx…): each is implemented once and the others delegate.
 */
public class AppUtils {

    // ---- display

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values to nearest. 3 dp at density 1.5 is
        // 4.5 + 0.5, giving 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getScreenDensity(Context context) {
        // Returns the dpi value (for example 480), not the density scale factor.
        return getScreenDensityDpi(context);
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, and then 25 dp is used
        // instead.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpToPx(context, 25);
    }

    /** Image options: the placeholder for loading, failure and empty uri; memory and disk cache. */
    public static DisplayImageOptions createDisplayOptions(BitmapDisplayer displayer, int imageRes) {
        // The same resource is shown while loading, on failure and for an empty uri. RGB_565
        // decodes without alpha at 2 bytes per pixel.
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(imageRes)
                .showImageOnFail(imageRes)
                .showImageOnLoading(imageRes)
                .displayer(displayer)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions createOptions(BitmapDisplayer displayer, int imageRes) {
        return createDisplayOptions(displayer, imageRes);
    }

    public static DisplayImageOptions getDisplayImageOptions(BitmapDisplayer displayer, int imageRes) {
        return createDisplayOptions(displayer, imageRes);
    }

    // ---- package, version, channel

    public static String getVersionName(Context context) {
        // Falls back to "" when the package info cannot be read.
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getVersionName() {
        // Needs MainApplication's context to be available when called.
        return getVersionName(MainApplication.getContext());
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static int getVersionCode() {
        // Falls back to 0 when the package info cannot be read.
        return getVersionCode(MainApplication.getContext());
    }

    public static int getCurrentVersionCode() {
        return getVersionCode();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask only for basic info, which includes the version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A manifest meta-data value of the application, or "". */
    private static String metaData(Context context, String name) {
        try {
            // GET_META_DATA is needed for metaData to be filled in. A numeric manifest value comes
            // back as its number's text, for example "123".
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getChannel() {
        // The channel read from the application's manifest meta-data, or "" when absent.
        return metaData(MainApplication.getContext(), "UMENG_CHANNEL");
    }

    public static String getUmengAppKey(Context context) {
        return metaData(context, "UMENG_APPKEY");
    }

    public static String getRongCloudAppKey(Context context) {
        return metaData(context, "RONG_CLOUD_APP_KEY");
    }

    public static String getBuildVersion(Context context) {
        return metaData(context, "BUILD_VERSION");
    }

    // ---- network

    public static boolean isNetworkAvailable(Context context) {
        // Both network-check names delegate to NetworkUtils.
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static ProxyHttpClient getHttpClient(Context context) {
        // Each call creates a new client; none is shared.
        return new ProxyHttpClient(context);
    }

    public static ProxyHttpClient createHttpClient(Context context) {
        return getHttpClient(context);
    }

    /** Adds key=value to the url's query. */
    public static String appendParam(String url, String key, String value) {
        // "a/b" gets "?", "a?x=1" gets "&" and "a?" or "a?x=1&" get nothing. The value is appended
        // as given, with null becoming empty.
        String separator = !url.contains("?") ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
        return url + separator + key + "=" + (value == null ? "" : value);
    }

    // ---- md5

    public static String toMd5(String text) {
        try {
            // Lower-case hex. UTF-8 is a charset every Java platform supports, so the exception
            // branch is not reached in practice.
            return CodecUtils.md5Hex(text.getBytes("UTF-8"), false);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 32 lower-case hex digits: leading zeros put back, case folded. Null stays null. */
    public static String formatMd5(String md5) {
        if (md5 == null) {
            return null;
        }
        // "ABC" becomes 29 zeros followed by "abc". Strings of 32 characters or longer are only
        // lower-cased.
        StringBuilder sb = new StringBuilder(md5.toLowerCase());
        while (sb.length() < 32) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    // ---- misc

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    /** Runs now on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns. From other threads it runs
        // later, posted through a new Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any exception from close is swallowed.
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    public static void closeCursor(Cursor cursor) {
        // Cursor is a Closeable, so the null check and silent close apply.
        closeQuietly(cursor);
    }
}
