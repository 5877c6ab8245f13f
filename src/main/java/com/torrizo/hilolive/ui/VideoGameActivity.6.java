package com.torrizo.hilolive.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.UserDailyTasksDao;
import com.torrizo.hilolive.databean.GiftAnimMessage;
import com.torrizo.hilolive.databean.UserDailyTasks;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.fishgame.Fish;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.GiftAnimManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.protobuf.MessageLite;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Depending on the caller, this either pushes the local camera through startPush or plays a remote
 * stream through startPlay. Both render into R.id.video_view.
 */
public class VideoGameActivity extends BaseActivity implements WbShareCallback {

    RelativeLayout rootLayout;
    TXCloudVideoView cloudVideoView;
    int roomId;
    boolean isPushing = false;
    boolean cowGameFlag = false;
    TXLivePusher livePusher;
    TXLivePushConfig pushConfig;
    TXCloudVideoView playVideoView;
    TXLivePlayer livePlayer;
    TXLivePlayConfig playConfig;
    ImageView hintView;
    String pushUrl;
    int danmuMargin;
    boolean isMuted = false;
    SangGongBankerFragment sangGongBankerFragment;
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    Timer timer;
    LinkedList<Fish> fishes = new LinkedList<>();
    public List<Integer> giftIds = null;
    public boolean isGiftPanelShown = false;

