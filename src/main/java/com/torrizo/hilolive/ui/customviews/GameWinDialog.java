/*
 * Shows the end-of-round win dialog. It displays the user's winnings and the banker's result, a
 * three-column grid of gifts picked by the size of the win, and a send button for the selected
 * gift. The arguments "winDiamondNum" (long) and "banker" (Protocol.ChipResult) must be set before
 * the dialog is created: buildGiftList reads them during onCreateDialog, and the show listener
 * reads them again when the dialog appears. Sending a gift issues a gift-count message and a local
 * "GIVE_A_REWARD" broadcast. The dialog closes on send, on the close icon, on an outside touch, or
 * 8 seconds after it is shown.
 */
package com.torrizo.hilolive.ui.customviews;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.GiftEntity;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.GiftAdapter;
import com.torrizo.hilolive.ui.component.SpaceItemDecoration;
import com.torrizo.hilolive.utils.AppUtils;
import com.google.protobuf.MessageLite;

import java.util.ArrayList;
import java.util.List;

public class GameWinDialog extends DialogFragment {

    TextView winDiamondText;
    TextView bankerMoneyText;
    GridLayoutManager gridLayoutManager;
    RecyclerView giftRecyclerView;
    GiftAdapter giftAdapter;
    Button sendButton;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_game_win);
        dialog.setCanceledOnTouchOutside(true);
        winDiamondText = (TextView) dialog.findViewById(R.id.win_diamond_num);
        bankerMoneyText = (TextView) dialog.findViewById(R.id.tv_branker_money);

        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        giftRecyclerView = (RecyclerView) dialog.findViewById(R.id.send_git_grid);
        giftRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        // buildGiftList reads getArguments() here, so the arguments must already be attached. When
        // winDiamondNum is 0 or missing, the grid is empty and no gift can be selected.
        giftAdapter = new GiftAdapter(buildGiftList());
        giftRecyclerView.setLayoutManager(gridLayoutManager);
        giftRecyclerView.setAdapter(giftAdapter);

        sendButton = (Button) dialog.findViewById(R.id.dialog_send_gift_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no gift selected, the click does nothing and the dialog stays open.
                final GiftEntity giftEntity = giftAdapter.getSelectedGift();
                if (giftEntity != null) {
                    // Without a channel, nothing is sent or broadcast, but the dialog is still
                    // dismissed below. When a channel exists, the message always carries a count
                    // of 1 for the gift's type in the current room.
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        //发送送礼物协议
                        MessageLite msg = MessageBuilder.getInstance()
                                .buildGiftCountMessage(HiloLiveApplication.getInstance().currentRoomId, giftEntity.getType(), 1);
                        HiloLiveApplication.getInstance().sendMessage(msg, false);

                        // The broadcast carries, under "idRes", the file name AppUtils derives
                        // from the gift's picture resource.
                        Intent intent = new Intent("GIVE_A_REWARD");
                        intent.putExtra("idRes", AppUtils.getGiftFileName(giftEntity.getPic()));
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance())
                                .sendBroadcast(intent);
                        Log.e("zhaoming", "idRes=" + giftEntity.getId());
                    }
                    dialog.dismiss();
                }
            }
        });

        final ImageView close = (ImageView) dialog.findViewById(R.id.dialog_game_win_close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                try {
                    // The win count comes from the same "winDiamondNum" argument that chose the
                    // gift tier.
                    winDiamondText.setText("本家 +" + AppUtils.formatCount(getArguments().getLong("winDiamondNum", 0))
                    );

                    // A chipresult of 1 shows the banker's winvalue without a sign; any other
                    // value prefixes it with "-". Any exception, such as a missing or null
                    // "banker", is caught so that the auto-dismiss below is still scheduled.
                    Protocol.ChipResult banker = (Protocol.ChipResult) getArguments().get("banker");
                    if (banker.getChipresult() == 1) {
                        bankerMoneyText.setText("庄家 " + AppUtils.formatCount(banker.getWinvalue()));
                    } else {
                        bankerMoneyText.setText("庄家 -" + AppUtils.formatCount(banker.getWinvalue()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The Handler binds to the looper of the thread running onShow. The dismiss fires
                // 8000 ms later even if the user has already closed the dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, 8000);
            }
        });

        return dialog;
    }

    /**
     * Chooses three gifts by strict thresholds on winDiamondNum: above 2,000,000, above 500,000,
     * above 100,000, or above 0. Anything else gives an empty list. For example, 600000 takes the
     * second tier (9900, 50000, 500000), while exactly 500000 falls to the third tier. In every
     * tier only the first gift is built with true as its fourth argument.
     */
    public List<GiftEntity> buildGiftList() {

        List<GiftEntity> giftEntities = new ArrayList<>();
        giftEntities.clear();
        long winDiamondNum = getArguments().getLong("winDiamondNum", 0);
        if (winDiamondNum > 2000000) {
            giftEntities.add(new GiftEntity(9900, AppUtils.formatNumber(9900L), R.mipmap.icon_xin, true, 1003));
            giftEntities.add(new GiftEntity(201300, "20.13万", R.mipmap.gift_flower, false, 1005));
            giftEntities.add(new GiftEntity(1990000, "199万", R.mipmap.gift_car, false, 1008));
        } else if (winDiamondNum > 500000) {
            giftEntities.add(new GiftEntity(9900, AppUtils.formatNumber(9900L), R.mipmap.icon_xin, true, 1003));
            giftEntities.add(new GiftEntity(50000, "5万", R.mipmap.icon_wen, false, 1004));
            giftEntities.add(new GiftEntity(500000, "50万", R.mipmap.ring, false, 1006));
        } else if (winDiamondNum > 100000) {
            giftEntities.add(new GiftEntity(2000, AppUtils.formatNumber(2000L), R.mipmap.icon_zan, true, 1002));
            giftEntities.add(new GiftEntity(9900, AppUtils.formatNumber(9900L), R.mipmap.icon_xin, false, 1003));
            giftEntities.add(new GiftEntity(50000, "5万", R.mipmap.icon_wen, false, 1004));
        } else if (winDiamondNum > 0) {
            giftEntities.add(new GiftEntity(1000, AppUtils.formatNumber(1000L), R.mipmap.icon_tang, true, 1001));
            giftEntities.add(new GiftEntity(2000, AppUtils.formatNumber(2000L), R.mipmap.icon_zan, false, 1002));
            giftEntities.add(new GiftEntity(9900, AppUtils.formatNumber(9900L), R.mipmap.icon_xin, false, 1003));
        }
        return giftEntities;
    }


}
