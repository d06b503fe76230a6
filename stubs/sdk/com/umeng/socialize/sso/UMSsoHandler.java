/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): a platform's sign-in handler.
 * No sign-in service is reachable here: adding one registers nothing and a callback does nothing.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
