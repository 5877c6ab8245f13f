// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePlayer (no registry serves the SDK): a
// plain player with no decoder or network. It keeps its state and, when play starts, reports to
// the listener on the main thread the first video frame a working player reports.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXLivePlayConfig config;
    private TXCloudVideoView playerView;
    private ITXLivePlayListener listener;
    private String url;
    private boolean playing;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public int startPlay(String url, int type) {
        this.url = url;
        playing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ITXLivePlayListener l = listener;
                if (l != null && playing) {
                    l.onPlayEvent(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
                }
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = url != null;
    }
}
