/*
 * Static wrappers that write info, debug and error lines to Logcat under a tag the caller gives.
 */
package com.sj.pay.sdk.app.util;

import android.util.Log;

public class Logger {
	public static void log(String tag, String message) {
		Log.i(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
