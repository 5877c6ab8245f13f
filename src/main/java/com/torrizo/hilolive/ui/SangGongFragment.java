/*
 * Runs the client side of a three-hand card round. Server notices arrive as local broadcasts and,
 * by message type, move the table through round start, dealing, betting, reveal and reset. Taps on
 * the three betting areas go out as broadcasts instead of being settled here. gameMessageReceiver
 * is the hub: it calls resetTable, startRoundCountdown, showAreaResult, flipCardsToResult and
 * recordWinTask, and hands later steps to handler delays and a java.util.Timer. State shared
 * between notices lives in fields: the gaming flag that gates taps, the user's per-area totals in
 * myChipTotals, two CountDownTimers, and the chip spot that randomizeChipPosition leaves for
 * addChipToArea.
 */
package com.torrizo.hilolive.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.UserDailyTasksDao;
import com.torrizo.hilolive.databean.UserDailyTasks;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.customviews.GameChipRankDialog;
import com.torrizo.hilolive.ui.customviews.GameWinDialog;
import com.torrizo.hilolive.ui.customviews.SanggongResultDialog;
import com.torrizo.hilolive.utils.AppUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * In the view fields, a name like card23Result holds the third card of the second hand, because
 * the reveal steps fill index 2 of card2's list into it. Areas and hands share the numbers 1 to 3.
 */
public class SangGongFragment extends Fragment implements View.OnClickListener {
    // countdown seconds text
    private TextView timeCounterText;

    /**
     * These are back faces layered over each hand's third card. flipCardsToResult turns them away,
     * and resetTable with fadeInCard brings them back.
     */
    private ImageView card13Back;
    private ImageView card23Back;
    private ImageView card33Back;

    // my chip info
    private TextView myChipText1;
    private TextView myChipText2;
    private TextView myChipText3;

    /**
     * Totals bet by all players per area, written from msgType 3 and 5 notices through
     * totalChipTexts.
     */
    private TextView totalChipText1;
    private TextView totalChipText2;
    private TextView totalChipText3;

    /**
     * Caption shown between rounds. It carries the pending countdown and shrinks away in
     * startRoundCountdown before dealing.
     */
    private TextView pendingText;

    // result icon
    private ImageView resultIcon1;
    private ImageView resultIcon2;
    private ImageView resultIcon3;

    /**
     * Tap targets for the three bets. They also hold the chip images that addChipToArea adds,
     * which resetTable clears with removeAllViews.
     */
    private RelativeLayout chipInArea1;
    private RelativeLayout chipInArea2;
    private RelativeLayout chipInArea3;

    /**
     * Floating win or lose amounts per area, animated by showAreaResult.
     */
    private TextView winLoseText1;
    private TextView winLoseText2;
    private TextView winLoseText3;

    /**
     * Hand containers. Only the banker branch of the reveal tints one of them, and resetTable
     * clears the tint.
     */
    private RelativeLayout cardArea1;
    private RelativeLayout cardArea2;
    private RelativeLayout cardArea3;

    /**
     * Overlays that dim hands at reveal time; resetTable hides them again.
     */
    private View shadow1;
    private View shadow2;
    private View shadow3;

    /**
     * Top-left margin inside a betting area for the next chip image. randomizeChipPosition writes
     * it and addChipToArea reads it.
     */
    private int chipOffsetX;
    private int chipOffsetY;

    /**
     * The same point in screen coordinates, sent with USER_CHIP_IN_ACTION so listeners get the
     * spot picked for that tap.
     */
    private int chipAbsoluteX;
    private int chipAbsoluteY;

    /**
     * Cards used during dealing. Here resetTable only sets them to the card back and hides them.
     */
    private ImageView card11;
    private ImageView card12;
    private ImageView card13;

    private ImageView card21;
    private ImageView card22;
    private ImageView card23;

    private ImageView card31;
    private ImageView card32;
    private ImageView card33;

    /**
     * Cards that carry the dealt faces at reveal. A card value v shows cardImageIds[v - 1].
     */
    private ImageView card11Result;
    private ImageView card12Result;
    private ImageView card13Result;

    private ImageView card21Result;
    private ImageView card22Result;
    private ImageView card23Result;

    private ImageView card31Result;
    private ImageView card32Result;
    private ImageView card33Result;

    /**
     * Lookup maps keyed by area 1 to 3. Any other key returns null, so a notice with another area
     * number throws when its text is set.
     */
    HashMap<Integer, TextView> myChipTexts = new HashMap<>();
    HashMap<Integer, TextView> totalChipTexts = new HashMap<>();
    HashMap<Integer, ImageView> chipAreaImages = new HashMap<>();

    private boolean gameStarted = false;
    /**
     * True while bets are open: msgType 5 or the third show-card step sets it, and msgType 4 and 6
     * clear it. onClick ignores taps while it is false, and msgType 2 forwards the game end only
     * when it is false.
     */
    private boolean gaming = false;

    /**
     * Lets onResume skip registering right after onActivityCreated has done it. onPause clears it,
     * and onResume then registers again without setting it back to true.
     */
    private boolean receiversRegistered = false;

    /**
     * The user's own bet per area, reset to 0 for each area. msgType 5 replaces it from the server
     * and myChipUpdateReceiver adds to it.
     */
    HashMap<Integer,Long> myChipTotals = new HashMap<>();

    /**
     * Betting-time counter shared by round start, msgType 5 and resetTable; onStop and resetTable
     * cancel it.
     */
    CountDownTimer countDownTimer;
    /**
     * Counter shown on the pending caption until the next round.
     */
    CountDownTimer resultCountDownTimer;

    /**
     * Daemon timer for the 10 s reset after a reveal. A cancelled java.util.Timer rejects new
     * tasks, so after onStop cancels it, the reveal branch builds a fresh one.
     */
    Timer timer = new Timer(true);
    /**
     * Set by onStop, then checked and cleared just before the next reset task is scheduled.
     */
    Boolean timerNeedsRestart = false;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views and sets the starting zero state; broadcast receivers are attached
        // later, once the activity exists.
        View v = inflater.inflate(R.layout.fragment_sanggong_new, container, false);
        v.setSaveEnabled(false);
        card11 = (ImageView)v.findViewById(R.id.card11);
        card12 = (ImageView)v.findViewById(R.id.card12);
        card13 = (ImageView)v.findViewById(R.id.card13);
        card21 = (ImageView)v.findViewById(R.id.card21);
        card22 = (ImageView)v.findViewById(R.id.card22);
        card23 = (ImageView)v.findViewById(R.id.card23);
        card31 = (ImageView)v.findViewById(R.id.card31);
        card32 = (ImageView)v.findViewById(R.id.card32);
        card33 = (ImageView)v.findViewById(R.id.card33);

        card11Result = (ImageView)v.findViewById(R.id.card11_result);
        card12Result = (ImageView)v.findViewById(R.id.card12_result);
        card13Result = (ImageView)v.findViewById(R.id.card13_result);

