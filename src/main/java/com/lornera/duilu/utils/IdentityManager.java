/*
 * Builds the device and user identity values the app sends with requests, either as query
 * parameters on a URL or as a name-value map. The singleton works out most values once, when it is
 * first created: a uid stored in the "identity" preferences, device and screen strings, the first
 * channel and the version info. The uid, device and screen strings are encoded with Base64Utils,
 * and values are URL-encoded when sent. Network type and the account's user id and token are read
 * again on every call, so they follow connectivity and login changes. MainApplication and
 * AccountsManager must be ready when these are used.
 */
package com.lornera.duilu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lornera.duilu.MainApplication;
import com.lornera.duilu.base.AccountsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备与用户标识参数，依赖于AccountsManager
 */
public final class IdentityManager {
    /**
     * Taken from MainApplication, so getInstance needs no context.
     */
    private Context appContext = null;

    private SharedPreferences preferences = null;
    private String uid = "";
    private String deviceInfo = "";
    private String screenInfo = "";

    /**
     * Base64Utils output of the raw values above, made once in initialize and URL-encoded again
     * each time it is sent.
     */
    private String encodedUid = "";
    private String encodedDeviceInfo = "";
    private String encodedScreenInfo = "";
    /**
     * channel is filled lazily by getChannel; firstChannel is the channel stored on first run and
     * is not overwritten once a non-empty value is stored.
     */
    private String channel = "";
    private String firstChannel = "";
    private String versionName = "";
    /**
     * -1 until initialize reads the real version code.
     */
    private int versionCode = -1;

    /**
     * Constant names are used through name() as the parameter and header keys.
     */
    public static enum HeaderParas {
        uid, di, si, os, from, cfrom, vn, vc, user_id, token, pkgname, network
    }

    private static volatile IdentityManager instance = null;
    /**
     * Sent under os and also placed inside the screen string.
     */
    private static String PLATFORM = "android";

    private IdentityManager() {
        appContext = MainApplication.getInstance().getApplicationContext();
        initialize();
    }

