/*
 * Static lookups that return app and device facts as strings. The values come from the application
 * context, helper utilities, account and identity singletons, and android.os.Build fields. Numeric
 * values are turned into text with String.valueOf. The IP lookup reads the Wi-Fi connection and
 * formats its packed integer address as dotted text.
 */
package com.lornera.duilu.activity.setting.deviceinfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lornera.duilu.MainApplication;
import com.lornera.duilu.network.ApiUrls;
import com.lornera.duilu.base.AccountsManager;
import com.lornera.duilu.utils.AppUtils;
import com.lornera.duilu.utils.IdentityManager;
import com.lornera.duilu.utils.PhoneInfoUtils;

/**
 * 本工具类提供APP以及手机设备有关的信息
 */
public final class DeviceInfoHelper {
    /**
     * Every context-based lookup goes through this application-level context rather than an
     * Activity.
     */
    private static Context getAppContext(){
        return MainApplication.getContext();
    }

    public static String getPackageName2(){
        return getAppContext().getPackageName();
    }

    public static String getVersionName(){
        return AppUtils.getVersionName();
    }

    public static String getVersionCodeString(){
        int versionCode = AppUtils.getVersionCode();
        return String.valueOf(versionCode);
    }

    public static String getBuildNumber(){
        return AppUtils.getBuildVersion(MainApplication.getContext());
    }

    /**
     * Reads the static flag at call time, so the result follows any later change to
     * MainApplication.isDebug.
     */
    public static String getDebugFlag(){
        return String.valueOf(MainApplication.isDebug);
    }

    public static String getHostAddress(){
        return ApiUrls.baseUrl;
    }

    public static String getFromChannel(){
        return IdentityManager.getInstance().getOrCreateFirstChannel(MainApplication.getContext());
    }

    public static String getCFromChannel(){
        return IdentityManager.getInstance().getChannel();
    }

    public static String getUserId(){
        return AccountsManager.getInstance().getUserId();
    }

    public static String getPartnerAppKey(){
        return AppUtils.getUmengAppKey(MainApplication.getContext());
    }

    public static String getRongyunAppKey(){
        return AppUtils.getRongCloudAppKey(MainApplication.getContext());
    }

    public static String getUid(){
        return IdentityManager.getInstance().getOrCreateUid(MainApplication.getContext());
    }

    public static String getImei(){
        return PhoneInfoUtils.getImei(getAppContext());

    }

    public static String getScreenResolution(){
        int screenWidth = AppUtils.getScreenWidth(getAppContext());
        int screenHeight = AppUtils.getScreenHeight(getAppContext());
        StringBuilder sb = new StringBuilder();
        // Joins width and height with "x" and no spaces; for example, 720 and 1280 give
        // "720x1280".
        sb.append(screenWidth).append("x").append(screenHeight);

        return sb.toString();
    }

    public static String getScreenDensity(){
        int screenDensityDpi = AppUtils.getScreenDensityDpi(getAppContext());
        return String.valueOf(screenDensityDpi);
    }

    public static String getSdkVersion(){
        int androidOSVersion = getSdkVersionInt();
        return String.valueOf(androidOSVersion);
    }

    public static int getSdkVersionInt(){
        int osVersion = 0;
        // Build.VERSION.SDK holds the SDK level as text. A value that is not numeric raises
        // NumberFormatException, which is caught here and leaves the result at 0.
        try {
            osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) { }

        return osVersion;
    }

    public static String getIpAddress(){
        //只针对Wifi连接
        String ipAddress = getWifiIpAddress();

        return ipAddress;
    }

    public static String getSystemVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getManufacturer(){
        return android.os.Build.MANUFACTURER;
    }

    public static String getPhoneModel(){
        return android.os.Build.MODEL;
    }

    /**
     * WIFI 地址
     */
    public static String getWifiIpAddress() {
        WifiManager wifiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
        if(!wifiManager.isWifiEnabled()) {
            // Turns Wi-Fi on if it is off before reading the connection, so calling this method
            // can change device state.
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // The address is packed into an int, with the first octet in the lowest byte.
        int ipAddress = wifiInfo.getIpAddress();
        String ip =formatIpAddress(ipAddress);

        return ip;
    }

    private static String formatIpAddress(int ip) {
        int temp = ip;

        return (temp & 0xFF) + "." +
                ((temp >>= 8) & 0xFF) + "." +
                ((temp >>= 8) & 0xFF) + "." +
                ((temp >>= 8) & 0xFF);
    }
}
