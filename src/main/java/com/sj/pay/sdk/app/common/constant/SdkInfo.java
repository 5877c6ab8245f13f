/*
 * Exposes the SDK's version string through one static getter.
 */
package com.sj.pay.sdk.app.common.constant;

public class SdkInfo {
	private static final String SDK_VERSION = "1.0.0";

	public static String getSdkVersion() {
		return SDK_VERSION;
	}
}
