package com.lornera.duilu.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Blurred, darkened header backgrounds made from a picture. blur, scaleBitmap,
 * makeBackgroundBitmap and createBackground are one function under the callers' names.
 */
public class BitmapUtils {

    /**
     * The source scaled to width x height, blurred (scaled down to an eighth and back with
     * filtering) and covered with black at the given alpha (0-255). The source is left as it is.
     */
    public static Bitmap createBackground(Bitmap source, int alpha, int width, int height) {
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(width / 8, 1),
                Math.max(height / 8, 1), true);
        Bitmap result = Bitmap.createScaledBitmap(small, width, height, true).copy(
                Bitmap.Config.ARGB_8888, true);
        if (small != source) {
            small.recycle();
        }
        new Canvas(result).drawColor(Color.argb(alpha, 0, 0, 0));
        return result;
    }

    public static Bitmap blur(Bitmap source, int alpha, int width, int height) {
        return createBackground(source, alpha, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap source, int alpha, int width, int height) {
        return createBackground(source, alpha, width, height);
    }

    public static Bitmap makeBackgroundBitmap(Bitmap source, int alpha, int width, int height) {
        return createBackground(source, alpha, width, height);
    }
}
