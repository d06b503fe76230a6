/*
 * Part of the backend stand-in (see Backend): the splash image update check the app makes at start
 * (ApiUrls.splashImageUpdateUrl). It offers the data file's splash image (served from files/).
 */
package com.lornera.duilu.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

class SplashEndpoints {

    static void register(Backend backend) {
        // current_md5: the md5 of the image the app holds ("" when none). need_update is 0 when it
        // is already the offered one; url_md5 is signed the way the app checks it: the md5 of the
        // url's Base64.
        backend.on("version", "check_splash_img_update", call -> {
            JSONObject splash = call.store.db.getJSONObject("splash");
            byte[] image = splash == null ? null : call.store.file(splash.getString("image"));
            JSONObject data = new JSONObject();
            if (image == null) {
                data.put("need_update", 0);
                return data;
            }
            String url = backend.fileUrl(splash.getString("image"));
            String picMd5 = md5Hex(image);
            data.put("need_update", picMd5.equals(call.param("current_md5")) ? 0 : 1);
            data.put("url", url);
            data.put("url_md5", md5Hex(Base64.getEncoder().encodeToString(
                    url.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));
            data.put("pic_md5", picMd5);
            return data;
        });
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
