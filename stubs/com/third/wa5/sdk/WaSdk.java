/*
 * Stand-in for the WaSdk payment SDK's com.third.wa5.sdk.WaSdk (no registry serves it). Only the
 * members the app calls. It takes no payment: every pay call answers error "1" (not paid).
 */
package com.third.wa5.sdk;

import android.app.Activity;

import java.util.Map;

public class WaSdk {
	private static WaSdk instance;

	public static synchronized WaSdk getInstance() {
		if (instance == null) {
			instance = new WaSdk();
		}
		return instance;
	}

	public void pay(Activity activity, Map<String, String> params, String notifyUrl,
			WaSdkCallback callback, boolean showUi) {
		callback.onError("1");
	}
}
