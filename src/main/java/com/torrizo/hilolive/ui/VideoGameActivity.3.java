package com.torrizo.hilolive.ui;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.utils.AppUtils;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.rtmp.TXLivePushConfig;
import java.util.Timer;

/**
 * Game room activity. The view fields below are the deck, the moving cards and the landing slots
 * that cardShowReceiver measures and animates.
 */
public class VideoGameActivity extends BaseActivity implements WbShareCallback {
    String pushUrl;
    TXLivePushConfig pushConfig;
    boolean isPushing=false;
    ImageView avatarView2;

    Timer timer;

    ImageView bonusImageBa;
    ImageView bonusImageBb;

    /**
     * Banker slots for the cow game. The banker's first card lands on avatarView2, and rounds two
     * to five land on these four in order.
     */
    ImageView cowBankerCard1;
    ImageView cowBankerCard2;
    ImageView cowBankerCard3;
    ImageView cowBankerCard4;

    /**
     * Cow game player slots. The first digit is the seat, served by cardView1 to cardView3. The
     * second digit is the round in which a card lands there.
     */
    ImageView cowPlayerCard11;
    ImageView cowPlayerCard12;
    ImageView cowPlayerCard13;
    ImageView cowPlayerCard14;
    ImageView cowPlayerCard15;
    ImageView cowPlayerCard21;
    ImageView cowPlayerCard22;
    ImageView cowPlayerCard23;
    ImageView cowPlayerCard24;
    ImageView cowPlayerCard25;
    ImageView cowPlayerCard31;
    ImageView cowPlayerCard32;
    ImageView cowPlayerCard33;
    ImageView cowPlayerCard34;
    ImageView cowPlayerCard35;

    /**
     * cardView1 to cardView4 are the four cards that fly out each round, and cardView5 is the deck
     * every flight starts from. All five are shown when a deal begins and hidden when it ends.
     */
    ImageView cardView1;

    ImageView cardView2;

    ImageView cardView3;

    ImageView cardView4;

    ImageView cardView5;

    LottieAnimationView animView;

    /**
     * Sang gong landing slots, three per seat in round order: 21 to 23 for cardView1, 24 to 26 for
     * cardView2 and 27 to 29 for cardView3. cardView4 lands on dealSlot30, then on bonusImageBa
     * and bonusImageBb.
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

    int danmuMargin;
    boolean cowGameFlag=false;

    SangGongFragment sangGongFragment;


    // Deals the cards from the deck slot to each seat for the cow (game id 4) and
    // sang gong (game id 1) games, then plays the reveal animations.
    private BroadcastReceiver cardShowReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a GameMsgNotify under "res". The same message object is forwarded with every
            // round broadcast below.
            Protocol.GameMsgNotify gameMsg = (Protocol.GameMsgNotify) intent.getExtras().get("res");

            // Every offset is measured against the deck's window position when the broadcast
            // arrives, so the offsets only place cards correctly once the views have been laid
            // out.
            int[] pos0 = new int[2];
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
            avatarView2.getLocationInWindow(pos16);
            int[] pos17 = new int[2];
            cowBankerCard1.getLocationInWindow(pos17);
            int[] pos18 = new int[2];
            cowBankerCard2.getLocationInWindow(pos18);
            int[] pos19 = new int[2];
            cowBankerCard3.getLocationInWindow(pos19);
            int[] pos20 = new int[2];
            cowBankerCard4.getLocationInWindow(pos20);

            // Deltas are relative to the deck. For example, a deck at (540, 300) and a slot at
            // (120, 900) give a move of (-420, +600). The card only lands on the slot if cardView1
            // to cardView4 sit at the same window position as cardView5. In round one, A goes to
            // seat 1, B to seat 2, C to seat 3 and D to avatarView2.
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

            // No fillAfter is set, so when a flight ends the card is drawn back at the deck. This
            // is what lets the same four views be reused for the next round.
            translateA.setFillBefore(true);
            translateB.setFillBefore(true);
            translateC.setFillBefore(true);
            translateD.setFillBefore(true);

            // All four flights in a round must keep the same duration. Only the D animation has a
            // listener, so its end is taken as the end of the whole round; a shorter D would start
            // the next round while other cards are still moving.
            translateA.setDuration(500);
            translateB.setDuration(500);
            translateC.setDuration(500);
            translateD.setDuration(500);

            // Round two targets each seat's second slot: card12, card22, card32 and the first
            // banker slot.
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


            // Rounds are chained through the D animation's end. When round n ends, round n+1
            // starts, the deal sound plays, and num = n is broadcast as the count of rounds that
            // have landed, not the round now starting.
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

            // Last cow round. No animation follows. All five cards are hidden, including the deck,
            // the start sound plays, a toast asks the player to pick a bet area, and num 5 is
            // broadcast.
            translateD4.setAnimationListener(new Animation.AnimationListener() {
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
                    AppUtils.showToast(VideoGameActivity.this,"请选择下注区");

                    Intent intent = new Intent("COW_GAME_SHOW_CARD");
                    intent.putExtra("res",gameMsg);
                    intent.putExtra("num",5);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });




            // The sang gong deal uses the same deck origin but its own slots, and runs in three
            // rounds instead of five.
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
            bonusImageBa.getLocationInWindow(pos31);

            int[] pos32 = new int[2];
            bonusImageBb.getLocationInWindow(pos32);


            // Sang gong round one sends each card to its seat's first slot: 21, 24, 27 and 30.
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
            // cardView4's second and third cards land on the bonus images, not on deal slots.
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


            // Same chaining as the cow deal, but broadcast on GAME_SHOW_CARD_SANGGONG with num 1
            // to 3.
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

                    SangGongFragment sangGongFragment = VideoGameActivity.this.sangGongFragment;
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

                    SangGongFragment sangGongFragment = VideoGameActivity.this.sangGongFragment;
                    Intent intent = new Intent("GAME_SHOW_CARD_SANGGONG");
                    intent.putExtra("res",gameMsg);
                    intent.putExtra("num",2);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Final sang gong round. Teardown matches cow round five, but broadcasts num 3.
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
                    AppUtils.showToast(VideoGameActivity.this,"请选择下注区");

                    SangGongFragment sangGongFragment = VideoGameActivity.this.sangGongFragment;
                    Intent intent = new Intent("GAME_SHOW_CARD_SANGGONG");
                    intent.putExtra("res",gameMsg);
                    intent.putExtra("num",3);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });



            // Only game ids 4 and 1 animate. Any other id still measures the views and builds the
            // animations, but shows and broadcasts nothing.
            if (gameMsg.getGameid() == 4) {
                animView.setVisibility(View.VISIBLE);
                animView.c();

                // The deal waits for this Lottie animation to end. Only then do the five card
                // views become visible and the first round start.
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

                        // animView is hidden once the first round is under way.
                        animView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });


            } else if (gameMsg.getGameid() == 1) {
                // Same start sequence as the cow branch, but it launches the sang gong chain from
                // translateA5 to translateD5.
                animView.setVisibility(View.VISIBLE);
                animView.c();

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



}
