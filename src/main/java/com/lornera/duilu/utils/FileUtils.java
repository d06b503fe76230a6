/*
 * Small file helpers: an md5 of a file's contents read in 8 KB chunks, plus delete and existence
 * checks that treat null as false.
 */
package com.lornera.duilu.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {

    /** The file's md5 as 32 lower-case hex digits, or "" when it cannot be read. */
    public static String computeMd5(File file) {
        // try-with-resources closes the stream on every path. A missing file, a read error or any
        // other exception gives "".
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return CodecUtils.toHex(digest.digest(), false);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean deleteFile(File file) {
        // False for null, for a missing file or when the delete fails.
        return file != null && file.exists() && file.delete();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }
}
