package com.torrizo.hilolive.ui;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.fishgame.FishhookView;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.DisplayUtils;
import com.torrizo.hilolive.utils.TSnackbar;
import com.google.protobuf.MessageLite;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.rtmp.TXLivePushConfig;
import java.util.Timer;

/**
 * Activity for a live room with a switchable game panel. The game codes used throughout are 1
 * sanggong, 2 hilo, 3 fish, 4 cow and 404 for no game; 0 means nothing is selected.
 */
public class VideoGameActivity extends BaseActivity implements WbShareCallback {

    Timer timer;

    public FishhookView fishhookView;

    RelativeLayout rootLayout;
    RelativeLayout gameArea;


    boolean isPushing = false;
    boolean cowGameFlag = false;

    String pushUrl;
    int roomId;

    /**
     * Only the value 2 matters in this file. When it is 2, switching to no game keeps the game
     * area at its current height instead of collapsing it to 0.
     */
    int gamePanelState = 1;

    TXLivePushConfig pushConfig;

    private AlertDialog gameDialog;

    /**
     * Holds the choice marked in the game chooser, not the game that is running. The running game
     * is stored in the application's pingCounter.
     */
    int currentGame = 0;

    private PopupWindow endedPopup;
    private PopupWindow bankerPopup;

    FragmentManager fragmentManager;

    RoomButtomFragemnt roomButtomFragment;

    GiftSelectorFragment giftSelectorFragment;

    // game fragments
    HiloFragment hiloFragment;
    SangGongFragment sangGongFragment;
    SangGongBankerFragment sangGongBankerFragment;
    CowGamesFragment cowGamesFragment;
    CowBankerFragment cowBankerFragment;
    FishGameFragment fishGameFragment;

    RelativeLayout.LayoutParams gameAreaLayoutParams;
    int danmuMargin;

