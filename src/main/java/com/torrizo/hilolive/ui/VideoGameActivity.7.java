package com.torrizo.hilolive.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.DailyTaskDao;
import com.torrizo.hilolive.dao.TaskLevelRewardDao;
import com.torrizo.hilolive.dao.TransDailyTaskDao;
import com.torrizo.hilolive.dao.UserDailyTasksDao;
import com.torrizo.hilolive.databean.DailyTask;
import com.torrizo.hilolive.databean.DailyTaskResult;
import com.torrizo.hilolive.databean.ImSession;
import com.torrizo.hilolive.databean.TaskLevelReward;
import com.torrizo.hilolive.databean.TransDailyTask;
import com.torrizo.hilolive.databean.UserDailyTasks;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.DailyTaskAdapter;
import com.torrizo.hilolive.ui.adapter.SessionListAdapter;
import com.torrizo.hilolive.ui.fishgame.Fish;
import com.torrizo.hilolive.ui.fishgame.FishhookView;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.DisplayUtils;
import com.torrizo.hilolive.utils.ScreenUtils;
import com.torrizo.hilolive.utils.TSnackbar;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.protobuf.MessageLite;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.Tencent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Game room screen for a live stream, either pushing it or playing it, with game and gift panels,
 * chat sessions, screenshots and social sharing. It implements WbShareCallback to receive Weibo
 * share results.
 */
public class VideoGameActivity extends BaseActivity implements WbShareCallback {

    // Tencent live stream
    TXLivePlayer livePlayer;
    String pushUrl;
    TXLivePusher livePusher;
    TXCloudVideoView cloudVideoView;
    TXLivePushConfig pushConfig;
    RelativeLayout rootLayout;
    boolean isPushing = false;

    // Game Room
    int roomId;
    private LinearLayout chatPanel;
    boolean cowGameFlag = false;
    // 游戏面板打开标志
    int gamePanelState = 1;

    ImageButton chatButton, emojiButton, shareButton, diamondButton, closeButton, audioButton;
    ImageView avatarView, cardView, bannerView, gameButton;
    ImageView coinView, backButton;
    TextView countdownText, countText;
    View contentView;
    Timer timer;
    FragmentManager fragmentManager;
    ShareDialog shareDialog;
    AlertDialog screenshotDialog;
    Bitmap screenshotBitmap;
    WbShareHandler shareHandler;
    RoomButtomFragemnt roomButtomFragment;
    LinearLayout sessionCancel, bottomBar;
    ImageView cornerViewBj, bannerImageView, cornerView;
    private PopupWindow emojiPopup;
    private PopupWindow settingsPopup;
    RelativeLayout.LayoutParams gameAreaLayoutParams;
    boolean isPlaying;
    /**
     * The screenshot handler uses this as its capture-in-progress flag.
     */
    boolean isMuted = false;
    /**
     * This holds the time of the last accepted screenshot tap in milliseconds; 0 means none yet.
     */
    long lastClickTime = 0L;
    boolean exiting = false;
    int pendingCount = 0;
    int retryCount = 0;
    /**
     * When non-null, this enables the diamond button's task-completion flow.
     */
    String pendingTaskId = null;
    /**
     * When true, row 0 of the session list is a header, and adapter positions are one ahead of
     * relationIds.
     */
    private boolean hasHeaderItem = false;
    private boolean allowAllMessages = false;
    // Cow Game Areas
    int currentGame = 0;
    RelativeLayout gameArea;
    int danmuMargin;
    CowGamesFragment cowGamesFragment;
    CowBankerFragment cowBankerFragment;
    HiloFragment hiloFragment;
    SangGongFragment sangGongFragment;
    SangGongBankerFragment sangGongBankerFragment;
    FishGameFragment fishGameFragment;
    public FishhookView fishhookView;
    LinkedList<Fish> fishEventQueue = new LinkedList<>();

    // Gifts Area
    GiftSelectorFragment giftSelectorFragment;
    TranslateAnimation sessionPanelShowAnim, sessionPanelHideAnim;

    // Message area
    ListView messageList;
    SessionListAdapter sessionAdapter;
    ArrayList<Integer> relationIds;

