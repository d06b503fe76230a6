/*
 * Makes one blocking HTTPS GET to WeChat's OAuth endpoint and returns the raw body, so callers get
 * either JSON text or null and must parse it themselves. Every parameter goes through encode, so a
 * null is sent as an empty value rather than the text "null".
 */
package com.lornera.duilu.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 微信开放平台的同步请求(须在工作线程调用)
 */
public final class TokenRequests {

    private static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

    /**
     * 用授权得到的临时票据code换取access_token和openid
     * @return 微信返回的json，请求失败时为null
     */
    public static String getAccessToken(String appId, String secret, String code, String grantType) {
        HttpURLConnection connection = null;
        try {
            // Example: a code of "a b&c" is sent as "a+b%26c", so a value cannot break the query
            // into extra parameters.
            String url = ACCESS_TOKEN_URL + "?appid=" + encode(appId) + "&secret=" + encode(secret)
                    + "&code=" + encode(code) + "&grant_type=" + encode(grantType);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any status other than 200 returns null without reading the body, so a server error
            // looks the same to the caller as a timeout.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * URLEncoder with a named charset declares a checked exception, which is why this method
     * throws; the caller's catch turns that into null.
     */
    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "utf-8");
    }
}
