/*
 * Shows a contributor leaderboard for one board type. The first three entries fill fixed podium
 * views, and the full list goes to a RecyclerView adapter. On resume it registers two local
 * broadcast receivers and asks the application's channel for the list. The reply arrives later as
 * a GET_BOARD_MSG broadcast. Both receivers are unregistered on pause, so replies are handled only
 * while the fragment is resumed. Tapping a podium slot sends a user-info request and remembers
 * that uid, and a GET_USERINFO_HOMEPAGE reply opens a profile only when it matches.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.LeaderboardAdapter;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class BoardListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the three podium slots and is hidden as a whole when a reply has no entries.
     */
    LinearLayout topContainer;
    LinearLayout firstPlaceLayout;
    LinearLayout secondPlaceLayout;
    LinearLayout thirdPlaceLayout;
    TextView firstNameView;
    TextView secondNameView;
    TextView thirdNameView;
    TextView firstValueView;
    TextView secondValueView;
    TextView thirdValueView;
    ImageView firstHeaderView;
    ImageView secondHeaderView;
    ImageView thirdHeaderView;
    RecyclerView boardList;
    LeaderboardAdapter boardAdapter;
    View rootView;
    ScrollView scrollView;
    /**
     * Replaced wholesale by each matching reply. The podium click listeners read this field when
     * tapped, so a tap after a newer reply uses the newer entries.
     */
    List<Protocol.UserContributeInfo> contributeInfos;
    /**
     * Read from the "type" argument and sent with each request. Replies of another type are
     * ignored, so several instances of this fragment can listen to the same broadcast action.
     */
    int boardType;
    ImageView emptyView;

    /**
     * Read from the "requid" argument and sent with every list request alongside boardType.
     */
    int requestUid;

    SwipeRefreshLayout refreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("HiloBoardList","onCreateView Ount");
        // The view tree is built once and kept in rootView, so when the fragment's view is created
        // again the same views, adapter and list are reused instead of re-inflating. Arguments
        // must already be set at that point.
        if (rootView == null) {
            Log.d("HiloBoardList","onCreateView");
            boardType = getArguments().getInt("type");
            requestUid = getArguments().getInt("requid");

            rootView = inflater.inflate(R.layout.fragment_board_list, container, false);

            topContainer = (LinearLayout)rootView. findViewById(R.id.ll_top);
            firstPlaceLayout = (LinearLayout)rootView.findViewById(R.id.ll_top1);
            secondPlaceLayout = (LinearLayout)rootView.findViewById(R.id.ll_top2);
            thirdPlaceLayout = (LinearLayout)rootView.findViewById(R.id.ll_top3);

            firstHeaderView = (ImageView)rootView.findViewById(R.id.no1_header);
            secondHeaderView = (ImageView)rootView.findViewById(R.id.no2_header);
            thirdHeaderView = (ImageView)rootView.findViewById(R.id.no3_header);
            firstNameView = (TextView)rootView.findViewById(R.id.no1_name);
            secondNameView = (TextView)rootView.findViewById(R.id.no2_name);
            thirdNameView = (TextView)rootView.findViewById(R.id.no3_name);

            firstValueView = (TextView)rootView.findViewById(R.id.no1_value);
            secondValueView = (TextView)rootView.findViewById(R.id.no2_value);
            thirdValueView = (TextView)rootView.findViewById(R.id.no3_value);
            scrollView = (ScrollView) rootView.findViewById(R.id.board_scrollview);
            boardList = (RecyclerView)rootView.findViewById(R.id.recyclerView);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            boardList.setLayoutManager(manager);
            // With nested scrolling off, the list moves with the enclosing ScrollView instead of
            // scrolling on its own.
            boardList.setNestedScrollingEnabled(false);


            // Starts empty. The adapter receives the real list when a reply arrives.
            contributeInfos = new ArrayList<>();
            boardAdapter = new LeaderboardAdapter(this, contributeInfos);
            boardList.setAdapter(boardAdapter);

            emptyView = (ImageView)rootView.findViewById(R.id.no_data);

        }




        // This sits outside the null check, so the refresh listener is attached on every view
        // creation, including when rootView is reused.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_USERINFO_HOMEPAGE");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(userInfoReceiver, filter);

        IntentFilter filtercontribute = new IntentFilter();
        filtercontribute.addAction("GET_BOARD_MSG");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(contributeReceiver, filtercontribute);

        // A request is sent only when the application reports a channel. Otherwise the list stays
        // as it was until the next resume or swipe refresh.
        if (HiloLiveApplication.getInstance().getOrConnectChannel()!= null){
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildContributeListMessage(boardType,requestUid), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(contributeReceiver);
    }

    /**
     * Stores uid in targetUid before sending, so userInfoReceiver can match the reply. When
     * socketChannel is null nothing is sent and targetUid keeps its old value. The call also sets
     * the application's loggedIn flag to true and inRoom to false, which is state shared beyond
     * this fragment.
     */
    public void requestUserProfile(int uid){
        if (HiloLiveApplication.getInstance().socketChannel != null){
            List<Integer> uids = new ArrayList<>();
            targetUid = uid;
            uids.add(targetUid);
            HiloLiveApplication.getInstance().loggedIn = true;
            HiloLiveApplication.getInstance().inRoom = false;
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUserInfoRequestMessage(uids), false);
        }
    }

    /**
     * Handles a list reply. It hides all podium views first, then shows one slot per entry, up to
     * three, and passes the whole list to the adapter.
     */
    private BroadcastReceiver contributeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.e("boarddev", "mContributeReceiver");
                // The spinner stops before the type check, so a reply for another board type also
                // ends this fragment's refresh animation.
                refreshLayout.setRefreshing(false);

                Protocol.CUserContributeListRes res = (Protocol.CUserContributeListRes)intent.getExtras().get("res");

                if (res == null || res.getType() != boardType){
                    return;
                }
                contributeInfos = res.getInfosList();

                // Hiding every podium view first means a shorter list leaves no stale names
                // behind. For example, going from five entries to two leaves the third slot
                // invisible.
                firstNameView.setVisibility(View.INVISIBLE);
                secondNameView.setVisibility(View.INVISIBLE);
                thirdNameView.setVisibility(View.INVISIBLE);

                firstValueView.setVisibility(View.INVISIBLE);
                secondValueView.setVisibility(View.INVISIBLE);
                thirdValueView.setVisibility(View.INVISIBLE);

                firstHeaderView.setVisibility(View.INVISIBLE);
                secondHeaderView.setVisibility(View.INVISIBLE);
                thirdHeaderView.setVisibility(View.INVISIBLE);
                Log.e("boarddev", "HiloBoardList " + (contributeInfos == null) + "boardinfo.size " + contributeInfos.size());
                if (contributeInfos != null && contributeInfos.size() > 0){
                    topContainer.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }else {
                    topContainer.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Listeners are cleared so that a slot with no entry in this reply does nothing
                // when tapped.
                firstPlaceLayout.setOnClickListener(null);
                secondPlaceLayout.setOnClickListener(null);
                thirdPlaceLayout.setOnClickListener(null);

                if (contributeInfos != null && contributeInfos.size() > 0){
                    Protocol.UserContributeInfo boardEntity = contributeInfos.get(0);
                    firstHeaderView.setVisibility(View.VISIBLE);
                    firstNameView.setVisibility(View.VISIBLE);
                    firstValueView.setVisibility(View.VISIBLE);

                    AppUtils.loadAvatar(HiloLiveApplication.getInstance(), firstHeaderView, boardEntity.getInfo().getSmallurl(),R.drawable.face);
                    firstNameView.setText(boardEntity.getInfo().getNickname().toStringUtf8());
                    String valueString = AppUtils.formatNumber(boardEntity.getGoldcount());
                    // The formatted gold count is placed between a fixed prefix and a fixed
                    // suffix.
                    firstValueView.setText("贡献" + valueString + "魅力");
                    firstPlaceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Index 0 is looked up in the field at tap time, not taken from
                            // boardEntity captured above.
                            requestUserProfile(contributeInfos.get(0).getInfo().getUid());
                        }
                    });
                }
                if (contributeInfos != null && contributeInfos.size() > 1){
                    Protocol.UserContributeInfo boardEntity = contributeInfos.get(1);
                    secondHeaderView.setVisibility(View.VISIBLE);
                    secondNameView.setVisibility(View.VISIBLE);
                    secondValueView.setVisibility(View.VISIBLE);

                    AppUtils.loadAvatar(HiloLiveApplication.getInstance(), secondHeaderView, boardEntity.getInfo().getSmallurl(),R.drawable.face);
                    secondNameView.setText(boardEntity.getInfo().getNickname().toStringUtf8());
                    String valueString = AppUtils.formatNumber(boardEntity.getGoldcount());
                    secondValueView.setText("贡献" + valueString + "魅力");
                    secondPlaceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestUserProfile(contributeInfos.get(1).getInfo().getUid());
                        }
                    });
                }
                if (contributeInfos != null && contributeInfos.size() > 2){
                    Protocol.UserContributeInfo boardEntity = contributeInfos.get(2);
                    thirdHeaderView.setVisibility(View.VISIBLE);
                    thirdNameView.setVisibility(View.VISIBLE);
                    thirdValueView.setVisibility(View.VISIBLE);

                    AppUtils.loadAvatar(HiloLiveApplication.getInstance(), thirdHeaderView, boardEntity.getInfo().getSmallurl(),R.drawable.face);
                    thirdNameView.setText(boardEntity.getInfo().getNickname().toStringUtf8());
                    String valueString = AppUtils.formatNumber(boardEntity.getGoldcount());
                    thirdValueView.setText("贡献" + valueString + "魅力");
                    thirdPlaceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestUserProfile(contributeInfos.get(2).getInfo().getUid());
                        }
                    });


                }
                // The adapter gets the whole list, including the three entries already shown on
                // the podium.
                boardAdapter.setContributors(contributeInfos);
                boardAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens a profile only for the first user in the reply, and only when that user's uid equals
     * targetUid. User-info replies caused by requests elsewhere in the app are therefore ignored.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.CGetUserInfoRes res = (Protocol.CGetUserInfoRes)intent.getExtras().get("res");
            if (res.getInfosList().isEmpty()){
                return;
            }
            Protocol.UserInfo user = res.getInfosList().get(0);
            if (user != null && user.getUid() == targetUid){
                CommonUtils.showPersonInfo(getActivity(), user);
            }
        }
    };

    /**
     * Stays 0 until a podium slot is tapped. userInfoReceiver compares each reply against it.
     */
    int targetUid = 0;

    /**
     * Sends the same request as onResume. Normally the reply's handler stops the spinner.
     */
    @Override
    public void onRefresh() {
        if (HiloLiveApplication.getInstance().getOrConnectChannel()!= null){
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildContributeListMessage(boardType,requestUid), false);
            Log.e("boarddev", "onRefresh---");
        }
        // Stop the spinner if no response has arrived after three seconds
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when a reply already stopped the spinner. postDelayed on a View runs
                // this on the UI thread.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, 3000);
    }
}
