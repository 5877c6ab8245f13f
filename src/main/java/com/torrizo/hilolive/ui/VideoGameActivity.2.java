package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol.CUserGameOpRes;
import com.torrizo.hilolive.protocol.Protocol.CUserMessageNotify;
import com.torrizo.hilolive.protocol.Protocol.GameMsgNotify;
import com.torrizo.hilolive.protocol.Protocol.UserInfo;
import com.torrizo.hilolive.utils.FormatUtils;
import com.torrizo.hilolive.utils.TSnackbar;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePushConfig;
import java.util.Timer;

public class VideoGameActivity  extends BaseActivity implements  WbShareCallback {

    ImageButton chatButton;

    /**
     * 1 is the only state in which a game start notice switches the panel.
     */
    int gamePanelState = 1;

    /**
     * 0 stands for no game running.
     */
    int currentGame = 0;


    boolean isMuted = false;

    int countdown;
    int walletBalance;

    String liveUrl;

    CountDownTimer countDownTimer;
    Timer taskTimer;
    RelativeLayout rootLayout;

    TextView countText;

    TextView countdownText;

    ShareDialog shareDialog;


    Intent floatWindowIntent;


    TXLivePlayConfig playConfig;
    TXLivePushConfig pushConfig;
    boolean isPushing = false ;
    boolean cowGameFlag = false;

    Bitmap screenshotBitmap;
    AlertDialog screenshotDialog;

