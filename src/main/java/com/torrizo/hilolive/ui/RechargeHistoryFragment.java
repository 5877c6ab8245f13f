/*
 * Shows the user's charge history as a paged list under a header with nickname, sex icon, level
 * badge, avatar and diamond balance. The root view is built once and reused across onCreateView
 * calls. onResume registers a receiver for GET_CHARGE_HIS, clears the accumulated records and asks
 * for page 0. Each reply appends its records, stores the server's total count and clears
 * isLoading. Scrolling to the end requests the next page while more records exist and none is
 * pending, and onPause unregisters the receiver.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.ChargeRecordAdapter;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.ArrayList;

//充值记录
public class RechargeHistoryFragment extends Fragment {
    View rootView;
    RecyclerView recordList;
    LinearLayoutManager layoutManager;
    ImageView headerImage;
    TextView nickNameView;
    ImageView sexImage;
    TextView levelView;
    TextView balanceView;
    ChargeRecordAdapter adapter;

    View emptyView;

    /**
     * Total record count from the latest reply; paging stops once the list holds this many.
     */
    int totalRecordCount;
    int totalItemCount;
    int visibleItemCount;
    int firstVisibleItem;
    private int pageSize = 20;
    /**
     * Set true whenever a request goes out and false when a reply arrives, so the scroll listener
     * does not send a second request while one is pending.
     */
    boolean isLoading = true;
    /**
     * Accumulates every page received since the last onResume; the adapter gets it through
     * setRecords rather than at construction.
     */
    ArrayList<Protocol.ChargeRecord> records=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are built only on the first call; later calls return the cached rootView with its
        // listeners and header already set.
        if (rootView == null) {
            Protocol.UserInfo userInfo= HiloLiveApplication.getInstance().selfUserInfo;
            rootView = inflater.inflate(R.layout.fragment_recharge_his, container, false);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            adapter = new ChargeRecordAdapter(new ArrayList<Protocol.ChargeRecord>());
            headerImage = (ImageView) rootView.findViewById(R.id.recharge_header);
            recordList = (RecyclerView) rootView.findViewById(R.id.recharge_list);
            recordList.setLayoutManager(layoutManager);
            recordList.setAdapter(adapter);
            nickNameView = (TextView) rootView.findViewById(R.id.recharge_nick_name);
            sexImage = (ImageView) rootView.findViewById(R.id.recharge_sex);
            levelView = (TextView) rootView.findViewById(R.id.recharge_level);
            balanceView = (TextView) rootView.findViewById(R.id.recharge_balance);
            nickNameView.setText(userInfo.getNickname().toStringUtf8());
            nickNameView.setSelected(true);
            // Sex value 1 gets the male icon; any other value gets the female icon.
            if(userInfo.getSex() == 1)
                sexImage.setImageResource(R.mipmap.icon_male);
            else
                sexImage.setImageResource(R.mipmap.icon_female);
            levelView.setText("Lv" + userInfo.getLevel());
            levelView.setBackgroundResource(AppUtils.getLevelBackground(userInfo.getLevel()));
            AppUtils.loadAvatar(HiloLiveApplication.getInstance(), headerImage, userInfo.getSmallurl(), R.drawable.face);
            // Balance is read once when the view is built, so a reused cached view keeps the old
            // figure.
            balanceView.setText("" + HiloLiveApplication.getInstance().selfUserInfo.getDiamond());
            ImageButton backButton = (ImageButton) rootView.findViewById(R.id.pay_history_back_btn);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            emptyView=rootView.findViewById(R.id.recharge_list_emptyview);
            recordList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    Log.d("look here", "visibleItemCount " + visibleItemCount + " totalItemCount " + totalItemCount + " pastVisiblesItems " + firstVisibleItem);

                // True when the last item is on screen: for example, 5 visible items starting at
                // position 15 give 20, which meets a total of 20.
                if((visibleItemCount+firstVisibleItem)>=totalItemCount)
                {
                    if (totalRecordCount > totalItemCount && !isLoading) {
                        // Pages are zero-based, matching the page 0 sent in onResume: with 20
                        // items loaded and a page size of 20 this asks for page 1, and with 40
                        // items it asks for page 2.
                        int pageNo = totalItemCount / pageSize;
                        Log.d("look here", "pageno" + pageNo);
                        if(HiloLiveApplication.getInstance().getOrConnectChannel()!=null) {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildChargeHistoryRequest(pageNo,pageSize),false);
                            // Set only when the request was actually sent, so a missing channel
                            // leaves isLoading false and a later scroll can retry.
                            isLoading=true;
                        }
                    }
                }
                }
            });
        }
        return rootView;
    }

    private BroadcastReceiver rechargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

              Protocol.CUserRechargeHisRes res= (Protocol.CUserRechargeHisRes) intent.getExtras().get("res");
              totalRecordCount=res.getCount();
              // Appends rather than replaces, so each page extends the list that onResume cleared.
              records.addAll(res.getRecordsList());
            // The empty view is hidden once any record has arrived and shown while the accumulated
            // list is empty.
            if(records!=null&&records.size()>0)
                emptyView.setVisibility(View.INVISIBLE);
            else
                emptyView.setVisibility(View.VISIBLE);
            Log.d("look here","list count "+records.size());
            adapter.setRecords(records);
            isLoading=false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_CHARGE_HIS");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(rechargeReceiver, intentFilter);
        // Clearing before re-requesting page 0 keeps a return to the fragment from duplicating
        // pages already shown.
        records.clear();
        if(HiloLiveApplication.getInstance().getOrConnectChannel()!=null) {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildChargeHistoryRequest(0,pageSize),false);
            isLoading=true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(rechargeReceiver);
    }
}