    /**
     * Builds the popup once and caches it. Later calls only show it again, so the figures from the
     * first LiveResult stay on screen. If building fails, the popup stays null and the next call
     * tries again.
     */
    private void showAnchorEndedPopup(Protocol.LiveResult live) {
        if (null == bankerPopup) {

            try {

                LayoutInflater inflater = LayoutInflater.from(this);
                // popup window view
                View popupView = inflater.inflate(R.layout.popupwindow_live_ended_anchor, null);
                ImageView ivPlayerAvatar = (ImageView) popupView.findViewById(R.id.player_avatar);
                TextView viewCount = (TextView) popupView.findViewById(R.id.tv_viewCount);
                TextView followNum = (TextView) popupView.findViewById(R.id.tv_add_fansCount);
                TextView shareNum = (TextView) popupView.findViewById(R.id.tv_share_num);
                TextView income = (TextView) popupView.findViewById(R.id.tv_income);
                TextView duration = (TextView) popupView.findViewById(R.id.tv_time_long);

                // VIP users see their own info. Everyone else sees the info of the room they are
                // playing in.
                Protocol.UserInfo player = HiloLiveApplication.getInstance().isVip? HiloLiveApplication.getInstance().selfUserInfo :
                        HiloLiveApplication.getInstance().playInfo.getInfo();
                AppUtils.loadAvatar(this, ivPlayerAvatar, player.getHeadurl() ,R.drawable.face);

                // Zero or negative counts are shown as "0" rather than the raw number.
                if(live.getViewcount() > 0) {
                    viewCount.setText(String.valueOf(live.getViewcount()));
                } else {
                    viewCount.setText("0");
                }

                if(live.getFollownum() > 0) {
                    followNum.setText(String.valueOf(live.getFollownum()));
                } else {
                    followNum.setText("0");
                }

                if(live.getSharenum() > 0) {
                    shareNum.setText(String.valueOf(live.getSharenum()));
                } else {
                    shareNum.setText("0");
                }

                if(live.getIncome() > 0) {
                    income.setText(live.getIncome() + "魅力值");
                } else {
                    income.setText("0魅力值");
                }

                // The second setText replaces the first, so the formatted duration is what appears
                // on screen.
                if(live.getSeconds() > 0) {
                    duration.setText(live.getSeconds() + "s");
                    duration.setText(AppUtils.formatDuration((long) live.getSeconds()));
                } else {
                    duration.setText("0s");
                }

                Button btn = (Button) popupView.findViewById(R.id.back_btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                // Shown full screen with outside touches off, so the back button, which finishes
                // the activity, is the way out.
                bankerPopup = new PopupWindow(this);
                bankerPopup.setContentView(popupView);
                bankerPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                bankerPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                bankerPopup.setOutsideTouchable(false);

                // show popup
                bankerPopup.showAtLocation(findViewById(R.id.activity_video), Gravity.TOP, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            bankerPopup.showAtLocation(findViewById(R.id.activity_video), Gravity.TOP, 0, 0);
        }
    }

    /**
     * Cached the same way as the anchor popup. It shows only the player's avatar and the back
     * button.
     */
    private void showLiveEndedPopup() {

        if (null == endedPopup) {

            try {

                LayoutInflater inflater = LayoutInflater.from(this);
                // popup window view
                View popupView = inflater.inflate(R.layout.popupwindow_live_ended, null);
                ImageView ivPlayerAvatar = (ImageView) popupView.findViewById(R.id.player_avatar);

                Protocol.UserInfo player = HiloLiveApplication.getInstance().isVip? HiloLiveApplication.getInstance().selfUserInfo :
                        HiloLiveApplication.getInstance().playInfo.getInfo();
                AppUtils.loadAvatar(this, ivPlayerAvatar, player.getSmallurl() ,R.drawable.face);

                Button btn = (Button) popupView.findViewById(R.id.back_btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                endedPopup = new PopupWindow(this);
                endedPopup.setContentView(popupView);
                endedPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                endedPopup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                endedPopup.setOutsideTouchable(false);

                // show popup
                endedPopup.showAtLocation(findViewById(R.id.activity_video), Gravity.TOP, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            endedPopup.showAtLocation(findViewById(R.id.activity_video), Gravity.TOP, 0, 0);
        }
    }

    /**
     * create the game choice selector.
     */
    private void showGameChooser() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_choose_game, null);
        builder.setView(dialogView);

        gameDialog = builder.create();

        LinearLayout sangGong = (LinearLayout) dialogView.findViewById(R.id.sangong_item_view);
        LinearLayout hilo = (LinearLayout) dialogView.findViewById(R.id.hilo_item_view);
        LinearLayout fish = (LinearLayout) dialogView.findViewById(R.id.fish_item_view);
        LinearLayout cow = (LinearLayout) dialogView.findViewById(R.id.cow_item_view);
        LinearLayout noGame = (LinearLayout) dialogView.findViewById(R.id.no_game_item_view);

        sangGong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGame(dialogView, 1);
            }
        });
        hilo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGame(dialogView, 2);
            }
        });
        fish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGame(dialogView, 3);
            }
        });
        cow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGame(dialogView, 4);
            }
        });
        noGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGame(dialogView, 404);
            }
        });

        Button cancel = (Button) dialogView.findViewById(R.id.dialog_cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the choice on cancel means the reused dialog opens with no item marked
                // next time.
                gameDialog.dismiss();
                selectGame(dialogView, 0);
            }
        });

        Button ok = (Button) dialogView.findViewById(R.id.dialog_okBtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A choice of 0, or any code with no branch here, falls through to the reset below
                // and just closes the dialog.
                if(currentGame > 0) {
                    // choose a game

                    if(1 == currentGame) {
                        // choose the sanggong game

                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {

                            // The two branches do different things. When soundEnabled is set, only
                            // op 3 is sent, only if the chosen game differs from pingCounter, and
                            // the panel is not switched here. Otherwise the panel is switched
                            // first and then op 1 is sent. Games 2 and 3 follow the same pattern
                            // with their own codes. Only games 1 and 4 pass true as the last
                            // message argument.
                            if(HiloLiveApplication.getInstance().soundEnabled) {

                                if(HiloLiveApplication.getInstance().pingCounter != 1) {
                                    MessageLite gm = MessageBuilder.getInstance()
                                            .buildGameOpMessage(HiloLiveApplication.getInstance().msgCounter,
                                                    1, 3, true);

                                    HiloLiveApplication.getInstance().sendMessage(gm, false);
                                }

                            } else {
                                // switch to the game
                                switchGame(currentGame);

                                MessageLite gm = MessageBuilder.getInstance()
                                        .buildGameOpMessage(HiloLiveApplication.getInstance().msgCounter,
                                                1, 1, true);

                                HiloLiveApplication.getInstance().sendMessage(gm, true);
                            }
                        }

                    } else if(2 == currentGame) {
                        // choose the hilo game

                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {

                            if(HiloLiveApplication.getInstance().soundEnabled) {

                                if(HiloLiveApplication.getInstance().pingCounter != 2) {
                                    MessageLite gm = MessageBuilder.getInstance()
                                            .buildGameOpMessage(HiloLiveApplication.getInstance().msgCounter,
                                                    2, 3, false);

                                    HiloLiveApplication.getInstance().sendMessage(gm, false);
                                }

                            } else {
                                // switch to the game
                                switchGame(currentGame);

                                MessageLite gm = MessageBuilder.getInstance()
                                        .buildGameOpMessage(HiloLiveApplication.getInstance().msgCounter,
                                                2, 1, false);
                                HiloLiveApplication.getInstance().sendMessage(gm, true);
                            }
                        }

                    } else if(3 == currentGame) {
                        // choose the fish game

                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {

                            if(HiloLiveApplication.getInstance().soundEnabled) {
                                if(HiloLiveApplication.getInstance().pingCounter != 3) {
                                    MessageLite gm = MessageBuilder.getInstance()
                                            .buildGameOpMessage(HiloLiveApplication.getInstance().msgCounter,
                                                    3, 3, false);

                                    HiloLiveApplication.getInstance().sendMessage(gm, false);
                                }

                            } else {
                                // switch to the game
                                switchGame(currentGame);

                                MessageLite gm = MessageBuilder.getInstance()
                                        .buildGameOpMessage(HiloLiveApplication.getInstance().msgCounter,
                                                3, 1, false);

                                HiloLiveApplication.getInstance().sendMessage(gm, true);
                            }
                        }

                    } else if(4 == currentGame) {
                        // choose the cow game

                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {

                            if(HiloLiveApplication.getInstance().soundEnabled) {

                                if(HiloLiveApplication.getInstance().pingCounter != 4) {
                                    MessageLite gm = MessageBuilder.getInstance()
                                            .buildGameOpMessage(HiloLiveApplication.getInstance().msgCounter,
                                                    4, 3, true);

                                    HiloLiveApplication.getInstance().sendMessage(gm, false);
                                }

                            } else {
                                // switch to the game
                                switchGame(currentGame);

                                MessageLite gm = MessageBuilder.getInstance()
                                        .buildGameOpMessage(HiloLiveApplication.getInstance().msgCounter,
                                                4, 1, true);

                                HiloLiveApplication.getInstance().sendMessage(gm, true);
                            }
                        }

                    } else if(currentGame == 404) {
                        // no game chosen

                        if(cowGameFlag) {
                            // cowGameFlag is set on the first pass and is never cleared in this
                            // class. So every later OK with no game selected returns here, before
                            // the reset and dismiss at the end. The dialog then stays open with
                            // that item still marked.
                            return;
                        } else {
                            cowGameFlag = true;
                        }

                        TSnackbar snackbar = TSnackbar.make(findViewById(R.id.video_snackbar), R.string.room_gaming, 0);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.parseColor("#9575cd"));
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        if (!snackbar.isShown()) {
                            snackbar.show();
                        }

                        // With soundEnabled off, the snackbar is the only effect. With
                        // musicEnabled on, the snackbar is dismissed right after being shown and
                        // no message is sent.
                        if(HiloLiveApplication.getInstance().soundEnabled) {

                            Log.d("startGameBtn", "end");
                            if(HiloLiveApplication.getInstance().musicEnabled) {
                                snackbar.dismiss();
                            } else {
                                if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                                    // The currently running game, taken from pingCounter, is sent
                                    // with op 2. No panel change happens here.
                                    MessageLite gm = MessageBuilder.getInstance()
                                            .buildGameOpMessage(HiloLiveApplication.getInstance().msgCounter,
                                                    HiloLiveApplication.getInstance().pingCounter,
                                                    2, false);

                                    HiloLiveApplication.getInstance().sendMessage(gm, true);
                                }
                            }
                        }
                    }

                }

                // Runs after every handled OK, so the reused dialog opens with nothing marked.
                selectGame(dialogView, 0);
                gameDialog.dismiss();
            }
        });
    }

    /**
     * Show the custom game selector layout.
     */
    private void showGameDialog() {
        // The dialog and its click listeners are built only on first use. After that, the same
        // instance is shown again.
        if(null == gameDialog) {
            showGameChooser();
        }

        if(!gameDialog.isShowing()) {

            gameDialog.show();

            // The 300x300 dp size is applied after show(), because setting the window layout
            // before the dialog is shown can be overridden when it is displayed.
            int w = (int) DisplayUtils.dipToPx(this, 300);
            int h = (int) DisplayUtils.dipToPx(this, 300);
            gameDialog.getWindow().setLayout(w, h);
        }
    }

    /**
     * Show the selected game.
     * @param view the action view
     * @param id the selected game id
     */
    private void selectGame(View view, int id) {

        ImageView iv1 = (ImageView) view.findViewById(R.id.iv_sangong_selected);
        ImageView iv2 = (ImageView) view.findViewById(R.id.iv_hilo_selected);
        ImageView iv3 = (ImageView) view.findViewById(R.id.iv_fish_selected);
        ImageView iv4 = (ImageView) view.findViewById(R.id.iv_cow_selected);
        ImageView iv5 = (ImageView) view.findViewById(R.id.iv_no_game_selected);

        if(null == iv1 || null == iv2 || null == iv3 || null == iv4 || null == iv5) {
            return;
        }

        try {
            switch (id) {
                case 1:
                    currentGame = 1;
                    iv1.setVisibility(View.VISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    iv5.setVisibility(View.INVISIBLE);
                    break;

                case 2:
                    currentGame = 2;
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.VISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    iv5.setVisibility(View.INVISIBLE);
                    break;

                case 3:
                    currentGame = 3;
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.VISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    iv5.setVisibility(View.INVISIBLE);
                    break;

                case 4:
                    currentGame = 4;
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.VISIBLE);
                    iv5.setVisibility(View.INVISIBLE);
                    break;

                case 404:
                    currentGame = 404;
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    iv5.setVisibility(View.VISIBLE);
                    break;

                default:
                    currentGame = 0;
                    iv1.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    iv4.setVisibility(View.INVISIBLE);
                    iv5.setVisibility(View.INVISIBLE);
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the visible game fragments and resizes the game area for the given game code. Any code
     * other than 1 to 4 hides every game panel. Failures during the fragment work are only
     * printed.
     */
    private void switchGame(int game) {

        try {

            // pingCounter is updated before the fragment work, so it already holds the new game
            // even if the panel swap below is skipped or throws.
            HiloLiveApplication.getInstance().pingCounter = game;

            // While the gift selector is visible, the panels are left as they are, even though
            // pingCounter has already changed.
            if(!giftSelectorFragment.isVisible()){
                if(1 == game) {
                    // sangong

                    fragmentManager.beginTransaction().hide(hiloFragment).commit();
                    fragmentManager.beginTransaction().hide(cowGamesFragment).commit();
                    fragmentManager.beginTransaction().hide(cowBankerFragment).commit();

                    fragmentManager.beginTransaction().show(sangGongFragment).commit();
                    fragmentManager.beginTransaction().show(sangGongBankerFragment).commit();
                    // The fish game is removed rather than hidden. The field keeps the instance,
                    // so choosing fish again re-adds that same object.
                    if (fishGameFragment != null) {
                        fragmentManager.beginTransaction().remove(fishGameFragment).commit();
                    }
                    fishhookView.setVisibility(View.GONE);
                    fragmentManager.beginTransaction().show(roomButtomFragment).commit();

                    // Every game uses the same 170 dp game area height. Only the no-game branch
                    // changes it to anything else.
                    gameAreaLayoutParams.height = (int) DisplayUtils.dipToPx(VideoGameActivity.this, 170);
                    gameArea.setLayoutParams(gameAreaLayoutParams);

                } else if(4 == game) {
                    // cows

                    fragmentManager.beginTransaction().hide(hiloFragment).commit();
                    fragmentManager.beginTransaction().hide(sangGongFragment).commit();
                    fragmentManager.beginTransaction().hide(sangGongBankerFragment).commit();

                    fragmentManager.beginTransaction().show(cowGamesFragment).commit();
                    fragmentManager.beginTransaction().show(cowBankerFragment).commit();
                    if (fishGameFragment != null) {
                        fragmentManager.beginTransaction().remove(fishGameFragment).commit();
                    }
                    fishhookView.setVisibility(View.GONE);
                    fragmentManager.beginTransaction().show(roomButtomFragment).commit();

                    gameAreaLayoutParams.height = (int) DisplayUtils.dipToPx(VideoGameActivity.this, 170);
                    gameArea.setLayoutParams(gameAreaLayoutParams);

                } else if(2 == game) {
                    // hilo

                    fragmentManager.beginTransaction().hide(sangGongFragment).commit();
                    fragmentManager.beginTransaction().hide(sangGongBankerFragment).commit();
                    fragmentManager.beginTransaction().hide(cowGamesFragment).commit();
                    fragmentManager.beginTransaction().hide(cowBankerFragment).commit();

                    if (fishGameFragment != null) {
                        fragmentManager.beginTransaction().remove(fishGameFragment).commit();
                    }
                    fragmentManager.beginTransaction().show(hiloFragment).commit();
                    fishhookView.setVisibility(View.GONE);
                    fragmentManager.beginTransaction().show(roomButtomFragment).commit();

                    gameAreaLayoutParams.height = (int) DisplayUtils.dipToPx(VideoGameActivity.this, 170);
                    gameArea.setLayoutParams(gameAreaLayoutParams);

                } else if(3 == game) {
                    // fish machine

                    if(null == fishGameFragment) {
                        fishGameFragment = new FishGameFragment();
                    }

                    // replace() puts the fish game in the placeholder. The other game fragments
                    // are not hidden by this branch.
                    fragmentManager.beginTransaction().replace(R.id.game_area_place_holder, fishGameFragment).commit();
                    fishhookView.setVisibility(View.VISIBLE);
                    fragmentManager.beginTransaction().show(roomButtomFragment).commit();

                    gameAreaLayoutParams.height = (int) DisplayUtils.dipToPx(VideoGameActivity.this, 170);
                    gameArea.setLayoutParams(gameAreaLayoutParams);

                } else {
                    // no game: hide every game panel

                    fragmentManager.beginTransaction().hide(hiloFragment).commit();
                    fragmentManager.beginTransaction().hide(sangGongFragment).commit();
                    fragmentManager.beginTransaction().hide(sangGongBankerFragment).commit();
                    fragmentManager.beginTransaction().hide(cowGamesFragment).commit();
                    fragmentManager.beginTransaction().hide(cowBankerFragment).commit();
                    fishhookView.setVisibility(View.GONE);
                    // The bottom bar is hidden only when there is no game. Every game branch shows
                    // it.
                    fragmentManager.beginTransaction().hide(roomButtomFragment).commit();

                    if(2 != gamePanelState) {
                        gameAreaLayoutParams.height = 0;
                        gameArea.setLayoutParams(gameAreaLayoutParams);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
