package com.sj.pay.sdk.app.util.resource.core;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Inflates the SDK's layouts, with their images, from the host app's resources.
 */
public class ImageResourceLoader {
	private final Context context;

	public ImageResourceLoader(Context context) {
		this.context = context;
	}

	LayoutInflater getInflater() {
		return LayoutInflater.from(context);
	}
}
