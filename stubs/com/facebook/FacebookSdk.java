/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.FacebookSdk (the real SDK can't sign in or
 * share from here). sdkInitialize only remembers the application context.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
