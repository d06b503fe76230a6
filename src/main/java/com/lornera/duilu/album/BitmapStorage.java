/*
 * Writes bitmaps as JPEG files into a DuiLu/photo folder under the app's external files directory,
 * creating the folder when it is missing.
 */
package com.lornera.duilu.album;

import android.graphics.Bitmap;

import com.lornera.duilu.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把选中的图片以JPEG保存到应用的图片目录(DuiLu/photo)
 */
public class BitmapStorage {

    public static File getDirectory() {
        File dir = new File(MainApplication.getAppContext().getExternalFilesDir(null), "DuiLu/photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File saveBitmap(Bitmap bitmap, String name) throws IOException {
        // The name gets a ".JPEG" suffix, an existing file with that name is overwritten, and the
        // quality is 90 out of 100.
        File file = new File(getDirectory(), name + ".JPEG");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }
}
