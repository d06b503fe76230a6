package com.lornera.duilu.utils;

import android.graphics.Bitmap;

import com.lornera.duilu.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes a picture to a JPEG file in the app's cache directory, for upload.
 */
public class ImageFileUtils {

    /** The file NAME.jpg, or null when it could not be written. */
    public static File saveBitmapToFile(Bitmap bitmap, String name) {
        File file = new File(MainApplication.getContext().getCacheDir(), name + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File saveToFile(Bitmap bitmap, String name) {
        return saveBitmapToFile(bitmap, name);
    }
}
