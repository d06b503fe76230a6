/*
 * Wraps Android's Base64: encode writes one line and decodes those bytes in the given charset, and
 * decode uses the default alphabet.
 */
package com.lornera.duilu.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Utils {

    public static String encode(byte[] data, String charsetName) throws UnsupportedEncodingException {
        return new String(Base64.encode(data, Base64.NO_WRAP), charsetName);
    }

    /** Throws IllegalArgumentException on bad Base64. */
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
