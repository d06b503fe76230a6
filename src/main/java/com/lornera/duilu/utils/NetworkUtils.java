/*
 * Reports whether the active network is connected.
 */
package com.lornera.duilu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lornera.duilu.MainApplication;

/**
 * Whether a network connection is up.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        // Uses the application context so that the manager does not hold on to an activity.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(MainApplication.getContext());
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }
}
