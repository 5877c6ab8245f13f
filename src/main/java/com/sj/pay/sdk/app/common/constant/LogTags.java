/*
 * Holds one log tag constant for the SDK's log output.
 */
package com.sj.pay.sdk.app.common.constant;

public class LogTags {
	public static final String TAG = "PaySdk";
}
