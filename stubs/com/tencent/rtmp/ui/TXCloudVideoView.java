// Stand-in for Tencent LiteAV's com.tencent.rtmp.ui.TXCloudVideoView: a plain, empty view the
// layouts place and the pusher/player draw nothing into; the lifecycle calls the app makes.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