    private BroadcastReceiver gameSwitchReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (HiloLiveApplication.getInstance().soundEnabled ) {
                chatButton.setBackgroundResource(R.mipmap.gameopen);
            }else {
                chatButton.setBackgroundResource(R.mipmap.gameoff);
            }
            Bundle b = intent.getExtras();
            CUserGameOpRes res = (CUserGameOpRes) b.get("res");
            Log.d("gamemsg", "onReceive: 游戏开关结果" + res.toString());
            // The button background follows the gameEnabled flag before the result is read; the
            // intent must carry a CUserGameOpRes under "res".
            HiloLiveApplication.getInstance().pingCounter = res.getGameid();
        }
    };

    private BroadcastReceiver screenshotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("look here","onPostExecute " + System.currentTimeMillis());
            // When no capture exists, the bitmap from the previous screenshot is shown again, or
            // null on the first one.
            if(FloatWindowsService.lastScreenshot != null){
                // A mutable ARGB_8888 copy, so the dialog and the share keep their own bitmap even
                // when the service replaces lastScreenshot.
                screenshotBitmap = FloatWindowsService.lastScreenshot.copy(Bitmap.Config.ARGB_8888 , true);
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(VideoGameActivity.this, R.style.LiveScreenshotDialog);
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
                    // When the Facebook share dialog cannot show photo content, the click does
                    // nothing.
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
            // The floating window service is stopped after each capture is shown.
            if(floatWindowIntent != null)
                stopService(floatWindowIntent);

            isMuted = false;
            Log.d("look here","onPostExecute " + System.currentTimeMillis());
            Log.d("look here","onCaptureComplete mScreenShot " + isMuted);
        }
    };


    private BroadcastReceiver taskDoneReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d("VideoActivity", "onReceive: 任务完成");
            // The countdown text and timer are cleared before startTaskTimer runs, so a new round
            // starts from a blank display.
            countdownText.setText("");
            countDownTimer = null;
            startTaskTimer();
            countText.setText("");
            HiloLiveApplication.getInstance().playSound(R.raw.money , 0);
        }
    };

    private BroadcastReceiver balanceNotEnoughReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Any exception while building the snackbar is only logged, so this notice never
            // brings down the screen.
            try{
                TSnackbar snackbar = TSnackbar.make(findViewById(R.id.video_snackbar) ,R.string.msg_balance_not_enough , 0);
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

            final GameMsgNotify gmn = (GameMsgNotify) intent.getExtras().get("res");

            Log.d("GAME_SART" , "mGameMessageNotifyReceiver");
            // message types: 1 game started, 2 game ended, 9 big win announcement
            if (1 == gmn.getMsgtype()) {
                currentGame = gmn.getGameid();
                // A started game is recorded in every state, but the panel switches only when
                // gamePanelState is 1.
                if(gamePanelState == 1 ){
                    switchGame(currentGame);
                }
            } else if (2 == gmn.getMsgtype()) {
                // Game id 0 means no running game; the chat button is turned back on and the panel
                // is switched to that empty state.
                currentGame = 0;
                if(!chatButton.isEnabled()){
                    chatButton.setEnabled(true);
                }
                switchGame(currentGame);
            } else if (9 == gmn.getMsgtype()) {
                Log.e("zhangsan","big game 1");
                final UserInfo u = gmn.getBankerinfo();
                final CUserMessageNotify notifyMessage = CUserMessageNotify.getDefaultInstance().toBuilder()
                        .setInfo(u)
                        .setIncomevalue(gmn.getResult().getWinvalue())
                        .build();
                final String messageText =  "恭喜"+ u.getNickname().toStringUtf8() + "运气爆棚。在" + getGiftName(gmn.getGameid()) + "游戏中一把赢了" + " · " + FormatUtils.formatLargeNumber(gmn.getResult().getWinvalue())+ "金币 · ";
                // The big-win message waits 3.5 s before showDanmu is called with priority 99.
                // Message types other than 1, 2 and 9 are ignored.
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
            // The "res" extra must hold an Integer game id, since it is unboxed straight to int.
            int gameid = (Integer) intent.getExtras().get("res");
            switchGame(gameid);
        }
    };

    private BroadcastReceiver coinAnimationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The "y" extra is read into x and the "x" extra into y; below, y is the left margin
            // and x the top margin of each coin.
            final int x = intent.getIntExtra("y",0);
            final int y = intent.getIntExtra("x",0);

            // intValue() truncates the pixel dimension toward zero.
            int x1 = new Float(getResources().getDimension(R.dimen.diamond_margining_left)).intValue();
            int y1 = new Float(getResources().getDimension(R.dimen.diamond_margining_bottom)).intValue();
            // Horizontal travel from the coin's start to the diamond's left offset, e.g. x1 = 60,
            // y = 400 gives t = -340, a move left.
            final int t = x1 - y ;
            // Vertical travel down to y1 above the bottom of the layout, e.g. height 1920, y1 =
            // 200, x = 500 gives te = 1220. The height is read when the broadcast arrives, so it
            // is 0 if the layout has not been measured yet.
            final int te = rootLayout.getHeight() - y1 - x;

            // Five coins start at 0, 100, 200, 300 and 400 ms, so with 1000 ms each the last one
            // finishes at 1400 ms.
            for (int i = 0 ; i < 5 ; i++){

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float detalx = getResources().getDimension(R.dimen.diamond_detalx);
                        float detaly = getResources().getDimension(R.dimen.diamond_detaly);
                        float with = getResources().getDimension(R.dimen.diamond_with);

                        TranslateAnimation animation= new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,t,Animation.ABSOLUTE ,0,Animation.ABSOLUTE ,te);
                        animation.setDuration(1000);
                        animation.setInterpolator(new AccelerateDecelerateInterpolator());
                        // Keeps the coin at its end position until onAnimationEnd removes it from
                        // the layout.
                        animation.setFillAfter(true);
                        final ImageView view = new ImageView(VideoGameActivity.this);
                        view.setImageResource(R.mipmap.icon_coin);
                        view.setVisibility(View.VISIBLE);

                        ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams((int) with, (int) with);
                        p.setMargins(y, x , 0, 0);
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
                                // Each coin view is removed once its own animation ends, so views
                                // do not pile up on the root layout.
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

            updateBoxButton();
        }
    };

}