    public static IdentityManager getInstance() {
        if (instance == null) {
            synchronized (IdentityManager.class) {
                if (instance == null) {
                    instance = new IdentityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: preferences must be set before getOrCreateUid and getOrCreateFirstChannel
     * read them. getOrCreateFirstChannel calls getChannel, which fills channel, so the next
     * getChannel returns the cached value. getBytes uses the platform default charset.
     */
    private void initialize() {
        preferences = appContext.getSharedPreferences("identity",
                Context.MODE_PRIVATE);

        uid = getOrCreateUid(appContext);
        encodedUid = bytesToString(uid.getBytes());

        deviceInfo = getDeviceInfo();
        encodedDeviceInfo = bytesToString(deviceInfo.getBytes());

        screenInfo = getScreenInfo(appContext);
        encodedScreenInfo = bytesToString(screenInfo.getBytes());

        firstChannel = getOrCreateFirstChannel(appContext);
        channel = getChannel();

        versionName = AppUtils.getVersionName(appContext);
        versionCode = AppUtils.getVersionCode(appContext);
    }

    /**
     * 在url后追加uid、设备信息等公共参数
     */
    public String appendParams(String url) {
        String rtnUrl = url;
        // Each call adds one pair. Every value except user_id and token is URL-encoded.
        rtnUrl = AppUtils.appendParam(rtnUrl, HeaderParas.uid.name(), urlEncode(encodedUid));
        rtnUrl = AppUtils.appendParam(rtnUrl, HeaderParas.di.name(), urlEncode(encodedDeviceInfo));
        rtnUrl = AppUtils.appendParam(rtnUrl, HeaderParas.si.name(), urlEncode(encodedScreenInfo));
        rtnUrl = AppUtils.appendParam(rtnUrl, HeaderParas.os.name(), urlEncode(PLATFORM));
        rtnUrl = AppUtils.appendParam(rtnUrl, HeaderParas.pkgname.name(), urlEncode(appContext.getPackageName()));
        rtnUrl = AppUtils.appendParam(rtnUrl, HeaderParas.network.name(), urlEncode(String.valueOf(getNetworkType(appContext))));
        rtnUrl = AppUtils.appendParam(rtnUrl, HeaderParas.from.name(), urlEncode(firstChannel));
        rtnUrl = AppUtils.appendParam(rtnUrl, HeaderParas.cfrom.name(), urlEncode(channel));
        rtnUrl = AppUtils.appendParam(rtnUrl, HeaderParas.vn.name(), urlEncode(versionName));
        rtnUrl = AppUtils.appendParam(rtnUrl, HeaderParas.vc.name(), urlEncode(String.valueOf(versionCode)));

        // User id and token come from AccountsManager on each call and are appended without URL
        // encoding.
        rtnUrl = AppUtils.appendParam(rtnUrl, HeaderParas.user_id.name(), AccountsManager.getInstance().getUserId());
        rtnUrl = AppUtils.appendParam(rtnUrl, HeaderParas.token.name(), AccountsManager.getInstance().getToken());

        return rtnUrl;
    }

    /**
     * 生成唯一标识符，由Device ID和倒序的IMEI组成，中间以|分割。
     */
    public static String generateUid(Context context) {
        String DEFAULT_DEVICE_ID = "00000000000000000000000000000000";
        String DEFAULT_IMEI = "000000000000000";

        // If a lookup throws, the preset default stays in place.
        String deviceId = DEFAULT_DEVICE_ID;

        try {
            deviceId = PhoneInfoUtils.getDeviceId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String imei = DEFAULT_IMEI;

        try {
            imei = PhoneInfoUtils.getImei(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty IMEI becomes "0", so the part after the separator is never empty.
        if (TextUtils.isEmpty(imei)) {
            imei = "0";
        }

        StringBuffer sb = new StringBuffer(imei);
        // Example: IMEI "123456" reversed gives "654321", so the uid ends in "|654321".
        imei = sb.reverse().toString();

        String uid = deviceId + "|" + imei;
        LogUtils.info("IdentityManager", "uid: " + uid);

        return uid;
    }

    public String getOrCreateUid(Context context) {
        // Stored under uid_v1 and reused afterwards, so the uid stays the same even if later
        // hardware lookups return other values; an empty stored value makes a new one.
        String uid = preferences.getString("uid_v1", "");
        if (TextUtils.isEmpty(uid)) {
            uid = generateUid(context);
            LogUtils.info("IdentityManager", "new generated uid " + uid);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uid_v1", uid);
            // commit writes to disk synchronously before returning.
            editor.commit();
        } else {
            LogUtils.info("IdentityManager", "load uid from local " + uid);
        }
        return uid;
    }

    public String getDeviceInfo() {
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        int sdkInt = Build.VERSION.SDK_INT;
        String manufacturer = Build.MANUFACTURER;

        // Example: model "M1", release "9", SDK 28 and manufacturer "Maker" give "M1_9_28_Maker".
        String rtnMsg = model + "_" + version + "_" + sdkInt + "_" + manufacturer;
        LogUtils.info("IdentityManager", "device info : " + rtnMsg);

        return rtnMsg;
    }

    private String getScreenInfo(Context context) {
        int width = AppUtils.getScreenWidth(context);
        int height = AppUtils.getScreenHeight(context);
        int screenDensity = AppUtils.getScreenDensity(context);
        String platform = PLATFORM;
        StringBuffer sb = new StringBuffer();
        // Example: 1080 by 1920 at density 480 gives "1080_1920_android_480".
        sb.append(width).append("_").append(height).append("_").append(platform).append("_").append(screenDensity);
        String rtnInfo = sb.toString();
        LogUtils.info("IdentityManager", "screen info : " + rtnInfo);
        return rtnInfo;
    }

    public String getOrCreateFirstChannel(Context context) {
        String suggestCid = preferences.getString("firstchannel", "");
        if (TextUtils.isEmpty(suggestCid)) {
            // On first run the current channel is saved, so later installs keep reporting the
            // channel of the first run under from.
            suggestCid = getChannel();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("firstchannel", suggestCid);
            editor.commit();
        } else {
            LogUtils.info("IdentityManager", "load channel from local, channel = " + suggestCid);
        }
        return suggestCid;
    }

    public String getChannel() {
        // An empty result from AppUtils is not cached and is asked for again on the next call.
        if (TextUtils.isEmpty(channel)) {
            channel = getDefaultChannel();
        }
        return channel;
    }

    public String getDefaultChannel() {
        return AppUtils.getChannel();
    }

    /**
     * Maps the active network to a code: 0 for none or a null context, 1 for Wi‑Fi, 3 for the
     * listed 3G subtypes, 4 for LTE, and 2 for every other subtype. A network that is still
     * connecting counts as connected. Example: LTE gives "4G" and then 4.
     */
    public int getNetworkType(Context context) {
        String _netSeat = "";

        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if ((networkInfo != null) && networkInfo.isConnectedOrConnecting()) {
                if ("wifi".equalsIgnoreCase(networkInfo.getTypeName())) {
                    _netSeat = "WF";
                } else {
                    _netSeat = "2G";
                    int subType = networkInfo.getSubtype();

                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            _netSeat = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            _netSeat = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            _netSeat = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            _netSeat = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            _netSeat = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            _netSeat = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            _netSeat = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            _netSeat = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            _netSeat = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            _netSeat = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            _netSeat = "4G";
                            break;
                        default:
                            _netSeat = "2G";
                            break;
                    }
                }
            }
        }

        // Turns the label into the number that is sent; an empty label stays 0.
        int networkType = 0;
        if (_netSeat.equals("WF")) {
            networkType = 1;
        } else if (_netSeat.equals("2G")) {
            networkType = 2;
        } else if (_netSeat.equals("3G")) {
            networkType = 3;
        } else if (_netSeat.equals("4G")) {
            networkType = 4;
        }
        return networkType;
    }

    /**
     * URL编码信息
     */
    private String urlEncode(String msg) {
        // On an encoding failure the input is returned unchanged.
        String rtnMsg = msg;
        try {
            rtnMsg = URLEncoder.encode(msg, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return rtnMsg;
    }

    private String bytesToString(byte[] bytes) {
        // Returns an empty string if encoding fails.
        String rtnMsg = "";
        try {
            rtnMsg = Base64Utils.encode(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return rtnMsg;
    }

    /**
     * Same pairs as appendParams, in a new HashMap on each call; user id and token are again left
     * unencoded.
     */
    public Map<String, String> getHeaderParams() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(HeaderParas.uid.name(), urlEncode(encodedUid));
        headers.put(HeaderParas.di.name(), urlEncode(encodedDeviceInfo));
        headers.put(HeaderParas.si.name(), urlEncode(encodedScreenInfo));
        headers.put(HeaderParas.os.name(), urlEncode(PLATFORM));
        headers.put(HeaderParas.pkgname.name(), urlEncode(appContext.getPackageName()));
        headers.put(HeaderParas.network.name(), urlEncode(String.valueOf(getNetworkType(appContext))));
        headers.put(HeaderParas.from.name(), urlEncode(firstChannel));
        headers.put(HeaderParas.cfrom.name(), urlEncode(channel));
        headers.put(HeaderParas.vn.name(), urlEncode(versionName));
        headers.put(HeaderParas.vc.name(), urlEncode(String.valueOf(versionCode)));
        headers.put(HeaderParas.user_id.name(), AccountsManager.getInstance().getUserId());
        headers.put(HeaderParas.token.name(), AccountsManager.getInstance().getToken());
        return headers;
    }
}
