/*
 * Runs the client side of a three-area card betting table, driven by local broadcasts.
 * gameMessageReceiver branches on each notification's msgtype. A start resets the table and then
 * either plays the deal (startBetCountdown, then dealCards) or shows the cards at once
 * (startRound). A result is revealed in timed handler posts and ends in a Timer-driven reset.
 * Other types restore a running round, show waiting text or place other players' chips. A tap on
 * an area goes through onClick to placeBet, which animates a chip, lowers the stored balance and
 * sends a chip-in message. The bettingOpen flag and the per-area maps keyed 1 to 3 are the state
 * these paths share.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.UserDailyTasksDao;
import com.torrizo.hilolive.databean.ChipItem;
import com.torrizo.hilolive.databean.GiftEntity;
import com.torrizo.hilolive.databean.UserDailyTasks;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.adapter.BankerResultListAdapter;
import com.torrizo.hilolive.ui.adapter.BankerUpListAdapter;
import com.torrizo.hilolive.ui.adapter.ChipNumListAdapter;
import com.torrizo.hilolive.ui.adapter.GiftAdapter;
import com.torrizo.hilolive.ui.adapter.SangGongResultListAdapter;
import com.torrizo.hilolive.ui.component.SpaceItemDecoration;
import com.torrizo.hilolive.ui.customviews.GameChipRankDialog;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.ScreenUtils;
import com.torrizo.hilolive.utils.ToastUtils;
import com.torrizo.hilolive.views.StrokeTextView;
import com.google.protobuf.MessageLite;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 牛牛
 */
public class CowGameFragment extends Fragment implements View.OnClickListener {
    /**
     * Result digit slots for each betting area. For area N, areaNDigit1 receives the win or lose
     * sign image, and areaNDigit2 to areaNDigit6 receive up to five characters of the formatted
     * amount. This is the order showAreaOutcome and showAreaAmount expect.
     */
    ImageView area1Digit4;
    ImageView area1Digit5;
    ImageView area1Digit6;
    ImageView area2Digit1;
    ImageView area2Digit2;
    ImageView area2Digit3;
    ImageView area2Digit4;
    ImageView area2Digit5;
    ImageView area2Digit6;
    ImageView area3Digit1;
    ImageView area3Digit2;
    ImageView area3Digit3;
    ImageView area3Digit4;
    ImageView area3Digit5;
    ImageView area3Digit6;
    /**
     * Betting countdown. It is replaced by startRound, startBetCountdown and the msgtype 5 branch,
     * and cancelled by resetGameTable and onStop. Its ticks drive the countdown text and start the
     * alarm animation when 5 s are left.
     */
    CountDownTimer gameStartTimer;
    /**
     * Countdown shown in waitingText until the next round. It is created after a result (msgtype
     * 4) and while waiting (msgtype 6); only the msgtype 6 path cancels the previous instance
     * first.
     */
    CountDownTimer resultCountdown;
    LinearLayoutManager chipListLayoutManager;
    private RecyclerView chipList;
    /**
     * Holds the five chip denominations from buildChipItems. placeBet reads the chosen value
     * through getChipNum2, and balanceReceiver rebinds the list whenever a BALANCE_CHANGE
     * broadcast arrives.
     */
    private ChipNumListAdapter chipAdapter;
    private TextView balanceText;
    private TextView billingText;
    ImageView gameHistoryButton;
    ImageView diamondIcon;
    private ImageView bankerCard1;
    private ImageView bankerCard2;
    private ImageView bankerCard3;
    private ImageView bankerCard4;
    /**
     * Overlay that hosts every flying and landed chip. Screen coordinates from getLocationOnScreen
     * are made local to it by subtracting its own screen top, as placeBet and animateChipFly both
     * do.
     */
    RelativeLayout chipAnimArea;
    private View bankerMoneyLayout;
    private TextView countdownText;
    private TextView waitingText;
    private ImageView resultIcon1;
    private ImageView resultIcon2;
    private ImageView resultIcon3;
    private StrokeTextView myChipText1;
    private StrokeTextView myChipText2;
    private StrokeTextView myChipText3;
    private StrokeTextView totalChipText1;
    private StrokeTextView totalChipText2;
    private StrokeTextView totalChipText3;
    //chip区域
    private RelativeLayout chipInArea1;
    private RelativeLayout chipInArea2;
    private RelativeLayout chipInArea3;
    private RelativeLayout areaHighlight1;
    private RelativeLayout areaHighlight2;
    private RelativeLayout areaHighlight3;
    private View areaShadow1;
    private View areaShadow2;
    private View areaShadow3;
    /**
     * Random offset inside the chosen area, set by pickRandomChipSpot. It is added to the area's
     * screen position to give chipTargetX and chipTargetY.
     */
    private int randomChipX;
    private int randomChipY;
    private ImageView bankerAvatar;
    private ImageView handOneCard1;
    private ImageView handOneCard2;
    private ImageView handOneCard3;
    private ImageView handOneCard4;
    private ImageView handOneCard5;
    private ImageView handTwoCard1;
    private ImageView handTwoCard2;
    private ImageView handTwoCard3;
    private ImageView handTwoCard4;
    private ImageView handTwoCard5;
    private ImageView handThreeCard1;
    private ImageView handThreeCard2;
    private ImageView handThreeCard3;
    private ImageView handThreeCard4;
    private ImageView handThreeCard5;
    private ImageView handOneDefault;
    private ImageView handTwoDefault;
    private ImageView handThreeDefault;
    private ImageView bankerDefaultCard;
    private ImageView bankerCard5;
    private ImageView bankerResultIcon;
    private TextView bankerNameText;
    private TextView bankerMoneyText;
    private ImageView upBankerButton;
    private View bankerNameLayout;
    /**
     * The chip view most recently added by placeBet. chipFailedReceiver removes only this one
     * view.
     */
    ImageView lastFlyingChip;
    /**
     * Screen coordinates where the next chip lands, set by pickRandomChipSpot. placeBet and
     * animateChipFly read them, so pickRandomChipSpot has to run just before either one for the
     * chip to land in the intended area.
     */
    private int chipTargetX;
    private int chipTargetY;
    /**
     * Belongs to the fragment instance, not the view. The argument check in onCreateView therefore
     * runs once, even if the view is created again later for the same instance.
     */
    private boolean argsChecked;
    private LinearLayout lostContainer;
    private TextView lostSelfText;
    private TextView lostBankerText;
    private LinearLayout winContainer;
    private TextView winMoneyText;
    private TextView winBankerText;
    private Button sendGiftButton;
    private ImageView winCloseButton;
    private RecyclerView winRecycler;
    /**
     * Created on the first win panel in this fragment's life, and its creation also installs the
     * send and close listeners. Later wins only replace the gift list through setGifts, so no
     * second set of listeners or item decoration is added.
     */
    private GiftAdapter giftAdapter;
    TextView gameToast;
    /**
     * Latest banker from updateBankerInfo. onClick compares its uid with the own uid, and the
     * avatar click passes it on, so it has to be set before betting opens.
     */
    Protocol.UserInfo bankerInfo;
    LottieAnimationView startAnimView;
    LottieAnimationView alarmAnimView;
    ImageView pokerCard1;
    ImageView pokerCard2;
    ImageView pokerCard3;
    ImageView pokerCard4;
    ImageView pokerCard5;
    LinearLayout resultLayout1;
    LinearLayout resultLayout2;
    LinearLayout resultLayout3;
    ImageView area1Digit1;
    ImageView area1Digit2;
    ImageView area1Digit3;
    /**
     * Tells onResume whether the five game receivers are already registered. onActivityCreated
     * sets it and onPause clears it, so the first onResume after creation does not register the
     * same receivers a second time.
     */
    private boolean receiversRegistered = false;
    HashMap<Integer, TextView> myChipTexts = new HashMap<>();
    HashMap<Integer, TextView> totalChipTexts = new HashMap<>();
    HashMap<Integer, ImageView> areaImageViews = new HashMap<>();
    private boolean gameStarted = false;
    /**
     * Gate for onClick. It turns true when the deal animation ends, at once in the start branch
     * that skips the animation, and on msgtype 5. It turns false on msgtype 6 and 3 s into a
     * result reveal. The msgtype 2 branch also reads it.
     */
    private boolean bettingOpen = false;
    /**
     * Own stake per area 1 to 3. chipUpdateReceiver adds to it, msgtype 5 overwrites it with the
     * totals from the message, and resetGameTable puts each entry back to 0.
     */
    HashMap<Integer, Long> areaChipTotals = new HashMap<>();
    /**
     * Daemon Timer that runs the reset 10 s after a result. A cancelled java.util.Timer rejects
     * new tasks, so after onStop cancels it, timerStopped makes the next result build a fresh
     * Timer before scheduling.
     */
    Timer resultTimer = new Timer(true);
    Boolean timerStopped = false;

