/*
 * Stand-in for the Umeng push SDK's PushAgent: the members the app calls, as no-ops (no push
 * service is reachable here, so enable() never registers the device).
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable(IUmengRegisterCallback callback) {
    }

    public void onAppStart() {
    }
}
