package com.dorvevik.mind.widget.updataImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads small bitmaps of gallery pictures off the main thread and keeps them in a memory cache
 * (an eighth of the app's memory). The thumbnail file is used when it exists, otherwise the
 * picture itself decoded at a reduced size.
 */
public class BitmapCache {

	/** Told on the main thread; params[0] is the source path the bitmap belongs to. */
	public interface ImageCallback {
		void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/** Longest side, in pixels, a picture without thumbnail is decoded to. */
	private static final int TARGET_SIZE = 256;

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8 / 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight() / 1024;
		}
	};

	public BitmapCache() {
	}

	public void put(String path, Bitmap bitmap) {
		if (!TextUtils.isEmpty(path) && bitmap != null) {
			CACHE.put(path, bitmap);
		}
	}

	/**
	 * Shows the picture in imageView through callback: at once from the cache, otherwise after it
	 * was decoded in the background. Nothing happens when both paths are empty.
	 */
	public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			return;
		}
		final String key = !TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists() ? thumbPath : sourcePath;
		Bitmap cached = key == null ? null : CACHE.get(key);
		if (cached != null) {
			if (callback != null) {
				callback.onImageLoaded(imageView, cached, sourcePath);
			}
			return;
		}
		if (imageView != null) {
			imageView.setImageBitmap(null);
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... voids) {
				try {
					if (key == null) {
						return null;
					}
					return key.equals(thumbPath) ? BitmapFactory.decodeFile(thumbPath) : decodeSampled(sourcePath);
				} catch (OutOfMemoryError e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				put(key, bitmap);
				if (callback != null) {
					callback.onImageLoaded(imageView, bitmap, sourcePath);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Decodes path with a power-of-two sample size so that its longer side is near TARGET_SIZE. */
	public static Bitmap decodeSampled(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		int longer = Math.max(options.outWidth, options.outHeight);
		while (longer / (sample * 2) >= TARGET_SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