    public void onUserMessage(String sender, int giftCode, Protocol.CUserMessageNotify msg) {
        Log.d("addFit", "start");
        if (R.mipmap.icon_tang == giftCode) {
            // Only this branch catches exceptions; a failure while building the other messages
            // reaches the caller.
            try {
                GiftAnimManager.appendGift(new GiftAnimMessage(1001, msg.getInfo().getNickname().toStringUtf8(), msg.getInfo()
                        .getUid(), getString(R.string.gift_lollipop), new Date().getTime(), msg.getInfo().getSmallurl(), R.mipmap.icon_tang, 1, msg
                        .getOptime()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (R.mipmap.icon_zan == giftCode) {
            GiftAnimManager.appendGift(new GiftAnimMessage(1002, msg.getInfo().getNickname().toStringUtf8(), msg.getInfo().getUid(),
                    getString(R.string.gift_comeon), new Date().getTime(), msg.getInfo().getSmallurl(), R.mipmap.icon_zan, 1, msg.getOptime()));
        } else if (R.mipmap.icon_xin == giftCode) {
            GiftAnimManager.appendGift(new GiftAnimMessage(1003, msg.getInfo().getNickname().toStringUtf8(), msg.getInfo().getUid(),
                    getString(R.string.gift_love), new Date().getTime(), msg.getInfo().getSmallurl(), R.mipmap.icon_xin, 1, msg.getOptime()));
        } else if (R.mipmap.icon_wen == giftCode) {
            GiftAnimManager.appendGift(new GiftAnimMessage(1004, msg.getInfo().getNickname().toStringUtf8(), msg.getInfo().getUid(),
                    getString(R.string.gift_kiss), new Date().getTime(), msg.getInfo().getSmallurl(), R.mipmap.icon_wen, 1, msg.getOptime()));
        } else if (R.mipmap.gift_flower == giftCode) {
            GiftAnimManager.appendGift(new GiftAnimMessage(1005, msg.getInfo().getNickname().toStringUtf8(), msg.getInfo().getUid(),
                    getString(R.string.gift_bluelover), new Date().getTime(), msg.getInfo().getSmallurl(), R.mipmap.gift_flower, 1, msg.getOptime()));
        } else if (R.mipmap.ring == giftCode) {
            GiftAnimManager.appendGift(new GiftAnimMessage(1006, msg.getInfo().getNickname().toStringUtf8(), msg.getInfo().getUid(),
                    getString(R.string.gift_diamond_ring), new Date().getTime(), msg.getInfo().getSmallurl(), R.mipmap.ring, 1, msg.getOptime()));
        } else if (R.mipmap.gift_car == giftCode) {
            GiftAnimManager.appendGift(new GiftAnimMessage(1008, msg.getInfo().getNickname().toStringUtf8(), msg.getInfo().getUid(),
                    getString(R.string.gift_super_car), new Date().getTime(), msg.getInfo().getSmallurl(), R.mipmap.gift_car, 1, msg.getOptime()));
        } else if (R.mipmap.gift_ship == giftCode) {
            GiftAnimManager.appendGift(new GiftAnimMessage(1009, msg.getInfo().getNickname().toStringUtf8(), msg.getInfo().getUid(),
                    getString(R.string.gift_yacht), new Date().getTime(), msg.getInfo().getSmallurl(), R.mipmap.gift_ship, 1, msg.getOptime()));
        }
        // The four small gifts above only queue a GiftAnimManager entry. Every other code,
        // including one that matched no branch, also goes to showGiftEffect or is queued. giftIds
        // must be non-null while isGiftPanelShown is true.
        if (R.mipmap.icon_tang != giftCode && R.mipmap.icon_zan != giftCode && R.mipmap.icon_xin != giftCode && R.mipmap.icon_wen != giftCode) {
            if (this.isGiftPanelShown) {
                giftIds.add(giftCode);
            } else {
                // 显示送出的礼物
                showGiftEffect(giftCode);
            }
        }
    }

    int pushRetryCount = 0;
    int audioBitrate = 0;
    int onlineCount = 0;
    int fansCount = 0;
    int coinCount = 0;
    int cacheSize = 0;
    int dropSize = 0;
    String extraInfo1 = "";
    String cpuUsage = "";
    int codecDropCount = 0;

    private void startPush(String url) {
        livePusher = new TXLivePusher(this);
        pushConfig = new TXLivePushConfig();
        pushConfig.enableNearestIP(true);
        // when pauseFlag is PAUSE_FLAG_PAUSE_VIDEO: anchor exit, show push background and push audio.
        // when pauseFlag is PAUSE_FLAG_PAUSE_AUDIO: anchor exit, show push background and no audio.
        // when pauseFlag is PAUSE_FLAG_CONTINUE_PUSH: anchor exit, no background and no audio.
        //退后台的背景图片
        final Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_zhubo_likai);
        // Both flags are set, so audio and video are both paused while the activity is in the
        // background, and the pusher shows the bitmap above in their place.
        pushConfig.setPauseFlag(TXLiveConstants.PAUSE_FLAG_PAUSE_AUDIO | TXLiveConstants.PAUSE_FLAG_PAUSE_VIDEO);
        pushConfig.setPauseImg(bitmap);

        pushConfig.setBeautyFilter(7, 7, 7);
        // All settings are put on pushConfig before it is handed to the pusher here.
        livePusher.setConfig(pushConfig);

        livePusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onNetStatus(Bundle bundle) {
                // Each status callback overwrites these fields, so they hold only the latest
                // sample. Missing keys read as 0 or "". This field holds the video bitrate, and
                // the push and play listeners write the same fields.
                pushRetryCount = bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_BITRATE, 0);//VideoBitrate, AudioBitrate, NetSpeed,NetJitter, VideoFPS,SERVER_IP,CPU_USAGE,CACHE_SIZE,DROP_SIZE
                audioBitrate = bundle.getInt(TXLiveConstants.NET_STATUS_AUDIO_BITRATE, 0);
                onlineCount = bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_FPS, 0);
                fansCount = bundle.getInt(TXLiveConstants.NET_STATUS_NET_SPEED, 0);
                coinCount = bundle.getInt(TXLiveConstants.NET_STATUS_NET_JITTER, 0);

                cacheSize = bundle.getInt(TXLiveConstants.NET_STATUS_CACHE_SIZE, 0);
                dropSize = bundle.getInt(TXLiveConstants.NET_STATUS_DROP_SIZE, 0);
                extraInfo1 = bundle.getString(TXLiveConstants.NET_STATUS_SERVER_IP, "");
                cpuUsage = bundle.getString(TXLiveConstants.NET_STATUS_CPU_USAGE, "");
                codecDropCount = bundle.getInt(TXLiveConstants.NET_STATUS_CODEC_DROP_CNT, 0);
                Log.d("look here", "serverIp " + extraInfo1 + " cpuUse " + cpuUsage + " vra " + pushRetryCount + " netSpeed " + fansCount + " videoFps " + onlineCount + " cachesize " + cacheSize + " dropSize " + dropSize + " dropCount " + codecDropCount);

            }

            @Override
            public void onPushEvent(int i, Bundle bundle) {
                // Holds the code of the most recent push event.
                danmuMargin = i;
                Log.d("VideoActivity", "onPushEvent i" + i);
                if (TXLiveConstants.PUSH_EVT_CONNECT_SUCC == i) {
                    Log.d("VideoActivity", "PUSH_EVT_CONNECT_SUCC");
                } else if (TXLiveConstants.PUSH_EVT_PUSH_BEGIN == i) {
                    Log.d("VideoActivity", "PUSH_EVT_PUSH_BEGIN");
                    // With no channel the start-of-push notice is simply not sent, and nothing
                    // here retries it on a later event.
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        // 连接成功后，需要向服务器发送包，确认是否开播
                        MessageLite liveMsg = MessageBuilder.getInstance().buildLivePushNotifyMessage(1);

                        HiloLiveApplication.getInstance().sendMessage(liveMsg, true);
                    }
                } else if (TXLiveConstants.PUSH_EVT_OPEN_CAMERA_SUCC == i) {
                    Log.d("VideoActivity", "PUSH_EVT_OPEN_CAMERA_SUCC");
                } else if (TXLiveConstants.PUSH_ERR_OPEN_CAMERA_FAIL == i) {
                    Log.d("VideoActivity", "PUSH_ERR_OPEN_CAMERA_FAIL");
                } else if (TXLiveConstants.PUSH_ERR_AUDIO_ENCODE_FAIL == i) {
                    Log.d("VideoActivity", "PUSH_ERR_AUDIO_ENCODE_FAIL");
                } else if (TXLiveConstants.PUSH_ERR_MIC_RECORD_FAIL == i) {
                    Log.d("VideoActivity", "PUSH_ERR_MIC_RECORD_FAIL");
                } else if (TXLiveConstants.PUSH_ERR_NET_DISCONNECT == i) {
                    Log.d("VideoActivity", "PUSH_ERR_NET_DISCONNECT");
                } else if (TXLiveConstants.PUSH_ERR_OPEN_MIC_FAIL == i) {
                    Log.d("VideoActivity", "PUSH_ERR_OPEN_MIC_FAIL");
                } else if (TXLiveConstants.PUSH_ERR_UNSUPPORTED_RESOLUTION == i) {
                    Log.d("VideoActivity", "PUSH_ERR_UNSUPPORTED_RESOLUTION");
                } else if (TXLiveConstants.PUSH_ERR_VIDEO_ENCODE_FAIL == i) {
                    Log.d("VideoActivity", "PUSH_ERR_VIDEO_ENCODE_FAIL");
                } else if (TXLiveConstants.PUSH_ERR_SCREEN_CAPTURE_DISTURBED == i) {
                    Log.d("VideoActivity", "PUSH_ERR_SCREEN_CAPTURE_DISTURBED");
                } else if (TXLiveConstants.PUSH_ERR_SCREEN_CAPTURE_UNSURPORT == i) {
                    Log.d("VideoActivity", "PUSH_ERR_SCREEN_CAPTURE_UNSURPORT");
                }
            }

        });
        // The URL is stored only after startPusher has been called, and the camera preview starts
        // last.
        livePusher.startPusher(url);
        pushUrl = url;
        cloudVideoView = (TXCloudVideoView) findViewById(R.id.video_view);
        livePusher.startCameraPreview(cloudVideoView); // 启动相机预览
    }

    //开始播放视频流
    private void startPlay(String url, int type) {
        // The anchor's avatar covers the view until the first I-frame arrives.
        hintView = (ImageView) findViewById(R.id.lady_bg);
        hintView.setVisibility(View.VISIBLE);
        // playInfo must be set before this method is called, because its head URL is read here
        // without a null check.
        String headurl = HiloLiveApplication.getInstance().playInfo.getInfo().getHeadurl();
        AppUtils.loadCircleImage(VideoGameActivity.this, hintView, headurl, R.mipmap.splash_screen_726);
        playVideoView = (TXCloudVideoView) findViewById(R.id.video_view);
        livePlayer = new TXLivePlayer(this);
        playConfig = new TXLivePlayConfig();
        // Cache time is adjusted automatically within 1 to 5 seconds.
        playConfig.setAutoAdjustCacheTime(true);
        playConfig.setMinAutoAdjustCacheTime(1.0f);
        playConfig.setMaxAutoAdjustCacheTime(5.0f);
        livePlayer.setConfig(playConfig);
        livePlayer.setPlayerView(playVideoView);

        livePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int i, Bundle bundle) {
                Log.d("onPlayEvent", " " + i);
                if (TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME == i) {
                    // Hidden once real video is available; later events do not show it again.
                    hintView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
                Log.d("TTT", "11");
                pushRetryCount = bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_BITRATE, 0);//VideoBitrate, AudioBitrate, NetSpeed,NetJitter, VideoFPS,SERVER_IP,CPU_USAGE,CACHE_SIZE,DROP_SIZE
                audioBitrate = bundle.getInt(TXLiveConstants.NET_STATUS_AUDIO_BITRATE, 0);
                onlineCount = bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_FPS, 0);
                fansCount = bundle.getInt(TXLiveConstants.NET_STATUS_NET_SPEED, 0);
                coinCount = bundle.getInt(TXLiveConstants.NET_STATUS_NET_JITTER, 0);

                cacheSize = bundle.getInt(TXLiveConstants.NET_STATUS_CACHE_SIZE, 0);
                dropSize = bundle.getInt(TXLiveConstants.NET_STATUS_DROP_SIZE, 0);
                extraInfo1 = bundle.getString(TXLiveConstants.NET_STATUS_SERVER_IP, "");
                cpuUsage = bundle.getString(TXLiveConstants.NET_STATUS_CPU_USAGE, "");
                codecDropCount = bundle.getInt(TXLiveConstants.NET_STATUS_CODEC_DROP_CNT, 0);
                Log.d("look here", "serverIp " + extraInfo1 + " cpuUse " + cpuUsage + " vra " + pushRetryCount + " netSpeed " + fansCount + " videoFps " + onlineCount + " cachesize " + cacheSize + " dropSize " + dropSize + " dropCount " + codecDropCount);

            }
        });
        // 播放主播视频
        if (type == 1) {
            livePlayer.startPlay(url, 1);
        } else {
            livePlayer.startPlay(url, 0);
        }
    }

    private void initShareDialog() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // This callback only fires when the activity's onActivityResult passes the result on to
        // callbackManager.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("VideoActivity", result.toString());
                Toast.makeText(VideoGameActivity.this, getString(R.string.room_share_screenshot_success), Toast.LENGTH_LONG).show();

                // The share chat message is sent only if a channel is available; the daily-task
                // record below is written either way.
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    MessageLite message = MessageBuilder.getInstance().buildRoomChatMessage(roomId, "share anchor", 9);
                    HiloLiveApplication.getInstance().sendMessage(message, false);
                }
                try {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // Formatting to yyyy-MM-dd and parsing back gives midnight of the current
                        // day in the default time zone, so every share that day looks up the same
                        // lastUpdateDate. If parsing fails, date keeps the current time and the
                        // lookup never matches an earlier row.
                        date = sdf.parse(sdf.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // unique() throws when more than one row matches uid, day and task, so a
                    // duplicate makes this block jump to the catch and skips the CHECK_TASK
                    // broadcast. A row that already exists is left as it is, so a second share on
                    // the same day does not raise its progress.
                    UserDailyTasks shareTask = (UserDailyTasks) HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().currentSeq), UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0008")).unique();
                    if (shareTask == null) {
                        Log.d("look here", "share task is null");
                        shareTask = new UserDailyTasks();
                        // A new record starts with progress 1 and not completed, keyed by the same
                        // midnight value used in the lookup.
                        shareTask.setLastUpdateDate(date.getTime());
                        shareTask.setUid(HiloLiveApplication.getInstance().currentSeq);
                        shareTask.setCompleted(0);
                        shareTask.setTaskId("T0008");
                        shareTask.setProgress(1);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(shareTask);
                    }
                    // This is sent whether the record was just inserted or already existed.
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(new Intent("CHECK_TASK"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {
                Log.d("VideoActivity", "ShareDialog register cancel.");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("VideoActivity", e.getLocalizedMessage());
                Toast.makeText(VideoGameActivity.this, getString(R.string.room_fail_to_share_as_facebook), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void requestScreenCapture() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Screen capture through MediaProjection needs API 21. Below that no request is made and
        // isMuted is reset to false.
        if (Build.VERSION.SDK_INT >= 21) {
            // The result comes back through onActivityResult with request code 18.
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 18);
        } else {
            isMuted = false;
            Log.d("look here", "requestCapturePermission mScreenShot " + isMuted);
        }

    }


}
