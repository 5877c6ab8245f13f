/*
 * Runs the app's main screen: five tabs in a FragmentTabHost, where the third tab works as a
 * button and not a page. It also drives several flows that share state through the
 * HiloLiveApplication singleton. Starting a live stream goes from a permission check, through
 * requestLiveStart, to a push response that startVideoReceiver turns into a VideoActivity launch.
 * Incoming IM notices are saved to the database and acknowledged, and the unread badge on the
 * message tab is kept up to date. Other flows show the daily login reward dialog and animation,
 * offer app updates, and re-confirm unfinished pay orders over HTTP. Receivers go on
 * LocalBroadcastManager in onStart or onResume and come off in onPause or onStop.
 */
package com.torrizo.hilolive;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.tracker.PageTracker;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torrizo.hilolive.dao.ImSessionDao;
import com.torrizo.hilolive.dao.PayOrderDao;
import com.torrizo.hilolive.databean.ImMessage;
import com.torrizo.hilolive.databean.ImSession;
import com.torrizo.hilolive.databean.PayOrder;
import com.torrizo.hilolive.net.RequestQueueHolder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.BaseActivity;
import com.torrizo.hilolive.ui.BlankFragment;
import com.torrizo.hilolive.ui.LoginActivity;
import com.torrizo.hilolive.ui.MyInfoFragment;
import com.torrizo.hilolive.ui.LeaderboardFragment;
import com.torrizo.hilolive.ui.SessionListFragment;
import com.torrizo.hilolive.ui.VideoActivity;
import com.torrizo.hilolive.ui.VideoTabFragment2;
import com.torrizo.hilolive.utils.ApkUpdater;
import com.torrizo.hilolive.utils.ToastUtils;
import com.google.protobuf.MessageLite;
import com.tencent.rtmp.TXLiveBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面, 用FragmentTabHost显示五个Tab页.
 */

public class MainActivity extends BaseActivity {
    private FragmentTabHost tabHost;
    /**
     * Fragment classes in tab order. Index 2 is a placeholder that the tab listener never leaves
     * selected, and index 3 is the tab whose view carries the unread badge. tabIcons and tabTags
     * are read by the same index and need at least as many entries.
     */
    private final  Class[] tabClasses = {VideoTabFragment2.class,
            LeaderboardFragment.class,
            BlankFragment.class,
            SessionListFragment.class,
            MyInfoFragment.class};

    /**
     * Icon for each tab, by the same index as tabClasses. Index 2 is a mipmap, while the others
     * are drawables.
     */
    private int[] tabIcons = {R.drawable.main_tab_home,
                                R.drawable.main_phb_home,
                                R.mipmap.home_btn_live_normal,
                                R.drawable.main_msg_home,
                                R.drawable.main_tab_mine};

    /**
     * Tab ids given to newTabSpec and also set as view tags. The listener compares tabTags[2] with
     * the selected id to spot the publish tab.
     */
    private String[] tabTags = {"video", "排行榜", "publish", "消息", "user"};

    /**
     * Tag of the last real page selected. The tab listener restores it whenever the publish tab is
     * chosen.
     */
    private String currentTab;
    private LayoutInflater inflater;

    /**
     * Gets a click listener only if selfUserInfo was non-null when onCreate ran. Otherwise tapping
     * it does nothing.
     */
    private ImageView playButton;

    /**
     * The un_read view inside tab 3's layout. onResume hides it, then shows it again when the
     * database or a broadcast reports unread messages.
     */
    private TextView unreadBadge;

    private LinearLayout snackbarLayout;
    /**
     * Its shown state decides whether a back press exits or only shows the hint.
     */
    private Snackbar exitSnackbar;

    /**
     * Built on the first onStart that needs it and reused afterwards. checkAppUpdate and onDestroy
     * dismiss it.
     */
    AlertDialog loginTaskDialog;

