/*
 * Stand-in for the device-id SDK's com.ta.utdid2.android.utils.StringUtils: the one string helper
 * the app calls.
 */
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
