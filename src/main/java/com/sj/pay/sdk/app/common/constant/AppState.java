package com.sj.pay.sdk.app.common.constant;

import android.app.ActivityManager;

/**
 * Whether the host app is in the foreground.
 */
public class AppState {
	public static boolean isForeground() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}
}
