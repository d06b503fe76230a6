/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): the service configuration. No
 * sign-in service is reachable here, so no SSO handler is ever registered for a request code.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