    /**
     * Handles "StartVideoAction", the reply to the push message sent by requestLiveStart. It is
     * registered only between onResume and onPause, so a reply that arrives while paused is not
     * seen here.
     */
    private BroadcastReceiver startVideoReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //开播请求响应
            Protocol.CLivePushRes response = (Protocol.CLivePushRes) intent.getExtras().get("livePushRes");
            // Only result code 301 counts as failure. Every other code takes the success path and
            // uses the push URL from the reply.
            if(response.getResCode() == 301){
                Toast.makeText(context, R.string.live_request_live_failure, Toast.LENGTH_SHORT).show();
            }else {
                // The application-wide anchor flag is set before VideoActivity starts, so that
                // activity can read it at once.
                HiloLiveApplication.getInstance().isAnchor = true;
                String url = response.getPushUrl();
                Intent intentPush = new Intent(MainActivity.this, VideoActivity.class);
                intentPush.putExtra("url", url);
                intentPush.putExtra("isPlayer", true);
                intentPush.putExtra("game_type", 0);
                Log.d("MainActivity", "Start push url:" + url);
                startActivity(intentPush);
            }
        }
    };

    /**
     * Handles "GET_FOLLOW_USER_ACTION", the reply to the follow-list request sent in onResume. It
     * fills the shared userInfoCache that receiveMsgReceiver later reads for nicknames and avatar
     * URLs.
     */
    private BroadcastReceiver followUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("mLiveListResReceiever", "in mLiveListResReceiever");
            Protocol.CGetFollowUserRes response =
                    (Protocol.CGetFollowUserRes) intent.getExtras().get("res");
            if (intent.getExtras().get("res") == null ) {
                Log.d("mLiveListResReceiever", "fuck null");
            }
            // A reply without a "res" extra is logged and ignored, so the cache keeps its old
            // entries.
            if (response == null ) {
                Log.d("mLiveListResReceiever", "null");
                return;
            }
            if (response.getInfosList() != null) {
                Log.d("mLiveListResReceiever", "size: " + response.getInfosList().size());
                for (Protocol.UserInfo u : response.getInfosList()) {
                    // Keyed by uid, so a user who is already cached is overwritten with the newer
                    // info.
                    HiloLiveApplication.getInstance().userInfoCache.put(u.getUid(), u);
                }
            }
        }
    };

    /**
     * Everything except confirmPendingOrders runs inside the try. A failure in view or tab setup
     * is only printed, and the activity stays open in whatever state it reached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            PageTracker.setScenarioType(this, PageTracker.ReportType.E_UM_GAME);

            playButton = (ImageView) this.findViewById(R.id.play_btn);
            tabHost = (FragmentTabHost)this.findViewById(android.R.id.tabhost);
            inflater = LayoutInflater.from(this);
            // Must run before any addTab call. Tab fragments are placed in R.id.contentPanel.
            tabHost.setup(this, this.getSupportFragmentManager(), R.id.contentPanel);
            snackbarLayout = (LinearLayout) this.findViewById(R.id.main_snackbar);

            // Anchored to the main_snackbar layout. LENGTH_SHORT sets how long a second back press
            // still counts as "again".
            exitSnackbar = Snackbar.make(snackbarLayout, R.string.sys_msg_back_again_to_exit, Snackbar.LENGTH_SHORT);
            // Matches the tab that FragmentTabHost selects first, index 0, so the publish tab can
            // restore it before any change.
            currentTab = tabTags[0];
            int count = tabClasses.length;
            // The loop count comes from tabClasses. Adding a tab means extending tabIcons and
            // tabTags too, or the loop reads past their end.
            for(int i = 0 ; i < count; i++)
            {
                TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTags[i]).setIndicator(createTabView(i));
                tabHost.addTab(tabSpec, tabClasses[i], null);
                // Clearing the divider on every pass keeps the tab widget free of dividers between
                // the custom tab views.
                tabHost.getTabWidget().setDividerDrawable(null);
            }

            // Child 3 was inflated from tab_msg by createTabView, which is the only layout here
            // expected to contain R.id.un_read.
            unreadBadge = (TextView)tabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.un_read);

            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    //开播Tab不作为页面切换, 切回之前选中的Tab.
                    if(tabTags[2].equals(tabId)){
                        // This call fires the listener again with currentTab, which takes the else
                        // branch and stores the same value, so it does not loop. For example, from
                        // "消息" a tap on publish gives "publish", then a switch back to "消息", and
                        // currentTab stays "消息".
                        tabHost.setCurrentTabByTag( currentTab );
                    }else {
                        currentTab = tabId;
                    }
                }
            });
            //获取sdk的版本号
            Log.d("liteavsdk", "liteav sdk version is : " + TXLiveBase.getSDKVersionStr());
            // The click listener keeps this object. If selfUserInfo is later replaced, for example
            // by confirmPendingOrders, the anchor flag is still read from this copy.
            Protocol.UserInfo userInfo = HiloLiveApplication.getInstance().selfUserInfo;
            if (userInfo != null) {
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 判断是否有开播权限
                        if (userInfo.getAnchorflag() == 1) {
                            // From Android 6.0 (API 23) permissions are granted at run time. Older
                            // versions grant them at install, so the request goes straight out.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                List<String> permissionsList = new ArrayList<>();
                                if (ContextCompat.checkSelfPermission(MainActivity.this,
                                        android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                                    permissionsList.add(android.Manifest.permission.CAMERA);
                                if (ContextCompat.checkSelfPermission(MainActivity.this,
                                        android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                                    permissionsList.add(android.Manifest.permission.RECORD_AUDIO);
                                if (ActivityCompat.checkSelfPermission(MainActivity.this,
                                        android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                    permissionsList.add(android.Manifest.permission.READ_PHONE_STATE);
                                }
                                // Request code 1 sends the result to the first branch of
                                // onRequestPermissionsResult, which calls requestLiveStart once
                                // all are granted.
                                if (!permissionsList.isEmpty()) {
                                    String[] permissionsArray = new String[permissionsList.size()];
                                    permissionsList.toArray(permissionsArray);
                                    ActivityCompat.requestPermissions(MainActivity.this, permissionsArray, 1);
                                } else {
                                    requestLiveStart();
                                }
                            } else {
                                requestLiveStart();
                            }
                        } else {
                            // Any anchorflag other than 1 means the user may not go live.
                            ToastUtils.show("您没有开播权限", R.mipmap.toast_icon_info);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the setup above threw, as long as the database session exists.
        confirmPendingOrders();
    }

    /**
     * Handles the result of the live-start request (code 1) and of the ApkUpdater storage request.
     * Any other code only reaches super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // An empty result array, as when the request is interrupted, does nothing for code 1.
            if (grantResults.length > 0) {
                for (int r : grantResults) {
                    // A single denial shows a toast and returns, which also skips the super call
                    // at the end.
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "请同意所有权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Reached only when the array is non-empty and every permission is granted.
                requestLiveStart();
            }
        } else if (requestCode == ApkUpdater.PERMISSION_REQUEST_CODE) {
            // Only the first permission and result are checked for request code 99; an interrupted
            // request (empty results) does nothing.
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApkUpdater updater = new ApkUpdater(MainActivity.this);
                updater.download();
                Snackbar.make(findViewById(R.id.activity_main), "正在下载...", Snackbar.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 创建自定义的tab栏
     */
    private View createTabView(final int index)
    {
        // Index 2, publish, uses tab_button, and index 3 uses tab_msg, which holds the unread
        // badge. All others use tab_button1. Each of these layouts must contain R.id.tab_icon.
        View view;
        if (index == 2) {
            view = inflater.inflate(R.layout.tab_button, null);
      } else if (index == 3) {
            view = inflater.inflate(R.layout.tab_msg, null);
        }else {
            view = inflater.inflate(R.layout.tab_button1, null);
        }
        // Tags the view with its tab id, the same id used for the tab spec.
        view.setTag(tabTags[index]);
        ((ImageView )view.findViewById(R.id.tab_icon)).setImageResource(tabIcons[index]);
        return view;
    }

    /**
     * Sends the push request and returns without waiting. The reply arrives later as a
     * "StartVideoAction" broadcast for startVideoReceiver. With no channel, nothing is sent and
     * nothing is shown.
     */
    private void requestLiveStart() {
        //检查channel是否处于可用状态,如果不可用中断后续动作.
        if(HiloLiveApplication.getInstance().getOrConnectChannel()!=null) {
            //发送开播推流请求消息.
            MessageLite livePushMessage = MessageBuilder.getInstance().buildLivePushMessage();
            HiloLiveApplication.getInstance().sendMessage(livePushMessage, true);
        }
    }
    /**
     * Handles "LoginTaskComplete" between onStart and onStop. It shows the reward popup for one
     * second, sends five coins from the screen center at 100 ms steps, and plays the money sound
     * once.
     */
    private BroadcastReceiver loginTaskReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Setting loginTask to 1 marks the reward as shown. onStart opens the login task
            // dialog only while loginTask is not 1, so the dialog does not return on the next
            // start.
            HiloLiveApplication.getInstance().loginTask = 1;
            Log.d("logintaskreceiver", "mTaskCompleteReceiver");
            // The root of activity_main must be a RelativeLayout. The popup and coins are added to
            // it so that CENTER_IN_PARENT applies.
            final RelativeLayout layout = (RelativeLayout)findViewById(R.id.activity_main);
            final View popupView = getLayoutInflater().inflate(R.layout.logintask_popup, null);
            //login task popup
            Map config = new HashMap<Integer, Integer>();
            // Reward amount per login day, keyed 1 to 7. For example, loginDays 3 shows "+3500".
            // The get_diamond_btn handler in onStart keeps its own copy of this table, and the two
            // must stay equal.
            config.put(1, 2000);
            config.put(2, 3000);
            config.put(3, 3500);
            config.put(4, 4000);
            config.put(5, 4500);
            config.put(6, 5000);
            config.put(7, 6000);
            TextView diamondNumText = (TextView)popupView.findViewById(R.id.login_diamond_num);
            // A loginDays with no entry in the table gets null from the map, and the text becomes
            // "+null".
            diamondNumText.setText("+"+config.get(HiloLiveApplication.getInstance().loginDays));
            //弹窗尺寸从dimen中读取(px)
            int imageWidth = (int) getResources().getDimension(R.dimen.login_task_logo_with);
            int imageHeight = (int) getResources().getDimension(R.dimen.login_task_logo_hight);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    imageWidth,
                    imageHeight);
            // The margin params only carry the size. Wrapping them in RelativeLayout params lets
            // the centering rule be added.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(params);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(popupView, relativeParams);

            // LocalBroadcastManager calls onReceive on the main thread, so this Handler and its
            // delayed tasks run on the UI thread that owns layout.
            Handler myHandler = new Handler();
            // The popup is removed after 1000 ms, at about the time the coin animations end.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout.removeView(popupView);
                }
            }, 1000);
            //coin sound and animation
            for (int i = 0; i < 5; i++) {
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //coin anim
                        float imageWidth = getResources().getDimension(R.dimen.diamond_with);
                        final ImageView view = new ImageView(MainActivity.this);
                        view.setImageResource(R.mipmap.icon_coin);
                        view.setVisibility(View.VISIBLE);

                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                                (int)imageWidth, (int)imageWidth);
                        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(params);
                        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        layout.addView(view, relativeParams);

                        int[] location = new int[]{0, 0};
                        view.getLocationInWindow(location);
                        int endX = location[0];
                        int endY = location[1];
                        int lastX = (int) getResources().getDimension(R.dimen.persionx);
                        int lastY = (int) getResources().getDimension(R.dimen.persiony);

                        // Half the layout size minus the persionx/persiony dimens, worked in
                        // integer division first. For example, a width of 1080 and a persionx of
                        // 200 give 540 − 200 = 340 px to the right of the centered start.
                        float deltaX = layout.getWidth()/2 - lastX;
                        float deltaY = layout.getHeight()/2 - lastY;
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE,0f,Animation.ABSOLUTE,deltaX,
                                Animation.ABSOLUTE,0f,Animation.ABSOLUTE,deltaY);
                        translateAnimation.setDuration(1000);
                        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        // Keeps the coin drawn at its end offset until onAnimationEnd removes it,
                        // so it does not jump back to the center.
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}
                            @Override public void onAnimationEnd(Animation animation) {
                                // Removing the view at the end keeps the coins from piling up in
                                // the layout.
                                layout.removeView(view);
                            }
                            @Override public void onAnimationRepeat(Animation animation) {}
                        });

                        // setAnimation attaches the animation without starting it now. It runs
                        // once the newly added view is drawn.
                        view.setAnimation(translateAnimation);
                    }
                }, i*100);
            }

            // Played once per broadcast, not once per coin.
            HiloLiveApplication.getInstance().playSound(R.raw.money, 0);
        }
    };

    /**
     * Handles "GET_UNREAD_MSG_ACTION", the reply to the paged IM request sent in onResume. It can
     * only show the badge, never hide it. It stays registered from onResume until onStop.
     */
    private BroadcastReceiver unreadMsgReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.CUserImMsgRes response = (Protocol.CUserImMsgRes) intent.getExtras().get("res");
            List<Protocol.MsgInfo> list = response.getInfosList();
            if(list != null && list.size() > 0){
                unreadBadge.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 监听接收消息回调广播接收者
     */
    private BroadcastReceiver receiveMsgReceiver = new BroadcastReceiver() {
        // The badge is shown on every notice. The database work and the acknowledgement are done
        // here only under the condition below.
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.UserImMsgNotify notify = (Protocol.UserImMsgNotify) intent.getExtras().get("res");
            unreadBadge.setVisibility(View.VISIBLE);

            // Sessions and messages are stored and acknowledged only while the session list is not
            // resumed (its own receivers are registered only then) or was never opened. Otherwise
            // this receiver only shows the badge.
            if (SessionListFragment.instance == null || !SessionListFragment.instance.isResumed()) {
                // unique() gives null when no stored session has this sessionId. A new ImSession
                // is then made, and an id of 0 marks it as not yet stored.
                ImSession session = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder()
                        .where(ImSessionDao.Properties.sessionId.eq(notify.getInfo().getSessionid()))
                        .unique();

                if (session == null) {
                    session = new ImSession();
                }

                // Sender uid 10000 is handled as a system notice. It gets the fixed nickname
                // "系统通知" and no cache lookup, and onResume leaves it out of the badge count.
                if (notify.getInfo().getUid() != 10000) {
                    // A session id of 0 means a new row to insert, with an unread count of 1.
                    // Otherwise the stored row gets one more unread message and the latest text
                    // and time.
                    if (session.getSessionId() == 0) {
                        session.setSessionId(notify.getInfo().getSessionid());
                        session.setUid(HiloLiveApplication.getInstance().selfUid);
                        session.setRecipientId(notify.getInfo().getUid());
                        // Name and avatar URLs are filled only when followUserReceiver or other
                        // code has already cached this sender. Otherwise they stay unset.
                        if (HiloLiveApplication.getInstance().userInfoCache.get(notify.getInfo().getUid()) != null) {
                            session.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(notify.getInfo().getUid()).getNickname().toStringUtf8());
                            session.setHeadUrl(HiloLiveApplication.getInstance().userInfoCache.get(notify.getInfo().getUid()).getHeadurl());
                            session.setSmallUrl(HiloLiveApplication.getInstance().userInfoCache.get(notify.getInfo().getUid()).getSmallurl());
                        }
                        session.setLastMessage(notify.getInfo().getChatinfo().toStringUtf8());
                        session.setLastMessageTime(notify.getInfo().getSendtime());
                        session.setUnreadCount(1);
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().insert(session);
                    } else {
                        session.setUnreadCount(session.getUnreadCount() + 1);
                        if (HiloLiveApplication.getInstance().userInfoCache.get(notify.getInfo().getUid()) != null) {
                            session.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(notify.getInfo().getUid()).getNickname().toStringUtf8());
                        }
                        session.setLastMessage(notify.getInfo().getChatinfo().toStringUtf8());
                        session.setLastMessageTime(notify.getInfo().getSendtime());
                        // An existing session is written back through daoSession.update, while a
                        // new one is inserted through its DAO.
                        HiloLiveApplication.getInstance().daoSession.update(session);
                    }
                } else {
                    if (session.getSessionId() == 0) {
                        session.setSessionId(notify.getInfo().getSessionid());
                        session.setUid(HiloLiveApplication.getInstance().selfUid);
                        session.setRecipientId(notify.getInfo().getUid());
                        session.setNickName("系统通知");
                        session.setLastMessage(notify.getInfo().getChatinfo().toStringUtf8());
                        session.setLastMessageTime(notify.getInfo().getSendtime());
                        session.setUnreadCount(1);
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().insert(session);
                    } else {
                        session.setUnreadCount(session.getUnreadCount() + 1);
                        session.setNickName("系统通知");
                        session.setLastMessage(notify.getInfo().getChatinfo().toStringUtf8());
                        session.setLastMessageTime(notify.getInfo().getSendtime());
                        HiloLiveApplication.getInstance().daoSession.update(session);
                    }
                }

                String chatInfoUtf8 = notify.getInfo().getChatinfo().toStringUtf8();
                ImMessage currentMsg = new ImMessage();
                // Acknowledgement time is the device clock in milliseconds when the notice is
                // handled.
                currentMsg.setAckTime(new Date().getTime());
                // The message id doubles as the row key, so insertOrReplace overwrites a stored
                // message with the same msgid instead of adding a copy. The session update above
                // has already raised its unread count again.
                currentMsg.setId(notify.getInfo().getMsgid());
                currentMsg.setChatInfo(chatInfoUtf8);
                currentMsg.setMsgId(notify.getInfo().getMsgid());
                currentMsg.setMsgType(notify.getInfo().getMsgtype());
                currentMsg.setSessionId(session.getSessionId());
                currentMsg.setSendTime(notify.getInfo().getSendtime());
                currentMsg.setTouId(notify.getInfo().getTouid());
                currentMsg.setUid(notify.getInfo().getUid());

                HiloLiveApplication.getInstance().daoSession.getImMessageDao().insertOrReplace(currentMsg);

                //发送消息确认
                long id = notify.getInfo().getMsgid();
                List<Long> msgList = new ArrayList<>();
                msgList.add(id);
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgAckMessage(msgList), false);
                }
            }
        }
    };

    /**
     * A new dialog is built each time checkAppUpdate offers an optional update. Its buttons
     * dismiss whichever dialog this field holds when they are clicked.
     */
    AlertDialog updateDialog;

    /**
     * Connects the channel, closes any open LoginActivity, and registers the login-reward
     * receiver. It shows the login task dialog unless loginTask is 1, and checkAppUpdate runs last
     * so it can dismiss that dialog.
     */
    @Override
    protected void onStart() {
        super.onStart();
        HiloLiveApplication.getInstance().getOrConnectChannel();
        if (null != LoginActivity.activeInstance) {
            LoginActivity.activeInstance.finish();
        }

        IntentFilter completeFilter = new IntentFilter();
        completeFilter.addAction("LoginTaskComplete");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance())
                .registerReceiver(loginTaskReceiver, completeFilter);

        SharedPreferences sp = HiloLiveApplication.getInstance().getSharedPreferences("login_task", Context.MODE_PRIVATE);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        if (1 != HiloLiveApplication.getInstance().loginTask) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CustomDialog);
            final View view = getLayoutInflater().inflate(R.layout.fragment_logintask, null);

            // Box image ids for days 1 to 6 only. Day 7 has no entry here.
            Map config = new HashMap<Integer, Integer>();
            config.put(1, R.id.img_day1);
            config.put(2, R.id.img_day2);
            config.put(3, R.id.img_day3);
            config.put(4, R.id.img_day4);
            config.put(5, R.id.img_day5);
            config.put(6, R.id.img_day6);

            //done status
            Map doneMap = new HashMap<Integer, Integer>();
            doneMap.put(1, R.id.img_day1_done);
            doneMap.put(2, R.id.img_day2_done);
            doneMap.put(3, R.id.img_day3_done);
            doneMap.put(4, R.id.img_day4_done);
            doneMap.put(5, R.id.img_day5_done);
            doneMap.put(6, R.id.img_day6_done);

            int loginDays = HiloLiveApplication.getInstance().loginDays;
            // Days 1 to 6 have a box image. For example, loginDays 4 highlights day 4 and marks
            // days 1 to 3 done. A loginDays outside 1 to 6 gets no highlight and no done marks,
            // and day 7 is shown only through the bond background.
            Integer selectCount = (Integer) config.get(loginDays);
            if (selectCount != null) {
                view.findViewById(selectCount).setVisibility(View.VISIBLE);
                ((ImageView)view.findViewById(selectCount)).setImageResource(R.mipmap.qiandao_img_jinbibox1_gaoliang);

                // Runs only when loginDays is from 1 to 6, so doneMap always has the key. For
                // example, loginDays 1 marks nothing done.
                for (int i = 1; i < loginDays; i++) {
                    view.findViewById((Integer) doneMap.get(i)).setVisibility(View.VISIBLE);
                }
            }
            //签到第七天
            RelativeLayout bondLayout = (RelativeLayout) view.findViewById(R.id.image_home_box_bg);
            // The seventh-day box changes only its background: the "done" art on day 7 and the
            // normal art on any other day.
            if (loginDays == 7) {
                bondLayout.setBackgroundResource(R.mipmap.qiandao_img_jinbibox2_yiqiandao);
            }else {
                bondLayout.setBackgroundResource(R.mipmap.qiandao_img_jinbibox2_normal);
            }

            builder.setView(view);
            TextView day1 = (TextView) view.findViewById(R.id.label_day1);
            TextView day2 = (TextView) view.findViewById(R.id.label_day2);
            TextView day3 = (TextView) view.findViewById(R.id.label_day3);
            TextView day4 = (TextView) view.findViewById(R.id.label_day4);
            TextView day5 = (TextView) view.findViewById(R.id.label_day5);
            TextView day6 = (TextView) view.findViewById(R.id.label_day6);
            TextView day7 = (TextView) view.findViewById(R.id.label_day7);

            // R.string.main_day needs exactly one integer format argument.
            day1.setText(String.format(getString(R.string.main_day), 1));
            day2.setText(String.format(getString(R.string.main_day), 2));
            day3.setText(String.format(getString(R.string.main_day), 3));
            day4.setText(String.format(getString(R.string.main_day), 4));
            day5.setText(String.format(getString(R.string.main_day), 5));
            day6.setText(String.format(getString(R.string.main_day), 6));
            day7.setText(String.format(getString(R.string.main_day), 7));
            // Reused once it exists, so the dialog from the first onStart stays in use.
            if (loginTaskDialog == null) {
                loginTaskDialog = builder.create();
            }

            // Avoids a second show call when the dialog is already on screen.
            if (!loginTaskDialog.isShowing()) {
                loginTaskDialog.show();
            }

            ImageView closeImgView = (ImageView)view.findViewById(R.id.dialog_login_task_close_btn);
            closeImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loginTaskDialog.dismiss();
                }
            });

            Button btn = (Button) view.findViewById(R.id.get_diamond_btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the channel check, so with no channel it closes and
                    // nothing is sent.
                    loginTaskDialog.dismiss();
                    Map config = new HashMap<Integer, Integer>();
                    config.put(1, 2000);
                    config.put(2, 3000);
                    config.put(3, 3500);
                    config.put(4, 4000);
                    config.put(5, 4500);
                    config.put(6, 5000);
                    config.put(7, 6000);
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        // The day comes from the "logindays" string, and parseInt throws if that
                        // string is not a number. The same day picks the amount from the table
                        // above; a day outside it (1 to 7) has no reward, and nothing is sent.
                        int day = Integer.parseInt(HiloLiveApplication.getInstance().imageCache.getString("logindays"));
                        if (config.get(day) == null) return;
                        MessageLite taskSendMessage = MessageBuilder.getInstance().buildTaskSendMessage(1, day, (Integer) config.get(day), "T0000");
                        HiloLiveApplication.getInstance().sendMessage(taskSendMessage, true);
                    }
                }
            });
        }
        // Runs after the login dialog may have been shown, so an update prompt can dismiss it.
        checkAppUpdate();
    }
    public void checkAppUpdate() {
        // upgradeMode: 0 means nothing to do, 2 offers an optional
        // update dialog, and 1 starts a forced download at once. onStop resets it to 0, so the
        // prompt appears at most once until the value is set again.
        int upgradeMode = HiloLiveApplication.getInstance().upgradeMode;
        if (0 != upgradeMode) {
            if ( 2 == upgradeMode) {
                // Both update modes dismiss the login task dialog first, so the update prompt is
                // not hidden behind it.
                if (null != loginTaskDialog) {
                    loginTaskDialog.dismiss();
                }

                Log.i("MainActivity", "不强制跟新");
                AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
                final View updateView = inflater.inflate(R.layout.update_dialog, null);
                ((TextView)updateView.findViewById(R.id.tv_description)).setText(HiloLiveApplication.getInstance().upgradeDescription);

                updateView.findViewById(R.id.update_dialog_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                        // When checkPermission returns false, nothing is downloaded here. A later
                        // grant for ApkUpdater.PERMISSION_REQUEST_CODE starts the download in
                        // onRequestPermissionsResult.
                        if (ApkUpdater.checkPermission(MainActivity.this)) {
                            ApkUpdater updater = new ApkUpdater(MainActivity.this);
                            // The optional path calls download() with no URL, while the forced
                            // path passes apkDownloadUrl explicitly.
                            updater.download();
                            Snackbar.make(findViewById(R.id.activity_main), "正在下载...", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
                updateView.findViewById(R.id.update_dialog_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                    }
                });
                updateDialogBuilder.setView(updateView);
                updateDialog = updateDialogBuilder.create();
                updateDialog.show();
            } else if (1 == upgradeMode) {
                if (null != loginTaskDialog) {
                    loginTaskDialog.dismiss();
                }
                Log.i("MainActivity", "强制跟新");
                ApkUpdater updater = new ApkUpdater(MainActivity.this);
                // The forced path starts downloading without a permission check or dialog.
                updater.downloadFrom(HiloLiveApplication.getInstance().apkDownloadUrl);
                Toast.makeText(MainActivity.this, "正在下载", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Hides the badge, then rebuilds its state from the stored sessions and from broadcast
     * replies. It registers three receivers and asks the server for the follow list and for
     * pending IM messages.
     */
    @Override
    protected void onResume() {
        super.onResume();

        PageTracker.onPageStart("MainActivity");
        // Hidden first so that only current data shows it: the count below, or a reply or notice
        // that arrives while resumed.
        unreadBadge.setVisibility(View.INVISIBLE);
        //推流结果回调监听
        IntentFilter startVideoActionFilter = new IntentFilter();
        startVideoActionFilter.addAction("StartVideoAction");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(startVideoReceiver, startVideoActionFilter);

        IntentFilter followUserIntentFilter = new IntentFilter();
        followUserIntentFilter.addAction("GET_FOLLOW_USER_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(followUserReceiver, followUserIntentFilter);

        // Built whether or not a channel exists, but sent only when one does.
        MessageLite buildFollowUserListMessage = MessageBuilder.getInstance().buildFollowUserListMessage(
                HiloLiveApplication.getInstance().selfUid, 1, 0, 20);

        if(HiloLiveApplication.getInstance().getOrConnectChannel()!=null){
            HiloLiveApplication.getInstance().sendMessage(buildFollowUserListMessage, false);
        }
        IntentFilter unreadMsgActionFilter = new IntentFilter();
        unreadMsgActionFilter.addAction("GET_UNREAD_MSG_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(unreadMsgReceiver, unreadMsgActionFilter);


        IntentFilter receiveMsgFilter = new IntentFilter();
        receiveMsgFilter.addAction("RECEIVE_MSG_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(receiveMsgReceiver, receiveMsgFilter);

        if(HiloLiveApplication.getInstance().getOrConnectChannel()!=null) {
            MessageLite msgPagedReqMessage = MessageBuilder.getInstance().buildImMsgPagedReqMessage();
            HiloLiveApplication.getInstance().sendMessage(msgPagedReqMessage, false);
        }

        // Counts stored sessions of the current user, not from system uid 10000, that have at
        // least one unread message. For example, one such session with two unread shows the badge.
        if (HiloLiveApplication.getInstance().daoSession != null) {
            long count = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder()
                    .where(ImSessionDao.Properties.recipientId.notEq(10000),
                            ImSessionDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                            ImSessionDao.Properties.unreadCount.gt(0))
                    .count();
            if (count > 0) {
                unreadBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes the three receivers added in onResume except unreadMsgReceiver, which onStop
     * removes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd("MainActivity");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(startVideoReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(followUserReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(receiveMsgReceiver);
    }

    /**
     * Resetting upgradeMode here means the update prompt shows again only after other code sets
     * the mode again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(loginTaskReceiver);
        HiloLiveApplication.getInstance().upgradeMode = 0;
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(unreadMsgReceiver);
    }

    /**
     * Dismisses any dialogs still showing before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(updateDialog != null){
            updateDialog.dismiss();
        }

        if(loginTaskDialog != null){
            loginTaskDialog.dismiss();
        }
    }


    /**
     * The first back press shows the hint. A second press while it is still visible finishes the
     * activity and ends the process with System.exit(0).
     */
    @Override
    public void onBackPressed() {

        if(exitSnackbar.isShown()){
            super.onBackPressed();
            System.exit(0);
        }else {
            exitSnackbar.show();
        }
    }

    /**
     * Queries orders that are not marked completed and have fewer than 5 attempts, then sends one
     * confirmation request per order. Replies come back one at a time, each tied to its own order.
     */
    public void confirmPendingOrders() {
        Log.e("rrt", "confirmOrderToServer");
        List<PayOrder> listVo = null;
        if(HiloLiveApplication.getInstance().daoSession != null){
            listVo = HiloLiveApplication.getInstance().daoSession.getPayOrderDao().queryBuilder().where(PayOrderDao.Properties.completed.notEq("1"), PayOrderDao.Properties.times.lt(5)).list();
            if (listVo != null && listVo.size()>0){
                for(int i = 0; i < listVo.size(); i++){
                    final PayOrder orderVo = listVo.get(i);
                    // Orders without an order number are skipped and stay pending.
                    if (TextUtils.isEmpty(orderVo.getOrderNo())){
                        continue;
                    }
                    Log.i("rrt","MainActivity vo "+orderVo.toString());
                    // An empty payUrl base URL stops the loop, so every remaining order
                    // waits for a later call.
                    if(TextUtils.isEmpty(HiloLiveApplication.getInstance().payUrl)){
                        break;
                    }

                    // The session key is Base64-encoded with NO_WRAP, so no line breaks appear.
                    // Uri.encode then escapes '+', '/' and '=' so the value survives as a query
                    // parameter.
                    String url = HiloLiveApplication.getInstance().payUrl + "?cookie=" + Uri.encode(Base64.encodeToString(HiloLiveApplication.getInstance().sessionKey.toByteArray(), Base64.NO_WRAP)) +
                            "&uid=" + HiloLiveApplication.getInstance().selfUid + "&productId=" + orderVo.getProductId() + "&payId=" + orderVo.getPayId() +
                            "&payType=2&token=" + HiloLiveApplication.getInstance().loginToken + "&orderId="+orderVo.getOrderNo()+"&typeId="+ orderVo.getTypeId()+"&os=1";

                    // This two-listener StringRequest constructor sends a GET. Volley calls the
                    // listeners on the main thread.
                    StringRequest request = new StringRequest( url, new Response.Listener<String>(){
                        @Override
                        public void onResponse(String response) {
                            Log.i("rrt", "订单完成确认 response="+response);
                            try {
                                // Malformed JSON or a missing key throws JSONException, which is
                                // caught, and the order stays as it was for the next call.
                                JSONObject json = new JSONObject(response);
                                if(null != json){
                                    int uid = json.getInt("uid");
                                    long diamond = json.getLong("diamond");
                                    long experience = json.getLong("exp");
                                    int level = json.getInt("level");
                                    int status = json.getInt("status");

                                    // Status 200 or 202 counts as success only for the logged-in
                                    // uid. A reply for another uid changes nothing.
                                    if ((status == 200 || status == 202)&& HiloLiveApplication.getInstance().selfUid == uid) {
                                        // Protobuf messages cannot be changed, so a copy with the
                                        // new diamond, experience and level replaces selfUserInfo.
                                        HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder()
                                                .setDiamond(diamond)
                                                .setExp(experience)
                                                .setLevel(level)
                                                .build();

                                        // An empty "BALANCE_CHANGE" broadcast tells listeners to
                                        // read the new balance from selfUserInfo.
                                        Intent intent = new Intent("BALANCE_CHANGE");
                                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                                        // A completed order no longer matches the query, so it is
                                        // not sent again.
                                        orderVo.setCompleted(1);
                                        HiloLiveApplication.getInstance().daoSession.getPayOrderDao().update(orderVo);
                                    } else if((status == 201 || status == 400)){
                                        if(orderVo != null && !TextUtils.isEmpty(orderVo.getOrderNo())){
                                            // Status 201 or 400 counts as one failed attempt. An
                                            // order at 4 attempts goes to 5 and drops out of the
                                            // query. Any other status leaves the order as it was.
                                            orderVo.setTimes(orderVo.getTimes()+1);
                                            HiloLiveApplication.getInstance().daoSession.getPayOrderDao().update(orderVo);
                                        }else {
                                            Log.e("rrt", "vo跟新报错");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP error is only logged, and the order is sent again
                            // on a later call.
                            Log.e("rrt", "订单完成确认 error "+error.getMessage() );
                        }
                    });

                    RequestQueueHolder.getRequestQueue().add(request);
                }

            }
        }

    }
}
