package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.UserDailyTasksDao;
import com.torrizo.hilolive.databean.TanMuVo;
import com.torrizo.hilolive.databean.UserDailyTasks;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.adapter.SessionListAdapter;
import com.torrizo.hilolive.ui.customviews.InputTextDialog;
import com.torrizo.hilolive.ui.fishgame.Fish;
import com.torrizo.hilolive.ui.fishgame.FishhookView;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.ScreenUtils;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Live room screen with the game panels. It plays the stream for viewers and pushes it for the
 * anchor, and reacts to room events that arrive as local broadcasts. It implements WbShareCallback
 * so that Weibo share results come back here.
 */
public class VideoGameActivity extends BaseActivity implements WbShareCallback {
    private static VideoGameActivity current;
    RelativeLayout.LayoutParams gameAreaLayoutParams;
    ImageButton closeButton;
    ImageButton chatButton;
    ImageButton audioButton;
    ImageButton emojiButton;
    ImageButton shareButton;
    ImageButton diamondButton;
    ImageView gameButton;
    ImageView gameeleButton;
    ImageView cowGameButtton;
    ImageView fishGameButtton;
    ImageView coinView;
    TextView countText;
    TextView countdownText;
    ImageView bannerView;
    ImageView go_coin;
    View maskView;
    Timer timer;
    FragmentManager fragmentManager;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    AlertDialog exitDialog;
    Bitmap screenshotBitmap;
    Intent floatWindowIntent;
    String pushUrl;
    ImageView cowPlayerCard21;
    ImageView cowPlayerCard22;
    ImageView cowPlayerCard23;
    ImageView cowPlayerCard24;
    ImageView cowPlayerCard25;
    ImageView cowPlayerCard26;
    ImageView cowPlayerCard27;
    ImageView cowPlayerCard28;
    ImageView cowPlayerCard29;
    ImageView cowPlayerCard210;
    ImageView cowPlayerCard_keimen;
    ImageView cowPlayerCard_keimen1;
    ImageView cowPlayerCardImago1;
    ImageView cowPlayerCard_keimen2;
    ImageView cowPlayerCardImago2;
    ImageView cowPlayerCard_keimen3;
    ImageView cowPlayerCardImago3;
    ImageView cowPlayerCard_keimen4;
    ImageView cowPlayerCardImago4;
    ImageView cowCoinWin11;
    ImageView cowCoinWin12;
    ImageView cowCoinWin13;
    ImageView cowCoinWin14;
    ImageView backButton;
    ImageView avatarView;
    ImageView hintView;
    WbShareHandler shareHandler;
    public FishhookView fishhookView;
    ImageView cardView1;
    ImageView cardView2;
    ImageView cardView3;
    ImageView cardView4;
    ImageView cardView5;
    ImageView keimenCoin;
    ImageView puiCoin;
    ImageView coinWin;
    ImageView cowPlayerCard1;
    int danmuMargin;
    private PopupWindow bankerPopup;
    private PopupWindow sharePopup;
    private AlertDialog screenshotDialog;
    private LinearLayout chatPanel;
    private Snackbar snackbar;
    ImageView bonusImageBa;
    ImageView bonusImageBb;
    LottieAnimationView animView;
    public ImageView chipTargetView;
    LinearLayout infoPanel;
    LinearLayout bottomBar;
    ImageView cornerViewBj;
    ImageView cornerViewBk;
    SessionListAdapter sessionAdapter;
    ListView messageList;
    ArrayList<Integer> relationIds;
    PowerManager.WakeLock wakeLock;
    TranslateAnimation sessionPanelShowAnim;
    TranslateAnimation sessionPanelHideAnim;
    CountDownTimer countDownTimer;
    AlertDialog anchorEndDialog;
    private InputTextDialog inputDialog;
    private LinearLayout sessionCancel;
    private PopupWindow settingsPopup;
    private PopupWindow endedPopup;
    TXLivePushConfig pushConfig;
    TXLivePusher livePusher;
    TXCloudVideoView cloudVideoView;
    TXCloudVideoView playVideoView;
    TXLivePlayConfig playConfig;
    TXLivePlayer livePlayer;
    SangGongFragment sangGongFragment;
    SangGongBankerFragment sangGongBankerFragment;
    CowGamesFragment cowGamesFragment;
    CowBankerFragment cowBankerFragment;
    HiloFragment hiloFragment;
    FishGameFragment fishGameFragment;
    GiftSelectorFragment giftDialog;
    RoomButtomFragemnt roomButtomFragemnt;
    int roomId;
    boolean isPlaying;
    RelativeLayout rootLayout;
    RelativeLayout gameArea;
    boolean isPushing = false;
    boolean cowGameFlag = false;
    int gamePanelState = 1;
    GiftDialogFragment stateHolder = new GiftDialogFragment();
    int retryCount = 0;
    private boolean hasHeaderItem = false;
    private Map<Integer, Integer> giftIconMap = new HashMap<>();
    private Map<Integer, Integer> giftPriceMap = new HashMap<>();
    private List<TanMuVo> tanMuList = new ArrayList<>();
    private List<View> floatingViews = new ArrayList<>();
    private int danmuCount = 0;
    private int danmuOffset = 0;
    boolean isMuted = false;
    long lastClickTime = 0L;
    boolean exiting = false;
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
    String extraText = "";
    LinkedList<Fish> fishEventQueue = new LinkedList<>();
    public List<Integer> giftIds = null;
    public boolean isGiftPanelShown = false;
    public int selectedGiftIndex = 0;
    private boolean hasSystemSession = false;
    private boolean allowAllMessages = false;
    private boolean isPaused = false;
    /**
     * Only a completed QQ share counts toward the daily task. Errors and cancels are just logged.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Log.d("qfberry3", "onComplete: qq分享完成");
            recordDailyTask();
        }

        @Override
        public void onError(UiError uiError) {
            Log.d("qfberry3", "onComplete: qq分享失败");

        }

        @Override
        public void onCancel() {
            Log.d("qfberry3", "onComplete: qq分享取消");

        }
    };
    int shareType = 0;
    String pendingRoomCode = null;
    String pendingTaskId = null;

    // 筹码从屏幕位置飞向目标筹码视图的动画
    private BroadcastReceiver chipFlyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Screen coordinates of the point where the chip should land. A missing extra gives 0.
            int chipx = intent.getIntExtra("chipAbsoluteX", 0);
            int chipy = intent.getIntExtra("chipAbsoluteY", 0);

            final ImageView chip = new ImageView(VideoGameActivity.this);
            // The chip artwork depends on pingCounter. Values 1 and 4 pick a chip image by
            // denomination; any other value shows the plain coin. Only the five listed
            // denominations map to a chip image.
            if (HiloLiveApplication.getInstance().pingCounter == 1 || HiloLiveApplication.getInstance().pingCounter == 4) {
                int chipValue = intent.getIntExtra("chipValue", 0);
                if (chipValue == 100)
                    chip.setImageResource(R.mipmap.icon_chip_0_normal);
                else if (chipValue == 1000)
                    chip.setImageResource(R.mipmap.icon_chip_1_normal);
                else if (chipValue == 10000)
                    chip.setImageResource(R.mipmap.icon_chip_2_normal);
                else if (chipValue == 100000)
                    chip.setImageResource(R.mipmap.icon_chip_3_normal);
                else if (chipValue == 1000000)
                    chip.setImageResource(R.mipmap.icon_chip_4_normal);
            } else chip.setImageResource(R.mipmap.icon_coin);

            // This stays at {0, 0} when chipTargetView is null, so the chip then starts at the
            // top-left of the screen.
            int[] chipViewLocation = {0, 0};

            chip.setVisibility(View.VISIBLE);

            if (chipTargetView == null) {
                Log.e("linmu", "mChip= null");
            } else {
                chipTargetView.getLocationOnScreen(chipViewLocation);
            }

            int size = AppUtils.dpToPx(VideoGameActivity.this, 20.0F);
            ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            // getLocationOnScreen counts the status bar, but the margin is measured inside
            // rootLayout, so the bar's height is taken off the top margin.
            lp.setMargins(chipViewLocation[0], chipViewLocation[1] - ScreenUtils.getStatusBarHeight(VideoGameActivity.this), 0, 0);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(lp);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            rootLayout.addView(chip, rlp);


            // Passing false lets each child animation keep its own interpolator.
            AnimationSet animationSet = new AnimationSet(false);
            // Both points are screen coordinates, so the status bar offset cancels out. For
            // example, a target at (300, 800) and a landing point at (100, 1200) give a move of
            // (-200, +400) pixels.
            int offsetX = chipx - chipViewLocation[0];
            int offsetY = chipy - chipViewLocation[1];
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, offsetX,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, offsetY);
            translateAnimation.setDuration(200);


            translateAnimation.setInterpolator(new DecelerateInterpolator());
            // This holds the chip at the landing point until it is removed, instead of letting it
            // jump back to the start.
            translateAnimation.setFillAfter(true);
            animationSet.addAnimation(translateAnimation);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The removal is posted rather than done here, because onAnimationEnd runs
                    // inside the drawing pass of the layout.
                    rootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            rootLayout.removeView(chip);
                        }
                    });
                }
            });

            chip.setAnimation(animationSet);
            animationSet.startNow();

        }
    };

    private BroadcastReceiver loginRoomReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The extras are cast without a null check. Rescode 201 counts as a successful login;
            // any other code ends playback for this room.
            Protocol.CUserLoginRoomRes resMsg = (Protocol.CUserLoginRoomRes) bundle.get("LoginRoomRes");
            if (201 != resMsg.getRescode()) {
                if (livePlayer != null) {
                    livePlayer.stopPlay(true);
                    livePlayer.setPlayListener(null);
                }

                // The popup appears 100 ms after the player has been stopped.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLiveEndedPopup();

                    }
                }, 100);
            }
        }
    };

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            // The extras are cast without a null check, so "res" must be present.
            Protocol.CUserMessageNotify res = (Protocol.CUserMessageNotify) bundle.get("res");
            String notify = intent.getStringExtra("message");
            int type = res.getMsgtype();
            // Without user info nothing below runs, including the end-of-live message.
            if (res.getInfo() != null) {
                Log.d("qfberry", "onReceive: 消息类型" + type);
                if (1 == type) { // 聊天弹幕
                    if (HiloLiveApplication.getInstance().currentSeq == res.getInfo().getUid()) {
                        Log.d("MESSAGE_CHATTANMU:", "MESSAGE_CHATTANMU nickname: " + res.getInfo().getNickname().toStringUtf8());
                        Log.e("facebookissue", "CHATTANMU");
                        // Only the user's own messages update the cached diamond balance.
                        // BALANCE_CHANGE tells listeners to refresh it.
                        HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(res.getInfo().getDiamond()).build();
                        Intent intent1 = new Intent("BALANCE_CHANGE");
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
                    }
                    String text = res.getInfo().getNickname().toStringUtf8() + ":" + notify;

                    showDanmu(text, res, type);
                } else if (6 == type) { // 分享，记录每日任务 T0007
                    try {
                        if (HiloLiveApplication.getInstance().currentSeq == res.getInfo().getUid()) {
                            // Formatting and then parsing drops the time of day, so today holds
                            // local midnight. That value is the date key for today's task rows.
                            Date today = new Date();
                            SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                today = sdfDay.parse(sdfDay.format(today));     //截取时间的day部分
                            } catch (ParseException exMap) {
                                exMap.printStackTrace();
                            }

                            // unique() throws if several rows match; the outer catch absorbs that.
                            UserDailyTasks userDailyTask = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                    .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().currentSeq)
                                            , UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime())
                                            ,UserDailyTasksDao.Properties.taskId.eq("T0007")).unique();
                            if (userDailyTask == null) {
                                UserDailyTasks task1 = new UserDailyTasks();
                                task1.setLastUpdateDate(today.getTime());
                                task1.setUid(HiloLiveApplication.getInstance().currentSeq);
                                task1.setCompleted(0); //未完成
                                task1.setTaskId("T0007");
                                task1.setProgress(1);
                                HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(task1);
                            }else{
                                //避免重复累计
                                if(userDailyTask.getProgress() == 1 && userDailyTask.getCompleted() == 1){
                                    //do nothing
                                }else {
                                    // A row already at progress 1 and completed is left as it is.
                                    // Any other row for today is set to progress 1, so repeated
                                    // shares on the same day never raise it.
                                    userDailyTask.setProgress(1);
                                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().update(userDailyTask);
                                }
                            }
                            // This is sent for every own share, whether or not the row changed.
                            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(new Intent("CHECK_TASK"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("look here", "taskid ");
                    }

                } else if (4 == type) { // 礼物
                    Log.d("MESSAGE_GIFT", "in MESSAGE_GIFT");

                    try {

                        // 如果是自己发送的礼物
                        if (HiloLiveApplication.getInstance().currentSeq == res.getInfo().getUid()) {

                            Log.d("MESSAGE_GIFT", "1");
                            Date today = new Date();
                            // The gift counter lives in the "task" preferences under the formatted
                            // day plus "_SEND_GIFT_NUM", so it starts again at 0 on each local
                            // day.
                            SharedPreferences sharedPreferences = HiloLiveApplication.getInstance().getSharedPreferences("task",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");

                            // This is read before today is truncated. The key depends only on the
                            // formatted day, so it matches the key written below.
                            int currentTime = sharedPreferences.getInt(sdfDay.format(today) + "_SEND_GIFT_NUM",0);      //今日送礼次数

                            try {
                                today = sdfDay.parse(sdfDay.format(today));     //截取时间的day部分
                            } catch (ParseException exMap) {
                                exMap.printStackTrace();
                            }
                            //如果发送礼物次数超过10次，不再计入数据库
                            if(currentTime < 11) {
                                // The stored count stops at 11. The eleventh gift is counted but
                                // falls through every branch below, and later gifts that day
                                // change nothing.
                                currentTime++;
                                editor.putInt(sdfDay.format(today) + "_SEND_GIFT_NUM",currentTime);
                                // commit() writes synchronously, so the new count is stored before
                                // any task row changes.
                                editor.commit();

                                //记录每日任务
                                UserDailyTasks item = new UserDailyTasks();
                                item.setUid(HiloLiveApplication.getInstance().currentSeq);
                                item.setCompleted(0);   //未完成
                                item.setLastUpdateDate(today.getTime());

                                // Progress always equals the day's gift count. For example, the
                                // third gift gives a count of 3: T0014 and T0015 get progress 3,
                                // and T0013 stays at 1.
                                if (1 >= currentTime) { //首次送礼：同时记录 T0013, T0014, T0015
                                    item.setTaskId("T0013");
                                    item.setProgress(currentTime);
                                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(item);
                                    item.setTaskId("T0014");
                                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(item);
                                    item.setTaskId("T0015");
                                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(item);
                                } else if (3 >= currentTime) { //更新 T0014, T0015
                                    UserDailyTasks userDailyTask = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                            .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().currentSeq)
                                                    , UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime())
                                                    ,UserDailyTasksDao.Properties.taskId.eq("T0014")).unique();
                                    // The row is inserted when it is absent, so a day whose first
                                    // gift left no row still gets one here.
                                    if (userDailyTask == null) {
                                        item.setTaskId("T0014");
                                        item.setProgress(currentTime);
                                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(item);
                                    }else{
                                        userDailyTask.setProgress(currentTime);
                                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTask);
                                    }
                                    userDailyTask = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                            .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().currentSeq)
                                                    , UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime())
                                                    ,UserDailyTasksDao.Properties.taskId.eq("T0015")).unique();
                                    if (userDailyTask == null) {
                                        item.setTaskId("T0015");
                                        item.setProgress(currentTime);
                                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(item);
                                    }else{
                                        userDailyTask.setProgress(currentTime);
                                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTask);
                                    }
                                } else if (10 >= currentTime) { //仅T0015
                                    // From the fourth to the tenth gift only T0015 keeps counting.
                                    UserDailyTasks userDailyTask = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                            .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().currentSeq)
                                                    , UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime())
                                                    ,UserDailyTasksDao.Properties.taskId.eq("T0015")).unique();
                                    if (userDailyTask == null) {
                                        item.setTaskId("T0015");
                                        item.setProgress(currentTime);
                                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(item);
                                    }else{
                                        userDailyTask.setProgress(currentTime);
                                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTask);
                                    }
                                }
                            }

                            Log.d("facebookissue", "GIFT");
                            // The balance is refreshed for every own gift, including those past
                            // the daily count limit.
                            HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(res.getInfo().getDiamond()).build();
                            Intent intent1 = new Intent("BALANCE_CHANGE");
                            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
                            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(new Intent("CHECK_TASK"));

                        }

                        // 本房间内他人送出的礼物
                        try {
                            Log.d("MESSAGE_GIFT", "2");
                            // Only gifts from other users in this room reach onUserMessage; the
                            // user's own gifts are skipped here.
                            if (roomId == res.getRoomid()) {

                                if(HiloLiveApplication.getInstance().currentSeq != res.getInfo().getUid()) {
                                    Log.e("MESSAGE_GIFT", "getGiftid： " + res.getGiftid());

                                    onUserMessage("测试用户",
                                            giftIconMap.get(res.getGiftid()), res);


                                }
                            }
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }



                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    // 其他房间送给自己的礼物，以弹幕广播
                    if (res.getRoomid() != roomId && res.getTouid() == HiloLiveApplication.getInstance().currentSeq && res.getGiftid() != 0) {
                        Log.d("look here", "broadcast gift " + res.getRoomid() + " send uid" + res.getFromuid());
                        String text = " 送了 " + res.getAnchorinfo().getNickname().toStringUtf8() + getGiftSuffix(res.getGiftid());
                        showDanmu(text, res, type);
                    }

                } else if (2 == type) {
                    Log.d("qfberry", "onReceive: 登录" + res.getInfo().toString() );
                    if (HiloLiveApplication.getInstance().currentSeq == res.getInfo().getUid()) {
                        // Types 2 and 3 both store the info as anchorUserInfo when it is the
                        // user's own. Only type 3 also shows a danmu.
                        HiloLiveApplication.getInstance().anchorUserInfo= res.getInfo();
                    }
                } else if (10 == type) {
                    showDanmu(notify, res, type);
                } else if (3 == type) {
                    Log.d("qfberry", "onReceive: 登录" + res.getInfo().toString());
                    if (HiloLiveApplication.getInstance().currentSeq == res.getInfo().getUid()) {
                        HiloLiveApplication.getInstance().anchorUserInfo = res.getInfo();
                    }
                    showDanmu(notify, res, type);
                } else if (5 == type) { // 主播结束直播
                    // 仅处理当前房间的消息
                    if (res.getRoomid() == roomId) {
                        if (!HiloLiveApplication.getInstance().isVip) {
                            // 观众：停止播放并提示直播已结束
                            if (livePlayer != null) {
                                // stopPlay(true) also clears the last frame. Removing the listener
                                // stops further player callbacks.
                                livePlayer.stopPlay(true);
                                livePlayer.setPlayListener(null);
                            }
                            showLiveEndedPopup();
                        } else {
                            // 主播：不是主动退出时，停止推流并展示本场结果
                            if (HiloLiveApplication.getInstance().isVip && !exiting) {
                                livePusher.stopCameraPreview(true);
                                livePusher.stopPusher();
                                livePusher.setPushListener(null);

                                showAnchorEndedPopup(res.getLiveres());
                            }
                        }
                    }
                }
            }

        }
    };
}
