/*
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.auth.sso.SsoHandler, which no registry serves.
 * Sign-in is plain: authorizeClientSso answers at once with a uid made from this device's
 * ANDROID_ID and a local token, so the app's Weibo login path runs without the Weibo app.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorizeClientSso(final WbAuthListener listener) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final Oauth2AccessToken token = new Oauth2AccessToken("standin-weibo-token",
                "wb_" + (androidId != null ? androidId : "device"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    /** The result was already delivered by authorizeClientSso; nothing comes back through here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
