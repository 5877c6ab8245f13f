package com.torrizo.hilolive.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.bumptech.glide.g_2;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.fishgame.Fish;
import com.torrizo.hilolive.ui.fishgame.FishBundle;
import com.torrizo.hilolive.ui.fishgame.FishhookView;
import com.torrizo.hilolive.utils.GiftAnimManager;
import com.facebook.CallbackManager;
import com.google.protobuf.MessageLite;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.Tencent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Room screen used both by a pusher (isPushing) and by a viewer. onStart and onStop pair the wake
 * lock, the local receivers and the ping timer, and the fish game is driven by FishBundle events.
 */
public class VideoGameActivity extends BaseActivity implements WbShareCallback {

    ImageButton imageButton;
    String pushUrl;
    TXLivePlayConfig livePlayConfig;
    TXLivePlayer livePlayer;
    TXLivePushConfig livePushConfig;
    TXLivePusher livePusher;
    TXCloudVideoView cloudVideoView;
    Timer pingTimer;
    CallbackManager callbackManager;
    ImageView imageView;
    FishGameFragment fishGameFragment;
    PowerManager.WakeLock wakeLock;

    //当前游戏类型
    int currentGame = 0;

    //用户登录房间索引
    int roomId;

    boolean isPushing = false;
    boolean started = false;
    /**
     * switchGame runs in onStart only while this is 1.
     */
    int gamePanelState = 1;
    boolean exiting = false;

    // 定时 ping 上报的房间参数
    int audioBitrate = 0;
    int onlineCount = 0;
    int fansCount = 0;
    int coinCount = 0;
    int cacheSize = 0;
    int dropSize = 0;
    int retryCount = 0;
    String extraInfo1 = "";
    String cpuUsage = "";
    int codecDropCount = 0;
    String extraText = "";

    LinkedList<Fish> fishEventQueue = new LinkedList<>();

    TXCloudVideoView playVideoView;
    private PopupWindow bankerPopup;

    private Snackbar snackbar;
    private BroadcastReceiver gameEndedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    public List<Integer> giftIds = null;
    String pendingRoomCode = null;
    CountDownTimer countDownTimer;

