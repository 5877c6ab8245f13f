/*
 * Sends debug-level messages to Logcat under one fixed tag.
 */
package com.jalbenex.seaplus;

import android.util.Log;

public class DebugLog {
	private static final String TAG = "seaplus";

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
