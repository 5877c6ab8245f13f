// Stand-in for InstaCapture 1.x's com.tarek360.instacapture.listener.SimpleScreenCapturingListener
// (not served by a registry the build uses): the three callbacks the app overrides, doing nothing
// by default.
package com.tarek360.instacapture.listener;

import android.graphics.Bitmap;

public class SimpleScreenCapturingListener {
    public void onCaptureStarted() {
    }

    public void onCaptureFailed(Throwable e) {
    }

    public void onCaptureComplete(Bitmap bitmap) {
    }
}
