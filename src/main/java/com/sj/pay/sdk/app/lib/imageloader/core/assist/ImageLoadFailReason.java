package com.sj.pay.sdk.app.lib.imageloader.core.assist;

/**
 * Why an image could not be loaded.
 */
public class ImageLoadFailReason {
	public final Throwable cause;

	public ImageLoadFailReason(Throwable cause) {
		this.cause = cause;
	}
}
