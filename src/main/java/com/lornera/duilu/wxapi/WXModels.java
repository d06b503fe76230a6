/*
 * Holds the token response that WXEntryActivity parses with fastjson, though only openid is ever
 * read. toString labels the fields with underscore names.
 */
package com.lornera.duilu.wxapi;

import java.io.Serializable;

/**
 * Weixin access token info
 */
public class WXModels {

    public static class AccessTokenInfo implements Serializable {
        public String accessToken;
        public String expiresIn;
        public String refreshToken;
        /**
         * Becomes the openid checked by the backend and passed to registration.
         */
        public String openid;
        public String scope;

        @Override
        public String toString() {
            return "AccessTokenInfo{" + "access_token='" + accessToken + '\''
                    + ", expires_in='" + expiresIn + '\'' + ", refresh_token='"
                    + refreshToken + '\'' + ", openid='" + openid + '\''
                    + ", scope='" + scope + '\'' + '}';
        }

    }

}