    /**
     * Shows the balance held in the application singleton's selfUserInfo, when that is set, and
     * rebinds the chip list. It is registered only between onResume and onPause. placeBet and
     * chipFailedReceiver send the BALANCE_CHANGE broadcast it listens for.
     */
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HiloLiveApplication.getInstance().selfUserInfo != null) {
                balanceText.setText(AppUtils.formatNumber(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
            }
            chipAdapter.notifyDataSetChanged();
        }
    };
    /**
     * gameHistoryReceiver: The record dialog is shown only when currentGameId equals 4. Otherwise
     * the response is dropped.
     */
    private BroadcastReceiver gameHistoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The response travels as the extra named res. Its records are copied into a new list,
            // which the adapter then receives.
            Protocol.CGameResultRecodRes res = (Protocol.CGameResultRecodRes) bundle.get("res");
            List<Protocol.ResultRecord> recordsList = new ArrayList<>();
            recordsList.addAll(res.getRecordsList());

            if (4 == HiloLiveApplication.getInstance().currentGameId) {
                // The dialog is built and shown first, and its window is then sized to 260 dp wide
                // by 370 dp tall and centred. Only the close button below dismisses it from this
                // code.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
                View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_game_his, null);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                dialog.show();
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.height = AppUtils.dpToPx(getActivity(), 370);
                layoutParams.width = AppUtils.dpToPx(getActivity(), 260);
                layoutParams.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(layoutParams);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.game_his_list);
                SangGongResultListAdapter adapter = new SangGongResultListAdapter(recordsList);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(adapter);
                ImageView close = (ImageView) view.findViewById(R.id.dialog_game_his_close_btn);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

        }
    };
    private BroadcastReceiver chipFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Status 1, 2 and 3 each pass their own message to showGameToast. Any other status
            // shows nothing but still runs the chip removal and broadcast below.
            Protocol.CUserChipInRes res = (Protocol.CUserChipInRes) bundle.get("res");
            if (res.getChipstatus() == 1) {
                showGameToast("庄家金币不足");
            } else if (res.getChipstatus() == 2) {
                showGameToast("您的金币不足");
            } else if (res.getChipstatus() == 3) {
                showGameToast("下注超时");
            }
            // Takes away the chip that placeBet last added to chipAnimArea, whichever bet this
            // failure belongs to.
            chipAnimArea.removeView(lastFlyingChip);
            // The refund adds the failed bet's own chip value, the one placeBet subtracted.
            if (4 == HiloLiveApplication.getInstance().currentGameId)
            HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder()
                    .setDiamond(HiloLiveApplication.getInstance().selfUserInfo.getDiamond() + intent.getLongExtra("chip_value", 0))
                    .build();
            // The if above has no braces, so it guards only the balance update. This
            // BALANCE_CHANGE broadcast goes out for every status and every game id, and
            // balanceReceiver then redraws the balance text.
            Intent broadIntent = new Intent("BALANCE_CHANGE");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(broadIntent);
        }
    };
    /**
     * bankerHistoryReceiver: This uses the same currentGameId rule as the game history, with a 260 ×
     * 360 dp dialog.
     */
    private BroadcastReceiver bankerHistoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Protocol.CGameResultRecodRes res = (Protocol.CGameResultRecodRes) bundle.get("res");
            List<Protocol.BankerRecord> records = new ArrayList<>();
            // Banker records come from getBankerrecsList of the same CGameResultRecodRes type that
            // the game history uses. The dialog shows them in a vertical list.
            records.addAll(res.getBankerrecsList());
            if (4 == HiloLiveApplication.getInstance().currentGameId) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
                View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_banker_his, null);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                dialog.show();
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.height = AppUtils.dpToPx(getActivity(), 360);
                layoutParams.width = AppUtils.dpToPx(getActivity(), 260);
                layoutParams.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(layoutParams);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.game_banker_his_list);
                BankerResultListAdapter adapter = new BankerResultListAdapter(records);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(adapter);
                ImageView close = (ImageView) view.findViewById(R.id.dialog_banker_his_close_btn);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    };
    private BroadcastReceiver bankerUpListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            Protocol.CGameResultRecodRes res = (Protocol.CGameResultRecodRes) bundle.get("res");
            final List<Protocol.BankerInfo> bankerList = new ArrayList<>();
            // The banker queue is copied before the dialog is built. The loop below also uses it
            // to decide the button label.
            bankerList.addAll(res.getBankersList());

            if (4 == HiloLiveApplication.getInstance().currentGameId) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
                View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_banker_up_list, null);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                dialog.show();
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.height = AppUtils.dpToPx(getActivity(), 360);
                layoutParams.width = AppUtils.dpToPx(getActivity(), 260);
                layoutParams.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(layoutParams);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.lv_banker_up_list);
                BankerUpListAdapter adapter = new BankerUpListAdapter(bankerList);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(adapter);
                ImageView close = (ImageView) view.findViewById(R.id.iv_close_btn);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The button's text doubles as its state. It becomes 申请下庄 when the own uid is in
                // the queue. Otherwise it keeps the layout's text, and the click handler treats
                // exactly 申请上庄 as an up request.
                final Button upBankerBtn = (Button) view.findViewById(R.id.btn_up_banker);
                for (Protocol.BankerInfo bankerInfo : bankerList) {
                    if (bankerInfo.getUid() == HiloLiveApplication.getInstance().selfUid) {
                        upBankerBtn.setText("申请下庄");
                        break;
                    }
                }
                upBankerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Up request: the balance is first checked against constConfig's
                        // bankermin, and a shortfall opens showBankerMoneyDialog instead of
                        // sending anything. buildBankerChipMessage gets 1 as its second argument
                        // here and 2 for the down request in the else branch. bankerUpDownReceiver
                        // shows its up toasts under banker values 1 and 3 and its down toast under
                        // 2.
                        if (upBankerBtn.getText().toString().equals("申请上庄")) {
                            long value = HiloLiveApplication.getInstance().constConfig.getBankermin();
                            if (HiloLiveApplication.getInstance().selfUserInfo.getDiamond() < value) {
                                showBankerMoneyDialog();
                            } else {
                                HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildBankerChipMessage(HiloLiveApplication.getInstance().currentRoomId, 1, 0L, 4), false);

                            }
                        } else {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildBankerChipMessage(HiloLiveApplication.getInstance().currentRoomId, 2, 0L, 4), false);
                        }
                    }
                });
            }

        }
    };
    private BroadcastReceiver bankerUpDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Reply to a banker request. Under banker 1, only rescode 201 shows the success toast.
            // Under 2, only a failure is announced. Under 3, rescode 201 shows the queued toast
            // and any other code the up-failed toast. Other banker values show nothing.
            Protocol.CUserChipInRes res = (Protocol.CUserChipInRes) bundle.get("res");
            if (res.getBanker() == 1) {
                if (res.getRescode() == 201) {
                    ToastUtils.show("上庄成功", R.mipmap.toast_icon_finish);
                } else {
                    ToastUtils.show("上庄失败", R.mipmap.toast_icon_warning);
                }
            } else if (res.getBanker() == 2) {
                if (res.getRescode() != 201) {
                    ToastUtils.show("下庄失败", R.mipmap.toast_icon_warning);
                }
            } else if (res.getBanker() == 3) {
                if (res.getRescode() == 201) {
                    ToastUtils.show("排队中", R.mipmap.toast_icon_info);
                } else {
                    ToastUtils.show("上庄失败", R.mipmap.toast_icon_warning);
                }
            }
        }
    };

    private BroadcastReceiver gameMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            // Every game notification arrives as the extra res. A broadcast without it is ignored.
            final Protocol.GameMsgNotify res = (Protocol.GameMsgNotify) bundle.get("res");
            if (null == res) {
                return;
            }
            int msgType = res.getMsgtype();
            if (1 == msgType) {//游戏开始
                // A start message for a game id other than currentGameId also broadcasts
                // CHANGE_GAME. Processing then continues in this fragment as well.
                if (res.getGameid() != HiloLiveApplication.getInstance().currentGameId) {
                    Intent intent1 = new Intent("CHANGE_GAME");
                    intent1.putExtra("res", res.getGameid());
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
                }
                gameStarted = true;
                // Removes a dialog fragment tagged gamWinDialog that an earlier round may have
                // left in the fragment manager.
                Fragment dialog = getFragmentManager().findFragmentByTag("gamWinDialog");
                if (dialog != null) {
                    getFragmentManager().beginTransaction().remove(dialog).commit();
                }
                // Banker details are refreshed before the table reset. The reset clears cards,
                // chips, shading, own totals and the betting countdown from the last round.
                updateBankerInfo(res);
                resetGameTable();
                // A visible fragment gets the full sequence: startBetCountdown waits 500 ms, plays
                // the start animation and the deal, and betting opens only when the deal ends.
                // Otherwise startRound shows the cards at once, so betting opens here straight
                // away.
                if (isVisible()) {
                    startBetCountdown(res.getSeconds() * 1000, res);
                } else {
                    waitingText.setVisibility(View.INVISIBLE);
                    startRound(res.getSeconds() * 1000, res);
                    bettingOpen = true;
                }
            } else if (2 == msgType) {//游戏结束
                // GAME_ENDED is broadcast for an end message only while betting is closed. While
                // betting is open, this message changes nothing here.
                if (!bettingOpen) {
                    Intent intent1 = new Intent("GAME_ENDED");
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
                }
            } else if (4 == msgType) {//结果
                if (res.getGameresult() != null) {
                    countdownText.setVisibility(View.GONE);
                    alarmAnimView.setVisibility(View.GONE);
                    // When the fragment is visible but banker card 1 is still hidden, the first
                    // card of the banker and of each hand is set face up from the result. The
                    // other cards are shown face down, so the timed reveals below have cards to
                    // flip. A card value v uses pokerImages[v - 1].
                    if (isVisible() && bankerCard1.getVisibility() == View.INVISIBLE) {
                        bankerCard1.setImageResource(pokerImages[res.getGameresult().getBankercard().getCardsList().get(0) - 1]);
                        bankerCard1.setVisibility(View.VISIBLE);
                        handOneCard1.setImageResource(pokerImages[res.getGameresult().getCard1().getCardsList().get(0) - 1]);
                        handTwoCard1.setImageResource(pokerImages[res.getGameresult().getCard2().getCardsList().get(0) - 1]);
                        handThreeCard1.setImageResource(pokerImages[res.getGameresult().getCard3().getCardsList().get(0) - 1]);
                        handOneCard1.setVisibility(View.VISIBLE);
                        handTwoCard1.setVisibility(View.VISIBLE);
                        handThreeCard1.setVisibility(View.VISIBLE);

                        bankerCard2.setVisibility(View.VISIBLE);
                        handOneCard2.setVisibility(View.VISIBLE);
                        handTwoCard2.setVisibility(View.VISIBLE);
                        handThreeCard2.setVisibility(View.VISIBLE);

                        bankerCard3.setVisibility(View.VISIBLE);
                        handOneCard3.setVisibility(View.VISIBLE);
                        handTwoCard3.setVisibility(View.VISIBLE);
                        handThreeCard3.setVisibility(View.VISIBLE);

                        bankerCard4.setVisibility(View.VISIBLE);
                        handOneCard4.setVisibility(View.VISIBLE);
                        handTwoCard4.setVisibility(View.VISIBLE);
                        handThreeCard4.setVisibility(View.VISIBLE);

                        bankerCard5.setVisibility(View.VISIBLE);
                        handOneCard5.setVisibility(View.VISIBLE);
                        handTwoCard5.setVisibility(View.VISIBLE);
                        handThreeCard5.setVisibility(View.VISIBLE);

                    }
                    // Countdown text for the next round. The six leading characters and a space
                    // fill indices 0 to 6, so the span over indices 7 to 9 covers the number. With
                    // 12 seconds it colours "12"; with 5 seconds it colours "5" and the space
                    // after it.
                    long interval = res.getSeconds() * 1000;
                    if (interval > 0) {
                        resultCountdown = new CountDownTimer(interval, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                SpannableString ss = new SpannableString("游戏即将开始 " + millisUntilFinished / 1000 + " 秒");
                                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#feee0f"));
                                ss.setSpan(colorSpan, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                waitingText.setText(ss);
                            }

                            @Override
                            public void onFinish() {
                                waitingText.setText("游戏即将开始");
                            }
                        }.start();
                    }
                    // The reveal runs on handler delays counted from this message: banker cards at
                    // 1 s, hands one to three at 2, 3 and 4 s, balance and result panels at 5 s,
                    // and close checks at 6 s. The Timer reset follows at 10 s. When banker is 2,
                    // the banker steps are skipped, and the 4 s step marks areas by winchiparea
                    // instead of each hand's win flag.
                    if (res.getBanker() != 2) {
                        if (res.getGameresult() == null) return;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The five banker cards come from positions 0 to 4 of the
                                    // banker card list. Any exception, such as a shorter list or a
                                    // value outside 1 to 54, is printed and ends only this step.
                                    // The later posts still run.
                                    bankerCard1.setImageResource(pokerImages[res.getGameresult().getBankercard().getCardsList().get(0) - 1]);
                                    bankerCard2.setImageResource(pokerImages[res.getGameresult().getBankercard().getCardsList().get(1) - 1]);
                                    bankerCard3.setImageResource(pokerImages[res.getGameresult().getBankercard().getCardsList().get(2) - 1]);
                                    bankerCard4.setImageResource(pokerImages[res.getGameresult().getBankercard().getCardsList().get(3) - 1]);
                                    bankerCard5.setImageResource(pokerImages[res.getGameresult().getBankercard().getCardsList().get(4) - 1]);
                                    // flipCard turns bankerDefaultCard away and bankerCard5 in
                                    // over 400 ms. It shows bankerResultIcon about 200 ms after
                                    // the flip set ends, so the badge image set below is already
                                    // in place when the icon appears.
                                    flipCard(bankerCard5, bankerDefaultCard, bankerResultIcon);
                                    bankerCard1.setVisibility(View.VISIBLE);
                                    bankerCard2.setVisibility(View.VISIBLE);
                                    bankerCard3.setVisibility(View.VISIBLE);
                                    bankerCard4.setVisibility(View.VISIBLE);
                                    bankerDefaultCard.setVisibility(View.VISIBLE);
                                    bankerCard5.setVisibility(View.VISIBLE);
                                    bankerResultIcon.setImageResource(bankerCardResource(res.getGameresult().getBankercard()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // At 5 s the banker's money text is updated. When the own user
                                    // is the banker, the balance text also takes the banker
                                    // result's total. Exceptions in this step are swallowed
                                    // without logging.
                                    if (res.getBankerinfo().getUid() == HiloLiveApplication.getInstance().selfUid) {
                                        balanceText.setText(AppUtils.formatNumber(res.getBankerresult().getTotalvalue()));
                                    }
                                    bankerMoneyText.setText(AppUtils.formatLargeNumber(res.getBankervalue()));
                                } catch (Exception e) {
                                }
                            }
                        }, 5000);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //第一墩
                                handOneCard1.setVisibility(View.VISIBLE);
                                handOneCard2.setVisibility(View.VISIBLE);
                                handOneCard3.setVisibility(View.VISIBLE);
                                handOneCard4.setVisibility(View.VISIBLE);
                                handOneCard5.setVisibility(View.VISIBLE);
                                // Hand one gets five cards from card1's list, with the fifth
                                // flipped in from handOneDefault, followed by the hand's result
                                // badge. The floating amount for area 1 appears only while the
                                // fragment is visible, and only for entries whose area is 1.
                                handOneCard1.setImageResource(pokerImages[res.getGameresult().getCard1().getCardsList().get(0) - 1]);
                                handOneCard2.setImageResource(pokerImages[res.getGameresult().getCard1().getCardsList().get(1) - 1]);
                                handOneCard3.setImageResource(pokerImages[res.getGameresult().getCard1().getCardsList().get(2) - 1]);
                                handOneCard4.setImageResource(pokerImages[res.getGameresult().getCard1().getCardsList().get(3) - 1]);
                                handOneCard5.setImageResource(pokerImages[res.getGameresult().getCard1().getCardsList().get(4) - 1]);
                                flipCard(handOneCard5, handOneDefault, resultIcon1);
                                resultIcon1.setImageResource(playerCardResource(res.getGameresult().getCard1()));
                                if (res.hasResult()) {
                                    for (Protocol.ChipAreaResult signleResult : res.getResult().getArearesultsList()) {
                                        if (signleResult.getArea() == 1 && isVisible()) {
                                            showAreaOutcome(signleResult, resultLayout1, area1Digit1,
                                                    area1Digit2, area1Digit3, area1Digit4, area1Digit5, area1Digit6);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 2000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //第二墩
                                handTwoCard1.setVisibility(View.VISIBLE);
                                handTwoCard2.setVisibility(View.VISIBLE);
                                handTwoCard3.setVisibility(View.VISIBLE);
                                handTwoCard4.setVisibility(View.VISIBLE);
                                handTwoCard5.setVisibility(View.VISIBLE);
                                handTwoCard1.setImageResource(pokerImages[res.getGameresult().getCard2().getCardsList().get(0) - 1]);
                                handTwoCard2.setImageResource(pokerImages[res.getGameresult().getCard2().getCardsList().get(1) - 1]);
                                handTwoCard3.setImageResource(pokerImages[res.getGameresult().getCard2().getCardsList().get(2) - 1]);
                                handTwoCard4.setImageResource(pokerImages[res.getGameresult().getCard2().getCardsList().get(3) - 1]);
                                handTwoCard5.setImageResource(pokerImages[res.getGameresult().getCard2().getCardsList().get(4) - 1]);
                                // Same flip and badge steps as hand one, using card2,
                                // handTwoDefault and resultIcon2.
                                flipCard(handTwoCard5, handTwoDefault, resultIcon2);
                                resultIcon2.setImageResource(playerCardResource(res.getGameresult().getCard2()));
                                if (res.hasResult()) {
                                    for (Protocol.ChipAreaResult signleResult : res.getResult().getArearesultsList()) {
                                        if (signleResult.getArea() == 2 && isVisible()) {
                                            showAreaOutcome(signleResult, resultLayout2, area2Digit1,
                                                    area2Digit2, area2Digit3, area2Digit4, area2Digit5, area2Digit6);
                                        }
                                    }
                                }
                                // Betting closes as the second hand is shown, about 3 s after the
                                // result arrives. The application's roundRunning flag is cleared
                                // at the same time.
                                bettingOpen = false;
                                HiloLiveApplication.getInstance().roundRunning = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //第三墩
                                handThreeCard1.setVisibility(View.VISIBLE);
                                handThreeCard2.setVisibility(View.VISIBLE);
                                handThreeCard3.setVisibility(View.VISIBLE);
                                handThreeCard4.setVisibility(View.VISIBLE);
                                handThreeCard5.setVisibility(View.VISIBLE);
                                // Same pattern for card3, area 3 and resultIcon3. After it, the
                                // areas that did not win are shaded.
                                handThreeCard1.setImageResource(pokerImages[res.getGameresult().getCard3().getCardsList().get(0) - 1]);
                                handThreeCard2.setImageResource(pokerImages[res.getGameresult().getCard3().getCardsList().get(1) - 1]);
                                handThreeCard3.setImageResource(pokerImages[res.getGameresult().getCard3().getCardsList().get(2) - 1]);
                                handThreeCard4.setImageResource(pokerImages[res.getGameresult().getCard3().getCardsList().get(3) - 1]);
                                handThreeCard5.setImageResource(pokerImages[res.getGameresult().getCard3().getCardsList().get(4) - 1]);
                                flipCard(handThreeCard5, handThreeDefault, resultIcon3);
                                resultIcon3.setImageResource(playerCardResource(res.getGameresult().getCard3()));
                                if (res.hasResult()) {
                                    for (Protocol.ChipAreaResult signleResult : res.getResult().getArearesultsList()) {
                                        if (signleResult.getArea() == 3 && isVisible()) {
                                            showAreaOutcome(signleResult, resultLayout3, area3Digit1,
                                                    area3Digit2, area3Digit3, area3Digit4, area3Digit5, area3Digit6);
                                        }
                                    }
                                }
                                // Each hand whose win field is 0 gets its area covered by its
                                // shadow view. With banker 2, winchiparea picks one area instead.
                                // For 2, for example, area 2 gets the half-transparent background
                                // and areas 1 and 3 are shaded. A value outside 1 to 3 changes
                                // nothing.
                                if (res.getBanker() != 2) {
                                    if (res.getGameresult().getCard1().getWin() == 0) {
                                        areaShadow1.setVisibility(View.VISIBLE);
                                    }
                                    if (res.getGameresult().getCard2().getWin() == 0) {
                                        areaShadow2.setVisibility(View.VISIBLE);
                                    }
                                    if (res.getGameresult().getCard3().getWin() == 0) {
                                        areaShadow3.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    int winchiparea = res.getGameresult().getWinchiparea();
                                    if (1 == winchiparea) {
                                        areaHighlight1.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                                        areaShadow2.setVisibility(View.VISIBLE);
                                        areaShadow3.setVisibility(View.VISIBLE);
                                    }
                                    if (2 == winchiparea) {
                                        areaHighlight2.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                                        areaShadow1.setVisibility(View.VISIBLE);
                                        areaShadow3.setVisibility(View.VISIBLE);

                                    }
                                    if (3 == winchiparea) {
                                        areaHighlight3.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                                        areaShadow1.setVisibility(View.VISIBLE);
                                        areaShadow2.setVisibility(View.VISIBLE);
                                    }
                                }

                            } catch (Exception e) {
                            }
                        }
                    }, 4000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The result's totalvalue replaces the stored diamond balance outright
                            // rather than being added to it. The balance text then follows the new
                            // value.
                            if (res.hasResult()) {
                                Protocol.ChipResult getResult = res.getResult();
                                HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder()
                                        .setDiamond(getResult.getTotalvalue())
                                        .build();
                                balanceText.setText(AppUtils.formatNumber(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
                                // A win is counted for daily tasks through updateWinTask. The win
                                // panel with gifts appears only for a user who is neither the
                                // anchor nor the banker, and only while VideoActivity's gift
                                // selector is not visible.
                                if (getResult.getChipresult() == 1) {//存在赢的数据
                                    updateWinTask(res);
                                    if ((!HiloLiveApplication.getInstance().isAnchor) && HiloLiveApplication.getInstance().selfUid != res.getBankerinfo().getUid()) {
                                        if (!((VideoActivity) getActivity()).giftSelectorFragment.isVisible()) {
                                            winMoneyText.setText("本家 +" + AppUtils.formatCount(getResult.getWinvalue()));
                                            Protocol.ChipResult bankerResult = res.getBankerresult();
                                            if (bankerResult.getChipresult() == 1) {
                                                // The banker line takes its sign from the banker's
                                                // own chipresult. A chipresult of 1 shows the value
                                                // plainly, and anything else prefixes a minus.
                                                winBankerText.setText("庄家 " + AppUtils.formatCount(bankerResult.getWinvalue()));
                                            } else {
                                                winBankerText.setText("庄家 -" + AppUtils.formatCount(bankerResult.getWinvalue()));
                                            }
                                            // GiftAdapter is filled from AppUtils.getGiftList for
                                            // the win value. The three-column grid, the spacing
                                            // decoration and both button listeners are set up only
                                            // on this first creation, so repeats never stack
                                            // decorations or listeners.
                                            if (giftAdapter == null) {
                                                giftAdapter = new GiftAdapter(AppUtils.getGiftList(getResult.getWinvalue()));
                                                GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
                                                winRecycler.setLayoutManager(manager);
                                                winRecycler.setAdapter(giftAdapter);
                                                winRecycler.addItemDecoration(new SpaceItemDecoration(10));
                                                sendGiftButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        GiftEntity selectedGift = giftAdapter.getSelectedGift();
                                                        // Sending needs both a selected gift and a channel.
                                                        // The gift-count message goes out with a count of 1,
                                                        // and GIVE_A_REWARD carries the gift's file name.
                                                        // The panel closes on every tap, whether or not
                                                        // anything was sent.
                                                        if (selectedGift != null && HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                                                            MessageLite msg = MessageBuilder.getInstance().buildGiftCountMessage(HiloLiveApplication.getInstance().currentRoomId, selectedGift.getType(), 1);
                                                            HiloLiveApplication.getInstance().sendMessage(msg, false);

                                                            Intent intent = new Intent("GIVE_A_REWARD");
                                                            intent.putExtra("idRes", AppUtils.getGiftFileName(selectedGift.getPic()));
                                                            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                                                        }
                                                        winContainer.setVisibility(View.GONE);
                                                    }
                                                });
                                                winCloseButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        winContainer.setVisibility(View.GONE);
                                                    }
                                                });
                                            } else {
                                                giftAdapter.setGifts(AppUtils.getGiftList(getResult.getWinvalue()));
                                            }
                                            // This hide runs on a new Handler, not the handler
                                            // field, so onDestroy's removeCallbacksAndMessages
                                            // does not cancel it.
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    winContainer.setVisibility(View.GONE);
                                                }
                                            }, 8000);
                                            winContainer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    long payout = 0;
                                    for (Long areaTotal : areaChipTotals.values()) {
                                        payout += areaTotal;
                                    }
                                }
                            }
                            // The anchor, or the user who is banker, sees the ranking dialog when
                            // the message lists at least one winner or loser. Any dialog with the
                            // same tag is removed in the same transaction. That transaction is put
                            // on the back stack before the new dialog is shown with it.
                            if (((HiloLiveApplication.getInstance().isAnchor || (HiloLiveApplication.getInstance().selfUid == res.getBankerinfo().getUid())) && (res.getUserwinsList().size() > 0 || res.getUserlosesList().size() > 0))) {
                                try {
                                    FragmentManager fm = getFragmentManager();
                                    FragmentTransaction transaction = fm.beginTransaction();
                                    Fragment dialog = getFragmentManager().findFragmentByTag("gameChipRankDialog");
                                    if (dialog != null) {
                                        transaction.remove(dialog);
                                    }
                                    transaction.addToBackStack(null);
                                    GameChipRankDialog myDialog = new GameChipRankDialog();
                                    res.getUserwinsList();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("banker", res.getBankerresult());
                                    bundle.putSerializable("bankerInfo", res.getBankerinfo());
                                    bundle.putSerializable("userWin", (Serializable) res.getUserwinsList());
                                    bundle.putSerializable("userLose", (Serializable) res.getUserlosesList());
                                    myDialog.setArguments(bundle);
                                    myDialog.show(transaction, "gameChipRankDialog");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (res.hasResult() && res.getResult().getChipresult() != 1
                                    || !res.hasResult() && !HiloLiveApplication.getInstance().isAnchor) {
                                try {
                                    if (!((VideoActivity) getActivity()).giftSelectorFragment.isVisible()) {
                                        if (res.hasResult()) {
                                            if (res.getResult().getChipresult() == 1) {
                                                lostSelfText.setText("" + AppUtils.formatNumber(res.getResult().getWinvalue()));
                                            } else {
                                                lostSelfText.setText("-" + AppUtils.formatNumber(res.getResult().getWinvalue()));
                                            }
                                        } else {
                                            // Without a result the own line shows 0. The banker
                                            // line below is still filled from bankerresult.
                                            lostSelfText.setText("0");
                                        }
                                        if (res.getBankerresult().getChipresult() == 1) {
                                            lostBankerText.setText("" + AppUtils.formatNumber(res.getBankerresult().getWinvalue()));
                                        } else {
                                            lostBankerText.setText("-" + AppUtils.formatNumber(res.getBankerresult().getWinvalue()));
                                        }
                                        // The loss panel hides after 3 s. This also runs on a new
                                        // Handler, so onDestroy does not cancel it.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                lostContainer.setVisibility(View.GONE);
                                            }
                                        }, 3000);
                                        lostContainer.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    Log.e("rrt", "exception js");
                                }
                            }
                        }
                    }, 5000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // At 6 s, application-wide flags decide whether to leave. gameClosePending
                            // sends GAME_CLOSED and liveClosePending sends LIVE_CLOSED. Both can be sent.
                            if (HiloLiveApplication.getInstance().gameClosePending) {
                                Intent intent = new Intent("GAME_CLOSED");
                                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                            }
                            if (HiloLiveApplication.getInstance().liveClosePending) {
                                Intent intent = new Intent("LIVE_CLOSED");
                                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                            }
                        }
                    }, 6000);
                    // Replaces the Timer that onStop cancelled, since scheduling on a cancelled
                    // Timer throws IllegalStateException.
                    if (timerStopped) {
                        resultTimer = new Timer(true);
                        timerStopped = false;
                    }
                    // The TimerTask runs on the Timer's background thread, so the reset moves to
                    // the UI thread. Once the fragment is detached, getActivity() returns null;
                    // the resulting exception is printed and the reset and GAME_ENDED broadcast
                    // are skipped.
                    resultTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetGameTable();
                                        updateBankerInfo(res);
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
            } else if (3 == msgType) {//信息
                // Each ChipInfo carries an area's new total. That area's total text is made
                // visible and set to the formatted value.
                for (Protocol.ChipInfo signleChip : res.getChipinfosList()) {
                    if (1 == signleChip.getChiparea()) {
                        totalChipText1.setVisibility(View.VISIBLE);
                    } else if (2 == signleChip.getChiparea()) {
                        totalChipText2.setVisibility(View.VISIBLE);
                    } else if (3 == signleChip.getChiparea()) {
                        totalChipText3.setVisibility(View.VISIBLE);
                    }
                    totalChipTexts.get(signleChip.getChiparea()).setText(AppUtils.formatCount(signleChip.getChipvalue()));
                }
                // Only the first UserChipInfo in the message is used. Chips from other users are
                // placed through pickRandomChipSpot and animateChipFly. Chips from the own uid are
                // not drawn here, because placeBet draws those when the user taps. Any area other
                // than 1 or 2 goes to area 3.
                Protocol.UserChipInfo userChipInfo = res.getUserchips(0);
                if (userChipInfo.getUid() != HiloLiveApplication.getInstance().selfUid) {
                    if (userChipInfo.getChiparea() == 1) {
                        pickRandomChipSpot(chipInArea1);
                        animateChipFly(chipInArea1, userChipInfo.getChipvalue());
                    } else if (userChipInfo.getChiparea() == 2) {
                        pickRandomChipSpot(chipInArea2);
                        animateChipFly(chipInArea2, userChipInfo.getChipvalue());
                    } else {
                        pickRandomChipSpot(chipInArea3);
                        animateChipFly(chipInArea3, userChipInfo.getChipvalue());
                    }
                }

            } else if (5 == res.getMsgtype()) {//游戏中
                Log.i("rrt", "Game_gameing");
                // Joining a round that is already taking bets: betting opens at once, and the
                // table is rebuilt from the message instead of being animated.
                bettingOpen = true;
                updateBankerInfo(res);
                try {
                    final long interval = res.getSeconds() * 1000;
                    if (interval > 0) {
                        gameStartTimer = new CountDownTimer(interval, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                countdownText.setText("" + millisUntilFinished / 1000);
                                //倒计时第5秒的时候播放倒计时动画
                                if ((interval / 1000) >= 5 && (millisUntilFinished / 1000) == 5) {
                                    countdownText.setBackgroundResource(0);
                                    alarmAnimView.setVisibility(View.VISIBLE);
                                    alarmAnimView.clearAnimation();
                                    alarmAnimView.playAnimation();
                                }
                            }

                            @Override
                            public void onFinish() {
                                countdownText.setText("0");
                                countdownText.setVisibility(View.INVISIBLE);
                                countdownText.setBackgroundResource(R.mipmap.bg_bull_countdown);
                                alarmAnimView.setVisibility(View.INVISIBLE);
                            }
                        }.start();
                        // The first value is written before the first tick, so the text is correct
                        // from the start. For example, 12000 ms shows 12.
                        countdownText.setText("" + interval / 1000);
                        countdownText.setVisibility(View.VISIBLE);
                        alarmAnimView.setVisibility(View.INVISIBLE);
                        //显示庄牌
                        if (res.getBanker() != 2) {
                            bankerCard1.setImageResource(pokerImages[res.getGameinit().getBankercard() - 1]);
                            bankerCard1.setVisibility(View.VISIBLE);
                            bankerCard2.setVisibility(View.VISIBLE);
                            bankerCard3.setVisibility(View.VISIBLE);
                            bankerCard4.setVisibility(View.VISIBLE);
                            bankerCard5.setVisibility(View.VISIBLE);
                        }
                        //显示玩家牌
                        handOneCard1.setImageResource(pokerImages[res.getGameinit().getCard1() - 1]);
                        handTwoCard1.setImageResource(pokerImages[res.getGameinit().getCard2() - 1]);
                        handThreeCard1.setImageResource(pokerImages[res.getGameinit().getCard3() - 1]);
                        handOneCard1.setVisibility(View.VISIBLE);
                        handOneCard2.setVisibility(View.VISIBLE);
                        handOneCard3.setVisibility(View.VISIBLE);
                        handOneCard4.setVisibility(View.VISIBLE);
                        handOneCard5.setVisibility(View.VISIBLE);
                        handTwoCard1.setVisibility(View.VISIBLE);
                        handTwoCard2.setVisibility(View.VISIBLE);
                        handTwoCard3.setVisibility(View.VISIBLE);
                        handTwoCard4.setVisibility(View.VISIBLE);
                        handTwoCard5.setVisibility(View.VISIBLE);
                        handThreeCard1.setVisibility(View.VISIBLE);
                        handThreeCard2.setVisibility(View.VISIBLE);
                        handThreeCard3.setVisibility(View.VISIBLE);
                        handThreeCard4.setVisibility(View.VISIBLE);
                        handThreeCard5.setVisibility(View.VISIBLE);
                    }
                    //显示下注值
                    for (Protocol.ChipInfo signleChip : res.getChipinfosList()) {
                        Log.d("NOTIFY_CHIP", signleChip.getChiparea() + " " + signleChip.getChipvalue());
                        totalChipTexts.get(signleChip.getChiparea()).setVisibility(View.VISIBLE);
                        long value = signleChip.getChipvalue();
                        totalChipTexts.get(signleChip.getChiparea()).setText(AppUtils.formatCount(signleChip.getChipvalue()));
                        showChipStacks(value, signleChip.getChiparea());
                    }
                    // Own totals per area are taken from the message and written into
                    // areaChipTotals. Later chipUpdateReceiver additions start from these values.
                    for (Protocol.UserChipInfo userChipInfo : res.getUserchipsList()) {
                        long chip = userChipInfo.getChiptotal();
                        areaChipTotals.put(userChipInfo.getChiparea(), chip);
                        myChipTexts.get(userChipInfo.getChiparea()).setText(AppUtils.formatCount(chip));
                        myChipTexts.get(userChipInfo.getChiparea()).setVisibility(View.VISIBLE);
                    }
                    waitingText.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (6 == res.getMsgtype()) {//等待游戏开始

                // Waiting between rounds: betting closes, and any running waiting countdown is
                // cancelled and replaced by one for this message's seconds.
                bettingOpen = false;
                long interval = res.getSeconds() * 1000;
                if (interval > 0) {
                    if (resultCountdown != null) {
                        resultCountdown.cancel();
                    }
                    resultCountdown = new CountDownTimer(interval, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            SpannableString ss = new SpannableString("游戏即将开始 " + millisUntilFinished / 1000 + " 秒");
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#feee0f"));
                            ss.setSpan(colorSpan, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            waitingText.setText(ss);
                        }

                        @Override
                        public void onFinish() {
                            waitingText.setText("游戏即将开始");
                        }
                    }.start();
                }
                // Banker details are updated first, then resetGameTable runs, which itself shows
                // waitingText.
                updateBankerInfo(res);
                resetGameTable();
                waitingText.setVisibility(View.VISIBLE);
            } else if (8 == res.getMsgtype()) {
                // Type 8 only shows a toast. Type 7 is accepted and does nothing.
                ToastUtils.show("下局切换游戏", R.mipmap.toast_icon_info);
            } else if (7 == res.getMsgtype()) {

            }
        }
    };
    /**
     * Card images for values 1 to 54. Value v is shown as pokerImages[v - 1], so 1 maps to p1 and
     * 54 to p54; any other value throws ArrayIndexOutOfBoundsException.
     */
    private int[] pokerImages = {
            R.mipmap.p1, R.mipmap.p2, R.mipmap.p3, R.mipmap.p4, R.mipmap.p5,
            R.mipmap.p6, R.mipmap.p7, R.mipmap.p8, R.mipmap.p9, R.mipmap.p10,
            R.mipmap.p11, R.mipmap.p12, R.mipmap.p13, R.mipmap.p14, R.mipmap.p15,
            R.mipmap.p16, R.mipmap.p17, R.mipmap.p18, R.mipmap.p19, R.mipmap.p20,
            R.mipmap.p21, R.mipmap.p22, R.mipmap.p23, R.mipmap.p24, R.mipmap.p25,
            R.mipmap.p26, R.mipmap.p27, R.mipmap.p28, R.mipmap.p29, R.mipmap.p30,
            R.mipmap.p31, R.mipmap.p32, R.mipmap.p33, R.mipmap.p34, R.mipmap.p35,
            R.mipmap.p36, R.mipmap.p37, R.mipmap.p38, R.mipmap.p39, R.mipmap.p40,
            R.mipmap.p41, R.mipmap.p42, R.mipmap.p43, R.mipmap.p44, R.mipmap.p45,
            R.mipmap.p46, R.mipmap.p47, R.mipmap.p48, R.mipmap.p49, R.mipmap.p50,
            R.mipmap.p51, R.mipmap.p52, R.mipmap.p53, R.mipmap.p54
    };
    /**
     * Handler bound to the looper of the thread that constructs the fragment. All timed result
     * steps are posted here, and onDestroy removes everything still pending on it.
     */
    Handler handler = new Handler();

    /**
     * Inflates the table, binds the views, installs click handlers and fills the area maps that
     * receivers later look up by area number. It runs before onActivityCreated registers the game
     * receivers, so the maps are ready when messages arrive. On the first creation only, it may
     * start the current round from a notification cached in the application singleton.
     */
    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cow_games_comb, container, false);
        rootView.setSaveEnabled(false);
        chipAnimArea = (RelativeLayout) rootView.findViewById(R.id.chip_anim_area);
        gameToast = (TextView) rootView.findViewById(R.id.game_toast);
        //结果牌
        bankerCard1 = (ImageView) rootView.findViewById(R.id.card1_result);
        bankerCard2 = (ImageView) rootView.findViewById(R.id.card2_result);
        bankerCard3 = (ImageView) rootView.findViewById(R.id.card3_result);
        bankerCard4 = (ImageView) rootView.findViewById(R.id.card4_result);
        bankerCard5 = (ImageView) rootView.findViewById(R.id.card5_result);
        bankerDefaultCard = (ImageView) rootView.findViewById(R.id.card5_default);
        bankerResultIcon = (ImageView) rootView.findViewById(R.id.iv_result);
        bankerAvatar = (ImageView) rootView.findViewById(R.id.iv_banker);
        bankerNameText = (TextView) rootView.findViewById(R.id.tv_banker_name);
        bankerMoneyText = (TextView) rootView.findViewById(R.id.tv_banker_money);
        bankerNameLayout = rootView.findViewById(R.id.ll_avator_name);
        bankerMoneyLayout = rootView.findViewById(R.id.ll_money);
        // Tapping the banker money sends a type-one game result request for the current room and
        // game. It is sent only when getOrConnectChannel yields a channel.
        bankerMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildGameResultTypeOneMessage(HiloLiveApplication.getInstance().currentRoomId, HiloLiveApplication.getInstance().currentGameId), false);
                }
            }
        });
        // The banker list request uses a fixed game id of 4 rather than currentGameId.
        upBankerButton = (ImageView) rootView.findViewById(R.id.btn_up_banker);
        upBankerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildGameResultTypeTwoMessage(HiloLiveApplication.getInstance().currentRoomId, 4), false);
                }
            }
        });
        // Passes the banker's uid to VideoActivity.sendToUser, except for uid 10010, which
        // updateBankerInfo treats as the system banker.
        bankerAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bankerInfo != null && bankerInfo.getUid() != 10010) {
                    ((VideoActivity) getActivity()).sendToUser(bankerInfo.getUid());
                }

            }
        });
        //结果牌
        handOneCard1 = (ImageView) rootView.findViewById(R.id.card11_result);
        handOneCard2 = (ImageView) rootView.findViewById(R.id.card12_result);
        handOneCard3 = (ImageView) rootView.findViewById(R.id.card13_result);
        handOneCard4 = (ImageView) rootView.findViewById(R.id.card14_result);
        handOneCard5 = (ImageView) rootView.findViewById(R.id.card15_result);
        handOneDefault = (ImageView) rootView.findViewById(R.id.card15_default);

        handTwoCard1 = (ImageView) rootView.findViewById(R.id.card21_result);
        handTwoCard2 = (ImageView) rootView.findViewById(R.id.card22_result);
        handTwoCard3 = (ImageView) rootView.findViewById(R.id.card23_result);
        handTwoCard4 = (ImageView) rootView.findViewById(R.id.card24_result);
        handTwoCard5 = (ImageView) rootView.findViewById(R.id.card25_result);
        handTwoDefault = (ImageView) rootView.findViewById(R.id.card25_default);

        handThreeCard1 = (ImageView) rootView.findViewById(R.id.card31_result);
        handThreeCard2 = (ImageView) rootView.findViewById(R.id.card32_result);
        handThreeCard3 = (ImageView) rootView.findViewById(R.id.card33_result);
        handThreeCard4 = (ImageView) rootView.findViewById(R.id.card34_result);
        handThreeCard5 = (ImageView) rootView.findViewById(R.id.card35_result);
        handThreeDefault = (ImageView) rootView.findViewById(R.id.card35_default);

        // areaHighlight views get the half-transparent background for a winning area. areaShadow
        // views below cover areas that did not win. resetGameTable clears both.
        areaHighlight1 = (RelativeLayout) rootView.findViewById(R.id.card1);
        areaHighlight2 = (RelativeLayout) rootView.findViewById(R.id.card2);
        areaHighlight3 = (RelativeLayout) rootView.findViewById(R.id.card3);
        //chip投注区域
        chipInArea1 = (RelativeLayout) rootView.findViewById(R.id.chipin_1);
        chipInArea2 = (RelativeLayout) rootView.findViewById(R.id.chipin_2);
        chipInArea3 = (RelativeLayout) rootView.findViewById(R.id.chipin_3);
        areaShadow1 = rootView.findViewById(R.id.shadow_1);
        areaShadow2 = rootView.findViewById(R.id.shadow_2);
        areaShadow3 = rootView.findViewById(R.id.shadow_3);
        resultIcon1 = (ImageView) rootView.findViewById(R.id.iv_result1);
        resultIcon2 = (ImageView) rootView.findViewById(R.id.iv_result2);
        resultIcon3 = (ImageView) rootView.findViewById(R.id.iv_result3);
        myChipText1 = (StrokeTextView) rootView.findViewById(R.id.chipin_1_my);
        myChipText2 = (StrokeTextView) rootView.findViewById(R.id.chipin_2_my);
        myChipText3 = (StrokeTextView) rootView.findViewById(R.id.chipin_3_my);
        totalChipText1 = (StrokeTextView) rootView.findViewById(R.id.chipin_1_total);
        totalChipText2 = (StrokeTextView) rootView.findViewById(R.id.chipin_2_total);
        totalChipText3 = (StrokeTextView) rootView.findViewById(R.id.chipin_3_total);
        waitingText = (TextView) rootView.findViewById(R.id.sanggong_penddingtobegin_txt);

        // Own and total stake texts start at 0 and visible. resetGameTable sets the texts back to
        // 0 each round.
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
        // The countdown stays hidden until a round starts one of its timers.
        countdownText = (TextView) rootView.findViewById(R.id.timecounter);
        countdownText.setVisibility(View.INVISIBLE);

        chipInArea1.setOnClickListener(this);
        chipInArea2.setOnClickListener(this);
        chipInArea3.setOnClickListener(this);
        // These maps take an area number to its views. Receivers and msgtype branches look views
        // up by area 1 to 3, so any other area number finds no view.
        myChipTexts.put(1, myChipText1);
        myChipTexts.put(2, myChipText2);
        myChipTexts.put(3, myChipText3);
        totalChipTexts.put(1, totalChipText1);
        totalChipTexts.put(2, totalChipText2);
        totalChipTexts.put(3, totalChipText3);
        // Seeds each own total with 0 so chipUpdateReceiver can unbox the current value. For area
        // 2 and a 1,000 chip, the stored total then becomes 1,000.
        areaChipTotals.put(1, 0l);
        areaChipTotals.put(2, 0l);
        areaChipTotals.put(3, 0l);
        //结果
        resultLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_result1);
        resultLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_result2);
        resultLayout3 = (LinearLayout) rootView.findViewById(R.id.ll_result3);
        area1Digit1 = (ImageView) rootView.findViewById(R.id.iv_result_1a);
        area1Digit2 = (ImageView) rootView.findViewById(R.id.iv_result_1b);
        area1Digit3 = (ImageView) rootView.findViewById(R.id.iv_result_1c);
        area1Digit4 = (ImageView) rootView.findViewById(R.id.iv_result_1d);
        area1Digit5 = (ImageView) rootView.findViewById(R.id.iv_result_1e);
        area1Digit6 = (ImageView) rootView.findViewById(R.id.iv_result_1f);
        area2Digit1 = (ImageView) rootView.findViewById(R.id.iv_result_2a);
        area2Digit2 = (ImageView) rootView.findViewById(R.id.iv_result_2b);
        area2Digit3 = (ImageView) rootView.findViewById(R.id.iv_result_2c);
        area2Digit4 = (ImageView) rootView.findViewById(R.id.iv_result_2d);
        area2Digit5 = (ImageView) rootView.findViewById(R.id.iv_result_2e);
        area2Digit6 = (ImageView) rootView.findViewById(R.id.iv_result_2f);
        area3Digit1 = (ImageView) rootView.findViewById(R.id.iv_result_3a);
        area3Digit2 = (ImageView) rootView.findViewById(R.id.iv_result_3b);
        area3Digit3 = (ImageView) rootView.findViewById(R.id.iv_result_3c);
        area3Digit4 = (ImageView) rootView.findViewById(R.id.iv_result_3d);
        area3Digit5 = (ImageView) rootView.findViewById(R.id.iv_result_3e);
        area3Digit6 = (ImageView) rootView.findViewById(R.id.iv_result_3f);
        balanceText = (TextView) rootView.findViewById(R.id.sangsong_balance);
        gameHistoryButton = (ImageView) rootView.findViewById(R.id.game_his_btn);
        billingText = (TextView) rootView.findViewById(R.id.sangsong_billing);
        diamondIcon = (ImageView) rootView.findViewById(R.id.room_bottom_diamond);

        gameHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildGameResultMessage(HiloLiveApplication.getInstance().currentRoomId, HiloLiveApplication.getInstance().currentGameId), false);
                }
            }
        });
        // The billing text opens PayActivityNew with the tab extra set to 0.
        billingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PayActivityNew.class);
                intent.putExtra("tab", 0);
                startActivity(intent);
            }
        });
        // selfUserInfo is read here without a null check, so the application singleton has to hold
        // it before this view is created. A balance of 0 leaves the layout's own text in place.
        if (HiloLiveApplication.getInstance().selfUserInfo.getDiamond() != 0) {
            balanceText.setText(AppUtils.formatNumber(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
        }
        chipList = (RecyclerView) rootView.findViewById(R.id.chip_num_list);
        chipList.setHasFixedSize(true);

        chipListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        chipList.setLayoutManager(chipListLayoutManager);

        // ChipNumListAdapter receives the hosting activity cast to VideoActivity, so this fragment
        // has to be attached to that activity.
        chipAdapter = new ChipNumListAdapter((VideoActivity) getActivity(), buildChipItems());
        chipList.setAdapter(chipAdapter);
        startAnimView = (LottieAnimationView) rootView.findViewById(R.id.anim_view);
        alarmAnimView = (LottieAnimationView) rootView.findViewById(R.id.anim_alarm);
        // The Lottie start animation looks up its images under the assets folder images/.
        startAnimView.setImageAssetsFolder("images/");
        //扑克牌
        pokerCard1 = (ImageView) rootView.findViewById(R.id.iv_poker1);
        pokerCard2 = (ImageView) rootView.findViewById(R.id.iv_poker2);
        pokerCard2 = (ImageView) rootView.findViewById(R.id.iv_poker2);
        pokerCard3 = (ImageView) rootView.findViewById(R.id.iv_poker3);
        pokerCard4 = (ImageView) rootView.findViewById(R.id.iv_poker4);
        pokerCard5 = (ImageView) rootView.findViewById(R.id.iv_poker5);
        // On the first creation only: if the arguments name the cow room and the cached
        // notification is a start (type 1), the round starts here with the deal animation. The
        // cached seconds are used as they are, with no allowance for time passed since that
        // notification arrived.
        if (!argsChecked) {
            if (this.getArguments() != null) {
                String roomType = this.getArguments().getString("res");
                Protocol.GameMsgNotify notify = HiloLiveApplication.getInstance().gameMsgNotify;
                if (notify != null && notify.getMsgtype() == 1 && roomType.equals("cow")) {
                    gameStarted = true;
                    updateBankerInfo(notify);
                    startBetCountdown(notify.getSeconds() * 1000, notify);
                }
            }
            argsChecked = true;
        }


        // Loss panel and win panel views. The 5 s result step fills them, shows them and hides
        // them again on timers.
        lostContainer = (LinearLayout) rootView.findViewById(R.id.lost_container);
        lostSelfText = (TextView) rootView.findViewById(R.id.lost_myself);
        lostBankerText = (TextView) rootView.findViewById(R.id.lost_banker);


        winContainer = (LinearLayout) rootView.findViewById(R.id.game_win_container);
        winMoneyText = (TextView) rootView.findViewById(R.id.win_money);
        winBankerText = (TextView) rootView.findViewById(R.id.win_banker_money);
        sendGiftButton = (Button) rootView.findViewById(R.id.win_send_gift);
        winCloseButton = (ImageView) rootView.findViewById(R.id.win_close);
        winRecycler = (RecyclerView) rootView.findViewById(R.id.win_recycler);
        return rootView;
    }

    /**
     * Five denominations from 100 to 1,000,000, with the first one preselected. chipResource and
     * placeBet map exactly these values to the same icons.
     */
    private List<ChipItem> buildChipItems() {
        final List<ChipItem> chips = new ArrayList<>();
        chips.add(new ChipItem(100, "100", R.mipmap.icon_chip_0_normal, true));
        chips.add(new ChipItem(1000, "1k", R.mipmap.icon_chip_1_normal, false));
        chips.add(new ChipItem(10000, "10k", R.mipmap.icon_chip_2_normal, false));
        chips.add(new ChipItem(100000, "100K", R.mipmap.icon_chip_3_normal, false));
        chips.add(new ChipItem(1000000, "1000K", R.mipmap.icon_chip_4_normal, false));
        return chips;
    }

    /**
     * Registers the five game receivers once the activity exists. The balance, history and
     * chip-failure receivers are registered in onResume instead.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("COW_GAME_MESSAGE_NOTIFY");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(gameMessageReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("UPDATE_MY_HILO_CHIP_INFO");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(chipUpdateReceiver, filter1);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("COW_UP_DOWN_BANKER");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(bankerUpDownReceiver, filter2);
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("COW_BANKER_HISTORY");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(bankerHistoryReceiver, filter3);
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("COW_BANKER_UP_LIST");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(bankerUpListReceiver, filter4);
        receiversRegistered = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Refreshes the balance and registers the three receivers that live only while resumed. The
     * five game receivers are registered again only after onPause has cleared receiversRegistered.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (HiloLiveApplication.getInstance().selfUserInfo.getDiamond() != 0) {
            balanceText.setText(AppUtils.formatNumber(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("BALANCE_CHANGE");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(balanceReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("GAME_HIS");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(gameHistoryReceiver, filter1);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("CHIP_FAILED");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(chipFailedReceiver, filter2);
        // This stores the diamond icon's window x and y in the application's diamondIconX and
        // diamondIconY fields. Before the first layout pass both read 0.
        int[] location = new int[]{0, 0};
        diamondIcon.getLocationInWindow(location);
        HiloLiveApplication.getInstance().diamondIconX = location[0];
        HiloLiveApplication.getInstance().diamondIconY = location[1];
        if (!receiversRegistered) {
            IntentFilter filter3 = new IntentFilter();
            filter3.addAction("COW_GAME_MESSAGE_NOTIFY");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(gameMessageReceiver, filter3);
            IntentFilter filter4 = new IntentFilter();
            filter4.addAction("UPDATE_MY_HILO_CHIP_INFO");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(chipUpdateReceiver, filter4);
            IntentFilter filter5 = new IntentFilter();
            filter5.addAction("COW_UP_DOWN_BANKER");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(bankerUpDownReceiver, filter5);
            IntentFilter filter6 = new IntentFilter();
            filter6.addAction("COW_BANKER_HISTORY");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(bankerHistoryReceiver, filter6);
            IntentFilter filter7 = new IntentFilter();
            filter7.addAction("COW_BANKER_UP_LIST");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(bankerUpListReceiver, filter7);
        }
    }

    /**
     * Unregisters all eight receivers, so no game message is handled while paused, and then
     * removes every chip view. After resuming, the table can stay out of date until the next game
     * message arrives.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(gameMessageReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(chipUpdateReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(bankerUpDownReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(bankerUpListReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(bankerHistoryReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(balanceReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(gameHistoryReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(chipFailedReceiver);
        clearChipAreas();
        receiversRegistered = false;
    }

    /**
     * Clears the chip stacks in the three areas and every flying or landed chip in chipAnimArea.
     */
    private void clearChipAreas() {
        chipInArea1.removeAllViews();
        chipInArea2.removeAllViews();
        chipInArea3.removeAllViews();
        chipAnimArea.removeAllViews();
    }


    /**
     * Stops the betting countdown and the reset Timer, and timerStopped tells the next result to
     * build a new Timer. Handler posts are left to run until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (gameStartTimer != null) {
            gameStartTimer.cancel();
        }
        resultTimer.cancel();
        timerStopped = true;
    }

    /**
     * A null token removes every pending callback and message, so no timed result step posted on
     * handler touches the views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called for start, in-game and waiting messages, on the first creation, and by the reset 10 s
     * after a result. The banker panel therefore follows every such message whose banker value is
     * not 3.
     */
    private void updateBankerInfo(Protocol.GameMsgNotify res) {
        // updateBankerInfo: Banker mode 3 leaves the banker display unchanged. Mode 5 also shows a
        // toast with the new banker's name. bankerUid is set to the banker's uid.
        if (res.getBanker() != 3) {
            bankerInfo = res.getBankerinfo();
            HiloLiveApplication.getInstance().bankerUid = bankerInfo.getUid();
            bankerNameLayout.setVisibility(View.VISIBLE);
            bankerMoneyLayout.setVisibility(View.VISIBLE);
            if (res.getBanker() == 5) {
                ToastUtils.show("庄家已换为" + bankerInfo.getNickname().toStringUtf8(), R.mipmap.toast_icon_info);
            }
            if (bankerInfo.getUid() == 10010) {//system banker
                AppUtils.loadAvatar(getActivity(), bankerAvatar, bankerInfo.getHeadurl(), R.mipmap.banker_head);
            } else {
                AppUtils.loadAvatar(getActivity(), bankerAvatar, bankerInfo.getHeadurl(), R.drawable.face);
            }
            bankerNameText.setText("" + bankerInfo.getNickname().toStringUtf8());
            bankerMoneyText.setText(AppUtils.formatCount(res.getBankervalue()));
        }
    }

    /**
     * Draws a stack of chips for an area total by splitting it into denominations from 1,000,000
     * down to 100; any remainder below 100 is not drawn. For example, 2,350,400 gives 2 + 3 + 5 +
     * 0 + 4 = 14 chip views. chipArea has to be 1 to 3, or target stays null. Large totals add one
     * view per million, so 50,000,000 adds 50.
     */
    private void showChipStacks(long value, int chipArea) {
        RelativeLayout target = null;
        if (chipArea == 1) {
            target = chipInArea1;
        } else if (chipArea == 2) {
            target = chipInArea2;
        } else if (chipArea == 3) {
            target = chipInArea3;
        }
        long million = value / 1000000;
        long hundredThousand = (value % 1000000) / 100000;
        long tenThounds = (value % 100000) / 10000;
        long thousands = (value % 10000) / 1000;
        long hundreds = (value % 1000) / 100;
        if (million > 0) {//1M
            for (int i = 0; i < million; i++)
                addChipView(target, 1000000);
        }

        if (hundredThousand > 0) {//100K
            for (int i = 0; i < hundredThousand; i++)
                addChipView(target, 100000);
        }

        if (tenThounds > 0) {//10K
            for (int i = 0; i < tenThounds; i++)
                addChipView(target, 10000);
        }
        if (thousands > 0) {//1K
            for (int i = 0; i < thousands; i++)
                addChipView(target, 1000);
        }
        if (hundreds > 0) {//100
            for (int i = 0; i < hundreds; i++)
                addChipView(target, 100);
        }
    }

    /**
     * Adds one chip of 20 dp at a random spot inside target. The spot depends on target's measured
     * size: with a 300 px wide area and a 55 px chip, x falls in 0 to 244. Before layout the size
     * is 0, so the range becomes negative and x ends up 0 or below.
     */
    private void addChipView(RelativeLayout target, long chiValue) {
        int width = target.getWidth();
        int height = target.getHeight();
        int chipObjectSize = AppUtils.dpToPx(getActivity(), 20);
        int x = (int) ((width - chipObjectSize) * Math.random());
        int y = (int) ((height - chipObjectSize) * Math.random());
        int chipRes = chipResource(chiValue);
        ImageView chipForArea = new ImageView(getActivity());
        chipForArea.setImageResource(chipRes);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(chipObjectSize, chipObjectSize);
        params.setMargins(x, y, 0, 0);
        chipForArea.setLayoutParams(params);
        target.addView(chipForArea);
    }

    /**
     * Starts a round without animations and is used when the fragment is not visible. The
     * countdown pulses once and starts the alarm at 5 s. Each hand's first card and the banker's
     * are then shown face up from gameinit, and cards 2 to 5 face down.
     */
    private void startRound(long duration, final Protocol.GameMsgNotify notify) {
        if (duration > 0) {
            pulseCountdown();
            gameStartTimer = new CountDownTimer(duration, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    countdownText.setText("" + millisUntilFinished / 1000);
                    if ((millisUntilFinished / 1000) == 5) {
                        countdownText.setBackgroundResource(0);
                        alarmAnimView.setVisibility(View.VISIBLE);
                        alarmAnimView.clearAnimation();
                        alarmAnimView.playAnimation();
                    }
                }

                @Override
                public void onFinish() {
                    countdownText.setText("0");
                    countdownText.setVisibility(View.INVISIBLE);
                    countdownText.setBackgroundResource(R.mipmap.bg_bull_countdown);
                    alarmAnimView.setVisibility(View.INVISIBLE);
                }
            }.start();
        }
        bankerCard1.setImageResource(pokerImages[notify.getGameinit().getBankercard() - 1]);
        bankerCard1.setVisibility(View.VISIBLE);
        handOneCard1.setImageResource(pokerImages[notify.getGameinit().getCard1() - 1]);
        handTwoCard1.setImageResource(pokerImages[notify.getGameinit().getCard2() - 1]);
        handThreeCard1.setImageResource(pokerImages[notify.getGameinit().getCard3() - 1]);
        handOneCard1.setVisibility(View.VISIBLE);
        handTwoCard1.setVisibility(View.VISIBLE);
        handThreeCard1.setVisibility(View.VISIBLE);

        bankerCard2.setVisibility(View.VISIBLE);
        handOneCard2.setVisibility(View.VISIBLE);
        handTwoCard2.setVisibility(View.VISIBLE);
        handThreeCard2.setVisibility(View.VISIBLE);

        bankerCard3.setVisibility(View.VISIBLE);
        handOneCard3.setVisibility(View.VISIBLE);
        handThreeCard3.setVisibility(View.VISIBLE);
        handTwoCard3.setVisibility(View.VISIBLE);

        bankerCard4.setVisibility(View.VISIBLE);
        handOneCard4.setVisibility(View.VISIBLE);
        handThreeCard4.setVisibility(View.VISIBLE);
        handTwoCard4.setVisibility(View.VISIBLE);

        bankerCard5.setVisibility(View.VISIBLE);
        handOneCard5.setVisibility(View.VISIBLE);
        handThreeCard5.setVisibility(View.VISIBLE);
        handTwoCard5.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when the balance is below constConfig's bankermin, sized 300 × 150 dp. Confirming
     * opens PayActivityNew with no tab extra, and cancelling only dismisses the dialog.
     */
    private void showBankerMoneyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.up_banker_money_not_enough, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = AppUtils.dpToPx(getActivity(), 150);
        layoutParams.width = AppUtils.dpToPx(getActivity(), 300);
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
        TextView cacncel = (TextView) view.findViewById(R.id.tv_cancle);
        TextView commit = (TextView) view.findViewById(R.id.tv_commit);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText("上庄金额不能小于" + AppUtils.formatCount(HiloLiveApplication.getInstance().constConfig.getBankermin()) + ",您的余额不足，请进行充值!");
        cacncel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PayActivityNew.class);
                getActivity().startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the floating win or loss amount for one area. A winvalue of 0 shows nothing. A
     * positive value uses the win sign and digits, and a negative one the lost ones. The layout
     * then drifts 120 px up over 2 s; at the end the layout turns invisible and the sign and
     * digits gone, so each round's showAreaAmount has to turn on again every slot it uses.
     */
    private void showAreaOutcome(Protocol.ChipAreaResult signleResult, final LinearLayout resultLayout, final ImageView symbol,
                                 final ImageView digit1, final ImageView digit2, final ImageView digit3, final ImageView digit4, final ImageView digit5) {
        if (signleResult.getWinvalue() == 0) {
        } else {//赢钱
            if (signleResult.getWinvalue() > 0) {
                resultLayout.setVisibility(View.VISIBLE);
                symbol.setImageResource(R.mipmap.game_num_win);
                symbol.setVisibility(View.VISIBLE);
                showAreaAmount(signleResult, digit1, digit2, digit3, digit4, digit5);
            } else {//输钱
                resultLayout.setVisibility(View.VISIBLE);
                symbol.setImageResource(R.mipmap.game_num_lost);
                symbol.setVisibility(View.VISIBLE);
                showAreaAmount(signleResult, digit1, digit2, digit3, digit4, digit5);
            }
            //飘出动画
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -120);
            animation.setDuration(2000);
            animation.setFillBefore(true);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resultLayout.setVisibility(View.INVISIBLE);
                    symbol.setVisibility(View.GONE);
                    digit1.setVisibility(View.GONE);
                    digit2.setVisibility(View.GONE);
                    digit3.setVisibility(View.GONE);
                    digit4.setVisibility(View.GONE);
                    digit5.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            resultLayout.startAnimation(animation);
        }
    }

    /**
     * Writes the absolute winvalue, formatted by AppUtils.formatNumber, into up to five image
     * slots, one character each. A positive value uses win images and a negative one lost images.
     * Below 10000, strings of length 2 to 4 are handled; from 10000 on, lengths 4, 5 and longer. A
     * one-character string matches no branch and shows no digit.
     */
    private void showAreaAmount(Protocol.ChipAreaResult signleResult, ImageView digit1,
                                ImageView digit2, ImageView digit3, ImageView digit4, ImageView digit5) {
        long winvalue = Math.abs(signleResult.getWinvalue());
        String money = AppUtils.formatNumber(winvalue);
        if (signleResult.getWinvalue() > 0) {
            if (winvalue < 10000) {
                if (money.length() == 2) {
                    digit1.setImageResource(winDigitResource(money.substring(0, 1)));
                    digit2.setImageResource(winDigitResource(money.substring(1)));
                    digit1.setVisibility(View.VISIBLE);
                    digit2.setVisibility(View.VISIBLE);
                }
                if (money.length() == 3) {
                    digit1.setImageResource(winDigitResource(money.substring(0, 1)));
                    digit2.setImageResource(winDigitResource(money.substring(1, 2)));
                    digit3.setImageResource(winDigitResource(money.substring(2)));
                    digit1.setVisibility(View.VISIBLE);
                    digit2.setVisibility(View.VISIBLE);
                    digit3.setVisibility(View.VISIBLE);
                }
                if (money.length() == 4) {
                    digit1.setImageResource(winDigitResource(money.substring(0, 1)));
                    digit2.setImageResource(winDigitResource(money.substring(1, 2)));
                    digit3.setImageResource(winDigitResource(money.substring(2, 3)));
                    digit4.setImageResource(winDigitResource(money.substring(3)));
                    digit1.setVisibility(View.VISIBLE);
                    digit2.setVisibility(View.VISIBLE);
                    digit3.setVisibility(View.VISIBLE);
                    digit4.setVisibility(View.VISIBLE);
                }
            } else if (winvalue >= 10000) {
                if (money.length() == 4) {
                    digit1.setImageResource(winDigitResource(money.substring(0, 1)));
                    digit2.setImageResource(winDigitResource(money.substring(1, 2)));
                    digit3.setImageResource(winDigitResource(money.substring(2, 3)));
                    digit4.setImageResource(winDigitResource(money.substring(3)));
                    digit1.setVisibility(View.VISIBLE);
                    digit2.setVisibility(View.VISIBLE);
                    digit3.setVisibility(View.VISIBLE);
                    digit4.setVisibility(View.VISIBLE);
                }
                if (money.length() == 5) {
                    digit1.setImageResource(winDigitResource(money.substring(0, 1)));
                    digit2.setImageResource(winDigitResource(money.substring(1, 2)));
                    digit3.setImageResource(winDigitResource(money.substring(2, 3)));
                    digit4.setImageResource(winDigitResource(money.substring(3, 4)));
                    digit5.setImageResource(winDigitResource(money.substring(4)));
                    digit1.setVisibility(View.VISIBLE);
                    digit2.setVisibility(View.VISIBLE);
                    digit3.setVisibility(View.VISIBLE);
                    digit4.setVisibility(View.VISIBLE);
                    digit5.setVisibility(View.VISIBLE);
                }
                // Longer strings keep their first four characters and their last one. For a
                // seven-character string c0 to c6, the slots show c0, c1, c2, c3 and c6. The
                // fourth slot stays hidden when its character is a point.
                if (money.length() > 5) {
                    digit1.setImageResource(winDigitResource(money.substring(0, 1)));
                    digit2.setImageResource(winDigitResource(money.substring(1, 2)));
                    digit3.setImageResource(winDigitResource(money.substring(2, 3)));
                    digit4.setImageResource(winDigitResource(money.substring(3, 4)));
                    digit5.setImageResource(winDigitResource(money.substring(money.length() - 1)));
                    digit1.setVisibility(View.VISIBLE);
                    digit2.setVisibility(View.VISIBLE);
                    digit3.setVisibility(View.VISIBLE);
                    if (!money.substring(3, 4).equals(".")) {
                        digit4.setVisibility(View.VISIBLE);
                    }
                    digit5.setVisibility(View.VISIBLE);
                }
            }
        }
        // Same slot layout as the win branch, using lostDigitResource for every character.
        if (signleResult.getWinvalue() < 0) {
            if (winvalue < 10000) {
                if (money.length() == 2) {
                    digit1.setImageResource(lostDigitResource(money.substring(0, 1)));
                    digit2.setImageResource(lostDigitResource(money.substring(1)));
                    digit1.setVisibility(View.VISIBLE);
                    digit2.setVisibility(View.VISIBLE);
                }
                if (money.length() == 3) {
                    digit1.setImageResource(lostDigitResource(money.substring(0, 1)));
                    digit2.setImageResource(lostDigitResource(money.substring(1, 2)));
                    digit3.setImageResource(lostDigitResource(money.substring(2)));
                    digit1.setVisibility(View.VISIBLE);
                    digit2.setVisibility(View.VISIBLE);
                    digit3.setVisibility(View.VISIBLE);
                }
                if (money.length() == 4) {
                    digit1.setImageResource(lostDigitResource(money.substring(0, 1)));
                    digit2.setImageResource(lostDigitResource(money.substring(1, 2)));
                    digit3.setImageResource(lostDigitResource(money.substring(2, 3)));
                    digit4.setImageResource(lostDigitResource(money.substring(3)));
                    digit1.setVisibility(View.VISIBLE);
                    digit2.setVisibility(View.VISIBLE);
                    digit3.setVisibility(View.VISIBLE);
                    digit4.setVisibility(View.VISIBLE);
                }
            } else if (winvalue >= 10000) {
                if (money.length() == 4) {
                    digit1.setImageResource(lostDigitResource(money.substring(0, 1)));
                    digit2.setImageResource(lostDigitResource(money.substring(1, 2)));
                    digit3.setImageResource(lostDigitResource(money.substring(2, 3)));
                    digit4.setImageResource(lostDigitResource(money.substring(3)));
                    digit1.setVisibility(View.VISIBLE);
                    digit2.setVisibility(View.VISIBLE);
                    digit3.setVisibility(View.VISIBLE);
                    digit4.setVisibility(View.VISIBLE);
                }
                if (money.length() == 5) {
                    digit1.setImageResource(lostDigitResource(money.substring(0, 1)));
                    digit2.setImageResource(lostDigitResource(money.substring(1, 2)));
                    digit3.setImageResource(lostDigitResource(money.substring(2, 3)));
                    digit4.setImageResource(lostDigitResource(money.substring(3, 4)));
                    digit5.setImageResource(lostDigitResource(money.substring(4)));
                    digit1.setVisibility(View.VISIBLE);
                    digit2.setVisibility(View.VISIBLE);
                    digit3.setVisibility(View.VISIBLE);
                    digit4.setVisibility(View.VISIBLE);
                    digit5.setVisibility(View.VISIBLE);
                }
                if (money.length() > 5) {
                    digit1.setImageResource(lostDigitResource(money.substring(0, 1)));
                    digit2.setImageResource(lostDigitResource(money.substring(1, 2)));
                    digit3.setImageResource(lostDigitResource(money.substring(2, 3)));
                    digit4.setImageResource(lostDigitResource(money.substring(3, 4)));
                    digit5.setImageResource(lostDigitResource(money.substring(money.length() - 1)));
                    digit1.setVisibility(View.VISIBLE);
                    digit2.setVisibility(View.VISIBLE);
                    digit3.setVisibility(View.VISIBLE);
                    if (!money.substring(3, 4).equals(".")) {
                        digit4.setVisibility(View.VISIBLE);
                    }
                    digit5.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Maps one character to its win-style image. Digits, 万, 亿 and the point are covered, and any
     * other character falls back to the 0 image.
     */
    private int winDigitResource(String digit) {
        int result = R.mipmap.game_num_win0;
        if (digit.equals("0")) {
            result = R.mipmap.game_num_win0;
        } else if (digit.equals("1")) {
            result = R.mipmap.game_num_win1;
        } else if (digit.equals("2")) {
            result = R.mipmap.game_num_win2;
        } else if (digit.equals("3")) {
            result = R.mipmap.game_num_win3;
        } else if (digit.equals("4")) {
            result = R.mipmap.game_num_win4;
        } else if (digit.equals("5")) {
            result = R.mipmap.game_num_win5;
        } else if (digit.equals("6")) {
            result = R.mipmap.game_num_win6;
        } else if (digit.equals("7")) {
            result = R.mipmap.game_num_win7;
        } else if (digit.equals("8")) {
            result = R.mipmap.game_num_win8;
        } else if (digit.equals("9")) {
            result = R.mipmap.game_num_win9;
        } else if (digit.equals("万")) {
            result = R.mipmap.game_num_winwan;
        } else if (digit.equals("亿")) {
            result = R.mipmap.game_num_winyi;
        } else if (digit.equals(".")) {
            result = R.mipmap.game_num_point_win;
        }
        return result;
    }

    /**
     * Lost-style counterpart of winDigitResource, with the same fallback to the 0 image.
     */
    private int lostDigitResource(String digit) {
        int resource = R.mipmap.game_num_lost0;
        if (digit.equals("0")) {
            resource = R.mipmap.game_num_lost0;
        } else if (digit.equals("1")) {
            resource = R.mipmap.game_num_lost1;
        } else if (digit.equals("2")) {
            resource = R.mipmap.game_num_lost2;
        } else if (digit.equals("3")) {
            resource = R.mipmap.game_num_lost3;
        } else if (digit.equals("4")) {
            resource = R.mipmap.game_num_lost4;
        } else if (digit.equals("5")) {
            resource = R.mipmap.game_num_lost5;
        } else if (digit.equals("6")) {
            resource = R.mipmap.game_num_lost6;
        } else if (digit.equals("7")) {
            resource = R.mipmap.game_num_lost7;
        } else if (digit.equals("8")) {
            resource = R.mipmap.game_num_lost8;
        } else if (digit.equals("9")) {
            resource = R.mipmap.game_num_lost9;
        } else if (digit.equals("万")) {
            resource = R.mipmap.game_num_lostwan;
        } else if (digit.equals("亿")) {
            resource = R.mipmap.game_num_lostyi;
        } else if (digit.equals(".")) {
            resource = R.mipmap.game_num_point_lost;
        }
        return resource;
    }

    /**
     * Places a static chip at the spot chosen by pickRandomChipSpot, with no animation. The screen
     * y is made local by subtracting chipAnimArea's screen top, while x is used as a screen value.
     * A value outside the five denominations gets resource 0 and so shows no image.
     */
    private void animateChipFly(RelativeLayout target, long chipValue) {
        int[] chipLocation = new int[2];
        chipAnimArea.getLocationOnScreen(chipLocation);
        int chipRes = chipResource(chipValue);
        ImageView flyingChip = new ImageView(getActivity());
        flyingChip.setImageResource(chipRes);
        int chipObjectSize = AppUtils.dpToPx(getActivity(), 20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(chipObjectSize, chipObjectSize);
        params.setMargins(chipTargetX, chipTargetY - chipLocation[1], 0, 0);
        flyingChip.setLayoutParams(params);
        chipAnimArea.addView(flyingChip);
    }

    /**
     * Chooses a random landing point inside target and stores it in screen coordinates. For
     * example, an area at screen (40, 800), 300 × 200 px, with a 55 px chip gives offsets of 0 to
     * 244 and 0 to 144. chipTargetX is then 40 to 284 and chipTargetY 800 to 944.
     */
    private void pickRandomChipSpot(RelativeLayout target) {
        int width = target.getWidth();
        int height = target.getHeight();
        int chipObjectSize = AppUtils.dpToPx(getActivity(), 20);
        randomChipX = (int) ((width - chipObjectSize) * Math.random());
        randomChipY = (int) ((height - chipObjectSize) * Math.random());
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        chipTargetX = location[0] + randomChipX;
        chipTargetY = location[1] + randomChipY;
    }

    /**
     * Matches exact values only: the five denominations map to their icons, and any other value
     * returns 0.
     */
    private int chipResource(long value) {
        int r;
        if (value == 100) {
            r = R.mipmap.icon_chip_0_normal;
        } else if (value == 1000) {
            r = R.mipmap.icon_chip_1_normal;
        } else if (value == 10000) {
            r = R.mipmap.icon_chip_2_normal;
        } else if (value == 100000) {
            r = R.mipmap.icon_chip_3_normal;
        } else if (value == 1000000) {
            r = R.mipmap.icon_chip_4_normal;
        } else {
            r = 0;
        }
        return r;
    }

    /**
     * Taps count only while betting is open, and the banker is refused. Otherwise the landing spot
     * is picked first, because placeBet reads it. bankerInfo has to be set already, since its uid
     * is read before any area is checked.
     */
    @Override
    public void onClick(View v) {
        if (bettingOpen) {
            if (HiloLiveApplication.getInstance().selfUid == bankerInfo.getUid()) {
                showGameToast("庄家不能下注");
            } else if (R.id.chipin_1 == v.getId()) {
                pickRandomChipSpot(chipInArea1);
                placeBet(1);
            } else if (R.id.chipin_2 == v.getId()) {
                pickRandomChipSpot(chipInArea2);
                placeBet(2);
            } else if (R.id.chipin_3 == v.getId()) {
                pickRandomChipSpot(chipInArea3);
                placeBet(3);
            }
        }
    }

    /**
     * Banker result badge. Results 1, 3, 4, 5 and 6 have one image each, and result 2 picks an
     * image by count 1 to 9. Anything else, including result 2 with count 0, returns 0, which
     * leaves the icon without an image.
     */
    private int bankerCardResource(Protocol.cardInfo bankerinfo) {
        int resource = 0;
        if (1 == bankerinfo.getResult()) {//无牛
            resource = R.mipmap.live_hundred_point_no_bull_banker;
        } else if (2 == bankerinfo.getResult()) {//有点

            if (bankerinfo.getCount() == 1) {
                resource = R.mipmap.live_hundred_point_one_banker;
            } else if (bankerinfo.getCount() == 2) {
                resource = R.mipmap.live_hundred_point_two_banker;
            } else if (bankerinfo.getCount() == 3) {
                resource = R.mipmap.live_hundred_point_three_banker;
            } else if (bankerinfo.getCount() == 4) {
                resource = R.mipmap.live_hundred_point_four_banker;
            } else if (bankerinfo.getCount() == 5) {
                resource = R.mipmap.live_hundred_point_five_banker;
            } else if (bankerinfo.getCount() == 6) {
                resource = R.mipmap.live_hundred_point_six_banker;
            } else if (bankerinfo.getCount() == 7) {
                resource = R.mipmap.live_hundred_point_seven_banker;
            } else if (bankerinfo.getCount() == 8) {
                resource = R.mipmap.live_hundred_point_eight_banker;
            } else if (bankerinfo.getCount() == 9) {
                resource = R.mipmap.live_hundred_point_nine_banker;
            }

        } else if (3 == bankerinfo.getResult()) {
            resource = R.mipmap.live_hundred_point_ten_banker;
        } else if (4 == bankerinfo.getResult()) {
            resource = R.mipmap.live_ten_flight_point_17_banker;
        } else if (5 == bankerinfo.getResult()) {
            resource = R.mipmap.live_ten_flight_point_15_banker;
        } else if (6 == bankerinfo.getResult()) {
            resource = R.mipmap.live_ten_flight_point_18_banker;
        }
        return resource;
    }

    /**
     * Same table as bankerCardResource, but for a hand. A win value of 1 chooses the win image,
     * and any other win value the fail image.
     */
    private int playerCardResource(Protocol.cardInfo info) {
        int resource = 0;
        if (1 == info.getResult()) {//无牛
            resource = info.getWin() == 1 ? R.mipmap.live_hundred_point_no_bull_player_win : R.mipmap.live_hundred_point_no_bull_player_fail;
        } else if (info.getResult() == 2) {//有点

            if (info.getCount() == 1) {
                resource = info.getWin() == 1 ? R.mipmap.live_hundred_point_one_player_win : R.mipmap.live_hundred_point_one_player_fail;
            } else if (info.getCount() == 2) {
                resource = info.getWin() == 1 ? R.mipmap.live_hundred_point_two_player_win : R.mipmap.live_hundred_point_two_player_fail;
            } else if (info.getCount() == 3) {
                resource = info.getWin() == 1 ? R.mipmap.live_hundred_point_three_player_win : R.mipmap.live_hundred_point_three_player_fail;
            } else if (info.getCount() == 4) {
                resource = info.getWin() == 1 ? R.mipmap.live_hundred_point_four_player_win : R.mipmap.live_hundred_point_four_player_fail;
            } else if (info.getCount() == 5) {
                resource = info.getWin() == 1 ? R.mipmap.live_hundred_point_five_player_win : R.mipmap.live_hundred_point_five_player_fail;
            } else if (info.getCount() == 6) {
                resource = info.getWin() == 1 ? R.mipmap.live_hundred_point_six_player_win : R.mipmap.live_hundred_point_six_player_fail;
            } else if (info.getCount() == 7) {
                resource = info.getWin() == 1 ? R.mipmap.live_hundred_point_seven_player_win : R.mipmap.live_hundred_point_seven_player_fail;
            } else if (info.getCount() == 8) {
                resource = info.getWin() == 1 ? R.mipmap.live_hundred_point_eight_player_win : R.mipmap.live_hundred_point_eight_player_fail;
            } else if (info.getCount() == 9) {
                resource = info.getWin() == 1 ? R.mipmap.live_hundred_point_nine_player_win : R.mipmap.live_hundred_point_nine_player_fail;
            }

        } else if (info.getResult() == 3) {
            resource = info.getWin() == 1 ? R.mipmap.live_hundred_point_ten_player_win : R.mipmap.live_hundred_point_ten_player_fail;
        } else if (info.getResult() == 4) {
            resource = info.getWin() == 1 ? R.mipmap.live_tenflight_point_17_player_win : R.mipmap.live_tenflight_point_17_player_fail;
        } else if (info.getResult() == 5) {
            resource = info.getWin() == 1 ? R.mipmap.live_tenflight_point_15_player_win : R.mipmap.live_tenflight_point_15_player_fail;
        } else if (info.getResult() == 6) {
            resource = info.getWin() == 1 ? R.mipmap.live_tenflight_point_18_player_win : R.mipmap.live_tenflight_point_18_player_fail;
        }
        return resource;
    }

    /**
     * Starts the betting countdown, then 500 ms later on waitingText's queue hides the waiting
     * text and starts dealCards. Unlike startRound, this does not open betting; the last step of
     * the deal does.
     */
    private void startBetCountdown(long interval, final Protocol.GameMsgNotify res) {
        if (interval > 0) {
            gameStartTimer = new CountDownTimer(interval, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownText.setText("" + millisUntilFinished / 1000);
                    if ((millisUntilFinished / 1000) == 5) {
                        countdownText.setBackgroundResource(0);
                        alarmAnimView.setVisibility(View.VISIBLE);
                        alarmAnimView.clearAnimation();
                        alarmAnimView.playAnimation();
                    }
                }

                @Override
                public void onFinish() {
                    countdownText.setText("0");
                    alarmAnimView.setVisibility(View.INVISIBLE);
                    countdownText.setVisibility(View.INVISIBLE);
                    countdownText.setBackgroundResource(R.mipmap.bg_bull_countdown);
                }
            }.start();

        }
        waitingText.postDelayed(new Runnable() {
            @Override
            public void run() {
                waitingText.setVisibility(View.INVISIBLE);
                //发牌
                dealCards(res);
            }
        }, 500);
    }

    //开局发牌动画
    private void dealCards(final Protocol.GameMsgNotify res) {
        // Deals five rounds of cards from the deck to the three hands and the banker. Each
        // TranslateAnimation moves from 0 to the target's window position minus pokerCard5's. With
        // the deck at (500, 300) and hand one's first card at (120, 700), the move is (-380, 400).
        // The offsets are measured from pokerCard5 but played on pokerCard1 to pokerCard4, so
        // cards land on target only where those images sit on pokerCard5's spot.
        int[] poker5Location = new int[2];
        pokerCard5.getLocationInWindow(poker5Location);
        int[] playerCard11 = new int[2];
        handOneCard1.getLocationInWindow(playerCard11);
        int[] playerCard12 = new int[2];
        handOneCard2.getLocationInWindow(playerCard12);
        int[] playerCard13 = new int[2];
        handOneCard3.getLocationInWindow(playerCard13);
        int[] playerCard14 = new int[2];
        handOneCard4.getLocationInWindow(playerCard14);
        int[] playerCard15 = new int[2];
        handOneCard5.getLocationInWindow(playerCard15);
        int[] playerCard21 = new int[2];
        handTwoCard1.getLocationInWindow(playerCard21);
        int[] playerCard22 = new int[2];
        handTwoCard2.getLocationInWindow(playerCard22);
        int[] playerCard23 = new int[2];
        handTwoCard3.getLocationInWindow(playerCard23);
        int[] playerCard24 = new int[2];
        handTwoCard4.getLocationInWindow(playerCard24);
        int[] playerCard25 = new int[2];
        handTwoCard5.getLocationInWindow(playerCard25);
        int[] playerCard31 = new int[2];
        handThreeCard1.getLocationInWindow(playerCard31);
        int[] playerCard32 = new int[2];
        handThreeCard2.getLocationInWindow(playerCard32);
        int[] playerCard33 = new int[2];
        handThreeCard3.getLocationInWindow(playerCard33);
        int[] playerCard34 = new int[2];
        handThreeCard4.getLocationInWindow(playerCard34);
        int[] playerCard35 = new int[2];
        handThreeCard5.getLocationInWindow(playerCard35);
        int[] bankerCard11 = new int[2];
        bankerCard1.getLocationInWindow(bankerCard11);
        int[] bankerCard12 = new int[2];
        bankerCard2.getLocationInWindow(bankerCard12);
        int[] bankerCard13 = new int[2];
        bankerCard3.getLocationInWindow(bankerCard13);
        int[] bankerCard14 = new int[2];
        bankerCard4.getLocationInWindow(bankerCard14);
        int[] bankerCard15 = new int[2];
        bankerCard5.getLocationInWindow(bankerCard15);


        //第一张牌的动画
        final TranslateAnimation adamAnim = new TranslateAnimation(0, playerCard11[0] - poker5Location[0], 0, playerCard11[1] - poker5Location[1]);
        final TranslateAnimation evaAnim = new TranslateAnimation(0, playerCard21[0] - poker5Location[0], 0, playerCard21[1] - poker5Location[1]);
        final TranslateAnimation eveAnim = new TranslateAnimation(0, playerCard31[0] - poker5Location[0], 0, playerCard31[1] - poker5Location[1]);
        final TranslateAnimation bankerAnim = new TranslateAnimation(0, bankerCard11[0] - poker5Location[0], 0, bankerCard11[1] - poker5Location[1]);
        adamAnim.setFillBefore(true);
        evaAnim.setFillBefore(true);
        eveAnim.setFillBefore(true);
        bankerAnim.setFillBefore(true);
        adamAnim.setInterpolator(new OvershootInterpolator(1));
        evaAnim.setInterpolator(new OvershootInterpolator(1));
        eveAnim.setInterpolator(new OvershootInterpolator(1));
        bankerAnim.setInterpolator(new OvershootInterpolator(1));
        adamAnim.setDuration(500);
        evaAnim.setDuration(500);
        eveAnim.setDuration(500);
        bankerAnim.setDuration(500);

        final TranslateAnimation adamAnim1 = new TranslateAnimation(0, playerCard12[0] - poker5Location[0], 0, playerCard12[1] - poker5Location[1]);
        final TranslateAnimation evaAnim1 = new TranslateAnimation(0, playerCard22[0] - poker5Location[0], 0, playerCard22[1] - poker5Location[1]);
        final TranslateAnimation eveAnim1 = new TranslateAnimation(0, playerCard32[0] - poker5Location[0], 0, playerCard32[1] - poker5Location[1]);
        final TranslateAnimation bankerAnim1 = new TranslateAnimation(0, bankerCard12[0] - poker5Location[0], 0, bankerCard12[1] - poker5Location[1]);
        adamAnim1.setFillBefore(true);
        evaAnim1.setFillBefore(true);
        eveAnim1.setFillBefore(true);
        bankerAnim1.setFillBefore(true);
        adamAnim1.setInterpolator(new OvershootInterpolator(1));
        evaAnim1.setInterpolator(new OvershootInterpolator(1));
        eveAnim1.setInterpolator(new OvershootInterpolator(1));
        bankerAnim1.setInterpolator(new OvershootInterpolator(1));
        adamAnim1.setDuration(500);
        evaAnim1.setDuration(500);
        eveAnim1.setDuration(500);
        bankerAnim1.setDuration(500);

        final TranslateAnimation adamAnim2 = new TranslateAnimation(0, playerCard13[0] - poker5Location[0], 0, playerCard13[1] - poker5Location[1]);
        final TranslateAnimation evaAnim2 = new TranslateAnimation(0, playerCard23[0] - poker5Location[0], 0, playerCard23[1] - poker5Location[1]);
        final TranslateAnimation eveAnim2 = new TranslateAnimation(0, playerCard33[0] - poker5Location[0], 0, playerCard33[1] - poker5Location[1]);
        final TranslateAnimation bankerAnim2 = new TranslateAnimation(0, bankerCard13[0] - poker5Location[0], 0, bankerCard13[1] - poker5Location[1]);
        adamAnim2.setFillBefore(true);
        evaAnim2.setFillBefore(true);
        eveAnim2.setFillBefore(true);
        bankerAnim2.setFillBefore(true);
        adamAnim2.setInterpolator(new OvershootInterpolator(1));
        evaAnim2.setInterpolator(new OvershootInterpolator(1));
        eveAnim2.setInterpolator(new OvershootInterpolator(1));
        bankerAnim2.setInterpolator(new OvershootInterpolator(1));
        adamAnim2.setDuration(500);
        evaAnim2.setDuration(500);
        eveAnim2.setDuration(500);
        bankerAnim2.setDuration(500);

        final TranslateAnimation adamAnim3 = new TranslateAnimation(0, playerCard14[0] - poker5Location[0], 0, playerCard14[1] - poker5Location[1]);
        final TranslateAnimation evaAnim3 = new TranslateAnimation(0, playerCard24[0] - poker5Location[0], 0, playerCard24[1] - poker5Location[1]);
        final TranslateAnimation eveAnim3 = new TranslateAnimation(0, playerCard34[0] - poker5Location[0], 0, playerCard34[1] - poker5Location[1]);
        final TranslateAnimation bankerAnim3 = new TranslateAnimation(0, bankerCard14[0] - poker5Location[0], 0, bankerCard14[1] - poker5Location[1]);
        adamAnim3.setFillBefore(true);
        evaAnim3.setFillBefore(true);
        eveAnim3.setFillBefore(true);
        bankerAnim3.setFillBefore(true);
        adamAnim3.setInterpolator(new OvershootInterpolator(1));
        evaAnim3.setInterpolator(new OvershootInterpolator(1));
        eveAnim3.setInterpolator(new OvershootInterpolator(1));
        bankerAnim3.setInterpolator(new OvershootInterpolator(1));
        adamAnim3.setDuration(500);
        evaAnim3.setDuration(500);
        eveAnim3.setDuration(500);
        bankerAnim3.setDuration(500);

        final TranslateAnimation adamAnim4 = new TranslateAnimation(0, playerCard15[0] - poker5Location[0], 0, playerCard15[1] - poker5Location[1]);
        final TranslateAnimation evaAnim4 = new TranslateAnimation(0, playerCard25[0] - poker5Location[0], 0, playerCard25[1] - poker5Location[1]);
        final TranslateAnimation eveAnim4 = new TranslateAnimation(0, playerCard35[0] - poker5Location[0], 0, playerCard35[1] - poker5Location[1]);
        final TranslateAnimation bankerAnim4 = new TranslateAnimation(0, bankerCard15[0] - poker5Location[0], 0, bankerCard15[1] - poker5Location[1]);
        adamAnim4.setFillBefore(true);
        evaAnim4.setFillBefore(true);
        eveAnim4.setFillBefore(true);
        bankerAnim4.setFillBefore(true);
        adamAnim4.setInterpolator(new OvershootInterpolator(1));
        evaAnim4.setInterpolator(new OvershootInterpolator(1));
        eveAnim4.setInterpolator(new OvershootInterpolator(1));
        bankerAnim4.setInterpolator(new OvershootInterpolator(1));
        adamAnim4.setDuration(500);
        evaAnim4.setDuration(500);
        eveAnim4.setDuration(500);
        bankerAnim4.setDuration(500);

        // Only the banker animation of each round has a listener. All four animations run 500 ms
        // and start together, so its end stands for the end of the round: it reveals that column
        // and starts the next round. This first end also sets the face-up first cards from
        // gameinit.
        bankerAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                HiloLiveApplication.getInstance().playSound(R.raw.poker, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bankerCard1.setImageResource(pokerImages[res.getGameinit().getBankercard() - 1]);
                bankerCard1.setVisibility(View.VISIBLE);
                handOneCard1.setImageResource(pokerImages[res.getGameinit().getCard1() - 1]);
                handTwoCard1.setImageResource(pokerImages[res.getGameinit().getCard2() - 1]);
                handThreeCard1.setImageResource(pokerImages[res.getGameinit().getCard3() - 1]);
                handOneCard1.setVisibility(View.VISIBLE);
                handTwoCard1.setVisibility(View.VISIBLE);
                handThreeCard1.setVisibility(View.VISIBLE);

                pokerCard1.startAnimation(adamAnim1);
                pokerCard2.startAnimation(evaAnim1);
                pokerCard3.startAnimation(eveAnim1);
                pokerCard4.startAnimation(bankerAnim1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bankerAnim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                HiloLiveApplication.getInstance().playSound(R.raw.poker, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bankerCard2.setVisibility(View.VISIBLE);
                handOneCard2.setVisibility(View.VISIBLE);
                handTwoCard2.setVisibility(View.VISIBLE);
                handThreeCard2.setVisibility(View.VISIBLE);
                pokerCard1.startAnimation(adamAnim2);
                pokerCard2.startAnimation(evaAnim2);
                pokerCard3.startAnimation(eveAnim2);
                pokerCard4.startAnimation(bankerAnim2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bankerAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                HiloLiveApplication.getInstance().playSound(R.raw.poker, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bankerCard3.setVisibility(View.VISIBLE);
                handOneCard3.setVisibility(View.VISIBLE);
                handTwoCard3.setVisibility(View.VISIBLE);
                handThreeCard3.setVisibility(View.VISIBLE);
                pokerCard1.startAnimation(adamAnim3);
                pokerCard2.startAnimation(evaAnim3);
                pokerCard3.startAnimation(eveAnim3);
                pokerCard4.startAnimation(bankerAnim3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bankerAnim3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                HiloLiveApplication.getInstance().playSound(R.raw.poker, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bankerCard4.setVisibility(View.VISIBLE);
                handOneCard4.setVisibility(View.VISIBLE);
                handTwoCard4.setVisibility(View.VISIBLE);
                handThreeCard4.setVisibility(View.VISIBLE);
                pokerCard1.startAnimation(adamAnim4);
                pokerCard2.startAnimation(evaAnim4);
                pokerCard3.startAnimation(eveAnim4);
                pokerCard4.startAnimation(bankerAnim4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The fifth round ends 2.5 s after the start animation does. Its end shows the fifth cards
        // and the hands' back cards, pulses the countdown, opens betting, hides the deck and shows
        // the prompt to choose an area.
        bankerAnim4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                HiloLiveApplication.getInstance().playSound(R.raw.poker, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bankerCard5.setVisibility(View.VISIBLE);
                handOneDefault.setVisibility(View.VISIBLE);
                handTwoDefault.setVisibility(View.VISIBLE);
                handThreeDefault.setVisibility(View.VISIBLE);
                handOneCard5.setVisibility(View.VISIBLE);
                handTwoCard5.setVisibility(View.VISIBLE);
                handThreeCard5.setVisibility(View.VISIBLE);
                pulseCountdown();
                bettingOpen = true;//可以开始下注了
                pokerCard1.setVisibility(View.INVISIBLE);
                pokerCard2.setVisibility(View.INVISIBLE);
                pokerCard3.setVisibility(View.INVISIBLE);
                pokerCard4.setVisibility(View.INVISIBLE);
                pokerCard5.setVisibility(View.INVISIBLE);
                HiloLiveApplication.getInstance().playSound(R.raw.begin, 0);
                showGameToast("请选择下注区");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The Lottie start animation plays first, and its end shows the five deck images and
        // starts round 1.
        startAnimView.setVisibility(View.VISIBLE);
        startAnimView.playAnimation();
        startAnimView.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener removes itself, so a later deal does not run this handler twice on
                // the same view.
                startAnimView.removeAnimatorListener(this);
                pokerCard1.setVisibility(View.VISIBLE);
                pokerCard2.setVisibility(View.VISIBLE);
                pokerCard3.setVisibility(View.VISIBLE);
                pokerCard4.setVisibility(View.VISIBLE);
                pokerCard5.setVisibility(View.VISIBLE);
                pokerCard1.startAnimation(adamAnim);
                pokerCard2.startAnimation(evaAnim);
                pokerCard3.startAnimation(eveAnim);
                pokerCard4.startAnimation(bankerAnim);
                startAnimView.setVisibility(View.INVISIBLE);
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
     * Shows a message for 1.5 s. A message that arrives while another is showing is dropped, not
     * queued.
     */
    private void showGameToast(String value) {
        if (gameToast.getVisibility() == View.INVISIBLE) {
            gameToast.setText(value);
            gameToast.setVisibility(View.VISIBLE);
            gameToast.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gameToast.setVisibility(View.INVISIBLE);
                }
            }, 1500);
        }
    }

    /**
     * 重置游戏界面
     */
    private void resetGameTable() {
        // Returns the table to its empty state: cards hidden with back images and flip state
        // undone, chips removed, shading and highlights cleared, texts and areaChipTotals set to
        // 0, waiting text shown and the countdown cancelled. Each hand's first card is only
        // hidden, since every path that shows it sets its image first. Handler posts from an
        // earlier result are not removed and still run on schedule.
        bankerResultIcon.setVisibility(View.INVISIBLE);
        bankerCard1.setImageResource(R.mipmap.poker_bg);
        bankerCard2.setImageResource(R.mipmap.poker_bg);
        bankerCard3.setImageResource(R.mipmap.poker_bg);
        bankerCard4.setImageResource(R.mipmap.poker_bg);
        bankerCard5.setImageResource(R.mipmap.poker_bg);
        bankerDefaultCard.setImageResource(R.mipmap.poker_bg);
        bankerCard1.setVisibility(View.INVISIBLE);
        bankerCard2.setVisibility(View.INVISIBLE);
        bankerCard3.setVisibility(View.INVISIBLE);
        bankerCard4.setVisibility(View.INVISIBLE);
        bankerCard5.setVisibility(View.INVISIBLE);
        bankerDefaultCard.setVisibility(View.INVISIBLE);
        // resetCardPair undoes the end state flipCard leaves (back card turned 180° and
        // transparent), so the next flip starts from the face-down pose.
        resetCardPair(bankerCard5, bankerDefaultCard);

        //chip投注区域
        chipInArea1.removeAllViews();
        chipInArea2.removeAllViews();
        chipInArea3.removeAllViews();
        chipAnimArea.removeAllViews();

        areaShadow1.setVisibility(View.INVISIBLE);
        areaShadow2.setVisibility(View.INVISIBLE);
        areaShadow3.setVisibility(View.INVISIBLE);
        areaHighlight1.setBackgroundResource(0);
        areaHighlight2.setBackgroundResource(0);
        areaHighlight3.setBackgroundResource(0);
        resultIcon1.setVisibility(View.INVISIBLE);
        resultIcon2.setVisibility(View.INVISIBLE);
        resultIcon3.setVisibility(View.INVISIBLE);
        myChipText1.setText("0");
        myChipText2.setText("0");
        myChipText3.setText("0");
        totalChipText1.setText("0");
        totalChipText2.setText("0");
        totalChipText3.setText("0");
        handOneCard1.setVisibility(View.INVISIBLE);
        handTwoCard1.setVisibility(View.INVISIBLE);
        handThreeCard1.setVisibility(View.INVISIBLE);
        handTwoCard2.setImageResource(R.mipmap.poker_bg);
        handOneCard2.setImageResource(R.mipmap.poker_bg);
        handOneCard3.setImageResource(R.mipmap.poker_bg);
        handOneCard4.setImageResource(R.mipmap.poker_bg);
        handOneCard5.setImageResource(R.mipmap.poker_bg);
        handTwoCard3.setImageResource(R.mipmap.poker_bg);
        handTwoCard4.setImageResource(R.mipmap.poker_bg);
        handTwoCard5.setImageResource(R.mipmap.poker_bg);
        handThreeCard2.setImageResource(R.mipmap.poker_bg);
        handThreeCard3.setImageResource(R.mipmap.poker_bg);
        handThreeCard4.setImageResource(R.mipmap.poker_bg);
        handThreeCard5.setImageResource(R.mipmap.poker_bg);
        handOneCard2.setVisibility(View.INVISIBLE);
        handOneCard3.setVisibility(View.INVISIBLE);
        handOneCard4.setVisibility(View.INVISIBLE);
        handOneCard5.setVisibility(View.INVISIBLE);
        handTwoCard2.setVisibility(View.INVISIBLE);
        handTwoCard3.setVisibility(View.INVISIBLE);
        handTwoCard4.setVisibility(View.INVISIBLE);
        handTwoCard5.setVisibility(View.INVISIBLE);
        handThreeCard2.setVisibility(View.INVISIBLE);
        handThreeCard3.setVisibility(View.INVISIBLE);
        handThreeCard4.setVisibility(View.INVISIBLE);
        handThreeCard5.setVisibility(View.INVISIBLE);
        resetCardPair(handOneCard5, handOneDefault);
        resetCardPair(handTwoCard5, handTwoDefault);
        resetCardPair(handThreeCard5, handThreeDefault);
        areaChipTotals.put(1, 0l);
        areaChipTotals.put(2, 0l);
        areaChipTotals.put(3, 0l);
        waitingText.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.INVISIBLE);
        alarmAnimView.setVisibility(View.INVISIBLE);
        // A cancelled CountDownTimer never calls onFinish, so the countdown background is restored
        // here instead.
        if (gameStartTimer != null) {
            try {
                gameStartTimer.cancel();
                countdownText.setVisibility(View.INVISIBLE);
                countdownText.setBackgroundResource(R.mipmap.bg_bull_countdown);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts the day's wins in the shared preferences file task, under a key made of the date as
     * yyyy-MM-dd plus _WIN_GAME_NUM. It runs only when the message's uid is the own uid and stops
     * counting at 20. The first win inserts rows T0009 to T0012 with progress 1. Wins 2 and 3
     * update T0010 to T0012, wins 4 to 10 update T0011 and T0012, and wins 11 to 20 update only
     * T0012. Each counted win then broadcasts CHECK_TASK.
     */
    private void updateWinTask(Protocol.GameMsgNotify res) {
        try {
            if (HiloLiveApplication.getInstance().selfUid == res.getUid()) {
                Date date = new Date();
                SharedPreferences sharedPreferences = HiloLiveApplication.getInstance().getSharedPreferences("task", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                int winNum = sharedPreferences.getInt(simpleDateFormat.format(date) + "_WIN_GAME_NUM", 0);
                try {
                    // Formatting the date and parsing it back drops the time of day.
                    // lastUpdateDate is therefore local midnight and matches the rows inserted
                    // earlier the same day.
                    date = simpleDateFormat.parse(simpleDateFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (winNum < 20) {
                    ++winNum;
                    editor.putInt(simpleDateFormat.format(date) + "_WIN_GAME_NUM", winNum);
                    // The counter is committed synchronously before any database work. A win is
                    // therefore counted even when a later task update throws and the outer catch
                    // ends the method before CHECK_TASK.
                    editor.commit();
                    UserDailyTasks userDailyTasks = new UserDailyTasks();
                    userDailyTasks.setUid(HiloLiveApplication.getInstance().selfUid);
                    userDailyTasks.setCompleted(0);
                    userDailyTasks.setLastUpdateDate(date.getTime());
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
                        // Each lookup matches uid, the midnight timestamp and the task id, which
                        // are the values the day's first win used when inserting the rows.
                        UserDailyTasks userDailyTasks_0010 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                                        UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()),
                                        UserDailyTasksDao.Properties.taskId.eq("T0010")).unique();
                        userDailyTasks_0010.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks_0010);

                        UserDailyTasks userDailyTasks_0011 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                                        UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()),
                                        UserDailyTasksDao.Properties.taskId.eq("T0011")).unique();
                        userDailyTasks_0011.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks_0011);

                        UserDailyTasks userDailyTasks_0012 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                                        UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()),
                                        UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                        userDailyTasks_0012.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks_0012);
                    } else if (10 >= winNum) {
                        UserDailyTasks userDailyTasks_0011 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                                        UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()),
                                        UserDailyTasksDao.Properties.taskId.eq("T0011")).unique();
                        userDailyTasks_0011.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks_0011);

                        UserDailyTasks userDailyTasks_0012 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                                        UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()),
                                        UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                        userDailyTasks_0012.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks_0012);
                    } else if (20 >= winNum) {
                        UserDailyTasks userDailyTasks_0012 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder()
                                .where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid),
                                        UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()),
                                        UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                        userDailyTasks_0012.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks_0012);
                    }
                    Intent intent = new Intent("CHECK_TASK");
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a chip to the own total for its area. With 1,000 already in area 2, a chip_value of
     * 10,000 makes 11,000, shown through AppUtils.formatCount. A missing area extra reads as 0,
     * which has no entry, so unboxing the total throws and the catch skips the update.
     */
    private BroadcastReceiver chipUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                long value = intent.getLongExtra("chip_value", 0);
                int area = intent.getIntExtra("chip_area", 0);
                long oldValue = areaChipTotals.get(area);
                long newValue = value + oldValue;
                areaChipTotals.put(area, newValue);
                myChipTexts.get(area).setText(AppUtils.formatCount(newValue));
                myChipTexts.get(area).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Flips a card in place over 400 ms: backCard rotates from 0° to 180° and frontCard from -180°
     * to 0°. At 200 ms, when both stand edge-on, the back turns transparent and the front opaque,
     * so the face seems to replace the back. Then, 200 ms after the front's set ends,
     * signalBackground becomes visible.
     */
    public void flipCard(final ImageView frontCard, final ImageView backCard, final ImageView signalBackground) {
        backCard.setVisibility(View.VISIBLE);
        frontCard.setVisibility(View.VISIBLE);
        final AnimatorSet scaleOutAnimatoSet = new AnimatorSet();
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(frontCard, "alpha", 1f, 0.0f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(frontCard, "rotationY", -180f, 0f);
        ObjectAnimator scaleOutAlpha = ObjectAnimator.ofFloat(frontCard, "alpha", 0f, 1f);
        scaleOutX.setDuration(0);
        scaleOutY.setDuration(400);
        scaleOutAlpha.setDuration(0);
        scaleOutAlpha.setStartDelay(200);
        scaleOutAnimatoSet.play(scaleOutX).with(scaleOutY).with(scaleOutAlpha);
        AnimatorSet scaleInAnimatoSet = new AnimatorSet();
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(backCard, "rotationY", 0f, 180f);
        ObjectAnimator scaleInAlpha = ObjectAnimator.ofFloat(backCard, "alpha", 1f, 0f);
        scaleInY.setDuration(400);
        scaleInAlpha.setDuration(0);
        scaleInAlpha.setStartDelay(200);
        scaleInAnimatoSet.play(scaleInY).with(scaleInAlpha);
        scaleOutAnimatoSet.start();
        scaleInAnimatoSet.start();
        // The listener is added after start(), and it still fires because the set ends on a later
        // animation frame.
        scaleOutAnimatoSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                signalBackground.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        signalBackground.setVisibility(View.VISIBLE);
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
     * Hides the pair, then uses zero-length animators to snap the front's alpha to 1 and the
     * back's alpha to 1 and rotation to 0, undoing what flipCard left.
     */
    public void resetCardPair(final ImageView frontCard, final ImageView backCard) {
        frontCard.setVisibility(View.INVISIBLE);
        backCard.setVisibility(View.INVISIBLE);
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(frontCard, "alpha", 0.f, 1f);
        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(backCard, "alpha", 0.f, 1f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(backCard, "rotationY", -180f, 0f);
        scaleOutX.setDuration(0);
        scaleInX.setDuration(0);
        scaleInY.setDuration(0);
        AnimatorSet scaleInAnimatoSet = new AnimatorSet();
        scaleInAnimatoSet.play(scaleOutX).with(scaleInX).with(scaleInY);
        scaleInAnimatoSet.start();
    }

    /**
     * Places one bet of the selected chip on an area. It first flies a chip image from
     * VideoActivity's chipView to the spot pickRandomChipSpot chose. Then, if a channel exists, it
     * lowers the stored balance, broadcasts BALANCE_CHANGE and sends the chip-in message. Without
     * a channel the chip still flies, but the balance is not changed and no message is sent.
     */
    public void placeBet(int area) {
        if ((HiloLiveApplication.getInstance().selfUserInfo.getDiamond() - chipAdapter.getChipNum2()) >= 0 || !chipAdapter.resetSelection()
                || HiloLiveApplication.getInstance().selfUserInfo.getDiamond() - chipAdapter.getChipNum2() >= 0) {
            final ImageView flyingChip = new ImageView(getActivity());
            // Chip image chosen by the selected value. A value outside the five denominations
            // shows the coin icon.
            int chipValue = chipAdapter.getChipNum2();
            if (chipValue == 100) {
                flyingChip.setImageResource(R.mipmap.icon_chip_0_normal);
            } else if (chipValue == 1000) {
                flyingChip.setImageResource(R.mipmap.icon_chip_1_normal);
            } else if (chipValue == 10000) {
                flyingChip.setImageResource(R.mipmap.icon_chip_2_normal);
            } else if (chipValue == 100000) {
                flyingChip.setImageResource(R.mipmap.icon_chip_3_normal);
            } else if (chipValue == 1000000) {
                flyingChip.setImageResource(R.mipmap.icon_chip_4_normal);
            } else {
                flyingChip.setImageResource(R.mipmap.icon_coin);
            }
            float density = AppUtils.getDensity(getActivity());
            int[] chipLocation = new int[2];
            chipAnimArea.getLocationOnScreen(chipLocation);
            ScreenUtils.getScreenWidth(getActivity());
            ScreenUtils.getScreenHeight(getActivity());
            int[] chipInPostion = new int[2];
            ((VideoActivity) getActivity()).chipView.getLocationOnScreen(chipInPostion);
            // 27 dp and 20 dp in px: at density 2.75, boxSize is 74 px and chipSize is 55 px.
            int boxSize = (int) (density * 27);
            int chipSize = (int) (density * 20);
            ViewGroup.MarginLayoutParams lpr1 = new RelativeLayout.LayoutParams(chipSize, chipSize);
            // This centres the chip in the 27-unit box at chipView. With the sizes above, the
            // offset is (74 - 55) / 2 = 9 px on each axis. startY is turned into chipAnimArea
            // coordinates by subtracting that area's top on screen. startX is used as a screen
            // value, which lines up only while chipAnimArea starts at the left edge of the screen.
            int startX = chipInPostion[0] + (boxSize - chipSize) / 2;
            int startY = chipInPostion[1] - chipLocation[1] + (boxSize - chipSize) / 2;
            lpr1.setMargins(startX, startY, 0, 0);
            // Copies size and margins into RelativeLayout params aligned to the parent's left and
            // top, so the margins act as offsets from chipAnimArea's top-left corner.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(lpr1);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            chipAnimArea.addView(flyingChip, layoutParams);
            AnimationSet animationSet = new AnimationSet(false);
            // Translation from the start point to the target, in chipAnimArea's space. For
            // example, chipView at screen (900, 1700), chipAnimArea's top at 200 and a 9 px
            // centring offset give a start of (909, 1509). A target of (140, 900) then gives x =
            // 140 - 909 = -769 and y = 900 - 200 - 1509 = -809.
            int x = chipTargetX - startX;
            int y = chipTargetY - chipLocation[1] - startY;
            TranslateAnimation translateAnim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, x,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, y);
            translateAnim.setDuration(500);
            translateAnim.setInterpolator(new OvershootInterpolator(1));
            // Fill-after keeps the chip drawn at the target after the animation ends. The view's
            // layout position stays at the start point.
            translateAnim.setFillAfter(true);
            animationSet.addAnimation(translateAnim);
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            flyingChip.setAnimation(animationSet);
            animationSet.startNow();
            // Kept so chipFailedReceiver can remove this chip if a CHIP_FAILED broadcast arrives.
            lastFlyingChip = flyingChip;
            if (HiloLiveApplication.getInstance().getOrConnectChannel() == null) {
                return;
            }
            // The balance is lowered locally before any reply arrives. chipFailedReceiver adds a
            // value back on CHIP_FAILED, and the 5 s result step later replaces the balance with
            // the result's total.
            HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder()
                    .setDiamond(HiloLiveApplication.getInstance().selfUserInfo.getDiamond() - chipAdapter.getChipNum2())
                    .build();
            Intent intent = new Intent("BALANCE_CHANGE");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
            if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                MessageLite msg = MessageBuilder.getInstance().buildChipInMessage(HiloLiveApplication.getInstance().currentRoomId, HiloLiveApplication.getInstance().currentGameId, area, chipAdapter.getChipNum2());
                HiloLiveApplication.getInstance().sendMessage(msg, true);
            }
        }
    }

    /**
     * Shows the countdown text and bounces its scale from 2 to 0.5 to 1.5 and back to 1 in 500 ms.
     * ObjectAnimator spaces the four values evenly, so each step takes about 167 ms.
     */
    public void pulseCountdown() {
        countdownText.setVisibility(View.VISIBLE);
        ObjectAnimator scaleHorizontal = ObjectAnimator.ofFloat(countdownText, "scaleX",
                2f, 0.5f, 1.5f, 1.f);
        ObjectAnimator scaleVertical = ObjectAnimator.ofFloat(countdownText, "scaleY",
                2f, 0.5f, 1.5f, 1.f);
        AnimatorSet scaleAnimatoSet = new AnimatorSet();
        scaleAnimatoSet.setDuration(500);
        scaleAnimatoSet.playTogether(scaleHorizontal, scaleVertical);
        scaleAnimatoSet.start();
    }
}
