/*
 * Shows a two-row, sideways-scrolling grid of eight fixed gifts with the user's diamond balance
 * and a link to the pay screen. A tap on send passes through role, banker, selection, balance and
 * channel checks. When all pass, it takes the price off the local balance, broadcasts
 * BALANCE_CHANGE, shows the gift on the host VideoActivity and sends a gift-count message for the
 * current room. The balance text is read from the application's selfUserInfo in onCreateView, in
 * onResume and on each BALANCE_CHANGE broadcast. That receiver is only registered between onResume
 * and onPause.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.databean.GiftEntity;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.GiftListAdapter;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftSelectorFragment extends Fragment {
    /**
     * The views are assigned in onCreateView. balanceReceiver uses balanceView and only runs while
     * the fragment is resumed, after the views exist.
     */
    RecyclerView recyclerView;
    StaggeredGridLayoutManager layoutManager;
    GiftListAdapter adapter;
    Button sendButton;
    TextView balanceView;
    TextView chargeLinkView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.window_gift, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.win_git_grid);
        sendButton = (Button) rootView.findViewById(R.id.win_git_send);
        balanceView = (TextView) rootView.findViewById(R.id.balance);
        chargeLinkView = (TextView) rootView.findViewById(R.id.charge_link);

        adapter = new GiftListAdapter(getGifts());
        // With HORIZONTAL orientation the span count NUM_ROWS sets the number of rows, so the grid
        // grows and scrolls sideways.
        layoutManager = new StaggeredGridLayoutManager(NUM_ROWS, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击发送按钮之后发送礼物消息
                Log.d("sendGiftBtn","1");
                // An anchor gets only a log line: no balance change and no message.
                if(HiloLiveApplication.getInstance().isAnchor) { Log.d("sendGiftBtn","2");}
                else {
                    // When bankerUid equals selfUid the user is the banker, as the toast
                    // says, and may not send a gift.
                    if(HiloLiveApplication.getInstance().bankerUid==HiloLiveApplication.getInstance().selfUid) {
                        ToastUtils.show("庄家不能送礼",R.mipmap.toast_icon_info);
                    } else {
                        Log.d("sendGiftBtn","3");
                        // If no gift is selected this is null and the tap does nothing.
                        GiftEntity gift = adapter.getSelectedGift();
                        if (gift != null) {
                            //检查余额
                            if(gift.getNumPrice()>HiloLiveApplication.getInstance().selfUserInfo.getDiamond()) {
                                // Nothing in this fragment listens for BALANCE_NOT_ENOUGH; it is
                                // sent for other receivers in the app.
                                Intent balanceNotEnough = new Intent("BALANCE_NOT_ENOUGH");
                                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(balanceNotEnough);
                                Log.d("sendGiftBtn","4");
                            } else {
                                Log.d("sendGiftBtn","5");
                                // If no channel is returned, the whole send is skipped: the
                                // balance is not touched and nothing is shown or sent.
                                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                                    // The message objects are immutable builders, so the user info
                                    // is rebuilt with the new diamond count, for example 50000 -
                                    // 9900 = 40100. The deduction is local and happens before the
                                    // server message is sent.
                                    HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()-gift.getNumPrice()).build();
                                    // This same fragment's balanceReceiver picks this up and
                                    // redraws balanceView from the new selfUserInfo.
                                    Intent balanceChange = new Intent("BALANCE_CHANGE");
                                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(balanceChange);
                                    //首先在自己屏幕上展现礼物显示效果
                                    Protocol.CUserMessageNotify notify = Protocol.CUserMessageNotify.getDefaultInstance().toBuilder().setInfo(HiloLiveApplication.getInstance().selfUserInfo).setOptime((int) (System.currentTimeMillis() / 1000)).build();
                                    ((VideoActivity) getActivity()).addGift("自己送礼",gift.getPic(),notify);
                                    //然后再发送送礼的消息
                                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildGiftCountMessage(HiloLiveApplication.getInstance().currentRoomId, gift.getType(), 1), true);
                                }
                            }
                        }
                    }
                }
            }
        });
        // This is the first display of the balance; later updates come from onResume and
        // balanceReceiver.
        balanceView.setText(AppUtils.formatNumber(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
        chargeLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),PayActivityNew.class);
                startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * Number of grid rows, used as the span count in onCreateView.
     */
    private static final int NUM_ROWS = 2;

    /**
     * 获取礼物信息
     */
    public List<GiftEntity> getGifts() {
        List<GiftEntity> list = new ArrayList<GiftEntity>();
        list.add(new GiftEntity(1000, AppUtils.formatNumber(1000L), R.mipmap.icon_tang, false, 1001));
        list.add(new GiftEntity(201300, "20.13万", R.mipmap.gift_flower, false, 1005));
        list.add(new GiftEntity(2000, AppUtils.formatNumber(2000L), R.mipmap.icon_zan, false, 1002));
        list.add(new GiftEntity(500000, "50万", R.mipmap.ring, false, 1006));
        list.add(new GiftEntity(9900, AppUtils.formatNumber(9900L), R.mipmap.icon_xin, false, 1003));
        list.add(new GiftEntity(1999900, "199万", R.mipmap.gift_car, false, 1008));
        list.add(new GiftEntity(50000, "5万", R.mipmap.icon_wen, false, 1004));
        list.add(new GiftEntity(3999900, "399万", R.mipmap.gift_ship, false, 1009));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so the pair stays balanced
        // across each resume and pause.
        IntentFilter balanceChangeFilter = new IntentFilter();
        balanceChangeFilter.addAction("BALANCE_CHANGE");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(balanceReceiver, balanceChangeFilter);
        // Balance changes made while the fragment was paused were not received, so the text is
        // read again on each resume.
        balanceView.setText(AppUtils.formatNumber(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must match the registerReceiver call in onResume.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(balanceReceiver);
    }

    /**
     * The receiver ignores the intent's content and always reads the current balance from the
     * application.
     */
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            balanceView.setText(AppUtils.formatNumber(HiloLiveApplication.getInstance().selfUserInfo.getDiamond()));
        }
    };
}
