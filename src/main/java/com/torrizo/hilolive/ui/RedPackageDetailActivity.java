/*
 * Shows who got how much of one red packet, whose id comes from the "packetId" extra (0 when
 * absent). A local receiver for GET_HB_DETAIL is registered before the detail request goes out
 * over the application's channel, so the reply cannot arrive unheard. Each reply replaces the
 * whole list, and onDestroy unregisters the receiver.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.RedPacketDetailAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包详情: who got how much of one red packet (extra "packetId"). The reply comes back as
 * GET_HB_DETAIL.
 */
public class RedPackageDetailActivity extends BaseActivity {
    /**
     * This same list object is handed to the adapter, so the receiver's clear and addAll followed
     * by notifyDataSetChanged are what refresh the screen.
     */
    List<Protocol.UserGetRedPacketInfo> items = new ArrayList<>();
    RedPacketDetailAdapter adapter;

    private BroadcastReceiver detailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a CUserRedPacketDetailRes under "res". The list is cleared first, so an
            // empty reply leaves the screen empty.
            Protocol.CUserRedPacketDetailRes res = (Protocol.CUserRedPacketDetailRes) intent.getExtras().get("res");
            items.clear();
            items.addAll(res.getInfosList());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package_detail);
        long packetId = getIntent().getLongExtra("packetId", 0);
        ImageButton backButton = (ImageButton) findViewById(R.id.red_package_detail_back_btn);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_red_package_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new RedPacketDetailAdapter(this, items);
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered before the request is sent, so a quick reply is still received.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(detailReceiver, new IntentFilter("GET_HB_DETAIL"));
        // When getOrConnectChannel() returns null, no request is sent and the list stays empty.
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRedPacketDetailMessage(packetId), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(detailReceiver);
    }
}
