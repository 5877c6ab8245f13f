/*
 * Runs one live room over a full-screen video view. When the "isPlayer" extra is true it pushes
 * the camera through the Tencent live pusher; otherwise it plays the given stream. Over the video
 * it hosts the card and fish game panels, a gift selector, danmu, chat sessions, timed daily
 * tasks, screenshots and social sharing. Room and game events arrive as local broadcasts, whose
 * receivers are registered in onStart and unregistered in onStop; fish events come through
 * EventBus and network changes through a system receiver, both held from onCreate to onDestroy.
 * switchGame, currentGame and gamePanelState decide which panel is visible, while currentGameId,
 * gameOpen, isAnchor and lastSyncTime live in the application object, shared with the receivers
 * and other screens. Task progress is kept in greenDAO rows keyed by user, day and task id, with
 * timer and gift counts in the "task" preferences under day-prefixed keys.
 */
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
import com.torrizo.hilolive.ui.customviews.RedPacketDialog;
import com.torrizo.hilolive.ui.customviews.RedPacketGrabDialog;
import com.torrizo.hilolive.ui.customviews.RedPacketResultDialog;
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
import android.graphics.Color;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import com.torrizo.hilolive.protocol.Protocol.CUserGameOpRes;
import com.torrizo.hilolive.protocol.Protocol.CUserMessageNotify;
import com.torrizo.hilolive.protocol.Protocol.GameMsgNotify;
import com.torrizo.hilolive.protocol.Protocol.UserInfo;
import com.torrizo.hilolive.utils.TSnackbar;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import android.animation.Animator;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import com.torrizo.hilolive.utils.CommonUtils;
import com.torrizo.hilolive.utils.GiftAnimManager;
import org.greenrobot.eventbus.EventBus;
import android.app.Activity;
import android.media.AudioManager;
import android.view.KeyEvent;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.fishgame.FishBundle;
import com.google.protobuf.MessageLite;
import com.tencent.tauth.Tencent;
import java.util.TimerTask;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.widget.Toast;
import com.torrizo.hilolive.databean.GiftAnimMessage;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torrizo.hilolive.dao.DailyTaskDao;
import com.torrizo.hilolive.dao.TaskLevelRewardDao;
import com.torrizo.hilolive.dao.TransDailyTaskDao;
import com.torrizo.hilolive.databean.DailyTask;
import com.torrizo.hilolive.databean.DailyTaskResult;
import com.torrizo.hilolive.databean.ImSession;
import com.torrizo.hilolive.databean.TaskLevelReward;
import com.torrizo.hilolive.databean.TransDailyTask;
import com.torrizo.hilolive.ui.adapter.DailyTaskAdapter;
import com.torrizo.hilolive.utils.DisplayUtils;
import com.facebook.share.model.ShareLinkContent;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import java.util.Locale;
import org.greenrobot.greendao.query.QueryBuilder;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import com.makeramen.roundedimageview.RoundedImageView;
import android.annotation.TargetApi;
import android.text.Html;
import android.text.Spanned;
import com.torrizo.hilolive.dao.ImSessionDao;
import java.io.IOException;
import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Live room screen with the game panels. It plays the stream for viewers and pushes it for the
 * anchor, and reacts to room events that arrive as local broadcasts. It implements WbShareCallback
 * so that Weibo share results come back here.
 *
 * Game room activity. The view fields below are the deck, the moving cards and the landing slots
 * that cardShowReceiver measures and animates.
 *
 * Room screen that either pushes or plays a live stream, depending on the "isPlayer" extra. It
 * starts with every game fragment hidden and receives Weibo share results through WbShareCallback.
 *
 * Room screen used both by a pusher (isPushing) and by a viewer. onStart and onStop pair the wake
 * lock, the local receivers and the ping timer, and the fish game is driven by FishBundle events.
 *
 * Depending on the caller, this either pushes the local camera through startPush or plays a remote
 * stream through startPlay. Both render into R.id.video_view.
 *
 * Game room screen for a live stream, either pushing it or playing it, with game and gift panels,
 * chat sessions, screenshots and social sharing. It implements WbShareCallback to receive Weibo
 * share results.
 *
 * Activity for a live room with a switchable game panel. The game codes used throughout are 1
 * sanggong, 2 hilo, 3 fish, 4 cow and 404 for no game; 0 means nothing is selected.
 *
 * Screen for a live room game. Runs the timed stay-in-room tasks, the prize box button, gift
 * animations and the message session list, and receives the Weibo share result.
 */
public class VideoActivity extends BaseActivity implements WbShareCallback {
    /**
     * Assigned in onCreate and cleared in onDestroy only while it still points at this instance.
     * If a newer room has replaced it, destroying the older room leaves the newer reference in
     * place.
     */
    private static VideoActivity current;

    /**
     * The most recently created room while it is alive, or null otherwise.
     */
    public static VideoActivity getInstance() {
        return current;
    }

    /**
     * The live layout params object of the game area placeholder. switchGame and the game button
     * change its height and set it back on the view: 170 dp while a game or the gift selector
     * occupies the area, 0 when switchGame empties it outside the gift state.
     */
    RelativeLayout.LayoutParams gameAreaLayoutParams;
    ImageButton instructionButton;
    /**
     * Only the anchor sees this button, because setupViews hides it for viewers.
     * gameSwitchReceiver swaps its background between the open and closed images, and
     * gameMessageReceiver re-enables it when a game-ended message arrives.
     */
    ImageButton startGameButton;
    ImageButton audioButton;
    ImageButton soundButton;
    /**
     * updateBoxButton gives it the open-box background when any of today's uncompleted task rows
     * has reached its goal. A tap opens the daily task dialog. It is hidden for the anchor.
     */
    ImageButton taskBoxButton;
    /**
     * Claims the reward of rewardTaskId when tapped, then flies five coins from the button towards
     * the wallet position. Hidden for the anchor, together with the countdown and reward texts
     * beside it.
     */
    ImageButton diamondButton;
    /**
     * Toggles between the current game panel and the gift selector, flipping gamePanelState
     * between 1 and 2. Hidden for the anchor, so on that side gamePanelState stays at 1.
     */
    ImageView gameButton;
    ImageView gameeleButton;
    ImageView cowGameButtton;
    ImageView fishGameButtton;
    ImageView screenshotButton;
    //房间任务奖励数量
    TextView countText;
    //房间任务剩余时间
    TextView countdownText;
    ImageView settingsButton;
    ImageView go_coin;
    View maskView;
    Timer timer;
    FragmentManager fragmentManager;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    AlertDialog exitDialog;
    Bitmap screenshotBitmap;
    /**
     * Set only when the screen-capture permission is granted in onActivityResult.
     * screenshotReceiver stops the service through it once the captured picture has been shown.
     */
    Intent floatWindowIntent;
    /**
     * The address startPush was given. The ping timer passes it to startPusher again when the last
     * push event was a network disconnect and no sync has been seen for more than 15 seconds.
     */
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
    ImageView chatInputButton;
    ImageView hintView;

    //WeiboShare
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
    /**
     * Overwritten by every event from the push listener, so it holds only the most recent code.
     * The ping timer reads it from its own thread to decide whether the push must be restarted.
     */
    int lastPushEvent;
    /**
     * showAnchorEndedPopup builds it on the first call only; later calls show the same popup
     * again, with the numbers from the first live result. onDestroy dismisses it if it is still
     * showing.
     */
    private PopupWindow anchorEndedPopup;
    private PopupWindow sharePopup;
    private AlertDialog screenshotDialog;
    private LinearLayout chatPanel;
    private Snackbar snackbar;
    ImageView dealSlot31;
    ImageView dealSlot32;
    /**
     * The Lottie dealing animation. cardShowReceiver plays it before the cards fly for games 1 and
     * 4, and its listener hides it again when it ends.
     */
    LottieAnimationView animView;
    /**
     * The chip the flight animation measures. chipFlyReceiver places the flying chip at this
     * view's screen position and moves it by the difference to the broadcast's coordinates. It is
     * public, and nothing in this class assigns it.
     */
    public ImageView chipView;
    LinearLayout infoPanel;
    LinearLayout bottomBar;
    ImageView messageButton;
    ImageView noDataView;
    SessionListAdapter sessionAdapter;

    // Message area
    ListView messageList;
    /**
     * One entry per listed session, filled by followRelationReceiver. The session list reads the
     * entry at the clicked position and opens a chat only when it is 3, or when the recipient is
     * 10001, or when the list is empty.
     */
    ArrayList<Integer> relationIds;
    /**
     * Acquired in onStart and released in onStop, so the screen stays bright only while the room
     * is visible. A new lock object is created on each start.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Both animations are loaded at the end of setupViews, after the click listeners that use
     * them. They are only read when a tap happens, so the listeners see the loaded animations.
     */
    TranslateAnimation sessionPanelShowAnim;
    TranslateAnimation sessionPanelHideAnim;
    // 登录房间任务领取鱼币时间
    CountDownTimer countDownTimer;
    AlertDialog anchorEndDialog;
    /**
     * Created once in onCreate and reconfigured on every showChatInput call: its size, send
     * listener and key listener are set again each time before it is shown.
     */
    private InputTextDialog inputDialog;
    private LinearLayout sessionCancel;
    private PopupWindow settingsPopup;
    private PopupWindow endedPopup;
    /**
     * Exactly one of the push pair (pushConfig, livePusher, cloudVideoView) or the play pair
     * (playConfig, livePlayer, playVideoView) is set up, depending on isPushing. The other pair
     * stays null for the activity's whole life.
     */
    TXLivePushConfig pushConfig;
    TXLivePusher livePusher;
    TXCloudVideoView cloudVideoView;
    TXCloudVideoView playVideoView;
    TXLivePlayConfig playConfig;

    // Tencent live stream
    TXLivePlayer livePlayer;
    SangGongFragment2 sangGongFragment;
    CowGameFragment cowGamesFragment;

    // game fragments
    HiloFragment hiloFragment;
    FishGameFragment fishGameFragment;

    //用户登录房间索引
    int roomId;
    /**
     * The mute state the settings audio button toggles. onCreate sets it to true before setupViews
     * wires the button. The anchor mutes the pusher's audio; a viewer sets the music stream volume
     * to 0 and back.
     */
    boolean soundOn;
    RelativeLayout rootLayout;
    RelativeLayout gameArea;
    /**
     * Copied from the "isPlayer" extra in onCreate and not changed afterwards. Almost every
     * lifecycle step, receiver and button branches on it: true pushes and runs the anchor
     * controls, false plays the stream and runs the viewer's timed tasks.
     */
    boolean isPushing = false;
    /**
     * Guards the no-game choice in the chooser. The first OK with 404 sets it, and a further OK
     * with 404 returns at once without resetting or closing the dialog. The start-game button
     * clears it each time it opens the chooser.
     */
    boolean cowGameFlag = false;

    /**
     * 1 while the game panel is the one in the game area, 2 while the gift selector replaces it.
     * Game-start messages and onStart switch panels only in state 1. switchGame leaves the area's
     * height alone in state 2 when it empties the panel.
     */
    int gamePanelState = 1;
    int retryCount = 0;
    /**
     * True when the first listed session has recipient id 10001. The message list then treats
     * position 0 as a header and subtracts one from later positions to index relationIds: position
     * 3 reads relationIds[2]. An empty list leaves the flag as it was.
     */
    private boolean hasHeaderItem = false;
    /**
     * Gift id to drawable resource, filled by initGiftIcons. messageReceiver passes the looked-up
     * resource into addGift, which compares it with the same resources. An id missing from the map
     * gives null, and unboxing it throws inside a try that drops that gift.
     */
    private Map<Integer, Integer> giftIconMap = new HashMap<>();
    private Map<Integer, Integer> giftPriceMap = new HashMap<>();
    private List<TanMuVo> tanMuList = new ArrayList<>();
    /**
     * Danmu views waiting for room on screen. showDanmu adds a view here once five are already
     * animating, and animateDanmu takes the oldest, at index 0, each time a running one finishes.
     */
    private List<View> floatingViews = new ArrayList<>();
    /**
     * Danmu views now animating. animateDanmu raises it when a view starts and lowers it when one
     * ends, and showDanmu compares it with five to decide between showing and queueing.
     */
    private int danmuCount = 0;
    /**
     * Extra top margin for the next danmu in pixels: 0, 60 dp, 120 dp, 180 dp, 240 dp, then 0
     * again. It restarts from 0 whenever no danmu is on screen.
     */
    private int danmuOffset = 0;
    /**
     * Blocks new screenshot taps while a capture is running. The button sets it; it is cleared
     * when the library capture completes or fails, when the permission is refused or below
     * Lollipop, and when screenshotReceiver shows the service's capture.
     */
    boolean capturingScreen = false;
    /**
     * Time of the last accepted screenshot tap in milliseconds, 0 before the first. Taps within
     * 2000 ms of it are ignored.
     */
    long lastClickTime = 0L;
    /**
     * Set when the anchor leaves through the back key or the back button. A later type-5 end
     * message for this room then neither stops the pusher again nor shows the anchor's result
     * popup.
     */
    boolean exiting = false;
    /**
     * Only one of the push or play listeners is installed, since onCreate calls either startPush
     * or startPlay. Whichever runs writes these fields, and the ping timer reads them from its own
     * thread.
     */
    int videoBitrate = 0;

    // 定时 ping 上报的房间参数
    int audioBitrate = 0;
    int videoFps = 0;
    int netSpeed = 0;
    int netJitter = 0;
    int cacheSize = 0;
    int dropSize = 0;
    String serverIp = "";
    String cpuUsage = "";
    int codecDropCount = 0;
    String pingResult = "";
    /**
     * Rebuilt on each code-2 fish event from the catch counts. The same list object is handed to
     * the fish view and to the hook view, so both work from one queue.
     */
    LinkedList<Fish> fishEventQueue = new LinkedList<>();
    /**
     * Large gift effects waiting while one plays, held as drawable resource ids. initGiftIcons
     * creates it and onResume clears it, so effects queued before a pause are dropped. addGift
     * appends to it; showGiftEffect plays and removes from the front.
     */
    public List<Integer> giftIds = null;
    /**
     * True from the start of showGiftEffect until its GIF completes a loop. While it is true,
     * addGift queues large gifts in giftIds instead of playing them at once.
     */
    public boolean giftEffectPlaying = false;
    public int selectedGiftIndex = 0;
    /**
     * Whether this user has a session with recipient 10000. refreshImSessions keeps that session
     * out of the list itself and only records that it exists.
     */
    private boolean hasSystemSession = false;
    /**
     * When false, the session list opens only the header item at position 0.
     * followRelationReceiver sets it true once relations arrive, and syncSessionUsers sets it back
     * to false when it requests user info.
     */
    private boolean allowAllMessages = false;
    private boolean isPaused = false;
    /**
     * Shared by the QQ and Qzone share buttons and by the QQ result path in onActivityResult. Only
     * a completed share calls recordDailyTask; errors and cancels are only logged.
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

    // 正在计时的任务
    String taskId = null;
    /**
     * The timed task whose reward is ready to claim. startTaskTimer clears it and may set it from
     * stored counts, the countdown's onFinish sets it to the finished task, and the diamond button
     * claims it. While it is null, taps on the diamond button do nothing.
     */
    String rewardTaskId = null;

    // 筹码从屏幕位置飞向目标筹码视图的动画
    private BroadcastReceiver chipFlyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The sender gives the destination in screen coordinates. Missing extras read as 0,
            // which sends the chip to the screen's top-left.
            int chipx = intent.getIntExtra("chipAbsoluteX", 0);
            int chipy = intent.getIntExtra("chipAbsoluteY", 0);

            final ImageView chip = new ImageView(VideoActivity.this);
            // The chip artwork depends on currentGameId. Values 1 and 4 pick a chip image by
            // denomination; any other value shows the plain coin. Only the five listed
            // denominations map to a chip image.
            if (HiloLiveApplication.getInstance().currentGameId == 1 || HiloLiveApplication.getInstance().currentGameId == 4) {
                // A value outside the five listed amounts leaves this ImageView without a picture,
                // so the flight still runs but nothing is visible.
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

            // This stays at {0, 0} when chipView is null, so the chip then starts at the
            // top-left of the screen.
            int[] chipViewLocation = {0, 0};

            chip.setVisibility(View.VISIBLE);

            // Without chipView the location stays at (0, 0), so the offsets below equal the
            // destination itself.
            if (chipView == null) {
                Log.e("linmu", "mChip= null");
            } else {
                chipView.getLocationOnScreen(chipViewLocation);
            }

            // The chip is 20 dp square and positioned by its top-left margin inside rootLayout.
            // Taking the status bar height off the screen y converts it to the root layout's
            // coordinates, for a layout that starts just below the status bar.
            int size = AppUtils.dpToPx(VideoActivity.this, 20.0F);
            ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.setMargins(chipViewLocation[0], chipViewLocation[1] - ScreenUtils.getStatusBarHeight(VideoActivity.this), 0, 0);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(lp);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            rootLayout.addView(chip, rlp);

            AnimationSet animationSet = new AnimationSet(false);
            // The offsets are in pixels from the chip's start to the destination. For example, a
            // chipView at (100, 1500) and a destination at (400, 900) give (300, -600): the chip
            // moves right and up over 200 ms, slowing as it arrives.
            int offsetX = chipx - chipViewLocation[0];
            int offsetY = chipy - chipViewLocation[1];
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, offsetX,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, offsetY);
            translateAnimation.setDuration(200);

