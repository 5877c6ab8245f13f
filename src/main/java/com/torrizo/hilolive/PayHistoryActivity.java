/*
 * Pages through charge records over the application's socket: requests are built by MessageBuilder
 * and sent through the application, and chargeHisReceiver appends each reply to records before
 * handing the list to the adapter. The scroll listener sends nothing while loading is true; the
 * flag is set with each request and cleared on each reply. totalCount from the latest reply tells
 * the listener whether more records remain.
 */
package com.torrizo.hilolive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.BaseActivity;
import com.torrizo.hilolive.ui.adapter.ChargeRecordAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's charge records. Every resume requests the first page of pageSize records, and
 * scrolling to the last row requests the next page; the replies arrive as a local broadcast.
 */
public class PayHistoryActivity extends BaseActivity {

    ImageButton backButton;
    RecyclerView recordList;
    ChargeRecordAdapter adapter;
    LinearLayoutManager layoutManager;
    View emptyView;
    int totalCount;
    /**
     * Used both as the page length and to derive the page index from the number of records already
     * held.
     */
    private int pageSize = 20;
    /**
     * Starts true so scrolling cannot request a page before the first reply arrives.
     */
    boolean loading = true;

    /**
     * Grows by one page per reply and is emptied on every resume.
     */
    ArrayList<Protocol.ChargeRecord> records = new ArrayList<>();

    private BroadcastReceiver chargeHisReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects the reply under the extra "res".
            Protocol.CUserRechargeHisRes receiveData = (Protocol.CUserRechargeHisRes) intent.getExtras().get("res");
            // The server's total replaces the previous value on each reply.
            totalCount = receiveData.getCount();
            List<Protocol.ChargeRecord> newRecords = receiveData.getRecordsList();
            records.addAll(newRecords);
            if (records!=null && records.size()>0)
                emptyView.setVisibility(View.INVISIBLE);
            else
                emptyView.setVisibility(View.VISIBLE);
            Log.d("look here", "list count " + records.size());
            // The whole accumulated list is passed each time, not only the new page.
            adapter.setRecords(records);
            loading = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_history);
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.pay_history_back_btn);
        emptyView = findViewById(R.id.recharge_list_emptyview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Starts with an empty list; records reach it only through setRecords in the receiver.
        adapter = new ChargeRecordAdapter(new ArrayList<Protocol.ChargeRecord>());
        recordList = (RecyclerView) findViewById(R.id.pay_history_list);
        recordList.setLayoutManager(layoutManager);
        recordList.setAdapter(adapter);
        // The next page is asked for once the last loaded row is on screen.
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // For example, with 20 records held, row 19 visible and totalCount 35: 19 + 1 >=
                // 20 and 35 > 20, so page 20 / 20 = 1 of size 20 is requested, provided
                // getOrConnectChannel returns a channel.
                if (layoutManager.findLastVisibleItemPosition() + 1 >= records.size() && totalCount > records.size() && !loading
                        && HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    loading = true;
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildChargeHistoryRequest(records.size() / pageSize, pageSize), false);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter chargeHisFilter = new IntentFilter();
        chargeHisFilter.addAction("GET_CHARGE_HIS");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(chargeHisReceiver, chargeHisFilter);
        // Every resume clears the list and asks for page 0, so returning to this screen reloads
        // from the start; with no channel available nothing is sent.
        records.clear();
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildChargeHistoryRequest(0, pageSize), false);
            loading = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Replies that arrive while paused are not delivered here.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(chargeHisReceiver);
    }
}
