/*
 * Holds one lazily built Volley ImageLoader for the process, backed by an in-memory LRU cache of
 * decoded bitmaps keyed by URL; both getters return that same loader.
 */
package com.teltelin.chat.wallpaper;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.teltelin.TeltelinApplication;

/**
 * Loads wallpapers and other images by URL through Volley, keeping the decoded bitmaps in memory
 */
public final class WallpaperImageCache {

	private static WallpaperImageCache instance;

	private ImageLoader imageLoader;

	private WallpaperImageCache() {
	}

	public static synchronized WallpaperImageCache getInstance() {
		if (instance == null) {
			instance = new WallpaperImageCache();
		}
		return instance;
	}

	/**
	 * Made on first use, so that the application context is set by then
	 */
	public synchronized ImageLoader getImageLoader() {
		// Synchronized so that two first callers cannot build two queues and caches.
		if (imageLoader == null) {
			RequestQueue queue = Volley.newRequestQueue(TeltelinApplication.getInstance().getAppContext());
			// The cache limit is in bytes, one sixteenth of the heap limit, e.g. 4 MB for a 64 MB
			// heap. sizeOf counts each bitmap's bytes, so larger images evict more.
			final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
			imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return bitmaps.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					bitmaps.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}

	public ImageLoader getCache() {
		return getImageLoader();
	}
}
