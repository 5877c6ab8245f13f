/*
 * Finds the SDK's resources by name at runtime through ResourceUtils ids. It then fetches layouts,
 * views, drawables, colors, strings and style ids using the stored context.
 */
package com.sj.pay.sdk.app.util.resource.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sj.pay.sdk.app.utils.ResourceUtils;

/**
 * Gives the SDK's pay_* resources by name.
 */
public class ResourceLoader {
	private final Context context;

	public ResourceLoader(Context context) {
		this.context = context;
	}

	public View inflateLayout(ImageResourceLoader loader, String name) {
		// The inflater comes from the other loader, while the layout id is resolved with this
		// loader's context. Passing a null parent means the root's layout params are not applied.
		return loader.getInflater().inflate(ResourceUtils.getLayoutId(context, name), null);
	}

	public View findViewByName(View root, String name) {
		return root.findViewById(ResourceUtils.getId(context, name));
	}

	public Drawable getDrawable(String name) {
		return context.getResources().getDrawable(getDrawableId(name));
	}

	public int getDrawableId(String name) {
		return ResourceUtils.getDrawableId(context, name);
	}

	public int getColor(String name) {
		// getColor and getDrawable use the one-argument forms, which take no theme.
		return context.getResources().getColor(ResourceUtils.getColorId(context, name));
	}

	public String getString(String name) {
		return context.getString(getStringId(name));
	}

	public int getStringId(String name) {
		return ResourceUtils.getStringId(context, name);
	}

	public int getStyleId(String name) {
		return ResourceUtils.getStyleId(context, name);
	}
}
