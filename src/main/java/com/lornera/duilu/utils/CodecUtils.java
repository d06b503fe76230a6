package com.lornera.duilu.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base64 and md5 encodings used to sign urls and tokens.
 */
public class CodecUtils {

    /** Base64 of the data on one line; URL-safe alphabet when urlSafe. */
    public static String encode(byte[] data, boolean urlSafe) {
        return Base64.encodeToString(data, Base64.NO_WRAP | (urlSafe ? Base64.URL_SAFE : 0));
    }

    /** md5 of the data as 32 hex digits, upper-case when upperCase. */
    public static String md5Hex(byte[] data, boolean upperCase) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data), upperCase);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes, boolean upperCase) {
        String digits = upperCase ? "0123456789ABCDEF" : "0123456789abcdef";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(digits.charAt((b >> 4) & 0xf)).append(digits.charAt(b & 0xf));
        }
        return sb.toString();
    }
}
