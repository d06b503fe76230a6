/*
 * Loads grid thumbnails off the main thread and keeps recent ones in memory. display answers a
 * cache hit at once on the calling thread. A miss queues a decode on a single worker, which tries
 * the thumbnail file, falls back to a downscaled source, caches the result and posts the callback
 * to the main thread.
 */
package com.lornera.duilu.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册网格的缩略图缓存：在工作线程解码(有缩略图用缩略图，否则缩小原图)，
 * 解码完成后在主线程回调，params[0]为原图路径
 */
public class BitmapCache {

    public interface ImageLoadCallback {
        void onImageLoaded(ImageView iv, Bitmap bitmap, Object... params);
    }

    private static final int THUMB_SIDE = 256;

    /**
     * The LruCache counts entries, not bytes, so it holds 60 bitmaps whatever their size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(60);
    /**
     * With one worker thread, decodes run one at a time in the order display queued them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void display(final ImageView iv, final String thumbPath, final String sourcePath,
                        final ImageLoadCallback callback) {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            return;
        }
        // The key is the thumbnail path when there is one, else the source path, and the worker
        // stores the result under the same key.
        final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        Bitmap cached = cache.get(key);
        if (cached != null) {
            callback.onImageLoaded(iv, cached, sourcePath);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(thumbPath)) {
                    bitmap = BitmapFactory.decodeFile(thumbPath);
                }
                if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
                    bitmap = decodeScaled(sourcePath);
                }
                // When neither file decodes, nothing is cached and the callback never runs.
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                final Bitmap loaded = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(iv, loaded, sourcePath);
                    }
                });
            }
        });
    }

    private static Bitmap decodeScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 3000x2000 source keeps halving until 3000/16 = 187 is at most 256, so it
        // decodes to about 187x125.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > THUMB_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
