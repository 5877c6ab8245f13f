// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePusher (no registry serves the SDK): a plain
// pusher with no camera or network. It keeps its state and reports to the listener, on the main
// thread, what a working pusher reports when it starts: camera opened (startCameraPreview),
// connected and push begun (startPusher).
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config;
    private ITXLivePushListener listener;
    private TXCloudVideoView previewView;
    private String url;
    private boolean pushing;
    private boolean paused;
    private boolean mute;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public int startPusher(String url) {
        this.url = url;
        pushing = true;
        paused = false;
        report(TXLiveConstants.PUSH_EVT_CONNECT_SUCC);
        report(TXLiveConstants.PUSH_EVT_PUSH_BEGIN);
        return 0;
    }

    public void stopPusher() {
        pushing = false;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
        report(TXLiveConstants.PUSH_EVT_OPEN_CAMERA_SUCC);
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        previewView = null;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isPushing() {
        return pushing;
    }

    private void report(final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ITXLivePushListener l = listener;
                if (l != null) {
                    l.onPushEvent(event, new Bundle());
                }
            }
        });
    }
}
