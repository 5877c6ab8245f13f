/*
 * Runs the three-area card betting table of a live room: it builds the table from the layout, lets
 * the user stake the selected chip on area 1, 2 or 3, and moves each round through start, betting,
 * result and idle phases as game broadcasts arrive. Control enters through LocalBroadcastManager
 * receivers that are registered and removed around the fragment lifecycle. gameMsgReceiver
 * switches on the notify message type twice, first for the player table and then for the banker
 * panel. State shared by these callbacks includes isGaming, which gates taps, chipTotals, which
 * holds this user's stake per area, and the application singleton, which holds the balance, room,
 * game and banker ids. Results are revealed by Handler posts staggered from 1 s to 6 s, and daemon
 * Timer tasks clear the board 10 s later, returning to the UI thread through runOnUiThread.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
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
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.BankerRecordAdapter;
import com.torrizo.hilolive.ui.adapter.BankerUpListAdapter;
import com.torrizo.hilolive.ui.adapter.ChipNumListAdapter;
import com.torrizo.hilolive.ui.adapter.GiftAdapter;
import com.torrizo.hilolive.ui.adapter.SangGongResultListAdapter;
import com.torrizo.hilolive.ui.component.SpaceItemDecoration;
import com.torrizo.hilolive.ui.customviews.GameChipRankDialog;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.ScreenUtils;
import com.torrizo.hilolive.utils.ToastUtils;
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
 * Handles taps on the three chip-in areas itself (see onClick), so the areas are wired with
 * setOnClickListener(this) instead of separate listeners.
 */
public class SangGongFragment2 extends Fragment implements View.OnClickListener {

    /**
     * True while the four banker and card-reveal receivers are registered; onActivityCreated sets
     * it, onPause clears it, and onResume registers those receivers again only when it is false,
     * so they are not added twice.
     */
    private boolean receiversRegistered;
    /**
     * The chip image most recently added by addChipToTable; chipFailedReceiver removes exactly
     * this view from chipAnimArea when a bet is rejected, so only the latest flying chip can be
     * taken back.
     */
    private ImageView flyingChipView;
    /**
     * Makes the argument handling in onCreateView run once per fragment instance, even if the view
     * hierarchy is inflated again later.
     */
    private boolean initialized;
    private TextView balanceText;
    private TextView billingText;
    ImageView gameHisButton;
    /**
     * Random offset inside the tapped area, picked by computeChipPosition; stays within the area
     * minus one chip size, so the whole chip lands inside the area.
     */
    private int randomX;
    private int randomY;
    /**
     * Screen coordinates of the next chip's landing point (area screen position plus the random
     * offset); addChipToTable and addChipAtPosition read them, so computeChipPosition must run
     * first.
     */
    private int chipAbsX;
    private int chipAbsY;
    /**
     * Holds the chip denominations and the current selection; getChipNum2 returns the selected
     * value that every bet, balance deduction and chip image in this class uses.
     */
    private ChipNumListAdapter chipAdapter;
    private RecyclerView chipNumList;
    private TextView bankerNameText;
    private TextView bankerMoneyText;
    private ImageView bankerResultImage;
    private View cardShadow;
    private View cardBg;
    private ImageView bankerAvatar;
    private ImageView upBankerButton;
    /**
     * Banker of the current round, set by updateBanker; onClick reads its uid to block the banker
     * from betting, so updateBanker has to run before a round accepts taps.
     */
    Protocol.UserInfo bankerInfo;
    private View bankerNameLayout;
    private View bankerMoneyLayout;
    private TextView myChipText1;
    LottieAnimationView animView;
    LottieAnimationView alarmAnim;
    ImageView pokerCard1;
    ImageView pokerCard2;
    ImageView pokerCard3;
    ImageView pokerCard4;
    ImageView pokerCard5;
    private RelativeLayout chipInArea1;
    private RelativeLayout chipInArea2;
    private RelativeLayout chipInArea3;
    /**
     * Daemon timer for the banker-card reset 10 s after a result; onStop cancels it, and because a
     * cancelled java.util.Timer rejects new tasks, the result handler creates a fresh one when
     * bankerTimerCancelled is true.
     */
    Timer bankerTimer = new Timer(true);
    /**
     * Records that bankerTimer was cancelled in onStop, telling the next result to replace it
     * before scheduling.
     */
    Boolean bankerTimerCancelled = false;
    LinearLayoutManager chipLayoutManager;
    /**
     * Betting-phase countdown; onStop and resetRound cancel it, and each new round replaces it
     * with a new instance.
     */
    CountDownTimer bullCountDownTimer; // 前端定时器
    private TextView countdownText;
    private ImageView bankerCard1;
    private ImageView bankerCard2;
    private ImageView bankerCard3;
    private ImageView bankerCard3Default;
    private ImageView playerCard11;
    private ImageView playerCard12;
    private ImageView playerCard13;
    private ImageView playerCard21;
    private ImageView playerCard22;
    private ImageView playerCard23;
    private ImageView playerCard31;
    private ImageView playerCard32;
    private ImageView playerCard33;
    private ImageView playerCard13Default;
    private ImageView playerCard23Default;
    private ImageView playerCard33Default;
    /**
     * Area number (1 to 3, as carried in game messages) to this user's stake label;
     * chipInfoReceiver and the in-progress message write through it.
     */
    HashMap<Integer, TextView> myChipTexts = new HashMap<>();
    /**
     * Area number to the label showing the whole table's stake on that area; the chip-update and
     * in-progress messages look it up by the area field of each ChipInfo.
     */
    HashMap<Integer, TextView> totalChipTexts = new HashMap<>();
    HashMap<Integer, ImageView> chipImageMap = new HashMap<>();
    private TextView totalChipText1;
    private TextView totalChipText2;
    private TextView totalChipText3;
    private RelativeLayout cardArea1;
    private RelativeLayout cardArea2;
    private RelativeLayout cardArea3;
    /**
     * Original backgrounds of the three card areas, captured once in initPlayerViews so resetRound
     * can undo the half-transparent highlight put on the winning area.
     */
    private Drawable.ConstantState[] cardAreaBgStates = new Drawable.ConstantState[3];
    LinearLayout resultLayout1;
    LinearLayout resultLayout2;
    LinearLayout resultLayout3;
    ImageView resultImage1a;
    ImageView resultImage1b;
    ImageView resultImage1c;
    ImageView resultImage1d;
    ImageView resultImage1e;
    ImageView resultImage1f;
    ImageView resultImage2a;
    ImageView resultImage2b;
    ImageView resultImage2c;
    ImageView resultImage2d;
    ImageView resultImage2e;
    ImageView resultImage2f;
    ImageView resultImage3a;
    ImageView resultImage3b;
    ImageView resultImage3c;
    ImageView resultImage3d;
    ImageView resultImage3e;
    ImageView resultImage3f;
    private TextView beginHintText;
    private View shadow1;
    private View shadow2;
    private View shadow3;
    /**
     * Idle countdown shown between rounds; the idle message cancels the previous one before
     * starting a new one so two timers never write the hint at once.
     */
    CountDownTimer startCountDownTimer;
    /**
     * True while the table accepts bets; onClick returns at once when it is false. Set by the
     * in-progress message, by a start message that arrives while the fragment is not visible, and
     * by the end of the dealing animation; cleared by the idle message and after the third area's
     * result.
     */
    private boolean isGaming = false;
    private TextView myChipText2;
    private TextView myChipText3;
    /**
     * True while gameMsgReceiver and chipInfoReceiver are registered, letting onResume skip
     * registering them again.
     */
    private boolean receiversRegistered1 = false;
    /**
     * This user's running stake per area, starting at 0 for each of areas 1 to 3; chipInfoReceiver
     * adds each confirmed chip, the in-progress message overwrites it from the server, and
     * resetRound zeroes it.
     */
    HashMap<Integer, Long> chipTotals = new HashMap<>();
    private ImageView resultCardImage1;
    private ImageView resultCardImage2;
    private ImageView resultCardImage3;
    /**
     * Short in-table notice used by showToast; its visibility doubles as the flag that a notice is
     * on screen.
     */
    TextView gameToast;
    private TextView lostMyselfText;
    private TextView lostBankerText;
    private LinearLayout lostLayout;
    private LinearLayout winLayout;
    private TextView winMoneyText;
    private TextView winBankerMoneyText;
    private RecyclerView winRecycler;
    private Button sendGiftButton;
    private ImageView winCloseButton;
    /**
     * Gift grid for the win panel, created the first time this user wins and afterwards only
     * refilled, so the click listeners are attached once.
     */
    private GiftAdapter winGiftAdapter;
    /**
     * Overlay layer that holds flying and landed chip images; positions inside it are computed
     * from screen coordinates minus its own screen top.
     */
    private RelativeLayout chipAnimArea;
    ImageView diamondIcon;
    /**
     * Daemon timer that returns the table to idle 10 s after a result; replaced after onStop for
     * the same reason as bankerTimer.
     */
    Timer gameTimer = new Timer(true);
    Boolean gameTimerCancelled = false;

    /**
     * Inflates the table and binds every view before any game message is applied; the four init
     * methods must run first because updateBanker and startBetCountdown below write to the views
     * they bind.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate a view layout we created
        Log.e("jdoe", "SangGongFragmentGroup onCreateView");
        View view = inflater.inflate(R.layout.fragment_sanggong_group, container, false);
        // Turns off saved view state for this hierarchy, so the framework does not restore old
        // view contents when the view is rebuilt; everything shown is set again from code and
        // messages.
        view.setSaveEnabled(false);
        chipAnimArea = view.findViewById(R.id.chip_anim_area);

        alarmAnim = view.findViewById(R.id.anim_alarm);
        animView = view.findViewById(R.id.anim_view);
        // Lottie resolves the images referenced by the deal animation from this assets folder.
        animView.setImageAssetsFolder("images/");
        pokerCard1 = view.findViewById(R.id.iv_poker1);
        pokerCard2 = view.findViewById(R.id.iv_poker2);
        pokerCard3 = view.findViewById(R.id.iv_poker3);
        pokerCard4 = view.findViewById(R.id.iv_poker4);
        pokerCard5 = view.findViewById(R.id.iv_poker5);

        gameToast = view.findViewById(R.id.game_toast);
        lostLayout = view.findViewById(R.id.lost_container);
        lostMyselfText = view.findViewById(R.id.lost_myself);
        lostBankerText = view.findViewById(R.id.lost_banker);
        winLayout = view.findViewById(R.id.game_win_container);
        winMoneyText = view.findViewById(R.id.win_money);
        winBankerMoneyText = view.findViewById(R.id.win_banker_money);
        sendGiftButton = view.findViewById(R.id.win_send_gift);
        winCloseButton = view.findViewById(R.id.win_close);
        winRecycler = view.findViewById(R.id.win_recycler);

        // Banker, player, chip and result views are bound in this order; none depends on another,
        // but all must exist before the argument block below touches them.
        initBankerViews(view);
        initPlayerViews(view);
        initChipViews(view);
        initResultViews(view);
        // When the fragment is opened with argument res equal to "sanggong" and the application
        // already holds a GameMsgNotify, the round is joined right away: the banker panel is
        // filled and the bet countdown starts from that message's seconds, e.g. 15 becomes 15000
        // ms.
        if (!initialized) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                String room = arguments.getString("res");
                Protocol.GameMsgNotify msg = HiloLiveApplication.getInstance().gameMsgNotify;
                if (msg != null && room.equals("sanggong")) {
                    gameStarted = true;
                    updateBanker(msg);
                    startBetCountdown(msg.getSeconds() * 1000, msg);
                }
            }
            initialized = true;
        }


        return view;
    }

    /**
     * Each area has one result layout and six image slots: slot a shows the win or lose label and
     * slots b to f hold up to five characters of the amount, filled by showAreaResult and
     * showResultDigits.
     */
    private void initResultViews(View view) {
        resultLayout1 = view.findViewById(R.id.ll_result1);
        resultLayout2 = view.findViewById(R.id.ll_result2);
        resultLayout3 = view.findViewById(R.id.ll_result3);

        resultImage1a = view.findViewById(R.id.iv_result_1a);
        resultImage1b = view.findViewById(R.id.iv_result_1b);
        resultImage1c = view.findViewById(R.id.iv_result_1c);
        resultImage1d = view.findViewById(R.id.iv_result_1d);
        resultImage1e = view.findViewById(R.id.iv_result_1e);
        resultImage1f = view.findViewById(R.id.iv_result_1f);

        resultImage2a = view.findViewById(R.id.iv_result_2a);
        resultImage2b = view.findViewById(R.id.iv_result_2b);
        resultImage2c = view.findViewById(R.id.iv_result_2c);
        resultImage2d = view.findViewById(R.id.iv_result_2d);
        resultImage2e = view.findViewById(R.id.iv_result_2e);
        resultImage2f = view.findViewById(R.id.iv_result_2f);

        resultImage3a = view.findViewById(R.id.iv_result_3a);
        resultImage3b = view.findViewById(R.id.iv_result_3b);
        resultImage3c = view.findViewById(R.id.iv_result_3c);
        resultImage3d = view.findViewById(R.id.iv_result_3d);
        resultImage3e = view.findViewById(R.id.iv_result_3e);
        resultImage3f = view.findViewById(R.id.iv_result_3f);


    }


