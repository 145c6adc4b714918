/*
 * Background half of ImageCache.get. doInBackground opens and decodes the asset, stores the
 * drawable in the first cache passed and returns it. onPostExecute then runs on the main thread
 * and sets the drawable only while the view's tag still equals the path. A view reused for another
 * asset keeps that newer tag, so the late result is dropped but stays cached.
 */
package com.mivorio.dev466877.app956731;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset in the background into the given cache, and sets it on the view only while
 * the view's tag still names that asset.
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {
	private final ImageView view;
	private final String assetPath;
	private final Resources resources;

	public ImageLoadTask(ImageView view, String assetPath) {
		this.view = view;
		this.assetPath = assetPath;
		// Taken up front so the background step needs only the resources, not the view.
		this.resources = view.getResources();
	}

	@Override
	protected BitmapDrawable doInBackground(ImageCache... caches) {
		try (InputStream in = resources.getAssets().open(assetPath)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);

			// decodeStream gives null for data it cannot decode; nothing is cached then.
			if (bitmap == null) {
				return null;
			}

			BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
			// Cached before returning, so even a result the view no longer wants serves the next
			// lookup.
			caches[0].put(assetPath, drawable);
			return drawable;
		} catch (IOException e) {
			// A missing asset ends like undecodable data: null, no cache entry, view untouched.
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if (drawable != null && assetPath.equals(view.getTag())) {
			view.setImageDrawable(drawable);
		}
	}
}
