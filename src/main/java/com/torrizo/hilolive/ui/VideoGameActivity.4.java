package com.torrizo.hilolive.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.fishgame.FishhookView;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.CommonUtils;
import com.torrizo.hilolive.utils.GiftAnimManager;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Room screen that either pushes or plays a live stream, depending on the "isPlayer" extra. It
 * starts with every game fragment hidden and receives Weibo share results through WbShareCallback.
 */
public class VideoGameActivity extends BaseActivity implements WbShareCallback {
    private static VideoGameActivity current;


    RelativeLayout gameArea;
    RelativeLayout rootLayout;
    LinearLayout sessionCancel;
    ListView messageList;
    ImageView messageButton;
    ImageView noDataView;
    LinearLayout bottomBar;
    TextView countText;
    ImageButton diamondButton;
    LottieAnimationView animView;
    ImageView dealSlot31;
    ImageView dealSlot32;
    ImageView cowPlayerCard11, cowBankerCard2, cowBankerCard1;
    ImageView cowPlayerCard12, cowBankerCard3, cowPlayerCard21;
    ImageView cowPlayerCard13, cowBankerCard4, cowPlayerCard22;
    ImageView cowPlayerCard14, cowBankerCard5, cowPlayerCard23;
    ImageView cowPlayerCard15, cowPlayerCard24;
    ImageView cowPlayerCard31, cowPlayerCard25;
    ImageView cowPlayerCard32;
    ImageView cowPlayerCard33;
    ImageView cowPlayerCard34;
    ImageView cowPlayerCard35;
    // 双方的扑克牌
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
    ImageView cardView1, cardView2, cardView3, cardView4, cardView5;
    TextView countdownText;
    FragmentManager fragmentManager;
    public FishhookView fishhookView;
    TXCloudVideoView cloudVideoView;
    CowBankerFragment cowBankerFragment;
    HiloFragment hiloFragment;
    CowGamesFragment cowGamesFragment;
    SangGongBankerFragment sangGongBankerFragment;
    SangGongFragment sangGongFragment;
    RoomButtomFragemnt roomButtomFragment;
    GiftSelectorFragment giftSelectorFragment;
    RelativeLayout.LayoutParams gameAreaLayoutParams;
    String pushUrl;
    TXLivePushConfig pushConfig;
    boolean isPushing = false;
    boolean cowGameFlag = false;
    public int currentTab = 0; // 记录用户正在查看的 user info
    boolean isPlaying;
    private boolean allowAllMessages = false;
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This runs on every broadcast the receiver gets, whatever its action.
            recordDailyTask();
        }
    };
    private BroadcastReceiver liveResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This expects a "res" extra holding a CLivePushNotifyRes. An intent without extras
            // throws here.
            Protocol.CLivePushNotifyRes res = (Protocol.CLivePushNotifyRes) intent.getExtras().get("res");
            Log.d("hl_trace", "liveResult: " + res.getLiveres().toString());
            showAnchorEndedPopup(res.getLiveres());
        }
    };
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also delivers the two Wi-Fi actions, but only CONNECTIVITY_ACTION is
            // handled here and the others are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network means there is no connection at all, and it gets the same
                // dialog as a disconnected one.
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
            Log.e("hl_debug", "connetc_service_faile");
            // The server failure message is shown only while the device reports a usable network.
            // Otherwise this broadcast is ignored, and the network receiver's message is the one
            // the user sees.
            if (AppUtils.isNetworkAvailable(VideoGameActivity.this)) {
                checkNetworkOrShowDialog("无法连接服务器，请稍后再试。");
            }
        }
    };
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.CGetUserInfoRes userInfoRes = (Protocol.CGetUserInfoRes) intent
                    .getExtras().get("res");
            // Only the first entry of the response is used. An empty list throws before the uid
            // check.
            Protocol.UserInfo userInfo = (Protocol.UserInfo) userInfoRes.getInfosList().get(0);
            if (userInfo != null && userInfo.getUid() == VideoGameActivity.this.currentTab) {
                // After a match, currentTab is reset to 0 so a repeated response for the same uid
                // does not open the profile again. A currentTab of 0 or 10010 never opens it.
                if (VideoGameActivity.this.currentTab != 0 && VideoGameActivity.this.currentTab != 10010) {
                    VideoGameActivity.this.currentTab = 0;
                    CommonUtils.showPersonInfo(VideoGameActivity.this, userInfo);
                }
            }
        }
    };
    private BroadcastReceiver followRelationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The received ids replace the previous list. Messages are allowed from the first
            // relation list onward.
            VideoGameActivity.this.relationIds = intent
                    .getIntegerArrayListExtra("relations");
            VideoGameActivity.this.allowAllMessages = true;
        }
    };
    ArrayList<Integer> relationIds;
    private com.torrizo.hilolive.ui.customviews.InputTextDialog inputDialog;
    private LinearLayout infoPanel;
    private Snackbar snackbar;
    private LinearLayout giftContainer;
    WbShareHandler shareHandler;
    int danmuMargin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("test","onCreate: done");
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_video_old);
            // The static field holds the most recently created instance. It is set only after the
            // layout has been inflated.
            current = this;
            infoPanel = (LinearLayout) findViewById(R.id.video_exist_snackbar);
            snackbar = Snackbar.make(infoPanel, R.string.room_msg_exit_live, Snackbar.LENGTH_LONG);

            animView = (LottieAnimationView) findViewById(R.id.anim_view);
            // Lottie looks up the animation's image assets in this folder under assets/.
            animView.setImageAssetsFolder("images/");

            cardView1 = (ImageView) findViewById(R.id.iv_poker1);
            cardView2 = (ImageView) findViewById(R.id.iv_poker2);
            cardView3 = (ImageView) findViewById(R.id.iv_poker3);
            cardView4 = (ImageView) findViewById(R.id.iv_poker4);
            cardView5 = (ImageView) findViewById(R.id.iv_poker5);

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

            // The sanggong slots map in order: 21-23 to group 1 cards 1-3, 24-26 to group 2, 27-29
            // to group 3, and 30-32 to banker cards 1-3. For example, dealSlot27 shows card31.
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
            messageList = (ListView) findViewById(R.id.session_list);

            GiftAnimManager.init(this);
            giftContainer = (LinearLayout) findViewById(R.id.ll_gift_container);
            GiftAnimManager.setContainer(giftContainer);
            /* 聊天相关对象的初始化结束 */
            fragmentManager = getSupportFragmentManager();

            rootLayout = (RelativeLayout) findViewById(R.id.activity_video);
            inputDialog = new com.torrizo.hilolive.ui.customviews.InputTextDialog(this,
                    R.style.InputDialog);
            // The ping counter and, below, lastSyncTime (in milliseconds) are reset each time this
            // activity is created.
            HiloLiveApplication.getInstance().pingCounter = 0;
            isPlaying = true;
        /* 初始化捕鱼对象 */
            fishhookView = (FishhookView) findViewById(R.id.fishhookview);

            // 礼物对话框
            giftSelectorFragment = (GiftSelectorFragment)fragmentManager.findFragmentById(R.id.git_area);
            // commit() only schedules the hide, so the fragment stays visible until the manager
            // runs the transaction. A null findFragmentById result throws here, and the catch
            // below finishes the activity.
            fragmentManager.beginTransaction().hide(giftSelectorFragment).commit();



            // This is the only fragment looked up here that is not hidden at start.
            roomButtomFragment = (RoomButtomFragemnt) fragmentManager
                    .findFragmentById(R.id.pay_area);
            // 隐藏SangGongFragment
            sangGongFragment = (SangGongFragment) fragmentManager
                    .findFragmentById(R.id.game_area);
            fragmentManager.beginTransaction().hide(sangGongFragment).commit();
            // 隐藏SangGongBankerFragment
            sangGongBankerFragment = (SangGongBankerFragment) fragmentManager
                    .findFragmentById(R.id.sanggong_banker_view);
            fragmentManager.beginTransaction().hide(sangGongBankerFragment).commit();
            // 隐藏CowGamesFragment
            cowGamesFragment = (CowGamesFragment) fragmentManager
                    .findFragmentById(R.id.cow_area);
            fragmentManager.beginTransaction().hide(cowGamesFragment).commit();
            // 隐藏CowBankerFragment
            cowBankerFragment = (CowBankerFragment) fragmentManager
                    .findFragmentById(R.id.cow_banker_view);
            fragmentManager.beginTransaction().hide(cowBankerFragment).commit();

            // 隐藏hiloFragment
            hiloFragment = (HiloFragment) fragmentManager.findFragmentById(R.id.hilo_area);
            fragmentManager.beginTransaction().hide(hiloFragment).commit();


            gameArea = (RelativeLayout) findViewById(R.id.game_area_place_holder);
            // This is the view's own LayoutParams instance, so edits to it change gameArea once it
            // is laid out again.
            gameAreaLayoutParams = (RelativeLayout.LayoutParams) gameArea.getLayoutParams();

            countdownText = (TextView) findViewById(R.id.live_timer);


            countText = (TextView) findViewById(R.id.timer_task_diamond);
            diamondButton = (ImageButton) findViewById(R.id.live_timer_btn);


            // A missing "isPlayer" extra means the viewer path. isVip below mirrors this value, so
            // switchGame(0) runs only on the pushing side.
            isPushing = getIntent().getBooleanExtra("isPlayer", false);
            shareHandler = new WbShareHandler(this);
            shareHandler.registerApp();
            HiloLiveApplication.getInstance().isVip = isPushing;

            HiloLiveApplication.getInstance().lastSyncTime = System.currentTimeMillis();
            if (HiloLiveApplication.getInstance().isVip) {
                switchGame(0);
            }

            initShareDialog();
            setupViews();
            initGiftIcons();

            showGameChooser();

            String url = getIntent().getStringExtra("url");
            if (isPushing) {
                startPush(url);
            } else {
                // useFlv defaults to 0 when the extra is absent. It is passed to startPlay
                // together with the url.
                int useFlv = getIntent().getIntExtra("useFlv", 0);
                Log.d("look here", " useFlv " + useFlv + " url:" + url);
                startPlay(url, useFlv);
            }
        }catch (Throwable e){
            e.printStackTrace();
            Log.d("test","onCreate: " + e.toString());
            finish();
        }

        // 监听网络状态
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(networkChangeReceiver, filter);
        EventBus.getDefault().register(this);

        // 优先检测网络
        checkNetworkOrShowDialog("网络异常，请检查您的网络。");
    }

}