        card21Result = (ImageView)v.findViewById(R.id.card21_result);
        card22Result = (ImageView)v.findViewById(R.id.card22_result);
        card23Result = (ImageView)v.findViewById(R.id.card23_result);

        card31Result = (ImageView)v.findViewById(R.id.card31_result);
        card32Result = (ImageView)v.findViewById(R.id.card32_result);
        card33Result = (ImageView)v.findViewById(R.id.card33_result);

        card13Back = (ImageView)v.findViewById(R.id.card13_default);
        card23Back = (ImageView)v.findViewById(R.id.card23_default);
        card33Back = (ImageView)v.findViewById(R.id.card33_default);

        cardArea1 = (RelativeLayout) v.findViewById(R.id.card1);
        cardArea2 = (RelativeLayout) v.findViewById(R.id.card2);
        cardArea3 = (RelativeLayout) v.findViewById(R.id.card3);

        chipInArea1 = (RelativeLayout) v.findViewById(R.id.chipin_1);
        chipInArea2 = (RelativeLayout) v.findViewById(R.id.chipin_2);
        chipInArea3 = (RelativeLayout) v.findViewById(R.id.chipin_3);

        winLoseText1 = (TextView)v.findViewById(R.id.tv_win_or_lose_1);
        winLoseText2 = (TextView)v.findViewById(R.id.tv_win_or_lose_2);
        winLoseText3 = (TextView)v.findViewById(R.id.tv_win_or_lose_3);

        shadow1 = v.findViewById(R.id.shadow_1);
        shadow2 = v.findViewById(R.id.shadow_2);
        shadow3 = v.findViewById(R.id.shadow_3);

        resultIcon1 = (ImageView)v.findViewById(R.id.iv_result1);
        resultIcon2 = (ImageView)v.findViewById(R.id.iv_result2);
        resultIcon3 = (ImageView)v.findViewById(R.id.iv_result3);

        myChipText1 = (TextView)v.findViewById(R.id.chipin_1_my);
        myChipText2 = (TextView)v.findViewById(R.id.chipin_2_my);
        myChipText3 = (TextView)v.findViewById(R.id.chipin_3_my);

        totalChipText1 = (TextView)v.findViewById(R.id.chipin_1_total);
        totalChipText2 = (TextView)v.findViewById(R.id.chipin_2_total);
        totalChipText3 = (TextView)v.findViewById(R.id.chipin_3_total);

        pendingText = (TextView)v.findViewById(R.id.sanggong_penddingtobegin_txt);

        // Every area starts at zero, the same state resetTable later restores.
        myChipText1.setText("0");
        myChipText2.setText("0");
        myChipText3.setText("0");

        myChipText1.setVisibility(View.VISIBLE);
        myChipText2.setVisibility(View.VISIBLE);
        myChipText3.setVisibility(View.VISIBLE);

        totalChipText1.setText("0");
        totalChipText2.setText("0");
        totalChipText3.setText("0");

        totalChipText1.setVisibility(View.VISIBLE);
        totalChipText2.setVisibility(View.VISIBLE);
        totalChipText3.setVisibility(View.VISIBLE);

        timeCounterText = (TextView)v.findViewById(R.id.timecounter);
        // The counter stays hidden until betting opens.
        timeCounterText.setVisibility(View.INVISIBLE);

        // The fragment itself handles these taps; see onClick.
        chipInArea1.setOnClickListener(this);
        chipInArea2.setOnClickListener(this);
        chipInArea3.setOnClickListener(this);

        // Keys 1 to 3 match the area numbers used in the protocol notices and in the chip_area
        // extra.
        myChipTexts.put(1, myChipText1);
        myChipTexts.put(2, myChipText2);
        myChipTexts.put(3, myChipText3);

        totalChipTexts.put(1, totalChipText1);
        totalChipTexts.put(2, totalChipText2);
        totalChipTexts.put(3, totalChipText3);

        // Seeds the totals so myChipUpdateReceiver finds a value to unbox and add to in each area.
        myChipTotals.put(1, 0l);
        myChipTotals.put(2, 0l);
        myChipTotals.put(3, 0l);

