package com.lanlazo.sdk.transfer.files;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory caches of the transfer SDK.
 */
public class CacheHolder {

    /** Bitmaps by key, bounded by their total size in bytes. */
    public static class BitmapCache extends LruCache<String, Bitmap> {
        public BitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    }
}