    /**
     * Binds the banker panel and wires three actions: tapping the money area sends a
     * result-type-one request, the up-banker button sends a result-type-two request, and the
     * avatar asks VideoActivity to open the banker's user action.
     */
    public void initBankerViews(View view) {
        bankerCard1 = view.findViewById(R.id.card1_result);
        bankerCard2 = view.findViewById(R.id.card2_result);
        bankerCard3 = view.findViewById(R.id.card3_result);
        bankerCard3Default = view.findViewById(R.id.card3_default);

        bankerResultImage = view.findViewById(R.id.iv_result);
        cardShadow = view.findViewById(R.id.shadow);
        cardBg = view.findViewById(R.id.card_bg);
        bankerAvatar = view.findViewById(R.id.iv_banker);
        bankerNameText = view.findViewById(R.id.tv_banker_name);
        bankerMoneyText = view.findViewById(R.id.tv_banker_money);
        bankerNameLayout = view.findViewById(R.id.ll_avator_name);
        bankerMoneyLayout = view.findViewById(R.id.ll_money);
        bankerMoneyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getOrConnectChannel returning null means there is no connection, in which case
                // the tap sends nothing and gives no feedback.
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    MessageLite message = MessageBuilder.getInstance().buildGameResultTypeOneMessage(HiloLiveApplication.getInstance().currentRoomId, 1);
                    HiloLiveApplication.getInstance().sendMessage(message, false);
                }
            }
        });
        upBankerButton = view.findViewById(R.id.btn_up_banker);
        upBankerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    MessageLite message = MessageBuilder.getInstance().buildGameResultTypeTwoMessage(HiloLiveApplication.getInstance().currentRoomId, 1);
                    HiloLiveApplication.getInstance().sendMessage(message, false);
                }
            }
        });

        bankerAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until updateBanker has set a banker, and ignored for uid 10010;
                // getActivity() must be a VideoActivity for the cast to work.
                if (bankerInfo != null && bankerInfo.getUid() != 10010) {
                    ((VideoActivity) getActivity()).sendToUser(bankerInfo.getUid());
                }

            }
        });

    }

    /**
     * Binds the nine player card slots, the face-down third card of each area, the card areas, the
     * three chip-in areas, shadows, result badges and stake labels, then puts the stake labels and
     * totals in their empty starting state.
     */
    public void initPlayerViews(View view) {
        playerCard11 = view.findViewById(R.id.card11_result);
        playerCard12 = view.findViewById(R.id.card12_result);
        playerCard13 = view.findViewById(R.id.card13_result);
        playerCard21 = view.findViewById(R.id.card21_result);
        playerCard22 = view.findViewById(R.id.card22_result);
        playerCard23 = view.findViewById(R.id.card23_result);
        playerCard31 = view.findViewById(R.id.card31_result);
        playerCard32 = view.findViewById(R.id.card32_result);
        playerCard33 = view.findViewById(R.id.card33_result);
        playerCard13Default = view.findViewById(R.id.card13_default);
        playerCard23Default = view.findViewById(R.id.card23_default);
        playerCard33Default = view.findViewById(R.id.card33_default);

        cardArea1 = view.findViewById(R.id.card1);
        cardArea2 = view.findViewById(R.id.card2);
        cardArea3 = view.findViewById(R.id.card3);
        // Captured before any round highlights an area, so these are the layout's own backgrounds;
        // backgroundState keeps null for a view without one.
        cardAreaBgStates[0] = backgroundState(cardArea1);
        cardAreaBgStates[1] = backgroundState(cardArea2);
        cardAreaBgStates[2] = backgroundState(cardArea3);
        chipInArea1 = view.findViewById(R.id.chipin_1);
        chipInArea2 = view.findViewById(R.id.chipin_2);
        chipInArea3 = view.findViewById(R.id.chipin_3);

        winLoseText1 = view.findViewById(R.id.tv_win_or_lose_1);
        winLoseText2 = view.findViewById(R.id.tv_win_or_lose_2);
        winLoseText3 = view.findViewById(R.id.tv_win_or_lose_3);
        shadow1 = view.findViewById(R.id.shadow_1);
        shadow2 = view.findViewById(R.id.shadow_2);
        shadow3 = view.findViewById(R.id.shadow_3);
        resultCardImage1 = view.findViewById(R.id.iv_result1);
        resultCardImage2 = view.findViewById(R.id.iv_result2);
        resultCardImage3 = view.findViewById(R.id.iv_result3);

        myChipText1 = view.findViewById(R.id.chipin_1_my);
        myChipText2 = view.findViewById(R.id.chipin_2_my);
        myChipText3 = view.findViewById(R.id.chipin_3_my);
        totalChipText1 = view.findViewById(R.id.chipin_1_total);
        totalChipText2 = view.findViewById(R.id.chipin_2_total);
        totalChipText3 = view.findViewById(R.id.chipin_3_total);
        beginHintText = view.findViewById(R.id.sanggong_penddingtobegin_txt);

        // Stake labels start empty rather than "0"; resetRound later writes "0" into them for each
        // new round.
        myChipText1.setText("");
        myChipText2.setText("");
        myChipText3.setText("");
        myChipText1.setVisibility(View.VISIBLE);
        myChipText2.setVisibility(View.VISIBLE);
        myChipText3.setVisibility(View.VISIBLE);
        totalChipText1.setText("");
        totalChipText2.setText("");
        totalChipText3.setText("");
        totalChipText1.setVisibility(View.VISIBLE);
        totalChipText2.setVisibility(View.VISIBLE);
        totalChipText3.setVisibility(View.VISIBLE);
        countdownText = view.findViewById(R.id.timecounter);
        countdownText.setVisibility(View.INVISIBLE);
        // Taps on the three chip-in areas go to onClick, which tells them apart by view id.
        chipInArea1.setOnClickListener(this);
        chipInArea2.setOnClickListener(this);
        chipInArea3.setOnClickListener(this);
        // Map keys are the area numbers used in game messages, so messages can reach a label
        // without a switch on the area.
        myChipTexts.put(1, myChipText1);
        myChipTexts.put(2, myChipText2);
        myChipTexts.put(3, myChipText3);
        totalChipTexts.put(1, totalChipText1);
        totalChipTexts.put(2, totalChipText2);
        totalChipTexts.put(3, totalChipText3);
        // Each area starts at 0 so chipInfoReceiver can add to an existing entry; an area without
        // an entry would fail to unbox.
        chipTotals.put(1, 0L);
        chipTotals.put(2, 0L);
        chipTotals.put(3, 0L);
    }

    /**
     * Five chip denominations from 100 to 1,000,000, with only the 100 chip selected at start; the
     * values match those chipImageForValue and placeChips recognise.
     */
    private List<ChipItem> buildChipItems() {
        List<ChipItem> items = new ArrayList<>();
        items.add(new ChipItem(100, "100", R.mipmap.icon_chip_0_normal, true));
        items.add(new ChipItem(1000, "1k", R.mipmap.icon_chip_1_normal, false));
        items.add(new ChipItem(10000, "10k", R.mipmap.icon_chip_2_normal, false));
        items.add(new ChipItem(100000, "100K", R.mipmap.icon_chip_3_normal, false));
        items.add(new ChipItem(1000000, "1000K", R.mipmap.icon_chip_4_normal, false));
        return items;
    }


    /**
     * Binds the balance row, history and top-up buttons and the chip picker; the picker's adapter
     * is built with the hosting VideoActivity, so this fragment only works inside that activity.
     */
    public void initChipViews(View view) {
        balanceText = view.findViewById(R.id.sangsong_balance);
        gameHisButton = view.findViewById(R.id.game_his_btn);
        billingText = view.findViewById(R.id.sangsong_billing);
        diamondIcon = view.findViewById(R.id.room_bottom_diamond);
        gameHisButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    // Asks the server for the result history of the current room and game; the
                    // reply arrives later as a GAME_HIS broadcast handled by gameHisReceiver.
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildGameResultMessage(HiloLiveApplication.getInstance().currentRoomId, HiloLiveApplication.getInstance().currentGameId), false);
                }
            }
        });
        billingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the payment screen on its first tab.
                Intent intent = new Intent(getActivity(), PayActivityNew.class);
                intent.putExtra("tab", 0);
                startActivity(intent);
            }
        });

        // A zero balance leaves the layout's own text in place; onResume later writes the balance
        // without this check.
        if (HiloLiveApplication.getInstance().selfUserInfo.getDiamond() != 0) {
            balanceText.setText(AppUtils.formatNumber(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
        }

        chipNumList = view.findViewById(R.id.chip_num_list);
        // Fixed size lets RecyclerView skip re-measuring the list when the chip items change.
        chipNumList.setHasFixedSize(true);
        chipLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        chipNumList.setLayoutManager(chipLayoutManager);
        chipAdapter = new ChipNumListAdapter((VideoActivity) getActivity(), buildChipItems());
        chipNumList.setAdapter(chipAdapter);


    }

    /**
     * Registers the six receivers that onResume registers again only when their flag is false,
     * then sets both flags; since onActivityCreated comes before onResume, the first onResume adds
     * none of them a second time.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GAME_MESSAGE_NOTIFY");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(gameMsgReceiver, intentFilter);
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("UPDATE_MY_HILO_CHIP_INFO");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(chipInfoReceiver, intentFilter1);
        receiversRegistered1 = true;

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("UP_DOWN_BANKER");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(upDownBankerReceiver, intentFilter2);
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("BANKER_HISTORY");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(bankerHistoryReceiver, intentFilter3);
        IntentFilter intentFilter4 = new IntentFilter();
        intentFilter4.addAction("UP_BANKER_LIST");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(upBankerListReceiver, intentFilter4);
        IntentFilter intentFilter5 = new IntentFilter();
        intentFilter5.addAction("GAME_SHOW_CARD_SANGGONG");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(showCardReceiver, intentFilter5);
        receiversRegistered = true;
    }

    /**
     * Registers again whatever onPause removed, using the two flags, then registers four receivers
     * that have no flag, refreshes the balance and stores where the diamond icon sits on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!receiversRegistered1) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("GAME_MESSAGE_NOTIFY");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(gameMsgReceiver, intentFilter);
            IntentFilter intentFilter1 = new IntentFilter();
            intentFilter1.addAction("UPDATE_MY_HILO_CHIP_INFO");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(chipInfoReceiver, intentFilter1);
        }
        if (!receiversRegistered) {
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("UP_DOWN_BANKER");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(upDownBankerReceiver, intentFilter2);
            IntentFilter intentFilter3 = new IntentFilter();
            intentFilter3.addAction("BANKER_HISTORY");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(bankerHistoryReceiver, intentFilter3);
            IntentFilter intentFilter4 = new IntentFilter();
            intentFilter4.addAction("UP_BANKER_LIST");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(upBankerListReceiver, intentFilter4);
            IntentFilter intentFilter5 = new IntentFilter();
            intentFilter5.addAction("GAME_SHOW_CARD_SANGGONG");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(showCardReceiver, intentFilter5);
        }

        if (HiloLiveApplication.getInstance().selfUserInfo.getDiamond() != 0) {
            balanceText.setText(AppUtils.formatNumber(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
        }

        // These receivers have no flag. They are registered on every onResume and removed on
        // every onPause.
        IntentFilter intentFilter6 = new IntentFilter();
        intentFilter6.addAction("UPDATE_BANKER_MONEY");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(bankerMoneyReceiver, intentFilter6);
        IntentFilter intentFilter7 = new IntentFilter();
        intentFilter7.addAction("BALANCE_CHANGE");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(balanceReceiver, intentFilter7);
        IntentFilter intentFilter9 = new IntentFilter();
        intentFilter9.addAction("GAME_HIS");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(gameHisReceiver, intentFilter9);
        IntentFilter intentFilter10 = new IntentFilter();
        intentFilter10.addAction("CHIP_FAILED");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(chipFailedReceiver, intentFilter10);

        // Window coordinates of the diamond icon are stored on the application singleton as
        // diamondIconX and diamondIconY; they are only as current as the layout at the moment
        // onResume runs.
        int[] xy = new int[]{0, 0};
        diamondIcon.getLocationInWindow(xy);

        HiloLiveApplication.getInstance().diamondIconX = xy[0];
        HiloLiveApplication.getInstance().diamondIconY = xy[1];


        // Unlike the check above, this writes the balance even when it is 0, so a zero balance is
        // shown after resume.
        if (HiloLiveApplication.getInstance().selfUserInfo != null) {
            balanceText.setText(AppUtils.formatNumber(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
        }


    }

    /**
     * Removes every receiver and clears both flags so onResume starts from a clean state, then
     * drops all chip images; a round that ends while paused is not drawn, and resetRound rebuilds
     * the table when the next round starts.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(gameMsgReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(chipInfoReceiver);
        receiversRegistered1 = false;

        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(upDownBankerReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(bankerHistoryReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(upBankerListReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(showCardReceiver);
        receiversRegistered = false;

        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(bankerMoneyReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(balanceReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(chipInReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(gameHisReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(chipFailedReceiver);
        clearChipViews();
    }

    /**
     * Empties the three chip-in areas and the flying-chip layer; card and label state is left
     * alone.
     */
    private void clearChipViews() {
        chipInArea1.removeAllViews();
        chipInArea2.removeAllViews();
        chipInArea3.removeAllViews();
        chipAnimArea.removeAllViews();
    }


    /**
     * Stops the bet countdown and both timers; Handler posts already queued by a result message
     * are not removed here and may still run after onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (bullCountDownTimer != null) {
            bullCountDownTimer.cancel();
        }
        gameTimer.cancel();
        // Timer.cancel is final, so the flags tell the result handler to build new timers before
        // scheduling.
        gameTimerCancelled = true;
        bankerTimer.cancel();
        bankerTimerCancelled = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 往桌子加砝码
    private void placeChips(long amount, int area) {
        // Turns a stake into chip images, greedy by decimal place: the millions count goes
        // unbounded and each lower place (hundred thousand down to hundred) gives 0 to 9 chips.
        // Example: 2,350,000 gives 2 million, 3 hundred-thousand and 5 ten-thousand chips, 10
        // images in all; 150 gives one 100 chip, since anything below 100 is dropped. area must be
        // 1, 2 or 3.
        RelativeLayout chipArea = null;
        if (area == 1) {
            chipArea = chipInArea1;
        } else if (area == 2) {
            chipArea = chipInArea2;
        } else if (area == 3) {
            chipArea = chipInArea3;
        }
        // Each place uses modulo by the next higher power of ten and then division, e.g. 2,350,000
        // % 1,000,000 / 100,000 = 350,000 / 100,000 = 3.
        long million = amount / 1000000;
        long hundredThousand = amount % 1000000 / 100000;
        long tenThousand = amount % 100000 / 10000;
        long thousand = amount % 10000 / 1000;
        long hundred = amount % 1000 / 100;
        if (million > 0) {
            for (int i = 0; i < million; i++) {
                addChipView(chipArea, 1000000);
            }
        }
        if (hundredThousand > 0) {
            for (int i = 0; i < hundredThousand; i++) {
                addChipView(chipArea, 100000);
            }
        }
        if (tenThousand > 0) {
            for (int i = 0; i < tenThousand; i++) {
                addChipView(chipArea, 10000);
            }
        }
        if (thousand > 0) {
            for (int i = 0; i < thousand; i++) {
                addChipView(chipArea, 1000);
            }
        }
        if (hundred > 0) {
            for (int i = 0; i < hundred; i++) {
                addChipView(chipArea, 100);
            }
        }
    }

    /**
     * Adds one chip image at a random point inside chipArea; the chip is 20 dp square, so the
     * random margin spans width minus chip size, e.g. width 300 px and chip 60 px at density 3
     * gives x from 0 to 239. The area has to be measured already for the range to be right.
     */
    private void addChipView(RelativeLayout chipArea, long amount) {
        int maxWith = chipArea.getWidth();
        int maxHeight = chipArea.getHeight();
        int imageHeight = AppUtils.dpToPx(getActivity(), 20);
        int x = (int) ((maxWith - imageHeight) * Math.random());
        int y = (int) ((maxHeight - imageHeight) * Math.random());
        int chipImage = chipImageForValue(amount);
        ImageView view = new ImageView(getActivity());
        view.setImageResource(chipImage);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageHeight, imageHeight);
        params.setMargins(x, y, 0, 0);
        view.setLayoutParams(params);
        chipArea.addView(view);
    }

    /**
     * Betting countdown without the dealing animation: pulses the counter, ticks once a second,
     * and at 5 seconds left swaps the counter's background for the alarm animation; afterwards all
     * twelve card slots are shown at once. A duration of 0 or less skips the timer but still shows
     * the cards.
     */
    private void startGameCountdown(long duration, final Protocol.GameMsgNotify msg) {

        if (duration > 0) {
            pulseCountdownText();
            bullCountDownTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division shows whole seconds left, rounded down; CountDownTimer's
                    // first tick comes just after start, so a 10000 ms timer first shows 9.
                    countdownText.setText("" + millisUntilFinished / 1000);
                    // The alarm starts on the tick where the whole-second count is 5; the
                    // background is cleared so the animation is not covered.
                    if (millisUntilFinished / 1000 == 5) {
                        alarmAnim.setVisibility(View.VISIBLE);
                        countdownText.setBackgroundResource(0);
                        alarmAnim.clearAnimation();
                        alarmAnim.playAnimation();
                    }

                }

                @Override
                public void onFinish() {
                    countdownText.setText("0");
                    countdownText.setVisibility(View.INVISIBLE);
                    // Restores the counter background removed when the alarm started, ready for
                    // the next round.
                    countdownText.setBackgroundResource(R.mipmap.bg_bull_countdown);
                    alarmAnim.setVisibility(View.INVISIBLE);
                }
            }.start();
        }
        bankerCard1.setVisibility(View.VISIBLE);
        playerCard11.setVisibility(View.VISIBLE);
        playerCard21.setVisibility(View.VISIBLE);
        playerCard31.setVisibility(View.VISIBLE);

        bankerCard2.setVisibility(View.VISIBLE);
        playerCard12.setVisibility(View.VISIBLE);
        playerCard22.setVisibility(View.VISIBLE);
        playerCard32.setVisibility(View.VISIBLE);

        bankerCard3.setVisibility(View.VISIBLE);
        playerCard13.setVisibility(View.VISIBLE);
        playerCard23.setVisibility(View.VISIBLE);
        playerCard33.setVisibility(View.VISIBLE);
    }


    /**
     * Drops a still chip for another player's bet at the spot chosen by computeChipPosition; the
     * left margin is chipAbsX as it stands and the top margin is chipAbsY minus chipAnimArea's
     * screen top, turning screen y into a position inside the overlay.
     */
    private void addChipAtPosition(RelativeLayout area, long chip) {
        int[] xy = new int[2];
        chipAnimArea.getLocationOnScreen(xy);
        int chipImage = chipImageForValue(chip);
        ImageView view = new ImageView(getActivity());

        view.setImageResource(chipImage);
        int chipSize = AppUtils.dpToPx(getActivity(), 20);
        RelativeLayout.LayoutParams arg = new RelativeLayout.LayoutParams(chipSize, chipSize);
        arg.setMargins(chipAbsX, chipAbsY - xy[1], 0, 0);
        view.setLayoutParams(arg);
        chipAnimArea.addView(view);
    }

    /**
     * Chooses a random landing spot inside area and stores it both as an offset (randomX/Y) and in
     * screen coordinates (chipAbsX/Y). Example: area at screen (40, 800), 300 by 200 px, chip 60
     * px, gives randomX from 0 to 239 and chipAbsX from 40 to 279.
     */
    private void computeChipPosition(RelativeLayout area) {
        int maxWith = area.getWidth();
        int maxHeight = area.getHeight();
        int imageHeight = AppUtils.dpToPx(getActivity(), 20);
        // 每次下注随机偏移一个位置
        randomX = (int) ((maxWith - imageHeight) * Math.random());
        randomY = (int) ((maxHeight - imageHeight) * Math.random());
        int[] xy = new int[2];
        // Screen position is read at call time, so the result follows the area if the layout has
        // moved.
        area.getLocationOnScreen(xy);
        chipAbsX = xy[0] + randomX;
        chipAbsY = xy[1] + randomY;
    }

    /**
     * Maps one chip value to its image; any value other than the five denominations returns 0.
     */
    private int chipImageForValue(long chip) {
        int chipImage;
        if (chip == 100) {
            chipImage = R.mipmap.icon_chip_0_normal;
        } else if (chip == 1000) {
            chipImage = R.mipmap.icon_chip_1_normal;
        } else if (chip == 10000) {
            chipImage = R.mipmap.icon_chip_2_normal;
        } else if (chip == 100000) {
            chipImage = R.mipmap.icon_chip_3_normal;
        } else if (chip == 1000000) {
            chipImage = R.mipmap.icon_chip_4_normal;
        } else {
            chipImage = 0;
        }
        return chipImage;
    }

    @Override
    public void onClick(View v) {
        // Taps outside the betting phase are ignored; isGaming is the only gate, so it must be
        // false whenever bets are closed.
        if (!isGaming) {
            return;
        }
        // bankerInfo must already be set, which updateBanker guarantees once a start, in-progress
        // or result message has been handled.
        if (HiloLiveApplication.getInstance().selfUid == bankerInfo.getUid()) {
            showToast("庄家不能下注");
        } else {
            Log.d("FFF", "onClick");
            int[] xy = new int[]{0, 0};
            v.getLocationInWindow(xy);
            Intent intent = new Intent("USER_CHIP_IN_ACTION");
            intent.putExtra("x", xy[0] + v.getWidth() / 2);
            intent.putExtra("y", xy[1]);
            // The landing spot is computed before addChipToTable because that method aims its
            // flying chip at chipAbsX/Y.
            if (R.id.chipin_1 == v.getId()) {
                computeChipPosition(chipInArea1);
                addChipToTable(1);
            } else if (R.id.chipin_2 == v.getId()) {
                computeChipPosition(chipInArea2);
                addChipToTable(2);
            } else if (R.id.chipin_3 == v.getId()) {
                computeChipPosition(chipInArea3);
                addChipToTable(3);
            }
        }
    }

    /**
     * Chooses the hand badge for a player area from the result code (1 to 6) and the win flag,
     * using the win image when win is 1 and the lose image otherwise; any other code returns 0.
     */
    private int playerCardImage(Protocol.cardInfo cardInfo) {
        if (1 == cardInfo.getResult()) {
            return cardInfo.getWin() == 1 ? R.mipmap.game_zjh_win_dp : R.mipmap.game_zjh_lost_dp;
        } else if (2 == cardInfo.getResult()) {
            return cardInfo.getWin() == 1 ? R.mipmap.game_zjh_win_dz : R.mipmap.game_zjh_lost_dz;
        } else if (3 == cardInfo.getResult()) {
            return cardInfo.getWin() == 1 ? R.mipmap.game_zjh_win_sz : R.mipmap.game_zjh_lost_sz;
        } else if (4 == cardInfo.getResult()) {
            return cardInfo.getWin() == 1 ? R.mipmap.game_zjh_win_th : R.mipmap.game_zjh_lost_th;
        } else if (5 == cardInfo.getResult()) {
            return cardInfo.getWin() == 1 ? R.mipmap.game_zjh_win_ths : R.mipmap.game_zjh_lost_ths;
        } else if (6 == cardInfo.getResult()) {
            return cardInfo.getWin() == 1 ? R.mipmap.game_zjh_win_bz : R.mipmap.game_zjh_lost_bz;
        }
        return 0;
    }


    private boolean gameStarted = false;


    /**
     * Shows the banker history dialog (360 by 260 dp, centred) when the current game id is 1; the
     * intent must carry a CGameResultRecodRes under "res", and its banker records are copied into
     * a new list for the adapter.
     */
    private BroadcastReceiver bankerHistoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.CGameResultRecodRes msg = (Protocol.CGameResultRecodRes) intent.getExtras().get("res");
            List<Protocol.BankerRecord> bankers = new ArrayList<>();
            bankers.addAll(msg.getBankerrecsList());
            if (1 == HiloLiveApplication.getInstance().currentGameId) {
                Builder builder = new Builder(getActivity(), R.style.CustomDialog);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_banker_his, null);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                dialog.show();
                // Window attributes are read after show(), once the dialog window exists, then
                // changed and written back.
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.height = AppUtils.dpToPx(getActivity(), 360);
                params.width = AppUtils.dpToPx(getActivity(), 260);
                params.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(params);
                RecyclerView listView = view.findViewById(R.id.game_banker_his_list);
                BankerRecordAdapter adapter = new BankerRecordAdapter(bankers);
                listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                listView.setAdapter(adapter);
                ImageView close = view.findViewById(R.id.dialog_banker_his_close_btn);
                close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    };
    /**
     * Shows the queue of users waiting to become banker for game id 1, with one button whose text
     * says whether this user is in the queue and whose click sends either an apply or a leave
     * request.
     */
    private BroadcastReceiver upBankerListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.CGameResultRecodRes msg = (Protocol.CGameResultRecodRes) intent.getExtras().get("res");
            List<Protocol.BankerInfo> bankers = new ArrayList<>();
            bankers.addAll(msg.getBankersList());
            if (1 == HiloLiveApplication.getInstance().currentGameId) {
                Builder builder = new Builder(getActivity(), R.style.CustomDialog);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_banker_up_list, null);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                dialog.show();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.height = AppUtils.dpToPx(getActivity(), 360);
                params.width = AppUtils.dpToPx(getActivity(), 260);
                params.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(params);
                RecyclerView listView = view.findViewById(R.id.lv_banker_up_list);
                BankerUpListAdapter adapter = new BankerUpListAdapter(bankers);
                listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                listView.setAdapter(adapter);
                ImageView close = view.findViewById(R.id.iv_close_btn);
                close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                final Button upBankerBtn = view.findViewById(R.id.btn_up_banker);
                // The label changes to the leave text only when this user's uid is in the list;
                // otherwise the layout's own label stays.
                for (Protocol.BankerInfo info : bankers) {
                    if (info.getUid() == HiloLiveApplication.getInstance().selfUid) {
                        upBankerBtn.setText("申请下庄");
                        break;
                    }
                }
                upBankerBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The branch depends on the button text, so the layout's default label
                        // must equal this literal for the apply path to run; any other text sends
                        // the leave request.
                        if (upBankerBtn.getText().toString().equals("申请上庄")) {
                            // Applying needs at least constConfig's banker minimum in diamonds;
                            // e.g. with a minimum of 1,000,000 and a balance of 800,000 the
                            // not-enough dialog opens and nothing is sent.
                            long upChipMin = HiloLiveApplication.getInstance().constConfig.getBankermin();
                            if (HiloLiveApplication.getInstance().selfUserInfo.getDiamond() < upChipMin) {
                                showBankerMoneyNotEnoughDialog();
                            } else {
                                // Apply and leave both use buildBankerChipMessage with a zero
                                // amount; only the second argument differs, 1 on this path and 2
                                // on the other.
                                MessageLite message = MessageBuilder.getInstance().buildBankerChipMessage(HiloLiveApplication.getInstance().currentRoomId, 1, 0L, 1);
                                HiloLiveApplication.getInstance().sendMessage(message, false);
                            }
                        } else {
                            MessageLite message = MessageBuilder.getInstance().buildBankerChipMessage(HiloLiveApplication.getInstance().currentRoomId, 2, 0L, 1);
                            HiloLiveApplication.getInstance().sendMessage(message, false);
                        }
                    }
                });
            }
        }
    };
    /**
     * Shows the total value of the ChipResult carried under "res" as the balance; the result
     * handler sends this broadcast when this user is the banker.
     */
    private BroadcastReceiver bankerMoneyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.ChipResult bankerChipResult = (Protocol.ChipResult) intent.getExtras().get("res");
            balanceText.setText(AppUtils.formatNumber(bankerChipResult.getTotalvalue()));
        }
    };
    /**
     * Turns the server's answer to a banker request into a toast; the banker field picks the
     * request kind (1, 2 or 3) and rescode 201 takes the success branch, and a successful kind 2
     * shows nothing.
     */
    private BroadcastReceiver upDownBankerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.CUserChipInRes msg = (Protocol.CUserChipInRes) intent.getExtras().get("res");
            if (msg.getBanker() == 1) {
                if (msg.getRescode() == 201) {
                    ToastUtils.show("上庄成功", R.mipmap.toast_icon_finish);
                } else {
                    ToastUtils.show("上庄失败", R.mipmap.toast_icon_warning);
                }
            } else if (msg.getBanker() == 2) {
                if (msg.getRescode() == 201) {

                } else {
                    ToastUtils.show("下庄失败", R.mipmap.toast_icon_warning);
                }
            } else if (msg.getBanker() == 3) {
                if (msg.getRescode() == 201) {
                    ToastUtils.show("排队中", R.mipmap.toast_icon_info);

                } else {
                    ToastUtils.show("上庄失败", R.mipmap.toast_icon_warning);
                }
            }
        }
    };
    /**
     * Reveals banker card slots one at a time as num goes from 1 to 3; num 3 also shows the
     * face-down card underneath.
     */
    private BroadcastReceiver showCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.GameMsgNotify msg = (Protocol.GameMsgNotify) intent.getExtras().get("res");
            int num = intent.getIntExtra("num", 0);
            if (num == 1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bankerCard1.setVisibility(View.VISIBLE);
                    }
                });
            } else if (num == 2) {
                bankerCard2.setVisibility(View.VISIBLE);
            } else if (num == 3) {
                bankerCard3Default.setVisibility(View.VISIBLE);
                bankerCard3.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Handles a rejected bet: shows a notice for chipstatus 1, 2 or 3, removes the flying chip,
     * gives back chip_value when the current game id is 1, and always broadcasts BALANCE_CHANGE.
     */
    private BroadcastReceiver chipFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Protocol.CUserChipInRes info = (Protocol.CUserChipInRes) intent.getExtras().get("res");
            // 1 庄家金币不足 2 玩家金币不足 3 下注超时
            if (info.getChipstatus() == 1) {
                showToast("庄家金币不足");
            } else if (info.getChipstatus() == 2) {
                showToast("您的金币不足");
            } else if (info.getChipstatus() == 3) {
                showToast("下注超时");
            }
            // Removes only the latest flying chip, which is the one addChipToTable kept in
            // flyingChipView.
            chipAnimArea.removeView(flyingChipView);
            // The refund is the failed bet's own chip value.
            if (1 == HiloLiveApplication.getInstance().currentGameId)
            HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(HiloLiveApplication.getInstance().selfUserInfo.getDiamond() + intent.getLongExtra("chip_value", 0)).build();
            // The if above has no braces and guards only the refund; this broadcast runs for every
            // game. Example: a balance of 5,000 and a chip_value of 1,000 give 6,000 before the
            // broadcast.
            Intent balanceIntent = new Intent("BALANCE_CHANGE");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(balanceIntent);
        }
    };
    /**
     * Main game-state machine for the table. The first if chain handles the player side of message
     * types 1 (start), 2, 3 (chip update), 4 (result), 5 (in progress), 6 (idle) and 8; the second
     * chain below handles the banker panel for the same types. Both chains run for every message,
     * so one notify can update both sides.
     */
    private BroadcastReceiver gameMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Protocol.GameMsgNotify msg = (Protocol.GameMsgNotify) intent.getExtras().get("res");
            if (msg != null) {
                int action = msg.getMsgtype();
                Log.i("kiwi233", "onReceive: " + action);
                // 游戏开始通知 mstype=1
                if (1 == action) {
                    // Start of a round. A message for a game id other than the current one first
                    // broadcasts CHANGE_GAME with the new id, and the table is still reset below.
                    Log.d("SANG_GONG", "GAME_SART");
                    if (msg.getGameid() != HiloLiveApplication.getInstance().currentGameId) {
                        Intent intent1 = new Intent("CHANGE_GAME");
                        intent1.putExtra("res", msg.getGameid());
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
                    }
                    gameStarted = true;
                    // A win dialog left over from the last round is removed so it does not cover
                    // the new deal.
                    Fragment winDialog = getFragmentManager().findFragmentByTag("gamWinDialog");
                    if (winDialog != null) {
                        getFragmentManager().beginTransaction().remove(winDialog).commit();
                    }
                    // Table and banker cards are reset before dealing, so a late result from the
                    // last round cannot leave faces showing.
                    resetRound();
                    resetBankerCards();
                    // When the fragment is visible the round starts with the dealing animation,
                    // which opens betting at its end; otherwise the plain countdown shows the
                    // cards and betting opens at once.
                    if (isVisible()) {
                        startBetCountdown(msg.getSeconds() * 1000, msg);
                    } else {
                        beginHintText.setVisibility(View.INVISIBLE);
                        startGameCountdown(msg.getSeconds() * 1000, msg);
                        isGaming = true;
                    }

                }
                else if (2 == action) {
                    // A type 2 message outside the betting phase is forwarded as GAME_ENDED;
                    // during betting it is ignored.
                    if (!isGaming) {
                        Intent intent1 = new Intent("GAME_ENDED");
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
                    }

                } else if (4 == action) { // 游戏结算通知，mstype=4
                    // A result message without a game result is dropped before any view changes.
                    if (msg.getGameresult() == null) {
                        return;
                    }
                    // The betting countdown and alarm are hidden as soon as results arrive, even
                    // if the countdown timer is still running.
                    countdownText.setVisibility(View.GONE);
                    alarmAnim.setVisibility(View.GONE);
                    // When the banker's first card slot is still hidden (for example, the fragment
                    // joined during the result phase), the first cards are shown at once so the
                    // reveals below have something to flip.
                    if (isVisible()) {
                        if (bankerCard1.getVisibility() == View.INVISIBLE) {
                            // Card numbers start at 1, so card n uses array index n - 1, e.g. card
                            // 13 uses index 12; the lists must hold values from 1 to 54.
                            bankerCard1.setImageResource(cardImageIds[msg.getGameresult().getBankercard().getCardsList().get(0) - 1]);
                            bankerCard1.setVisibility(View.VISIBLE);

                            playerCard11.setImageResource(cardImageIds[msg.getGameresult().getCard1().getCardsList().get(0) - 1]);
                            playerCard21.setImageResource(cardImageIds[msg.getGameresult().getCard2().getCardsList().get(0) - 1]);
                            playerCard31.setImageResource(cardImageIds[msg.getGameresult().getCard3().getCardsList().get(0) - 1]);
                            playerCard11.setVisibility(View.VISIBLE);
                            playerCard21.setVisibility(View.VISIBLE);
                            playerCard31.setVisibility(View.VISIBLE);

                            bankerCard2.setVisibility(View.VISIBLE);
                            playerCard12.setVisibility(View.VISIBLE);
                            playerCard22.setVisibility(View.VISIBLE);
                            playerCard32.setVisibility(View.VISIBLE);
                            bankerCard3.setVisibility(View.VISIBLE);

                            playerCard13.setVisibility(View.VISIBLE);
                            playerCard23.setVisibility(View.VISIBLE);
                            playerCard33.setVisibility(View.VISIBLE);
                        }
                    }
                    // Idle countdown toward the next round, shown in the hint text; 0 seconds
                    // starts no timer.
                    long pendingDuration = msg.getSeconds() * 1000;
                    if (pendingDuration > 0) {
                        startCountDownTimer = new CountDownTimer(pendingDuration, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                SpannableString ss = new SpannableString("游戏即将开始 " + millisUntilFinished / 1000 + " 秒");
                                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#feee0f"));
                                // The prefix before the number is seven characters including its
                                // trailing space, so the span from 7 to 9 colours the two
                                // characters after it: both digits of a two-digit count, or one
                                // digit and the following space, e.g. "12" for 12 s and "5 " for 5
                                // s.
                                ss.setSpan(span, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                beginHintText.setText(ss);
                            }

                            @Override
                            public void onFinish() {
                                beginHintText.setText("游戏即将开始");
                            }
                        }.start();
                    }
                    // 翻第一组牌
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Area 1 is revealed 2 s after the result: faces are set, the third
                            // card flips over its face-down copy, the hand badge is set and, when
                            // visible, this user's result for area 1 rises out of the area. Any
                            // exception, such as a short card list, is swallowed and the reveal
                            // just stops.
                            try {
                                playerCard11.setImageResource(cardImageIds[msg.getGameresult().getCard1().getCardsList().get(0) - 1]);
                                playerCard12.setImageResource(cardImageIds[msg.getGameresult().getCard1().getCardsList().get(1) - 1]);
                                playerCard13.setImageResource(cardImageIds[msg.getGameresult().getCard1().getCardsList().get(2) - 1]);
                                playerCard11.setVisibility(View.VISIBLE);
                                playerCard12.setVisibility(View.VISIBLE);
                                playerCard13Default.setVisibility(View.VISIBLE);
                                playerCard13.setVisibility(View.VISIBLE);

                                // The badge image is set right after the flip starts; the badge
                                // only becomes visible when the flip ends, 400 ms later.
                                flipCardReveal(playerCard13, playerCard13Default, resultCardImage1);
                                resultCardImage1.setImageResource(playerCardImage(msg.getGameresult().getCard1()));

                                // Only present when this user bet this round; the loop keeps the
                                // entry whose area is 1.
                                if (msg.hasResult()) {
                                    List<Protocol.ChipAreaResult> resultList = msg.getResult().getArearesultsList();
                                    for (Protocol.ChipAreaResult chipAreaResult : resultList) {
                                        if (chipAreaResult.getArea() == 1) {
                                            Log.d("kiwi5", "run:结果 " + chipAreaResult.toString());
                                            if (isVisible()) {
                                                showAreaResult(chipAreaResult, resultLayout1, resultImage1a, resultImage1b, resultImage1c, resultImage1d, resultImage1e, resultImage1f);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 2000);

                    // Area 2 is revealed 1 s after area 1, the same way, giving the reveals a
                    // fixed rhythm of 2 s, 3 s and 4 s after the result.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                playerCard21.setImageResource(cardImageIds[msg.getGameresult().getCard2().getCardsList().get(0) - 1]);
                                playerCard22.setImageResource(cardImageIds[msg.getGameresult().getCard2().getCardsList().get(1) - 1]);
                                playerCard23.setImageResource(cardImageIds[msg.getGameresult().getCard2().getCardsList().get(2) - 1]);
                                playerCard21.setVisibility(View.VISIBLE);
                                playerCard22.setVisibility(View.VISIBLE);
                                playerCard23Default.setVisibility(View.VISIBLE);
                                playerCard23.setVisibility(View.VISIBLE);

                                flipCardReveal(playerCard23, playerCard23Default, resultCardImage2);
                                resultCardImage2.setImageResource(playerCardImage(msg.getGameresult().getCard2()));
                                if (msg.hasResult()) {
                                    List<Protocol.ChipAreaResult> resultList = msg.getResult().getArearesultsList();
                                    for (Protocol.ChipAreaResult chipAreaResult : resultList) {
                                        if (chipAreaResult.getArea() == 2) {
                                            Log.d("kiwi5", "run:结果 " + chipAreaResult.toString());
                                            if (isVisible()) {
                                                showAreaResult(chipAreaResult, resultLayout2, resultImage2a, resultImage2b, resultImage2c, resultImage2d, resultImage2e, resultImage2f);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 3000);

                    // Area 3 is revealed at 4 s and then the round is closed for bets and the
                    // losing areas are shaded.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                playerCard31.setImageResource(cardImageIds[msg.getGameresult().getCard3().getCardsList().get(0) - 1]);
                                playerCard32.setImageResource(cardImageIds[msg.getGameresult().getCard3().getCardsList().get(1) - 1]);
                                playerCard33.setImageResource(cardImageIds[msg.getGameresult().getCard3().getCardsList().get(2) - 1]);
                                playerCard31.setVisibility(View.VISIBLE);
                                playerCard32.setVisibility(View.VISIBLE);
                                playerCard33Default.setVisibility(View.VISIBLE);
                                playerCard33.setVisibility(View.VISIBLE);

                                flipCardReveal(playerCard33, playerCard33Default, resultCardImage3);
                                resultCardImage3.setImageResource(playerCardImage(msg.getGameresult().getCard3()));

                                if (msg.hasResult()) {
                                    List<Protocol.ChipAreaResult> resultList = msg.getResult().getArearesultsList();
                                    for (Protocol.ChipAreaResult chipAreaResult : resultList) {
                                        if (chipAreaResult.getArea() == 3) {
                                            Log.d("kiwi5", "run:结果 " + chipAreaResult.toString());
                                            if (isVisible()) {
                                                showAreaResult(chipAreaResult, resultLayout3, resultImage3a, resultImage3b, resultImage3c, resultImage3d, resultImage3e, resultImage3f);
                                            }
                                        }
                                    }
                                }

                                // Betting stays closed from here until the next in-progress
                                // message or the end of the next dealing animation.
                                isGaming = false;
                                HiloLiveApplication.getInstance().roundRunning = false;
                                // For any banker mode other than 2 each area shades on its own win
                                // flag (0 means shaded); in mode 2 only winchiparea keeps its
                                // colour and gets a half-transparent background, and the other two
                                // are shaded.
                                if (msg.getBanker() != 2) {
                                    if (msg.getGameresult().getCard1().getWin() == 0) shadow1.setVisibility(View.VISIBLE);
                                    if (msg.getGameresult().getCard2().getWin() == 0) shadow2.setVisibility(View.VISIBLE);
                                    if (msg.getGameresult().getCard3().getWin() == 0) shadow3.setVisibility(View.VISIBLE);
                                } else {
                                    int area = msg.getGameresult().getWinchiparea();
                                    if (1 == area) {
                                        cardArea1.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                                        shadow2.setVisibility(View.VISIBLE);
                                        shadow3.setVisibility(View.VISIBLE);
                                    }
                                    if (2 == area) {
                                        cardArea2.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                                        shadow1.setVisibility(View.VISIBLE);
                                        shadow3.setVisibility(View.VISIBLE);
                                    }
                                    if (3 == area) {
                                        cardArea3.setBackgroundColor(getResources().getColor(R.color.half_transparent));
                                        shadow1.setVisibility(View.VISIBLE);
                                        shadow2.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 4000);
                    // Settlement at 5 s: the balance is set to the server's total, wins are
                    // counted for daily tasks, and this user sees a win panel, a win-or-lose
                    // summary, or the ranking dialog, depending on role and outcome.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (msg.hasResult()) {
                                Protocol.ChipResult result = msg.getResult();
                                Log.d("facebookissue", "SangGongFragment");
                                // The server's total replaces the local balance, overwriting any
                                // local deductions made for bets this round.
                                HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(result.getTotalvalue()).build();
                                Intent balanceIntent = new Intent("BALANCE_CHANGE");
                                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(balanceIntent);
                                // Chip result 1 takes the win path.
                                if (result.getChipresult() == 1) {
                                    recordWinTask(msg);
                                    // The win panel is shown only to a non-anchor who is not the
                                    // banker and only while the gift selector is hidden, so it
                                    // never covers an open gift picker.
                                    if (!HiloLiveApplication.getInstance().isAnchor) {
                                        if (HiloLiveApplication.getInstance().selfUid != msg.getBankerinfo().getUid()) {
                                            if (getActivity() != null && !((VideoActivity) getActivity()).giftSelectorFragment.isVisible()) {
                                                winMoneyText.setText("本家 +" + AppUtils.formatCount(result.getWinvalue()));
                                                Protocol.ChipResult bankerResult = msg.getBankerresult();
                                                if (bankerResult.getChipresult() == 1) {
                                                    winBankerMoneyText.setText("庄家 " + AppUtils.formatCount(bankerResult.getWinvalue()));
                                                } else {
                                                    winBankerMoneyText.setText("庄家 -" + AppUtils.formatCount(bankerResult.getWinvalue()));
                                                }
                                                // Created on the first win only; later wins only
                                                // swap the gift list, which AppUtils.getGiftList
                                                // builds from the win value, so the listeners are
                                                // not attached again.
                                                if (winGiftAdapter == null) {
                                                    winGiftAdapter = new GiftAdapter(AppUtils.getGiftList(result.getWinvalue()));
                                                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
                                                    winRecycler.setLayoutManager(layoutManager);
                                                    winRecycler.setAdapter(winGiftAdapter);
                                                    winRecycler.addItemDecoration(new SpaceItemDecoration(10));
                                                    sendGiftButton.setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            GiftEntity entity = winGiftAdapter.getSelectedGift();
                                                            if (entity != null) {
                                                                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                                                                    MessageLite message = MessageBuilder.getInstance().buildGiftCountMessage(HiloLiveApplication.getInstance().currentRoomId, entity.getType(), 1);
                                                                    HiloLiveApplication.getInstance().sendMessage(message, false);
                                                                    Intent intent = new Intent("GIVE_A_REWARD");
                                                                    intent.putExtra("idRes", AppUtils.getGiftFileName(entity.getPic()));
                                                                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                                                                }
                                                            }
                                                            winLayout.setVisibility(View.GONE);
                                                        }
                                                    });
                                                    winCloseButton.setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            winLayout.setVisibility(View.GONE);
                                                        }
                                                    });
                                                } else {
                                                    winGiftAdapter.setGifts(AppUtils.getGiftList(result.getWinvalue()));
                                                }

                                                // The win panel closes itself after 8 s, and either
                                                // button can close it sooner.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        winLayout.setVisibility(View.GONE);
                                                    }
                                                }, 8000);
                                                winLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                } else {
                                    long total = 0;
                                    for (Long chip : chipTotals.values()) {
                                        total += chip;
                                    }
                                }
                            }


                            // The anchor and the banker get the full ranking dialog, but only when
                            // someone won or lost this round; any earlier copy is removed first so
                            // only one shows.
                            if ((HiloLiveApplication.getInstance().isAnchor || HiloLiveApplication.getInstance().selfUid == msg.getBankerinfo().getUid()) &&
                                    (msg.getUserwinsList().size() > 0 || msg.getUserlosesList().size() > 0)) {
                                try {
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    Fragment prev = getFragmentManager().findFragmentByTag("gameChipRankDialog");
                                    if (prev != null) {
                                        ft.remove(prev);
                                    }
                                    // The transaction goes on the back stack, so the back key
                                    // dismisses the dialog as a fragment pop.
                                    ft.addToBackStack(null);
                                    GameChipRankDialog chipRankDialog = new GameChipRankDialog();
                                    msg.getUserwinsList();
                                    Bundle args = new Bundle();
                                    args.putSerializable("banker", msg.getBankerresult());
                                    args.putSerializable("bankerInfo", msg.getBankerinfo());
                                    args.putSerializable("userWin", (Serializable) msg.getUserwinsList());
                                    args.putSerializable("userLose", (Serializable) msg.getUserlosesList());
                                    chipRankDialog.setArguments(args);
                                    chipRankDialog.show(ft, "gameChipRankDialog");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Everyone else sees the summary when they bet and did not win, or
                                // when they did not bet and are not the anchor; it shows this
                                // user's and the banker's amounts with a sign and closes after 3
                                // s.
                                if ((msg.hasResult() && msg.getResult().getChipresult() != 1) || (!msg.hasResult() && !HiloLiveApplication.getInstance().isAnchor)) {
                                    try {
                                        if (!((VideoActivity) getActivity()).giftSelectorFragment.isVisible()) {
                                            if (msg.hasResult()) {
                                                if (msg.getResult().getChipresult() == 1) {
                                                    lostMyselfText.setText("" + AppUtils.formatNumber(msg.getResult().getWinvalue()));
                                                } else {
                                                    lostMyselfText.setText("-" + AppUtils.formatNumber(msg.getResult().getWinvalue()));
                                                }
                                            } else {
                                                lostMyselfText.setText("0");
                                            }
                                            if (msg.getBankerresult().getChipresult() == 1) {
                                                lostBankerText.setText("" + AppUtils.formatNumber(msg.getBankerresult().getWinvalue()));
                                            } else {
                                                lostBankerText.setText("-" + AppUtils.formatNumber(msg.getBankerresult().getWinvalue()));
                                            }
                                            // The hide is posted before the panel is shown; both
                                            // happen on the main thread, so the 3 s count starts
                                            // here.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lostLayout.setVisibility(View.GONE);
                                                }
                                            }, 3000);
                                            lostLayout.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        Log.e("rrt", "exception js");
                                    }

                                }
                            }
                        }
                    }, 5000);

                    // At 6 s any game or live close that was held back during the round is
                    // broadcast, so the close happens only after the results have been shown.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (HiloLiveApplication.getInstance().gameClosePending) {
                                Intent gameClosedIntent = new Intent("GAME_CLOSED");
                                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(gameClosedIntent);
                            }
                            if (HiloLiveApplication.getInstance().liveClosePending) {
                                Intent liveClosedIntent = new Intent("LIVE_CLOSED");
                                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(liveClosedIntent);
                            }
                        }
                    }, 6000);
                    // 游戏结果停留10s，在回到待机界面
                    if (gameTimerCancelled) {
                        // A timer cancelled in onStop cannot schedule, so a new one is built and
                        // the flag cleared before use.
                        gameTimer = new Timer(true);
                        gameTimerCancelled = false;
                    }
                    // 10 s after the result the table resets, the banker panel is refreshed from
                    // this same message and GAME_ENDED is broadcast; the task runs on the timer
                    // thread and moves the work onto the UI thread.
                    gameTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                // The catch also covers a fragment already detached, where
                                // getActivity() returns null.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetRound();
                                        updateBanker(msg);
                                        Intent intent1 = new Intent("GAME_ENDED");
                                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 10000);
                }
                else if (3 == action) {// 下注结果通知 mstype=3

                    // Chip update: each ChipInfo gives the table-wide stake on one area, written
                    // to that area's total label in short form.
                    for (Protocol.ChipInfo chipInfo : msg.getChipinfosList()) {
                        if (1 == chipInfo.getChiparea()) {
                            totalChipText1.setVisibility(View.VISIBLE);
                        } else if (2 == chipInfo.getChiparea()) {
                            totalChipText2.setVisibility(View.VISIBLE);
                        } else if (3 == chipInfo.getChiparea()) {
                            totalChipText3.setVisibility(View.VISIBLE);
                        }
                        float value = chipInfo.getChipvalue();
                        TextView totalView = totalChipTexts.get(chipInfo.getChiparea());
                        totalView.setText(AppUtils.formatCount(chipInfo.getChipvalue()));
                    }
                    // Only the first user entry is read; another user's bet is drawn as a still
                    // chip, while this user's own bet is skipped because addChipToTable already
                    // drew it.
                    Protocol.UserChipInfo myChipInfo = msg.getUserchips(0);
                    if (myChipInfo.getUid() != HiloLiveApplication.getInstance().selfUid) {
                        if (myChipInfo.getChiparea() == 1) {
                            computeChipPosition(chipInArea1);
                            addChipAtPosition(chipInArea1, myChipInfo.getChipvalue());
                        } else if (myChipInfo.getChiparea() == 2) {
                            computeChipPosition(chipInArea2);
                            addChipAtPosition(chipInArea2, myChipInfo.getChipvalue());
                        } else {
                            // Any area other than 1 or 2 falls through to area 3.
                            computeChipPosition(chipInArea3);
                            addChipAtPosition(chipInArea3, myChipInfo.getChipvalue());
                        }
                    }

                }
                else if (5 == msg.getMsgtype()) {// 游戏中通知 mstype=5
                    // In progress: sent when joining a round already taking bets, so betting opens
                    // at once without the dealing animation.
                    isGaming = true;
                    Log.d("SANG_GONG", "GAME_GAMING");

                    try {
                        final long duration = msg.getSeconds() * 1000;
                        Log.d("GAME_GAMING", "GAME_GAMING " + duration);
                        // The countdown starts from the seconds left; the alarm is allowed only if
                        // at least 5 s were left when the message came, e.g. a 3 s remainder never
                        // shows it.
                        if (duration > 0) {
                            bullCountDownTimer = new CountDownTimer(duration, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    countdownText.setText("" + millisUntilFinished / 1000);
                                    if (duration / 1000 >= 5 && millisUntilFinished / 1000 == 5) {
                                        alarmAnim.setVisibility(View.VISIBLE);
                                        countdownText.setBackgroundResource(0);
                                        alarmAnim.clearAnimation();
                                        alarmAnim.playAnimation();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    countdownText.setText("0");
                                    countdownText.setVisibility(View.INVISIBLE);
                                    countdownText.setBackgroundResource(R.mipmap.bg_bull_countdown);
                                    alarmAnim.setVisibility(View.INVISIBLE);
                                }
                            }.start();
                            // The counter shows the starting seconds straight away instead of
                            // waiting for the first tick.
                            countdownText.setText("" + duration / 1000);
                            countdownText.setVisibility(View.VISIBLE);

                            playerCard11.setVisibility(View.VISIBLE);
                            playerCard12.setVisibility(View.VISIBLE);
                            playerCard13.setVisibility(View.VISIBLE);
                            playerCard21.setVisibility(View.VISIBLE);
                            playerCard22.setVisibility(View.VISIBLE);
                            playerCard23.setVisibility(View.VISIBLE);
                            playerCard31.setVisibility(View.VISIBLE);
                            playerCard32.setVisibility(View.VISIBLE);
                            playerCard33.setVisibility(View.VISIBLE);
                        }

                        // Table totals are shown and also drawn as chip piles with placeChips, so
                        // a late joiner sees chips on each area in proportion to its stake.
                        for (Protocol.ChipInfo chipInfo : msg.getChipinfosList()) {
                            Log.d("NOTIFY_CHIP", chipInfo.getChiparea() + " " + chipInfo.getChipvalue());

                            totalChipTexts.get(chipInfo.getChiparea()).setVisibility(View.VISIBLE);
                            long chipValue = chipInfo.getChipvalue();
                            TextView totalView = totalChipTexts.get(chipInfo.getChiparea());
                            totalView.setText(AppUtils.formatCount(chipInfo.getChipvalue()));
                            placeChips(chipValue, chipInfo.getChiparea());

                        }
                        // 展示自己的下注结果
                        for (Protocol.UserChipInfo info : msg.getUserchipsList()) {
                            // The server's per-area totals for this user replace chipTotals, so
                            // later chipInfoReceiver additions start from the server's figure.
                            long chipValue = info.getChiptotal();
                            chipTotals.put(info.getChiparea(), chipValue);
                            myChipTexts.get(info.getChiparea()).setText(AppUtils.formatCount(chipValue));
                            myChipTexts.get(info.getChiparea()).setVisibility(View.VISIBLE);
                        }

                        // 结束“等待开始”选择下注区的提示
                        beginHintText.setVisibility(View.INVISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                else if (6 == action) {             // 待机通知 mstype = 6
                    // Idle: betting closes, the old idle countdown is cancelled, a new one starts
                    // from the message's seconds, and the table resets with the hint shown.
                    isGaming = false;
                    if (startCountDownTimer != null) {
                        startCountDownTimer.cancel();
                    }
                    long pendingDuration = msg.getSeconds() * 1000;
                    if (pendingDuration > 0) {
                        startCountDownTimer = new CountDownTimer(pendingDuration, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                SpannableString ss = new SpannableString("游戏即将开始 " + millisUntilFinished / 1000 + " 秒");
                                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#feee0f"));
                                ss.setSpan(span, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                beginHintText.setText(ss);
                            }

                            @Override
                            public void onFinish() {
                                beginHintText.setText("游戏即将开始");
                            }
                        }.start();
                    }
                    // resetRound shows the hint and clears chips and cards; it also cancels the
                    // betting countdown.
                    resetRound();
                    beginHintText.setVisibility(View.VISIBLE);

                }
                else if (8 == action) {

                    ToastUtils.show("下局切换游戏", R.mipmap.toast_icon_info);

                }

                // Banker side of the same message, run after the player-side chain above.
                if (1 == action) {
                    updateBanker(msg);
                } else if (2 == action) {

                } else if (4 == action) {
                    // In any banker mode other than 2 the banker's three cards are revealed 1 s
                    // after the result and the third card flips to show the banker's hand badge.
                    if (msg.getBanker() != 2 && msg.getGameresult() != null) {
                        bankerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Uses the same 1-based card numbering as the player cards;
                                    // the catch ends the reveal quietly on bad data.
                                    bankerCard1.setImageResource(bankerCardImages[msg.getGameresult().getBankercard().getCardsList().get(0) - 1]);
                                    bankerCard2.setImageResource(bankerCardImages[msg.getGameresult().getBankercard().getCardsList().get(1) - 1]);
                                    bankerCard3.setImageResource(bankerCardImages[msg.getGameresult().getBankercard().getCardsList().get(2) - 1]);
                                    bankerCard1.setVisibility(View.VISIBLE);
                                    bankerCard2.setVisibility(View.VISIBLE);
                                    bankerCard3Default.setVisibility(View.VISIBLE);
                                    bankerCard3.setVisibility(View.VISIBLE);

                                    flipBankerCardReveal(bankerCard3, bankerCard3Default, bankerResultImage);
                                    bankerResultImage.setImageResource(bankerCardImage(msg.getGameresult().getBankercard()));
                                } catch (Exception e) {
                                }
                            }
                        }, 1000);
                        // At 5 s, when this user is the banker, UPDATE_BANKER_MONEY carries the
                        // banker's result to bankerMoneyReceiver; the banker's stake is refreshed
                        // and the panel is filled from this message again.
                        bankerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (msg.getBankerinfo().getUid() == HiloLiveApplication.getInstance().selfUid) {
                                        Log.d("banker", "run: 结算");
                                        Intent balanceIntent = new Intent("UPDATE_BANKER_MONEY");
                                        balanceIntent.putExtra("res", msg.getBankerresult());
                                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(balanceIntent);
                                    }
                                    bankerMoneyText.setText(AppUtils.formatLargeNumber(msg.getBankervalue()));
                                } catch (Exception e) {
                                }
                                // Outside the try, so the panel update runs even when the money
                                // step throws.
                                updateBanker(msg);
                            }
                        }, 5000);
                        // Same rebuild rule as for gameTimer: a cancelled Timer cannot take new
                        // tasks.
                        if (bankerTimerCancelled) {
                            bankerTimer = new Timer(true);
                            bankerTimerCancelled = false;
                        }

                        // Banker cards go back face-down 10 s after the result, at the same time
                        // as the player table's reset.
                        bankerTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetBankerCards();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 10000);
                    }
                } else if (3 == action) {

                } else if (5 == msg.getMsgtype()) {
                    // In progress: the banker panel is filled and, in any mode other than 2, the
                    // banker's card slots are shown face-down.
                    updateBanker(msg);
                    if (msg.getBanker() != 2) {
                        bankerCard1.setVisibility(View.VISIBLE);
                        bankerCard2.setVisibility(View.VISIBLE);
                        bankerCard3.setVisibility(View.VISIBLE);
                    }
                } else if (6 == msg.getMsgtype()) {
                    // Idle: the banker panel is refreshed and the banker's cards are reset.
                    updateBanker(msg);
                    resetBankerCards();
                } else if (7 == msg.getMsgtype()) {
                } else if (8 == msg.getMsgtype()) {// 游戏切换
                }
            }
        }
    };
    /**
     * Created when the fragment is constructed, so it posts to the thread that made the fragment,
     * the main thread for fragments built by the UI; the result reveals are queued here.
     */
    Handler mainHandler = new Handler();
    /**
     * Adds one confirmed bet of chip_value to this user's stake on chip_area and shows the new
     * sum, e.g. area 2 at 1,000 plus 10,000 shows 11,000 in short form. An intent without
     * chip_area gives area 0, which has no entry; unboxing the null throws and the catch leaves
     * everything unchanged.
     */
    private BroadcastReceiver chipInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                long value = intent.getLongExtra("chip_value", 0);
                int area = intent.getIntExtra("chip_area", 0);
                long chipValue = value + chipTotals.get(area);
                chipTotals.put(area, chipValue);
                myChipTexts.get(area).setText(AppUtils.formatCount(chipValue));
                myChipTexts.get(area).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Reveals dealt cards as the dealing animation reaches each step: step 1 the first card of
     * each hand and the banker, step 2 the second, step 3 the third with the face-down copies and
     * the pulsing counter. Step 3 also opens betting.
     */
    public void showPlayerCards(final Protocol.GameMsgNotify msg, int stepNum) {
        if (stepNum == 1) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerCard11.setVisibility(View.VISIBLE);
                    playerCard21.setVisibility(View.VISIBLE);
                    playerCard31.setVisibility(View.VISIBLE);

                    bankerCard1.setVisibility(View.VISIBLE);
                }
            });
        } else if (stepNum == 2) {
            playerCard12.setVisibility(View.VISIBLE);
            playerCard22.setVisibility(View.VISIBLE);
            playerCard32.setVisibility(View.VISIBLE);

            bankerCard2.setVisibility(View.VISIBLE);
        } else if (stepNum == 3) {
            playerCard13.setVisibility(View.VISIBLE);
            playerCard23.setVisibility(View.VISIBLE);
            playerCard33.setVisibility(View.VISIBLE);

            playerCard13.setVisibility(View.VISIBLE);
            playerCard23.setVisibility(View.VISIBLE);
            playerCard13Default.setVisibility(View.VISIBLE);
            pulseCountdownText();

            bankerCard3Default.setVisibility(View.VISIBLE);
            bankerCard3.setVisibility(View.VISIBLE);

            // The end of the dealing animation is where a visible round starts taking taps.
            isGaming = true;
        }
    }

    /**
     * Starts the betting countdown hidden, then after 500 ms hides the hint and runs the dealing
     * animation; pulseCountdownText, called at step 3 of the deal, shows the counter. The
     * countdown keeps running during the deal, so the seconds shown already include its time.
     */
    private void startBetCountdown(long duration, final Protocol.GameMsgNotify msg) {
        if (duration > 0) {
            bullCountDownTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownText.setText("" + millisUntilFinished / 1000);
                    if (millisUntilFinished / 1000 == 5) {
                        alarmAnim.setVisibility(View.VISIBLE);
                        countdownText.setBackgroundResource(0);
                        alarmAnim.clearAnimation();
                        alarmAnim.playAnimation();
                    }

                }

                @Override
                public void onFinish() {
                    countdownText.setText("0");
                    countdownText.setVisibility(View.INVISIBLE);
                    countdownText.setBackgroundResource(R.mipmap.bg_bull_countdown);
                    alarmAnim.setVisibility(View.INVISIBLE);
                }
            }.start();
            countdownText.setVisibility(View.INVISIBLE);
            alarmAnim.setVisibility(View.INVISIBLE);
        }
        beginHintText.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginHintText.setVisibility(View.INVISIBLE);
                animateDealCards(msg);
            }
        }, 500);
    }

    private void animateDealCards(final Protocol.GameMsgNotify msg) {
        // Window position of the first deck card; every move below is the offset from it to a
        // target slot.
        int[] pokerCard = new int[2];
        pokerCard1.getLocationInWindow(pokerCard);

        int[] card11 = new int[2];
        playerCard11.getLocationInWindow(card11);
        int[] card12 = new int[2];
        playerCard12.getLocationInWindow(card12);
        int[] card13 = new int[2];
        playerCard13.getLocationInWindow(card13);

        int[] card21 = new int[2];
        playerCard21.getLocationInWindow(card21);
        int[] card22 = new int[2];
        playerCard22.getLocationInWindow(card22);
        int[] card23 = new int[2];
        playerCard23.getLocationInWindow(card23);

        int[] card31 = new int[2];
        playerCard31.getLocationInWindow(card31);
        int[] card32 = new int[2];
        playerCard32.getLocationInWindow(card32);
        int[] card33 = new int[2];
        playerCard33.getLocationInWindow(card33);

        int[] bankerCardR1 = new int[2];
        bankerCard1.getLocationInWindow(bankerCardR1);
        int[] bankerCardR2 = new int[2];
        bankerCard2.getLocationInWindow(bankerCardR2);
        int[] bankerCardR3 = new int[2];
        bankerCard3.getLocationInWindow(bankerCardR3);

        // First round of moves: the three players' first slots and the banker's first slot; the
        // other rounds follow the same pattern for the second and third slots.
        final TranslateAnimation anim1 = new TranslateAnimation(0, (card11[0] - pokerCard[0]),
                0, (card11[1] - pokerCard[1]));
        final TranslateAnimation anim2 = new TranslateAnimation(0, (card21[0] - pokerCard[0]),
                0, (card21[1] - pokerCard[1]));
        final TranslateAnimation anim3 = new TranslateAnimation(0, (card31[0] - pokerCard[0]),
                0, (card31[1] - pokerCard[1]));
        final TranslateAnimation anim4 = new TranslateAnimation(0, (bankerCardR1[0] - pokerCard[0]),
                0, (bankerCardR1[1] - pokerCard[1]));

        // Overshoot with tension 1 lets each card pass its slot slightly and settle back, over 500
        // ms.
        anim1.setInterpolator(new OvershootInterpolator(1));
        anim2.setInterpolator(new OvershootInterpolator(1));
        anim3.setInterpolator(new OvershootInterpolator(1));
        anim4.setInterpolator(new OvershootInterpolator(1));

        anim1.setDuration(500);
        anim2.setDuration(500);
        anim3.setDuration(500);
        anim4.setDuration(500);

        // setFillBefore applies the start transform before the animation runs, so each deck card
        // starts on the deck.
        anim1.setFillBefore(true);
        anim2.setFillBefore(true);
        anim3.setFillBefore(true);
        anim4.setFillBefore(true);

        final TranslateAnimation anim12 = new TranslateAnimation(0, (card12[0] - pokerCard[0]),
                0, (card12[1] - pokerCard[1]));
        final TranslateAnimation anim22 = new TranslateAnimation(0, (card22[0] - pokerCard[0]),
                0, (card22[1] - pokerCard[1]));
        final TranslateAnimation anim32 = new TranslateAnimation(0, (card32[0] - pokerCard[0]),
                0, (card32[1] - pokerCard[1]));
        final TranslateAnimation anim42 = new TranslateAnimation(0, (bankerCardR2[0] - pokerCard[0]),
                0, (bankerCardR2[1] - pokerCard[1]));

        anim12.setInterpolator(new OvershootInterpolator(1));
        anim22.setInterpolator(new OvershootInterpolator(1));
        anim32.setInterpolator(new OvershootInterpolator(1));
        anim42.setInterpolator(new OvershootInterpolator(1));

        anim12.setDuration(500);
        anim22.setDuration(500);
        anim32.setDuration(500);
        anim42.setDuration(500);

        anim12.setFillBefore(true);
        anim22.setFillBefore(true);
        anim32.setFillBefore(true);
        anim42.setFillBefore(true);

        final TranslateAnimation anim13 = new TranslateAnimation(0, (card13[0] - pokerCard[0]),
                0, (card13[1] - pokerCard[1]));
        final TranslateAnimation anim23 = new TranslateAnimation(0, (card23[0] - pokerCard[0]),
                0, (card23[1] - pokerCard[1]));
        final TranslateAnimation anim33 = new TranslateAnimation(0, (card33[0] - pokerCard[0]),
                0, (card33[1] - pokerCard[1]));
        final TranslateAnimation anim43 = new TranslateAnimation(0, (bankerCardR3[0] - pokerCard[0]),
                0, (bankerCardR3[1] - pokerCard[1]));

        anim13.setInterpolator(new OvershootInterpolator(1));
        anim23.setInterpolator(new OvershootInterpolator(1));
        anim33.setInterpolator(new OvershootInterpolator(1));
        anim43.setInterpolator(new OvershootInterpolator(1));

        anim13.setDuration(500);
        anim23.setDuration(500);
        anim33.setDuration(500);
        anim43.setDuration(500);

        anim13.setFillBefore(true);
        anim23.setFillBefore(true);
        anim33.setFillBefore(true);
        anim43.setFillBefore(true);

        // Rounds are chained through the banker card's animation: when anim4 ends, round two
        // starts and the first cards are revealed; the other three animations in a round share the
        // same duration and end together.
        anim4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                HiloLiveApplication.getInstance().playSound(R.raw.poker, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The four deck cards are moved again from their own positions; the offsets were
                // all measured from the first deck card.
                pokerCard1.startAnimation(anim12);
                pokerCard2.startAnimation(anim22);
                pokerCard3.startAnimation(anim32);
                pokerCard4.startAnimation(anim42);
                showPlayerCards(msg, 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The end of round two starts round three and reveals the second cards.
        anim42.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                HiloLiveApplication.getInstance().playSound(R.raw.poker, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pokerCard1.startAnimation(anim13);
                pokerCard2.startAnimation(anim23);
                pokerCard3.startAnimation(anim33);
                pokerCard4.startAnimation(anim43);
                showPlayerCards(msg, 2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The end of round three hides the deck, plays the start sound, reveals the third cards
        // and opens betting through showPlayerCards step 3.
        anim43.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                HiloLiveApplication.getInstance().playSound(R.raw.poker, 0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pokerCard1.setVisibility(View.INVISIBLE);
                pokerCard2.setVisibility(View.INVISIBLE);
                pokerCard3.setVisibility(View.INVISIBLE);
                pokerCard4.setVisibility(View.INVISIBLE);
                pokerCard5.setVisibility(View.INVISIBLE);
                // A second sound marks the start of betting, after the card sounds played at the
                // start of each round.
                HiloLiveApplication.getInstance().playSound(R.raw.begin, 0);
                showPlayerCards(msg, 3);
                beginHintText.setText("请选择下注区");
                beginHintText.setVisibility(View.VISIBLE);
                // 1.5 秒用缩小淡出隐藏“请选择下注区”提示
                beginHintText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 1.5 s the prompt shrinks to 10 % around its own centre over 500
                        // ms, then is hidden.
                        ScaleAnimation animation = new ScaleAnimation(1, 0.1f, 1, 0.1f, beginHintText.getWidth()/2, beginHintText.getHeight()/2);
                        animation.setDuration(500);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                beginHintText.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        beginHintText.startAnimation(animation);
                    }
                }, 1500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The deal only runs for game id 1; for any other id no animation plays and
        // showPlayerCards is not reached from here.
        if (msg.getGameid() == 1) {
            animView.setVisibility(View.VISIBLE);
            animView.playAnimation();
            animView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener removes itself, since the Lottie view is reused each round and
                    // each added listener would start the deal again.
                    animView.removeAnimatorListener(this);
                    pokerCard1.setVisibility(View.VISIBLE);
                    pokerCard2.setVisibility(View.VISIBLE);
                    pokerCard3.setVisibility(View.VISIBLE);
                    pokerCard4.setVisibility(View.VISIBLE);
                    pokerCard5.setVisibility(View.VISIBLE);
                    pokerCard1.startAnimation(anim1);
                    pokerCard2.startAnimation(anim2);
                    pokerCard3.startAnimation(anim3);
                    pokerCard4.startAnimation(anim4);
                    animView.setVisibility(View.INVISIBLE);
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

    /**
     * Returns the player table to its start state: clears chip images, shadows, highlights, badges
     * and labels, turns all nine cards face-down and hides them, zeroes chipTotals, shows the hint
     * and stops the betting countdown. Banker cards are left to resetBankerCards.
     */
    private void resetRound() {
        chipInArea1.removeAllViews();
        chipInArea2.removeAllViews();
        chipInArea3.removeAllViews();
        chipAnimArea.removeAllViews();
        shadow1.setVisibility(View.INVISIBLE);
        shadow2.setVisibility(View.INVISIBLE);
        shadow3.setVisibility(View.INVISIBLE);
        restoreBackground(cardArea1, cardAreaBgStates[0]);
        restoreBackground(cardArea2, cardAreaBgStates[1]);
        restoreBackground(cardArea3, cardAreaBgStates[2]);
        resultCardImage1.setVisibility(View.INVISIBLE);
        resultCardImage2.setVisibility(View.INVISIBLE);
        resultCardImage3.setVisibility(View.INVISIBLE);

        myChipText1.setText("0");
        myChipText2.setText("0");
        myChipText3.setText("0");

        totalChipText1.setText("0");
        totalChipText2.setText("0");
        totalChipText3.setText("0");

        playerCard11.setImageResource(R.mipmap.poker_bg);
        playerCard12.setImageResource(R.mipmap.poker_bg);
        playerCard13.setImageResource(R.mipmap.poker_bg);
        playerCard21.setImageResource(R.mipmap.poker_bg);
        playerCard22.setImageResource(R.mipmap.poker_bg);
        playerCard23.setImageResource(R.mipmap.poker_bg);
        playerCard31.setImageResource(R.mipmap.poker_bg);
        playerCard32.setImageResource(R.mipmap.poker_bg);
        playerCard33.setImageResource(R.mipmap.poker_bg);

        playerCard13Default.setVisibility(View.INVISIBLE);
        playerCard23Default.setVisibility(View.INVISIBLE);
        playerCard33Default.setVisibility(View.INVISIBLE);
        // The last flip left the third card turned and the face-down copy turned away and
        // transparent; this puts both back so the next flip starts from the same place.
        prepareCardFlip(playerCard13, playerCard13Default);
        prepareCardFlip(playerCard23, playerCard23Default);
        prepareCardFlip(playerCard33, playerCard33Default);

        playerCard11.setVisibility(View.INVISIBLE);
        playerCard12.setVisibility(View.INVISIBLE);
        playerCard13.setVisibility(View.INVISIBLE);

        playerCard21.setVisibility(View.INVISIBLE);
        playerCard22.setVisibility(View.INVISIBLE);
        playerCard23.setVisibility(View.INVISIBLE);
        playerCard31.setVisibility(View.INVISIBLE);
        playerCard32.setVisibility(View.INVISIBLE);
        playerCard33.setVisibility(View.INVISIBLE);

        chipTotals.put(1, 0L);
        chipTotals.put(2, 0L);
        chipTotals.put(3, 0L);
        beginHintText.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.INVISIBLE);
        if (bullCountDownTimer != null) {
            try {
                bullCountDownTimer.cancel();
                countdownText.setVisibility(View.INVISIBLE);
                countdownText.setBackgroundResource(R.mipmap.bg_bull_countdown);
                alarmAnim.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the ConstantState instead of the Drawable so a fresh Drawable can be made later; a
     * view with no background gives null.
     */
    private Drawable.ConstantState backgroundState(View v) {
        return v.getBackground() == null ? null : v.getBackground().getConstantState();
    }

    /**
     * A null state clears the background; otherwise newDrawable creates a new instance from the
     * saved state.
     */
    private void restoreBackground(View v, Drawable.ConstantState state) {
        ViewCompat.setBackground(v, state == null ? null : state.newDrawable());
    }

    /**
     * Counts this user's wins per day in shared preferences "task" under a date-based key, up to
     * 20, and updates the daily task rows to match: the first win inserts four rows (T0009 to
     * T0012), wins 2 to 3 update T0010 to T0012, wins 4 to 10 update T0011 and T0012, and wins 11
     * to 20 update T0012. Example: the third win of the day makes winNum 3 and sets progress 3 on
     * three rows.
     */
    private void recordWinTask(Protocol.GameMsgNotify msg) {
        try {
            // Runs only when the message's uid is this user's.
            if (HiloLiveApplication.getInstance().selfUid == msg.getUid()) {
                Date date = new Date();
                SharedPreferences prefs = HiloLiveApplication.getInstance().getSharedPreferences("task", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                int winNum = prefs.getInt(simpleDateFormat.format(date) + "_WIN_GAME_NUM", 0);
                try {
                    // Formatting and parsing again cuts the time to midnight, so every row for one
                    // day has the same lastUpdateDate that the queries below match on.
                    date = simpleDateFormat.parse(simpleDateFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // After 20 wins on one day nothing more is counted or broadcast.
                if (winNum < 20) {
                    winNum++;
                    editor.putInt(simpleDateFormat.format(date) + "_WIN_GAME_NUM", winNum);
                    // commit writes the count synchronously before the database rows are touched.
                    editor.commit();
                    UserDailyTasks dailyTasks = new UserDailyTasks();
                    dailyTasks.setUid(HiloLiveApplication.getInstance().selfUid);
                    dailyTasks.setCompleted(0);
                    dailyTasks.setLastUpdateDate(date.getTime());
                    if (1 >= winNum) {
                        dailyTasks.setTaskId("T0009");
                        dailyTasks.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(dailyTasks);
                        dailyTasks.setTaskId("T0010");
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(dailyTasks);
                        dailyTasks.setTaskId("T0011");
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(dailyTasks);
                        dailyTasks.setTaskId("T0012");
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insert(dailyTasks);
                    } else if (3 >= winNum) {
                        // unique() expects exactly one row for the uid, day and task id, which the
                        // first-win insert created.
                        UserDailyTasks task1 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0010")).unique();
                        task1.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(task1);
                        UserDailyTasks task2 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0011")).unique();
                        task2.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(task2);
                        UserDailyTasks task3 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                        task3.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(task3);
                    } else if (10 >= winNum) {
                        UserDailyTasks task2 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0011")).unique();
                        task2.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(task2);
                        UserDailyTasks task3 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                        task3.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(task3);
                    } else if (20 >= winNum) {
                        UserDailyTasks task3 = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().where(UserDailyTasksDao.Properties.uid.eq(HiloLiveApplication.getInstance().selfUid), UserDailyTasksDao.Properties.lastUpdateDate.eq(date.getTime()), UserDailyTasksDao.Properties.taskId.eq("T0012")).unique();
                        task3.setProgress(winNum);
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(task3);
                    }
                    // Sent after every counted win so task progress can be checked again.
                    Intent checkTaskIntent = new Intent("CHECK_TASK");
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(checkTaskIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private TextView winLoseText1;
    private TextView winLoseText2;
    private TextView winLoseText3;

    /**
     * Banker mode 3 leaves the panel as it is; any other mode copies the message's banker into
     * bankerInfo and the application's bankerUid and shows the name, stake and avatar. Mode 5 also
     * announces the new banker's name.
     */
    private void updateBanker(Protocol.GameMsgNotify msg) {
        if (msg.getBanker() == 3) {
        } else {
            bankerInfo = msg.getBankerinfo();
            HiloLiveApplication.getInstance().bankerUid = bankerInfo.getUid();
            bankerNameLayout.setVisibility(View.VISIBLE);
            bankerMoneyLayout.setVisibility(View.VISIBLE);
            if (msg.getBanker() == 5) {
                ToastUtils.show("庄家已换为" + bankerInfo.getNickname().toStringUtf8(), R.mipmap.toast_icon_info);
            }
            // Uid 10010 gets a different placeholder avatar from other users.
            if (bankerInfo.getUid() == 10010) {
                AppUtils.loadAvatar(getActivity(), bankerAvatar, bankerInfo.getHeadurl(), R.mipmap.banker_head);
            } else {
                AppUtils.loadAvatar(getActivity(), bankerAvatar, bankerInfo.getHeadurl(), R.drawable.face);
            }

            bankerNameText.setText("" + bankerInfo.getNickname().toStringUtf8());
            bankerMoneyText.setText(AppUtils.formatCount(msg.getBankervalue()));
        }
    }


    /**
     * Puts the banker side back face-down and hidden and removes the banker's shadow and hand
     * badge, then undoes the last flip on the third card.
     */
    private void resetBankerCards() {
        cardBg.setBackgroundResource(R.drawable.sanggong_tian_di_ren_bg);
        cardShadow.setVisibility(View.INVISIBLE);
        bankerResultImage.setVisibility(View.INVISIBLE);
        bankerCard1.setImageResource(R.mipmap.poker_bg);
        bankerCard2.setImageResource(R.mipmap.poker_bg);
        bankerCard3.setImageResource(R.mipmap.poker_bg);
        bankerCard1.setVisibility(View.INVISIBLE);
        bankerCard2.setVisibility(View.INVISIBLE);
        bankerCard3Default.setVisibility(View.INVISIBLE);
        bankerCard3.setVisibility(View.INVISIBLE);
        prepareBankerCardFlip(bankerCard3, bankerCard3Default);
    }

    /**
     * Card face images; card number n uses index n - 1, so numbers from 1 to 54 are valid.
     */
    private int[] bankerCardImages = {R.mipmap.p1, R.mipmap.p2, R.mipmap.p3, R.mipmap.p4, R.mipmap.p5, R.mipmap.p6, R.mipmap.p7, R.mipmap.p8, R.mipmap.p9, R.mipmap.p10, R.mipmap.p11,
            R.mipmap.p12, R.mipmap.p13, R.mipmap.p14, R.mipmap.p15, R.mipmap.p16, R.mipmap.p17, R.mipmap.p18, R.mipmap.p19, R.mipmap.p20, R.mipmap.p21, R.mipmap.p22, R.mipmap.p23, R.mipmap.p24,
            R.mipmap.p25, R.mipmap.p26, R.mipmap.p27, R.mipmap.p28, R.mipmap.p29, R.mipmap.p30, R.mipmap.p31, R.mipmap.p32, R.mipmap.p33, R.mipmap.p34, R.mipmap.p35, R.mipmap.p36, R.mipmap.p37, R.mipmap.p38, R.mipmap.p39, R.mipmap.p40, R.mipmap.p41,
            R.mipmap.p42, R.mipmap.p43, R.mipmap.p44, R.mipmap.p45, R.mipmap.p46, R.mipmap.p47, R.mipmap.p48, R.mipmap.p49, R.mipmap.p50, R.mipmap.p51, R.mipmap.p52, R.mipmap.p53, R.mipmap.p54
    };

    /**
     * Same card faces as bankerCardImages, read by the player-side reveals.
     */
    private int[] cardImageIds = {R.mipmap.p1, R.mipmap.p2, R.mipmap.p3, R.mipmap.p4, R.mipmap.p5, R.mipmap.p6, R.mipmap.p7, R.mipmap.p8, R.mipmap.p9, R.mipmap.p10, R.mipmap.p11,
            R.mipmap.p12, R.mipmap.p13, R.mipmap.p14, R.mipmap.p15, R.mipmap.p16, R.mipmap.p17, R.mipmap.p18, R.mipmap.p19, R.mipmap.p20, R.mipmap.p21, R.mipmap.p22, R.mipmap.p23, R.mipmap.p24,
            R.mipmap.p25, R.mipmap.p26, R.mipmap.p27, R.mipmap.p28, R.mipmap.p29, R.mipmap.p30, R.mipmap.p31, R.mipmap.p32, R.mipmap.p33, R.mipmap.p34, R.mipmap.p35, R.mipmap.p36, R.mipmap.p37, R.mipmap.p38, R.mipmap.p39, R.mipmap.p40, R.mipmap.p41,
            R.mipmap.p42, R.mipmap.p43, R.mipmap.p44, R.mipmap.p45, R.mipmap.p46, R.mipmap.p47, R.mipmap.p48, R.mipmap.p49, R.mipmap.p50, R.mipmap.p51, R.mipmap.p52, R.mipmap.p53, R.mipmap.p54
    };

    /**
     * Flips a card in 400 ms by turning two views at once: the face (front) turns from -180 to 0
     * degrees and the face-down copy (back) turns from 0 to 180. Each swaps its alpha at 200 ms,
     * when both are edge-on, so only the side facing the viewer is seen. When the face's set ends,
     * res (the hand badge) is shown.
     */
    public void flipCardReveal(final ImageView front, ImageView back, final ImageView res) {

        AnimatorSet text1 = new AnimatorSet();
        // Alpha jumps to 0 at the start so the face is hidden while it is turned away.
        ObjectAnimator fAlpha = ObjectAnimator.ofFloat(front, "alpha", 1f, 0f);
        ObjectAnimator fRotation = ObjectAnimator.ofFloat(front, "rotationY", -180f, 0f);
        ObjectAnimator shown = ObjectAnimator.ofFloat(front, "alpha", 0f, 1f);
        fAlpha.setDuration(0);
        fRotation.setDuration(400);
        shown.setDuration(0);
        // The 200 ms delay is half of the 400 ms turn: at that point the face is at -90 degrees
        // and becomes visible as it turns toward the viewer.
        shown.setStartDelay(200);
        text1.play(fAlpha).with(fRotation).with(shown);

        AnimatorSet text2 = new AnimatorSet();
        ObjectAnimator bRotation = ObjectAnimator.ofFloat(back, "rotationY", 0f, 180f);
        ObjectAnimator bAlpha = ObjectAnimator.ofFloat(back, "alpha", 1f, 0f);
        bRotation.setDuration(400);
        bAlpha.setDuration(0);
        bAlpha.setStartDelay(200);
        text2.play(bRotation).with(bAlpha);

        text1.start();
        text2.start();

        // The listener is added just after start; the end comes 400 ms later, so it is still
        // caught.
        text1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                res.setVisibility(View.VISIBLE);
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
     * Resets a flipped card in one step with zero-length animators: the face (bv) becomes opaque
     * and the face-down copy (lv) becomes opaque and turns back to 0 degrees, ready for
     * flipCardReveal.
     */
    public void prepareCardFlip(ImageView bv, ImageView lv) {
        ObjectAnimator bAlpha1 = ObjectAnimator.ofFloat(bv, "alpha", 0f, 1f);
        ObjectAnimator bAlpha2 = ObjectAnimator.ofFloat(lv, "alpha", 0f, 1f);
        ObjectAnimator bRotation = ObjectAnimator.ofFloat(lv, "rotationY", -180f, 0f);
        bAlpha1.setDuration(0);
        bAlpha2.setDuration(0);
        bRotation.setDuration(0);
        AnimatorSet reset = new AnimatorSet();
        reset.play(bAlpha1).with(bAlpha2).with(bRotation);
        reset.start();
    }

    /**
     * Handler for the banker-side reveals, kept apart from mainHandler; both post to the thread
     * that built the fragment.
     */
    Handler bankerHandler = new Handler();

    /**
     * Chooses the banker's hand badge from result codes 1 to 6; any other code returns 0.
     */
    private int bankerCardImage(Protocol.cardInfo cardInfo) {

        if (1 == cardInfo.getResult()) {
            return R.mipmap.game_zjh_banker_dp;
        } else if (2 == cardInfo.getResult()) {
            return R.mipmap.game_zjh_banker_dz;
        } else if (3 == cardInfo.getResult()) {
            return R.mipmap.game_zjh_banker_sz;
        } else if (4 == cardInfo.getResult()) {
            return R.mipmap.game_zjh_banker_th;
        } else if (5 == cardInfo.getResult()) {
            return R.mipmap.game_zjh_banker_ths;
        } else if (6 == cardInfo.getResult()) {
            return R.mipmap.game_zjh_banker_bz;
        }
        return 0;
    }

    /**
     * Same flip as flipCardReveal, but the banker's badge appears 200 ms after the flip ends
     * instead of at once.
     */
    public void flipBankerCardReveal(final ImageView front, ImageView back, final ImageView res) {


        AnimatorSet text1 = new AnimatorSet();
        ObjectAnimator fAlpha = ObjectAnimator.ofFloat(front, "alpha", 1f, 0f);
        ObjectAnimator fRotation = ObjectAnimator.ofFloat(front, "rotationY", -180f, 0f);
        ObjectAnimator shown = ObjectAnimator.ofFloat(front, "alpha", 0f, 1f);
        fAlpha.setDuration(0);
        fRotation.setDuration(400);
        shown.setDuration(0);
        shown.setStartDelay(200);
        text1.play(fAlpha).with(fRotation).with(shown);

        AnimatorSet text2 = new AnimatorSet();
        ObjectAnimator bRotation = ObjectAnimator.ofFloat(back, "rotationY", 0f, 180f);
        ObjectAnimator bAlpha = ObjectAnimator.ofFloat(back, "alpha", 1f, 0f);
        bRotation.setDuration(400);
        bAlpha.setDuration(0);
        bAlpha.setStartDelay(200);
        text2.play(bRotation).with(bAlpha);

        text1.start();
        text2.start();

        text1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                res.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        res.setVisibility(View.VISIBLE);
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
     * Same instant reset as prepareCardFlip, used for the banker's third card.
     */
    public void prepareBankerCardFlip(ImageView bv, ImageView lv) {
        ObjectAnimator bAlpha1 = ObjectAnimator.ofFloat(bv, "alpha", 0f, 1f);
        ObjectAnimator bAlpha2 = ObjectAnimator.ofFloat(lv, "alpha", 0f, 1f);
        ObjectAnimator bRotation = ObjectAnimator.ofFloat(lv, "rotationY", -180f, 0f);
        bAlpha1.setDuration(0);
        bAlpha2.setDuration(0);
        bRotation.setDuration(0);
        AnimatorSet reset = new AnimatorSet();
        reset.play(bAlpha1).with(bAlpha2).with(bRotation);
        reset.start();
    }

    /**
     * Writes the shared balance to the label and refreshes the chip list; handles the
     * BALANCE_CHANGE broadcasts sent after every local deduction, refund and settlement.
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
     * Handles a chip-in request from another part of the room: checks the selected chip against
     * the balance, forwards CHIP_IN_CATION with the chip value and landing point except in game id
     * 3, deducts the chip locally, announces the new balance and sends the bet to the server.
     */
    private BroadcastReceiver chipInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // When the selected chip is more than the balance, resetSelection may change the
                // selection; the balance is then checked again against the new chip.
                if (HiloLiveApplication.getInstance().selfUserInfo.getDiamond() - chipAdapter.getChipNum2() < 0) {
                    if (chipAdapter.resetSelection()) {
                        if (HiloLiveApplication.getInstance().selfUserInfo.getDiamond() - chipAdapter.getChipNum2() < 0) {
                            return;
                        }
                    }
                }
                Log.d("currentView", "mChipInReceiver");
                if (chipAdapter.getCurrentView() == null) {
                    Log.d("currentView", "is null");
                } else {
                    Log.d("currentView", "is not null");
                }
                Intent intent1 = new Intent("CHIP_IN_CATION");
                intent1.putExtra("chipValue", chipAdapter.getChipNum2());
                intent1.putExtra("chipAbsoluteX", intent.getIntExtra("chipAbsoluteX", 0));
                intent1.putExtra("chipAbsoluteY", intent.getIntExtra("chipAbsoluteY", 0));
                if (HiloLiveApplication.getInstance().currentGameId != 3) {
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
                }
                int chipArea = intent.getIntExtra("chipArea", 0);

                Log.d("facebookissue", "RoomButtomFragment");
                // The deduction is made before the server answers; a rejection comes back through
                // chipFailedReceiver, which refunds chip_value for game id 1.
                HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(HiloLiveApplication.getInstance().selfUserInfo.getDiamond() - chipAdapter.getChipNum2()).build();
                Intent balanceIntent = new Intent("BALANCE_CHANGE");
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(balanceIntent);
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    Log.e("jdoe", "----------------1");
                    MessageLite message = MessageBuilder.getInstance().buildChipInMessage(HiloLiveApplication.getInstance().currentRoomId, HiloLiveApplication.getInstance().currentGameId, chipArea, chipAdapter.getChipNum2());
                    // The second argument of sendMessage is true here and for other bets, while
                    // the other requests in this class pass false.
                    HiloLiveApplication.getInstance().sendMessage(message, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shows the result-history dialog (370 by 260 dp) for game id 1, listing the records from the
     * CGameResultRecodRes under "res".
     */
    private BroadcastReceiver gameHisReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.CGameResultRecodRes msg = (Protocol.CGameResultRecodRes) intent.getExtras().get("res");
            List<Protocol.ResultRecord> bankers = new ArrayList<>();
            bankers.addAll(msg.getRecordsList());
            if (1 == HiloLiveApplication.getInstance().currentGameId) {
                Builder builder = new Builder(getActivity(), R.style.CustomDialog);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_game_sanhua_his, null);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                dialog.show();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.height = AppUtils.dpToPx(getActivity(), 370);
                params.width = AppUtils.dpToPx(getActivity(), 260);
                params.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(params);
                RecyclerView listView = view.findViewById(R.id.game_his_list);
                SangGongResultListAdapter adapter = new SangGongResultListAdapter(bankers);
                listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                listView.setAdapter(adapter);
                ImageView close = view.findViewById(R.id.dialog_game_his_close_btn);
                close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    };

    /**
     * Shows message in the table notice for 1.5 s; while a notice is visible, new messages are
     * dropped rather than queued.
     */
    private void showToast(String message) {
        if (gameToast.getVisibility() == View.INVISIBLE) {
            gameToast.setText(message);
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
     * Makes the counter visible and pulses it on both axes through scales 2, 0.5, 1.5 and back to
     * 1 over 500 ms.
     */
    public void pulseCountdownText() {
        countdownText.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(countdownText, "scaleX", 2f, 0.5f, 1.5f, 1f);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(countdownText, "scaleY", 2f, 0.5f, 1.5f, 1f);
        AnimatorSet pulse = new AnimatorSet();
        pulse.setDuration(500);
        pulse.playTogether(animator, animator1);
        pulse.start();
    }

    /**
     * Tells the user the balance is below constConfig's banker minimum (300 by 150 dp dialog); the
     * confirm button opens the payment screen and both buttons close the dialog.
     */
    private void showBankerMoneyNotEnoughDialog() {
        Builder builder = new Builder(getActivity(), R.style.CustomDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.up_banker_money_not_enough, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = AppUtils.dpToPx(getActivity(), 150);
        params.width = AppUtils.dpToPx(getActivity(), 300);
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        TextView cancel = view.findViewById(R.id.tv_cancle);
        TextView commit = view.findViewById(R.id.tv_commit);
        TextView content = view.findViewById(R.id.content);
        content.setText("上庄金额不能小于" + AppUtils.formatCount(HiloLiveApplication.getInstance().constConfig.getBankermin()) + ",您的余额不足，请进行充值!");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PayActivityNew.class);
                getActivity().startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Places one bet of the selected chip on area: checks the balance, flies a chip image from the
     * chip picker to chipAbsX/Y, keeps it as flyingChipView, then deducts the chip locally and
     * sends the bet. computeChipPosition must already have set the target.
     */
    public void addChipToTable(int area) {
        // When the selected chip is more than the balance, resetSelection may change the
        // selection; the balance is checked again against the new chip.
        if (HiloLiveApplication.getInstance().selfUserInfo.getDiamond() - chipAdapter.getChipNum2() < 0) {
            if (chipAdapter.resetSelection()) {
                if (HiloLiveApplication.getInstance().selfUserInfo.getDiamond() - chipAdapter.getChipNum2() < 0) {
                    return;
                }
            }
        }
        // 加动画
        ImageView chipView = new ImageView(getActivity());
        int source = chipAdapter.getChipNum2();
        if (source == 100) {
            chipView.setImageResource(R.mipmap.icon_chip_0_normal);
        } else if (source == 1000) {
            chipView.setImageResource(R.mipmap.icon_chip_1_normal);
        } else if (source == 10000) {
            chipView.setImageResource(R.mipmap.icon_chip_2_normal);
        } else if (source == 100000) {
            chipView.setImageResource(R.mipmap.icon_chip_3_normal);
        } else if (source == 1000000) {
            chipView.setImageResource(R.mipmap.icon_chip_4_normal);
        } else {
            // Values outside the five denominations fly as a plain coin image.
            chipView.setImageResource(R.mipmap.icon_coin);
        }

        float scale = AppUtils.getDensity(getActivity());
        int[] chipStackOffsetInRoomChip = new int[2];
        chipAnimArea.getLocationOnScreen(chipStackOffsetInRoomChip);
        ScreenUtils.getScreenWidth(getActivity());
        ScreenUtils.getScreenHeight(getActivity());

        int[] chipsLoc = new int[2];
        ((VideoActivity) getActivity()).chipView.getLocationOnScreen(chipsLoc);

        // 找到飞行筹码的原点
        int startOffset = (int) (scale * 27);

        // 飞行筹码加到 chip area layout
        int chipOffset = (startOffset - (int) (scale * 20)) / 2;
        // Chip size and the start offset are in dp scaled by density. Example at density 3:
        // startOffset 81 px, chipSize 60 px, chipOffset (81 - 60) / 2 = 10 px, which centres the
        // chip in a 27 dp box at the picker's position.
        int chipSize = (int) (scale * 20);
        ViewGroup.MarginLayoutParams leftTopParams = new RelativeLayout.LayoutParams(chipSize, chipSize);
        // The start point is the picker position plus chipOffset, with y made relative to
        // chipAnimArea by subtracting the overlay's screen top.
        leftTopParams.setMargins(chipsLoc[0] + chipOffset, chipsLoc[1] - chipStackOffsetInRoomChip[1] + chipOffset, 0, 0);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(leftTopParams);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        chipAnimArea.addView(chipView, imageParams);
        AnimationSet animationSet = new AnimationSet(false);

        // Distance from start to landing point in the overlay's frame; the overlay top cancels out
        // in y. Example: picker at (500, 1800), overlay top 300, target (120, 900), offset 10
        // gives deltaX = 120 - 510 = -390 and deltaY = 600 - 1510 = -910.
        int deltaX = chipAbsX - (chipsLoc[0] + chipOffset);
        int deltaY = chipAbsY - chipStackOffsetInRoomChip[1] - (chipsLoc[1] - chipStackOffsetInRoomChip[1] + chipOffset);

        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, deltaX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, deltaY);
        animation.setDuration(500);
        animation.setInterpolator(new OvershootInterpolator(1));
        // fillAfter keeps the chip drawn at the landing point after the 500 ms move, though its
        // layout position stays at the start.
        animation.setFillAfter(true);
        animationSet.addAnimation(animation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        chipView.setAnimation(animationSet);
        // setAnimation with startNow begins the move without waiting for the view to be drawn
        // first.
        animationSet.startNow();


        flyingChipView = chipView;


        // Without a connection the chip still flies but no balance is deducted and no bet is sent.
        if (HiloLiveApplication.getInstance().getOrConnectChannel() == null) {
            return;
        }
        // Local deduction made before the server replies; chipFailedReceiver gives it back for
        // game id 1 when the bet is rejected.
        HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(HiloLiveApplication.getInstance().selfUserInfo.getDiamond() - chipAdapter.getChipNum2()).build();
        Intent balanceIntent = new Intent("BALANCE_CHANGE");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(balanceIntent);
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            MessageLite message = MessageBuilder.getInstance().buildChipInMessage(HiloLiveApplication.getInstance().currentRoomId, HiloLiveApplication.getInstance().currentGameId, area, chipAdapter.getChipNum2());
            HiloLiveApplication.getInstance().sendMessage(message, true);
        }

    }


    // 结果显示逻辑
    private void showAreaResult(Protocol.ChipAreaResult chipAreaResult,
                                final LinearLayout resultLayout, final ImageView resultImage1a,
                                final ImageView resultImage1b, final ImageView resultImage1c,
                                final ImageView resultImage1d, final ImageView resultImage1e, final ImageView resultImage1f) {
        // Shows this user's result for one area as a label and glyph digits that rise 120 px over
        // 2 s and then vanish; a win value of 0 shows nothing. Positive values use the win label
        // and glyphs, negative values the lose ones.
        if (chipAreaResult.getWinvalue() != 0) {
            if (chipAreaResult.getWinvalue() > 0) {
                resultLayout.setVisibility(View.VISIBLE);
                resultImage1a.setImageResource(R.mipmap.game_num_win);
                resultImage1a.setVisibility(View.VISIBLE);

                showResultDigits(chipAreaResult, resultImage1b, resultImage1c, resultImage1d, resultImage1e, resultImage1f);
            } else {
                resultLayout.setVisibility(View.VISIBLE);
                resultImage1a.setImageResource(R.mipmap.game_num_lost);
                resultImage1a.setVisibility(View.VISIBLE);
                showResultDigits(chipAreaResult, resultImage1b, resultImage1c, resultImage1d, resultImage1e, resultImage1f);
            }

            // Decelerating move upward; when it ends the layout is hidden and all six slots set to
            // GONE, so the next round starts with no stale digits.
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
                    resultImage1a.setVisibility(View.GONE);
                    resultImage1b.setVisibility(View.GONE);
                    resultImage1c.setVisibility(View.GONE);
                    resultImage1d.setVisibility(View.GONE);
                    resultImage1e.setVisibility(View.GONE);
                    resultImage1f.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            resultLayout.startAnimation(animation);
        }
    }

    /**
     * Writes the absolute win value, as text from AppUtils.formatNumber, one character per slot
     * from b to f using the win or lose glyph set by sign. Lengths from 2 to 5 fill that many
     * slots; longer text shows its first four characters and its last one. Example text "1.25万"
     * gives b to e "1", ".", "2", "5" and f "万".
     */
    private void showResultDigits(Protocol.ChipAreaResult chipAreaResult, ImageView resultImage1b, ImageView resultImage1c, ImageView resultImage1d, ImageView resultImage1e, ImageView resultImage1f) {

        // 显示数字
        long valueAbs = Math.abs(chipAreaResult.getWinvalue());
        String winValueString = AppUtils.formatNumber(valueAbs);
        Log.d("kiwiresult", "setResult: " + winValueString + "c长度" + winValueString.length());
        if (chipAreaResult.getWinvalue() > 0) {
            // The branches for values under 10,000 and from 10,000 up share length rules, except
            // that length 5 and above is only handled from 10,000 up.
            if (valueAbs < 10000) {
                if (winValueString.length() == 2) {
                    resultImage1b.setImageResource(digitWinImage(winValueString.substring(0, 1)));
                    resultImage1c.setImageResource(digitWinImage(winValueString.substring(1)));
                    resultImage1b.setVisibility(View.VISIBLE);
                    resultImage1c.setVisibility(View.VISIBLE);
                }

                if (winValueString.length() == 3) {
                    resultImage1b.setImageResource(digitWinImage(winValueString.substring(0, 1)));
                    resultImage1c.setImageResource(digitWinImage(winValueString.substring(1, 2)));
                    resultImage1d.setImageResource(digitWinImage(winValueString.substring(2)));
                    resultImage1b.setVisibility(View.VISIBLE);
                    resultImage1c.setVisibility(View.VISIBLE);
                    resultImage1d.setVisibility(View.VISIBLE);
                }

                if (winValueString.length() == 4) {
                    resultImage1b.setImageResource(digitWinImage(winValueString.substring(0, 1)));
                    resultImage1c.setImageResource(digitWinImage(winValueString.substring(1, 2)));
                    resultImage1d.setImageResource(digitWinImage(winValueString.substring(2, 3)));
                    resultImage1e.setImageResource(digitWinImage(winValueString.substring(3)));
                    resultImage1b.setVisibility(View.VISIBLE);
                    resultImage1c.setVisibility(View.VISIBLE);
                    resultImage1d.setVisibility(View.VISIBLE);
                    resultImage1e.setVisibility(View.VISIBLE);
                }
            } else if (valueAbs >= 10000) {
                if (winValueString.length() == 4) {
                    resultImage1b.setImageResource(digitWinImage(winValueString.substring(0, 1)));
                    resultImage1c.setImageResource(digitWinImage(winValueString.substring(1, 2)));
                    resultImage1d.setImageResource(digitWinImage(winValueString.substring(2, 3)));
                    resultImage1e.setImageResource(digitWinImage(winValueString.substring(3)));
                    resultImage1b.setVisibility(View.VISIBLE);
                    resultImage1c.setVisibility(View.VISIBLE);
                    resultImage1d.setVisibility(View.VISIBLE);
                    resultImage1e.setVisibility(View.VISIBLE);
                }

                if (winValueString.length() == 5) {
                    resultImage1b.setImageResource(digitWinImage(winValueString.substring(0, 1)));
                    resultImage1c.setImageResource(digitWinImage(winValueString.substring(1, 2)));
                    resultImage1d.setImageResource(digitWinImage(winValueString.substring(2, 3)));
                    resultImage1e.setImageResource(digitWinImage(winValueString.substring(3, 4)));
                    resultImage1f.setImageResource(digitWinImage(winValueString.substring(4)));
                    resultImage1b.setVisibility(View.VISIBLE);
                    resultImage1c.setVisibility(View.VISIBLE);
                    resultImage1d.setVisibility(View.VISIBLE);
                    resultImage1e.setVisibility(View.VISIBLE);
                    resultImage1f.setVisibility(View.VISIBLE);
                }
                if (winValueString.length() > 5) {
                    resultImage1b.setImageResource(digitWinImage(winValueString.substring(0, 1)));
                    resultImage1c.setImageResource(digitWinImage(winValueString.substring(1, 2)));
                    resultImage1d.setImageResource(digitWinImage(winValueString.substring(2, 3)));
                    resultImage1e.setImageResource(digitWinImage(winValueString.substring(3, 4)));
                    // For text longer than five characters, slot f takes the last character, so a
                    // trailing unit glyph is kept even when middle characters are dropped.
                    resultImage1f.setImageResource(digitWinImage(winValueString.substring(winValueString.length() - 1)));
                    resultImage1b.setVisibility(View.VISIBLE);
                    resultImage1c.setVisibility(View.VISIBLE);
                    resultImage1d.setVisibility(View.VISIBLE);
                    // Slot e stays hidden when its character is a decimal point, so a number does
                    // not end in a bare point before the unit glyph.
                    if (!winValueString.substring(3, 4).equals(".")) {
                        resultImage1e.setVisibility(View.VISIBLE);
                    }
                    resultImage1f.setVisibility(View.VISIBLE);
                }
            }
        }


        if (chipAreaResult.getWinvalue() < 0) {
            if (valueAbs < 10000) {
                if (winValueString.length() == 2) {
                    resultImage1b.setImageResource(digitLostImage(winValueString.substring(0, 1)));
                    resultImage1c.setImageResource(digitLostImage(winValueString.substring(1)));
                    resultImage1b.setVisibility(View.VISIBLE);
                    resultImage1c.setVisibility(View.VISIBLE);
                }

                if (winValueString.length() == 3) {
                    resultImage1b.setImageResource(digitLostImage(winValueString.substring(0, 1)));
                    resultImage1c.setImageResource(digitLostImage(winValueString.substring(1, 2)));
                    resultImage1d.setImageResource(digitLostImage(winValueString.substring(2)));
                    resultImage1b.setVisibility(View.VISIBLE);
                    resultImage1c.setVisibility(View.VISIBLE);
                    resultImage1d.setVisibility(View.VISIBLE);
                }

                if (winValueString.length() == 4) {
                    resultImage1b.setImageResource(digitLostImage(winValueString.substring(0, 1)));
                    resultImage1c.setImageResource(digitLostImage(winValueString.substring(1, 2)));
                    resultImage1d.setImageResource(digitLostImage(winValueString.substring(2, 3)));
                    resultImage1e.setImageResource(digitLostImage(winValueString.substring(3)));
                    resultImage1b.setVisibility(View.VISIBLE);
                    resultImage1c.setVisibility(View.VISIBLE);
                    resultImage1d.setVisibility(View.VISIBLE);
                    resultImage1e.setVisibility(View.VISIBLE);
                }
            } else if (valueAbs >= 10000) {
                if (winValueString.length() == 4) {
                    resultImage1b.setImageResource(digitLostImage(winValueString.substring(0, 1)));
                    resultImage1c.setImageResource(digitLostImage(winValueString.substring(1, 2)));
                    resultImage1d.setImageResource(digitLostImage(winValueString.substring(2, 3)));
                    resultImage1e.setImageResource(digitLostImage(winValueString.substring(3)));
                    resultImage1b.setVisibility(View.VISIBLE);
                    resultImage1c.setVisibility(View.VISIBLE);
                    resultImage1d.setVisibility(View.VISIBLE);
                    resultImage1e.setVisibility(View.VISIBLE);
                }

                if (winValueString.length() == 5) {
                    resultImage1b.setImageResource(digitLostImage(winValueString.substring(0, 1)));
                    resultImage1c.setImageResource(digitLostImage(winValueString.substring(1, 2)));
                    resultImage1d.setImageResource(digitLostImage(winValueString.substring(2, 3)));
                    resultImage1e.setImageResource(digitLostImage(winValueString.substring(3, 4)));
                    resultImage1f.setImageResource(digitLostImage(winValueString.substring(4)));
                    resultImage1b.setVisibility(View.VISIBLE);
                    resultImage1c.setVisibility(View.VISIBLE);
                    resultImage1d.setVisibility(View.VISIBLE);
                    resultImage1e.setVisibility(View.VISIBLE);
                    resultImage1f.setVisibility(View.VISIBLE);
                }
                if (winValueString.length() > 5) {
                    resultImage1b.setImageResource(digitLostImage(winValueString.substring(0, 1)));
                    resultImage1c.setImageResource(digitLostImage(winValueString.substring(1, 2)));
                    resultImage1d.setImageResource(digitLostImage(winValueString.substring(2, 3)));
                    resultImage1e.setImageResource(digitLostImage(winValueString.substring(3, 4)));
                    resultImage1f.setImageResource(digitLostImage(winValueString.substring(winValueString.length() - 1)));
                    resultImage1b.setVisibility(View.VISIBLE);
                    resultImage1c.setVisibility(View.VISIBLE);
                    resultImage1d.setVisibility(View.VISIBLE);
                    if (!winValueString.substring(3, 4).equals(".")) {
                        resultImage1e.setVisibility(View.VISIBLE);
                    }
                    resultImage1f.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    /**
     * Maps one character to its win glyph: digits 0 to 9, the unit characters 万 and 亿, and the
     * decimal point; any other character falls back to the zero glyph.
     */
    private int digitWinImage(String digit) {
        int target = R.mipmap.game_num_win0;
        if (digit.equals("0")) {
            target = R.mipmap.game_num_win0;
        } else if (digit.equals("1")) {
            target = R.mipmap.game_num_win1;
        } else if (digit.equals("2")) {
            target = R.mipmap.game_num_win2;
        } else if (digit.equals("3")) {
            target = R.mipmap.game_num_win3;
        } else if (digit.equals("4")) {
            target = R.mipmap.game_num_win4;
        } else if (digit.equals("5")) {
            target = R.mipmap.game_num_win5;
        } else if (digit.equals("6")) {
            target = R.mipmap.game_num_win6;
        } else if (digit.equals("7")) {
            target = R.mipmap.game_num_win7;
        } else if (digit.equals("8")) {
            target = R.mipmap.game_num_win8;
        } else if (digit.equals("9")) {
            target = R.mipmap.game_num_win9;
        } else if (digit.equals("万")) {
            target = R.mipmap.game_num_winwan;
        } else if (digit.equals("亿")) {
            target = R.mipmap.game_num_winyi;
        } else if (digit.equals(".")) {
            target = R.mipmap.game_num_point_win;
        }
        return target;
    }

    /**
     * Same mapping as digitWinImage using the lose glyph set, again falling back to the zero glyph
     * for unknown characters.
     */
    private int digitLostImage(String digit) {
        int target = R.mipmap.game_num_lost0;
        if (digit.equals("0")) {
            target = R.mipmap.game_num_lost0;
        } else if (digit.equals("1")) {
            target = R.mipmap.game_num_lost1;
        } else if (digit.equals("2")) {
            target = R.mipmap.game_num_lost2;
        } else if (digit.equals("3")) {
            target = R.mipmap.game_num_lost3;
        } else if (digit.equals("4")) {
            target = R.mipmap.game_num_lost4;
        } else if (digit.equals("5")) {
            target = R.mipmap.game_num_lost5;
        } else if (digit.equals("6")) {
            target = R.mipmap.game_num_lost6;
        } else if (digit.equals("7")) {
            target = R.mipmap.game_num_lost7;
        } else if (digit.equals("8")) {
            target = R.mipmap.game_num_lost8;
        } else if (digit.equals("9")) {
            target = R.mipmap.game_num_lost9;
        } else if (digit.equals("万")) {
            target = R.mipmap.game_num_lostwan;
        } else if (digit.equals("亿")) {
            target = R.mipmap.game_num_lostyi;
        } else if (digit.equals(".")) {
            target = R.mipmap.game_num_point_lost;
        }
        return target;
    }
}