    /**
     * The "res" extra holds the game code, passed straight to switchGame.
     */
    private BroadcastReceiver changeGameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int game = (int) intent.getExtras().get("res");
            switchGame(game);
        }
    };

    public FishhookView fishhookView;
    private BroadcastReceiver checkTaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBoxButton();
        }
    };
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recordDailyTask();
        }
    };

    //保存定时任务进度使用
    int retryRemain;

    private BroadcastReceiver followRelationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // followRelationLoaded is set only after the list has been stored.
            followRelations = intent.getIntegerArrayListExtra("relations");
            followRelationLoaded = true;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("test", "onStart: done");

        // isMuted stays true while the activity is started and is set back to false in onStop.
        HiloLiveApplication.getInstance().isMuted = true;
        // Any failure in the steps below is only logged, and every step after it in onStart is
        // skipped.
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Held while the activity is started. onStop releases it and each onStart takes a new
            // one.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
            wakeLock.acquire();

            if (isPushing) {
                // After more than 50 s without a sync the push is treated as ended. The pusher is
                // torn down, the server gets notify code 4, and the ended popup is shown instead
                // of resuming.
                if (System.currentTimeMillis() > HiloLiveApplication.getInstance().lastSyncTime + 50000) {
                    livePusher.stopCameraPreview(true);
                    livePusher.stopPusher();
                    livePusher.setPushListener(null);

                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        MessageLite message = MessageBuilder.getInstance().buildLivePushNotifyMessage(4);
                        HiloLiveApplication.getInstance().sendMessage(message, true);
                    }

                    showLiveEndedPopup();
                } else {
                    cloudVideoView.onResume();
                    livePusher.resumePusher();
                }
            } else {
                if (livePlayer.isPlaying() == false) {
                    livePlayer.resume();
                }

                // currentGame 0 means no game chosen yet, so the intent's game_type is used, which
                // is itself 0 when absent. switchGame runs only while gamePanelState is 1.
                if (currentGame == 0) {
                    int code = getIntent().getIntExtra("game_type", 0);
                    Log.d("game_type", code + "");
                    currentGame = code;
                    if (1 == gamePanelState) {
                        switchGame(code);
                    }
                } else {
                    if (1 == gamePanelState) {
                        switchGame(currentGame);
                    }
                }
            }

            // Every receiver registered here must also be unregistered in onStop;
            // LocalBroadcastManager keeps delivering to it until then.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("DEAL_CARD");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(cardShowReceiver, intentFilter);

            IntentFilter filter2 = new IntentFilter();
            filter2.addAction("CHIP_IN_CATION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(chipFlyReceiver, filter2);

            IntentFilter filter3 = new IntentFilter();
            filter3.addAction("GAME_STAUTS_CHANGE");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(gameSwitchReceiver, filter3);

            IntentFilter filter4 = new IntentFilter();
            filter4.addAction("MESSAGE_ARRIVE_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(messageReceiver, filter4);

            IntentFilter filter5 = new IntentFilter();
            filter5.addAction("TIMER_TASK_COMPLETED");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(taskDoneReceiver, filter5);

            IntentFilter filter6 = new IntentFilter();
            filter6.addAction("BALANCE_NOT_ENOUGH");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(balanceNotEnoughReceiver, filter6);

            IntentFilter filter7 = new IntentFilter();
            filter7.addAction("SCREEN_CAPTURE");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(screenshotReceiver, filter7);

            IntentFilter filter8 = new IntentFilter();
            filter8.addAction("LOGIN_ROOM_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(loginRoomReceiver, filter8);

            IntentFilter filter9 = new IntentFilter();
            filter9.addAction("GAME_ENDED");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(gameEndedReceiver, filter9);

            IntentFilter filter10 = new IntentFilter();
            filter10.addAction("GAME_START_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(gameMessageReceiver, filter10);

            IntentFilter filter11 = new IntentFilter();
            filter11.addAction("DAILY_TASK_ANIMATE");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(coinAnimationReceiver, filter11);

            IntentFilter filter12 = new IntentFilter();
            filter12.addAction("CHECK_TASK");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(checkTaskReceiver, filter12);

            IntentFilter filter13 = new IntentFilter();
            filter13.addAction("CHANGE_GAME");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(changeGameReceiver, filter13);

            IntentFilter filter14 = new IntentFilter();
            filter14.addAction("WX_SHARE_SUCCESS");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(connectivityReceiver, filter14);

            IntentFilter filter15 = new IntentFilter();
            filter15.addAction("PUSH_END");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(liveResultReceiver, filter15);

            IntentFilter filter16 = new IntentFilter();
            filter16.addAction("GET_USERINFO_HOMEPAGE");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(userInfoReceiver, filter16);

            IntentFilter filter17 = new IntentFilter();
            filter17.addAction("GET_FOLLOW_RELATION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(followRelationReceiver, filter17);

            g_2.a(this).c();

            // A viewer joins the room given by the intent's roomId (0 when absent). A pusher uses
            // msgCounter as the room and asks for its game data instead.
            if (!isPushing) {
                roomId = getIntent().getIntExtra("roomId", 0);
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    MessageLite messageToSend = MessageBuilder.getInstance().buildUserLoginRoomMessage(roomId);
                    HiloLiveApplication.getInstance().sendMessage(messageToSend, false);
                }

                startTaskTimer();
            } else {
                roomId = HiloLiveApplication.getInstance().msgCounter;
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    MessageLite messageToSend = MessageBuilder.getInstance().buildRoomGameDataMessage(roomId);
                    HiloLiveApplication.getInstance().sendMessage(messageToSend, false);
                }
            }

            //开始每5秒时请ping
            pingTimer = new Timer(true);
            // Runs on the timer's own thread, first after 1 s and then every 5 s, until onStop
            // cancels it. Each onStart creates a new timer, so the cancel in onStop is what keeps
            // two timers from running at once.
            pingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("PingRoomMessage", "send ping");
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        if (isPushing == false) {
                            // A viewer with no sync for over 20 s logs into the room again; the
                            // ping below is still sent on the same tick.
                            if (System.currentTimeMillis() > HiloLiveApplication.getInstance().lastSyncTime + 20000) {
                                MessageLite messageToSend = MessageBuilder.getInstance().buildUserLoginRoomMessage(roomId);
                                HiloLiveApplication.getInstance().sendMessage(messageToSend, false);
                            }
                        } else {
                            // A pusher with no sync for over 15 s asks for the room game data
                            // again. It also restarts the pusher with pushUrl, but only when
                            // danmuMargin is -1307.
                            if (System.currentTimeMillis() > HiloLiveApplication.getInstance().lastSyncTime + 15000) {
                                if (danmuMargin == -1307 && livePusher != null) {
                                    livePusher.startPusher(pushUrl);
                                }
                                MessageLite messageToSend = MessageBuilder.getInstance().buildRoomGameDataMessage(roomId);
                                HiloLiveApplication.getInstance().sendMessage(messageToSend, false);
                            }
                        }

                        // Sends whatever the report fields hold at this moment. They are written
                        // on other paths and read here from the timer thread.
                        MessageLite messageToSend = MessageBuilder.getInstance().buildRoomPingMessage(audioBitrate, onlineCount, fansCount,
                                coinCount, cacheSize, dropSize, retryCount, codecDropCount, extraInfo1, cpuUsage, extraText);
                        HiloLiveApplication.getInstance().sendMessage(messageToSend, false);
                    }
                }
            }, 1000, 5000);

            startTaskTimer();
            updateBoxButton();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("test", "onResume: done");
        if (giftIds.size() > 0) giftIds.clear();

        // Registered on every resume and unregistered in onStop along with the receivers from
        // onStart.
        IntentFilter filter18 = new IntentFilter();
        filter18.addAction("CONNECT_SERVICE_FAIL");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(connectFailReceiver, filter18);

        refreshImSessions();
    }

    @Override
    protected void onStop() {
        HiloLiveApplication.getInstance().isMuted = false;

        if (wakeLock != null)
            wakeLock.release();

        // close render
        if (isPushing) {
            cloudVideoView.onPause();
            livePusher.pausePusher();
        } else {
            livePlayer.pause();
        }

        g_2.a(this).b();

        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(cardShowReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(chipFlyReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(gameSwitchReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(taskDoneReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(balanceNotEnoughReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(screenshotReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(loginRoomReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(gameEndedReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(gameMessageReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(coinAnimationReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(checkTaskReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(changeGameReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(connectivityReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(liveResultReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(connectFailReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(followRelationReceiver);

        if (pingTimer != null)
            pingTimer.cancel();

        //如果定时任务有待保存，保存定时任务进度保存
        if(pendingRoomCode != null) {
            countDownTimer.cancel();
            countDownTimer = null;

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            try {
                date = format.parse(format.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SharedPreferences sharedPreferences = HiloLiveApplication.getInstance().getSharedPreferences("task", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The key is today's date as yyyy-MM-dd, an underscore, then the room code, so each
            // day's progress is kept apart. The value is the remaining count in retryRemain.
            editor.putInt(format.format(new Date()) +"_" +  pendingRoomCode, retryRemain);
            // commit writes synchronously, so the progress is stored before onStop returns.
            editor.commit();
        }
        super.onStop();
    }

    int danmuMargin;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to callbackManager first, whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Request 18 with RESULT_OK hands the returned data to FloatWindowsService and starts it.
        // The early return on null data applies only to request 18.
        if (requestCode == 18) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                FloatWindowsService.setResultData(data);
                floatWindowIntent = new Intent(getApplicationContext(), FloatWindowsService.class);
                startService(floatWindowIntent);
            }
        }
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_QQ_SHARE) {
            Tencent tencent = HiloLiveApplication.getInstance().tencentApi;
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    Intent floatWindowIntent;

    /**
     * Fish game events from EventBus, delivered on the main thread. Codes 1 to 4 are handled and
     * any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(FishBundle bundle) {
        Log.d("buyushijian", "onMoonEvent: " + bundle.getCode());
        // Code 4 ends a round: the hook drops its fishes and retracts, then code 5 is posted on
        // the bus.
        if (bundle.getCode() == 4) {
            //清除鱼钩状态
            fishhookView.hooked = false;
            fishhookView.retracting = true;
            fishhookView.hookedFishes.clear();
            EventBus.getDefault().post(new FishBundle(5));
        }
        if (bundle.getCode() == 3) {
            List<Fish> hookedFishes = bundle.getFishes();
            fishhookView.setHookedFishes(hookedFishes);
        }
        if (bundle.getCode() == 1) {
            //动画开始事件,直接让钩子甩线
            fishhookView.startCast();
        }

        // Code 2 turns the catch counts into one Fish per caught fish. They are grouped by type in
        // this fixed order: yellowfish (5), shark (0), rudd (3), stripfish (2), coralfish (4),
        // sequoia (1). For example, 2 yellowfish and 1 shark give [5, 5, 0]. Counts of zero or
        // below add nothing.
        if (bundle.getCode() == 2) {
            //进入收杆状态
            Protocol.FishResult result = bundle.getResult();
            fishEventQueue.clear();
            int ray = result.getYellowfish();
            if (ray > 0) {
                for (int i = 0; i < ray; i++) {
                    fishEventQueue.add(new Fish(5));
                }
            }
            int shark = result.getShark();
            if (shark > 0) {
                for (int i = 0; i < shark; i++) {
                    fishEventQueue.add(new Fish(0));
                }
            }
            int head = result.getRudd();
            if (head > 0) {
                for (int i = 0; i < head; i++) {
                    fishEventQueue.add(new Fish(3));
                }
            }
            int butterfly = result.getStripfish();
            if (butterfly > 0) {
                for (int i = 0; i < butterfly; i++) {
                    fishEventQueue.add(new Fish(2));
                }
            }
            //珊瑚鱼
            int coral = result.getCoralfish();
            if (coral > 0) {
                for (int i = 0; i < coral; i++) {
                    fishEventQueue.add(new Fish(4));
                }
            }
            //千年杉
            int sequoia = result.getSequoia();
            if (sequoia > 0) {
                for (int i = 0; i < sequoia; i++) {
                    fishEventQueue.add(new Fish(1));
                }
            }

            if (fishEventQueue.size() == 0) {
                //没有钓到鱼时直接发出结束事件
                EventBus.getDefault().post(new FishBundle(4));
            }
            // The fish view takes the hook's x before its fish list. Both views get this same list
            // object, which the next code 2 event clears and refills.
            fishGameFragment.fishView.hookX = fishhookView.hookX;
            fishGameFragment.fishView.setFishes(fishEventQueue);
            //钓鱼结果入列,辅助画布
            fishhookView.setRetractFishes(fishEventQueue);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        HiloLiveApplication.getInstance().soundEnabled = false;
        HiloLiveApplication.getInstance().anchorUserInfo = null;
        GiftAnimManager.release();

        // Only a viewer's player is stopped here; the pusher is stopped in onKeyDown or in
        // onStart's stale-push branch.
        if (!isPushing) {
            if (livePlayer != null) {
                livePlayer.stopPlay(true); // true 代表清除最后一帧画面
                playVideoView.onDestroy();
            }
        }

        if (bankerPopup != null && bankerPopup.isShowing()) {
            bankerPopup.dismiss();
            bankerPopup = null;
        }

        if (HiloLiveApplication.getInstance().tencentApi != null) {
            HiloLiveApplication.getInstance().tencentApi.releaseResource();
        }

        // Unregistered through the activity context, not LocalBroadcastManager, so it must match a
        // registration made through the context.
        unregisterReceiver(networkChangeReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPushing) {
                // A pusher's first Back only shows the snackbar and consumes the key. A Back
                // pressed while it is shown goes on to end the push.
                if (snackbar.isShown()) {

                } else {
                    snackbar.show();
                    return true;
                }
            }

            // Same teardown and notify code 4 as a stale push in onStart; exiting is set before
            // the pusher is stopped.
            if (isPushing) {
                exiting = true;
                livePusher.stopCameraPreview(true);
                livePusher.stopPusher();
                livePusher.setPushListener(null);

                //通知服务器端直播已经停止
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    MessageLite message = MessageBuilder.getInstance().buildLivePushNotifyMessage(4);
                    HiloLiveApplication.getInstance().sendMessage(message, true);
                }
            } else {
                if (livePlayer != null) {
                    livePlayer.stopPlay(true); // true 代表清除最后一帧画面
                    livePlayer.setPlayListener(null);
                }

                //通知服务器端用户断开连接
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    MessageLite messageToSend = MessageBuilder.getInstance().buildUserLogoutRoomMessage(roomId);
                    HiloLiveApplication.getInstance().sendMessage(messageToSend, false);
                }
            }
            finish();           // 销毁清除当前activity
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys always adjust the music stream, with a sound and the on-screen UI, and
            // are consumed so the default handling does not run.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
