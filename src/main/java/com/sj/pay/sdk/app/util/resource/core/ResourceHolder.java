package com.sj.pay.sdk.app.util.resource.core;

/**
 * The resource loaders SdkInitializer sets up for the SDK's screens.
 */
public class ResourceHolder {
	public static ResourceLoader resourceLoader;
	public static ImageResourceLoader imageResourceLoader;
}
