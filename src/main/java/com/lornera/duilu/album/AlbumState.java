/*
 * Keeps static lists and an index shared between screens, plus a decoder that reads an image's
 * size first and then decodes it downsampled by a power of two.
 */
package com.lornera.duilu.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图的共享状态：选中的图片路径、已加载的图片，以及下一张待加载的下标。
 * 相册页把选中的路径加入paths，各设置页依次加载并在退出时清空。
 */
public class AlbumState {

    /** 加载时图片的最长边(像素)，超过则按2的倍数缩小 */
    private static final int MAX_SIDE = 1000;

    public static int currentIndex = 0;
    public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    public static List<String> paths = new ArrayList<String>();

    /**
     * 按路径加载图片，边长超过MAX_SIDE时缩小
     */
    public static Bitmap loadBitmap(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file the decoder can't size throws IOException before any pixel memory is used.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sampleSize = 1;
        // Example: 4000x3000 gives 4000/1 and 4000/2 above 1000, so the loop stops at sampleSize 4
        // and the image decodes to about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        return bitmap;
    }
}
