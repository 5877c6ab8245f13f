/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport, which no registry serves.
 * Crash reporting to Bugly's servers is not done here: initCrashReport only remembers the app id.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }
}
