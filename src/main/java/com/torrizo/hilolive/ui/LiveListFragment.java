/*
 * Shows one page of live rooms in a pull-to-refresh list, chosen by the ARG_PAGE argument: page 0
 * is the watch list, page 1 the hot list with a banner header of notices. onResume registers local
 * broadcast receivers and asks the server for the first page, and onPause unregisters them. Server
 * replies come back as broadcasts: liveListResponseReceiver fills the adapter, and
 * noticeResponseReceiver fills the banner. Scrolling to the bottom asks for the next page. The
 * flags clearBeforeLoad and loading link each request to its reply, so a first page replaces the
 * rows and a next page appends to them.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.VideoListAdapter;
import com.torrizo.hilolive.ui.component.GlideImageLoader;
import com.torrizo.hilolive.utils.AppUtils;
import com.google.protobuf.MessageLite;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class LiveListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * The names are used as local broadcast actions: WATCH and HOT carry list replies, WATCHREQ
     * and HOTREQ ask for a reload. NearListFragment uses the RECOMMEND pair as literal strings.
     */
    public enum ListType {
        WATCH, HOT, RECOMMEND, WATCHREQ, HOTREQ, RECOMMENDREQ
    }

    /**
     * Server total from the last list reply; onScrollStateChanged compares it with the rows held
     * to decide whether more pages exist.
     */
    int totalCount;
    /**
     * One past the index of the last visible row, as computed in onScroll.
     */
    int lastVisibleItem;
    /**
     * Set when a next-page request goes out and cleared only by liveListResponseReceiver, so a
     * second page request cannot go out while one is pending.
     */
    boolean loading = false;
    /**
     * Null until the first notice reply; banner click positions index into this list.
     */
    List<Protocol.NoticeInfo> notices = null;
    int totalItemCount;
    /**
     * Static, so all instances share it; it is stamped each time a next-page request is sent.
     */
    public static long lastLoadTime = System.currentTimeMillis();
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private VideoListAdapter adapter;
    private int pageSize = 20; //首页直播界面,每页记录数
    private long lastTimestamp = 0;
    boolean clearBeforeLoad = false;    // 用于判断是否在装载list之前清空list以清除缓存,用于第一次装载使用。
    LinearLayout emptyView;
    View rootView;
    View bannerHeader;
    Banner banner;
    List<String> bannerImageUrls;
    /**
     * 0 for the watch page, 1 for the hot page; both requests and receivers branch on it.
     */
    int pageType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("TCLiveListFragment", "onCreateView:" + getArguments().getInt("ARG_PAGE"));
        // The view tree, adapter and banner are built once and kept in rootView, so a later
        // onCreateView returns the same list and rows instead of inflating again.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_videolist, container, false);
            pageType = getArguments().getInt("ARG_PAGE");
            bannerImageUrls = new ArrayList<>();
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_list);
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            refreshLayout.setOnRefreshListener(this);
            listView = (ListView) rootView.findViewById(R.id.live_list);
            listView.setOnScrollListener(this);
            emptyView = (LinearLayout) rootView.findViewById(R.id.videolist_emptyview);
            ImageView ivNoData = (ImageView) emptyView.findViewById(R.id.iv_no_data);
            Button findLiveBtn = (Button) emptyView.findViewById(R.id.emptyview_find_live_btn);
            TextView tvNoLive = (TextView) emptyView.findViewById(R.id.emptyview_no_live_msg);
            // On the watch page the ListView toggles the empty view itself, and the button
            // broadcasts a switch to tab 1, which VideoTabFragment's receiver handles.
            if(pageType == 0){
                ivNoData.setImageResource(R.mipmap.no_data_bg_2);
                listView.setEmptyView(emptyView);
                findLiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("VIEW_PAGER_TAB_CHANGED");
                        intent.putExtra("tabIndex", 1);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    }
                });
            }else if(pageType == 1){
                // Converts 220dp to pixels; at a density of 3.0 this gives 660 px. The empty view
                // is pushed down by that amount and its button is hidden. The cast requires the
                // empty view's parent to be a RelativeLayout.
                int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
                params.setMargins(0, topMargin, 0, 0);
                emptyView.setLayoutParams(params);
                findLiveBtn.setVisibility(View.GONE);
            }

            if(pageType == 1){
                // Inflated with listView as parent only for layout params (attach is false); it is
                // added as a header row below, and only the hot page gets it.
                bannerHeader = inflater.inflate(R.layout.listview_header_hot_banner, listView, false);
                banner = (Banner) bannerHeader.findViewById(R.id.home_banner);
                //设置图片加载器
                banner.setImageLoader(new GlideImageLoader());
                //设置图片集合
                banner.setImages(bannerImageUrls);
                //设置轮播时间
                banner.setDelayTime(3000);
                //设置点击监听
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        Log.i("TCLiveListFragment", "Click Banner " + position);
                        // Position i maps to notice i because noticeResponseReceiver adds image
                        // URLs in the notices' order. Action 2 opens a web page with tourl, using
                        // des as the title. Action 1 opens every loaded row whose room id matches,
                        // and does nothing if that room is not among the loaded rows. Any other
                        // action is ignored.
                        Protocol.NoticeInfo notice = notices.get(position);
                        switch(notice.getAction()){
                            case 2:
                                String url  = notice.getTourl();
                                Intent intent = new Intent(LiveListFragment.this.getActivity(), WebViewActivity.class);
                                intent.putExtra("title", notice.getDes().toStringUtf8());
                                intent.putExtra("url", url);
                                LiveListFragment.this.startActivity(intent);
                                break;
                            case 1:
                                int roomId = notice.getActionvalue();
                                for(int i=0; i<LiveListFragment.this.adapter.getCount(); i++){
                                    Protocol.CPlayInfo playInfo = LiveListFragment.this.adapter.getItem(i);
                                    if(roomId == playInfo.getRoomId()){
                                        LiveListFragment.this.openRoom(playInfo);
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                    }
                });
                listView.addHeaderView(bannerHeader);
            }

            // Starts empty; rows arrive only through liveListResponseReceiver.
            adapter = new VideoListAdapter(getActivity(), new ArrayList<Protocol.CPlayInfo>());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taking the item from parent.getAdapter() lets ListView's header wrapper map
                    // the position, so on the hot page the banner row does not shift which room
                    // opens.
                    Protocol.CPlayInfo playInfo = (Protocol.CPlayInfo) parent.getAdapter().getItem(position);
                    openRoom(playInfo);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers exist only between onResume and onPause, so broadcasts sent while paused are
        // not received; each resume asks for the first page again.
        IntentFilter intentFilter = new IntentFilter();
        IntentFilter intentFilter2 = new IntentFilter();

        if (pageType == 0) {
            intentFilter.addAction(ListType.WATCH.toString());
            intentFilter2.addAction(ListType.WATCHREQ.toString());
        } else if (1 == pageType) {
            intentFilter.addAction(ListType.HOT.toString());
            intentFilter2.addAction(ListType.HOTREQ.toString());
            // Only the hot page listens for notices, and onPause removes this receiver under the
            // same pageType check.
            IntentFilter intentFilter3 = new IntentFilter();
            intentFilter3.addAction("NOTICE_CHANGED1");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(noticeResponseReceiver, intentFilter3);
            loadNotices();
        }
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(liveListResponseReceiver, intentFilter);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(liveListRequestReceiver, intentFilter2);

        // Reloads the first page on every resume, which also resets the rows through
        // clearBeforeLoad.
        requestRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(liveListResponseReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(liveListRequestReceiver);
        if (1 == pageType) {
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(noticeResponseReceiver);
        }
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped and nothing is sent.
        if (!AppUtils.checkNetwork(getActivity())) {
            refreshLayout.setRefreshing(false);
        } else {
            requestRefresh();
        }
    }

    /**
     * Stores the room id, the play info and isAnchor=false on the application object before
     * starting VideoActivity. When useflv is 1 the flv URL and a useFlv extra are passed; any
     * other value passes playUrl with no useFlv extra.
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
        Log.d("TCLiveListFragment", "flvurl:" + flvurl + " url:" + playUrl);
        startActivity(intent);
    }

    private void loadNotices() {
        // Nothing is sent without a channel, and the banner keeps its current images.
        if (!(HiloLiveApplication.getInstance().getOrConnectChannel() == null)) {
            MessageLite noticeMessage = MessageBuilder.getInstance().buildNoticeMessage();
            HiloLiveApplication.getInstance().sendMessage(noticeMessage, false);
        }
    }

    /**
     * When a request goes out, the spinner is stopped after 5 s even if no reply comes; a reply
     * stops it sooner. Without a channel it stops at once. The method never starts the spinner
     * itself.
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
     * Returns false only when there is no channel. It asks for page 0 of pageSize rows and arms
     * clearBeforeLoad so that the reply replaces the rows. For a pageType other than 0 or 1 it
     * returns true without sending anything.
     */
    private boolean requestFirstPage() {
        if (HiloLiveApplication.getInstance().getOrConnectChannel() == null) return false;
        if(pageType == 0){
            clearBeforeLoad = true;
            MessageLite liveListMessage = MessageBuilder.getInstance().buildLiveListMessage(1, 0, pageSize);
            HiloLiveApplication.getInstance().sendMessage(liveListMessage, true);
        }else if(1 == pageType){
            clearBeforeLoad = true;
            MessageLite liveListMessage = MessageBuilder.getInstance().buildLiveListMessage(2, 0, pageSize);
            HiloLiveApplication.getInstance().sendMessage(liveListMessage, true);
        }
        return true;

    }

    /**
     * Appends this response's rows, or replaces the adapter contents with them when the first page
     * was asked for. It also caches each row's user info, records the server total for paging, and
     * clears loading.
     */
    private BroadcastReceiver liveListResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("mLiveListResReceiever", "in mLiveListResReceiever");
            Bundle bundle = intent.getExtras();
            // The "res" extra must hold a CGetLiveListRes.
            Protocol.CGetLiveListRes res = (Protocol.CGetLiveListRes) bundle.get("res");
            totalCount = res.getCount();
            Log.d("mLiveListResReceiever", "count " + res.getCount());
            int playsCount = res.getPlaysCount();
            Log.d("mLiveListResReceiever", "playscount " + playsCount);
            int size = res.getPlaysList().size();
            Log.d("mLiveListResReceiever", "size: " + size);
            List<Protocol.CPlayInfo> plays = res.getPlaysList();
            // Each row's user info is cached on the application before the rows are shown.
            for(Protocol.CPlayInfo play: plays){
                HiloLiveApplication.getInstance().cacheUserInfo(play.getInfo());
                Log.d("look here","room id " + play.getRoomId() + " gameid " + play.getGameid());
            }
            // The flag is consumed by the first reply after a first-page request, so that reply
            // replaces the rows and later page replies append.
            if(clearBeforeLoad){
                clearBeforeLoad = false;
                adapter.clear();
            }
            adapter.addAll(plays);
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            // Visibility is set here for both pages, because the hot page never hands emptyView to
            // the ListView.
            if(adapter.getCount() > 0){
                emptyView.setVisibility(View.GONE);
            }else{
                emptyView.setVisibility(View.VISIBLE);
            }
            loading = false;
        }

    };

    /**
     * Reloads the first page when some other component broadcasts WATCHREQ or HOTREQ. It works
     * like requestFirstPage but does not touch the spinner.
     */
    private
    BroadcastReceiver liveListRequestReceiver = new BroadcastReceiver () {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("mGetLiveListReceiever", "in mGetLiveListReceiever");
            if (!(HiloLiveApplication.getInstance().getOrConnectChannel() == null)) {
                if(pageType == 0){
                    clearBeforeLoad = true;
                    MessageLite liveListMessage = MessageBuilder.getInstance().buildLiveListMessage(1, 0, pageSize);
                    HiloLiveApplication.getInstance().sendMessage(liveListMessage, true);
                }else if(1 == pageType){
                    clearBeforeLoad = true;
                    MessageLite liveListMessage = MessageBuilder.getInstance().buildLiveListMessage(2, 0, pageSize);
                    HiloLiveApplication.getInstance().sendMessage(liveListMessage, true);
                }
            }
        }
    };

    private BroadcastReceiver noticeResponseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The list is cleared and refilled in place in the order of the notices, which keeps
            // banner position i aligned with notices.get(i).
            bannerImageUrls.clear();
            Log.d("getNoticeResReceiever", "in getNoticeResReceiever");
            Bundle bundle = intent.getExtras();
            Protocol.CGetNoticeRes res = (Protocol.CGetNoticeRes) bundle.get("res");
            int count = res.getInfosCount();
            Log.d("TCLiveListFragment", "Notice count:" + count);
            notices = res.getInfosList();
            for (Protocol.NoticeInfo notice : notices) {
                Log.d("TCLiveListFragment", "Notice Action:" + notice.getAction() + ", picUrl:" + notice.getPicurl());
                bannerImageUrls.add(notice.getPicurl());
            }

            // Hands over the refilled list and restarts the 3000 ms carousel.
            banner.setImages(bannerImageUrls);
            banner.start();

        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.d("onScrollStateChanged", "" + totalCount);
        Log.d("onScrollStateChanged", "" + lastVisibleItem);
        // Example: totalCount 45, 20 rows held, pageSize 20, lastVisibleItem 20 equal to
        // totalItemCount, scroll idle and not loading. Every test passes, so a request goes out. A
        // total of 20 or less never pages.
        if (totalCount > adapter.getCount() && totalCount > pageSize && totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !loading) {
            loading = true;
            Log.d("pageNo", "" + lastVisibleItem / pageSize);
            if (!(HiloLiveApplication.getInstance().getOrConnectChannel() == null)) {
                lastLoadTime = System.currentTimeMillis();
                if(pageType == 0){
                    // Page index is lastVisibleItem / pageSize: 20 / 20 asks for page 1, and after
                    // 40 rows 40 / 20 asks for page 2.
                    MessageLite liveListMessage = MessageBuilder.getInstance().buildLiveListMessage(1, lastVisibleItem / pageSize, pageSize);
                    HiloLiveApplication.getInstance().sendMessage(liveListMessage, true);
                }else if(1 == pageType){
                    MessageLite liveListMessage = MessageBuilder.getInstance().buildLiveListMessage(2, lastVisibleItem / pageSize, pageSize);
                    HiloLiveApplication.getInstance().sendMessage(liveListMessage, true);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d("onScrollStateChanged", "firstVisibleItem: " + firstVisibleItem);
        Log.d("onScrollStateChanged", "visibleItemCount: " + visibleItemCount);
        Log.d("onScrollStateChanged", "totalItemCount: " + totalItemCount);
        // Example: first visible 12 with 8 visible gives 20, which equals totalItemCount 20 once
        // the last row is on screen.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }
}
