/*
 * Encrypts or decrypts a whole byte array with AES/CBC. Every call builds and initialises its own
 * Cipher, so calls share no state.
 */
package com.lornera.duilu.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS5 padding. Key and iv are taken as 16 bytes, cut or padded with zeros.
 */
public class CryptoUtils {

    public static byte[] encrypt(String key, String iv, byte[] data) throws Exception {
        // doFinal applies padding, so the output is always a whole number of 16-byte blocks.
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
    }

    public static byte[] decrypt(String key, String iv, byte[] data) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Counts bytes, not characters: a 20-byte key keeps its first 16 bytes, and a 10-byte iv
        // gets six zero bytes added.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes("UTF-8"), 16)));
        return cipher;
    }
}
