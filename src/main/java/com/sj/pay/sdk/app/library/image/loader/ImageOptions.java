/*
 * Holds the display settings for one image load. A fluent Builder fills them in, and ImageLoader2
 * reads them directly through package access.
 */
package com.sj.pay.sdk.app.library.image.loader;

import android.graphics.Bitmap;

import com.sj.pay.sdk.app.library.image.loader.options.ScaleType;

/**
 * How ImageLoader2 shows one image. Resource ids of 0 mean no image.
 */
public class ImageOptions {
	int loadingImage;
	int emptyImage;
	int failImage;
	boolean cacheInMemory;
	boolean cacheOnDisk;
	/** Kept for callers; Glide applies EXIF orientation itself. */
	boolean considerExifParams;
	ScaleType scaleType;
	/**
	 * Only this field has a default of its own. The others start at Java defaults, so caching is
	 * off and scaleType is null unless they are set.
	 */
	Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public static class Builder {
		/**
		 * build returns this same object rather than a copy, so calling setters after build
		 * changes options that were already handed out.
		 */
		private ImageOptions options = new ImageOptions();

		public Builder loadingImage(int resId) {
			options.loadingImage = resId;
			return this;
		}

		public Builder emptyImage(int resId) {
			options.emptyImage = resId;
			return this;
		}

		public Builder failImage(int resId) {
			options.failImage = resId;
			return this;
		}

		public Builder cacheInMemory(boolean cache) {
			options.cacheInMemory = cache;
			return this;
		}

		public Builder cacheOnDisk(boolean cache) {
			options.cacheOnDisk = cache;
			return this;
		}

		public Builder considerExifParams(boolean consider) {
			options.considerExifParams = consider;
			return this;
		}

		public Builder scaleType(ScaleType scaleType) {
			options.scaleType = scaleType;
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config config) {
			options.bitmapConfig = config;
			return this;
		}

		public ImageOptions build() {
			return options;
		}
	}
}
