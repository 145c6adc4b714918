/*
 * Lazy singleton LruCache of drawables keyed by asset path and sized in bytes; get with a task
 * returns a hit or starts the task, which fills the cache and then the view.
 */
package com.mivorio.dev466877.app956731;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's in-memory cache of decoded photos, keyed by asset path and sized by bytes.
 */
public final class ImageCache extends LruCache<String, BitmapDrawable> {
	private static ImageCache instance;

	private ImageCache(int maxBytes) {
		super(maxBytes);
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			// The limit is an eighth of the heap cap: a 256 MiB cap gives 33554432 bytes.
			instance = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 8));
		}

		return instance;
	}

	@Override
	protected int sizeOf(String key, BitmapDrawable value) {
		// A 100x100 ARGB_8888 bitmap weighs 40000 toward the limit.
		return value.getBitmap().getByteCount();
	}

	/**
	 * Returns the cached drawable, or null after starting the task that decodes it into this
	 * cache.
	 */
	public BitmapDrawable get(String assetPath, ImageLoadTask task) {
		BitmapDrawable drawable = get(assetPath);

		if (drawable == null) {
			// A miss starts the task on the shared pool, so several decodes run in parallel; an
			// AsyncTask runs only once, so each lookup needs a new one.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
		}

		return drawable;
	}
}
