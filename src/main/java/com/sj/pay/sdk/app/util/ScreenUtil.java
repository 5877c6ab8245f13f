package com.sj.pay.sdk.app.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.sj.pay.sdk.app.library.image.loader.ImageOptions;
import com.sj.pay.sdk.app.utils.ResourceUtils;

public class ScreenUtil {
	private static ScreenUtil instance;

	public static synchronized ScreenUtil getInstance() {
		if (instance == null) {
			instance = new ScreenUtil();
		}
		return instance;
	}

	/**
	 * Options for channel icons: the launcher icon while loading, for an empty URL and on failure.
	 */
	public ImageOptions getDisplayOptions(Context context) {
		int icon = ResourceUtils.getDrawableId(context, "ic_launcher");
		return new ImageOptions.Builder().loadingImage(icon).emptyImage(icon).failImage(icon)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
