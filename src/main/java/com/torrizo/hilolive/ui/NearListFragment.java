/*
 * Shows a grid of live rooms from the list request of type 3, with pull-to-refresh and paging on
 * scroll. onResume registers RECOMMEND and RECOMMENDREQ receivers and asks for the first page, and
 * onPause unregisters them. clearBeforeLoad and loading tie requests to replies as in
 * LiveListFragment: a first-page reply replaces the grid and a next-page reply appends. Tapping a
 * cell opens VideoActivity through openRoom.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.NearbyUserAdapter;
import com.torrizo.hilolive.utils.AppUtils;
import com.google.protobuf.MessageLite;

import java.util.ArrayList;
import java.util.List;

public class NearListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    View rootView;
    SwipeRefreshLayout refreshLayout;
    GridView gridView;
    NearbyUserAdapter adapter;
    /**
     * Server total from the last reply; paging stops once the grid holds this many items.
     */
    int totalCount;
    LinearLayout emptyView;
    /**
     * Set by first-page and next-page requests and cleared only by responseReceiver.
     */
    boolean loading;
    int lastVisibleItem;
    int totalItemCount;
    private int pageSize = 20; //首页直播界面,每页记录数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the root view is kept between calls. Lookups, listeners and a new empty adapter are
        // set up on every call, so a recreated view shows no rows until the next reply.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_near, container, false);
        }
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_near_list);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        gridView = (GridView) rootView.findViewById(R.id.gv_near_list);
        gridView.setOnScrollListener(this);
        emptyView = (LinearLayout) rootView.findViewById(R.id.videolist_emptyview);
        Button findLiveBtn = (Button) emptyView.findViewById(R.id.emptyview_find_live_btn);
        TextView tvNoLive = (TextView) emptyView.findViewById(R.id.emptyview_no_live_msg);
        // The button always broadcasts a switch to tab 1, which VideoTabFragment's receiver
        // handles.
        findLiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("VIEW_PAGER_TAB_CHANGED");
                intent.putExtra("tabIndex", 1);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
            }
        });

        adapter = new NearbyUserAdapter(getActivity(), new ArrayList<Protocol.CPlayInfo>());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The room under the tapped cell is taken from the grid's adapter by position.
                Protocol.CPlayInfo playInfo = (Protocol.CPlayInfo) parent.getAdapter().getItem(position);
                openRoom(playInfo);
            }
        });
        return rootView;
    }

    /**
     * Same launch as LiveListFragment.openRoom: the room id, play info and isAnchor=false go on
     * the application object, and useflv 1 selects the flv URL with a useFlv extra.
     */
    private void openRoom(Protocol.CPlayInfo playInfo){
        String playUrl = playInfo.getPlayUrl();
        String flvurl = playInfo.getFlvurl();
        int useflv = playInfo.getUseflv();
        int roomId = playInfo.getRoomId();
        //跳转直播观看
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        //传入地址信息
        intent.putExtra("game_type", playInfo.getGameid());
        intent.putExtra("isPlayer", false);
        if(useflv == 1){
            intent.putExtra("url", flvurl);
            intent.putExtra("useFlv", useflv);
        }else{
            intent.putExtra("url", playUrl);
        }
        //传入房间id
        HiloLiveApplication.getInstance().currentRoomId = roomId;
        intent.putExtra("roomId", roomId);
        HiloLiveApplication.getInstance().playInfo = playInfo;
        HiloLiveApplication.getInstance().isAnchor = false;
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        IntentFilter intentFilter2 = new IntentFilter();
        // These strings match the RECOMMEND and RECOMMENDREQ names in LiveListFragment.ListType.
        intentFilter.addAction("RECOMMEND");
        intentFilter2.addAction("RECOMMENDREQ");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(responseReceiver, intentFilter);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(requestReceiver, intentFilter2);

        // The resume path sends the first page directly, without setting loading or touching the
        // spinner.
        if (!(HiloLiveApplication.getInstance().getOrConnectChannel() == null)) {
            clearBeforeLoad = true;
            MessageLite liveListMessage = MessageBuilder.getInstance().buildLiveListMessage(3, 0, pageSize);
            HiloLiveApplication.getInstance().sendMessage(liveListMessage, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(responseReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(requestReceiver);
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner stops and nothing is sent.
        if (!AppUtils.checkNetwork(getActivity())) {
            refreshLayout.setRefreshing(false);
        } else {
            requestRefresh();
        }
    }

    /**
     * If a request went out, the spinner stops after 5 s or on the reply, whichever comes first.
     * Otherwise it stops at once.
     */
    private void requestRefresh() {
        if (requestFirstPage()) {
            refreshLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }

            }, 5 * 1000);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns false only without a channel. It also sets loading, so paging waits for the
     * first-page reply.
     */
    private boolean requestFirstPage() {
        if (HiloLiveApplication.getInstance().getOrConnectChannel() == null) return false;
        loading = true;
        clearBeforeLoad = true;
        MessageLite liveListMessage = MessageBuilder.getInstance().buildLiveListMessage(3, 0, pageSize);
        HiloLiveApplication.getInstance().sendMessage(liveListMessage, true);
        return true;

    }

    /**
     * A first page replaces the grid contents with its rows, a next page appends them, and the
     * empty view is shown when there are none.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("mLiveListResReceiever", "in mLiveListResReceiever");
            Bundle bundle = intent.getExtras();
            Protocol.CGetLiveListRes res = (Protocol.CGetLiveListRes) bundle.get("res");
            // Kept for onScrollStateChanged's "more pages exist" test.
            totalCount = res.getCount();
            List<Protocol.CPlayInfo> plays = res.getPlaysList();
            for(Protocol.CPlayInfo play: plays){
                HiloLiveApplication.getInstance().cacheUserInfo(play.getInfo());
            }
            if(clearBeforeLoad){
                clearBeforeLoad = false;
                adapter.clear();
            }
            adapter.addAll(plays);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            if(adapter.getCount() > 0){
                emptyView.setVisibility(View.GONE);
            }else{
                emptyView.setVisibility(View.VISIBLE);
            }
            // Releases paging, so the next idle scroll at the bottom can ask for more.
            loading = false;
        }

    };
    private
    BroadcastReceiver requestReceiver = new BroadcastReceiver () {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Triggered by a RECOMMENDREQ broadcast; it does the same first-page request as
            // onResume.
            Log.d("mGetLiveListReceiever", "in mGetLiveListReceiever");
            if (!(HiloLiveApplication.getInstance().getOrConnectChannel() == null)) {
                clearBeforeLoad = true;
                MessageLite liveListMessage = MessageBuilder.getInstance().buildLiveListMessage(3, 0, pageSize);
                HiloLiveApplication.getInstance().sendMessage(liveListMessage, true);
            }
        }
    };
    /**
     * Asks for the next page, as LiveListFragment does, when the server total exceeds the rows
     * shown and one page, the last row is visible, scrolling has stopped, and no load is pending.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Unlike LiveListFragment, this compares against the grid's totalItemCount rather than the
        // adapter count. Example: total 30, 20 items, last visible 20, idle and not loading, so
        // page 1 is requested.
        if (totalCount > totalItemCount && totalCount > pageSize && totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !loading) {
            loading = true;
            if (!(HiloLiveApplication.getInstance().getOrConnectChannel() == null)) {
                // 20 / 20 gives page 1; after 40 items, 40 / 20 gives page 2.
                MessageLite liveListMessage = MessageBuilder.getInstance().buildLiveListMessage(3, lastVisibleItem / pageSize, pageSize);
                HiloLiveApplication.getInstance().sendMessage(liveListMessage, true);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 14 plus 6 visible gives 20, which matches totalItemCount 20 at
        // the bottom of the grid.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * Set by the first page's requests and consumed once by responseReceiver.
     */
    boolean clearBeforeLoad = false;
}