    /**
     * Binds the room controls and wires every click handler. isPushing must be set before this
     * runs. rootLayout, diamondButton, countdownText, countText, cornerViewBj, sessionCancel,
     * bottomBar and messageList are dereferenced here but not assigned, so they must already be
     * bound.
     */
    private void setupViews() {
        // UI Binding

        chatButton = findViewById(R.id.start_game_btn);
        emojiButton = findViewById(R.id.sound_btn);
        avatarView = findViewById(R.id.chat_btn);
        cardView = findViewById(R.id.share_btn);
        coinView = findViewById(R.id.screenshot_btn);

        gameButton = findViewById(R.id.game_btn);
        backButton = findViewById(R.id.back_btn);

        shareButton = findViewById(R.id.task_btn);
        bannerView = findViewById(R.id.setting_btn);

        // The start-game button is visible only to the pusher. The game, task, countdown, count
        // and diamond controls are hidden from the pusher.
        if (!isPushing) {
            chatButton.setVisibility(View.INVISIBLE);

        }

        if (isPushing) {
            // Hide some
            gameButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            countdownText.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.INVISIBLE);
            diamondButton.setVisibility(View.INVISIBLE);
        }


        diamondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The handler does nothing until pendingTaskId is set.
                if (pendingTaskId != null) {
                    // 存入TaskId
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date s_d = new Date();
                    try {
                        // Formatting and re-parsing with "yyyy-MM-dd" drops the time of day, so a
                        // click at 15:42 stores midnight of the same local day in milliseconds.
                        // The daily-task dialog matches rows by equality on this exact value, so
                        // both places must truncate the same way.
                        s_d = format.parse(format.format(s_d));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // unique() returns null when no DailyTask has pendingTaskId and throws when
                    // more than one does. The row is dereferenced below, so exactly one must
                    // exist.
                    DailyTask dailyTask = HiloLiveApplication.getInstance().daoSession.getDailyTaskDao().queryBuilder()
                            .where(DailyTaskDao.Properties.taskId.eq(pendingTaskId)).unique();
                    UserDailyTasks daoTask = new UserDailyTasks();
                    daoTask.setUid(HiloLiveApplication.getInstance().currentSeq);
                    daoTask.setCompleted(0);  // 初始化为0
                    daoTask.setLastUpdateDate(s_d.getTime());
                    daoTask.setTaskId(dailyTask.getTaskId());

                    // The record is written with completed set to 0 whether or not the report
                    // below can be sent.
                    HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(daoTask);

                    // 获取Reward
                    TaskLevelReward taskLevelReward = HiloLiveApplication.getInstance().daoSession.getTaskLevelRewardDao().queryBuilder()
                            .where(TaskLevelRewardDao.Properties.level.eq(HiloLiveApplication.getInstance().selfUserInfo.getLevel())).unique();

                    // 发送完成提示
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        // The report goes out only when a channel is available; the local record
                        // above is kept either way.
                        MessageLite task_report = MessageBuilder.getInstance().buildTaskSendMessage(dailyTask.getType(), dailyTask.getGoal(), taskLevelReward.getReward(), dailyTask.getTaskId());
                        HiloLiveApplication.getInstance().sendMessage(task_report, false);
                    }

                    // 抖钻石
                    Point outSize = new Point();
                    getWindowManager().getDefaultDisplay().getSize(outSize);
                    int locationX, locationY;
                    int[] location = new int[]{0, 0};
                    view.getLocationInWindow(location);
                    locationX = location[0];
                    locationY = location[1];

                    // Converting through Float.intValue() truncates, so a 24.75 px dimension
                    // becomes 24.
                    final int detalleftX = new Float(getResources().getDimension(R.dimen.diamond_margining_left)).intValue();
                    final int detalleftY = new Float(getResources().getDimension(R.dimen.diamond_margining_bottom)).intValue();

                    // These offsets move each coin from the tapped view to a point
                    // diamond_margining_left from the left edge and diamond_margining_bottom above
                    // the bottom of rootLayout. For example, with rootLayout 1920 px high, a
                    // bottom margin of 150 px and the view at y 1700, y_translate = 1920 - 150 -
                    // 1700 = 70.
                    final int x_translate = detalleftX - locationX;
                    final int y_translate = rootLayout.getHeight() - detalleftY - locationY;

                    // Five coins start 100 ms apart, from 0 to 400 ms, and each flies for 1000 ms,
                    // so the last one lands at 1400 ms.
                    for (int x = 0; x < 5; x++) {
                        // The Handler is created inside a click callback, so it posts to the main
                        // thread, where views may be added.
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
                                // fillAfter holds the coin at its end point until onAnimationEnd
                                // removes it. Without that removal, each tap would leave five
                                // views in rootLayout.
                                translateAnimation.setFillAfter(true);
                                final ImageView imageView = new ImageView(VideoGameActivity.this);
                                imageView.setImageResource(R.mipmap.icon_coin);
                                imageView.setVisibility(View.VISIBLE);
                                ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams((int) detal_col, (int) detal_col);
                                // The start margins are window coordinates from
                                // getLocationInWindow. The coin therefore starts over the tapped
                                // view only while rootLayout's top-left corner sits at the window
                                // origin.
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
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 展示游戏区域
                showGameDialog();
                cowGameFlag = false;
            }
        });

        // 声音按钮
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("soundButton", "soundButton");
            }
        });

        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back Logic
                if (isPushing) {
                    // Only the viewer branch calls finish(). The pushing branch stops the preview
                    // and the stream, detaches the push listener and sets exiting.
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
                        // livePlayer is checked for null. The leave-room message is sent
                        // regardless whenever a channel exists.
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

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatInput();
            }
        });

        // 分享功能
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View popupView = LayoutInflater.from(VideoGameActivity.this).inflate(R.layout.popupwindow_share, null);

                Button cancelBtn = popupView.findViewById(R.id.cancel_button);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // emojiPopup is reassigned on every share tap, so this dismisses the popup
                        // created most recently.
                        emojiPopup.dismiss();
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
                        if (ShareDialog.canShow(SharePhotoContent.class)) {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse("http://www.share-page.example"))
                                    .build();
                            shareDialog.show(linkContent);
                        }
                    }
                });
                qqBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tencent qqapi = HiloLiveApplication.getInstance().tencentApi;
                        Bundle params = new Bundle();
                        params.putInt("req_type", 1);
                        params.putString("title", getString(R.string.share_title));
                        params.putString("summary", getString(R.string.share_content));
                        params.putString("targetUrl", HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8());
                        Log.i("shareTest", "onClick: 分享地址" + HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8());
                        params.putString("imageUrl", HiloLiveApplication.getInstance().selfUserInfo.getHeadurl());
                        qqapi.shareToQQ(VideoGameActivity.this, params, qqShareListener);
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
                        imageUrls.add(new String(HiloLiveApplication.getInstance().selfUserInfo.getHeadurl()));
                        // Qzone takes imageUrl as a list of URLs, while the QQ share above passes
                        // a single string.
                        params.putStringArrayList("imageUrl", imageUrls);

                        qqapi.shareToQzone(VideoGameActivity.this, params, qqShareListener);
                    }
                });

                weiXinBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share to weixin
                        final IWXAPI shareApi = HiloLiveApplication.wxApi;

                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = HiloLiveApplication.getInstance().constConfig.getShareurl().toStringUtf8();

                        final WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = getString(R.string.share_title);
                        msg.description = getString(R.string.share_content);

                        String pictureUrl = HiloLiveApplication.getInstance().selfUserInfo.getSmallurl();
                        Glide.with(VideoGameActivity.this).
                                load(pictureUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(
                                    Bitmap resource,
                                    GlideAnimation<? super Bitmap> glideAnimation) {
                                // The WeChat request is sent only from onResourceReady, so nothing
                                // is shared unless the thumbnail loads.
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
                        Glide.with(VideoGameActivity.this).
                                load(pictureUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(
                                    Bitmap resource,
                                    GlideAnimation<? super Bitmap> glideAnimation) {
                                minmsg.setThumbImage(resource);
                                SendMessageToWX.Req minReq = new SendMessageToWX.Req();
                                minReq.transaction = "webpagehome";
                                minReq.message = minmsg;
                                // The timeline scene posts to Moments, while the other WeChat
                                // button uses the chat session scene.
                                minReq.scene = SendMessageToWX.Req.WXSceneTimeline;
                                wxApi.sendReq(minReq);
                            }
                        });
                    }
                });

                weiboBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
                        TextObject textObject = new TextObject();
                        textObject.text = getString(R.string.share_content);
                        weiboMessage.textObject = textObject;

                        ImageObject imageObj = new ImageObject();

                        String pictureUrl = HiloLiveApplication.getInstance().selfUserInfo.getSmallurl();
                        Glide.with(VideoGameActivity.this).
                                load(pictureUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(
                                    Bitmap resource,
                                    GlideAnimation<? super Bitmap> glideAnimation) {
                                // The Weibo message is sent only after the image loads; the text
                                // object was attached beforehand.
                                imageObj.setImageObject(resource);
                                weiboMessage.imageObject = imageObj;
                                shareHandler.shareMessage(weiboMessage, false);
                            }
                        });

                    }
                });

                emojiPopup = new PopupWindow(popupView);
                emojiPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                emojiPopup.setHeight(AppUtils.dpToPx(VideoGameActivity.this, 180f));
                // A background drawable is set so that outside touches can dismiss the popup on
                // older platform versions. Because the popup is not focusable, it does not receive
                // the back key.
                emojiPopup.setBackgroundDrawable(new ColorDrawable(0));
                emojiPopup.setFocusable(false);
                emojiPopup.setOutsideTouchable(true);
                // 弹出动画
                emojiPopup.setAnimationStyle(R.style.PopupWindowEaseInOutAnimation);

                emojiPopup.showAtLocation(findViewById(R.id.activity_video), Gravity.BOTTOM, 0, 0);
            }
        });


        coinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!isMuted) {

                    Log.d("look here", "mLastScreenTime " + lastClickTime + " currentTimeMillis " + System.currentTimeMillis());
                    // Zero means no capture has been accepted yet, so the first tap always passes.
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
                    isMuted = true;
                    Log.d("look here", "after click mScreenShot " + isMuted);
                    // The view is captured through the library when viewing, or on versions below
                    // Lollipop. While pushing on Lollipop and later, requestScreenCapture() is
                    // used instead, and this listener does not clear isMuted on that path.
                    if (!isPushing || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        com.tarek360.instacapture.b.b_2 callback = new com.tarek360.instacapture.b.b_2() {
                            @Override
                            public void a() {
                                super.a();
                            }

                            @Override
                            public void a(Throwable chain) {
                                Log.d("look here", "capture failed");
                                Log.d("look here", "onCaptureFailed mScreenShot " + isMuted);
                                isMuted = false;
                            }

                            @Override
                            public void a(Bitmap bitmap) {
                                // alert Dialog
                                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(VideoGameActivity.this, R.style.LiveScreenshotDialog);
                                // The bitmap is copied as a mutable ARGB_8888 bitmap and kept in
                                // screenshotBitmap, which the Facebook button reads only when
                                // tapped. A later capture replaces the field, so an open dialog
                                // shares whatever was captured last.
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


                                isMuted = false;
                                Log.d("look here", "onCaptureComplete mScreenShot " + isMuted);
                            }
                        };
                        com.tarek360.instacapture.b_2.a(VideoGameActivity.this).a(view).a(callback);
                    } else {
                        // if Build.VERSION >= Build.VERSION_CODES.LOLLIPOP when pushing
                        requestScreenCapture();
                    }

                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while querying or building the dialog is caught and only printed.
                try {
                    int uid = HiloLiveApplication.getInstance().currentSeq;
                    final String language = Locale.getDefault().getLanguage();

                    // 从数据库中获取数据
                    QueryBuilder<DailyTask> queryBuilder = HiloLiveApplication.getInstance().daoSession.getDailyTaskDao().queryBuilder();
                    // 过滤类型为5的任务
                    queryBuilder.where(DailyTaskDao.Properties.type.notEq(5));
                    // 选择对应的语言
                    queryBuilder.join(TransDailyTask.class, TransDailyTaskDao.Properties.taskId)
                            .where(TransDailyTaskDao.Properties.languageCode.eq(language));
                    List<DailyTask> dailyTasks = queryBuilder.list();
                    // 获取当天的用户记录
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date s_d = new Date();
                    try {
                        // This uses the same midnight truncation as the diamond handler.
                        // LastUpdateDate is compared with eq, so records written with any other
                        // time of day are not found.
                        s_d = format.parse(format.format(s_d));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    List<UserDailyTasks> userDailyTasks = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                            .where(UserDailyTasksDao.Properties.uid.eq(uid),
                                    UserDailyTasksDao.Properties.lastUpdateDate.eq(s_d.getTime())).list();

                    Map<String, UserDailyTasks> taskidDailyTaskMap = new HashMap<>();
                    for (UserDailyTasks taskItem : userDailyTasks) {
                        Log.d("look here", "uid " + taskItem.getUid() + " taskid" + taskItem.getTaskId());
                        // Entries are keyed by task id, so if one day has two records for the same
                        // task, the later one in the list wins.
                        taskidDailyTaskMap.put(taskItem.getTaskId(), taskItem);
                    }
                    List<DailyTaskResult> adapterResult = new ArrayList<>();

                    for (DailyTask dailyTask : dailyTasks) {
                        List<TransDailyTask> transDailyTaskList = dailyTask.getTransDailyTaskList();

                        DailyTaskResult taskResultItem = new DailyTaskResult();

                        taskResultItem.setTaskId(dailyTask.getTaskId());

                        // If no translation matches the language, the description stays unset. The
                        // task's own description is used only when it has no translations at all.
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

                        UserDailyTasks dto = taskidDailyTaskMap.get(dailyTask.getTaskId());
                        if (dto != null) {
                            taskResultItem.setCompleted(dto.getCompleted());
                            taskResultItem.setProgress(dto.getProgress());
                        } else {
                            // Tasks with no record for today show as not completed with zero
                            // progress.
                            taskResultItem.setCompleted(0);
                            taskResultItem.setProgress(0);
                        }
                        adapterResult.add(taskResultItem);
                    }

                    //创建 alert dialog
                    final android.support.v7.app.AlertDialog.Builder alterDialog = new android.support.v7.app.AlertDialog.Builder(VideoGameActivity.this, R.style.CustomDialog);
                    // 获取自定义视图
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_daily_task, null);
                    RecyclerView rv = dialogView.findViewById(R.id.task_list);

                    alterDialog.setView(dialogView);

                    final android.support.v7.app.AlertDialog mcustomDailog = alterDialog.create();
                    mcustomDailog.show();
                    ImageView headerImage = (ImageView) dialogView.findViewById(R.id.dailygoals_header);
                    if ("zh".equals(language)) {
                        headerImage.setImageResource(R.mipmap.image_poptop_dailygoals_zh);

                    } else if ("th".equals(language)) {
                        headerImage.setImageResource(R.mipmap.image_poptop_dailygoals_th);
                    } else {
                        headerImage.setImageResource(R.mipmap.image_poptop_dailygoals_th);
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

                    rv.setAdapter(dailyTaskAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(VideoGameActivity.this, LinearLayoutManager.VERTICAL, false);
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
                    // currentGame selects the fragments: 1 is the SangGong pair, 2 is hilo, 3 is
                    // fish and 4 is the cow pair. Every fragment hidden or shown for the current
                    // value must be non-null.
                    if (currentGame == 1) {
                        transaction.hide(sangGongFragment);
                        transaction.hide(sangGongBankerFragment);
                    } else if (currentGame == 4) {
                        transaction.hide(cowGamesFragment);
                        transaction.hide(cowBankerFragment);
                    } else if (currentGame == 2) {
                        transaction.hide(hiloFragment);
                    } else if (currentGame == 3) {
                        // The fish game is removed rather than hidden and is put back with replace
                        // on return. The hook view is hidden and shown along with it.
                        transaction.remove(fishGameFragment);
                        fishhookView.setVisibility(View.GONE);
                    }
                    // With no game selected, the game area is shrunk to 170 dp for the gift
                    // selector. The opposite branch calls switchGame(0) for this case instead of
                    // showing a fragment.
                    if (currentGame == 0) {
                        gameAreaLayoutParams.height = (int) DisplayUtils.dipToPx(VideoGameActivity.this, 170);
                        gameArea.setLayoutParams(gameAreaLayoutParams);
                    }

                    transaction.show(giftSelectorFragment);
                    transaction.commit();
                    gamePanelState = 2;
                    if (currentGame != 0) {
                        // This is posted so that the icon and chat panel margin change after the
                        // committed transaction, which runs asynchronously on the main thread.
                        // With no game selected, the icon and margin are left as they are.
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
                        transaction.show(sangGongBankerFragment);
                    } else if (currentGame == 4) {
                        transaction.show(cowGamesFragment);
                        transaction.show(cowBankerFragment);
                    } else if (currentGame == 2) {
                        transaction.show(hiloFragment);
                    } else if (currentGame == 3) {
                        if (fishGameFragment == null) {
                            fishGameFragment = new FishGameFragment();
                        }
                        // replace() drops every fragment currently in game_area_place_holder
                        // before adding the fish game. The instance is created once and reused.
                        transaction.replace(R.id.game_area_place_holder, fishGameFragment);
                        fishhookView.setVisibility(View.VISIBLE);
                    }
                    transaction.show(roomButtomFragment);
                    transaction.commit();
                    gamePanelState = 1;
                    if (currentGame == 0) {
                        switchGame(0);
                    }
                    gameButton.post(new Runnable() {
                        @Override
                        public void run() {
                            gameButton.setImageResource(R.mipmap.icon_game_liwu);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatPanel.getLayoutParams();
                            // Game mode pushes the chat panel down by 160 dp; gift mode sets the
                            // margin back to 0.
                            layoutParams.setMargins(0, AppUtils.dpToPx(VideoGameActivity.this, 160), 0, 0);
                            chatPanel.setLayoutParams(layoutParams);
                        }
                    });
                }
            }
        });
        // 更多选项
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //设置contentView
                if (settingsPopup == null) {
                    contentView = LayoutInflater.from(VideoGameActivity.this).inflate(R.layout.popupwindow_settings, null);
                    audioButton = contentView.findViewById(R.id.audio_btn);
                    closeButton = contentView.findViewById(R.id.play_instruction_btn);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // initial alert dialog
                            android.support.v7.app.AlertDialog.Builder alterDialog = new android.support.v7.app.AlertDialog.Builder(VideoGameActivity.this, R.style.CustomDialogSmall);
                            // 获取自定义视图
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.dialog_play_instructions, null);
                            alterDialog.setView(dialogView);

                            final android.support.v7.app.AlertDialog mcustomDailog = alterDialog.create();
                            mcustomDailog.show();

                            TextView textView = dialogView.findViewById(R.id.instruction_textview);

                            // Fish (3) and no game (0) fall through to the default text.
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
                            // isPlaying starts false, so the first tap takes the unmute branch.
                            if (isPlaying == true) {
                                if (isPushing) {
                                    livePusher.setMute(true);
                                } else {
                                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                                }
                                audioButton.setImageResource(R.drawable.icon_live_closesound);
                                isPlaying = false;
                            } else {
                                if (isPushing) {
                                    livePusher.setMute(false);
                                } else {
                                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, AudioManager.FLAG_PLAY_SOUND);
                                }
                                audioButton.setImageResource(R.drawable.icon_live_opensound);
                                isPlaying = true;
                            }
                        }
                    });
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
                    bannerView.getLocationOnScreen(xy);
                    int layout_x = xy[0];
                    int layout_y = xy[1];
                    // The offsets are raw pixels, not dp, so the popup's position relative to the
                    // button changes with screen density. The popup is shown only when it is not
                    // already showing.
                    settingsPopup.showAtLocation(findViewById(R.id.setting_btn), Gravity.TOP | Gravity.LEFT, layout_x - 78,
                            layout_y - 117);
                }

            }
        });

        cornerViewBj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is made visible before the slide-in starts so that the animation is
                // drawn.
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

        relationIds = new ArrayList<>();
        sessionAdapter = new SessionListAdapter(VideoGameActivity.this, new ArrayList<ImSession>());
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

                // session was already read with the raw adapter position. After this decrement,
                // position indexes relationIds, which has no entry for the header row.
                if (hasHeaderItem) {
                    position--;
                }

                // The relation check is skipped for recipient 10001 and when relationIds is null
                // or empty. Otherwise the entry at the adjusted position must equal 3, or a
                // snackbar is shown and the conversation is not opened.
                if (session.getRecipientId() != 10001
                        && relationIds != null && relationIds.size() > 0
                        && relationIds.get(position) != 3) {
                    TSnackbar materialSnackBar = TSnackbar.a(getWindow().getDecorView(), "双方相互关注后才可发消息！", 0);
                    materialSnackBar.a(ScreenUtils.getStatusBarHeight(VideoGameActivity.this));
                    materialSnackBar.b(ContextCompat.getColor(VideoGameActivity.this, R.color.black));
                    materialSnackBar.c(ContextCompat.getColor(VideoGameActivity.this, R.color.white));
                    materialSnackBar.b();
                    return;
                }

                Intent intent = new Intent(VideoGameActivity.this, MessengerActivityNew.class);
                intent.putExtra("imsession", session);
                startActivity(intent);
            }
        });

        // These are loaded after the listeners are registered. Those listeners read the fields
        // only when clicked, so the fields are set by then.
        sessionPanelShowAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.video_session_container_in);
        sessionPanelHideAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.video_session_container_out);
    }
}
