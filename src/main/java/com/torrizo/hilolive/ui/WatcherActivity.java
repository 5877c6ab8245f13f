/*
 * Plays a live RTMP stream from the "watchUrl" intent extra in a video view. It also tells the
 * server whether the user is in the room given by the "roomId" extra. Login is sent in onStart and
 * logout in onStop, each only when the application returns a channel. The player is stopped and
 * detached in onDestroy.
 */
package com.torrizo.hilolive.ui;

import android.os.Bundle;
import android.util.Log;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.request.MessageBuilder;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 直播间底层
 */

public class WatcherActivity extends BaseActivity {
    int roomId;
    TXLivePlayConfig playConfig;
    TXLivePlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_old);
        TXCloudVideoView mVideoView;
        mVideoView = (TXCloudVideoView) findViewById(R.id.video_view);

        // The config, view and listener are all attached before startPlay, which runs last.
        mPlayer = new TXLivePlayer(this);
        playConfig = new TXLivePlayConfig();
        mPlayer.setConfig(playConfig);
        mPlayer.setPlayerView(mVideoView);

        String watchUrl = getIntent().getStringExtra("watchUrl");

        mPlayer.setPlayListener(new ITXLivePlayListener() {
            // Both callbacks only write debug logs, so play events and network status have no
            // effect on the screen.
            @Override
            public void onPlayEvent(int i, Bundle bundle) {
                Log.d("TTT", "111");
            }

            @Override
            public void onNetStatus(Bundle bundle) {
                Log.d("TTT", "11");
            }
        });
        mPlayer.startPlay(watchUrl, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Kept in a field so onStop logs out of the same room that was joined. A missing extra
        // gives 0.
        roomId = getIntent().getIntExtra("roomId", 0);
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            MessageBuilder builder = MessageBuilder.getInstance();
            HiloLiveApplication.getInstance().sendMessage(builder.buildUserLoginRoomMessage(roomId), true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            MessageBuilder builder = MessageBuilder.getInstance();
            HiloLiveApplication.getInstance().sendMessage(builder.buildUserLogoutRoomMessage(roomId), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            // Stops playback and clears the listener so no further callback reaches the destroyed
            // activity.
            mPlayer.stopPlay(true);
            mPlayer.setPlayListener(null);
        }
    }
}