            translateAnimation.setInterpolator(new DecelerateInterpolator());
            // Keeps the chip drawn at the destination when the animation ends, until the posted
            // removal takes it out of the layout.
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
                    // The removal is posted to the root layout's queue, so it runs after the
                    // animation callback returns rather than while the view is still being drawn.
                    rootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            rootLayout.removeView(chip);
                        }
                    });
                }
            });

            // setAnimation plus startNow starts the set at once on a view that was just added, so
            // the first frame it draws is already part of the flight.
            chip.setAnimation(animationSet);
            animationSet.startNow();

        }
    };

    private BroadcastReceiver loginRoomReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Protocol.CUserLoginRoomRes resMsg = (Protocol.CUserLoginRoomRes) bundle.get("LoginRoomRes");
            // 201 is the only result code treated as a successful join. Any other code stops
            // playback, removes the play listener so no further events arrive, and shows the ended
            // popup.
            if (201 != resMsg.getRescode()) {
                if (livePlayer != null) {
                    livePlayer.stopPlay(true);
                    livePlayer.setPlayListener(null);
                }

                // A Handler created here uses the main looper, because local broadcasts are
                // delivered on the main thread; the 100 ms delay lets the stop run before the
                // popup appears.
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
            Protocol.CUserMessageNotify res = (Protocol.CUserMessageNotify) bundle.get("res");
            // The display text travels as a separate "message" string extra, next to the protobuf
            // message stored under "res".
            String notify = intent.getStringExtra("message");
            // Types handled below: 1 is a chat danmu, 6 a share, 4 a gift, 2 and 3 carry a user's
            // info, 10 and 3 show a notice danmu, 5 ends the live, and 11 is a red packet.
            // Anything else is ignored.
            int type = res.getMsgtype();
            if (res.getInfo() != null) {
                Log.d("qfberry", "onReceive: 消息类型" + type);
                if (1 == type) { // 聊天弹幕
                    // For this user's own chat, the message carries the current diamond count. It
                    // replaces the cached self info, and BALANCE_CHANGE tells other screens to
                    // refresh.
                    if (HiloLiveApplication.getInstance().selfUid == res.getInfo().getUid()) {
                        Log.d("MESSAGE_CHATTANMU:", "MESSAGE_CHATTANMU nickname: " + res.getInfo().getNickname().toStringUtf8());
                        Log.e("facebookissue", "CHATTANMU");
                        // The protobuf UserInfo cannot be changed in place, so it is rebuilt with
                        // toBuilder to replace one field, and the new object is stored back.
                        HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(res.getInfo().getDiamond()).build();
                        Intent intent1 = new Intent("BALANCE_CHANGE");
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
                    }
                    String text = res.getInfo().getNickname().toStringUtf8() + ":" + notify;

                    showDanmu(text, res, type);
                } else if (6 == type) { // 分享，记录每日任务 T0007
                    try {
                        if (HiloLiveApplication.getInstance().selfUid == res.getInfo().getUid()) {
                            // Formatting and re-parsing with yyyy-MM-dd drops the time of day. A
                            // moment at 14:35 becomes midnight of the same day in the default time
                            // zone, so every row written today shares one lastUpdateDate value.
                            Date today = new Date();
                            SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                today = sdfDay.parse(sdfDay.format(today));     //截取时间的day部分
                            } catch (ParseException exMap) {
                                exMap.printStackTrace();
                            }

                            // One row per user, day and task id is expected. greenDAO's unique()
                            // throws when several match, and the outer catch then only logs.
                            UserDailyTasks userDailyTask = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                    .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid)
                                            , UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime())
                                            ,UserDailyTasksDao.Properties.taskId.eq("T0007")).unique();
                            // No row yet for today: insert T0007 with progress 1 and completed 0.
                            // A later share the same day finds this row instead.
                            if (userDailyTask == null) {
                                UserDailyTasks task1 = new UserDailyTasks();
                                task1.setLastUpdateDate(today.getTime());
                                task1.setUid(HiloLiveApplication.getInstance().selfUid);
                                task1.setCompleted(0); //未完成
                                task1.setTaskId("T0007");
                                task1.setProgress(1);
                                HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(task1);
                            }else{
                                //避免重复累计
                                if(userDailyTask.getProgress() == 1 && userDailyTask.getCompleted() == 1){
                                    //do nothing
                                }else {
                                    // Any state other than progress 1 with completed 1 is set to
                                    // progress 1 and updated; the completed flag is left as it
                                    // was.
                                    userDailyTask.setProgress(1);
                                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().update(userDailyTask);
                                }
                            }
                            // CHECK_TASK reaches checkTaskReceiver, which re-runs updateBoxButton
                            // so the box shows whether a reward is waiting.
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
                        if (HiloLiveApplication.getInstance().selfUid == res.getInfo().getUid()) {

                            Log.d("MESSAGE_GIFT", "1");
                            Date today = new Date();
                            // The day's gift count lives in the "task" preferences under
                            // "<yyyy-MM-dd>_SEND_GIFT_NUM", so each day starts again from 0.
                            SharedPreferences sharedPreferences = HiloLiveApplication.getInstance().getSharedPreferences("task",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");

                            int sentGiftCount = sharedPreferences.getInt(sdfDay.format(today) + "_SEND_GIFT_NUM",0);      //今日送礼次数

                            try {
                                today = sdfDay.parse(sdfDay.format(today));     //截取时间的day部分
                            } catch (ParseException exMap) {
                                exMap.printStackTrace();
                            }
                            //如果发送礼物次数超过10次，不再计入数据库
                            if(sentGiftCount < 11) {
                                // Counts 0 to 10 are raised and stored. The eleventh gift raises
                                // the count to 11 but matches none of the branches below, and from
                                // the twelfth on the count stays at 11 and nothing is written.
                                sentGiftCount++;
                                editor.putInt(sdfDay.format(today) + "_SEND_GIFT_NUM",sentGiftCount);
                                editor.commit();

                                //记录每日任务
                                UserDailyTasks item = new UserDailyTasks();
                                item.setUid(HiloLiveApplication.getInstance().selfUid);
                                item.setCompleted(0);   //未完成
                                item.setLastUpdateDate(today.getTime());

                                if (1 >= sentGiftCount) { //首次送礼：同时记录 T0013, T0014, T0015
                                    item.setTaskId("T0013");
                                    item.setProgress(sentGiftCount);
                                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(item);
                                    item.setTaskId("T0014");
                                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(item);
                                    item.setTaskId("T0015");
                                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(item);
                                } else if (3 >= sentGiftCount) { //更新 T0014, T0015
                                    // Gifts two and three raise both T0014 and T0015 to the count,
                                    // inserting a row where none exists yet. The third gift, for
                                    // example, sets both to progress 3.
                                    UserDailyTasks userDailyTask = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                            .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid)
                                                    , UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime())
                                                    ,UserDailyTasksDao.Properties.taskId.eq("T0014")).unique();
                                    if (userDailyTask == null) {
                                        item.setTaskId("T0014");
                                        item.setProgress(sentGiftCount);
                                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(item);
                                    }else{
                                        userDailyTask.setProgress(sentGiftCount);
                                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTask);
                                    }
                                    userDailyTask = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                            .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid)
                                                    , UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime())
                                                    ,UserDailyTasksDao.Properties.taskId.eq("T0015")).unique();
                                    if (userDailyTask == null) {
                                        item.setTaskId("T0015");
                                        item.setProgress(sentGiftCount);
                                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(item);
                                    }else{
                                        userDailyTask.setProgress(sentGiftCount);
                                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTask);
                                    }
                                } else if (10 >= sentGiftCount) { //仅T0015
                                    // Gifts four to ten move only T0015 on: the fifth gift of the
                                    // day sets its progress to 5, inserting the row if it is
                                    // missing.
                                    UserDailyTasks userDailyTask = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                            .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid)
                                                    , UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime())
                                                    ,UserDailyTasksDao.Properties.taskId.eq("T0015")).unique();
                                    if (userDailyTask == null) {
                                        item.setTaskId("T0015");
                                        item.setProgress(sentGiftCount);
                                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(item);
                                    }else{
                                        userDailyTask.setProgress(sentGiftCount);
                                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTask);
                                    }
                                }
                            }

                            Log.d("facebookissue", "GIFT");
                            // Every gift this user sends updates the cached diamond balance from
                            // the message, broadcasts BALANCE_CHANGE, and asks for a task check,
                            // even once the daily count has stopped.
                            HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(res.getInfo().getDiamond()).build();
                            Intent intent1 = new Intent("BALANCE_CHANGE");
                            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
                            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(new Intent("CHECK_TASK"));

                        }

                        // 本房间内他人送出的礼物
                        try {
                            Log.d("MESSAGE_GIFT", "2");
                            // Only gifts sent in this room by other users get an on-screen gift
                            // animation. addGift ignores its sender argument and reads the
                            // sender's nickname from the message.
                            if (roomId == res.getRoomid()) {

                                if(HiloLiveApplication.getInstance().selfUid != res.getInfo().getUid()) {
                                    Log.e("MESSAGE_GIFT", "getGiftid： " + res.getGiftid());

                                    addGift("测试用户",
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
                    if (res.getRoomid() != roomId && res.getTouid() == HiloLiveApplication.getInstance().selfUid && res.getGiftid() != 0) {
                        Log.d("look here", "broadcast gift " + res.getRoomid() + " send uid" + res.getFromuid());
                        String text = " 送了 " + res.getAnchorinfo().getNickname().toStringUtf8() + getGiftSuffix(res.getGiftid());
                        // For type 4, showDanmu builds a view only when the gift id is 1008 or
                        // 1009, with its own text; other gift ids produce no danmu.
                        showDanmu(text, res, type);
                    }

                } else if (2 == type) {
                    Log.d("qfberry", "onReceive: 登录" + res.getInfo().toString() );
                    // When the message is about this user, its info is stored as anchorUserInfo in
                    // the application object; onDestroy clears that field again.
                    if (HiloLiveApplication.getInstance().selfUid == res.getInfo().getUid()) {
                        HiloLiveApplication.getInstance().anchorUserInfo= res.getInfo();
                    }
                } else if (10 == type) {
                    showDanmu(notify, res, type);
                } else if (3 == type) {
                    Log.d("qfberry", "onReceive: 登录" + res.getInfo().toString());
                    if (HiloLiveApplication.getInstance().selfUid == res.getInfo().getUid()) {
                        HiloLiveApplication.getInstance().anchorUserInfo = res.getInfo();
                    }
                    showDanmu(notify, res, type);
                } else if (5 == type) { // 主播结束直播
                    // 仅处理当前房间的消息
                    if (res.getRoomid() == roomId) {
                        // A viewer stops playing and clears the play listener before the ended
                        // popup, so no more play events reach this screen.
                        if (!HiloLiveApplication.getInstance().isAnchor) {
                            // 观众：停止播放并提示直播已结束
                            if (livePlayer != null) {
                                livePlayer.stopPlay(true);
                                livePlayer.setPlayListener(null);
                            }
                            showLiveEndedPopup();
                        } else {
                            // 主播：不是主动退出时，停止推流并展示本场结果
                            if (HiloLiveApplication.getInstance().isAnchor && !exiting) {
                                // On the anchor's side startPush has created livePusher in
                                // onCreate. The result popup shows the live result the message
                                // carries.
                                livePusher.stopCameraPreview(true);
                                livePusher.stopPusher();
                                livePusher.setPushListener(null);

                                showAnchorEndedPopup(res.getLiveres());
                            }
                        }
                    }
                } else if (11 == type && res.getRoomid() == roomId) { // 红包: the packet id is in incomevalue
                    // Only red packets in this room are handled. A packet sent by this user only
                    // refreshes the cached balance; anyone else's is kept in redPacket and offered
                    // in a grab dialog, with its id taken from incomevalue.
                    if (HiloLiveApplication.getInstance().selfUid == res.getInfo().getUid()) {
                        HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(res.getInfo().getDiamond()).build();
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(new Intent("BALANCE_CHANGE"));
                    } else {
                        redPacket = res;
                        RedPacketGrabDialog grabDialog = new RedPacketGrabDialog();
                        Bundle args = new Bundle();
                        args.putLong("packetId", res.getIncomevalue());
                        grabDialog.setArguments(args);
                        grabDialog.show(getSupportFragmentManager(), "grabRedPacket");
                    }
                }
            }

        }
    };

    /** The red packet last offered to grab. */
    Protocol.CUserMessageNotify redPacket;

    // 抢红包结果: shown for the packet last offered; winValue is what the balance rose by.
    private BroadcastReceiver redPacketResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A result is shown only if a packet was offered first. It is shown for the packet in
            // redPacket, the last one offered, even if several arrived in a row.
            Protocol.CUserChipInRes res = (Protocol.CUserChipInRes) intent.getExtras().get("res");
            if (redPacket != null) {
                Bundle args = new Bundle();
                args.putLong("packetId", redPacket.getIncomevalue());
                args.putInt("chipStatus", res.getChipstatus());
                args.putString("avatar", redPacket.getInfo().getSmallurl());
                args.putString("msg", redPacket.getMsginfo().toStringUtf8());
                // winValue is computed before the cached balance changes. A total of 1500 against
                // a cached 1200 gives 300; updating the cache first would make it 0.
                args.putLong("winValue", res.getTotalvalue() - HiloLiveApplication.getInstance().selfUserInfo.getDiamond());
                // Status 1 stores the new total as the balance and broadcasts BALANCE_CHANGE. Any
                // other status still shows the result dialog, with its own status and winValue.
                if (res.getChipstatus() == 1) {
                    HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(res.getTotalvalue()).build();
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(new Intent("BALANCE_CHANGE"));
                }
                RedPacketResultDialog resultDialog = new RedPacketResultDialog();
                resultDialog.setArguments(args);
                resultDialog.show(getSupportFragmentManager(), "redPacketResult");
            }
        }
    };

    /**
     * The game whose panel this screen shows: set by a game-start message, by the "game_type"
     * extra on first start, and set to 0 when a game ends. switchGame writes currentGameId in the
     * application object separately.
     */
    int currentGame = 0;

    int countdown;
    int walletBalance;

    String liveUrl;
    Timer taskTimer;

    private BroadcastReceiver gameSwitchReceiver = new BroadcastReceiver() {
        // Follows the server's game switch: the button shows the open or closed image according to
        // gameOpen, and currentGameId takes the result's game id. No panel is switched here;
        // GAME_START_ACTION and CHANGE_GAME do that.
        public void onReceive(Context context, Intent intent) {
            if (HiloLiveApplication.getInstance().gameOpen ) {
                startGameButton.setBackgroundResource(R.mipmap.gameopen);
            }else {
                startGameButton.setBackgroundResource(R.mipmap.gameoff);
            }
            Bundle b = intent.getExtras();
            CUserGameOpRes res = (CUserGameOpRes) b.get("res");
            Log.d("gamemsg", "onReceive: 游戏开关结果" + res.toString());
            // The button background follows the gameOpen flag before the result is read; the
            // intent must carry a CUserGameOpRes under "res".
            HiloLiveApplication.getInstance().currentGameId = res.getGameid();
        }
    };

    private BroadcastReceiver screenshotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("look here","onPostExecute " + System.currentTimeMillis());
            // If the service left no picture, the previous screenshotBitmap, which may be null, is
            // shown instead.
            if(FloatWindowsService.lastScreenshot != null){
                // The copy is a new mutable ARGB_8888 bitmap, so the preview and the Facebook
                // share use their own pixels.
                screenshotBitmap = FloatWindowsService.lastScreenshot.copy(Bitmap.Config.ARGB_8888 , true);
            }
            // The same preview dialog as the button's capture path: a close button and a Facebook
            // photo share of screenshotBitmap.
            final AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this, R.style.LiveScreenshotDialog);
            View v = getLayoutInflater().inflate(R.layout.dialog_room_screenshot, null);

            builder.setView(v);
            screenshotDialog = builder.create();
            screenshotDialog.show();

            ImageView imageView = (ImageView) v.findViewById(R.id.dialog_preview_image);
            imageView.setImageBitmap(screenshotBitmap);

            ImageButton closeButton = (ImageButton) v.findViewById(R.id.dialog_close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    screenshotDialog.dismiss();
                }
            });

            Button facebookButton = (Button) v.findViewById(R.id.dialog_facebook_btn);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("VideoActivity","Share screenshot to facebook Click!");
                    // canShow checks whether the share dialog can present photo content on this
                    // device; otherwise the tap does nothing.
                    if (ShareDialog.canShow(SharePhotoContent.class)) {
                        SharePhoto photo = new SharePhoto.Builder()
                                .setBitmap(screenshotBitmap)
                                .build();
                        SharePhotoContent content = new SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build();

                        shareDialog.show(content);
                    }
                }
            });
            // The float window service is stopped once its capture is shown, so each screen
            // capture starts the service afresh.
            if(floatWindowIntent != null)
                stopService(floatWindowIntent);

            capturingScreen = false;
            Log.d("look here","onPostExecute " + System.currentTimeMillis());
            Log.d("look here","onCaptureComplete mScreenShot " + capturingScreen);
        }
    };

    private BroadcastReceiver taskDoneReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d("VideoActivity", "onReceive: 任务完成");
            countdownText.setText("");
            // Dropping the timer reference without cancelling it lets startTaskTimer create a
            // fresh countdown for the next task straight away.
            countDownTimer = null;
            // startTaskTimer runs only for viewers; for the anchor this call changes nothing, and
            // the texts are just cleared.
            startTaskTimer();
            countText.setText("");
            HiloLiveApplication.getInstance().playSound(R.raw.money , 0);
        }
    };

    private BroadcastReceiver balanceNotEnoughReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try{
                // The bar is anchored to the video_snackbar view. Any failure while building it is
                // printed and the message is skipped.
                TSnackbar snackbar = TSnackbar.make(findViewById(R.id.video_snackbar) ,R.string.msg_balance_not_enough , TSnackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.parseColor("#9575cd"));
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver gameEndedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        }
    };

    private BroadcastReceiver gameMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // The intent must carry a GameMsgNotify under "res". Types 1, 2 and 9 are handled; any
            // other type does nothing.
            final GameMsgNotify gmn = (GameMsgNotify) intent.getExtras().get("res");

            Log.d("GAME_SART" , "mGameMessageNotifyReceiver");
            // message types: 1 game started, 2 game ended, 9 big win announcement
            if (1 == gmn.getMsgtype()) {
                currentGame = gmn.getGameid();
                // The panel switches only while the game panel is the active one. In gift state
                // the game is remembered and shown when the user toggles back.
                if(gamePanelState == 1 ){
                    switchGame(currentGame);
                }
            } else if (2 == gmn.getMsgtype()) {
                // Game id 0 means no running game; the start-game button is turned back on and
                // the panel is switched to that empty state.
                currentGame = 0;
                if(!startGameButton.isEnabled()){
                    startGameButton.setEnabled(true);
                }
                switchGame(currentGame);
            } else if (9 == gmn.getMsgtype()) {
                Log.e("zhangsan","big game 1");
                // A big win reuses the danmu path: a message is built from the banker's info with
                // the win in incomevalue, which showDanmu's type 99 reads for the avatar and the
                // highlighted amount.
                final UserInfo u = gmn.getBankerinfo();
                final CUserMessageNotify notifyMessage = CUserMessageNotify.getDefaultInstance().toBuilder()
                        .setInfo(u)
                        .setIncomevalue(gmn.getResult().getWinvalue())
                        .build();
                // The " · <amount>金币 · " part must match what showDanmu looks up for its red span:
                // both use formatLargeNumber on the same win value. If one changes, the highlight
                // no longer lands.
                final String messageText =  "恭喜"+ u.getNickname().toStringUtf8() + "运气爆棚。在" + getGameName(gmn.getGameid()) + "游戏中一把赢了" + " · " + AppUtils.formatLargeNumber(gmn.getResult().getWinvalue())+ "金币 · ";
                // The banner appears 3.5 seconds after the message, on a Handler bound to the main
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDanmu(messageText, notifyMessage, 99);
                    }
                },3500);

            }
        }
    };

    private BroadcastReceiver changeGameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The game id arrives as an Integer extra under "res" and goes straight to switchGame,
            // which also updates currentGameId.
            int gameid = (Integer) intent.getExtras().get("res");
            switchGame(gameid);
        }
    };

    private BroadcastReceiver coinAnimationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final int y = intent.getIntExtra("y",0);
            final int x = intent.getIntExtra("x",0);

            // x1 and y1 are the wallet's target offsets from the left and bottom edges, read from
            // dimension resources and converted to whole pixels.
            int x1 = new Float(getResources().getDimension(R.dimen.diamond_margining_left)).intValue();
            int y1 = new Float(getResources().getDimension(R.dimen.diamond_margining_bottom)).intValue();
            // Horizontal travel from the coin's start to the diamond's left offset, e.g. x1 = 60,
            // x = 400 gives t = -340, a move left.
            final int t = x1 - x ;
            // Vertical travel down to y1 above the bottom of the layout, e.g. height 1920, y1 =
            // 200, y = 500 gives te = 1220. The height is read when the broadcast arrives, so it
            // is 0 if the layout has not been measured yet.
            final int te = rootLayout.getHeight() - y1 - y;

            // Five coins start 100 ms apart, at 0, 100, 200, 300 and 400 ms, and each flies for
            // 1000 ms, so the last lands 1.4 seconds after the broadcast.
            for (int i = 0 ; i < 5 ; i++){

                // Each coin is created inside its delayed runnable, so all five are separate views
                // that share the same start point and travel.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float detalx = getResources().getDimension(R.dimen.diamond_detalx);
                        float detaly = getResources().getDimension(R.dimen.diamond_detaly);
                        float with = getResources().getDimension(R.dimen.diamond_with);

                        TranslateAnimation animation= new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,t,Animation.ABSOLUTE ,0,Animation.ABSOLUTE ,te);
                        animation.setDuration(1000);
                        animation.setInterpolator(new AccelerateDecelerateInterpolator());
                        animation.setFillAfter(true);
                        final ImageView view = new ImageView(VideoActivity.this);
                        view.setImageResource(R.mipmap.icon_coin);
                        view.setVisibility(View.VISIBLE);

                        // Each coin is diamond_with pixels square, placed by its top-left margin
                        // at the broadcast's (x, y) inside rootLayout.
                        ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams((int) with, (int) with);
                        p.setMargins(x, y , 0, 0);
                        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(p);
                        layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                        rootLayout.addView(view, layout);

                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The coin is removed directly in the end callback; fill-after
                                // kept it at the target until then.
                                rootLayout.removeView(view);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        view.setAnimation(animation);
                    }
                }, 100 * i);
            }
        }
    };

    private BroadcastReceiver checkTaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Re-checks whether any task row has reached its goal; several paths broadcast
            // CHECK_TASK after writing task rows.
            updateBoxButton();
        }
    };

    ImageView cowBankerCard1;

    /**
     * Banker slots for the cow game. The banker's first card lands on cowBankerCard1, and rounds two
     * to five land on these four in order.
     */
    ImageView cowBankerCard2;
    ImageView cowBankerCard3;
    ImageView cowBankerCard4;
    ImageView cowBankerCard5;

    /**
     * Cow seat slots: 11 to 15 hold seat 1's five cards, 21 to 25 seat 2's and 31 to 35 seat 3's.
     * cardShowReceiver deals the n-th card of each seat onto slot n.
     */
    ImageView cowPlayerCard11;
    ImageView cowPlayerCard12;
    ImageView cowPlayerCard13;
    ImageView cowPlayerCard14;
    ImageView cowPlayerCard15;
    ImageView cowPlayerCard31;
    ImageView cowPlayerCard32;
    ImageView cowPlayerCard33;
    ImageView cowPlayerCard34;
    ImageView cowPlayerCard35;

    /**
     * Sang gong landing slots, three per seat in round order: 21 to 23 for cardView1, 24 to 26 for
     * cardView2 and 27 to 29 for cardView3. cardView4 lands on dealSlot30, then on dealSlot31
     * and dealSlot32.
     */
    ImageView dealSlot21;
    ImageView dealSlot22;
    ImageView dealSlot23;
    ImageView dealSlot24;
    ImageView dealSlot25;
    ImageView dealSlot26;
    ImageView dealSlot27;
    ImageView dealSlot28;
    ImageView dealSlot29;
    ImageView dealSlot30;

    // Deals the cards from the deck slot to each seat for the cow (game id 4) and
    // sang gong (game id 1) games, then plays the reveal animations.
    private BroadcastReceiver cardShowReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The game message is kept final so each round's listener can pass it on with the
            // round number.
            Protocol.GameMsgNotify gameMsg = (Protocol.GameMsgNotify) intent.getExtras().get("res");

            int[] pos0 = new int[2];
            // The deck is cardView5. Every target is measured in window coordinates when the
            // broadcast arrives, so the layout must already be laid out for the offsets to be
            // correct.
            cardView5.getLocationInWindow(pos0);

            int[] pos1 = new int[2];
            cowPlayerCard11.getLocationInWindow(pos1);
            int[] pos2 = new int[2];
            cowPlayerCard12.getLocationInWindow(pos2);
            int[] pos3 = new int[2];
            cowPlayerCard13.getLocationInWindow(pos3);
            int[] pos4 = new int[2];
            cowPlayerCard14.getLocationInWindow(pos4);
            int[] pos5 = new int[2];
            cowPlayerCard15.getLocationInWindow(pos5);
            int[] pos6 = new int[2];
            cowPlayerCard21.getLocationInWindow(pos6);
            int[] pos7 = new int[2];
            cowPlayerCard22.getLocationInWindow(pos7);
            int[] pos8 = new int[2];
            cowPlayerCard23.getLocationInWindow(pos8);
            int[] pos9 = new int[2];
            cowPlayerCard24.getLocationInWindow(pos9);
            int[] pos10 = new int[2];
            cowPlayerCard25.getLocationInWindow(pos10);
            int[] pos11 = new int[2];
            cowPlayerCard31.getLocationInWindow(pos11);
            int[] pos12 = new int[2];
            cowPlayerCard32.getLocationInWindow(pos12);
            int[] pos13 = new int[2];
            cowPlayerCard33.getLocationInWindow(pos13);
            int[] pos14 = new int[2];
            cowPlayerCard34.getLocationInWindow(pos14);
            int[] pos15 = new int[2];
            cowPlayerCard35.getLocationInWindow(pos15);
            int[] pos16 = new int[2];
            cowBankerCard1.getLocationInWindow(pos16);
            int[] pos17 = new int[2];
            cowBankerCard2.getLocationInWindow(pos17);
            int[] pos18 = new int[2];
            cowBankerCard3.getLocationInWindow(pos18);
            int[] pos19 = new int[2];
            cowBankerCard4.getLocationInWindow(pos19);
            int[] pos20 = new int[2];
            cowBankerCard5.getLocationInWindow(pos20);

            // Deltas are relative to the deck. For example, a deck at (540, 300) and a slot at
            // (120, 900) give a move of (-420, +600). The card only lands on the slot if cardView1
            // to cardView4 sit at the same window position as cardView5. In round one, A goes to
            // seat 1, B to seat 2, C to seat 3 and D to cowBankerCard1.
            final TranslateAnimation translateA = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos1[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos1[1]-pos0[1]);
            final TranslateAnimation translateB = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos6[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos6[1]-pos0[1]);
            final TranslateAnimation translateC = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos11[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos11[1]-pos0[1]);
            final TranslateAnimation translateD = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos16[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos16[1]-pos0[1]);

            // setFillBefore applies the start offset before a leg runs, so each card starts at the
            // deck. Without fill-after, a card jumps back to the deck when its leg ends, ready for
            // the next round's leg.
            translateA.setFillBefore(true);
            translateB.setFillBefore(true);
            translateC.setFillBefore(true);
            translateD.setFillBefore(true);

            // Each leg lasts 500 ms. After the Lottie animation, the cow deal's five rounds take
            // 2.5 seconds and the sang gong deal's three rounds 1.5 seconds.
            translateA.setDuration(500);
            translateB.setDuration(500);
            translateC.setDuration(500);
            translateD.setDuration(500);

            final TranslateAnimation translateA1 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos2[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos2[1]-pos0[1]);
            final TranslateAnimation translateB1 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos7[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos7[1]-pos0[1]);
            final TranslateAnimation translateC1 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos12[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos12[1]-pos0[1]);
            final TranslateAnimation translateD1 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos17[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos17[1]-pos0[1]);

            translateA1.setFillBefore(true);
            translateB1.setFillBefore(true);
            translateC1.setFillBefore(true);
            translateD1.setFillBefore(true);

            translateA1.setDuration(500);
            translateB1.setDuration(500);
            translateC1.setDuration(500);
            translateD1.setDuration(500);

            final TranslateAnimation translateA2 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos3[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos3[1]-pos0[1]);
            final TranslateAnimation translateB2 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos8[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos8[1]-pos0[1]);
            final TranslateAnimation translateC2 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos13[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos13[1]-pos0[1]);
            final TranslateAnimation translateD2 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos18[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos18[1]-pos0[1]);

            translateA2.setFillBefore(true);
            translateB2.setFillBefore(true);
            translateC2.setFillBefore(true);
            translateD2.setFillBefore(true);

            translateA2.setDuration(500);
            translateB2.setDuration(500);
            translateC2.setDuration(500);
            translateD2.setDuration(500);

            final TranslateAnimation translateA3 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos4[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos4[1]-pos0[1]);
            final TranslateAnimation translateB3 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos9[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos9[1]-pos0[1]);
            final TranslateAnimation translateC3 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos14[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos14[1]-pos0[1]);
            final TranslateAnimation translateD3 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos19[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos19[1]-pos0[1]);

            translateA3.setFillBefore(true);
            translateB3.setFillBefore(true);
            translateC3.setFillBefore(true);
            translateD3.setFillBefore(true);

            translateA3.setDuration(500);
            translateB3.setDuration(500);
            translateC3.setDuration(500);
            translateD3.setDuration(500);

            final TranslateAnimation translateA4 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos5[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos5[1]-pos0[1]);
            final TranslateAnimation translateB4 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos10[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos10[1]-pos0[1]);
            final TranslateAnimation translateC4 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos15[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos15[1]-pos0[1]);
            final TranslateAnimation translateD4 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos20[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos20[1]-pos0[1]);

            translateA4.setFillBefore(true);
            translateB4.setFillBefore(true);
            translateC4.setFillBefore(true);
            translateD4.setFillBefore(true);

            translateA4.setDuration(500);
            translateB4.setDuration(500);
            translateC4.setDuration(500);
            translateD4.setDuration(500);

            // Only the D card's listener drives the chain. All four cards start together with the
            // same duration, so its end marks the end of the round. Each round broadcasts
            // COW_GAME_SHOW_CARD with num 1 to 4, and num 5 follows the last round.
            translateD.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cardView1.startAnimation(translateA1);
                    cardView2.startAnimation(translateB1);
                    cardView3.startAnimation(translateC1);
                    cardView4.startAnimation(translateD1);

                    // The deal sound plays once per round, not once per card.
                    HiloLiveApplication.getInstance().playSound(R.raw.poker,0);

                    Intent intent = new Intent("COW_GAME_SHOW_CARD");
                    intent.putExtra("res",gameMsg);
                    intent.putExtra("num",1);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            translateD1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cardView1.startAnimation(translateA2);
                    cardView2.startAnimation(translateB2);
                    cardView3.startAnimation(translateC2);
                    cardView4.startAnimation(translateD2);

                    HiloLiveApplication.getInstance().playSound(R.raw.poker,0);

                    Intent intent = new Intent("COW_GAME_SHOW_CARD");
                    intent.putExtra("res",gameMsg);
                    intent.putExtra("num",2);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            translateD2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cardView1.startAnimation(translateA3);
                    cardView2.startAnimation(translateB3);
                    cardView3.startAnimation(translateC3);
                    cardView4.startAnimation(translateD3);

                    HiloLiveApplication.getInstance().playSound(R.raw.poker,0);

                    Intent intent = new Intent("COW_GAME_SHOW_CARD");
                    intent.putExtra("res",gameMsg);
                    intent.putExtra("num",3);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            translateD3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cardView1.startAnimation(translateA4);
                    cardView2.startAnimation(translateB4);
                    cardView3.startAnimation(translateC4);
                    cardView4.startAnimation(translateD4);

                    HiloLiveApplication.getInstance().playSound(R.raw.poker,0);

                    Intent intent = new Intent("COW_GAME_SHOW_CARD");
                    intent.putExtra("res",gameMsg);
                    intent.putExtra("num",4);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            translateD4.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the fifth round every card, including the deck, is hidden. The begin
                    // sound plays and a toast is shown before the final broadcast with num 5.
                    cardView1.setVisibility(View.INVISIBLE);
                    cardView2.setVisibility(View.INVISIBLE);
                    cardView3.setVisibility(View.INVISIBLE);
                    cardView4.setVisibility(View.INVISIBLE);
                    cardView5.setVisibility(View.INVISIBLE);

                    HiloLiveApplication.getInstance().playSound(R.raw.begin,0);
                    AppUtils.showToast(VideoActivity.this,"请选择下注区");

                    Intent intent = new Intent("COW_GAME_SHOW_CARD");
                    intent.putExtra("res",gameMsg);
                    intent.putExtra("num",5);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Sang gong slot positions for three seats of three cards and three banker cards,
            // measured the same way as the cow slots.
            int[] pos21 = new int[2];
            dealSlot21.getLocationInWindow(pos21);

            int[] pos22 = new int[2];
            dealSlot22.getLocationInWindow(pos22);

            int[] pos23 = new int[2];
            dealSlot23.getLocationInWindow(pos23);

            int[] pos24 = new int[2];
            dealSlot24.getLocationInWindow(pos24);

            int[] pos25 = new int[2];
            dealSlot25.getLocationInWindow(pos25);

            int[] pos26 = new int[2];
            dealSlot26.getLocationInWindow(pos26);

            int[] pos27 = new int[2];
            dealSlot27.getLocationInWindow(pos27);

            int[] pos28 = new int[2];
            dealSlot28.getLocationInWindow(pos28);

            int[] pos29 = new int[2];
            dealSlot29.getLocationInWindow(pos29);

            int[] pos30 = new int[2];
            dealSlot30.getLocationInWindow(pos30);

            int[] pos31 = new int[2];
            dealSlot31.getLocationInWindow(pos31);

            int[] pos32 = new int[2];
            dealSlot32.getLocationInWindow(pos32);

            final TranslateAnimation translateA5 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos21[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos21[1]-pos0[1]);
            final TranslateAnimation translateB5 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos24[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos24[1]-pos0[1]);
            final TranslateAnimation translateC5 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos27[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos27[1]-pos0[1]);
            final TranslateAnimation translateD5 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos30[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos30[1]-pos0[1]);

            translateA5.setDuration(500);
            translateB5.setDuration(500);
            translateC5.setDuration(500);
            translateD5.setDuration(500);
            translateA5.setFillBefore(true);
            translateB5.setFillBefore(true);
            translateC5.setFillBefore(true);
            translateD5.setFillBefore(true);

            final TranslateAnimation translateA6 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos22[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos22[1]-pos0[1]);
            final TranslateAnimation translateB6 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos25[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos25[1]-pos0[1]);
            final TranslateAnimation translateC6 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos28[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos28[1]-pos0[1]);
            final TranslateAnimation translateD6 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos31[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos31[1]-pos0[1]);

            translateA6.setDuration(500);
            translateB6.setDuration(500);
            translateC6.setDuration(500);
            translateD6.setDuration(500);
            translateA6.setFillBefore(true);
            translateB6.setFillBefore(true);
            translateC6.setFillBefore(true);
            translateD6.setFillBefore(true);

            final TranslateAnimation translateA7 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos23[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos23[1]-pos0[1]);
            final TranslateAnimation translateB7 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos26[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos26[1]-pos0[1]);
            final TranslateAnimation translateC7 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos29[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos29[1]-pos0[1]);
            final TranslateAnimation translateD7 = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,
                    pos32[0]-pos0[0], Animation.ABSOLUTE,0, Animation.ABSOLUTE,
                    pos32[1]-pos0[1]);

            translateA7.setDuration(500);
            translateB7.setDuration(500);
            translateC7.setDuration(500);
            translateD7.setDuration(500);
            translateA7.setFillBefore(true);
            translateB7.setFillBefore(true);
            translateC7.setFillBefore(true);
            translateD7.setFillBefore(true);

            // The sang gong chain mirrors the cow chain with three rounds; each broadcasts
            // GAME_SHOW_CARD_SANGGONG with num 1, 2 and finally 3.
            translateD5.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cardView1.startAnimation(translateA6);
                    cardView2.startAnimation(translateB6);
                    cardView3.startAnimation(translateC6);
                    cardView4.startAnimation(translateD6);

                    HiloLiveApplication.getInstance().playSound(R.raw.poker,0);

                    SangGongFragment2 sangGongFragment = VideoActivity.this.sangGongFragment;
                    Intent intent = new Intent("GAME_SHOW_CARD_SANGGONG");
                    intent.putExtra("res",gameMsg);
                    intent.putExtra("num",1);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            translateD6.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cardView1.startAnimation(translateA7);
                    cardView2.startAnimation(translateB7);
                    cardView3.startAnimation(translateC7);
                    cardView4.startAnimation(translateD7);

                    HiloLiveApplication.getInstance().playSound(R.raw.poker,0);

                    SangGongFragment2 sangGongFragment = VideoActivity.this.sangGongFragment;
                    Intent intent = new Intent("GAME_SHOW_CARD_SANGGONG");
                    intent.putExtra("res",gameMsg);
                    intent.putExtra("num",2);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            translateD7.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cardView1.setVisibility(View.INVISIBLE);
                    cardView2.setVisibility(View.INVISIBLE);
                    cardView3.setVisibility(View.INVISIBLE);
                    cardView4.setVisibility(View.INVISIBLE);
                    cardView5.setVisibility(View.INVISIBLE);

                    HiloLiveApplication.getInstance().playSound(R.raw.begin,0);
                    AppUtils.showToast(VideoActivity.this,"请选择下注区");

                    SangGongFragment2 sangGongFragment = VideoActivity.this.sangGongFragment;
                    Intent intent = new Intent("GAME_SHOW_CARD_SANGGONG");
                    intent.putExtra("res",gameMsg);
                    intent.putExtra("num",3);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Game 4 runs the cow deal and game 1 the sang gong deal. For any other id all
            // animations are built, but none is started and the Lottie view stays hidden.
            if (gameMsg.getGameid() == 4) {
                animView.setVisibility(View.VISIBLE);
                animView.playAnimation();

                // When the Lottie animation ends, all five cards are shown and round one starts.
                // The listener removes itself, so the next deal does not also run this start on
                // the same view.
                animView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cardView1.setVisibility(View.VISIBLE);
                        cardView2.setVisibility(View.VISIBLE);
                        cardView3.setVisibility(View.VISIBLE);
                        cardView4.setVisibility(View.VISIBLE);
                        cardView5.setVisibility(View.VISIBLE);
                        cardView1.startAnimation(translateA);
                        cardView2.startAnimation(translateB);
                        cardView3.startAnimation(translateC);
                        cardView4.startAnimation(translateD);
                        HiloLiveApplication.getInstance().playSound(R.raw.poker,0);

                        animView.setVisibility(View.INVISIBLE);
                        // Removing the listener inside its own callback keeps later deals from
                        // firing it, since a new listener is added on each deal.
                        animView.removeAnimatorListener(this);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            } else if (gameMsg.getGameid() == 1) {
                animView.setVisibility(View.VISIBLE);
                animView.playAnimation();

                animView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cardView1.setVisibility(View.VISIBLE);
                        cardView2.setVisibility(View.VISIBLE);
                        cardView3.setVisibility(View.VISIBLE);
                        cardView4.setVisibility(View.VISIBLE);
                        cardView5.setVisibility(View.VISIBLE);
                        cardView1.startAnimation(translateA5);
                        cardView2.startAnimation(translateB5);
                        cardView3.startAnimation(translateC5);
                        cardView4.startAnimation(translateD5);
                        HiloLiveApplication.getInstance().playSound(R.raw.poker,0);

                        animView.setVisibility(View.INVISIBLE);
                        animView.removeAnimatorListener(this);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }
        }
    };

    /**
     * Looked up by id in onCreate. switchGame shows it for hilo and fish, and the game button
     * shows it again when returning to those games.
     */
    RoomButtomFragemnt roomButtomFragment;

    // Gifts Area
    GiftSelectorFragment giftSelectorFragment;
    public int profileRequestUid = 0; // 记录用户正在查看的 user info
    /**
     * WX_SHARE_SUCCESS counts a WeChat share towards the share task through recordDailyTask, the
     * same path as QQ and Weibo successes.
     */
    private BroadcastReceiver wxShareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            recordDailyTask();
        }
    };
    private BroadcastReceiver liveResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // PUSH_END carries a live result, and the anchor's result popup is shown for it
            // whether or not the anchor chose to leave.
            Protocol.CLivePushNotifyRes res = (Protocol.CLivePushNotifyRes) intent.getExtras().get("res");
            Log.d("hl_trace", "liveResult: " + res.getLiveres().toString());
            showAnchorEndedPopup(res.getLiveres());
        }
    };
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also takes the Wi-Fi actions, but only CONNECTIVITY_ACTION is acted on.
            // No active network, or one not connected, shows the offline dialog with the network
            // message.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    if (info.isConnected()) {
                        // A connected network needs no action
                        int type = info.getType();
                        if (type == ConnectivityManager.TYPE_WIFI) {
                        } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        }
                    } else {
                        checkNetworkOrShowDialog("网络异常，请检查您的网络。");
                    }
                } else {
                    checkNetworkOrShowDialog("网络异常，请检查您的网络。");
                }
            }
        }
    };
    private BroadcastReceiver connectFailReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The server message goes through checkNetworkOrShowDialog, which builds its dialog
            // only when the network check fails at that moment.
            Log.e("hl_debug", "connetc_service_faile");
            if (AppUtils.isNetworkAvailable(VideoActivity.this)) {
                checkNetworkOrShowDialog("无法连接服务器，请稍后再试。");
            }
        }
    };
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry a CGetUserInfoRes under "res". sendToUser sets
            // profileRequestUid beforehand, so only the awaited user opens a profile card.
            Protocol.CGetUserInfoRes userInfoRes = (Protocol.CGetUserInfoRes) intent
                    .getExtras().get("res");
            // Only the first entry of the response is used; an empty list is ignored.
            if (userInfoRes.getInfosList().isEmpty()) {
                return;
            }
            Protocol.UserInfo userInfo = userInfoRes.getInfosList().get(0);
            if (userInfo != null && userInfo.getUid() == VideoActivity.this.profileRequestUid) {
                // After a match, profileRequestUid is reset to 0 so a repeated response for the
                // same uid does not open the profile again. A profileRequestUid of 0 or 10010
                // never opens it.
                if (VideoActivity.this.profileRequestUid != 0 && VideoActivity.this.profileRequestUid != 10010) {
                    VideoActivity.this.profileRequestUid = 0;
                    CommonUtils.showPersonInfo(VideoActivity.this, userInfo);
                }
            }
        }
    };
    private BroadcastReceiver followRelationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Receiving the relations also sets allowAllMessages, so every session in the list
            // becomes clickable, subject to the relation check.
            VideoActivity.this.relationIds = intent
                    .getIntegerArrayListExtra("relations");
            VideoActivity.this.allowAllMessages = true;
        }
    };
    /**
     * The container GiftAnimManager fills with small-gift banners; it is handed over in onCreate.
     */
    private LinearLayout giftContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("test","onCreate: done");
        // Any failure while building the room finishes the activity. The network receiver,
        // EventBus registration and the first network check after this block still run either way,
        // and onDestroy undoes them.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_video_old);
            // Published before the views are bound, so getInstance returns this room as soon as
            // onCreate begins its setup.
            current = this;
            infoPanel = (LinearLayout) findViewById(R.id.video_exist_snackbar);
            // The exit hint for the anchor: the first back press shows it, and a press while it is
            // shown leaves.
            snackbar = Snackbar.make(infoPanel, R.string.room_msg_exit_live, Snackbar.LENGTH_LONG);

            animView = (LottieAnimationView) findViewById(R.id.anim_view);
            // Lottie loads the images the deal animation refers to from the assets "images/"
            // folder.
            animView.setImageAssetsFolder("images/");

            // The five card views of the deal: 1 to 4 fly to the seats, 5 is the deck they start
            // from.
            cardView1 = (ImageView) findViewById(R.id.iv_poker1);
            cardView2 = (ImageView) findViewById(R.id.iv_poker2);
            cardView3 = (ImageView) findViewById(R.id.iv_poker3);
            cardView4 = (ImageView) findViewById(R.id.iv_poker4);
            cardView5 = (ImageView) findViewById(R.id.iv_poker5);

            // Cow slots for three seats of five cards each, then the banker's five below.
            cowPlayerCard11 = (ImageView) this.findViewById(R.id.card11_result_cow);
            cowPlayerCard12 = (ImageView) this.findViewById(R.id.card12_result_cow);
            cowPlayerCard13 = (ImageView) this.findViewById(R.id.card13_result_cow);
            cowPlayerCard14 = (ImageView) this.findViewById(R.id.card14_result_cow);
            cowPlayerCard15 = (ImageView) this.findViewById(R.id.card15_result_cow);
            cowPlayerCard21 = (ImageView) this.findViewById(R.id.card21_result_cow);
            cowPlayerCard22 = (ImageView) this.findViewById(R.id.card22_result_cow);
            cowPlayerCard23 = (ImageView) this.findViewById(R.id.card23_result_cow);
            cowPlayerCard24 = (ImageView) this.findViewById(R.id.card24_result_cow);
            cowPlayerCard25 = (ImageView) this.findViewById(R.id.card25_result_cow);
            cowPlayerCard31 = (ImageView) this.findViewById(R.id.card31_result_cow);
            cowPlayerCard32 = (ImageView) this.findViewById(R.id.card32_result_cow);
            cowPlayerCard33 = (ImageView) this.findViewById(R.id.card33_result_cow);
            cowPlayerCard34 = (ImageView) this.findViewById(R.id.card34_result_cow);
            cowPlayerCard35 = (ImageView) this.findViewById(R.id.card35_result_cow);

            cowBankerCard1 = (ImageView) this.findViewById(R.id.card1_result_cow_banker);
            cowBankerCard2 = (ImageView) this.findViewById(R.id.card2_result_cow_banker);
            cowBankerCard3 = (ImageView) this.findViewById(R.id.card3_result_cow_banker);
            cowBankerCard4 = (ImageView) this.findViewById(R.id.card4_result_cow_banker);
            cowBankerCard5 = (ImageView) this.findViewById(R.id.card5_result_cow_banker);

            // Sang gong slots: three cards for each of three seats, then the banker's three.
            dealSlot21 = (ImageView) this.findViewById(R.id.card11_result_sanggong);
            dealSlot22 = (ImageView) this.findViewById(R.id.card12_result_sanggong);
            dealSlot23 = (ImageView) this.findViewById(R.id.card13_result_sanggong);
            dealSlot24 = (ImageView) this.findViewById(R.id.card21_result_sanggong);
            dealSlot25 = (ImageView) this.findViewById(R.id.card22_result_sanggong);
            dealSlot26 = (ImageView) this.findViewById(R.id.card23_result_sanggong);
            dealSlot27 = (ImageView) this.findViewById(R.id.card31_result_sanggong);
            dealSlot28 = (ImageView) this.findViewById(R.id.card32_result_sanggong);
            dealSlot29 = (ImageView) this.findViewById(R.id.card33_result_sanggong);
            dealSlot30 = (ImageView) this.findViewById(R.id.card1_result_sanggong_banker);
            dealSlot31 = (ImageView) this.findViewById(R.id.card2_result_sanggong_banker);
            dealSlot32 = (ImageView) this.findViewById(R.id.card3_result_sanggong_banker);

            /* 聊天相关对象的初始化开始 */
            messageButton = (ImageView) findViewById(R.id.message_btn);
            bottomBar = (LinearLayout) findViewById(R.id.session_container);
            sessionCancel = (LinearLayout) findViewById(R.id.session_cancel);
            noDataView = (ImageView) findViewById(R.id.no_data);
            chatPanel = (LinearLayout) findViewById(R.id.chat_panel);
            messageList = (ListView) findViewById(R.id.session_list);

            // GiftAnimManager is tied to this activity here and released in onDestroy.
            GiftAnimManager.init(this);
            giftContainer = (LinearLayout) findViewById(R.id.ll_gift_container);
            GiftAnimManager.setContainer(giftContainer);
            /* 聊天相关对象的初始化结束 */
            fragmentManager = getSupportFragmentManager();

            // rootLayout is the parent for every flying chip, coin, danmu and gift effect added at
            // run time.
            rootLayout = (RelativeLayout) findViewById(R.id.activity_video);
            // The chat input dialog is created once; showChatInput reconfigures and shows it.
            inputDialog = new com.torrizo.hilolive.ui.customviews.InputTextDialog(this,
                    R.style.InputDialog);
            // currentGameId and, below, lastSyncTime (in milliseconds) are reset each time this
            // activity is created.
            HiloLiveApplication.getInstance().currentGameId = 0;
            // Sound starts on for every new room.
            soundOn = true;
        /* 初始化捕鱼对象 */
            fishhookView = (FishhookView) findViewById(R.id.fishhookview);

            // 礼物对话框
            giftSelectorFragment = (GiftSelectorFragment)fragmentManager.findFragmentById(R.id.git_area);
            // Each fragment is found in the layout and hidden in its own transaction, so the room
            // opens with no game or gift panel showing.
            fragmentManager.beginTransaction().hide(giftSelectorFragment).commit();

            roomButtomFragment = (RoomButtomFragemnt) fragmentManager
                    .findFragmentById(R.id.pay_area);
            // 隐藏SangGongFragment
            sangGongFragment = (SangGongFragment2) fragmentManager
                    .findFragmentById(R.id.game_area);
            fragmentManager.beginTransaction().hide(sangGongFragment).commit();
            // 隐藏CowGamesFragment
            cowGamesFragment = (CowGameFragment) fragmentManager
                    .findFragmentById(R.id.cow_area);
            fragmentManager.beginTransaction().hide(cowGamesFragment).commit();

            // 隐藏hiloFragment
            hiloFragment = (HiloFragment) fragmentManager.findFragmentById(R.id.hilo_area);
            fragmentManager.beginTransaction().hide(hiloFragment).commit();

            gameArea = (RelativeLayout) findViewById(R.id.game_area_place_holder);
            // Keeping the placeholder's own layout params means a later height change only needs
            // setLayoutParams to resize the area.
            gameAreaLayoutParams = (RelativeLayout.LayoutParams) gameArea.getLayoutParams();

            countdownText = (TextView) findViewById(R.id.live_timer);

            countText = (TextView) findViewById(R.id.timer_task_diamond);
            // The countdown text, the reward count and the diamond button form the timed-task
            // display that startTaskTimer drives.
            diamondButton = (ImageButton) findViewById(R.id.live_timer_btn);

            // A missing "isPlayer" extra means the viewer path. isAnchor below mirrors this value, so
            // switchGame(0) runs only on the pushing side.
            isPushing = getIntent().getBooleanExtra("isPlayer", false);
            // The Weibo handler must be registered before any share; its results return through
            // onNewIntent to the WbShareCallback methods.
            shareHandler = new WbShareHandler(this);
            shareHandler.registerApp();
            HiloLiveApplication.getInstance().isAnchor = isPushing;

            // Starting the clock here gives the anchor 50 seconds before onStart treats the sync
            // as lost, and a viewer 20 seconds before the ping re-sends the room join.
            HiloLiveApplication.getInstance().lastSyncTime = System.currentTimeMillis();
            if (HiloLiveApplication.getInstance().isAnchor) {
                switchGame(0);
            }

            // initShareDialog must run before setupViews, whose share and screenshot handlers use
            // shareDialog. initGiftIcons creates giftIds, which onResume reads.
            initShareDialog();
            setupViews();
            initGiftIcons();

            // Builds the chooser without showing it, so the start-game button's showGameDialog
            // finds gameDialog ready.
            showGameChooser();

            // "url" is the push target for the anchor and the stream to play for a viewer.
            // "useFlv" 1 plays it as FLV, any other value as RTMP.
            String url = getIntent().getStringExtra("url");
            if (isPushing) {
                startPush(url);
            } else {
                int useFlv = getIntent().getIntExtra("useFlv", 0);
                Log.d("look here", " useFlv " + useFlv + " url:" + url);
                startPlay(url, useFlv);
            }
        }catch (Throwable e){
            // The failure is printed and logged, and the activity finishes.
            e.printStackTrace();
            Log.d("test","onCreate: " + e.toString());
            finish();
        }

        // 监听网络状态
        IntentFilter filter = new IntentFilter();
        // Listening for the Wi-Fi and connectivity actions through a system receiver keeps the
        // network watch independent of the local receivers that onStop removes.
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkChangeReceiver, filter);
        // EventBus delivers FishBundle events to onMoonEvent from now until onDestroy unregisters.
        // The network check after this shows the offline dialog at once for a room opened without
        // a network.
        EventBus.getDefault().register(this);

        // 优先检测网络
        checkNetworkOrShowDialog("网络异常，请检查您的网络。");
    }

    ImageButton imageButton;
    TXLivePlayConfig livePlayConfig;
    TXLivePushConfig livePushConfig;
    Timer pingTimer;
    ImageView imageView;
    boolean started = false;

    //保存定时任务进度使用
    int countDown;

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("test", "onStart: done");

        // inVideoActivity stays true while the activity is started and is set back to false in onStop.
        HiloLiveApplication.getInstance().inVideoActivity = true;
        // Everything in onStart runs inside one try; a failure part way through leaves the later
        // receivers unregistered and is only printed.
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on while the room is in front;
            // ON_AFTER_RELEASE lets it stay on a little longer after onStop releases it.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "==KeepScreenOn==");
            wakeLock.acquire();

            if (isPushing) {
                // An anchor coming back more than 50 seconds after the last sync (last sync at t,
                // now t + 50 001 ms) stops pushing, tells the server with live notify code 4, and
                // shows the ended popup. Otherwise the preview and the push resume.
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
                // The player is resumed only if it is not already playing.
                if (livePlayer.isPlaying() == false) {
                    livePlayer.resume();
                }

                // On the first start currentGame is still 0, so the "game_type" extra picks the
                // panel. On later starts the last reported game is shown again; either way only in
                // game-panel state.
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

            // All local receivers are registered here and unregistered in onStop, so room events
            // broadcast while the activity is stopped are not delivered to it.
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
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(wxShareReceiver, filter14);

            IntentFilter filter15 = new IntentFilter();
            filter15.addAction("PUSH_END");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(liveResultReceiver, filter15);

            IntentFilter filter16 = new IntentFilter();
            filter16.addAction("GET_USERINFO_HOMEPAGE");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(userInfoReceiver, filter16);

            IntentFilter filter17 = new IntentFilter();
            filter17.addAction("GET_FOLLOW_RELATION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(followRelationReceiver, filter17);
            // The red packet result receiver uses its own action and is unregistered with the
            // others in onStop.
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(redPacketResultReceiver, new IntentFilter("ROB_RED_PACKER_RESULT"));

            // Glide requests resume here and pause in onStop, matching the visible period.
            Glide.with(this).resumeRequests();

            // A viewer joins the room given by the intent's roomId (0 when absent). A pusher uses
            // currentRoomId as the room and asks for its game data instead.
            if (!isPushing) {
                roomId = getIntent().getIntExtra("roomId", 0);
                // A viewer joins the room by sending the login message, and the timed tasks begin.
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    MessageLite messageToSend = MessageBuilder.getInstance().buildUserLoginRoomMessage(roomId);
                    HiloLiveApplication.getInstance().sendMessage(messageToSend, false);
                }

                // startTaskTimer runs again below for everyone. For a viewer the second call finds
                // countDownTimer already set by this one and starts no second countdown.
                startTaskTimer();
            } else {
                // The anchor's room is the one the application object already holds, and the game
                // data request replaces the join a viewer sends.
                roomId = HiloLiveApplication.getInstance().currentRoomId;
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    MessageLite messageToSend = MessageBuilder.getInstance().buildRoomGameDataMessage(roomId);
                    HiloLiveApplication.getInstance().sendMessage(messageToSend, false);
                }
            }

            //开始每5秒时请ping
            pingTimer = new Timer(true);
            // The timer was created with daemon true, so the task runs on a background thread and
            // reads the statistic fields and lastSyncTime from there.
            pingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("PingRoomMessage", "send ping");
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        if (isPushing == false) {
                            // A viewer with no sync for more than 20 seconds sends the room join
                            // again: a last sync at t and a tick at t + 25 s re-join, while a tick
                            // at t + 15 s does not.
                            if (System.currentTimeMillis() > HiloLiveApplication.getInstance().lastSyncTime + 20000) {
                                MessageLite messageToSend = MessageBuilder.getInstance().buildUserLoginRoomMessage(roomId);
                                HiloLiveApplication.getInstance().sendMessage(messageToSend, false);
                            }
                        } else {
                            // A pusher with no sync for over 15 s asks for the room game data
                            // again. It also restarts the pusher with pushUrl, but only when
                            // lastPushEvent is PUSH_ERR_NET_DISCONNECT.
                            if (System.currentTimeMillis() > HiloLiveApplication.getInstance().lastSyncTime + 15000) {
                                if (lastPushEvent == TXLiveConstants.PUSH_ERR_NET_DISCONNECT && livePusher != null) {
                                    livePusher.startPusher(pushUrl);
                                }
                                MessageLite messageToSend = MessageBuilder.getInstance().buildRoomGameDataMessage(roomId);
                                HiloLiveApplication.getInstance().sendMessage(messageToSend, false);
                            }
                        }

                        // The ping goes out on every tick while a channel exists, carrying the
                        // latest statistics from the push or play listener.
                        MessageLite messageToSend = MessageBuilder.getInstance().buildRoomPingMessage(videoBitrate, audioBitrate, videoFps, netSpeed,
                                netJitter, cacheSize, dropSize, codecDropCount, serverIp, cpuUsage, pingResult);
                        HiloLiveApplication.getInstance().sendMessage(messageToSend, false);
                    }
                }
            }, 1000, 5000);

            // Both paths call startTaskTimer; it returns at once for the anchor. updateBoxButton
            // sets the box image for today's tasks.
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
        // giftIds is created by initGiftIcons in onCreate, which must have run before this. Any
        // effects still queued are dropped on each resume.
        if (giftIds.size() > 0) giftIds.clear();

        IntentFilter filter18 = new IntentFilter();
        filter18.addAction("CONNECT_SERVICE_FAIL");
        // This receiver is registered on resume but removed in onStop with the rest.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(connectFailReceiver, filter18);

        // The session list is rebuilt from the database on each resume, which also requests the
        // listed users' info.
        refreshImSessions();
    }

    @Override
    protected void onStop() {
        // Cleared first so other code sees the room as left while the rest of onStop runs.
        HiloLiveApplication.getInstance().inVideoActivity = false;

        // Releases the lock acquired in onStart; a new lock is made on the next start.
        if (wakeLock != null)
            wakeLock.release();

        // close render
        if (isPushing) {
            // The anchor pauses the preview and the push, which sends the pause image set in
            // startPush; a viewer pauses playback.
            cloudVideoView.onPause();
            livePusher.pausePusher();
        } else {
            livePlayer.pause();
        }

        Glide.with(this).pauseRequests();

        // Every receiver registered in onStart or onResume is removed here; gameEndedReceiver is
        // registered and removed with the others.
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
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(wxShareReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(liveResultReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(connectFailReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(followRelationReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(redPacketResultReceiver);

        // The ping stops while the room is not visible; onStart makes a new timer.
        if (pingTimer != null)
            pingTimer.cancel();

        //如果定时任务有待保存，保存定时任务进度保存
        if(taskId != null) {
            // A non-null taskId means startTaskTimer created countDownTimer, so it exists to
            // cancel. Clearing it lets the next onStart start a new countdown from the saved
            // remaining seconds.
            countDownTimer.cancel();
            countDownTimer = null;

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            try {
                date = format.parse(format.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The saved value is what startTaskTimer reads on the next start: T0002 with 200
            // seconds left is stored under "<today>_T0002" as 200, and the next start counts down
            // from 03:20.
            SharedPreferences sharedPreferences = HiloLiveApplication.getInstance().getSharedPreferences("task", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The key is today's date as yyyy-MM-dd, an underscore, then the room code, so each
            // day's progress is kept apart. The value is the remaining count in countDown.
            editor.putInt(format.format(new Date()) +"_" +  taskId, countDown);
            editor.commit();
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook callback manager, which passes share results
        // on to the callback set up in initShareDialog.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Request 18 is the MediaProjection prompt sent by requestScreenCapture. On OK, the
        // permission data goes to FloatWindowsService, which is started to take the capture;
        // screenshotReceiver later shows its picture and stops it.
        if (requestCode == 18) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                FloatWindowsService.setResultData(data);
                floatWindowIntent = new Intent(getApplicationContext(), FloatWindowsService.class);
                startService(floatWindowIntent);
            } else {
                capturingScreen = false; // the capture was refused: the screenshot button works again
            }
        }
        // QQ share results come back through this request code and reach qqShareListener, which
        // records the share task on completion.
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_QQ_SHARE) {
            Tencent tencent = HiloLiveApplication.getInstance().tencentApi;
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    /**
     * Runs on the main thread for fish-game events. Code 1 casts the line, 2 builds the catch
     * queue, 3 sets the hooked fishes, and 4 resets the hook and posts code 5 in reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(FishBundle bundle) {
        Log.d("buyushijian", "onMoonEvent: " + bundle.getCode());
        // Code 4 clears the hook state and starts retracting, then posts code 5, which other
        // subscribers receive.
        if (bundle.getCode() == 4) {
            //清除鱼钩状态
            fishhookView.hooked = false;
            fishhookView.retracting = true;
            fishhookView.setHookedFishes(new ArrayList<Fish>());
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

        if (bundle.getCode() == 2) {
            //进入收杆状态
            Protocol.FishResult result = bundle.getResult();
            // The queue lists fish by constructor code in this order: yellow fish 5, shark 0, rudd
            // 3, strip fish 2, coral fish 4, sequoia 1. Two yellow fish and one shark give [5, 5,
            // 0].
            fishEventQueue.clear();
            int yellowfish = result.getYellowfish();
            if (yellowfish > 0) {
                for (int i = 0; i < yellowfish; i++) {
                    fishEventQueue.add(new Fish(5));
                }
            }
            int shark = result.getShark();
            if (shark > 0) {
                for (int i = 0; i < shark; i++) {
                    fishEventQueue.add(new Fish(0));
                }
            }
            int rudd = result.getRudd();
            if (rudd > 0) {
                for (int i = 0; i < rudd; i++) {
                    fishEventQueue.add(new Fish(3));
                }
            }
            int stripfish = result.getStripfish();
            if (stripfish > 0) {
                for (int i = 0; i < stripfish; i++) {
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

            // An empty catch posts code 4 at once, and the empty queue is still handed to both
            // views below.
            if (fishEventQueue.size() == 0) {
                //没有钓到鱼时直接发出结束事件
                EventBus.getDefault().post(new FishBundle(4));
            }
            // fishGameFragment must exist, meaning the fish panel has been created, before a
            // code-2 event arrives. The fish view aims at the hook's current x.
            fishGameFragment.fishView.targetX = fishhookView.hookX;
            fishGameFragment.fishView.setFishQueue(fishEventQueue);
            //钓鱼结果入列,辅助画布
            fishhookView.setRetractFishes(fishEventQueue);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer room may already have replaced current, in which case it is kept.
        if (current == this) {
            current = null;
        }

        // gameOpen and anchorUserInfo live in the application object, so they are reset here to
        // keep them from carrying over into the next room.
        HiloLiveApplication.getInstance().gameOpen = false;
        HiloLiveApplication.getInstance().anchorUserInfo = null;
        // Releases what GiftAnimManager.init took in onCreate.
        GiftAnimManager.release();

        // A viewer's player is stopped here, and so is the pusher, whichever path finished the
        // activity.
        if (!isPushing) {
            if (livePlayer != null) {
                livePlayer.stopPlay(true); // true 代表清除最后一帧画面
                playVideoView.onDestroy();
            }
        } else if (livePusher != null) {
            livePusher.stopCameraPreview(true);
            livePusher.stopPusher();
            livePusher.setPushListener(null);
        }

        if (anchorEndedPopup != null && anchorEndedPopup.isShowing()) {
            anchorEndedPopup.dismiss();
            anchorEndedPopup = null;
        }

        // The shared Tencent API object lets go of its resources; the object itself stays in the
        // application object.
        if (HiloLiveApplication.getInstance().tencentApi != null) {
            HiloLiveApplication.getInstance().tencentApi.releaseResource();
        }

        // Pairs with the registrations at the end of onCreate, which run even when the room setup
        // failed.
        unregisterReceiver(networkChangeReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The anchor needs two back presses: the first shows the exit snackbar and is consumed,
        // and a press while it is showing stops the push and notifies code 4. The activity then
        // stays open for the live result popup.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPushing) {
                if (snackbar.isShown()) {

                } else {
                    snackbar.show();
                    return true;
                }
            }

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
                // A viewer stops playback, tells the server it left the room, and finishes.
                if (livePlayer != null) {
                    livePlayer.stopPlay(true); // true 代表清除最后一帧画面
                    livePlayer.setPlayListener(null);
                }

                //通知服务器端用户断开连接
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    MessageLite messageToSend = MessageBuilder.getInstance().buildUserLogoutRoomMessage(roomId);
                    HiloLiveApplication.getInstance().sendMessage(messageToSend, false);
                }
                finish();           // 销毁清除当前activity; the anchor stays for the live result's popup
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // The volume keys change the music stream with sound and the system volume bar, and
            // are consumed either way.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
            return true;
        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }
    LinkedList<Fish> fishes = new LinkedList<>();

    /**
     * Each known gift resource becomes a GiftAnimMessage with a fixed id (1001 to 1006, 1008,
     * 1009, matching initGiftIcons), a name string, and the sender's nickname, uid, avatar and op
     * time, appended to the GiftAnimManager queue.
     */
    public void addGift(String sender, int giftCode, Protocol.CUserMessageNotify msg) {
        Log.d("addFit", "start");
        // Only this first branch sits inside a try, so an exception while building the message is
        // printed here; the other branches let it reach the caller.
        if (R.mipmap.icon_tang == giftCode) {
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
        // must be non-null while giftEffectPlaying is true.
        if (R.mipmap.icon_tang != giftCode && R.mipmap.icon_zan != giftCode && R.mipmap.icon_xin != giftCode && R.mipmap.icon_wen != giftCode) {
            if (this.giftEffectPlaying) {
                giftIds.add(giftCode);
            } else {
                // 显示送出的礼物
                showGiftEffect(giftCode);
            }
        }
    }

    private void startPush(String url) {
        // The pusher is created here, in onCreate, before onStart resumes or pauses it, so the
        // anchor's lifecycle code can use it directly.
        livePusher = new TXLivePusher(this);
        pushConfig = new TXLivePushConfig();
        // Lets the pusher connect to the nearest server address it resolves.
        pushConfig.enableNearestIP(true);
        // when pauseFlag is PAUSE_FLAG_PAUSE_VIDEO: anchor exit, show push background and push audio.
        // when pauseFlag is PAUSE_FLAG_PAUSE_AUDIO: anchor exit, show push background and no audio.
        // when pauseFlag is PAUSE_FLAG_CONTINUE_PUSH: anchor exit, no background and no audio.
        //退后台的背景图片
        final Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_zhubo_likai);
        pushConfig.setPauseFlag(TXLiveConstants.PAUSE_FLAG_PAUSE_AUDIO | TXLiveConstants.PAUSE_FLAG_PAUSE_VIDEO);
        pushConfig.setPauseImg(bitmap);

        pushConfig.setBeautyFilter(7, 7, 7);
        livePusher.setConfig(pushConfig);

        // The push listener keeps the latest statistics for the ping and records each event code
        // in lastPushEvent.
        livePusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onNetStatus(Bundle bundle) {
                // Each status callback overwrites these fields, so they hold only the latest
                // sample. Missing keys read as 0 or "". The push and play listeners write the
                // same fields.
                videoBitrate = bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_BITRATE, 0);//VideoBitrate, AudioBitrate, NetSpeed,NetJitter, VideoFPS,SERVER_IP,CPU_USAGE,CACHE_SIZE,DROP_SIZE
                audioBitrate = bundle.getInt(TXLiveConstants.NET_STATUS_AUDIO_BITRATE, 0);
                videoFps = bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_FPS, 0);
                netSpeed = bundle.getInt(TXLiveConstants.NET_STATUS_NET_SPEED, 0);
                netJitter = bundle.getInt(TXLiveConstants.NET_STATUS_NET_JITTER, 0);

                cacheSize = bundle.getInt(TXLiveConstants.NET_STATUS_CACHE_SIZE, 0);
                dropSize = bundle.getInt(TXLiveConstants.NET_STATUS_DROP_SIZE, 0);
                serverIp = bundle.getString(TXLiveConstants.NET_STATUS_SERVER_IP, "");
                cpuUsage = bundle.getString(TXLiveConstants.NET_STATUS_CPU_USAGE, "");
                codecDropCount = bundle.getInt(TXLiveConstants.NET_STATUS_CODEC_DROP_CNT, 0);
                Log.d("look here", "serverIp " + serverIp + " cpuUse " + cpuUsage + " vra " + videoBitrate + " netSpeed " + netSpeed + " videoFps " + videoFps + " cachesize " + cacheSize + " dropSize " + dropSize + " dropCount " + codecDropCount);

            }

            @Override
            public void onPushEvent(int i, Bundle bundle) {
                // Stored before any branch, so the ping timer sees even codes that are only
                // logged.
                lastPushEvent = i;
                Log.d("VideoActivity", "onPushEvent i" + i);
                if (TXLiveConstants.PUSH_EVT_CONNECT_SUCC == i) {
                    Log.d("VideoActivity", "PUSH_EVT_CONNECT_SUCC");
                } else if (TXLiveConstants.PUSH_EVT_PUSH_BEGIN == i) {
                    Log.d("VideoActivity", "PUSH_EVT_PUSH_BEGIN");
                    // PUSH_BEGIN sends live notify code 1 on a channel; leaving sends code 4.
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
        // The push starts before the preview; pushUrl keeps the address for the ping timer's
        // restart.
        livePusher.startPusher(url);
        pushUrl = url;
        cloudVideoView = (TXCloudVideoView) findViewById(R.id.video_view);
        // Both paths render into R.id.video_view: the pusher shows the camera preview there, the
        // player the remote stream.
        livePusher.startCameraPreview(cloudVideoView); // 启动相机预览
    }

    //开始播放视频流
    private void startPlay(String url, int type) {
        // The placeholder shows the anchor's avatar, from playInfo, until the first video frame;
        // playInfo must be set before the room opens.
        hintView = (ImageView) findViewById(R.id.lady_bg);
        hintView.setVisibility(View.VISIBLE);
        String headurl = HiloLiveApplication.getInstance().playInfo.getInfo().getHeadurl();
        AppUtils.loadCircleImage(VideoActivity.this, hintView, headurl, R.mipmap.splash_screen_726);
        playVideoView = (TXCloudVideoView) findViewById(R.id.video_view);
        livePlayer = new TXLivePlayer(this);
        playConfig = new TXLivePlayConfig();
        // The player's cache adjusts itself between 1 and 5 seconds.
        playConfig.setAutoAdjustCacheTime(true);
        playConfig.setMinAutoAdjustCacheTime(1.0f);
        playConfig.setMaxAutoAdjustCacheTime(5.0f);
        livePlayer.setConfig(playConfig);
        livePlayer.setPlayerView(playVideoView);

        livePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int i, Bundle bundle) {
                Log.d("onPlayEvent", " " + i);
                // The first I-frame hides the avatar placeholder; other events are only logged.
                if (TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME == i) {
                    hintView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {
                Log.d("TTT", "11");
                videoBitrate = bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_BITRATE, 0);//VideoBitrate, AudioBitrate, NetSpeed,NetJitter, VideoFPS,SERVER_IP,CPU_USAGE,CACHE_SIZE,DROP_SIZE
                audioBitrate = bundle.getInt(TXLiveConstants.NET_STATUS_AUDIO_BITRATE, 0);
                videoFps = bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_FPS, 0);
                netSpeed = bundle.getInt(TXLiveConstants.NET_STATUS_NET_SPEED, 0);
                netJitter = bundle.getInt(TXLiveConstants.NET_STATUS_NET_JITTER, 0);

                cacheSize = bundle.getInt(TXLiveConstants.NET_STATUS_CACHE_SIZE, 0);
                dropSize = bundle.getInt(TXLiveConstants.NET_STATUS_DROP_SIZE, 0);
                serverIp = bundle.getString(TXLiveConstants.NET_STATUS_SERVER_IP, "");
                cpuUsage = bundle.getString(TXLiveConstants.NET_STATUS_CPU_USAGE, "");
                codecDropCount = bundle.getInt(TXLiveConstants.NET_STATUS_CODEC_DROP_CNT, 0);
                Log.d("look here", "serverIp " + serverIp + " cpuUse " + cpuUsage + " vra " + videoBitrate + " netSpeed " + netSpeed + " videoFps " + videoFps + " cachesize " + cacheSize + " dropSize " + dropSize + " dropCount " + codecDropCount);

            }
        });
        // 播放主播视频
        if (type == 1) {
            // Type 1 plays FLV; any other value plays RTMP.
            livePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
        } else {
            livePlayer.startPlay(url, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
        }
    }

    private void initShareDialog() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // A successful Facebook share sends a type-9 room chat and records T0008 for today when no
        // row exists. Unlike recordDailyTask, it leaves an existing row unchanged.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("VideoActivity", result.toString());
                Toast.makeText(VideoActivity.this, getString(R.string.room_share_screenshot_success), Toast.LENGTH_LONG).show();

                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    MessageLite message = MessageBuilder.getInstance().buildRoomChatMessage(roomId, "share anchor", 9);
                    HiloLiveApplication.getInstance().sendMessage(message, false);
                }
                try {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        date = sdf.parse(sdf.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // One row per user, day and task id is expected; the surrounding try prints
                    // any failure from the query or insert.
                    UserDailyTasks shareTask = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0008")).unique();
                    if (shareTask == null) {
                        Log.d("look here", "share task is null");
                        shareTask = new UserDailyTasks();
                        shareTask.setLastUpdateDate(date.getTime());
                        shareTask.setUid(HiloLiveApplication.getInstance().selfUid);
                        shareTask.setCompleted(0);
                        shareTask.setTaskId("T0008");
                        shareTask.setProgress(1);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(shareTask);
                    }
                    // CHECK_TASK refreshes the box image whether or not a new row was inserted.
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
                // Failures are logged and shown in a toast.
                Log.e("VideoActivity", e.getLocalizedMessage());
                Toast.makeText(VideoActivity.this, getString(R.string.room_fail_to_share_as_facebook), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void requestScreenCapture() {
        // The MediaProjection prompt's answer comes back in onActivityResult with request code 18.
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Screen capture through MediaProjection needs API 21. Below that no request is made and
        // capturingScreen is reset to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 18);
        } else {
            capturingScreen = false;
            Log.d("look here", "requestCapturePermission mScreenShot " + capturingScreen);
        }

    }

   ImageView shareMenuButton;
    View contentView;
   ImageView bannerImageView, cornerView;
    private PopupWindow shareMenuPopup;
    int pendingCount = 0;
    /** The music volume before the settings' mute, restored by unmute. */
    int mutedVolume = 7;

    /**
     * Binds the room controls and wires every click handler. isPushing must be set before this
     * runs. rootLayout, diamondButton, countdownText, countText, messageButton, sessionCancel,
     * bottomBar and messageList are dereferenced here but not assigned, so they must already be
     * bound.
     */
    private void setupViews() {
        // UI Binding

        startGameButton = findViewById(R.id.start_game_btn);
        soundButton = findViewById(R.id.sound_btn);
        chatInputButton = findViewById(R.id.chat_btn);
        shareMenuButton = findViewById(R.id.share_btn);
        screenshotButton = findViewById(R.id.screenshot_btn);

        gameButton = findViewById(R.id.game_btn);
        backButton = findViewById(R.id.back_btn);

        taskBoxButton = findViewById(R.id.task_btn);
        settingsButton = findViewById(R.id.setting_btn);

        // Viewers cannot start games, so the start button is hidden for them; the anchor instead
        // loses the game toggle and all timed-task controls.
        if (!isPushing) {
            startGameButton.setVisibility(View.INVISIBLE);

        }

        if (isPushing) {
            // Hide some
            gameButton.setVisibility(View.INVISIBLE);
            taskBoxButton.setVisibility(View.INVISIBLE);
            countdownText.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.INVISIBLE);
            diamondButton.setVisibility(View.INVISIBLE);
        }

        // Until rewardTaskId is set, taps do nothing.
        diamondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The handler does nothing until rewardTaskId is set.
                if (rewardTaskId != null) {
                    // 存入TaskId
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date s_d = new Date();
                    try {
                        s_d = format.parse(format.format(s_d));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // unique() returns null when no DailyTask has rewardTaskId and throws when
                    // more than one does. The row is dereferenced below, so exactly one must
                    // exist.
                    DailyTask dailyTask = HiloLiveApplication.getInstance().daoSession.getDailyTaskDao().queryBuilder()
                            .where(DailyTaskDao.Properties.taskId.eq(rewardTaskId)).unique();
                    // The claim writes today's row for rewardTaskId with completed 0, replacing
                    // any row that has the same key. It then reports the task's type, goal and id,
                    // and the reward for the user's level, to the server.
                    UserDailyTasks daoTask = new UserDailyTasks();
                    daoTask.setUid(HiloLiveApplication.getInstance().selfUid);
                    daoTask.setCompleted(0);  // 初始化为0
                    daoTask.setLastUpdateDate(s_d.getTime());
                    daoTask.setTaskId(dailyTask.getTaskId());

                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(daoTask);

                    // 获取Reward
                    TaskLevelReward taskLevelReward = HiloLiveApplication.getInstance().daoSession.getTaskLevelRewardDao().queryBuilder()
                            .where(TaskLevelRewardDao.Properties.level.eq(HiloLiveApplication.getInstance().selfUserInfo.getLevel())).unique();

                    // 发送完成提示
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        // The reward comes from the user's level, not from the task. A missing
                        // level row gives null, and this line then throws inside the click.
                        MessageLite task_report = MessageBuilder.getInstance().buildTaskSendMessage(dailyTask.getType(), dailyTask.getGoal(), taskLevelReward.getReward(), dailyTask.getTaskId());
                        HiloLiveApplication.getInstance().sendMessage(task_report, false);
                    }

                    // 抖钻石
                    Point outSize = new Point();
                    // The display size is read but not used in the flight below.
                    getWindowManager().getDefaultDisplay().getSize(outSize);
                    int locationX, locationY;
                    int[] location = new int[]{0, 0};
                    view.getLocationInWindow(location);
                    locationX = location[0];
                    locationY = location[1];

                    final int detalleftX = new Float(getResources().getDimension(R.dimen.diamond_margining_left)).intValue();
                    final int detalleftY = new Float(getResources().getDimension(R.dimen.diamond_margining_bottom)).intValue();

                    // Example: a button at (900, 1700) in the window, a left offset of 60 and a
                    // bottom offset of 200, with a 1920-pixel-tall root layout, give a move of
                    // (-840, 20).
                    final int x_translate = detalleftX - locationX;
                    final int y_translate = rootLayout.getHeight() - detalleftY - locationY;

                    // Five coins start 100 ms apart and each flies for 1000 ms, like the coins of
                    // the task-done animation.
                    for (int x = 0; x < 5; x++) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getResources().getDimension(R.dimen.diamond_detalx);
                                getResources().getDimension(R.dimen.diamond_detaly);
                                float detal_col = getResources().getDimension(R.dimen.diamond_with);
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        Animation.ABSOLUTE, 0,
                                        Animation.ABSOLUTE, x_translate,
                                        Animation.ABSOLUTE, 0,
                                        Animation.ABSOLUTE, y_translate);
                                translateAnimation.setDuration(1000);
                                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                                translateAnimation.setFillAfter(true);
                                final ImageView imageView = new ImageView(VideoActivity.this);
                                imageView.setImageResource(R.mipmap.icon_coin);
                                imageView.setVisibility(View.VISIBLE);
                                // Each coin is diamond_with pixels square and starts at the
                                // button's window position inside rootLayout.
                                ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams((int) detal_col, (int) detal_col);
                                margin.setMargins(locationX, locationY, 0, 0);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                                rootLayout.addView(imageView, layoutParams);
                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        rootLayout.removeView(imageView);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                imageView.setAnimation(translateAnimation);
                            }
                        }, x * 100);
                    }
                }
            }
        });
        // Opens the chooser. Clearing cowGameFlag lets the no-game choice run again the next time
        // OK is pressed with it.
        startGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 展示游戏区域
                showGameDialog();
                cowGameFlag = false;
            }
        });

        // 声音按钮
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("soundButton", "soundButton");
            }
        });

        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            // The anchor stops the pusher and notifies code 4 without finishing, leaving the
            // result popup to close the room; a viewer stops playing, leaves the room on the
            // server, and finishes. Unlike the back key, no snackbar confirmation is needed.
            @Override
            public void onClick(View v) {
                // Back Logic
                if (isPushing) {
                    exiting = true;
                    livePusher.stopCameraPreview(true);
                    livePusher.stopPusher();
                    livePusher.setPushListener(null);
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        MessageLite sendPkg = MessageBuilder.getInstance().buildLivePushNotifyMessage(4);
                        HiloLiveApplication.getInstance().sendMessage(sendPkg, true);
                    }
                } else {
                    // you need to stop playing when you are watching
                    if (livePlayer != null) {
                        livePlayer.stopPlay(true);
                        livePlayer.setPlayListener(null);
                    }
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        MessageLite leaveParty = MessageBuilder.getInstance().buildUserLogoutRoomMessage(roomId);
                        HiloLiveApplication.getInstance().sendMessage(leaveParty, false);
                    }
                    finish();
                }
            }
        });

        chatInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatInput();
            }
        });

        findViewById(R.id.red_packet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The red packet dialog is created anew for each tap.
                new RedPacketDialog().show(getSupportFragmentManager(), "sendRedPacket");
            }
        });

        // 分享功能
        shareMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new view and popup are built on every tap, so the share buttons are wired
                // again each time.
                View popupView = LayoutInflater.from(VideoActivity.this).inflate(R.layout.popupwindow_share, null);

                Button cancelBtn = popupView.findViewById(R.id.cancel_button);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // shareMenuPopup is reassigned on every share tap, so this dismisses the
                        // popup created most recently.
                        shareMenuPopup.dismiss();
                    }
                });

                Button facebookBtn, weiXinBtn, wxFriendBtn, qqBtn, qzoneBtn, weiboBtn;

                facebookBtn = popupView.findViewById(R.id.dialog_facebook_btn);
                weiXinBtn = popupView.findViewById(R.id.dialog_weixin_btn);
                wxFriendBtn = popupView.findViewById(R.id.dialog_wxFriend_btn);
                qqBtn = popupView.findViewById(R.id.dialog_qq_btn);
                qzoneBtn = popupView.findViewById(R.id.dialog_QZone_btn);
                weiboBtn = popupView.findViewById(R.id.dialog_weibo_btn);

                facebookBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares the configured share URL as a Facebook link when the dialog can
                        // show link content.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8()))
                                    .build();
                            shareDialog.show(linkContent);
                        }
                    }
                });
                qqBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // QQ share with the title and summary strings, the share URL, and this
                        // user's avatar URL as the image.
                        Tencent qqapi = HiloLiveApplication.getInstance().tencentApi;
                        Bundle params = new Bundle();
                        params.putInt("req_type", 1);
                        params.putString("title", getString(R.string.share_title));
                        params.putString("summary", getString(R.string.share_content));
                        params.putString("targetUrl", HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8());
                        Log.i("shareTest", "onClick: 分享地址" + HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8());
                        params.putString("imageUrl", HiloLiveApplication.getInstance().selfUserInfo.getHeadurl());
                        qqapi.shareToQQ(VideoActivity.this, params, qqShareListener);
                    }
                });

                qzoneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tencent qqapi = HiloLiveApplication.getInstance().tencentApi;
                        Bundle params = new Bundle();
                        params.putInt("req_type", 1);
                        // 标题
                        params.putString("title", getString(R.string.share_title));
                        // 摘要
                        params.putString("summary", getString(R.string.share_content));
                        // 跳转URL
                        params.putString("targetUrl", HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8());
                        // 分享的图片URL
                        ArrayList<String> imageUrls = new ArrayList<>();
                        // Qzone takes its image URLs as a list, so the avatar URL is wrapped in
                        // one.
                        imageUrls.add(new String(HiloLiveApplication.getInstance().selfUserInfo.getHeadurl()));
                        params.putStringArrayList("imageUrl", imageUrls);

                        qqapi.shareToQzone(VideoActivity.this, params, qqShareListener);
                    }
                });

                weiXinBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share to weixin
                        final IWXAPI shareApi = HiloLiveApplication.wxApi;

                        // The WeChat share is a webpage pointing at the share URL, with the title
                        // and description strings.
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8();

                        final WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = getString(R.string.share_title);
                        msg.description = getString(R.string.share_content);

                        String pictureUrl = HiloLiveApplication.getInstance().selfUserInfo.getSmallurl();
                        // The message is sent only after Glide delivers the thumbnail; the target
                        // handles no failure, so a failed load sends nothing.
                        Glide.with(VideoActivity.this).
                                load(pictureUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(
                                    Bitmap resource,
                                    GlideAnimation<? super Bitmap> glideAnimation) {
                                msg.setThumbImage(resource);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = "webpagehome";
                                req.message = msg;
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                shareApi.sendReq(req);
                            }
                        });
                    }
                });

                wxFriendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share to WXMoment
                        HiloLiveApplication.getInstance();
                        final IWXAPI wxApi = HiloLiveApplication.wxApi;

                        WXWebpageObject minwebpage = new WXWebpageObject();
                        minwebpage.webpageUrl = HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8();
                        final WXMediaMessage minmsg = new WXMediaMessage(minwebpage);

                        minmsg.title = getString(R.string.share_title);
                        minmsg.description = getString(R.string.share_content);

                        // get picture for thumbnail
                        String pictureUrl = HiloLiveApplication.getInstance().selfUserInfo.getSmallurl();
                        Glide.with(VideoActivity.this).
                                load(pictureUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(
                                    Bitmap resource,
                                    GlideAnimation<? super Bitmap> glideAnimation) {
                                minmsg.setThumbImage(resource);
                                SendMessageToWX.Req minReq = new SendMessageToWX.Req();
                                minReq.transaction = "webpagehome";
                                minReq.message = minmsg;
                                // The Timeline scene posts to Moments, where the other WeChat
                                // button sends to a chat session.
                                minReq.scene = SendMessageToWX.Req.WXSceneTimeline;
                                wxApi.sendReq(minReq);
                            }
                        });
                    }
                });

                weiboBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Weibo message carries the share text and the user's small avatar,
                        // sent once Glide has loaded it.
                        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
                        TextObject textObject = new TextObject();
                        textObject.text = getString(R.string.share_content);
                        weiboMessage.textObject = textObject;

                        ImageObject imageObj = new ImageObject();

                        String pictureUrl = HiloLiveApplication.getInstance().selfUserInfo.getSmallurl();
                        Glide.with(VideoActivity.this).
                                load(pictureUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(
                                    Bitmap resource,
                                    GlideAnimation<? super Bitmap> glideAnimation) {
                                imageObj.setImageObject(resource);
                                weiboMessage.imageObject = imageObj;
                                shareHandler.shareMessage(weiboMessage, false);
                            }
                        });

                    }
                });

                // Full width and 180 dp high, shown at the bottom of the room with a slide
                // animation.
                shareMenuPopup = new PopupWindow(popupView);
                shareMenuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                shareMenuPopup.setHeight(AppUtils.dpToPx(VideoActivity.this, 180f));
                shareMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Not focusable and touchable outside, so a tap outside the popup closes it while
                // the room keeps its input.
                shareMenuPopup.setFocusable(false);
                shareMenuPopup.setOutsideTouchable(true);
                // 弹出动画
                shareMenuPopup.setAnimationStyle(R.style.PopupWindowEaseInOutAnimation);

                shareMenuPopup.showAtLocation((View) findViewById(R.id.activity_video), Gravity.BOTTOM, 0, 0);
            }
        });

        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A capture already running ignores taps.
                if (!capturingScreen) {

                    Log.d("look here", "mLastScreenTime " + lastClickTime + " currentTimeMillis " + System.currentTimeMillis());
                    // The first tap is accepted and its time recorded. Later taps need more than
                    // 2000 ms since the last accepted one: with taps at t, t + 1500 and t + 2500
                    // ms, the second is ignored and the third accepted.
                    if (lastClickTime == 0) {
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        long currentTimeMillis = System.currentTimeMillis();
                        // 检查截屏请求间隔
                        if (currentTimeMillis > lastClickTime + 2000) {
                            lastClickTime = currentTimeMillis;
                        } else {
                            return;
                        }
                    }
                    // 截屏进行中
                    capturingScreen = true;
                    Log.d("look here", "after click mScreenShot " + capturingScreen);
                    // The view is captured through the library when viewing, or on versions below
                    // Lollipop. While pushing on Lollipop and later, requestScreenCapture() is
                    // used instead, and this listener does not clear capturingScreen on that path.
                    if (!isPushing || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // The library capture reports back through this listener: failure clears
                        // the flag, and completion shows the preview dialog.
                        com.tarek360.instacapture.listener.SimpleScreenCapturingListener callback = new com.tarek360.instacapture.listener.SimpleScreenCapturingListener() {
                            @Override
                            public void onCaptureStarted() {
                                super.onCaptureStarted();
                            }

                            @Override
                            public void onCaptureFailed(Throwable chain) {
                                Log.d("look here", "capture failed");
                                Log.d("look here", "onCaptureFailed mScreenShot " + capturingScreen);
                                capturingScreen = false;
                            }

                            @Override
                            public void onCaptureComplete(Bitmap bitmap) {
                                // alert Dialog
                                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(VideoActivity.this, R.style.LiveScreenshotDialog);
                                // The library's bitmap is copied into a new mutable ARGB_8888
                                // bitmap before it is shown and shared.
                                screenshotBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                Log.d("look here bitmap size", " " + screenshotBitmap.getByteCount());
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_room_screenshot, null);
                                builder.setView(dialogView);
                                screenshotDialog = builder.create();
                                screenshotDialog.show();
                                ((ImageView) dialogView.findViewById(R.id.dialog_preview_image)).setImageBitmap(screenshotBitmap);
                                ((ImageButton) dialogView.findViewById(R.id.dialog_close_btn)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        screenshotDialog.dismiss();
                                    }
                                });
                                // bind button for share Facebook
                                ((Button) dialogView.findViewById(R.id.dialog_facebook_btn)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d("VideoActivity", "Share screenshot to facebook Click!");
                                        if (ShareDialog.canShow(SharePhotoContent.class)) {
                                            SharePhoto photo = new SharePhoto.Builder()
                                                    .setBitmap(screenshotBitmap)
                                                    .build();
                                            SharePhotoContent content = new SharePhotoContent.Builder()
                                                    .addPhoto(photo)
                                                    .build();
                                            shareDialog.show(content);
                                        }
                                    }
                                });

                                capturingScreen = false;
                                Log.d("look here", "onCaptureComplete mScreenShot " + capturingScreen);
                            }
                        };
                        // Starts the library capture of the current screen, with the listener
                        // attached to its result.
                        com.tarek360.instacapture.InstaCapture.getInstance(VideoActivity.this).capture(view).setScreenCapturingListener(callback);
                    } else {
                        // if Build.VERSION >= Build.VERSION_CODES.LOLLIPOP when pushing
                        requestScreenCapture();
                    }

                }
            }
        });

        taskBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the daily task dialog from the database; any failure is printed and no
                // dialog is shown.
                try {
                    int uid = HiloLiveApplication.getInstance().selfUid;
                    // The device language picks the task translations and the header image.
                    final String language = Locale.getDefault().getLanguage();

                    // 从数据库中获取数据
                    QueryBuilder<DailyTask> queryBuilder = HiloLiveApplication.getInstance().daoSession.getDailyTaskDao().queryBuilder();
                    // 过滤类型为5的任务
                    queryBuilder.where(DailyTaskDao.Properties.type.notEq(5));
                    // 选择对应的语言
                    queryBuilder.join(TransDailyTask.class, TransDailyTaskDao.Properties.taskId)
                            .where(TransDailyTaskDao.Properties.languageCode.eq(language));
                    // Type 5 tasks are left out, and the join keeps only tasks that have a
                    // translation in the device language.
                    List<DailyTask> dailyTasks = queryBuilder.list();
                    // 获取当天的用户记录
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date s_d = new Date();
                    try {
                        s_d = format.parse(format.format(s_d));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Today's rows for this user give the progress and completion of each listed
                    // task.
                    List<UserDailyTasks> userDailyTasks = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                            .where(UserDailyTasksDao.Properties.uid.eq(uid),
                                    UserDailyTasksDao.Properties.lastUpdateDate.eq(s_d.getTime())).list();

                    // Keyed by task id; if two rows share an id, the later one in the list is
                    // used.
                    Map<String, UserDailyTasks> taskidDailyTaskMap = new HashMap<>();
                    for (UserDailyTasks taskItem : userDailyTasks) {
                        Log.d("look here", "uid " + taskItem.getUid() + " taskid" + taskItem.getTaskId());
                        taskidDailyTaskMap.put(taskItem.getTaskId(), taskItem);
                    }
                    List<DailyTaskResult> adapterResult = new ArrayList<>();

                    for (DailyTask dailyTask : dailyTasks) {
                        List<TransDailyTask> transDailyTaskList = dailyTask.getTransDailyTaskList();

                        DailyTaskResult taskResultItem = new DailyTaskResult();

                        taskResultItem.setTaskId(dailyTask.getTaskId());

                        // The description comes from the translation in the device language; a
                        // task without translations uses its own text.
                        if (transDailyTaskList != null && transDailyTaskList.size() > 0) {
                            for (TransDailyTask item : transDailyTaskList) {
                                if (language.equals(item.getLanguageCode())) {
                                    taskResultItem.setDesc(item.getDesc());
                                    break;
                                }
                            }
                        } else {
                            taskResultItem.setDesc(dailyTask.getDesc());
                        }
                        taskResultItem.setGoal(dailyTask.getGoal());
                        taskResultItem.setReward(dailyTask.getReward());
                        taskResultItem.setType(dailyTask.getType());

                        // A task with no row today shows as not started: completed 0 and progress
                        // 0.
                        UserDailyTasks dto = taskidDailyTaskMap.get(dailyTask.getTaskId());
                        if (dto != null) {
                            taskResultItem.setCompleted(dto.getCompleted());
                            taskResultItem.setProgress(dto.getProgress());
                        } else {
                            taskResultItem.setCompleted(0);
                            taskResultItem.setProgress(0);
                        }
                        adapterResult.add(taskResultItem);
                    }

                    //创建 alert dialog
                    final android.support.v7.app.AlertDialog.Builder alterDialog = new android.support.v7.app.AlertDialog.Builder(VideoActivity.this, R.style.CustomDialog);
                    // 获取自定义视图
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_daily_task, null);
                    RecyclerView rv = dialogView.findViewById(R.id.task_list);

                    alterDialog.setView(dialogView);

                    final android.support.v7.app.AlertDialog mcustomDailog = alterDialog.create();
                    mcustomDailog.show();
                    ImageView headerImage = (ImageView) dialogView.findViewById(R.id.dailygoals_header);
                    // Chinese and Thai get their own header images; every other language gets the
                    // English one.
                    if ("zh".equals(language)) {
                        headerImage.setImageResource(R.mipmap.image_poptop_dailygoals_zh);

                    } else if ("th".equals(language)) {
                        headerImage.setImageResource(R.mipmap.image_poptop_dailygoals_th);
                    } else {
                        headerImage.setImageResource(R.mipmap.image_poptop_dailygoals_en);
                    }

                    ImageView dismissBtn = dialogView.findViewById(R.id.dialog_task_close_btn);
                    dismissBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mcustomDailog.dismiss();
                        }
                    });

                    // 构建adapter
                    DailyTaskAdapter dailyTaskAdapter = new DailyTaskAdapter(adapterResult);

                    // The list is vertical, with one row per task from adapterResult.
                    rv.setAdapter(dailyTaskAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(VideoActivity.this, LinearLayoutManager.VERTICAL, false);
                    rv.setLayoutManager(layoutManager);
                    // set adapter
                    rv.setAdapter(dailyTaskAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // state 1: hide the game and show the gift selector; otherwise the opposite
                if (gamePanelState == 1) {
                    // Leaving a game hides its fragment. The fish fragment is removed instead,
                    // because it is put into the placeholder with replace, and the hook view goes
                    // with it.
                    if (currentGame == 1) {
                        transaction.hide(sangGongFragment);
                    } else if (currentGame == 4) {
                        transaction.hide(cowGamesFragment);
                    } else if (currentGame == 2) {
                        transaction.hide(hiloFragment);
                    } else if (currentGame == 3) {
                        transaction.remove(fishGameFragment);
                        fishhookView.setVisibility(View.GONE);
                    }
                    // With no game, the area still grows to 170 dp so the gift selector has room.
                    if (currentGame == 0) {
                        gameAreaLayoutParams.height = (int) DisplayUtils.dipToPx(VideoActivity.this, 170);
                        gameArea.setLayoutParams(gameAreaLayoutParams);
                    }

                    transaction.show(giftSelectorFragment);
                    transaction.commit();
                    gamePanelState = 2;
                    // The button image and chat margin change in a posted runnable, after this
                    // click returns; with no game they are left unchanged.
                    if (currentGame != 0) {
                        gameButton.post(new Runnable() {
                            @Override
                            public void run() {
                                gameButton.setImageResource(R.mipmap.icon_game_youxi);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatPanel.getLayoutParams();
                                layoutParams.setMargins(0, 0, 0, 0);
                                chatPanel.setLayoutParams(layoutParams);
                            }
                        });
                    }
                } else {
                    // show Game Content
                    transaction.hide(giftSelectorFragment);
                    if (currentGame == 1) {
                        transaction.show(sangGongFragment);
                    } else if (currentGame == 4) {
                        transaction.show(cowGamesFragment);
                    } else if (currentGame == 2) {
                        transaction.show(hiloFragment);
                        transaction.show(roomButtomFragment);
                    } else if (currentGame == 3) {
                        // The fish fragment is created on first use and replaced into the
                        // placeholder, the way switchGame does.
                        if (fishGameFragment == null) {
                            fishGameFragment = new FishGameFragment();
                        }
                        transaction.replace(R.id.game_area_place_holder, fishGameFragment);
                        fishhookView.setVisibility(View.VISIBLE);
                        transaction.show(roomButtomFragment);
                    }
                    transaction.commit();
                    gamePanelState = 1;
                    // Returning with no game calls switchGame(0) for the empty panel.
                    if (currentGame == 0) {
                        switchGame(0);
                    }
                    // The gift icon and a 160 dp top margin for the chat panel go with the game
                    // view.
                    gameButton.post(new Runnable() {
                        @Override
                        public void run() {
                            gameButton.setImageResource(R.mipmap.icon_game_liwu);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatPanel.getLayoutParams();
                            layoutParams.setMargins(0, AppUtils.dpToPx(VideoActivity.this, 160), 0, 0);
                            chatPanel.setLayoutParams(layoutParams);
                        }
                    });
                }
            }
        });
        // 更多选项
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //设置contentView
                if (settingsPopup == null) {
                    // The settings popup and its buttons are built on the first tap and reused
                    // afterwards.
                    contentView = LayoutInflater.from(VideoActivity.this).inflate(R.layout.popupwindow_settings, null);
                    audioButton = contentView.findViewById(R.id.audio_btn);
                    instructionButton = contentView.findViewById(R.id.play_instruction_btn);
                    instructionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // initial alert dialog
                            android.support.v7.app.AlertDialog.Builder alterDialog = new android.support.v7.app.AlertDialog.Builder(VideoActivity.this, R.style.CustomDialogSmall);
                            // 获取自定义视图
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.dialog_play_instructions, null);
                            alterDialog.setView(dialogView);

                            final android.support.v7.app.AlertDialog mcustomDailog = alterDialog.create();
                            mcustomDailog.show();

                            TextView textView = dialogView.findViewById(R.id.instruction_textview);

                            // Games 1, 2 and 4 have instructions; fish and no game show the
                            // game-not-open text.
                            switch (currentGame) {
                                case 1:
                                    textView.setText(getHtmlText(R.string.game_instruction_sangong_detail));
                                    break;
                                case 2:
                                    textView.setText(getString(R.string.game_instruction_hilo));
                                    break;
                                case 4:
                                    textView.setText(getHtmlText(R.string.game_instruction_cow_detail));
                                    break;
                                default:
                                    textView.setText(getString(R.string.room_game_not_open));
                            }

                            ImageView closeBtn = dialogView.findViewById(R.id.dialog_close_btn);
                            closeBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mcustomDailog.dismiss();
                                }
                            });
                        }
                    });
                    audioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // soundOn starts false, so the first tap takes the unmute branch.
                            if (soundOn == true) {
                                // The anchor mutes the pusher's audio. A viewer saves the music
                                // volume in mutedVolume, sets it to 0, and restores it on unmute.
                                if (isPushing) {
                                    livePusher.setMute(true);
                                } else {
                                    mutedVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
                                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                                }
                                audioButton.setImageResource(R.drawable.icon_live_closesound);
                                soundOn = false;
                            } else {
                                if (isPushing) {
                                    livePusher.setMute(false);
                                } else {
                                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, mutedVolume, AudioManager.FLAG_PLAY_SOUND);
                                }
                                audioButton.setImageResource(R.drawable.icon_live_opensound);
                                soundOn = true;
                            }
                        }
                    });
                    // A transparent background lets taps outside the popup close it.
                    settingsPopup = new PopupWindow(contentView);
                    settingsPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    settingsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    settingsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    //设置外面可以触摸
                    settingsPopup.setOutsideTouchable(true);
                }
                //判断当前是否处于显示中
                if (!settingsPopup.isShowing()) {
                    //按钮的坐标
                    int xy[] = new int[2];
                    settingsButton.getLocationOnScreen(xy);
                    int layout_x = xy[0];
                    int layout_y = xy[1];
                    // The popup opens 78 pixels left of and 117 pixels above the button: a button
                    // at (1000, 1800) on screen puts the popup's top-left at (922, 1683).
                    settingsPopup.showAtLocation((View) findViewById(R.id.setting_btn), Gravity.TOP | Gravity.LEFT, layout_x - 78,
                            layout_y - 117);
                }

            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session panel is made visible and slides in; the cancel row slides it out.
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.startAnimation(sessionPanelShowAnim);
            }
        });
        sessionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBar.setVisibility(View.INVISIBLE);
                bottomBar.startAnimation(sessionPanelHideAnim);
            }
        });

        // relationIds starts empty and is replaced by followRelationReceiver.
        relationIds = new ArrayList<>();
        sessionAdapter = new SessionListAdapter(VideoActivity.this, new ArrayList<ImSession>());
        messageList.setAdapter(sessionAdapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImSession session = sessionAdapter.getItem(position);
                // 允许所有消息的模式下不检查; 否则只响应头部项
                if (!allowAllMessages) {
                    if (!hasHeaderItem || position != 0) {
                        return;
                    }
                }

                if (hasHeaderItem) {
                    position--;
                }

                // Recipient 10001 skips the relation check. Any other recipient needs 3 at its
                // index in relationIds, unless the list is empty; otherwise a top snackbar is
                // shown and no chat opens.
                if (session.getRecipientId() != 10001
                        && relationIds != null && relationIds.size() > 0
                        && relationIds.get(position) != 3) {
                    TSnackbar materialSnackBar = TSnackbar.make(getWindow().getDecorView(), "双方相互关注后才可发消息！", TSnackbar.LENGTH_LONG);
                    materialSnackBar.setTopMargin(ScreenUtils.getStatusBarHeight(VideoActivity.this));
                    materialSnackBar.setBackgroundColor(ContextCompat.getColor(VideoActivity.this, R.color.black));
                    materialSnackBar.setTextColor(ContextCompat.getColor(VideoActivity.this, R.color.white));
                    materialSnackBar.show();
                    return;
                }

                // The session itself is passed to the chat screen as an extra.
                Intent intent = new Intent(VideoActivity.this, MessengerActivityNew.class);
                intent.putExtra("imsession", session);
                startActivity(intent);
            }
        });

        sessionPanelShowAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.video_session_container_in);
        sessionPanelHideAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.video_session_container_out);
    }

    private void showChatInput() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = inputDialog.getWindow().getAttributes();
        lp.width = display.getWidth();  //设置宽度
        // The dialog spans the display width and the root layout's height.
        lp.height = rootLayout.getHeight(); //设置高度
        inputDialog.getWindow().setAttributes(lp);
        inputDialog.setCancelable(true);
        // The keyboard opens with the dialog.
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //设置输入法显示模式
        //监听器
        inputDialog.setSendListener(new InputTextDialog.OnTextSendListener() {
            @Override
            public void onSend(String msg, boolean barrageSwitch) {
                // With the barrage switch on the text is sent as chat type 1, otherwise as type 0,
                // and only while a channel exists.
                if (barrageSwitch) {
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        Log.d("danmu", "onTextSend: " + msg.toString());
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRoomChatMessage(roomId, msg, 1), false);
                    }
                } else {
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {

                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRoomChatMessage(roomId, msg, 0), false);
                    }
                }
            }
        });

        // The IME's Done is the dialog's own editor action, which runs the same checks as its button.
        inputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the input dialog; returning false still lets the default key
                // handling run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                }
                return false;
            }
        });
        //显示
        inputDialog.show();
    }
    int appId;

    public void showDanmu(String danmuMsg, Protocol.CUserMessageNotify message, int messageType) {
        // Messages without a sender's info show nothing; the check runs before any view is built.
        if (message == null || message.getInfo() == null) {
            //头像信息不全或者没数据，不展示
            return;
        }
        //read screen size
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        View view = null;
        // Type 1 is a chat line, 3 a login notice (a guard line or a high-level user line), 10 a
        // watch notice, 99 a big-win banner, and 4 a car or yacht gift. Any other type builds no
        // view.
        if (1 == messageType) {
            //聊天信息
            view = getLayoutInflater().inflate(R.layout.danmu_chat, null);
            view.setTag(1);
            RoundedImageView header = (RoundedImageView) view.findViewById(R.id.header);
            TextView nickName = (TextView) view.findViewById(R.id.nick_name);
            TextView level = (TextView) view.findViewById(R.id.level);//level
            TextView msg = (TextView) view.findViewById(R.id.message);
            //根据level获取绑定的背景色
            int bgId = AppUtils.getLevelColor(message.getInfo().getLevel());
            //设置头像
            AppUtils.loadAvatar(this, header, message.getInfo().getSmallurl(), R.drawable.face);
            //设置昵称
            nickName.setText("" + message.getInfo().getNickname().toStringUtf8());
            level.setText("Lv" + message.getInfo().getLevel());
            msg.setText(message.getMsginfo().toStringUtf8());
            // The level colour is used for the avatar border and the nickname and level
            // backgrounds, which must be GradientDrawable shapes for the recolouring to apply.
            header.setBorderColor(bgId);
            ((GradientDrawable) nickName.getBackground()).setColor(bgId);
            ((GradientDrawable) level.getBackground()).setColor(bgId);

        } else if (3 == messageType) {

            // A protect value of 1 shows the guard line; any other value shows the user's avatar,
            // level badge and nickname.
            if (message.getInfo().getProtect() == 1) {
                view = getLayoutInflater().inflate(R.layout.danmu_guard, null);
                view.setTag(3);
                TextView message_tip = (TextView) view.findViewById(R.id.guard_message);
                message_tip.setText(message.getInfo().getNickname().toStringUtf8() + getString(R.string.room_watcher_login_room));
            } else {
                view = getLayoutInflater().inflate(R.layout.danmu_high_user, null);
                RoundedImageView header = (RoundedImageView) view.findViewById(R.id.header);
                TextView level = (TextView) view.findViewById(R.id.level);
                TextView nickName = (TextView) view.findViewById(R.id.nick_name);
                AppUtils.loadAvatar(this, header, message.getInfo().getSmallurl(), R.drawable.face);
                level.setText("Lv" + message.getInfo().getLevel());
                int bgId = AppUtils.getLevelBackground(message.getInfo().getLevel());//根据level获取此人所属的lv背景
                level.setBackgroundResource(bgId);
                nickName.setText(message.getInfo().getNickname().toStringUtf8());
            }

        } else if (10 == messageType) {
            view = getLayoutInflater().inflate(R.layout.danmu_guard, null);
            view.setTag(10);
            TextView message_tip = (TextView) view.findViewById(R.id.guard_message);
            message_tip.setText(message.getInfo().getNickname().toStringUtf8() + getString(R.string.room_watch_anchor));
        } else if (99 == messageType) {
            //大奖
            view = getLayoutInflater().inflate(R.layout.danmu_big_win, null);
            view.setTag(99);
            RoundedImageView header = (RoundedImageView) view.findViewById(R.id.header);
            TextView msg = (TextView) view.findViewById(R.id.message);
            AppUtils.loadAvatar(this, header, message.getInfo().getSmallurl(), R.drawable.face);

            // The nickname and the " · amount 金币 · " part are located with indexOf and coloured
            // yellow and red. indexOf finds the first occurrence, so a repeated nickname colours
            // only its first copy.
            SpannableString spannableString = new SpannableString(danmuMsg);
            String nickname = message.getInfo().getNickname().toStringUtf8();
            String hContent = " · " + AppUtils.formatLargeNumber(message.getIncomevalue()) + "金币 · ";
            int nStartPosition = spannableString.toString().indexOf(nickname);
            int nEndPosition = nickname.length() + nStartPosition;
            int hStartPosition = spannableString.toString().indexOf(hContent);
            int hEndPosition = hContent.length() + hStartPosition;
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff83d")), nStartPosition, nEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff2727")), hStartPosition, hEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msg.setText(spannableString);
        } else if (4 == messageType && (message.getGiftid() == 1008 || message.getGiftid() == 1009)) {
            view = getLayoutInflater().inflate(R.layout.danmu_gift, null);
            view.setTag(4);//礼物弹幕
            RoundedImageView header = (RoundedImageView) view.findViewById(R.id.header);
            ImageView headerBg = (ImageView) view.findViewById(R.id.header_bg);
            LinearLayout textBg = (LinearLayout) view.findViewById(R.id.message_bg);
            TextView msg = (TextView) view.findViewById(R.id.message);
            ImageView giftView = (ImageView) view.findViewById(R.id.gift);//礼物图像
            AppUtils.loadAvatar(this, header, message.getInfo().getSmallurl(), R.drawable.face);
            // 1008 maps to the car resource and 1009 to the ship, each with its own banner images
            // and text.
            int giftIconId = giftIconMap.get(message.getGiftid());
            if (giftIconId == R.mipmap.gift_car) {
                //SuperCar
                headerBg.setImageResource(R.mipmap.piaoping3_img_user);
                textBg.setBackgroundResource(R.mipmap.piaoping3_img_bg);
                giftView.setImageResource(R.mipmap.piaoping3_img_car2);
                String nickname = message.getInfo().getNickname().toStringUtf8();
                String giftContent = getGiftSuffix(message.getGiftid());
                // Only the first occurrence of the nickname and of the gift phrase is coloured, as
                // in the big-win banner.
                String messageCard = " 哇哦！" + nickname + "出手阔绰随手给" + message.getAnchorinfo().getNickname().toStringUtf8() + "打赏了一辆" + giftContent;
                SpannableString textContent = new SpannableString(messageCard);
                int nStartPosition = textContent.toString().indexOf(nickname);
                int nEndPosition = nickname.length() + nStartPosition;
                int gStartPosition = textContent.toString().indexOf(giftContent);
                int gEndPosition = giftContent.length() + gStartPosition;
                textContent.setSpan(new ForegroundColorSpan(Color.parseColor("#fff83d")), nStartPosition, nEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textContent.setSpan(new ForegroundColorSpan(Color.parseColor("#ff2727")), gStartPosition, gEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                msg.setText(textContent);

            } else if (giftIconId == R.mipmap.gift_ship) {
                //SuperShip
                headerBg.setImageResource(R.mipmap.piaoping4_img_user);
                textBg.setBackgroundResource(R.mipmap.piaoping4_img_bg);
                giftView.setImageResource(R.mipmap.piaoping4_img_ship2);
                String nickname = message.getInfo().getNickname().toStringUtf8();
                String giftContent = getGiftSuffix(message.getGiftid());
                String messageCard = " 哇哦！" + nickname + "出手阔绰随手给" + message.getAnchorinfo().getNickname().toStringUtf8() + "打赏了一艘" + giftContent;
                SpannableString textContent = new SpannableString(messageCard);
                int nStartPosition = textContent.toString().indexOf(nickname);
                int nEndPosition = nickname.length() + nStartPosition;
                int gStartPosition = textContent.toString().indexOf(giftContent);
                int gEndPosition = giftContent.length() + gStartPosition;
                textContent.setSpan(new ForegroundColorSpan(Color.parseColor("#fff83d")), nStartPosition, nEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textContent.setSpan(new ForegroundColorSpan(Color.parseColor("#34baff")), gStartPosition, gEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msg.setText(textContent);
            }

        }

        //超量弹幕的处理
        if (view != null) {
            // Danmu enter from the right edge of the screen, whose width is also used to centre
            // them.
            int danmuBeginX = outMetrics.widthPixels;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int margin = AppUtils.dpToPx(this, 60.0F);
            // With none on screen the slot goes back to the top one.
            if (danmuCount == 0) {
                //归零
                danmuOffset = 0;
            }
            // The top margin is a sixth of the screen height plus the current slot offset. With a
            // 1920-pixel height and 60 dp equal to 180 px, the tops are 320, 500, 680, 860 and
            // 1040, then 320 again.
            lp.setMargins(0, height / 6 + danmuOffset, 0, 0);
            if (danmuOffset == 4 * margin) {
                danmuOffset = 0;
            } else {
                danmuOffset += margin;//弹幕在5个位置间轮换
            }
            view.setLayoutParams(lp);
            // At most five animate at once; the rest wait in floatingViews in arrival order.
            if (danmuCount >= 5) {
                floatingViews.add(view);
            } else {
                rootLayout.addView(view);
                animateDanmu(danmuBeginX, view);
            }
        }
    }

    //从右向左滑入，停顿后滑出
    public void animateDanmu(final int danmuBeginX, final View view) {
        // Counted before the layout pass, so showDanmu queues a sixth view even while this one is
        // still waiting for its width.
        danmuCount++;//增加一个视图
        //等待其绘制而成宽度
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run for this view's first layout only.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //根据宽度计算居中位置
                final int width = view.getWidth();
                Log.d("VideoActivity","Danmu width:"+width);
                // start centres the view. A 1080-pixel screen and a 400-pixel view give 340: the
                // view slides from 1080 to 340 in 500 ms, holds until 2500 ms, then moves to -400
                // by 3500 ms.
                final int start = (danmuBeginX - width) / 2;
                final AnimationSet set = new AnimationSet(false);
                TranslateAnimation translateAnimation1 =
                        new TranslateAnimation(danmuBeginX, start, 0, 0);
                translateAnimation1.setDuration(500);
                translateAnimation1.setInterpolator(new DecelerateInterpolator());
                translateAnimation1.setFillAfter(true);
                //停顿之后出屏
                TranslateAnimation translateAnimation2 =
                        new TranslateAnimation(0, -(width + start), 0, 0);
                translateAnimation2.setDuration(1000);
                translateAnimation2.setInterpolator(new AccelerateInterpolator());
                // The exit starts 2500 ms into the set, 2 seconds after the entry ends.
                translateAnimation2.setStartOffset(500 + 2000);
                translateAnimation2.setFillAfter(true);
                set.addAnimation(translateAnimation1);
                set.addAnimation(translateAnimation2);
                // Fill-after keeps the view off-screen until the posted removal.
                set.setFillAfter(true);
                set.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                rootLayout.removeView(view);
                            }
                        });
                        // The count drops as soon as the animation ends, before the posted removal
                        // runs. The oldest waiting view is then added and started.
                        danmuCount--;//减少一个视图
                        if (danmuCount < 5 && floatingViews.size() > 0) {
                            rootLayout.addView(floatingViews.get(0));
                            animateDanmu(danmuBeginX, floatingViews.get(0));
                            floatingViews.remove(0);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.setAnimation(set);
                set.startNow();
            }
        });

    }

    private void initGiftIcons(){

        // giftIds must exist before onResume reads it, so it is created here in onCreate.
        giftIds=new ArrayList<>();

        // Gift ids to drawables; 1007 has no entry, so a 1007 gift cannot be looked up.
        giftIconMap.put(1001, R.mipmap.icon_tang);
        giftIconMap.put(1002, R.mipmap.icon_zan);
        giftIconMap.put(1003, R.mipmap.icon_xin);
        giftIconMap.put(1004, R.mipmap.icon_wen);
        giftIconMap.put(1005, R.mipmap.gift_flower);
        giftIconMap.put(1006, R.mipmap.ring);
        giftIconMap.put(1008, R.mipmap.gift_car);
        giftIconMap.put(1009, R.mipmap.gift_ship);
    }

    public String getGiftSuffix(int giftID) {
        // Ids 1008 and 1009 have their own phrase; every other id gets this default. Each phrase
        // is wrapped in " · " markers.
        String result = " · 一个凹凸曼 · ";
        switch (giftID) {
            case 1008:
                result = " · 跑车 · ";
                break;
            case 1009:
                result = " · 游艇 · ";
                break;
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Weibo returns its share result as a new intent; doResultIntent turns it into
        // onWbShareSuccess, onWbShareCancel or onWbShareFail.
        super.onNewIntent(intent);
        //接收微博分享的回调
        shareHandler.doResultIntent(intent, this);
    }

    private void recordDailyTask() {
        // Marks today's share task T0008, refreshes the box through CHECK_TASK, and tells the room
        // with an empty type-9 chat. QQ completions, WeChat successes and Weibo successes call it.
        Date currentDate = new Date();
        SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            currentDate = currentDateFormat.parse(currentDateFormat.format(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //检查数据
        UserDailyTasks userDailyTasks = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(currentDate.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0008")).unique();
        if (userDailyTasks == null) {
            userDailyTasks = new UserDailyTasks();
            userDailyTasks.setLastUpdateDate(currentDate.getTime());
            userDailyTasks.setUid(HiloLiveApplication.getInstance().selfUid);
            userDailyTasks.setCompleted(0);
            userDailyTasks.setTaskId("T0008");
            userDailyTasks.setProgress(1);
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(userDailyTasks);
        } else {
            // Only a row already at progress 1 and completed 1 is left untouched; any other row is
            // set to progress 1.
            if (userDailyTasks.getProgress() != 1 || userDailyTasks.getCompleted() != 1) {
                userDailyTasks.setProgress(1);
                HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().update(userDailyTasks);
            }
        }
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(new Intent("CHECK_TASK"));
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRoomChatMessage(roomId, "", 9), false);
        }
    }

    private AlertDialog gameDialog;

    /**
     * Holds the choice marked in the game chooser, not the game that is running. The running game
     * is stored in the application's currentGameId.
     */
    int chosenGame = 0;

    private void showAnchorEndedPopup(Protocol.LiveResult live) {
        // Built on the first call only. Later calls show the existing popup again, with the
        // numbers from the first call.
        if (null == anchorEndedPopup) {

            try {

                LayoutInflater inflater = LayoutInflater.from(this);
                // popup window view
                View popupView = inflater.inflate(R.layout.popupwindow_live_ended_anchor, null);
                ImageView ivPlayerAvatar = (ImageView) popupView.findViewById(R.id.player_avatar);
                TextView viewCount = (TextView) popupView.findViewById(R.id.tv_viewCount);
                TextView followNum = (TextView) popupView.findViewById(R.id.tv_add_fansCount);
                TextView shareNum = (TextView) popupView.findViewById(R.id.tv_share_num);
                TextView income = (TextView) popupView.findViewById(R.id.tv_income);
                TextView duration = (TextView) popupView.findViewById(R.id.tv_time_long);

                // The anchor's own info is shown when the anchor runs the room, otherwise the
                // played anchor's info.
                Protocol.UserInfo player = HiloLiveApplication.getInstance().isAnchor? HiloLiveApplication.getInstance().selfUserInfo :
                        HiloLiveApplication.getInstance().playInfo.getInfo();
                AppUtils.loadAvatar(this, ivPlayerAvatar, player.getHeadurl() ,R.drawable.face);

                // Counts of zero or below show as "0".
                if(live.getViewcount() > 0) {
                    viewCount.setText(String.valueOf(live.getViewcount()));
                } else {
                    viewCount.setText("0");
                }

                if(live.getFollownum() > 0) {
                    followNum.setText(String.valueOf(live.getFollownum()));
                } else {
                    followNum.setText("0");
                }

                if(live.getSharenum() > 0) {
                    shareNum.setText(String.valueOf(live.getSharenum()));
                } else {
                    shareNum.setText("0");
                }

                if(live.getIncome() > 0) {
                    income.setText(live.getIncome() + "魅力值");
                } else {
                    income.setText("0魅力值");
                }

                if(live.getSeconds() > 0) {
                    duration.setText(live.getSeconds() + "s");
                    duration.setText(AppUtils.formatDuration(live.getSeconds()));
                } else {
                    duration.setText("0s");
                }

                Button btn = (Button) popupView.findViewById(R.id.back_btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                // A full-screen popup that ignores outside touches; its back button is the way out
                // and finishes the activity.
                anchorEndedPopup = new PopupWindow(this);
                anchorEndedPopup.setContentView(popupView);
                anchorEndedPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                anchorEndedPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                anchorEndedPopup.setOutsideTouchable(false);

                // show popup
                anchorEndedPopup.showAtLocation((View) findViewById(R.id.activity_video), Gravity.TOP, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            anchorEndedPopup.showAtLocation((View) findViewById(R.id.activity_video), Gravity.TOP, 0, 0);
        }
    }

    private void showLiveEndedPopup() {

        // Like the anchor's popup, this one is built once and reused. Its only button finishes the
        // activity.
        if (null == endedPopup) {

            try {

                LayoutInflater inflater = LayoutInflater.from(this);
                // popup window view
                View popupView = inflater.inflate(R.layout.popupwindow_live_ended, null);
                ImageView ivPlayerAvatar = (ImageView) popupView.findViewById(R.id.player_avatar);

                // The avatar comes from the user's own info for the anchor, or from playInfo for a
                // viewer.
                Protocol.UserInfo player = HiloLiveApplication.getInstance().isAnchor? HiloLiveApplication.getInstance().selfUserInfo :
                        HiloLiveApplication.getInstance().playInfo.getInfo();
                AppUtils.loadAvatar(this, ivPlayerAvatar, player.getSmallurl() ,R.drawable.face);

                Button btn = (Button) popupView.findViewById(R.id.back_btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                endedPopup = new PopupWindow(this);
                endedPopup.setContentView(popupView);
                endedPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                endedPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                endedPopup.setOutsideTouchable(false);

                // show popup
                endedPopup.showAtLocation((View) findViewById(R.id.activity_video), Gravity.TOP, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            endedPopup.showAtLocation((View) findViewById(R.id.activity_video), Gravity.TOP, 0, 0);
        }
    }

    /**
     * create the game choice selector.
     */
    private void showGameChooser() {

        // The chooser's dialog and listeners are built once; showGameDialog shows it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_choose_game, null);
        builder.setView(dialogView);

        gameDialog = builder.create();

        LinearLayout sangGong = (LinearLayout) dialogView.findViewById(R.id.sangong_item_view);
        LinearLayout hilo = (LinearLayout) dialogView.findViewById(R.id.hilo_item_view);
        LinearLayout fish = (LinearLayout) dialogView.findViewById(R.id.fish_item_view);
        LinearLayout cow = (LinearLayout) dialogView.findViewById(R.id.cow_item_view);
        LinearLayout noGame = (LinearLayout) dialogView.findViewById(R.id.no_game_item_view);

        // Each row marks one game through selectGame: 1 sang gong, 2 hilo, 3 fish, 4 cow, 404 no
        // game.
        sangGong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGame(dialogView, 1);
            }
        });
        hilo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGame(dialogView, 2);
            }
        });
        fish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGame(dialogView, 3);
            }
        });
        cow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGame(dialogView, 4);
            }
        });
        noGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGame(dialogView, 404);
            }
        });

        Button cancel = (Button) dialogView.findViewById(R.id.dialog_cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and then clears the marks and chosenGame.
                gameDialog.dismiss();
                selectGame(dialogView, 0);
            }
        });

        Button ok = (Button) dialogView.findViewById(R.id.dialog_okBtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing chosen, OK only clears the marks and closes the dialog.
                if(chosenGame > 0) {
                    // choose a game

                    if(1 == chosenGame) {
                        // choose the sanggong game

                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {

                            // The two branches do different things. When gameOpen is set, only
                            // op 3 is sent, only if the chosen game differs from currentGameId, and
                            // the panel is not switched here. Otherwise the panel is switched
                            // first and then op 1 is sent. Games 2 and 3 follow the same pattern
                            // with their own codes. Only games 1 and 4 pass true as the last
                            // message argument.
                            if(HiloLiveApplication.getInstance().gameOpen) {

                                if(HiloLiveApplication.getInstance().currentGameId != 1) {
                                    MessageLite gm = MessageBuilder.getInstance()
                                            .buildGameOpMessage(HiloLiveApplication.getInstance().currentRoomId,
                                                    1, 3, true);

                                    HiloLiveApplication.getInstance().sendMessage(gm, false);
                                }

                            } else {
                                // switch to the game
                                switchGame(chosenGame);

                                MessageLite gm = MessageBuilder.getInstance()
                                        .buildGameOpMessage(HiloLiveApplication.getInstance().currentRoomId,
                                                1, 1, true);

                                HiloLiveApplication.getInstance().sendMessage(gm, true);
                            }
                        }

                    } else if(2 == chosenGame) {
                        // choose the hilo game

                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {

                            if(HiloLiveApplication.getInstance().gameOpen) {

                                if(HiloLiveApplication.getInstance().currentGameId != 2) {
                                    MessageLite gm = MessageBuilder.getInstance()
                                            .buildGameOpMessage(HiloLiveApplication.getInstance().currentRoomId,
                                                    2, 3, false);

                                    HiloLiveApplication.getInstance().sendMessage(gm, false);
                                }

                            } else {
                                // switch to the game
                                switchGame(chosenGame);

                                MessageLite gm = MessageBuilder.getInstance()
                                        .buildGameOpMessage(HiloLiveApplication.getInstance().currentRoomId,
                                                2, 1, false);
                                HiloLiveApplication.getInstance().sendMessage(gm, true);
                            }
                        }

                    } else if(3 == chosenGame) {
                        // choose the fish game

                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {

                            if(HiloLiveApplication.getInstance().gameOpen) {
                                if(HiloLiveApplication.getInstance().currentGameId != 3) {
                                    MessageLite gm = MessageBuilder.getInstance()
                                            .buildGameOpMessage(HiloLiveApplication.getInstance().currentRoomId,
                                                    3, 3, false);

                                    HiloLiveApplication.getInstance().sendMessage(gm, false);
                                }

                            } else {
                                // switch to the game
                                switchGame(chosenGame);

                                MessageLite gm = MessageBuilder.getInstance()
                                        .buildGameOpMessage(HiloLiveApplication.getInstance().currentRoomId,
                                                3, 1, false);

                                HiloLiveApplication.getInstance().sendMessage(gm, true);
                            }
                        }

                    } else if(4 == chosenGame) {
                        // choose the cow game

                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {

                            if(HiloLiveApplication.getInstance().gameOpen) {

                                if(HiloLiveApplication.getInstance().currentGameId != 4) {
                                    MessageLite gm = MessageBuilder.getInstance()
                                            .buildGameOpMessage(HiloLiveApplication.getInstance().currentRoomId,
                                                    4, 3, true);

                                    HiloLiveApplication.getInstance().sendMessage(gm, false);
                                }

                            } else {
                                // switch to the game
                                switchGame(chosenGame);

                                MessageLite gm = MessageBuilder.getInstance()
                                        .buildGameOpMessage(HiloLiveApplication.getInstance().currentRoomId,
                                                4, 1, true);

                                HiloLiveApplication.getInstance().sendMessage(gm, true);
                            }
                        }

                    } else if(chosenGame == 404) {
                        // no game chosen

                        if(cowGameFlag) {
                            // A second no-game OK returns here without clearing the marks or
                            // closing the dialog.
                            return;
                        } else {
                            cowGameFlag = true;
                        }

                        // The snackbar is anchored to the video_snackbar view and is shown only if
                        // it is not already showing.
                        TSnackbar snackbar = TSnackbar.make(findViewById(R.id.video_snackbar), R.string.room_gaming, TSnackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.parseColor("#9575cd"));
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        if (!snackbar.isShown()) {
                            snackbar.show();
                        }

                        // With gameOpen off, the snackbar is the only effect. With
                        // roundRunning on, the snackbar is dismissed right after being shown and
                        // no message is sent.
                        if(HiloLiveApplication.getInstance().gameOpen) {

                            Log.d("startGameBtn", "end");
                            // While a round is running, the snackbar is dismissed at once and no
                            // message is sent.
                            if(HiloLiveApplication.getInstance().roundRunning) {
                                snackbar.dismiss();
                            } else {
                                if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                                    // The currently running game, taken from currentGameId, is sent
                                    // with op 2. No panel change happens here.
                                    MessageLite gm = MessageBuilder.getInstance()
                                            .buildGameOpMessage(HiloLiveApplication.getInstance().currentRoomId,
                                                    HiloLiveApplication.getInstance().currentGameId,
                                                    2, false);

                                    HiloLiveApplication.getInstance().sendMessage(gm, true);
                                }
                            }
                        }
                    }

                }

                // Every OK that gets this far clears the marks and chosenGame and closes the
                // dialog.
                selectGame(dialogView, 0);
                gameDialog.dismiss();
            }
        });
    }

    /**
     * Show the custom game selector layout.
     */
    private void showGameDialog() {
        // The chooser is built in onCreate, so this normally finds it already there.
        if(null == gameDialog) {
            showGameChooser();
        }

        if(!gameDialog.isShowing()) {

            gameDialog.show();

            // The dialog is sized to 300 by 300 dp after show, since its window layout is set up
            // when it is shown.
            int w = (int) DisplayUtils.dipToPx(this, 300);
            int h = (int) DisplayUtils.dipToPx(this, 300);
            gameDialog.getWindow().setLayout(w, h);
        }
    }

    /**
     * Show the selected game.
     * @param view the action view
     * @param id the selected game id
     */
    private void selectGame(View view, int id) {

        ImageView iv1 = (ImageView) view.findViewById(R.id.iv_sangong_selected);
        ImageView iv2 = (ImageView) view.findViewById(R.id.iv_hilo_selected);
        ImageView iv3 = (ImageView) view.findViewById(R.id.iv_fish_selected);
        ImageView iv4 = (ImageView) view.findViewById(R.id.iv_cow_selected);
        ImageView iv5 = (ImageView) view.findViewById(R.id.iv_no_game_selected);

        // If the view lacks any of the five check images, nothing changes, not even chosenGame.
        if(null == iv1 || null == iv2 || null == iv3 || null == iv4 || null == iv5) {
            return;
        }

        try {
            // Ids 1, 2, 3, 4 and 404 mark their own image and hide the other four; any other id
            // hides all five and resets chosenGame to 0.
            switch (id) {
                case 1:
                    chosenGame = 1;
                    iv1.setVisibility(View.VISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    iv5.setVisibility(View.INVISIBLE);
                    break;

                case 2:
                    chosenGame = 2;
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.VISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    iv5.setVisibility(View.INVISIBLE);
                    break;

                case 3:
                    chosenGame = 3;
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.VISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    iv5.setVisibility(View.INVISIBLE);
                    break;

                case 4:
                    chosenGame = 4;
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.VISIBLE);
                    iv5.setVisibility(View.INVISIBLE);
                    break;

                case 404:
                    chosenGame = 404;
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    iv5.setVisibility(View.VISIBLE);
                    break;

                default:
                    chosenGame = 0;
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    iv5.setVisibility(View.INVISIBLE);
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void switchGame(int game) {

        try {

            // currentGameId is updated before the fragment work, so it already holds the new game
            // even if the panel swap below is skipped or throws.
            HiloLiveApplication.getInstance().currentGameId = game;

            // While the gift selector is visible, the panels are left as they are, even though
            // currentGameId has already changed.
            if(!giftSelectorFragment.isVisible()){
                // Each hide, show and remove is its own committed transaction.
                if(1 == game) {
                    // sangong

                    fragmentManager.beginTransaction().hide(hiloFragment).commit();
                    fragmentManager.beginTransaction().hide(cowGamesFragment).commit();

                    fragmentManager.beginTransaction().show(sangGongFragment).commit();
                    if (fishGameFragment != null) {
                        // Leaving fish removes its fragment and hides the hook view, so the fish
                        // game is rebuilt when it comes back.
                        fragmentManager.beginTransaction().remove(fishGameFragment).commit();
                    }
                    fishhookView.setVisibility(View.GONE);
                    // Sangong's panel has its own chips and balance: the bottom bar's are Hilo's and fish's.
                    fragmentManager.beginTransaction().hide(roomButtomFragment).commit();

                    gameAreaLayoutParams.height = (int) DisplayUtils.dipToPx(VideoActivity.this, 170);
                    gameArea.setLayoutParams(gameAreaLayoutParams);

                } else if(4 == game) {
                    // cows

                    fragmentManager.beginTransaction().hide(hiloFragment).commit();
                    fragmentManager.beginTransaction().hide(sangGongFragment).commit();

                    // Cow, like sang gong, hides the bottom bar and sizes the area to 170 dp.
                    fragmentManager.beginTransaction().show(cowGamesFragment).commit();
                    if (fishGameFragment != null) {
                        fragmentManager.beginTransaction().remove(fishGameFragment).commit();
                    }
                    fishhookView.setVisibility(View.GONE);
                    fragmentManager.beginTransaction().hide(roomButtomFragment).commit();

                    gameAreaLayoutParams.height = (int) DisplayUtils.dipToPx(VideoActivity.this, 170);
                    gameArea.setLayoutParams(gameAreaLayoutParams);

                } else if(2 == game) {
                    // hilo

                    fragmentManager.beginTransaction().hide(sangGongFragment).commit();
                    fragmentManager.beginTransaction().hide(cowGamesFragment).commit();

                    if (fishGameFragment != null) {
                        fragmentManager.beginTransaction().remove(fishGameFragment).commit();
                    }
                    // Hilo shows its fragment and the bottom bar.
                    fragmentManager.beginTransaction().show(hiloFragment).commit();
                    fishhookView.setVisibility(View.GONE);
                    fragmentManager.beginTransaction().show(roomButtomFragment).commit();

                    gameAreaLayoutParams.height = (int) DisplayUtils.dipToPx(VideoActivity.this, 170);
                    gameArea.setLayoutParams(gameAreaLayoutParams);

                } else if(3 == game) {
                    // fish machine

                    if(null == fishGameFragment) {
                        // The fish fragment is created once, then replaced into the placeholder
                        // each time fish is chosen, with the hook view shown over it.
                        fishGameFragment = new FishGameFragment();
                    }

                    fragmentManager.beginTransaction().replace(R.id.game_area_place_holder, fishGameFragment).commit();
                    fishhookView.setVisibility(View.VISIBLE);
                    fragmentManager.beginTransaction().show(roomButtomFragment).commit();

                    gameAreaLayoutParams.height = (int) DisplayUtils.dipToPx(VideoActivity.this, 170);
                    gameArea.setLayoutParams(gameAreaLayoutParams);

                } else {
                    // no game: hide every game panel

                    fragmentManager.beginTransaction().hide(hiloFragment).commit();
                    fragmentManager.beginTransaction().hide(sangGongFragment).commit();
                    fragmentManager.beginTransaction().hide(cowGamesFragment).commit();
                    fishhookView.setVisibility(View.GONE);
                    // The bottom bar shows only for Hilo and fish.
                    fragmentManager.beginTransaction().hide(roomButtomFragment).commit();

                    // In gift state the area keeps its height for the selector; otherwise it
                    // collapses to 0.
                    if(2 != gamePanelState) {
                        gameAreaLayoutParams.height = 0;
                        gameArea.setLayoutParams(gameAreaLayoutParams);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Timer refreshTimer;
    String gameName;
    int gameType;
    LinkedList<Fish> fishList = new LinkedList<>();

    private void startTaskTimer() {
        // Viewers only. It picks the next watch task from the stored remaining seconds and starts
        // its countdown, and separately looks for a finished task whose reward is not yet claimed.
        if(!isPushing){
            // Cleared first, so a stale reward is not offered when nothing below sets it again.
            rewardTaskId = null;
            try {
                Log.d("LoginRoomTaskBegin","start" );
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                try {
                    date = dateFormat.parse(dateFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SharedPreferences sharedPreferences = HiloLiveApplication.getInstance().getSharedPreferences("task", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                // Default seconds: T0001 300, T0002 360, T0003 480, T0004 600, T0005 720, T0006
                // 900. A stored value overrides the default: the remaining seconds from onStop, or
                // 0 from onFinish.
                int t0001Value =sharedPreferences.getInt(dateFormat.format(date) + "_T0001",300);
                int t0002Value =sharedPreferences.getInt(dateFormat.format(date) + "_T0002",60*6);
                int t0003Value =sharedPreferences.getInt(dateFormat.format(date) + "_T0003",60*8);
                int t0004Value =sharedPreferences.getInt(dateFormat.format(date) + "_T0004",60*10);
                int t0005Value =sharedPreferences.getInt(dateFormat.format(date) + "_T0005",60*12);
                int t0006Value=sharedPreferences.getInt(dateFormat.format(date) + "_T0006",60*15);
                Log.d("LoginRoomTaskBegin"," t0001Value:"+t0001Value );
                Log.d("LoginRoomTaskBegin"," t0002Value:"+t0002Value );
                Log.d("LoginRoomTaskBegin"," t0003Value:"+t0003Value );
                Log.d("LoginRoomTaskBegin"," t0004Value:"+t0004Value );
                Log.d("LoginRoomTaskBegin"," t0005Value:"+t0005Value );
                Log.d("LoginRoomTaskBegin"," t0006Value:"+t0006Value );
                int uid = HiloLiveApplication.getInstance().selfUid;
                // Each count is the number of today's completed rows for one task, normally 0 or
                // 1.
                long t0001 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(uid)
                        ,UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime())
                        ,UserDailyTasksDao.Properties.taskId.eq("T0001")
                        , UserDailyTasksDao.Properties.completed.eq(1)).count();
                long t0002 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(uid)
                        ,UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime())
                        ,UserDailyTasksDao.Properties.taskId.eq("T0002")
                        , UserDailyTasksDao.Properties.completed.eq(1)).count();

                long t0003 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(uid)
                        ,UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime())
                        ,UserDailyTasksDao.Properties.taskId.eq("T0003")
                        , UserDailyTasksDao.Properties.completed.eq(1)).count();

                long t0004 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(uid)
                        ,UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime())
                        ,UserDailyTasksDao.Properties.taskId.eq("T0004")
                        , UserDailyTasksDao.Properties.completed.eq(1)).count();

                long  t0005 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(uid)
                        ,UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime())
                        ,UserDailyTasksDao.Properties.taskId.eq("T0005")
                        , UserDailyTasksDao.Properties.completed.eq(1)).count();

                long t0006 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(uid)
                        ,UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime())
                        ,UserDailyTasksDao.Properties.taskId.eq("T0006")
                        , UserDailyTasksDao.Properties.completed.eq(1)).count();
                // T0001 runs whenever it has 1 to 300 seconds left. Each later task runs only if
                // the one before it is completed today and its own time is left: T0001 completed
                // and T0002 absent starts T0002 at 06:00.
                if(t0001Value > 0 && t0001Value <= 60*5){
                    countDown = t0001Value;
                    taskId ="T0001";
                }else{
                    if(1 == t0001  && t0002Value > 0 && t0002Value <= 60*6){
                        countDown = t0002Value;
                        taskId = "T0002";
                    }else if(1 == t0002 && t0003Value > 0 && t0003Value <= 60*8){
                        countDown = t0003Value;
                        taskId = "T0003";
                    }else if(1 == t0003 && t0004Value > 0 && t0004Value <= 60*10){
                        countDown = t0004Value;
                        taskId = "T0004";
                    }else if(1 == t0004 && t0005Value > 0 && t0005Value <= 60*12){
                        countDown = t0005Value;
                        taskId = "T0005";
                    }else if(1 == t0005 && t0006Value > 0 && t0006Value <= 60*15){
                        countDown = t0006Value;
                        taskId = "T0006";
                    }else {
                        // With no task to time, the countdown text is hidden; a reward found below
                        // shows it again.
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
                boolean hasReward = false;
                // The reward goes to the first task whose time reached 0 and which is not
                // completed today; its text tells the user to claim it.
                if(t0001Value == 0 && t0001 == 0) {
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.room_go_to_get));
                    rewardTaskId = "T0001";
                    hasReward = true;
                }else if(t0002Value ==0 && t0002 == 0){
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.room_go_to_get));
                    rewardTaskId = "T0002";
                    hasReward = true;
                }else if(t0003Value ==0 && t0003 == 0){
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.room_go_to_get));
                    rewardTaskId = "T0003";
                    hasReward = true;
                }
                else if(t0004Value ==0 && t0004 == 0){
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.room_go_to_get));
                    rewardTaskId = "T0004";
                    hasReward = true;
                }
                else if(t0005Value ==0 && t0005 == 0){
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.room_go_to_get));
                    rewardTaskId = "T0005";
                    hasReward = true;
                }
                else if(t0006Value ==0 && t0006 == 0){
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(getString(R.string.room_go_to_get));
                    rewardTaskId = "T0006";
                    hasReward = true;
                }

                // The reward amount comes from the user's level and is shown only when a reward is
                // waiting.
                TaskLevelReward reward = HiloLiveApplication.getInstance().daoSession.getTaskLevelRewardDao().queryBuilder().where(TaskLevelRewardDao.Properties.level.eq(HiloLiveApplication.getInstance().selfUserInfo.getLevel())).unique();
                if(hasReward){
                    countText.setText(""+reward.getReward());
                }
                if(taskId != null){
                    countdownText.setVisibility(View.VISIBLE);
                    // A timer already set, for example by a call earlier in the same onStart, is
                    // left running.
                    if (countDownTimer == null){
                        // The row written when the countdown finishes uses the day the countdown
                        // started.
                        final long taskDay = date.getTime();
                        // One tick per second. With 200 500 ms left, l is 200, giving "03:20".
                        countDownTimer = new CountDownTimer(countDown*1000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                long l = millisUntilFinished/1000;
                                long m = l /60;
                                String minute =m >=10?m+"":"0"+m;
                                m = l%60;
                                String second = m>=10?m+"":"0"+m;
                                countdownText.setText(minute+":"+second);
                                // Kept up to date each second so onStop can save the remaining
                                // time.
                                countDown = (int) (millisUntilFinished/1000);
                            }
                            @Override
                            public void onFinish() {
                                // When it finishes, 0 is stored for the task in the preferences, a
                                // row with completed 0 is written, the reward is shown, the task
                                // moves to rewardTaskId, and taskId is cleared so onStop saves
                                // nothing.
                                if(taskId !=null){
                                    countdownText.setText(getString(R.string.room_go_to_get));
                                    editor.putInt(dateFormat.format(new Date()) + "_"+ taskId, 0);
                                    editor.commit();
                                    final UserDailyTasks userDailyTask = new UserDailyTasks();
                                    userDailyTask.setUid(HiloLiveApplication.getInstance().selfUid);
                                    userDailyTask.setCompleted(0);
                                    userDailyTask.setLastUpdateDate(taskDay);
                                    userDailyTask.setTaskId(taskId);
                                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTask);
                                    TaskLevelReward reward = HiloLiveApplication.getInstance().daoSession.getTaskLevelRewardDao().queryBuilder().where(TaskLevelRewardDao.Properties.level.eq(HiloLiveApplication.getInstance().selfUserInfo.getLevel())).unique();
                                    countText.setText(""+reward.getReward());
                                    rewardTaskId =taskId;
                                    taskId =null;
                                }
                            }
                        };
                        countDownTimer.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The box looks open when any of today's uncompleted rows for this user has progress equal to
     * its task's goal: a T0015 row at progress 10 against a goal of 10 opens it.
     */
    private void updateBoxButton(){
        try{
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            try {
                date = dateFormat.parse(dateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int uid = HiloLiveApplication.getInstance().selfUid;
            QueryBuilder<DailyTask> builder = HiloLiveApplication.getInstance().daoSession.getDailyTaskDao().queryBuilder();
	    boolean havePrizeBox = false;
            // Type 5 tasks are not in the goal map.
            builder.where(DailyTaskDao.Properties.type.notEq(5));
            List<DailyTask> dailyTasks =builder.list();
            HashMap<String,Integer> taskIds = new HashMap();
            for(DailyTask task:dailyTasks){
                taskIds.put(task.getTaskId(),task.getGoal());
            }
            List<UserDailyTasks> userDailyTasks = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()),UserDailyTasksDao.Properties.completed.notEq(1),UserDailyTasksDao.Properties.uid.eq(uid)).list();
            for(UserDailyTasks userDailyTask:userDailyTasks){
                // A row whose task id is missing from the map gives null, and unboxing it throws a
                // NullPointerException. The catch prints it and the background stays as it was.
                int goolProgress = taskIds.get(userDailyTask.getTaskId());
                if(goolProgress == userDailyTask.getProgress()){
                    havePrizeBox = true;
                    break;
                }
            }
            if(havePrizeBox){
                taskBoxButton.setBackgroundResource(R.mipmap.icon_live_baoxiang_open);
            }else{
                taskBoxButton.setBackgroundResource(R.drawable.btn_live_box);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onWbShareSuccess() {
        // A Weibo share counts towards the share task, then a toast confirms it.
        recordDailyTask();
        Toast.makeText(this,"微博分享成功",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(this,"取消了微博分享",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(this,"微博分享失败",Toast.LENGTH_SHORT).show();
    }

    @TargetApi(Build.VERSION_CODES.N)
    @SuppressWarnings("deprecation")
    public Spanned getHtmlText(int resId) {
        Spanned spanned;
        // From API 24 on, the compact HTML mode is passed; older versions use the single-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(getResources().getString(resId), Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(getResources().getString(resId));
        }
        return spanned;
    }

    public boolean checkNetworkOrShowDialog(String dialogTitle) {
        boolean isNetworkAvailable = true;
        // Returns false and shows the offline dialog when no network is available. The dialog
        // cannot be cancelled, and its only button closes it and finishes the room.
        if (!AppUtils.isNetworkAvailable(this)) {
            // 修改客户端UI提示网络不可用
            if (exitDialog == null) {
                // The title is set when the dialog is built, so a later call while it still exists
                // shows the first title. The button clears exitDialog, so the next failure builds
                // a new one.
                AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
                LayoutInflater inflater = LayoutInflater.from(this);
                View contentView = inflater.inflate(R.layout.offline_dialog, null);
                TextView dialogTitleTextView = (TextView) contentView.findViewById(R.id.tips);
                dialogTitleTextView.setText(dialogTitle);
                TextView confirmExitTextView = (TextView) contentView.findViewById(R.id.btn_ok);
                confirmExitTextView.setText("返回大厅");
                confirmExitTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        exitDialog = null;
                        finish();
                    }
                });
                exitBuilder.setView(contentView);
                exitDialog = exitBuilder.create();
                exitDialog.setCancelable(false);
            }
            exitDialog.show();
            isNetworkAvailable = false;
        }
        return isNetworkAvailable;
    }

    /**
     * Names exist for games 1 and 4; any other id gets the default name.
     */
    public String getGameName(int gameId){
        String name = "未知";
        switch (gameId){
            case 1:
                name = "逗三花";
                break;
            case 4:
                name = "开心牛仔";
                break;
            default:break;
        }
        return name;
    }

    public void showGiftEffect(int resId) {
        // Set before the GIF loads, so addGift queues any large gift that arrives during this
        // effect.
        giftEffectPlaying = true;
        final ImageView giftView = new ImageView(this);
        try {
            // GifDrawable reads the resource as a GIF. One it cannot read throws an IOException,
            // caught below before the view is added.
            GifDrawable gifDrawable = new GifDrawable(getResources(), resId);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            giftView.setImageDrawable(gifDrawable);
            // Ring, ship, plane and car gifts play their own sound; others play silently.
            if(R.mipmap.ring == resId){
                HiloLiveApplication.getInstance().playSound(R.raw.ring,0);
            }else if (R.mipmap.gift_ship == resId){
                HiloLiveApplication.getInstance().playSound(R.raw.boat,0);
            }else if (R.mipmap.gift_plane == resId){
                HiloLiveApplication.getInstance().playSound(R.raw.plane,0);
            }else if (R.mipmap.gift_car == resId){
                HiloLiveApplication.getInstance().playSound(R.raw.sportscarsound,0);
            }
            // 播放结束后移除并继续播放队列中的下一个
            gifDrawable.addAnimationListener(new AnimationListener() {
				// When the GIF completes a loop, the view is removed and the head of giftIds plays
				// next.
				@Override
                public void onAnimationCompleted(int loopNumber)
                {
                    rootLayout.removeView(giftView);
                    giftEffectPlaying = false;
                    // giftIds must be non-null here. The head is read, shown, and only then
                    // removed, which keeps the queue in order. The recursive call sets
                    // giftEffectPlaying back to true.
                    if(VideoActivity.this.giftIds.size() > 0){
                        showGiftEffect(VideoActivity.this.giftIds.get(0));
                        VideoActivity.this.giftIds.remove(0);
                    }
                }
            });
            // The effect is centred in rootLayout and sized to the GIF.
            rootLayout.addView(giftView, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void refreshImSessions() {
        // Lists this user's sessions except recipient 10000, which is only recorded in
        // hasSystemSession, and sets hasHeaderItem when the first listed recipient is 10001.
        List<ImSession> imSessionList = new LinkedList<>();
        if (HiloLiveApplication.getInstance().daoSession != null) {
            imSessionList = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder()
                    .where(ImSessionDao.Properties.recipientId.notEq(10000), ImSessionDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid)).list(); // 过滤系统消息
            if (imSessionList != null && imSessionList.size() > 0) {
                if (imSessionList.get(0).getRecipientId() == 10001) {
                    hasHeaderItem = true;
                } else {
                    hasHeaderItem = false;
                }
            }
            ImSession systemImSession = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder()
                    .where(ImSessionDao.Properties.recipientId.eq(10000), ImSessionDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid)).unique();
            if (systemImSession != null) {
                hasSystemSession = true;
            } else {
                hasSystemSession = false;
            }
        }
        // A non-empty list hides the empty image and requests the listed users' info.
        if (imSessionList != null && imSessionList.size() > 0) {
            noDataView.setVisibility(View.INVISIBLE);
            syncSessionUsers(imSessionList);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        // The adapter's data is replaced and redrawn on each refresh.
        sessionAdapter.clear();
        sessionAdapter.addAll(imSessionList);
        sessionAdapter.notifyDataSetChanged();
    }

    public void syncSessionUsers(List<ImSession> sessions) {
        List<Integer> userSeqs = new ArrayList<>();
        for (int i = 0;i < sessions.size(); i++) {
            // The query already left out recipient 10000, so every listed recipient is requested.
            if (sessions.get(i).getRecipientId() != 10000) {
                userSeqs.add(sessions.get(i).getRecipientId());
            }
        }
        // The request goes only while a channel exists. It sets loggedIn and inRoom and sets
        // allowAllMessages back to false until the relations arrive.
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUserInfoRequestMessage(userSeqs), true);
            HiloLiveApplication.getInstance().loggedIn = true;
            HiloLiveApplication.getInstance().inRoom = true;
            allowAllMessages = false;
        }
    }

    /**
     * Asks the server for the user's info and marks the uid, so that userInfoReceiver opens the
     * profile card when the answer arrives.
     */
    public void sendToUser(int uid) {
        // Recorded before sending, so userInfoReceiver can match the reply to this request.
        profileRequestUid = uid;
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            List<Integer> uids = new ArrayList<>();
            uids.add(uid);
            // The reply goes to the profile card (GET_USERINFO_HOMEPAGE), not into the user's own info.
            HiloLiveApplication.getInstance().loggedIn = true;
            HiloLiveApplication.getInstance().inRoom = false;
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUserInfoRequestMessage(uids), true);
        }
    }
}
