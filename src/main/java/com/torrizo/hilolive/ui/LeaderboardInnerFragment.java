/*
 * Shows one leaderboard page: the first three entries in a podium area with avatar, name and
 * value, the full list in a RecyclerView, and the current user's rank. onCreateView reads the
 * board and date types from the arguments, registers a local broadcast receiver whose action is
 * built from both, and then calls onRefresh to send the board request. The reply arrives
 * asynchronously in boardReceiver, which fills the podium and the adapter. The swipe spinner is
 * stopped either by that reply or by a three-second timeout. Taps on a podium avatar open
 * UserInfoActivity for that entry's uid.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.LeaderBoardAdapter;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Inner Fragment used to display leaderboard information
 */
public class LeaderboardInnerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Uid of the signed-in user, compared with each entry's uid to find and show the user's own
     * rank.
     */
    private int myUid;
    private LinearLayout topLayout;
    private TextView myRank;
    private ImageView no1Header;
    private ImageView no2Header;
    private ImageView no3Header;
    private TextView no1Name;
    private TextView no2Name;
    private TextView no3Name;
    private TextView no1Value;
    private TextView no2Value;
    private TextView no3Value;
    private RecyclerView recyclerView;
    private ImageView noDataView;
    /**
     * Entries from the most recent reply, replaced as a whole on each broadcast; onClick reads it
     * to map a podium avatar to a uid, so it must match what is on screen.
     */
    private List<Protocol.BoardInfo> boardInfos;

    // Type of leaderboard.
    private int boardType;
    /**
     * Sent with boardType in the request and also part of the broadcast action, so the pair
     * decides which replies this fragment sees.
     */
    private int dateType;

    private SwipeRefreshLayout refreshLayout;
    private LeaderBoardAdapter adapter;


    /**
     * Specify which data to retrieve from the server in the onCreateView method.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getInt returns 0 for a missing key, so absent "boardtype" or "datetype" arguments
        // silently become type 0.
        View rootView = inflater.inflate(R.layout.fragment_leaderboard_inner, container, false);
        Bundle arg = getArguments();
        boardType = arg.getInt("boardtype");
        dateType = arg.getInt("datetype");
        myUid = HiloLiveApplication.getInstance().selfUid;
        Log.d("devtag", "boardtype=" + boardType + " datetype=" + dateType + "myUid=" + myUid);
        topLayout = (LinearLayout) rootView.findViewById(R.id.ll_top);
        myRank = (TextView) rootView.findViewById(R.id.myNo);
        no1Header = (ImageView) rootView.findViewById(R.id.no1_header);
        no2Header = (ImageView) rootView.findViewById(R.id.no2_header);
        no3Header = (ImageView) rootView.findViewById(R.id.no3_header);
        no1Name = (TextView) rootView.findViewById(R.id.no1_name);
        no2Name = (TextView) rootView.findViewById(R.id.no2_name);
        no3Name = (TextView) rootView.findViewById(R.id.no3_name);
        no1Value = (TextView) rootView.findViewById(R.id.no1_value);
        no2Value = (TextView) rootView.findViewById(R.id.no2_value);
        no3Value = (TextView) rootView.findViewById(R.id.no3_value);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        noDataView = (ImageView) rootView.findViewById(R.id.no_data);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        no1Header.setOnClickListener(this);
        no2Header.setOnClickListener(this);
        no3Header.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list; each reply later swaps in a new list through
        // setBoards.
        boardInfos = new ArrayList<>();
        adapter = new LeaderBoardAdapter(getActivity(), boardInfos, boardType);
        recyclerView.setAdapter(adapter);

        // Define the filter mechanism for incoming data. We want to receive data with intent
        // GET_BOARD_RES.
        IntentFilter filter = new IntentFilter();
        // The action joins both types, e.g. boardType 1 and dateType 2 give "GET_BOARD_RES12", so
        // only the fragment showing that pair reacts to the reply.
        filter.addAction("GET_BOARD_RES" + boardType + dateType);
        LocalBroadcastManager.getInstance(
                HiloLiveApplication.getInstance()).registerReceiver(boardReceiver, filter);

        // The first request goes out only after the receiver is registered, so the reply cannot
        // arrive before anyone listens for it.
        onRefresh();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreateView so later replies no longer touch this
        // fragment's views.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(boardReceiver);
    }

    /**
     *  Process the leaderboard data received from server. Bind the data to an adapter.
     */
    private BroadcastReceiver boardReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The reply is carried as the "res" extra and cast to the board response message.
            Protocol.CUserGetBoardRes boardres = (Protocol.CUserGetBoardRes) intent.getExtras().get("res");
            // Any reply, even one without a message, stops the refresh spinner.
            refreshLayout.setRefreshing(false);

            if(boardres != null) {
                boardInfos = boardres.getInfosList();
                // The rank is the 1-based position of the first entry whose uid equals myUid; a
                // match at index 4 shows rank 5, and with no match the rank text is left as it
                // was.
                if(boardInfos !=null && boardInfos.size()>0){
                    topLayout.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    for(int i=0; i<boardInfos.size(); i++){
                        if(boardInfos.get(i).getUinfo().getUid()==myUid){
                            myRank.setText("我的排名：" + (i+1));
                            break;
                        }
                    }
                }
                // Branches on the entry count: one or two entries fill only those podium slots and
                // empty the list, three or more fill all three slots and pass the full list to the
                // adapter, and zero entries hide the podium and show the no-data image.
                if (boardInfos.size() == 1) {
                    AppUtils.loadAvatar(HiloLiveApplication.getInstance(), no1Header, boardInfos.get(0).getUinfo().getSmallurl(), R.drawable.face);
                    no1Name.setText("" + boardInfos.get(0).getUinfo().getNickname().toStringUtf8());
                    // Board type 2 shows the user's fan count instead of the entry's infovalue,
                    // matching the unit getValueUnit returns for type 2.
                    if (boardType == 2) {
                        no1Value.setText(AppUtils.formatLargeNumber(boardInfos.get(0).getUinfo().getFansnum()) + getValueUnit());
                    } else {
                        no1Value.setText(AppUtils.formatLargeNumber(boardInfos.get(0).getInfovalue()) + getValueUnit());
                    }

                    // An empty list is given so no rows show under a podium that is only partly
                    // filled.
                    adapter.setBoards(new ArrayList<Protocol.BoardInfo>());
                    adapter.notifyDataSetChanged();

                } else if (boardInfos.size() == 2) {
                    AppUtils.loadAvatar(HiloLiveApplication.getInstance(), no1Header, boardInfos.get(0).getUinfo().getSmallurl(), R.drawable.face);
                    AppUtils.loadAvatar(HiloLiveApplication.getInstance(), no2Header, boardInfos.get(1).getUinfo().getSmallurl(), R.drawable.face);
                    no1Name.setText("" + boardInfos.get(0).getUinfo().getNickname().toStringUtf8());
                    no2Name.setText("" + boardInfos.get(1).getUinfo().getNickname().toStringUtf8());
                    if (boardType == 2) {
                        no1Value.setText(AppUtils.formatLargeNumber(boardInfos.get(0).getUinfo().getFansnum()) + getValueUnit());
                        no2Value.setText(AppUtils.formatLargeNumber(boardInfos.get(1).getUinfo().getFansnum()) + getValueUnit());
                    } else {
                        no1Value.setText(AppUtils.formatLargeNumber(boardInfos.get(0).getInfovalue()) + getValueUnit());
                        no2Value.setText(AppUtils.formatLargeNumber(boardInfos.get(1).getInfovalue()) + getValueUnit());
                    }

                    adapter.setBoards(new ArrayList<Protocol.BoardInfo>());
                    adapter.notifyDataSetChanged();
                } else if (boardInfos.size() >= 3) {
                    AppUtils.loadAvatar(HiloLiveApplication.getInstance(), no1Header, boardInfos.get(0).getUinfo().getSmallurl(), R.drawable.face);
                    AppUtils.loadAvatar(HiloLiveApplication.getInstance(), no2Header, boardInfos.get(1).getUinfo().getSmallurl(), R.drawable.face);
                    AppUtils.loadAvatar(HiloLiveApplication.getInstance(), no3Header, boardInfos.get(2).getUinfo().getSmallurl(), R.drawable.face);

                    no1Name.setText("" + boardInfos.get(0).getUinfo().getNickname().toStringUtf8());
                    no2Name.setText("" + boardInfos.get(1).getUinfo().getNickname().toStringUtf8());
                    no3Name.setText("" + boardInfos.get(2).getUinfo().getNickname().toStringUtf8());
                    if (boardType == 2) {
                        no1Value.setText(AppUtils.formatLargeNumber(boardInfos.get(0).getUinfo().getFansnum()) + getValueUnit());
                        no2Value.setText(AppUtils.formatLargeNumber(boardInfos.get(1).getUinfo().getFansnum()) + getValueUnit());
                        no3Value.setText(AppUtils.formatLargeNumber(boardInfos.get(2).getUinfo().getFansnum()) + getValueUnit());
                    } else {
                        no1Value.setText(AppUtils.formatLargeNumber(boardInfos.get(0).getInfovalue()) + getValueUnit());
                        no2Value.setText(AppUtils.formatLargeNumber(boardInfos.get(1).getInfovalue()) + getValueUnit());
                        no3Value.setText(AppUtils.formatLargeNumber(boardInfos.get(2).getInfovalue()) + getValueUnit());
                    }

                    // The adapter receives the whole list, the three podium entries included.
                    adapter.setBoards(boardInfos);
                    adapter.notifyDataSetChanged();
                } else {
                    // Only reached for an empty list, since every non-zero size is handled above.
                    topLayout.setVisibility(View.INVISIBLE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Maps boardType to the unit suffix appended to each formatted value; types 3 and 4 share one
     * unit, and any other type gets the default label.
     */
    public String getValueUnit() {
        String unit = "";
        switch (boardType) {
            case 1:
                unit = "魅力值";
                break;
            case 2:
                unit = "粉丝";
                break;
            case 3:
                unit = "金币";
                break;
            case 4:
                unit = "金币";
                break;
            default:
                unit = "未知";
                break;
        }
        return unit;
    }

    /**
     * Top 3 users are displayed above the list. This method handles clicks on their headers.
     */
    @Override
    public void onClick(View v) {
        // Each avatar acts only if the current list has an entry at that position, so taps before
        // the first reply or on an unfilled slot do nothing.
        switch (v.getId()) {
            case R.id.no1_header:
                if (boardInfos != null && boardInfos.size() >= 1) {
                    openUserInfo(boardInfos.get(0).getUinfo().getUid());
                }
                break;
            case R.id.no2_header:
                if (boardInfos != null && boardInfos.size() >= 2) {
                    openUserInfo(boardInfos.get(1).getUinfo().getUid());
                }
                break;
            case R.id.no3_header:
                if (boardInfos != null && boardInfos.size() >= 3) {
                    openUserInfo(boardInfos.get(2).getUinfo().getUid());
                }
                break;
        }
    }

    /**
     * The uid is passed to UserInfoActivity as the "userId" extra.
     */
    public void openUserInfo(int uid) {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("userId", uid);
        getActivity().startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // The request is sent only when a channel exists or can be opened; otherwise nothing is
        // sent and only the timeout below stops the spinner.
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            MessageBuilder builder = MessageBuilder.getInstance();
            HiloLiveApplication.getInstance().sendMessage(builder.buildBoardMessage(boardType, dateType), false);
        }

        // After 3000 ms the spinner is stopped if it is still running, so a lost or unsent request
        // cannot leave it spinning indefinitely.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }, 3000);
    }
}
