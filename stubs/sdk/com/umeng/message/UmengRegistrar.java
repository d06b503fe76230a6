/*
 * Stand-in for the Umeng push SDK's UmengRegistrar: no device is ever registered, so the
 * registration id is empty.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}
