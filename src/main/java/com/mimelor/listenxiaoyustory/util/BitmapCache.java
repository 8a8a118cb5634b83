/*
 * Picks the path to load and answers at once from the soft-reference map when it still holds that
 * bitmap. Otherwise it decodes a downsampled bitmap on one of two worker threads, caches it and
 * posts the result back to the main thread. The main thread and both workers share the map, so
 * every access goes through a lock on it.
 */
package com.mimelor.listenxiaoyustory.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads album thumbnails off the main thread and keeps them in a soft-reference cache, so the
 * system can reclaim them under memory pressure.
 */
public class BitmapCache {
    /** Longest side of a thumbnail decoded from the full image. */
    private static final int THUMB_SIZE = 256;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the path actually loaded, which is thumbPath when given and sourcePath otherwise;
     * guarded by synchronizing on the map itself.
     */
    private final HashMap<String, SoftReference<Bitmap>> mImageCache = new HashMap<String, SoftReference<Bitmap>>();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    /**
     * Shows the image at thumbPath, or a thumbnail of sourcePath when there is none, through the
     * callback; the callback gets sourcePath as params[0], so it can check that the view still
     * shows that image.
     */
    public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
                           final ImageCallback callback) {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            return;
        }
        final String path = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        Bitmap cached = getCached(path);
        if (cached != null) {
            if (callback != null) {
                // On a cache hit the callback runs synchronously on the caller's thread, before
                // displayBmp returns.
                callback.imageLoad(iv, cached, sourcePath);
            }
            return;
        }
        // Clearing the image first keeps a reused view from showing its previous image while the
        // decode runs.
        iv.setImageBitmap(null);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeThumb(path);
                // A failed decode is not cached, so the next call for that path tries again; the
                // callback still runs and gets null.
                if (bitmap != null) {
                    synchronized (mImageCache) {
                        mImageCache.put(path, new SoftReference<Bitmap>(bitmap));
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.imageLoad(iv, bitmap, sourcePath);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getCached(String path) {
        synchronized (mImageCache) {
            SoftReference<Bitmap> ref = mImageCache.get(path);
            return ref == null ? null : ref.get();
        }
    }

    /**
     * Decodes with a power-of-two sample size so the longest side is about THUMB_SIZE.
     */
    private Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: for a 3000x2000 image, sampleSize doubles to 8, because 3000/16 = 187 is under
        // 256; the result is about 375x250. If the bounds cannot be read, the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= THUMB_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }
}
