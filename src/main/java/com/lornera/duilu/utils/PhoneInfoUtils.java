/*
 * Reads device identifiers and returns "" instead of null or an exception.
 */
package com.lornera.duilu.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers. Each is "" when the device does not give it (no telephony, no permission).
 */
public class PhoneInfoUtils {

    public static String getImei(Context context) {
        // getDeviceId throws a SecurityException without the phone-state permission; the catch
        // turns that into "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID is read from secure settings and needs no permission.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
