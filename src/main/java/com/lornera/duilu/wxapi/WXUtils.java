/*
 * Holds AccessTokenInfo, the class fastjson fills from the token JSON in WXEntryActivity2, where
 * only openid is read. The field names must match the JSON keys exactly for parsing to fill them,
 * and toString lists every field.
 */
package com.lornera.duilu.wxapi;

import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

public class WXUtils {
    /**
     * 微信accessToken和openid实体类
     *
     */
    public static class AccessTokenInfo implements DontObfuscateInterface,
            Serializable {

        public String access_token;
        public String expires_in;
        public String refresh_token;
        public String openid;
        public String scope;

        @Override
        public String toString() {
            return "AccessTokenInfo{" +
                    "access_token='" + access_token + '\'' +
                    ", expires_in='" + expires_in + '\'' +
                    ", refresh_token='" + refresh_token + '\'' +
                    ", openid='" + openid + '\'' +
                    ", scope='" + scope + '\'' +
                    '}';
        }
    }
}
