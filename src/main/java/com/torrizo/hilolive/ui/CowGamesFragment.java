/*
 * Runs the client side of a betting round over three card areas. It listens for local broadcasts
 * carrying Protocol.GameMsgNotify messages and switches on msgtype to reset the table, count down,
 * draw bet chips, reveal five cards per area and open result dialogs. A tap on a chip area while
 * gamingActive is true sends a bet broadcast. A second receiver adds each confirmed chip value to
 * areaTotals and the per-area "my bet" labels, and a third reveals dealt cards step by step. The
 * receivers and the delayed runnables share gamingActive, areaTotals, the chip offset fields and
 * the countdown timers. Receivers are registered in onActivityCreated, dropped in onPause and
 * registered again in onResume, and onStop and onDestroy cancel pending timers and posts.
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
import android.support.v4.app.FragmentManager;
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
import com.torrizo.hilolive.views.StrokeTextView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so that the three chip areas share one onClick, which tells them
 * apart by view id.
 */
public class CowGamesFragment extends Fragment implements View.OnClickListener {
    /**
     * Set after onActivityCreated registers all three receivers and cleared by onPause, so the
     * first onResume skips a second registration that would deliver every broadcast twice.
     */
    private boolean receiversRegistered = false;


    /**
     * Card rows whose background is tinted half-transparent for the winning area in the branch
     * where getBanker() is 2.
     */
    private 	RelativeLayout winHighlight1;
    private 	RelativeLayout winHighlight2;
    private 	RelativeLayout winHighlight3;

    /**
     * Overlays shown over the areas that did not win at the 4-second step of a result message, and
     * hidden again by resetGameViews.
     */
    private 	View shadow1;
    private 	View shadow2;
    private 	View shadow3;



    /**
     * Tap targets for betting and containers for the chip icons added by addChipToArea;
     * resetGameViews removes every child view from them.
     */
    private RelativeLayout chipArea1;
    private RelativeLayout chipArea2;
    private RelativeLayout chipArea3;

    /**
     * Shows the whole seconds left on gameCountdown, and is hidden when that timer finishes or the
     * table is reset.
     */
    private TextView countdownText;

    /**
     * This client's own bet per area, filled from areaTotals and reset to "0" each round.
     */
    private StrokeTextView myChipText1;
    private StrokeTextView myChipText2;
    private StrokeTextView myChipText3;

    /**
     * Both maps are keyed by area number 1 to 3 and filled in onCreateView; every receiver looks
     * up labels by the area number from the message.
     */
    HashMap<Integer, TextView> myChipTexts = new HashMap<Integer, TextView>();
    HashMap<Integer, TextView> totalChipTexts = new HashMap<Integer, TextView>();

    HashMap<Integer, ImageView> chipMarkers = new HashMap<Integer, ImageView>();

    /**
     * Card backs, five per area; resetGameViews sets each one to poker_bg and hides it.
     */
    private   ImageView area1Back1;
    private   ImageView area1Back2;
    private   ImageView area1Back3;
    private   ImageView area1Back4;
    private   ImageView area1Back5;

    private   ImageView area2Back1;
    private  ImageView area2Back2;
    private   ImageView area2Back3;
    private   ImageView area2Back4;
    private   ImageView area2Back5;

    private   ImageView area3Back1;
    private   ImageView area3Back2;
    private   ImageView area3Back3;
    private   ImageView area3Back4;
    private   ImageView area3Back5;

    /**
     * Face views for area 1: face 1 gets its image from gameinit (type 5 or show-card step 1), and
     * all five get final images from gameresult at the type 4 reveal.
     */
    private   ImageView area1Face1;
    private   ImageView area1Face2;
    private   ImageView area1Face3;
    private   ImageView area1Face4;
    private   ImageView area1Face5;
    /**
     * Its image comes from cardResultIcon, and it becomes visible 200 ms after flipRevealCard's
     * animation ends.
     */
    private   ImageView resultIcon1;         //输赢,牌型

    /**
     * The back stacked with area1Face5; flipRevealCard turns it away to show the last card, and
     * flipInCard restores it.
     */
    private   ImageView area1DefaultBack;
    /**
     * Floating win or loss amount for area 1, animated and then hidden by showAreaResult.
     */
    private   TextView resultText1;

    /**
     * Total bet by all players on area 1, as sent in the message's chipinfos list.
     */
    private   StrokeTextView totalChipText1;
    private   ImageView area2Face1;
    private   ImageView area2Face2;
    private   ImageView area2Face3;
    private   ImageView area2Face4;
    private   ImageView area2Face5;
    private   ImageView resultIcon2;

    private   ImageView area2DefaultBack;
    private   TextView resultText2;

    private   StrokeTextView totalChipText2;
    private   ImageView area3Face1;
    private   ImageView area3Face2;
    private   ImageView area3Face3;
    private   ImageView area3Face4;
    private   ImageView area3Face5;
    private   ImageView resultIcon3;

    private   ImageView area3DefaultBack;
    private   TextView resultText3;

    /**
     * Waiting label: the waiting countdowns write the seconds until the next round into it, and
     * startRoundTimer shrinks it away before dealing.
     */
    private TextView pendingText;

    private   StrokeTextView totalChipText3;

    /**
     * Written by pickRandomChipSpot and read by addChipToArea as the chip's top-left margins, so a
     * spot must be picked before the chip is added.
     */
    private int chipOffsetX;         //chip在RelativeLayout中的相对左边
    private int chipOffsetY;

    /**
     * Screen position of the picked spot, sent with the bet broadcast in onClick.
     */
    private int chipAbsoluteX;        //chip在window中的绝对坐标
    private int chipAbsoluteY;


    private boolean roundStarted = false;         //已经收到了服务器开始游戏的通知
    /**
     * Gates onClick. Message type 5 and show-card step 5 set it, and types 4 and 6 clear it; type
     * 2 sends GAME_ENDED only while it is false.
     */
    private boolean gamingActive = false;         //真正开始下注和发牌了
    //记录每个投注区域投注金额总和
    HashMap<Integer, Long> areaTotals = new HashMap<Integer, Long>();
    /**
     * Betting countdown, created by message type 5 and by startRoundTimer, and cancelled in onStop
     * and resetGameViews.
     */
    CountDownTimer gameCountdown;                       //开始下注倒数


    /**
     * Countdown shown on pendingText while waiting between rounds, created by message types 4 and
     * 6.
     */
    CountDownTimer waitingCountdown;

