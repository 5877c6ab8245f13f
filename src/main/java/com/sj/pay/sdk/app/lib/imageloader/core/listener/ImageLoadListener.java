/*
 * Receives the events of one image load: start, success with the bitmap, failure with its cause,
 * or cancel, each with the URI and the target view.
 */
package com.sj.pay.sdk.app.lib.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.sj.pay.sdk.app.lib.imageloader.core.assist.ImageLoadFailReason;

/**
 * Follows one ImageLoader2 load.
 */
public interface ImageLoadListener {
	void onLoadStart(String imageUri, View view);

	void onLoadComplete(String imageUri, View view, Bitmap loadedBitmap);

	void onLoadFail(String imageUri, View view, ImageLoadFailReason failReason);

	void onLoadCancel(String imageUri, View view);
}
