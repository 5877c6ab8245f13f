/*
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.share.WbShareHandler, which no registry serves.
 * A share can't reach Weibo from here: shareMessage posts nothing and ends as cancelled, reported to
 * the sharing activity when it is the WbShareCallback. doResultIntent reads an outcome from the
 * intent extra RESULT_EXTRA (0 success, 1 cancel, 2 fail); nothing here sends one.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public static final String RESULT_EXTRA = "standin_weibo_share_result";

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (activity instanceof WbShareCallback) {
            final WbShareCallback callback = (WbShareCallback) activity;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onWbShareCancel();
                }
            });
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(RESULT_EXTRA)) {
            return;
        }
        switch (intent.getIntExtra(RESULT_EXTRA, 2)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