    /**
     * A daemon Timer runs the 10-second end-of-round task off the main thread. Once onStop cancels
     * it, it cannot schedule again, which is why timerStopped exists.
     */
    Timer gameTimer = new Timer(true);          //游戏结束倒数，每局游戏结束本地游戏逻辑的超时时钟
    /**
     * True after onStop cancels gameTimer, so the next result message builds a fresh Timer before
     * scheduling.
     */
    Boolean timerStopped = false;
    /**
     * Main dispatcher for round messages. LocalBroadcastManager delivers on the main thread, so
     * each branch can touch views directly.
     */
    private BroadcastReceiver gameMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message travels as the "res" extra. If that extra is absent the cast yields null
            // and the whole dispatch is skipped, but an intent with no extras at all throws here.
            final Protocol.GameMsgNotify result = (Protocol.GameMsgNotify) intent.getExtras().get("res");
            if (result != null) {
                int msgtype = result.getMsgtype();
                // Type 1 starts a new round: it announces a changed game id, drops any leftover
                // win dialog, clears the table and starts the countdown and deal animation.
                if (1 ==msgtype) {         //游戏进入准备倒数阶段
                    // currentGameId is only read in this class; the CHANGE_GAME broadcast carries
                    // the new id to whatever listens for it.
                    if (result.getGameid() != HiloLiveApplication.getInstance().currentGameId) {         //是新的一局游戏
                        Intent mIntent = new Intent("CHANGE_GAME");
                        mIntent.putExtra("res", result.getGameid());
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(mIntent);
                    }
                    roundStarted = true;
                    // The leftover win dialog is found by the same "gamWinDialog" tag used when it
                    // is shown at the 5-second step of a result message.
                    FragmentManager transacManager = getFragmentManager();
                    Fragment gameWinDialog = transacManager.findFragmentByTag("gamWinDialog");
                    if (gameWinDialog != null) {
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.remove(gameWinDialog).commit();
                    }

                    // The reset must come before startRoundTimer, because resetGameViews cancels
                    // gameCountdown and would stop the countdown just created if it ran
                    // afterwards.
                    resetGameViews();

                    // Seconds become milliseconds, for example 15 seconds gives a 15,000 ms
                    // countdown. Zero skips the countdown but still runs the deal animation.
                    startRoundTimer(result.getSeconds() * 1000,result);

                } else if (2 ==msgtype) {
                    // Type 2 sends GAME_ENDED only when no betting is in progress; during betting
                    // the message changes nothing. Type 8 below only shows a toast.
                    if (!gamingActive) {
                        Intent mIntent = new Intent("GAME_ENDED");
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(mIntent);
                    }

                } else if (8 ==msgtype) {
                    Toast.makeText(context, "下局切换游戏", Toast.LENGTH_SHORT).show();
                } else if (3 ==msgtype) {
                    // Type 3 reports a bet. Every chipinfos entry updates its area's total label,
                    // then the first user chip entry draws one chip icon.
                    Protocol.ChipInfo chipInfo;
                    for (int i = 0; i < result.getChipinfosList().size(); i++) {
                        chipInfo = result.getChipinfosList().get(i);
                        if (1 == chipInfo.getChiparea()) {
                            totalChipText1.setVisibility(View.VISIBLE);
                        } else if (2 == chipInfo.getChiparea()) {
                            totalChipText2.setVisibility(View.VISIBLE);
                        } else if (3 == chipInfo.getChiparea()) {
                            totalChipText3.setVisibility(View.VISIBLE);
                        }

                        // The area number must be 1, 2 or 3 to find a label in totalChipTexts.
                        totalChipTexts.get(chipInfo.getChiparea()).setText(AppUtils.formatCount(chipInfo.getChipvalue()));
                    }

                    // Only the entry at index 0 is read, so one chip is drawn per message even if
                    // more entries are present.
                    Protocol.UserChipInfo userChipInfo = result.getUserchips(0);
                    // A chip from another user gets a fresh random spot. For this client's own
                    // bet, onClick already picked the spot when the tap was sent, so chipOffsetX/Y
                    // still hold that position.
                    if (userChipInfo.getUid() != HiloLiveApplication.getInstance().selfUid) {              //不是自己的操作，需要走随机数
                        // Any area other than 1 or 2 picks a spot in chipArea3. The drawing below
                        // handles only 1 to 3, so an area such as 0 moves the offsets without
                        // drawing a chip.
                        if (userChipInfo.getChiparea() == 1) {
                            pickRandomChipSpot(chipArea1);
                        } else if (userChipInfo.getChiparea() == 2) {
                            pickRandomChipSpot(chipArea2);
                        } else {
                            pickRandomChipSpot(chipArea3);
                        }

                    }
                   
                    //显示筹码
                    if (userChipInfo.getChiparea() == 1) {
                        // The chip is drawn at the offsets from the most recent
                        // pickRandomChipSpot, with an icon chosen by chipIconRes from the value.
                        addChipToArea(chipArea1, userChipInfo.getChipvalue());
                    } else if (userChipInfo.getChiparea() == 2) {
                        addChipToArea(chipArea2, userChipInfo.getChipvalue());
                    } else if (userChipInfo.getChiparea() == 3) {
                        addChipToArea(chipArea3, userChipInfo.getChipvalue());
                    }
                } else if (4 ==msgtype) { //游戏结束，显示牌，计算结果
                    // Type 4 reveals the result on a timeline measured from arrival: waiting
                    // countdown at once, areas 1, 2 and 3 at 2, 3 and 4 seconds, balance and
                    // dialogs at 5 seconds, and table reset at 10 seconds.
                    gamingActive = false;
                    if (result.getGameresult() != null) {
                        countdownText.setVisibility(View.GONE);
                        // For example 8 seconds gives an 8,000 ms waiting countdown. Zero or less
                        // leaves pendingText's text as it is.
                        long diff = result.getSeconds() * 1000;
                        if (diff > 0) {
                            waitingCountdown = new CountDownTimer(diff, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Integer division truncates, so 7,600 ms left shows "7s".
                                    pendingText.setText("游戏即将开始  " + millisUntilFinished / 1000 + "s");
                                }

                                @Override
                                public void onFinish() {
                                    pendingText.setText("游戏即将开始");
                                }
                            }.start();
                        }
                        // Each step is posted on uiHandler, so onDestroy's
                        // removeCallbacksAndMessages(null) drops any step not yet run.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Card id n maps to cardImages[n - 1], so id 1 gives p1 and id 54
                                // gives p54. An id outside 1..54, or fewer than five cards,
                                // throws, and the empty catch silently ends this area's reveal at
                                // that point.
                                try {
                                    //显示扑克：
                                    area1Face1.setImageResource(cardImages[result.getGameresult().getCard1().getCardsList().get(0) - 1]);
                                    area1Face2.setImageResource(cardImages[result.getGameresult().getCard1().getCardsList().get(1) - 1]);
                                    area1Face3.setImageResource(cardImages[result.getGameresult().getCard1().getCardsList().get(2) - 1]);
                                    area1Face4.setImageResource(cardImages[result.getGameresult().getCard1().getCardsList().get(3) - 1]);
                                    area1Face5.setImageResource(cardImages[result.getGameresult().getCard1().getCardsList().get(4) - 1]);
                                    // All five images are set before the flip, so the face that
                                    // turns in already shows the final card.
                                    flipRevealCard(area1Face5, area1DefaultBack,resultIcon1);

                                    // The icon's image can be set now because resetGameViews left
                                    // it invisible; flipRevealCard shows it once the flip has
                                    // ended.
                                    resultIcon1.setImageResource(cardResultIcon(result.getGameresult().getCard1()));

                                    // Without a per-area result for this client, no floating win
                                    // or loss number appears.
                                    if(result.hasResult()){
                                        for(Protocol.ChipAreaResult areaResult : result.getResult().getArearesultsList()){
                                            if(areaResult.getArea() == 1){
                                                Log.d("tracelog5", "run:结果 " + areaResult.toString());
                                                showAreaResult(areaResult,resultText1);
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                }
                            }
                        }, 2000);

                        // Same reveal for area 2, one second after area 1.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    area2Face1.setImageResource(cardImages[result.getGameresult().getCard2().getCardsList().get(0) - 1]);
                                    area2Face2.setImageResource(cardImages[result.getGameresult().getCard2().getCardsList().get(1) - 1]);
                                    area2Face3.setImageResource(cardImages[result.getGameresult().getCard2().getCardsList().get(2) - 1]);
                                    area2Face4.setImageResource(cardImages[result.getGameresult().getCard2().getCardsList().get(3) - 1]);
                                    area2Face5.setImageResource(cardImages[result.getGameresult().getCard2().getCardsList().get(4) - 1]);
                                    flipRevealCard(area2Face5,area2DefaultBack,resultIcon2);
                                    resultIcon2.setImageResource(cardResultIcon(result.getGameresult().getCard2()));

                                    if(result.hasResult()){
                                        for(Protocol.ChipAreaResult areaResult : result.getResult().getArearesultsList()){
                                            if(areaResult.getArea() == 2){
                                                Log.d("tracelog5", "run:结果 " + areaResult.toString());
                                                showAreaResult(areaResult,resultText2);
                                            }
                                        }
                                    }


                                } catch (Exception e) {
                                }
                            }
                        }, 3000);

                        // Same reveal for area 3, one second after area 2; this last step also
                        // marks the winning and losing areas.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    area3Face1.setImageResource(cardImages[result.getGameresult().getCard3().getCardsList().get(0) - 1]);
                                    area3Face2.setImageResource(cardImages[result.getGameresult().getCard3().getCardsList().get(1) - 1]);
                                    area3Face3.setImageResource(cardImages[result.getGameresult().getCard3().getCardsList().get(2) - 1]);
                                    area3Face4.setImageResource(cardImages[result.getGameresult().getCard3().getCardsList().get(3) - 1]);
                                    area3Face5.setImageResource(cardImages[result.getGameresult().getCard3().getCardsList().get(4) - 1]);
                                    flipRevealCard(area3Face5,area3DefaultBack,resultIcon3);
                                    resultIcon3.setImageResource(cardResultIcon(result.getGameresult().getCard3()));

                                    if(result.hasResult()){
                                        for(Protocol.ChipAreaResult areaResult : result.getResult().getArearesultsList()){
                                            if(areaResult.getArea() == 3){
                                                Log.d("tracelog5", "run:结果 " + areaResult.toString());
                                                showAreaResult(areaResult,resultText3);
                                            }
                                        }
                                    }


                                    // When getBanker() is not 2, each area whose card has win 0 is
                                    // shaded. Otherwise only winchiparea counts: for example 2
                                    // tints the card2 row and shades areas 1 and 3, and a value
                                    // outside 1..3 marks nothing.
                                    if(2 != result.getBanker()) {           //我不是庄
                                        //输赢修饰       //我是观众的情况
                                        if (0 == result.getGameresult().getCard1().getWin()) {
                                            shadow1.setVisibility(View.VISIBLE);
                                        }
                                        if (0 == result.getGameresult().getCard2().getWin()) {
                                            shadow2.setVisibility(View.VISIBLE);
                                        }
                                        if (0 == result.getGameresult().getCard3().getWin()) {
                                            shadow3.setVisibility(View.VISIBLE);
                                        }
                                    }else{          //我是庄家的情况
                                        int winChipArea = result.getGameresult().getWinchiparea();
                                        if(1 == winChipArea){
                                            // getResources() needs the fragment to be attached; if
                                            // it is not, the exception is swallowed by this step's
                                            // catch.
                                            winHighlight1.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                                            shadow2.setVisibility(View.VISIBLE);
                                            shadow3.setVisibility(View.VISIBLE);
                                        }
                                        if(2 == winChipArea){
                                            winHighlight2.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                                            shadow1.setVisibility(View.VISIBLE);
                                            shadow3.setVisibility(View.VISIBLE);
                                        }
                                        if(3 == winChipArea){
                                            winHighlight3.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                                            shadow1.setVisibility(View.VISIBLE);
                                            shadow2.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, 4000);

                        // The 5-second step updates the balance, counts a daily win and chooses
                        // which dialog to open.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(result.hasResult()) {
                                    Protocol.ChipResult chipResult = result.getResult();
                                    Log.d("facebookissue", "SangGongFragment");
                                    // The diamond balance is replaced with totalvalue rather than
                                    // increased by it, and BALANCE_CHANGE tells listeners to read
                                    // the new selfUserInfo.
                                    HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(chipResult.getTotalvalue()).build();
                                    Intent intent = new Intent("BALANCE_CHANGE");
                                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                                    // Chipresult 1 counts as a win for recordDailyWin and the win
                                    // dialog.
                                    if(chipResult.getChipresult() == 1){
                                        recordDailyWin(result);
                                        // The win dialog is skipped for VIP users, when this
                                        // client is the banker, and once the screen's state is
                                        // saved (the app in the background).
                                        if(!HiloLiveApplication.getInstance().isAnchor && HiloLiveApplication.getInstance().selfUid != result.getBankerinfo().getUid() && !isStateSaved()){
                                            // The old dialog is removed in the same transaction
                                            // that shows the new one, so two win dialogs never
                                            // stack.
                                            FragmentManager transacManager = getFragmentManager();
                                            FragmentTransaction fragmentTransaction = transacManager.beginTransaction();
                                            Fragment oldWinDialog = transacManager.findFragmentByTag("gamWinDialog");
                                            if (oldWinDialog!=null) {
                                                fragmentTransaction.remove(oldWinDialog);
                                            }
                                            // With the transaction on the back stack, a back press
                                            // pops it and closes the dialog.
                                            fragmentTransaction.addToBackStack(null);
                                            GameWinDialog gameWinDialog = new GameWinDialog();
                                            Bundle bundle = new Bundle();
                                            // The dialog receives the won amount and the banker's
                                            // result as arguments.
                                            bundle.putLong("winDiamondNum", chipResult.getWinvalue());
                                            bundle.putSerializable("banker",result.getBankerresult());
                                            gameWinDialog.setArguments(bundle);
                                            gameWinDialog.show(fragmentTransaction, "gamWinDialog");
                                        }
                                    } else {
                                        long losediamond = 0;
                                        for(Long num : areaTotals.values()){
                                            losediamond += num;
                                        }
                                    }
                                }
                        
                                Log.d("cowwinorlost", "赢列表 " + result.getUserwinsList().toString());
                                Log.d("cowwinorlost","输列表 " + result.getUserlosesList().toString());
                                // A regular player who won sees only the win dialog above, and one
                                // who lost sees the result dialog. An anchor or the banker sees
                                // the result dialog only when there are no winners or losers, and
                                // otherwise the rank dialog.
                                if((!HiloLiveApplication.getInstance().isAnchor && HiloLiveApplication.getInstance().selfUid != result.getBankerinfo().getUid())
                                        || (result.getUserwinsList().size() <= 0 && result.getUserlosesList().size() <= 0)) {
                                    // The two clauses reduce to "not a win": either no result, or
                                    // a result whose chipresult is not 1.
                                    if ((result.hasResult() && result.getResult().getChipresult() != 1) || !result.hasResult()) {
                                        try {
                                            FragmentManager transacManager = getFragmentManager();
                                            FragmentTransaction fragmentTransaction = transacManager.beginTransaction();
                                            Fragment oldResultDialog = transacManager.findFragmentByTag("cowGameResultDialog");
                                            if (oldResultDialog != null) {
                                                fragmentTransaction.remove(oldResultDialog);
                                            }
                                            fragmentTransaction.addToBackStack(null);
                                            SanggongResultDialog sanggongResultDialog = new SanggongResultDialog();
                                            Bundle bundle = new Bundle();
                                            if(result.hasResult()) {
                                                Log.d("chipresult","run:闲家 " + result.getResult().toString());
                                                Log.d("chipresult","run:庄家 " + result.getBankerresult().toString());
                                                // Winvalue is treated as an amount without sign,
                                                // with a minus sign added on a loss: 500 gives "500"
                                                // on a win and "-500" otherwise. With no result the
                                                // string is empty.
                                                if(result.getResult().getChipresult() == 1) {
                                                    bundle.putString("myIncome", "" + result.getResult().getWinvalue());
                                                } else {
                                                    bundle.putString("myIncome", "-" + result.getResult().getWinvalue());
                                                }
                                            }
                                            else
                                                bundle.putString("myIncome", "");
                                            // The banker's income follows the same rule, using
                                            // bankerresult's chipresult and winvalue.
                                            if(result.getBankerresult().getChipresult() == 1)
                                                bundle.putString("bankerIncome", "" + result.getBankerresult().getWinvalue());
                                            else
                                                bundle.putString("bankerIncome", "-" + result.getBankerresult().getWinvalue());
                                            sanggongResultDialog.setArguments(bundle);

                                            sanggongResultDialog.show(fragmentTransaction, "cowGameResultDialog");
                                        } catch (Exception e) {
                                        }
                                    }
                                } else {
                                    try {
                                        FragmentManager transacManager = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = transacManager.beginTransaction();
                                        Fragment oldRankDialog = transacManager.findFragmentByTag("gameChipRankDialog");
                                        if (oldRankDialog != null) {
                                            fragmentTransaction.remove(oldRankDialog);
                                        }
                                        fragmentTransaction.addToBackStack(null);
                                        GameChipRankDialog gameChipRankDialog = new GameChipRankDialog();
                                        result.getUserwinsList();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("banker", result.getBankerresult());
                                        // The cast succeeds only if the list object is
                                        // Serializable; otherwise the catch prints the error and
                                        // no rank dialog appears.
                                        bundle.putSerializable("userWin", (Serializable) result.getUserwinsList());
                                        bundle.putSerializable("userLose", (Serializable) result.getUserlosesList());
                                        gameChipRankDialog.setArguments(bundle);
                                        gameChipRankDialog.show(fragmentTransaction, "gameChipRankDialog");
                                    } catch (Exception e) { e.printStackTrace(); }
                                }
                            }
                        }, 5000);

                        // A cancelled Timer throws IllegalStateException on schedule, so after
                        // onStop a new one replaces it here.
                        if (timerStopped) {
                            gameTimer = new Timer(true);
                            timerStopped = false;
                        }
                        // Ten seconds after the message, the Timer thread clears the table and
                        // sends GAME_ENDED. The work is passed to the main thread because views
                        // may only be changed there.
                        gameTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    // If the fragment has been detached, getActivity() returns
                                    // null, and the exception is printed instead of resetting.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetGameViews();
                                            Intent intent = new Intent("GAME_ENDED");
                                            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        }, 10000);
                    }
                } else if (5 ==msgtype) {         //游戏真正开始
                    // Type 5 opens betting and rebuilds the table from the message alone:
                    // countdown, first card of each area, all totals and this client's own totals.
                    gamingActive = true;
                    Log.d("SANG_GONG","GAME_GAMING");
                    try {
                        // For example 20 seconds gives a 20,000 ms betting countdown. When it is
                        // zero, the cards and face views below are not shown.
                        long diff = result.getSeconds() * 1000 ;
                        Log.d("GAME_GAMING","GAME_GAMING " + diff);
                        if (diff > 0) {
                            gameCountdown = new CountDownTimer(diff, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    countdownText.setText("" + millisUntilFinished / 1000);
                                }

                                @Override
                                public void onFinish() {
                                    countdownText.setText("0");
                                    countdownText.setVisibility(View.INVISIBLE);
                                }
                            }.start();
                            countdownText.setVisibility(View.VISIBLE);

                            // Only the first card of each area is known at this point; ids follow
                            // the same n to index n - 1 rule as the reveal.
                            area1Face1.setImageResource(cardImages[result.getGameinit().getCard1() - 1]);
                            area2Face1.setImageResource(cardImages[result.getGameinit().getCard2() - 1]);
                            area3Face1.setImageResource(cardImages[result.getGameinit().getCard3() - 1]);

                            // Faces 2 to 5 were set to poker_bg by resetGameViews, so making them
                            // visible shows backs until the type 4 reveal.
                            area1Face1.setVisibility(View.VISIBLE);
                            area1Face2.setVisibility(View.VISIBLE);
                            area1Face3.setVisibility(View.VISIBLE);
                            area1Face4.setVisibility(View.VISIBLE);
                            area1Face5.setVisibility(View.VISIBLE);
                            area2Face1.setVisibility(View.VISIBLE);
                            area2Face2.setVisibility(View.VISIBLE);
                            area2Face3.setVisibility(View.VISIBLE);
                            area2Face4.setVisibility(View.VISIBLE);
                            area2Face5.setVisibility(View.VISIBLE);
                            area3Face1.setVisibility(View.VISIBLE);
                            area3Face2.setVisibility(View.VISIBLE);
                            area3Face3.setVisibility(View.VISIBLE);
                            area3Face4.setVisibility(View.VISIBLE);
                            area3Face5.setVisibility(View.VISIBLE);
                        }


                        // Each entry sets its area's total label and, when chipMarkers holds a
                        // view for that area, shows it.
                        Protocol.ChipInfo chipInfo;
                        for (int i = 0; i < result.getChipinfosList().size(); i++) {
                            chipInfo = result.getChipinfosList().get(i);
                            Log.d("NOTIFY_CHIP", chipInfo.getChiparea() + " " + chipInfo.getChipvalue());
                            totalChipTexts.get(chipInfo.getChiparea()).setVisibility(View.VISIBLE);
                            float chipvalue = chipInfo.getChipvalue();
                            totalChipTexts.get(chipInfo.getChiparea()).setText(AppUtils.formatCount(chipInfo.getChipvalue()));
                            if (chipMarkers.get(chipInfo.getChiparea()) != null) {
                                chipMarkers.get(chipInfo.getChiparea()).setVisibility(View.VISIBLE);
                            }
                        }

                        Protocol.UserChipInfo userChipInfo;
                        for (int i = 0; i < result.getUserchipsList().size(); i++) {
                            userChipInfo = result.getUserchipsList().get(i);
                            // Chiptotal is the full amount this client has bet on the area, so it
                            // replaces the stored total instead of adding to it; later chip
                            // updates add onto it.
                            Long total = userChipInfo.getChiptotal();
                            areaTotals.put(userChipInfo.getChiparea(), total);
                            myChipTexts.get(userChipInfo.getChiparea()).setText(AppUtils.formatCount(total));
                            myChipTexts.get(userChipInfo.getChiparea()).setVisibility(View.VISIBLE);
                        }
                        // The waiting label goes away once the betting state has been applied.
                        pendingText.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(6 == result.getMsgtype()){        //游戏结束，等待下一局开始
                    // Type 6 is the gap between rounds: betting closes, a waiting countdown
                    // starts, and the table is cleared with pendingText showing.
                    gamingActive = false;

                    // For example 6 seconds gives 6,000 ms; zero or less starts no waiting
                    // countdown.
                    long diff = result.getSeconds() * 1000;
                    if (diff > 0) {
                        waitingCountdown = new CountDownTimer(diff, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                pendingText.setText("游戏即将开始  " + millisUntilFinished / 1000 + "s");
                            }

                            @Override
                            public void onFinish() {
                                pendingText.setText("游戏即将开始");
                            }
                        }.start();

                    }

                    // The reset hides the result icons, shades and chips left from the finished
                    // round.
                    resetGameViews();

                    pendingText.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Indexed by card id minus one, so the 54 entries accept ids 1 to 54.
     */
    private int[] cardImages = {R.mipmap.p1, R.mipmap.p2, R.mipmap.p3, R.mipmap.p4,
            R.mipmap.p5, R.mipmap.p6, R.mipmap.p7, R.mipmap.p8, R.mipmap.p9, R.mipmap.p10,
            R.mipmap.p11, R.mipmap.p12, R.mipmap.p13, R.mipmap.p14, R.mipmap.p15, R.mipmap.p16,
            R.mipmap.p17, R.mipmap.p18, R.mipmap.p19, R.mipmap.p20, R.mipmap.p21, R.mipmap.p22,
            R.mipmap.p23, R.mipmap.p24, R.mipmap.p25, R.mipmap.p26, R.mipmap.p27, R.mipmap.p28,
            R.mipmap.p29, R.mipmap.p30, R.mipmap.p31, R.mipmap.p32, R.mipmap.p33, R.mipmap.p34,
            R.mipmap.p35, R.mipmap.p36, R.mipmap.p37, R.mipmap.p38, R.mipmap.p39, R.mipmap.p40,
            R.mipmap.p41, R.mipmap.p42, R.mipmap.p43, R.mipmap.p44, R.mipmap.p45, R.mipmap.p46,
            R.mipmap.p47, R.mipmap.p48, R.mipmap.p49, R.mipmap.p50, R.mipmap.p51, R.mipmap.p52,
            R.mipmap.p53, R.mipmap.p54};
    /**
     * Runs the delayed reveal and dialog steps; onDestroy clears every pending post on it.
     */
    Handler uiHandler = new Handler();





    /**
     * Adds each confirmed bet from this client to its area total and updates the matching "my bet"
     * label.
     */
    private BroadcastReceiver chipUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Both extras are read with defaults, so an intent missing them still reaches the
                // lookup below.
                long chipValue = intent.getLongExtra("chip_value", 0);
                int chipArea = intent.getIntExtra("chip_area", 0);
                // long plus Long gives a long total: 1,000 already bet plus a 100 chip gives 1,100.
                // chip_area defaults to 0, which has no entry, so the unboxing throws and the
                // catch drops the update.
                long newTotal = chipValue + areaTotals.get(chipArea);
                // Stored back so the next chip adds onto this total; resetGameViews sets it back
                // to 0 each round.
                areaTotals.put(chipArea, newTotal);

                myChipTexts.get(chipArea).setText(AppUtils.formatCount(newTotal));
                myChipTexts.get(chipArea).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Binds all views, sets the labels to "0", and fills the lookup maps and areaTotals that the
     * receivers need before any message arrives.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cow_games, container, false);
        // Turns off saving of the root view's own state.
        view.setSaveEnabled(false);


        // Back ids follow card<area><slot>, for example card23 is area 2, slot 3.
        area1Back1 = (ImageView) view.findViewById(R.id.card11);
        area1Back2 = (ImageView) view.findViewById(R.id.card12);
        area1Back3 = (ImageView) view.findViewById(R.id.card13);
        area1Back4 = (ImageView) view.findViewById(R.id.card14);
        area1Back5 = (ImageView) view.findViewById(R.id.card15);

        area2Back1 = (ImageView) view.findViewById(R.id.card21);
        area2Back2 = (ImageView) view.findViewById(R.id.card22);
        area2Back3 = (ImageView) view.findViewById(R.id.card23);
        area2Back4 = (ImageView) view.findViewById(R.id.card24);
        area2Back5 = (ImageView) view.findViewById(R.id.card25);

        area3Back1 = (ImageView) view.findViewById(R.id.card31);
        area3Back2 = (ImageView) view.findViewById(R.id.card32);
        area3Back3 = (ImageView) view.findViewById(R.id.card33);
        area3Back4 = (ImageView) view.findViewById(R.id.card34);
        area3Back5 = (ImageView) view.findViewById(R.id.card35);

        // Face ids add the suffix _result to the matching back id.
        area1Face1 = (ImageView) view.findViewById(R.id.card11_result);
        area1Face2 = (ImageView) view.findViewById(R.id.card12_result);
        area1Face3 = (ImageView) view.findViewById(R.id.card13_result);
        area1Face4 = (ImageView) view.findViewById(R.id.card14_result);
        area1Face5 = (ImageView) view.findViewById(R.id.card15_result);
        // card15_default is the back stacked with the fifth face of area 1; the other two areas
        // use card25_default and card35_default.
        area1DefaultBack = (ImageView) view.findViewById(R.id.card15_default);

        area2Face1 = (ImageView) view.findViewById(R.id.card21_result);
        area2Face2 = (ImageView) view.findViewById(R.id.card22_result);
        area2Face3 = (ImageView) view.findViewById(R.id.card23_result);
        area2Face4 = (ImageView) view.findViewById(R.id.card24_result);
        area2Face5 = (ImageView) view.findViewById(R.id.card25_result);
        area2DefaultBack = (ImageView) view.findViewById(R.id.card25_default);

        area3Face1 = (ImageView) view.findViewById(R.id.card31_result);
        area3Face2 = (ImageView) view.findViewById(R.id.card32_result);
        area3Face3 = (ImageView) view.findViewById(R.id.card33_result);
        area3Face4 = (ImageView) view.findViewById(R.id.card34_result);
        area3Face5 = (ImageView) view.findViewById(R.id.card35_result);
        area3DefaultBack = (ImageView) view.findViewById(R.id.card35_default);

        // The card rows used for the banker's win highlight.
        winHighlight1 = (RelativeLayout) view.findViewById(R.id.card1);
        winHighlight2 = (RelativeLayout) view.findViewById(R.id.card2);
        winHighlight3 = (RelativeLayout) view.findViewById(R.id.card3);

        // The chip containers also act as the three tap targets.
        chipArea1 = (RelativeLayout) view.findViewById(R.id.chipin_1);
        chipArea2 = (RelativeLayout) view.findViewById(R.id.chipin_2);
        chipArea3 = (RelativeLayout) view.findViewById(R.id.chipin_3);

        resultText1 = (TextView) view.findViewById(R.id.tv_win_or_lose_1);
        resultText2 = (TextView) view.findViewById(R.id.tv_win_or_lose_2);
        resultText3 = (TextView) view.findViewById(R.id.tv_win_or_lose_3);

        shadow1 = view.findViewById(R.id.shadow_1);
        shadow2 = view.findViewById(R.id.shadow_2);
        shadow3 = view.findViewById(R.id.shadow_3);

        resultIcon1 = (ImageView) view.findViewById(R.id.iv_result1);
        resultIcon2 = (ImageView) view.findViewById(R.id.iv_result2);
        resultIcon3 = (ImageView) view.findViewById(R.id.iv_result3);

        myChipText1 = (StrokeTextView) view.findViewById(R.id.chipin_1_my);
        myChipText2 = (StrokeTextView) view.findViewById(R.id.chipin_2_my);
        myChipText3 = (StrokeTextView) view.findViewById(R.id.chipin_3_my);

        totalChipText1 = (StrokeTextView) view.findViewById(R.id.chipin_1_total);
        totalChipText2 = (StrokeTextView) view.findViewById(R.id.chipin_2_total);
        totalChipText3 = (StrokeTextView) view.findViewById(R.id.chipin_3_total);
        pendingText = (TextView) view.findViewById(R.id.sanggong_penddingtobegin_txt);
        // The labels start visible at "0", the same state resetGameViews restores.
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

        countdownText = (TextView) view.findViewById(R.id.timecounter);
        countdownText.setVisibility(View.INVISIBLE);

        // All three areas share this fragment's onClick.
        chipArea1.setOnClickListener(this);
        chipArea2.setOnClickListener(this);
        chipArea3.setOnClickListener(this);

        // Keys 1 to 3 match the chiparea numbers used in the messages.
        myChipTexts.put(1, myChipText1);
        myChipTexts.put(2, myChipText2);
        myChipTexts.put(3, myChipText3);

        totalChipTexts.put(1, totalChipText1);
        totalChipTexts.put(2, totalChipText2);
        totalChipTexts.put(3, totalChipText3);

        // Seeded with 0L so that chipUpdateReceiver can add to an area before any type 5 message
        // has set its total.
        areaTotals.put(1, 0l);
        areaTotals.put(2, 0l);
        areaTotals.put(3, 0l);

        return view;
    }

    /**
     * Registers the three receivers on the application-wide LocalBroadcastManager, one each for
     * round messages, own chip updates and card-reveal steps.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        IntentFilter gameMsgFilter = new IntentFilter();
        gameMsgFilter.addAction("COW_GAME_MESSAGE_NOTIFY");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(gameMessageReceiver, gameMsgFilter);

        IntentFilter chipFilter = new IntentFilter();
        chipFilter.addAction("UPDATE_MY_HILO_CHIP_INFO");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(chipUpdateReceiver, chipFilter);

        IntentFilter sggCardFilter = new IntentFilter();
        sggCardFilter.addAction("COW_GAME_SHOW_CARD");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(showCardReceiver, sggCardFilter);

        // Marking the registration lets the onResume that follows skip registering again.
        receiversRegistered = true;
    }

    /**
     * Registers the receivers again after onPause removed them.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!receiversRegistered) {
            IntentFilter gameMsgFilter = new IntentFilter();
            gameMsgFilter.addAction("COW_GAME_MESSAGE_NOTIFY");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(gameMessageReceiver, gameMsgFilter);

            IntentFilter chipFilter = new IntentFilter();
            chipFilter.addAction("UPDATE_MY_HILO_CHIP_INFO");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(chipUpdateReceiver, chipFilter);

            IntentFilter sggCardFilter = new IntentFilter();
            sggCardFilter.addAction("COW_GAME_SHOW_CARD");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(showCardReceiver, sggCardFilter);
        }
    }

    /**
     * While paused the fragment gets no messages, and LocalBroadcastManager does not queue them,
     * so the table catches up only with the next message after resuming.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(gameMessageReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(chipUpdateReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(showCardReceiver);
        receiversRegistered = false;
    }

    /**
     * Cancels the betting countdown and the end-of-round Timer, so a pending 10-second reset is
     * dropped; timerStopped makes the next result message build a new Timer.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != gameCountdown) {
            gameCountdown.cancel();
        }
        gameTimer.cancel();
        timerStopped = true;
    }

    /**
     * Drops every pending reveal and dialog runnable so none runs after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows nothing for a zero amount. Otherwise it shows the amount, for example "+300" for 300
     * or "-300" for -300, floats it up and then hides it.
     */
    private void showAreaResult(final Protocol.ChipAreaResult result,final TextView showText){
        if(result.getWinvalue()!=0) {
            if(result.getWinvalue()>0) {
                // Gains and losses use different text colors.
                showText.setTextColor(0xffffff33);
                showText.setText("+" + result.getWinvalue());
            } else {
                showText.setText("" + result.getWinvalue());
                showText.setTextColor(0xfff6f6f6);
            }
            showText.setVisibility(View.VISIBLE);
            // Moves the drawing 120 pixels up over 2 seconds, slowing toward the end; the view's
            // layout position does not change.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -120);
            anim.setDuration(2000);
            // The start transform is applied before the animation runs, so the text appears at its
            // normal position at the start.
            anim.setFillBefore(true);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showText.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            showText.startAnimation(anim);
        }
    }

    /**
     * Adds a 20 dp square chip at the offsets from the last pickRandomChipSpot call. A value
     * chipIconRes does not know gives resource 0, so the chip has no image.
     */
    private void addChipToArea(RelativeLayout chipArea, long chipValue) {
        int chipResId = chipIconRes(chipValue);
        ImageView ivChip = new ImageView(getActivity());
        ivChip.setImageResource(chipResId);
        // The same size is used by pickRandomChipSpot, so a chip placed there fits inside the
        // area.
        int size = AppUtils.dpToPx(getActivity(), 20);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.setMargins(chipOffsetX, chipOffsetY, 0, 0);
        ivChip.setLayoutParams(lp);
        chipArea.addView(ivChip);
    }

    /**
     * Picks a random spot where a chip of the given size fits inside the area, and records it both
     * as a position inside the area and as a position on screen.
     */
    private void pickRandomChipSpot(RelativeLayout chipArea) {
        int width = chipArea.getWidth();
        int height = chipArea.getHeight();
        int size = AppUtils.dpToPx(getActivity(), 20);

        double rand1 = Math.random();
        double rand2 = Math.random();
        // Math.random() is in [0, 1), so width 300 and size 40 give offsets 0 to 259. Before
        // layout, width 0 makes the range negative.
        chipOffsetX = (int) (rand1 * (width - size));
        chipOffsetY = (int) (rand2 * (height - size));


        // The screen position of the area plus the offset gives the chip's screen position sent in
        // the bet broadcast.
        int pos[] = new int[2];
        chipArea.getLocationOnScreen(pos);
        chipAbsoluteX = pos[0] + chipOffsetX;
        chipAbsoluteY = pos[1] + chipOffsetY;

    }

    /**
     * Only exact values 100, 1,000, 10,000, 100,000 and 1,000,000 have icons; any other value,
     * such as 500, returns 0.
     */
    private int chipIconRes(long chipValue) {
        int resId = 0;
        if (chipValue == 100) {
            resId = R.mipmap.icon_chip_0_normal;
        } else if (chipValue == 1000) {
            resId = R.mipmap.icon_chip_1_normal;
        } else if (chipValue == 10000) {
            resId = R.mipmap.icon_chip_2_normal;
        } else if (chipValue == 100000) {
            resId = R.mipmap.icon_chip_3_normal;
        } else if (chipValue == 1000000) {
            resId = R.mipmap.icon_chip_4_normal;
        }
        return resId;
    }

    /**
     * Sends a bet request only while betting is open. This fragment changes its own totals only
     * when chipUpdateReceiver later gets UPDATE_MY_HILO_CHIP_INFO.
     */
    @Override
    public void onClick(View v) {
        // Taps outside the betting phase are ignored.
        if (gamingActive) {
            Log.d("FFF", "onClick");
            int pos[] = new int[2];
            v.getLocationInWindow(pos);                      //获取筹码区域在全局window中 最左上角的位置，pixel

            Intent intent = new Intent("USER_CHIP_IN_ACTION");
            // x is the horizontal center of the tapped area and y its top edge; an area at x 100
            // with width 200 sends x 200.
            intent.putExtra("x", pos[0] + v.getWidth() / 2);
            intent.putExtra("y", pos[1]);

            if (R.id.chipin_1 == v.getId()) {
                pickRandomChipSpot(chipArea1);
                intent.putExtra("chipArea", 1);
            } else if (R.id.chipin_2 == v.getId()) {
                pickRandomChipSpot(chipArea2);
                intent.putExtra("chipArea", 2);
            } else if (R.id.chipin_3 == v.getId()) {
                pickRandomChipSpot(chipArea3);
                intent.putExtra("chipArea", 3);
            }
            // These are read after the branch above, so they hold the spot just picked for the
            // tapped area.
            intent.putExtra("chipAbsoluteX", chipAbsoluteX);
            intent.putExtra("chipAbsoluteY", chipAbsoluteY);
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
        }
    }

    /**
     * Flips a card: both sides rotate together for 400 ms, and at 200 ms, when they are edge-on,
     * the face appears and the back disappears. The result icon shows 200 ms after the flip ends.
     */
    public void flipRevealCard(final ImageView positiveImage, ImageView backImage, final ImageView resultIcon) {
        backImage.setVisibility(View.VISIBLE);
        positiveImage.setVisibility(View.VISIBLE);
        AnimatorSet animateOut = new AnimatorSet();
        {
            // The zero-length fade hides the face at once while it starts turned away at -180
            // degrees; showAnim makes it opaque again at the 200 ms midpoint.
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(positiveImage, "alpha", 1F, 0F);
            ObjectAnimator rotateOut = ObjectAnimator.ofFloat(positiveImage, "rotationY", -180F, 0F);
            ObjectAnimator showAnim = ObjectAnimator.ofFloat(positiveImage, "alpha", 0F, 1F);
            fadeOut.setDuration(0);
            rotateOut.setDuration(400);
            showAnim.setDuration(0);
            showAnim.setStartDelay(200);
            animateOut.play(fadeOut).with(rotateOut).with(showAnim);
        }

        AnimatorSet animateIn = new AnimatorSet();
        {
            // The back turns from 0 to 180 degrees and becomes transparent at the same 200 ms
            // midpoint, so one side is visible at a time.
            ObjectAnimator rotateIn = ObjectAnimator.ofFloat(backImage, "rotationY", 0F, 180F);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(backImage, "alpha", 1F, 0F);
            rotateIn.setDuration(400);
            fadeIn.setDuration(0);
            fadeIn.setStartDelay(200);
            animateIn.play(rotateIn).with(fadeIn);
        }
        // Both sets start in the same frame so the two sides stay in step.
        animateOut.start();
        animateIn.start();

        // The listener is added after start(), but the end callback still comes, since the
        // animation runs 400 ms on this thread.
        animateOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resultIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultIcon.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Undoes flipRevealCard on a face and back pair: both are hidden, made opaque, and the back is
     * turned to 0 degrees. Zero durations make it a reset, not a visible animation.
     */
    public void flipInCard(ImageView positiveImage, ImageView backImage) {
        positiveImage.setVisibility(View.INVISIBLE);
        backImage.setVisibility(View.INVISIBLE);
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(positiveImage, "alpha", 0F, 1F);
        ObjectAnimator showBack = ObjectAnimator.ofFloat(backImage, "alpha", 0F, 1F);
        // The back ends at 0 degrees, facing the viewer, ready for the next flip.
        ObjectAnimator rotateIn = ObjectAnimator.ofFloat(backImage, "rotationY", -180F, 0F);
        showAnim.setDuration(0);
        showBack.setDuration(0);
        rotateIn.setDuration(0);
        AnimatorSet animateIn = new AnimatorSet();
        animateIn.play(showAnim).with(showBack).with(rotateIn);
        animateIn.start();
    }


    /**
     * Maps a card's result type, point count and win flag to an icon. Any combination not listed
     * returns 0.
     */
    private int cardResultIcon(Protocol.cardInfo card) {
        int resId = 0;
        if (1 == card.getResult()) {
            // Each branch picks the win icon when getWin() is 1 and the fail icon for any other
            // value.
            resId = 1 == card.getWin() ? R.mipmap.live_hundred_point_no_bull_player_win : R.mipmap.live_hundred_point_no_bull_player_fail;
        } else if (2 == card.getResult()) {
            // Result 2 uses count 1 to 9; for example count 7 with win 0 gives the
            // seven_player_fail icon, and count 0 or 10 gives 0.
            if (1 == card.getCount()) {
                resId = 1 == card.getWin() ? R.mipmap.live_hundred_point_one_player_win : R.mipmap.live_hundred_point_one_player_fail;
            } else if (2 == card.getCount()) {
                resId = 1 == card.getWin() ? R.mipmap.live_hundred_point_two_player_win : R.mipmap.live_hundred_point_two_player_fail;
            } else if (3 == card.getCount()) {
                resId = 1 == card.getWin() ? R.mipmap.live_hundred_point_three_player_win : R.mipmap.live_hundred_point_three_player_fail;
            } else if (4 == card.getCount()) {
                resId = 1 == card.getWin() ? R.mipmap.live_hundred_point_four_player_win : R.mipmap.live_hundred_point_four_player_fail;
            } else if (5 == card.getCount()) {
                resId = 1 == card.getWin() ? R.mipmap.live_hundred_point_five_player_win : R.mipmap.live_hundred_point_five_player_fail;
            } else if (6 == card.getCount()) {
                resId = 1 == card.getWin() ? R.mipmap.live_hundred_point_six_player_win : R.mipmap.live_hundred_point_six_player_fail;
            } else if (7 == card.getCount()) {
                resId = 1 == card.getWin() ? R.mipmap.live_hundred_point_seven_player_win : R.mipmap.live_hundred_point_seven_player_fail;
            } else if (8 == card.getCount()) {
                resId = 1 == card.getWin() ? R.mipmap.live_hundred_point_eight_player_win : R.mipmap.live_hundred_point_eight_player_fail;
            } else if (9 == card.getCount()) {
                resId = 1 == card.getWin() ? R.mipmap.live_hundred_point_nine_player_win : R.mipmap.live_hundred_point_nine_player_fail;
            }
        } else if (3 == card.getResult()) {                     //牛牛
            resId = 1 == card.getWin() ? R.mipmap.live_hundred_point_ten_player_win : R.mipmap.live_hundred_point_ten_player_fail;
        } else if (4 == card.getResult()) {
            resId = 1 == card.getWin() ? R.mipmap.live_tenflight_point_17_player_win: R.mipmap.live_tenflight_point_17_player_fail;
        } else if (5 == card.getResult()) {
            resId = 1 == card.getWin() ? R.mipmap.live_tenflight_point_15_player_win : R.mipmap.live_tenflight_point_15_player_fail;
        } else if (6 == card.getResult()) {
            resId = 1 == card.getWin() ? R.mipmap.live_tenflight_point_18_player_win : R.mipmap.live_tenflight_point_18_player_fail;
        }

        return resId;

    }

    /**
     * Starts the round countdown when milliseconds is positive, then shrinks pendingText away and,
     * once that ends, sends DEAL_CARD with the message, even when there is no countdown.
     */
    private void startRoundTimer(long milliseconds,
                                 final Protocol.GameMsgNotify gameMsg) {
        if (milliseconds > 0) {
            gameCountdown = new CountDownTimer(milliseconds, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownText.setText("" + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    countdownText.setText("0");
                    countdownText.setVisibility(View.INVISIBLE);
                }
            }.start();
        }
        // The shrink takes 500 ms, so DEAL_CARD goes out about half a second after the type 1
        // message.
        ScaleAnimation animation;
        // The pivot is given in pixels relative to the view, so the label shrinks toward its
        // center; before layout both values are 0 and it shrinks toward its top-left corner.
        animation = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, pendingText.getWidth() / 2, pendingText.getHeight() / 2);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //收到扑克，发牌
                pendingText.setVisibility(View.INVISIBLE);
                // Dealing is requested only after the animation ends, and the same message object
                // is passed on.
                sendDealCard(gameMsg);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        pendingText.startAnimation(animation);
    }

    /**
     * Passes the round message on under "res", the same extra name the receivers here read.
     */
    private void sendDealCard(Protocol.GameMsgNotify gameMsg) {
        Intent intent = new Intent("DEAL_CARD");
        intent.putExtra("res", gameMsg);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Returns the table to its empty state: it removes the chips, hides shades, icons, backs and
     * faces, zeroes the labels and areaTotals, shows pendingText and cancels the betting
     * countdown.
     */
    private void resetGameViews(){
        chipArea1.removeAllViews();
        chipArea2.removeAllViews();
        chipArea3.removeAllViews();

        shadow1.setVisibility(View.INVISIBLE);
        shadow2.setVisibility(View.INVISIBLE);
        shadow3.setVisibility(View.INVISIBLE);

        resultIcon1.setVisibility(View.INVISIBLE);
        resultIcon2.setVisibility(View.INVISIBLE);
        resultIcon3.setVisibility(View.INVISIBLE);

        // Backs are set to poker_bg as well as hidden, so whichever step shows them again shows a
        // plain back.
        area1Back1.setImageResource(R.mipmap.poker_bg);                 //重置卡牌的蒙版
        area2Back1.setImageResource(R.mipmap.poker_bg);
        area3Back1.setImageResource(R.mipmap.poker_bg);
        area1Back2.setImageResource(R.mipmap.poker_bg);
        area1Back3.setImageResource(R.mipmap.poker_bg);
        area1Back4.setImageResource(R.mipmap.poker_bg);
        area1Back5.setImageResource(R.mipmap.poker_bg);

        area1Back1.setVisibility(View.INVISIBLE);
        area1Back2.setVisibility(View.INVISIBLE);
        area1Back3.setVisibility(View.INVISIBLE);
        area1Back4.setVisibility(View.INVISIBLE);
        area1Back5.setVisibility(View.INVISIBLE);

        area2Back2.setImageResource(R.mipmap.poker_bg);
        area2Back3.setImageResource(R.mipmap.poker_bg);
        area2Back4.setImageResource(R.mipmap.poker_bg);
        area2Back5.setImageResource(R.mipmap.poker_bg);
        area2Back1.setVisibility(View.INVISIBLE);
        area2Back2.setVisibility(View.INVISIBLE);
        area2Back3.setVisibility(View.INVISIBLE);
        area2Back4.setVisibility(View.INVISIBLE);
        area2Back5.setVisibility(View.INVISIBLE);

        area3Back2.setImageResource(R.mipmap.poker_bg);
        area3Back3.setImageResource(R.mipmap.poker_bg);
        area3Back4.setImageResource(R.mipmap.poker_bg);
        area3Back5.setImageResource(R.mipmap.poker_bg);
        area3Back1.setVisibility(View.INVISIBLE);
        area3Back2.setVisibility(View.INVISIBLE);
        area3Back3.setVisibility(View.INVISIBLE);
        area3Back4.setVisibility(View.INVISIBLE);
        area3Back5.setVisibility(View.INVISIBLE);

        myChipText1.setText("0");
        myChipText2.setText("0");
        myChipText3.setText("0");
        totalChipText1.setText("0");
        totalChipText2.setText("0");
        totalChipText3.setText("0");
    
        // First faces are only hidden, because each step that shows them again sets their image
        // from gameinit first.
        area1Face1.setVisibility(View.INVISIBLE);
        area2Face1.setVisibility(View.INVISIBLE);
        area3Face1.setVisibility(View.INVISIBLE);

        // Faces 2 to 5 go back to poker_bg, so showing them during dealing displays backs until
        // the reveal sets real cards.
        area1Face2.setImageResource(R.mipmap.poker_bg);     //重置结果卡牌的蒙版
        area1Face3.setImageResource(R.mipmap.poker_bg);
        area1Face4.setImageResource(R.mipmap.poker_bg);
        area1Face5.setImageResource(R.mipmap.poker_bg);
        area2Face2.setImageResource(R.mipmap.poker_bg);
        area2Face3.setImageResource(R.mipmap.poker_bg);
        area2Face4.setImageResource(R.mipmap.poker_bg);
        area2Face5.setImageResource(R.mipmap.poker_bg);
        area3Face2.setImageResource(R.mipmap.poker_bg);
        area3Face3.setImageResource(R.mipmap.poker_bg);
        area3Face4.setImageResource(R.mipmap.poker_bg);
        area3Face5.setImageResource(R.mipmap.poker_bg);
        area1Face2.setVisibility(View.INVISIBLE);
        area1Face3.setVisibility(View.INVISIBLE);
        area1Face4.setVisibility(View.INVISIBLE);
        area1Face5.setVisibility(View.INVISIBLE);
        area2Face2.setVisibility(View.INVISIBLE);
        area2Face3.setVisibility(View.INVISIBLE);
        area2Face4.setVisibility(View.INVISIBLE);
        area2Face5.setVisibility(View.INVISIBLE);
        area3Face2.setVisibility(View.INVISIBLE);
        area3Face3.setVisibility(View.INVISIBLE);
        area3Face4.setVisibility(View.INVISIBLE);
        area3Face5.setVisibility(View.INVISIBLE);

        // Resets the fifth face and its back from the last flip; the fifth face's image was set to
        // poker_bg just above.
        flipInCard(area1Face5, area1DefaultBack);
        flipInCard(area2Face5, area2DefaultBack);
        flipInCard(area3Face5, area3DefaultBack);


        // The keys stay present with 0 so chipUpdateReceiver can add to any area next round.
        areaTotals.put(1, 0l);
        areaTotals.put(2, 0l);
        areaTotals.put(3, 0l);


        // The waiting label is left visible; startRoundTimer or type 5 hides it later.
        pendingText.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.INVISIBLE);
        // Cancelling a finished CountDownTimer is harmless, so this runs whenever one has been
        // created.
        if (null != gameCountdown) {
            try {
                gameCountdown.cancel();
                countdownText.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows one dealing step per broadcast: step 1 sets and shows the first cards, steps 2 to 4
     * show the next faces, and step 5 shows the last face, shows the countdown and opens betting.
     */
    private BroadcastReceiver showCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Protocol.GameMsgNotify result = (Protocol.GameMsgNotify) intent.getExtras().get("res");
            // A missing "num" reads as 0, which matches no step and changes nothing.
            int num = intent.getIntExtra("num", 0);
            // Only step 1 reads the message, for the three first-card ids.
            if (num == 1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        area1Face1.setImageResource(cardImages[result.getGameinit().getCard1() - 1]);
                        area2Face1.setImageResource(cardImages[result.getGameinit().getCard2() - 1]);
                        area3Face1.setImageResource(cardImages[result.getGameinit().getCard3() - 1]);

                        area1Face1.setVisibility(View.VISIBLE);
                        area2Face1.setVisibility(View.VISIBLE);
                        area3Face1.setVisibility(View.VISIBLE);
                    }
                });
            } else if (num == 2) {
        
                // These faces still hold poker_bg from the reset, so they appear as card backs.
                area1Face2.setVisibility(View.VISIBLE);
                area2Face2.setVisibility(View.VISIBLE);
                area3Face2.setVisibility(View.VISIBLE);
            } else if (num == 3) {
                area1Face3.setVisibility(View.VISIBLE);
                area2Face3.setVisibility(View.VISIBLE);
                area3Face3.setVisibility(View.VISIBLE);
            } else if (num == 4) {
                area1Face4.setVisibility(View.VISIBLE);
                area2Face4.setVisibility(View.VISIBLE);
                area3Face4.setVisibility(View.VISIBLE);
            } else if (num == 5) {
                // The default back and the fifth face are shown together, stacked, ready for
                // flipRevealCard at the reveal.
                area1DefaultBack.setVisibility(View.VISIBLE);
                area2DefaultBack.setVisibility(View.VISIBLE);
                area3DefaultBack.setVisibility(View.VISIBLE);
                area1Face5.setVisibility(View.VISIBLE);
                area2Face5.setVisibility(View.VISIBLE);
                area3Face5.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.VISIBLE);
                gamingActive = true;
            }


        }
    };

    /**
     * Counts this client's wins per local day, up to 20, and writes the count into daily task rows
     * before sending CHECK_TASK.
     */
    private void recordDailyWin(Protocol.GameMsgNotify result){
        try {
            // Only a result whose uid is this client's counts.
            if (HiloLiveApplication.getInstance().selfUid == result.getUid()) {
                Date today = new Date();
                // The counter lives in the "task" preferences under a key built from the local
                // date, such as "<yyyy-MM-dd>_WIN_GAME_NUM", so each day starts again at 0.
                SharedPreferences pref = HiloLiveApplication.getInstance().getSharedPreferences("task", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // Reading the counter before today is truncated is fine, since both forms give the
                // same date string.
                int winNum = pref.getInt(sdf.format(today) + "_WIN_GAME_NUM", 0);

                try {
                    // Formatting and parsing again truncates to local midnight, so 15:42 becomes
                    // 00:00 of the same day. This value is stored as lastUpdateDate and used as
                    // the lookup key, so rows written earlier that day match.
                    today = sdf.parse(sdf.format(today));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // After 20 wins in a day nothing is written and no CHECK_TASK is sent.
                if (winNum < 20) {
                    winNum++;
                    editor.putInt(sdf.format(today) + "_WIN_GAME_NUM", winNum);
                    // commit() writes the counter before the database is updated.
                    editor.commit();
                    UserDailyTasks userDailyTasks = new UserDailyTasks();
                    userDailyTasks.setUid(HiloLiveApplication.getInstance().selfUid);
                    userDailyTasks.setCompleted(0);
                    userDailyTasks.setLastUpdateDate(today.getTime());
                    // On the first win of the day one object is inserted four times, with only its
                    // task id changed between inserts (T0009 to T0012); each row has progress 1,
                    // completed 0 and the day's midnight time.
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
                    } else if (3 >= winNum) {
                        // Wins 2 and 3 update the progress of T0010, T0011 and T0012. If a lookup
                        // finds no row and returns null, setProgress throws and the outer catch
                        // skips the other updates and CHECK_TASK.
                        userDailyTasks = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0010")).unique();
                        userDailyTasks.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);

                        userDailyTasks = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0011")).unique();
                        userDailyTasks.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);

                        userDailyTasks = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                        userDailyTasks.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
                    } else if(10 >= winNum){
                        userDailyTasks = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0011")).unique();
                        userDailyTasks.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);

                        userDailyTasks = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                        userDailyTasks.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);

                    } else if(20 >= winNum){
                        // Wins 11 to 20 update only T0012.
                        userDailyTasks = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(today.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                        userDailyTasks.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
                    }
                    // CHECK_TASK goes out only after the counter has been raised and the rows
                    // updated.
                    Intent dailyLogIntent = new Intent("CHECK_TASK");
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(dailyLogIntent);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }


}
