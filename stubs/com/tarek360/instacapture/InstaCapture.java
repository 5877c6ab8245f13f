// Stand-in for InstaCapture 1.x's com.tarek360.instacapture.InstaCapture (not served by a registry
// the build uses): only the chain the app calls, getInstance(activity).capture(ignoredViews)
// .setScreenCapturingListener(listener). It draws the activity's window into a bitmap, with the
// ignored views hidden while it draws, and hands the bitmap to the listener.
package com.tarek360.instacapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tarek360.instacapture.listener.SimpleScreenCapturingListener;

public class InstaCapture {
    private final Activity activity;
    private View[] ignoredViews = new View[0];

    private InstaCapture(Activity activity) {
        this.activity = activity;
    }

    public static InstaCapture getInstance(Activity activity) {
        return new InstaCapture(activity);
    }

    public InstaCapture capture(View... ignoredViews) {
        this.ignoredViews = ignoredViews;
        return this;
    }

    public void setScreenCapturingListener(final SimpleScreenCapturingListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCaptureStarted();
                try {
                    listener.onCaptureComplete(draw());
                } catch (RuntimeException e) {
                    listener.onCaptureFailed(e);
                }
            }
        });
    }

    private Bitmap draw() {
        View root = activity.getWindow().getDecorView().getRootView();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        int[] visibility = new int[ignoredViews.length];
        for (int i = 0; i < ignoredViews.length; i++) {
            visibility[i] = ignoredViews[i].getVisibility();
            ignoredViews[i].setVisibility(View.INVISIBLE);
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            return bitmap;
        } finally {
            for (int i = 0; i < ignoredViews.length; i++) {
                ignoredViews[i].setVisibility(visibility[i]);
            }
        }
    }
}
