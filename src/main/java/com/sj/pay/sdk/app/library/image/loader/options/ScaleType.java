package com.sj.pay.sdk.app.library.image.loader.options;

/**
 * How a loaded image is fitted to its view. EXACTLY_STRETCHED fills the view, ignoring the
 * image's proportions.
 */
public enum ScaleType {
	EXACTLY_STRETCHED
}
