/*
 * Turns ImageOptions into a Glide bitmap request for an ImageView, with one shared instance.
 * displayImage builds the request, applies placeholders and scaling, wraps any listener, and then
 * starts the load.
 */
package com.sj.pay.sdk.app.library.image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sj.pay.sdk.app.lib.imageloader.core.assist.ImageLoadFailReason;
import com.sj.pay.sdk.app.lib.imageloader.core.listener.ImageLoadListener;
import com.sj.pay.sdk.app.library.image.loader.options.ScaleType;

/**
 * Loads images from URLs into ImageViews (through Glide).
 */
public class ImageLoader2 {
	private static ImageLoader2 instance;

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls get the same
	 * instance.
	 */
	public static synchronized ImageLoader2 getInstance() {
		if (instance == null) {
			instance = new ImageLoader2();
		}
		return instance;
	}

	public void displayImage(String url, ImageView imageView, ImageOptions options) {
		displayImage(url, imageView, options, null);
	}

	/**
	 * The listener gets the bitmap after it is shown, so it may replace it.
	 */
	public void displayImage(final String url, final ImageView imageView, ImageOptions options,
			final ImageLoadListener listener) {
		// RGB_565 selects the smaller decode format and any other config selects ARGB_8888. A
		// false cacheInMemory skips the memory cache, and a false cacheOnDisk turns disk caching
		// off.
		BitmapRequestBuilder<String, Bitmap> request = Glide.with(imageView.getContext())
				.load(url).asBitmap()
				.format(options.bitmapConfig == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565
						: DecodeFormat.PREFER_ARGB_8888)
				.skipMemoryCache(!options.cacheInMemory)
				.diskCacheStrategy(options.cacheOnDisk ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE);
		// A resource id of 0 means unset, so only nonzero ids become the placeholder, fallback or
		// error image.
		if (options.loadingImage != 0) {
			request.placeholder(options.loadingImage);
		}
		if (options.emptyImage != 0) {
			request.fallback(options.emptyImage);
		}
		if (options.failImage != 0) {
			request.error(options.failImage);
		}
		// Stretching sets FIT_XY and drops Glide's transformation, so the bitmap is not cropped
		// before the view scales it.
		if (options.scaleType == ScaleType.EXACTLY_STRETCHED) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			request.dontTransform();
		}
		if (listener != null) {
			listener.onLoadStart(url, imageView);
			request.listener(new RequestListener<String, Bitmap>() {
				@Override
				public boolean onException(Exception e, String model, Target<Bitmap> target,
						boolean isFirstResource) {
					listener.onLoadFail(url, imageView, new ImageLoadFailReason(e));
					// Returning false lets Glide still show the error image.
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target,
						boolean isFromMemoryCache, boolean isFirstResource) {
					// The bitmap is set here because returning true stops Glide from setting it on
					// the target.
					imageView.setImageBitmap(bitmap);
					listener.onLoadComplete(url, imageView, bitmap);
					return true;
				}
			});
		}
		request.into(imageView);
	}
}