        return v;
    }

    /**
     * Registers three local receivers: one for server game notices, one for the user's own bet
     * confirmations, and one for the show-card steps of dealing.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // register broadcast for receiving message
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GAME_MESSAGE_NOTIFY");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(
                gameMessageReceiver, intentFilter);

        // active bid status notification broadcast
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("UPDATE_MY_HILO_CHIP_INFO");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(
                myChipUpdateReceiver, intentFilter2);

        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("GAME_SHOW_CARD_SANGGONG");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(
                cardShowReceiver, intentFilter3);

        // Marks the receivers as live so the onResume that follows does not add them a second
        // time.
        receiversRegistered = true;
    }

    /**
     * Registers the same three receivers again after a pause, since onPause removed them.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is true only on the first resume after onActivityCreated.
        if (!receiversRegistered){
            // register broadcast for receiving message
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("GAME_MESSAGE_NOTIFY");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(
                    gameMessageReceiver, intentFilter);

            // active bid status notification broadcast
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("UPDATE_MY_HILO_CHIP_INFO");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(
                    myChipUpdateReceiver, intentFilter2);
            IntentFilter intentFilter3 = new IntentFilter();
            intentFilter3.addAction("GAME_SHOW_CARD_SANGGONG");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(
                    cardShowReceiver, intentFilter3);
        }

    }

    /**
     * Removes all three receivers, so game notices sent while paused are not delivered here. The
     * table then shows the old state until the next notice arrives.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(gameMessageReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(myChipUpdateReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(cardShowReceiver);
        receiversRegistered = false;
    }


    /**
     * Stops the betting counter and the reset timer. Steps already posted on the handler keep
     * running until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // After cancel the timer cannot take tasks; the flag tells the reveal branch to make a new
        // one.
        timer.cancel();
        timerNeedsRestart = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every reveal step still pending on the handler, so none of them touch views after
        // the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Floats one area's net result up from its text and then hides it. Example: 500 shows "+500"
     * in yellow; -300 shows "-300" in near-white, the minus sign coming from the number itself.
     */
    private void showAreaResult(Protocol.ChipAreaResult areaResult, final TextView textView) {
        // A zero result leaves the text hidden and runs no animation.
        if (areaResult.getWinvalue()==0){
            return;
        }

        // set win/lose text
        if (areaResult.getWinvalue() > 0L) {
            textView.setTextColor(0xFFFFFF33);
            textView.setText("+" + areaResult.getWinvalue());

        }else{
            textView.setText("" + areaResult.getWinvalue());
            textView.setTextColor(0xFFF6F6F6);
        }

        textView.setVisibility(View.VISIBLE);
        // The text rises 120 pixels over 2 s, slowing toward the end. It is hidden again at the
        // end, so the same view can be used next round.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -120);
        translateAnimation.setDuration(2000);
        translateAnimation.setFillBefore(true);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        textView.startAnimation(translateAnimation);
    }

    /**
     * Drops one 20 dp chip image into an area at the offsets left by the last
     * randomizeChipPosition call, so that call must come first. Chips pile up until resetTable
     * removes every view in the area.
     */
    private void addChipToArea(RelativeLayout relativeLayout, long chipVal) {
        // Values other than the five known chip sizes give 0 here.
        int imageId = chipValueToImage(chipVal);
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(imageId);

        int chipSize = AppUtils.dpToPx(getActivity(), 20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(chipSize, chipSize);
        params.setMargins(chipOffsetX, chipOffsetY, 0, 0);
        imageView.setLayoutParams(params);
        relativeLayout.addView(imageView);
    }

    /**
     * Picks a random top-left for a 20 dp chip so it fits inside the parent. Example: a 300 x 150
     * px parent and a 60 px chip give X in 0..239 and Y in 0..89. If the parent is smaller than
     * the chip or not laid out yet, the offset is zero or negative.
     */
    private void randomizeChipPosition(RelativeLayout parent) {
        int max_x = parent.getWidth();
        int max_y = parent.getHeight();

        int chipSize = AppUtils.dpToPx(getActivity(), 20);
        chipOffsetX = (int)((max_x - chipSize) * Math.random());
        chipOffsetY = (int)((max_y - chipSize) * Math.random());

        // calculate absolute position on screen
        int[] location = new int[2];
        // Adds the parent's screen position to turn the local offset into screen coordinates.
        parent.getLocationOnScreen(location);
        chipAbsoluteX = location[0] + chipOffsetX;
        chipAbsoluteY = location[1] + chipOffsetY;
    }

    /**
     * Maps the exact chip values 100, 1000, 10000, 100000 and 1000000 to five images. Any other
     * value, including sums of several chips, returns 0.
     */
    private int chipValueToImage(long value) {
        int imageId = 0;

        if (value == 100) {
            imageId = R.mipmap.icon_chip_0_normal;
        }else if (value == 1000) {
            imageId = R.mipmap.icon_chip_1_normal;
        }else if (value == 10000) {
            imageId = R.mipmap.icon_chip_2_normal;
        }else if (value == 100000) {
            imageId = R.mipmap.icon_chip_3_normal;
        }else if (value == 1000000) {
            imageId = R.mipmap.icon_chip_4_normal;
        }

        return imageId;
    }

    /**
     * Places no chip itself. It broadcasts USER_CHIP_IN_ACTION with the tapped area, a tap anchor
     * (the horizontal center and top of the area, in window coordinates) and a freshly picked chip
     * spot.
     */
    @Override
    public void onClick(View view) {
        // Taps outside the betting phase do nothing.
        if (gaming) {
            Log.d("FFF","onClick");
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            Intent intent = new Intent("USER_CHIP_IN_ACTION");
            intent.putExtra("x", location[0] + view.getWidth() / 2);
            intent.putExtra("y", location[1]);
            if (R.id.chipin_1 == view.getId()) {
                intent.putExtra("chipArea", 1);
                // The spot picked here stays in chipOffsetX/Y. A later msgType 3 notice whose
                // first user entry has the user's own uid is drawn at this same spot, unless
                // another randomizeChipPosition call ran in between.
                randomizeChipPosition(chipInArea1);
            }else if (R.id.chipin_2 == view.getId()) {
                intent.putExtra("chipArea", 2);
                randomizeChipPosition(chipInArea2);
            }else if (R.id.chipin_3 == view.getId()) {
                intent.putExtra("chipArea", 3);
                randomizeChipPosition(chipInArea3);
            }
            // If the view matched none of the three ids, no area is sent and these are the
            // previous tap's values.
            intent.putExtra("chipAbsoluteX", chipAbsoluteX);
            intent.putExtra("chipAbsoluteY", chipAbsoluteY);
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
        }
    }

    /**
     * Card faces in protocol order: card value v selects index v - 1, so 1 gives p1 and 54 gives
     * p54. A value of 0 or above 54 throws and ends that reveal step.
     */
    private int[] cardImageIds = {
            R.mipmap.p1,
            R.mipmap.p2,
            R.mipmap.p3,
            R.mipmap.p4,
            R.mipmap.p5,
            R.mipmap.p6,
            R.mipmap.p7,
            R.mipmap.p8,
            R.mipmap.p9,
            R.mipmap.p10,
            R.mipmap.p11,
            R.mipmap.p12,
            R.mipmap.p13,
            R.mipmap.p14,
            R.mipmap.p15,
            R.mipmap.p16,
            R.mipmap.p17,
            R.mipmap.p18,
            R.mipmap.p19,
            R.mipmap.p20,
            R.mipmap.p21,
            R.mipmap.p22,
            R.mipmap.p23,
            R.mipmap.p24,
            R.mipmap.p25,
            R.mipmap.p26,
            R.mipmap.p27,
            R.mipmap.p28,
            R.mipmap.p29,
            R.mipmap.p30,
            R.mipmap.p31,
            R.mipmap.p32,
            R.mipmap.p33,
            R.mipmap.p34,
            R.mipmap.p35,
            R.mipmap.p36,
            R.mipmap.p37,
            R.mipmap.p38,
            R.mipmap.p39,
            R.mipmap.p40,
            R.mipmap.p41,
            R.mipmap.p42,
            R.mipmap.p43,
            R.mipmap.p44,
            R.mipmap.p45,
            R.mipmap.p46,
            R.mipmap.p47,
            R.mipmap.p48,
            R.mipmap.p49,
            R.mipmap.p50,
            R.mipmap.p51,
            R.mipmap.p52,
            R.mipmap.p53,
            R.mipmap.p54
    };

    /**
     * Runs the timed reveal steps. It binds to the looper of the thread that builds the fragment,
     * and onDestroy clears it.
     */
    Handler handler = new Handler();

    /**
     * Dispatches on the notice's message type: 1 starts a round, 5 opens betting, 3 updates bets,
     * 4 reveals the hands and results, 6 returns to waiting, 2 ends the game when bets are closed,
     * and 8 shows a toast. A null notice under "res" does nothing.
     */
    private BroadcastReceiver gameMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            final Protocol.GameMsgNotify gameNotify = (Protocol.GameMsgNotify)extras.get("res");

            int msgType = 0;
            if (gameNotify != null) {
                msgType = gameNotify.getMsgtype();
                Log.d("msgType",""+ msgType);
                if (1 == msgType) {
                    // GAME_BEGIN
                    Log.d("SANG_GONG", "GAME_SART");
                    // If the round belongs to a game id other than the app's current one,
                    // listeners are asked to switch games; the round still starts here.
                    if (gameNotify.getGameid() != HiloLiveApplication.getInstance().currentGameId){
                        Intent intent2 = new Intent("CHANGE_GAME");
                        intent2.putExtra("res", gameNotify.getGameid());
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent2);
                    }
                    gameStarted = true;

                    // remove game win dialog
                    Fragment prev2 = getFragmentManager().findFragmentByTag("gamWinDialog");
                    if (prev2 != null) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.remove(prev2);
                        ft.commit();
                    }
                    // The reset runs before the countdown starts because resetTable cancels
                    // countDownTimer; in the reverse order the new counter would be cancelled at
                    // once.
                    resetTable();

                    // Seconds become milliseconds: 15 gives 15000.
                    startRoundCountdown(1000 * gameNotify.getSeconds(), gameNotify);
                }else if (2 == msgType){
                    // GAME END
                    if (!gaming) {
                        Intent intent2 = new Intent("GAME_ENDED");
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent2);
                    }
                }else if (4 == msgType) {
                    // bet end
                    // start deal cards
                    gaming = false;

                    // Everything below needs the hands; a notice without them only closes betting.
                    if (null != gameNotify.getGameresult()) {
                        timeCounterText.setVisibility(View.GONE);
                        // The notice's seconds count down on the pending caption until the next
                        // round; 0 or less starts no counter.
                        long millis = 1000 * gameNotify.getSeconds();

                        if (millis > 0) {
                            resultCountDownTimer = new CountDownTimer(millis, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    pendingText.setText("游戏即将开始" + "  " + millisUntilFinished / 1000 + "s");
                                }

                                @Override
                                public void onFinish() {
                                    pendingText.setText("游戏即将开始");
                                }
                            }.start();
                        }

                        // card1
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // At 2 s hand 1 is shown: its three values become faces, the third
                                // card flips from its back, and area 1's amount floats up. Any
                                // error, such as a short card list or a bad value, is caught
                                // silently and skips only the rest of this step.
                                try {
                                    card11Result.setImageResource(cardImageIds[gameNotify.getGameresult().getCard1().getCardsList().get(0) - 1]);
                                    card12Result.setImageResource(cardImageIds[gameNotify.getGameresult().getCard1().getCardsList().get(1) - 1]);
                                    card13Result.setImageResource(cardImageIds[gameNotify.getGameresult().getCard1().getCardsList().get(2) - 1]);

                                    card11Result.setVisibility(View.VISIBLE);
                                    card12Result.setVisibility(View.VISIBLE);

                                    // The back is made visible over the third face so
                                    // flipCardsToResult can turn one away while the other turns
                                    // in.
                                    card13Back.setVisibility(View.VISIBLE);
                                    card13Result.setVisibility(View.VISIBLE);

                                    flipCardsToResult(card13Result, card13Back, resultIcon1);

                                    // Set just after the flip starts. The badge stays hidden until
                                    // about 600 ms later, when the flip's listener shows it.
                                    resultIcon1.setImageResource(cardResultToImage(gameNotify.getGameresult().getCard1()));


                                    // Only entries for area 1 are used; several entries for the
                                    // same area would each animate the same text.
                                    if (gameNotify.hasResult()) {
                                        for (Protocol.ChipAreaResult areaResult : gameNotify.getResult().getArearesultsList()) {
                                            if (areaResult.getArea() == 1) {
                                                Log.d("zdmelon5", "run:结果 " + areaResult.toString());
                                                showAreaResult(areaResult, winLoseText1);
                                            }
                                        }
                                    }
                                }catch(Exception e){
                                }

                            }
                        }, 2000);

                        // card2
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // At 3 s the same steps run for hand 2 and area 2.
                                try {
                                    card21Result.setImageResource(cardImageIds[gameNotify.getGameresult().getCard2().getCardsList().get(0)-1]);
                                    card22Result.setImageResource(cardImageIds[gameNotify.getGameresult().getCard2().getCardsList().get(1)-1]);
                                    card23Result.setImageResource(cardImageIds[gameNotify.getGameresult().getCard2().getCardsList().get(2)-1]);

                                    card21Result.setVisibility(View.VISIBLE);
                                    card22Result.setVisibility(View.VISIBLE);

                                    card23Back.setVisibility(View.VISIBLE);
                                    card23Result.setVisibility(View.VISIBLE);

                                    flipCardsToResult(card23Result, card23Back, resultIcon2);

                                    resultIcon2.setImageResource(cardResultToImage(gameNotify.getGameresult().getCard2()));

                                    if (gameNotify.hasResult()) {
                                        for (Protocol.ChipAreaResult areaResult : gameNotify.getResult().getArearesultsList()) {
                                            if (areaResult.getArea() == 2) {
                                                Log.d("zdmelon5", "run:结果 " + areaResult.toString());
                                                showAreaResult(areaResult, winLoseText2);
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                }

                            }
                        }, 3000);

                        // card3
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // At 4 s hand 3 is shown, followed by the shading of losing hands,
                                // which needs the win flags of all three hands.
                                try {
                                    card31Result.setImageResource(cardImageIds[gameNotify.getGameresult().getCard3().getCardsList().get(0)-1]);
                                    card32Result.setImageResource(cardImageIds[gameNotify.getGameresult().getCard3().getCardsList().get(1)-1]);
                                    card33Result.setImageResource(cardImageIds[gameNotify.getGameresult().getCard3().getCardsList().get(2)-1]);

                                    card31Result.setVisibility(View.VISIBLE);
                                    card32Result.setVisibility(View.VISIBLE);

                                    card33Back.setVisibility(View.VISIBLE);
                                    card33Result.setVisibility(View.VISIBLE);
                                    flipCardsToResult(card33Result, card33Back, resultIcon3);

                                    resultIcon3.setImageResource(cardResultToImage(gameNotify.getGameresult().getCard3()));

                                    if (gameNotify.hasResult()) {
                                        for (Protocol.ChipAreaResult areaResult : gameNotify.getResult().getArearesultsList()) {
                                            if (areaResult.getArea() == 3) {
                                                Log.d("zdmelon5", "run:结果 " + areaResult.toString());
                                                showAreaResult(areaResult, winLoseText3);
                                            }
                                        }
                                    }

                                    // In banker mode 2 one area wins: its hand is tinted and the
                                    // other two are dimmed, and an area number outside 1 to 3
                                    // leaves all three bright. In any other mode each hand with
                                    // win 0 is dimmed, so any number of hands from none to three
                                    // can be dimmed.
                                    if (gameNotify.getBanker() != 2) {
                                        if (gameNotify.getGameresult().getCard1().getWin() == 0) {
                                            shadow1.setVisibility(View.VISIBLE);
                                        }
                                        if (gameNotify.getGameresult().getCard2().getWin() == 0) {
                                            shadow2.setVisibility(View.VISIBLE);
                                        }
                                        if (gameNotify.getGameresult().getCard3().getWin() == 0) {
                                            shadow3.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        int bankerResultArea = gameNotify.getGameresult().getWinchiparea();
                                        if (1 == bankerResultArea) {
                                            cardArea1.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                                            shadow2.setVisibility(View.VISIBLE);
                                            shadow3.setVisibility(View.VISIBLE);
                                        }
                                        if (2 == bankerResultArea) {
                                            cardArea2.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                                            shadow1.setVisibility(View.VISIBLE);
                                            shadow3.setVisibility(View.VISIBLE);
                                        }
                                        if (3 == bankerResultArea) {
                                            cardArea3.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                                            shadow1.setVisibility(View.VISIBLE);
                                            shadow2.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }catch (Exception e){
                                }

                            }
                        }, 4000);


                        // show result dialogs
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // At 5 s the user's own result updates the balance and decides
                                // which dialogs appear.
                                if (gameNotify.hasResult()) {

                                    final Protocol.ChipResult result = gameNotify.getResult();

                                    Log.d("facebookissue", "SangGongFragment");
                                    // The balance is set to the notice's total value, replacing
                                    // the old one rather than adding to it; listeners learn of it
                                    // through BALANCE_CHANGE.
                                    HiloLiveApplication.getInstance().selfUserInfo =
                                            HiloLiveApplication.getInstance().selfUserInfo.toBuilder()
                                                    .setDiamond(result.getTotalvalue())
                                                    .build();
                                    Intent intent = new Intent("BALANCE_CHANGE");
                                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                                    // show win dialog
                                    if (result.getChipresult() == 1) {
                                        recordWinTask(gameNotify);
                                        // The win dialog goes only to a winner who is neither VIP
                                        // nor the banker, and not once the screen's state is saved
                                        // (the app in the background).
                                        if (!HiloLiveApplication.getInstance().isAnchor && HiloLiveApplication.getInstance().selfUid != gameNotify.getBankerinfo().getUid() && !isStateSaved()) {

                                            // Any old win dialog is removed in the same
                                            // transaction that shows the new one, and that
                                            // transaction goes on the back stack.
                                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                                            Fragment prev2 = getFragmentManager().findFragmentByTag("gamWinDialog");

                                            if (prev2 != null) {
                                                ft.remove(prev2);
                                            }
                                            ft.addToBackStack(null);

                                            // Create and show the dialog.
                                            GameWinDialog gameWinDialog = new GameWinDialog();
                                            Bundle bundle = new Bundle();
                                            // The dialog gets the user's win and the banker's full
                                            // result under these keys.
                                            bundle.putLong("winDiamondNum", result.getWinvalue());
                                            bundle.putSerializable("banker", gameNotify.getBankerresult());
                                            gameWinDialog.setArguments(bundle);
                                            gameWinDialog.show(ft, "gamWinDialog");

                                        }
                                    } else {
                                        long myChipTotal = 0;
                                        for (Long chip:
                                             myChipTotals.values()) {
                                            myChipTotal += chip;
                                        }
                                    }
                                }

                                // The anchor or the banker gets the ranking of winners and losers,
                                // but only when at least one of the two lists has entries; with
                                // both empty they fall through to the next test.
                                if ((HiloLiveApplication.getInstance().isAnchor == true || HiloLiveApplication.getInstance().selfUid == gameNotify.getBankerinfo().getUid()) && (gameNotify.getUserwinsList().size() > 0 || gameNotify.getUserlosesList().size() > 0)){
                                    try {
                                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                                        Fragment prev2 = getFragmentManager().findFragmentByTag("gameChipRankDialog");
                                        if (prev2 != null) {
                                            ft.remove(prev2);
                                        }
                                        ft.addToBackStack(null);
                                        GameChipRankDialog gameChipRankDialog = new GameChipRankDialog();
                                        gameNotify.getUserwinsList();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("banker", gameNotify.getBankerresult());
                                        // The lists are cast to Serializable to fit in the bundle.
                                        // If a list object does not implement it, the cast throws
                                        // and the catch only prints the error.
                                        bundle.putSerializable("userWin", (Serializable) gameNotify.getUserwinsList());
                                        bundle.putSerializable("userLose", (Serializable) gameNotify.getUserlosesList());
                                        gameChipRankDialog.setArguments(bundle);
                                        // Show the dialog.
                                        gameChipRankDialog.show(ft, "gameChipRankDialog");
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }else if ((gameNotify.hasResult() && gameNotify.getResult().getChipresult() != 1) || (!gameNotify.hasResult())){
                                    try {
                                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                                        Fragment prev2 = getFragmentManager().findFragmentByTag("sangGongGameResultDialog");

                                        if (prev2 != null) {
                                            ft.remove(prev2);
                                        }
                                        ft.addToBackStack(null);

                                        // Create and show the dialog.
                                        SanggongResultDialog gameResultDialog = new SanggongResultDialog();
                                        Bundle bundle = new Bundle();
                                        // The sign comes from the result flag, not from the
                                        // number: a loss of 300 is written as "-300", and a
                                        // missing own result as an empty string.
                                        if (gameNotify.hasResult()) {
                                            if (gameNotify.getResult().getChipresult() == 1) {
                                                bundle.putString("myIncome", ""+gameNotify.getResult().getWinvalue());
                                            }else{
                                                bundle.putString("myIncome", "-"+gameNotify.getResult().getWinvalue());
                                            }
                                        }else{
                                            bundle.putString("myIncome", "");
                                        }

                                        // The banker's income follows the same sign rule.
                                        if (gameNotify.getBankerresult().getChipresult() == 1) {
                                            bundle.putString("bankerIncome", ""+gameNotify.getBankerresult().getWinvalue());
                                        }else{
                                            bundle.putString("bankerIncome", "-"+gameNotify.getBankerresult().getWinvalue());
                                        }

                                        gameResultDialog.setArguments(bundle);
                                        // Show the dialog.
                                        gameResultDialog.show(ft, "sangGongGameResultDialog");
                                    }catch (Exception e){

                                    }

                                }
                            }
                        },5000);

                        // reset the table after 10s
                        if (timerNeedsRestart){
                            timer = new Timer(true);
                            timerNeedsRestart = false;
                        }

                        // Ten seconds after the reveal notice, the table resets and GAME_ENDED
                        // goes out. Timer tasks run off the main thread, so the work is posted to
                        // the activity; if the fragment has no activity by then, the exception is
                        // caught and printed.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetTable();

                                            Intent intent = new Intent("GAME_ENDED");
                                            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                                        }
                                    });
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }, 10 * 1000);
                    }

                }else if (3 == msgType) {
                    // update chip info
                    for (Protocol.ChipInfo chipInfo : gameNotify.getChipinfosList()) {
                        // Each entry sets one area's total for all players. An area outside 1 to 3
                        // finds no text and throws, and this branch has no catch.
                        if (1 == chipInfo.getChiparea()) {
                            totalChipText1.setVisibility(View.VISIBLE);
                        }else if (2 == chipInfo.getChiparea()) {
                            totalChipText2.setVisibility(View.VISIBLE);
                        }else if (3 == chipInfo.getChiparea()) {
                            totalChipText3.setVisibility(View.VISIBLE);
                        }

                        float val = chipInfo.getChipvalue();
                        totalChipTexts.get(chipInfo.getChiparea()).setText(AppUtils.formatCount(chipInfo.getChipvalue()));
                    }

                    // update user chiped info
                    Protocol.UserChipInfo chipInfo = gameNotify.getUserchips(0);
                    // Only the first user entry is drawn, and the notice must have one. Another
                    // user's chip gets a new random spot, while the user's own chip reuses the
                    // spot picked by the tap in onClick.
                    if (chipInfo.getUid() != HiloLiveApplication.getInstance().selfUid) {
                        if (chipInfo.getChiparea() == 1) {
                            randomizeChipPosition(chipInArea1);
                        }else if (chipInfo.getChiparea() == 2) {
                            randomizeChipPosition(chipInArea2);
                        }else{
                            randomizeChipPosition(chipInArea3);
                        }
                    }

                    // The chip image comes from this entry's value; only the five known sizes have
                    // an image.
                    if (chipInfo.getChiparea() == 1 ) {
                        addChipToArea(chipInArea1, chipInfo.getChipvalue());
                    }else if (chipInfo.getChiparea() == 2) {
                        addChipToArea(chipInArea2, chipInfo.getChipvalue());
                    }else if (chipInfo.getChiparea() == 3) {
                        addChipToArea(chipInArea3, chipInfo.getChipvalue());
                    }

                }else if (5 == gameNotify.getMsgtype()) {
                    // GAME_GAMING
                    gaming = true;

                    // Betting opens: taps now go through, the counter restarts from the notice's
                    // seconds, and all totals are rebuilt from the notice.
                    Log.d("SANG_GONG", "GAME_GAMING");
                    try {
                        long millis = gameNotify.getSeconds()*1000;
                        Log.d("GAME_GAMING", "GAME_GAMING " + millis);

                        if (millis > 0) {
                            // Any earlier counter is cancelled so two counters never write the
                            // same text.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            countDownTimer = new CountDownTimer(millis, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    timeCounterText.setText(""+millisUntilFinished / 1000);
                                }

                                public void onFinish() {
                                    timeCounterText.setText("0");
                                    timeCounterText.setVisibility(View.INVISIBLE);
                                }
                            }.start();

                            timeCounterText.setVisibility(View.VISIBLE);

                            // All nine face cards are made visible, each still showing the last
                            // image it got, which is the card back after resetTable.
                            card11Result.setVisibility(View.VISIBLE);
                            card12Result.setVisibility(View.VISIBLE);
                            card13Result.setVisibility(View.VISIBLE);

                            card21Result.setVisibility(View.VISIBLE);
                            card22Result.setVisibility(View.VISIBLE);
                            card23Result.setVisibility(View.VISIBLE);

                            card31Result.setVisibility(View.VISIBLE);
                            card32Result.setVisibility(View.VISIBLE);
                            card33Result.setVisibility(View.VISIBLE);
                        }


                        // update chip info
                        for (Protocol.ChipInfo chipInfo : gameNotify.getChipinfosList()) {
                            Log.d("NOTIFY_CHIP", chipInfo.getChiparea()+" "+chipInfo.getChipvalue());
                            totalChipTexts.get(chipInfo.getChiparea()).setVisibility(View.VISIBLE);
                            float val = chipInfo.getChipvalue();
                            totalChipTexts.get(chipInfo.getChiparea()).setText(AppUtils.formatCount(chipInfo.getChipvalue()));

                            if (chipAreaImages.get(chipInfo.getChiparea()) != null) {
                                chipAreaImages.get(chipInfo.getChiparea()).setVisibility(View.VISIBLE);
                            }
                        }

                        // The user's own totals are replaced rather than added to, so later
                        // myChipUpdateReceiver additions start from the server's figure. Example:
                        // the server says 2000 on area 1, then a 100 chip confirmation shows 2100.
                        for (Protocol.UserChipInfo userChipInfo : gameNotify.getUserchipsList()) {
                            long myChipVal = userChipInfo.getChiptotal();
                            myChipTotals.put(userChipInfo.getChiparea(), myChipVal);
                            myChipTexts.get(userChipInfo.getChiparea()).setText(AppUtils.formatCount(myChipVal));
                            myChipTexts.get(userChipInfo.getChiparea()).setVisibility(View.VISIBLE);
                        }

                        pendingText.setVisibility(View.INVISIBLE);

                    }catch (Exception e){
                        // A missing area key or view throws, and the rest of this update is left
                        // undone.
                        e.printStackTrace();
                    }


                }else if (6 == gameNotify.getMsgtype()) {
                    // reset game ui info
                    gaming = false;

                    long millis = gameNotify.getSeconds()*1000;


                    if (millis > 0) {
                        if (resultCountDownTimer != null) {
                            resultCountDownTimer.cancel();
                        }
                        resultCountDownTimer = new CountDownTimer(millis, 1000) {

                            public void onTick(long millisUntilFinished) {
                                pendingText.setText("游戏即将开始"+"  "+millisUntilFinished / 1000+"s");
                            }

                            public void onFinish() {
                                pendingText.setText("游戏即将开始");
                            }
                        }.start();
                    }

                    resetTable();
                    pendingText.setVisibility(View.VISIBLE);


                }else if (8 == gameNotify.getMsgtype()) {
                    // A type 8 notice only shows a toast with a fixed message.
                    Toast.makeText(context, "下局切换游戏", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Adds one confirmed chip to the user's running total for its area. Example: area 2 at 1000
     * plus a chip_value of 100 shows 1100. A missing area extra defaults to 0, which has no entry,
     * so the unboxing throws and is caught, and the total stays the same.
     */
    private BroadcastReceiver myChipUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                long chipVal = intent.getLongExtra("chip_value", 0);
                int chipArea = intent.getIntExtra("chip_area", 0);
                long chipTotal = 0L;
                chipTotal = chipVal + myChipTotals.get(chipArea);
                myChipTotals.put(chipArea, chipTotal);
                myChipTexts.get(chipArea).setText(AppUtils.formatCount(chipTotal));
                myChipTexts.get(chipArea).setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver cardShowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows one card position across all three hands per step: num 1 the first cards, 2
            // the second, 3 the third. Step 3 also shows hand 1's back, brings up the counter and
            // opens betting, so betting opens here as well as on a msgType 5 notice.
            final Protocol.GameMsgNotify originNotify = (Protocol.GameMsgNotify)intent.getExtras().get("res");
            int num = intent.getIntExtra("num", 0);
            if (num == 1) {
                // Only this step is posted through the activity; the other two set the views
                // directly.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        card11Result.setVisibility(View.VISIBLE);
                        card21Result.setVisibility(View.VISIBLE);
                        card31Result.setVisibility(View.VISIBLE);
                    }
                });
            }else if (num == 2) {
                card12Result.setVisibility(View.VISIBLE);
                card22Result.setVisibility(View.VISIBLE);
                card32Result.setVisibility(View.VISIBLE);

            }else if (num == 3) {
                card13Result.setVisibility(View.VISIBLE);
                card23Result.setVisibility(View.VISIBLE);
                card33Result.setVisibility(View.VISIBLE);
                card13Result.setVisibility(View.VISIBLE);
                card23Result.setVisibility(View.VISIBLE);
                card13Back.setVisibility(View.VISIBLE);
                timeCounterText.setVisibility(View.VISIBLE);
                gaming = true;
            }
        }
    };

    /**
     * Turns a hand's rank code 1 to 6 and its win flag into a badge image: the won variant when
     * win is 1, the lost one otherwise. Any other rank code returns 0.
     */
    private int cardResultToImage(Protocol.cardInfo card) {
        int imageId = 0;

        if (1 == card.getResult()) {
            if (card.getWin() == 1) {

                imageId = R.mipmap.game_zjh_win_dp;
            }else{
                imageId = R.mipmap.game_zjh_lost_dp;
            }
        }else if (2 == card.getResult()) {
            if (card.getWin() == 1) {
                imageId = R.mipmap.game_zjh_win_dz;
            }else{
                imageId = R.mipmap.game_zjh_lost_dz;
            }
        }else if (3 == card.getResult()) {
            if (card.getWin() == 1) {
                imageId = R.mipmap.game_zjh_win_sz;
            }else{
                imageId = R.mipmap.game_zjh_lost_sz;
            }
        }else if (4 == card.getResult()) {
            if (card.getWin() == 1) {
                imageId = R.mipmap.game_zjh_win_th;
            }else{
                imageId = R.mipmap.game_zjh_lost_th;
            }
        }else if (5 == card.getResult()) {
            if (card.getWin() == 1) {
                imageId = R.mipmap.game_zjh_win_ths;
            }else{
                imageId = R.mipmap.game_zjh_lost_ths;
            }
        }else if (6 == card.getResult()) {
            if (card.getWin() == 1) {
                imageId = R.mipmap.game_zjh_win_bz;
            }else{
                imageId = R.mipmap.game_zjh_lost_bz;
            }
        }

        return imageId;
    }

    /**
     * The counter runs but stays hidden here; it is shown when betting
     * opens. Dealing waits for the 500 ms shrink of pendingText, because DEAL_CARD is sent only
     * when that animation ends. With 0 or less, no countdown starts but the cards are still dealt.
     */
    private void startRoundCountdown(long millis, final Protocol.GameMsgNotify gameNotify) {
        // start countdown
        if (millis > 0) {
            // Shares the field with msgType 5, which cancels the old counter before making its
            // own, and with resetTable and onStop, which cancel it.
            countDownTimer = new CountDownTimer(millis, 1000) {

                public void onTick(long millisUntilFinished) {
                    timeCounterText.setText(""+millisUntilFinished / 1000);
                }

                public void onFinish() {
                    timeCounterText.setText("0");
                    timeCounterText.setVisibility(View.INVISIBLE);
                }
            }.start();

            timeCounterText.setVisibility(View.INVISIBLE);
        }

        // scale out game ready text, then deal the cards
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, pendingText.getWidth()/2, pendingText.getHeight()/2);
        scaleAnimation.setDuration(500);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding it stops the caption from snapping back to full size, since the animation
                // does not keep its end state.
                pendingText.setVisibility(View.INVISIBLE);
                sendDealCard(gameNotify);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pendingText.startAnimation(scaleAnimation);
    }

    /**
     * Hands the whole round-start notice to listeners under "res" with DEAL_CARD; whoever listens
     * does the dealing.
     */
    private void sendDealCard(Protocol.GameMsgNotify gameNotify) {
        Log.d("GAME_GAMING", "GAME_GAMING VISIBLE");
        Intent intent = new Intent("DEAL_CARD");
        intent.putExtra("res", gameNotify);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Puts every view back in the waiting state: chips removed, shading and tints cleared, all
     * cards set to the back and hidden, counts zeroed, caption shown, betting counter cancelled.
     * It does not touch gaming or resultCountDownTimer; callers handle those.
     */
    private void resetTable() {
        chipInArea1.removeAllViews();
        chipInArea2.removeAllViews();
        chipInArea3.removeAllViews();

        shadow1.setVisibility(View.INVISIBLE);
        shadow2.setVisibility(View.INVISIBLE);
        shadow3.setVisibility(View.INVISIBLE);
        cardArea1.setBackgroundResource(0);
        cardArea2.setBackgroundResource(0);
        cardArea3.setBackgroundResource(0);

        resultIcon1.setVisibility(View.INVISIBLE);
        resultIcon2.setVisibility(View.INVISIBLE);
        resultIcon3.setVisibility(View.INVISIBLE);

        // The dealing cards go back to the card back and out of sight.
        card11.setImageResource(R.mipmap.poker_bg);
        card21.setImageResource(R.mipmap.poker_bg);
        card31.setImageResource(R.mipmap.poker_bg);

        card12.setImageResource(R.mipmap.poker_bg);
        card13.setImageResource(R.mipmap.poker_bg);

        card11.setVisibility(View.INVISIBLE);
        card12.setVisibility(View.INVISIBLE);
        card13.setVisibility(View.INVISIBLE);

        card22.setImageResource(R.mipmap.poker_bg);
        card23.setImageResource(R.mipmap.poker_bg);

        card21.setVisibility(View.INVISIBLE);
        card22.setVisibility(View.INVISIBLE);
        card23.setVisibility(View.INVISIBLE);

        card32.setImageResource(R.mipmap.poker_bg);
        card33.setImageResource(R.mipmap.poker_bg);

        card31.setVisibility(View.INVISIBLE);
        card32.setVisibility(View.INVISIBLE);
        card33.setVisibility(View.INVISIBLE);


        myChipText1.setText("0");
        myChipText2.setText("0");
        myChipText3.setText("0");

        totalChipText1.setText("0");
        totalChipText2.setText("0");
        totalChipText3.setText("0");

        card11Result.setImageResource(R.mipmap.poker_bg);
        card12Result.setImageResource(R.mipmap.poker_bg);
        card13Result.setImageResource(R.mipmap.poker_bg);

        card21Result.setImageResource(R.mipmap.poker_bg);
        card22Result.setImageResource(R.mipmap.poker_bg);
        card23Result.setImageResource(R.mipmap.poker_bg);

        card31Result.setImageResource(R.mipmap.poker_bg);
        card32Result.setImageResource(R.mipmap.poker_bg);
        card33Result.setImageResource(R.mipmap.poker_bg);

        // The backs are hidden, then fadeInCard restores them to full opacity and no rotation,
        // undoing what flipCardsToResult left behind, so the next flip starts from the same pose.
        card13Back.setVisibility(View.INVISIBLE);
        card23Back.setVisibility(View.INVISIBLE);
        card33Back.setVisibility(View.INVISIBLE);

        fadeInCard(card13Result, card13Back);
        fadeInCard(card23Result, card23Back);
        fadeInCard(card33Result, card33Back);

        card11Result.setVisibility(View.INVISIBLE);
        card12Result.setVisibility(View.INVISIBLE);
        card13Result.setVisibility(View.INVISIBLE);

        card21Result.setVisibility(View.INVISIBLE);
        card22Result.setVisibility(View.INVISIBLE);
        card23Result.setVisibility(View.INVISIBLE);

        card31Result.setVisibility(View.INVISIBLE);
        card32Result.setVisibility(View.INVISIBLE);
        card33Result.setVisibility(View.INVISIBLE);

        // The user's totals go back to 0 for each area, so the next confirmation adds from zero.
        myChipTotals.put(1, 0l);
        myChipTotals.put(2, 0l);
        myChipTotals.put(3, 0l);

        pendingText.setVisibility(View.VISIBLE);

        timeCounterText.setVisibility(View.INVISIBLE);

        // The counter is stopped so an old round's ticks do not rewrite the text.
        if (countDownTimer!=null) {
            try {
                countDownTimer.cancel();
                timeCounterText.setVisibility(View.INVISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts today's wins and moves daily task progress. A per-day counter in the task preferences
     * goes up by one per call, up to 20. The day is the local date, and its midnight timestamp is
     * the lastUpdateDate that each task row is matched on.
     */
    private void recordWinTask(Protocol.GameMsgNotify gameNotify) {
        try{
            // Only notices carrying this user's uid count.
            if (HiloLiveApplication.getInstance().selfUid == gameNotify.getUid()){
                Date now = new Date();
                // save win number
                SharedPreferences sp = HiloLiveApplication.getInstance().getSharedPreferences("task", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // The key holds the formatted date in front of _WIN_GAME_NUM, so each new day
                // starts from 0.
                int winNum = sp.getInt(sdf.format(now) + "_WIN_GAME_NUM" , 0);
                try {
                    // Formatting and then parsing drops the time of day, leaving local midnight as
                    // the day's timestamp.
                    now = sdf.parse(sdf.format(now));
                }catch (ParseException e){
                    e.printStackTrace();
                }


                // Once 20 wins are counted, nothing more is stored or broadcast that day.
                if (winNum < 20) {
                    winNum = winNum + 1;
                    // The counter is committed before the task rows are touched, so the win still
                    // counts if a step below fails.
                    editor.putInt(sdf.format(now) + "_WIN_GAME_NUM", winNum);
                    editor.commit();
                    UserDailyTasks userDailyTasks = new UserDailyTasks();
                    userDailyTasks.setUid(HiloLiveApplication.getInstance().selfUid);
                    userDailyTasks.setCompleted(0);
                    userDailyTasks.setLastUpdateDate(now.getTime());

                    // On the first win of the day one object is inserted four times with only the
                    // task id changed, so all four rows start at progress 1.
                    if (1 >= winNum) {
                        userDailyTasks.setTaskId("T0009");
                        userDailyTasks.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(userDailyTasks);

                        userDailyTasks.setTaskId("T0010");
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(userDailyTasks);

                        userDailyTasks.setTaskId("T0011");
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(userDailyTasks);

                        userDailyTasks.setTaskId("T0012");
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(userDailyTasks);

                    }else if (3 >= winNum) {
                        // Wins 2 and 3 update three tasks, wins 4 to 10 update two, and wins 11 to
                        // 20 update one; the 5th win, for example, sets progress 5 on T0011 and
                        // T0012. Each row is found by uid, day and task id; if none matches,
                        // unique() returns null and the outer catch prints the error.
                        UserDailyTasks userDailyTasksE10 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(now.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0010")).unique();
                        userDailyTasksE10.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasksE10);

                        UserDailyTasks userDailyTasksE11 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(now.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0011")).unique();
                        userDailyTasksE11.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasksE11);

                        UserDailyTasks userDailyTasksE12 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(now.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                        userDailyTasksE12.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasksE12);

                    }else if (10 >= winNum) {
                        UserDailyTasks userDailyTasksE11 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(now.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0011")).unique();
                        userDailyTasksE11.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasksE11);

                        UserDailyTasks userDailyTasksE12 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(now.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                        userDailyTasksE12.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasksE12);
                    }else if (20 >= winNum) {
                        UserDailyTasks userDailyTasksE12 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(now.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                        userDailyTasksE12.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasksE12);
                    }

                    // Listeners are told to recheck the tasks after each counted win.
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(new Intent("CHECK_TASK"));

                }



            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Flips a hand's third card from its back to its face, then shows the result badge. The face
     * turns from -180 to 0 degrees and the back from 0 to 180, each over 400 ms. At 200 ms, when
     * both are edge-on, the face turns opaque and the back transparent, so only one side is ever
     * seen.
     */
    public void flipCardsToResult(final ImageView fromCard, final ImageView toCard, final ImageView toTarget) {
        AnimatorSet set1 = new AnimatorSet();
        // Opacity drops to 0 at once so the face, turned away at the start, stays unseen.
        ObjectAnimator outCardAlpha = ObjectAnimator.ofFloat(fromCard,"alpha",1f, 0f);
        ObjectAnimator outY = ObjectAnimator.ofFloat(fromCard,"rotationY",-180,0f);
        ObjectAnimator inCardAlpha = ObjectAnimator.ofFloat(fromCard,"alpha",0f,1f);
        outCardAlpha.setDuration(0);
        outY.setDuration(400);
        inCardAlpha.setDuration(0);
        inCardAlpha.setStartDelay(200);
        set1.play(outCardAlpha).with(outY).with(inCardAlpha);

        AnimatorSet set2 = new AnimatorSet();
        ObjectAnimator inY = ObjectAnimator.ofFloat(toCard,"rotationY",0f,180f);
        ObjectAnimator backCardAlpha = ObjectAnimator.ofFloat(toCard,"alpha",1f, 0f);
        inY.setDuration(400);
        backCardAlpha.setDuration(0);
        backCardAlpha.setStartDelay(200);
        set2.play(inY).with(backCardAlpha);

        set1.start();
        set2.start();

        // The listener is added after start and still fires, because the set ends later on the
        // main thread. The badge appears 200 ms after the 400 ms set ends, about 600 ms in.
        set1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                toTarget.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toTarget.setVisibility(View.VISIBLE);
                    }
                }, 200);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Instantly puts a card pair back in the face-down pose: face and back fully opaque, back at 0
     * degrees. resetTable calls it between rounds, before hiding the faces.
     */
    public void fadeInCard(final ImageView fromCard, final ImageView toCard) {
        ObjectAnimator inCardAlpha = ObjectAnimator.ofFloat(fromCard,"alpha",0f,1f);
        ObjectAnimator outCardAlpha = ObjectAnimator.ofFloat(toCard,"alpha",0f, 1f);
        ObjectAnimator outY = ObjectAnimator.ofFloat(toCard,"rotationY",-180,0f);
        inCardAlpha.setDuration(0);
        outY.setDuration(0);
        outCardAlpha.setDuration(0);
        AnimatorSet set1 = new AnimatorSet();
        set1.play(inCardAlpha).with(outCardAlpha).with(outY);
        set1.start();
    }
}
