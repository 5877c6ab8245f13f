/*
 * Stand-in for the WaSdk payment SDK's com.third.wa5.sdk.WaSdkCallback (no registry serves it).
 * Only the members the app calls.
 */
package com.third.wa5.sdk;

public interface WaSdkCallback {
	void onSuccess();

	void onError(String code);
}
