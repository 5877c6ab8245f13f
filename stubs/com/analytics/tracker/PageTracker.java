/*
 * Stand-in for the usage-analytics agent the app reports page views and events to (the code names
 * it five ways: com.analytics.tracker.PageTracker, com.analytics.agent.AnalyticsAgent,
 * com.stats.agent.PageTracker, com.stats.page.PageTracker and the obfuscated com.b.a.b_2; all are
 * this one class now). Nothing is sent anywhere: each call is only logged.
 */
package com.analytics.tracker;

import android.content.Context;
import android.util.Log;

public class PageTracker {

    private static final String TAG = "PageTracker";

    public enum ReportType {
        E_UM_NORMAL,
        E_UM_GAME
    }

    public static void setScenarioType(Context context, ReportType type) {
        Log.d(TAG, "scenario " + type);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
