package com.torrizo.hilolive.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.UserDailyTasksDao;
import com.torrizo.hilolive.databean.UserDailyTasks;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.customviews.InputTextDialog;
import com.torrizo.hilolive.utils.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoGameActivity extends BaseActivity implements WbShareCallback {

    private InputTextDialog inputDialog;//弹幕输入

    private void showDanmuInput() {
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = inputDialog.getWindow().getAttributes();
        // Full screen width, and the height of rootLayout, so the dialog covers the room area.
        lp.width = display.getWidth();  //设置宽度
        lp.height = rootLayout.getHeight(); //设置高度
        inputDialog.getWindow().setAttributes(lp);
        inputDialog.setCancelable(true);
        // Opens the soft keyboard together with the dialog.
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //设置输入法显示模式
        //监听器
        inputDialog.setSendListener(new InputTextDialog.OnTextSendListener() {
            @Override
            public void onSend(String msg, boolean barrageSwitch) {
                // The last argument is 1 when the barrage switch is on and 0 for a plain chat
                // message.
                if (barrageSwitch) {
                    // Messages are dropped without notice when no channel can be obtained.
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

        inputDialog.getInputEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is EditorInfo.IME_ACTION_DONE. The text is read straight from the edit field,
                // and the same 1/0 rule follows the dialog's barrage state.
                if (actionId == 6) {
                    if (inputDialog.isBarrageEnabled()) {
                        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRoomChatMessage(roomId, inputDialog.getInputEditText().getText().toString(), 1), false);
                        }
                    } else {
                        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRoomChatMessage(roomId, inputDialog.getInputEditText().getText().toString(), 0), false);
                        }
                    }
                }
                // Returning false leaves the default editor action handling in place.
                return false;
            }
        });
        inputDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (inputDialog != null) {
                        inputDialog.dismiss();
                    }
                }
                // Returning false lets the dialog's own back handling run after the dismiss.
                return false;
            }
        });
        //显示
        inputDialog.show();
    }

    TXCloudVideoView cloudVideoView;
    int appId;
    TXLivePushConfig pushConfig;
    String pushUrl;
    int roomId;
    boolean isPushing = false;

    private List<View> floatingViews = new ArrayList<>();//等待上屏的弹幕

    private int danmuCount = 0;//当前上屏弹幕的数目
    private int danmuOffset = 0;//当前上屏弹幕的位置

    RelativeLayout rootLayout;

    public void showDanmu(String danmuMsg, Protocol.CUserMessageNotify message, int messageType) {
        if (message == null || message.getInfo() == null) {
            //头像信息不全或者没数据，不展示
            return;
        }
        //read screen size
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        View view = null;
        // Only types 1, 3, 10, 99, and type 4 with gift 1008 or 1009, build a view. Any other type
        // leaves view null and nothing is shown.
        if (1 == messageType) {
            //聊天信息
            view = getLayoutInflater().inflate(R.layout.danmu_chat, null);
            // The tag holds the message type. The non-guard type 3 layout gets no tag.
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
            header.setBorderColor(bgId);
            ((GradientDrawable) nickName.getBackground()).setColor(bgId);
            ((GradientDrawable) level.getBackground()).setColor(bgId);

        } else if (3 == messageType) {

            // Type 3 entries use the guard layout when protect is 1, and the level/avatar layout
            // otherwise.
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

            // danmuMsg is expected to already contain the nickname and exactly hContent. The spans
            // colour the first occurrence of each.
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
            // Reached only for gift ids 1008 and 1009, which initGiftIcons maps to the car and
            // ship icons, so it must run before any gift danmu.
            int giftIconId = giftIconMap.get(message.getGiftid());
            if (giftIconId == R.mipmap.gift_car) {
                //SuperCar
                headerBg.setImageResource(R.mipmap.piaoping3_img_user);
                textBg.setBackgroundResource(R.mipmap.piaoping3_img_bg);
                giftView.setImageResource(R.mipmap.piaoping3_img_car2);
                String nickname = message.getInfo().getNickname().toStringUtf8();
                String giftContent = getGiftSuffix(message.getGiftid());
                // The nickname and giftContent are located again in this text to colour them. The
                // first occurrence of each is used.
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
            int danmuBeginX = outMetrics.widthPixels;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Vertical spacing between the five danmu slots.
            int margin = AppUtils.dpToPx(this, 60.0F);
            // When nothing is on screen, the next danmu starts again from the top slot.
            if (danmuCount == 0) {
                //归零
                danmuOffset = 0;
            }
            // Danmu slots start one sixth of the way down the screen.
            lp.setMargins(0, height / 6 + danmuOffset, 0, 0);
            // margin is 60dp, so offsets cycle 0, m, 2m, 3m, 4m and then back to 0. At density 3
            // (m=180px) and height 1920, the tops are 320, 500, 680, 860 and 1040.
            if (danmuOffset == 4 * margin) {
                danmuOffset = 0;
            } else {
                danmuOffset += margin;//弹幕在5个位置间轮换
            }
            view.setLayoutParams(lp);
            // At 5 or more live danmu, the new view waits in floatingViews and is animated when
            // one finishes.
            if (danmuCount >= 5) {
                floatingViews.add(view);
            } else {
                rootLayout.addView(view);
                animateDanmu(danmuBeginX, view);
            }
        }
    }

    FishGameFragment fishGameFragment;
    boolean cowGameFlag = false;
    RelativeLayout gameArea;

    //从右向左滑入，停顿后滑出
    public void animateDanmu(final int danmuBeginX, final View view) {
        // Counts views being animated, not queued ones. It is decremented only in onAnimationEnd,
        // so together they cap the screen at 5 danmu.
        danmuCount++;//增加一个视图
        //等待其绘制而成宽度
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the animation is built once, not again on every later layout
                // pass.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //根据宽度计算居中位置
                final int width = view.getWidth();
                Log.d("VideoActivity","Danmu width:"+width);
                // Left edge that centres the view horizontally. It needs the measured width, which
                // is why this runs only after layout.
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
                // The exit waits for the 500 ms slide-in plus a 2000 ms pause. Each danmu
                // therefore lives 3500 ms in total.
                translateAnimation2.setStartOffset(500 + 2000);
                translateAnimation2.setFillAfter(true);
                set.addAnimation(translateAnimation1);
                set.addAnimation(translateAnimation2);
                set.setFillAfter(true);
                set.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal is posted rather than done here because this callback runs while
                        // the parent is drawing. Removing a child during that pass can disturb the
                        // draw traversal, so it waits until after the current frame.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                rootLayout.removeView(view);
                            }
                        });
                        danmuCount--;//减少一个视图
                        // Queued views are taken in arrival order. Each keeps the vertical slot it
                        // was given when it was queued.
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

    private Map<Integer,Integer> giftIconMap=new HashMap<Integer,Integer>();
    public List<Integer> giftIds = null;

    private void initGiftIcons(){

        giftIds=new ArrayList<>();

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
        // Any gift id other than 1008 or 1009 gets this default text.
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

    //WeiboShare
    WbShareHandler shareHandler;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //接收微博分享的回调
        shareHandler.doResultIntent(intent, this);
    }

    private void recordDailyTask() {
        Date currentDate = new Date();
        SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Formatting and parsing back drops the time of day. The stored date is local
            // midnight, so there is one row per uid, task and day. If parsing fails, the
            // time-of-day value is kept and the lookup will not match.
            currentDate = currentDateFormat.parse(currentDateFormat.format(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //检查数据
        UserDailyTasks userDailyTasks = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().currentSeq), UserDailyTasksDao.Properties.lastUpdateDate.eq(currentDate.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0008")).unique();
        if (userDailyTasks == null) {
            // The first record of the day starts with progress 1 and not completed.
            userDailyTasks = new UserDailyTasks();
            userDailyTasks.setLastUpdateDate(currentDate.getTime());
            userDailyTasks.setUid(HiloLiveApplication.getInstance().currentSeq);
            userDailyTasks.setCompleted(0);
            userDailyTasks.setTaskId("T0008");
            userDailyTasks.setProgress(1);
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(userDailyTasks);
        } else {
            if (userDailyTasks.getProgress() != 1 || userDailyTasks.getCompleted() != 1) {
                userDailyTasks.setProgress(1);
                HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().update(userDailyTasks);
            }
        }
        // Sent whether the row was inserted, updated or left unchanged.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(new Intent("CHECK_TASK"));
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            // Type 9 with empty text. It is sent only when a channel is available, and is skipped
            // silently otherwise.
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRoomChatMessage(HiloLiveApplication.getInstance().roomId, "", 9), false);
        }
    }
}
