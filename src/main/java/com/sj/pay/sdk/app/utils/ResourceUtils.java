/*
 * Maps an SDK resource name to its integer id in the running app; each public method fixes one
 * resource type and forwards to a single lookup.
 */
package com.sj.pay.sdk.app.utils;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host app's package; a missing one gives 0.
 */
public class ResourceUtils {
	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	/**
	 * Lookup is by name through Resources.getIdentifier within the context's own package name, so
	 * SDK resources resolve only when they are bundled into that package.
	 */
	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
