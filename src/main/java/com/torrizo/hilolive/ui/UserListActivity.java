/*
 * Shows a paged list of the users followed by, or following, either the signed-in user or the user
 * named in the intent. onStart registers two receivers and requests page 0 of 20. Scrolling to the
 * end while idle asks for the next page, and listResReceiver splices each page into users, which
 * the adapter shares. followResReceiver removes or patches rows after a follow result. onStop
 * clears the list and unregisters, so each restart reloads from page 0.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.UserListAdapter;

import java.util.ArrayList;

public class UserListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The user whose list is shown: selfUid when isMine is 1, otherwise the "userId" extra,
     * defaulting to 0.
     */
    int targetUserId;
    UserListAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    TextView titleView;
    ImageView emptyImageView;
    /**
     * 2 selects the fans list; any other value, the default 1 included, selects the follow list.
     */
    int userType;
    int isMine;

    /**
     * Shared with the adapter. It is changed in place and followed by notifyDataSetChanged.
     */
    ArrayList<Protocol.UserInfo> users = new ArrayList<>();
    /**
     * Page length for scroll requests. The first request and refresh pass a literal 20, which
     * matches it.
     */
    int pageSize = 20;

    /**
     * One past the index of the last visible row, set in onScroll.
     */
    int lastVisibleItem;
    /**
     * The server's total row count, taken from the latest list reply.
     */
    int totalCount;
    int totalItemCount;
    /**
     * Set when a page request is sent and cleared by any list reply. It blocks a second scroll
     * request in the meantime.
     */
    boolean loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("UserListActivity","1");
        setContentView(R.layout.activity_userlist);
        titleView = (TextView)findViewById(R.id.user_list_title);
        emptyImageView = (ImageView) findViewById(R.id.iv_no_data);
        userType = getIntent().getIntExtra("usertype", 1);
        isMine = getIntent().getIntExtra("isMe", 1);
        if (1 == isMine) {
            // "isMe" 1 ignores the "userId" extra and uses selfUid as the user id.
            targetUserId = HiloLiveApplication.getInstance().selfUid;
        } else {
            targetUserId = getIntent().getIntExtra("userId", 0);
        }
        Log.d("isme", "onCreate: " + isMine);
        if (2 == userType) {
            emptyImageView.setImageResource(R.mipmap.no_fans_bg);
            if (1 == isMine) {
                titleView.setText(getString(R.string.mine_my_fans));
            } else {
                titleView.setText(getString(R.string.mine_his_fans));
            }
        } else {
            emptyImageView.setImageResource(R.mipmap.no_follow_bg);
            if (1 == isMine) {
                titleView.setText(getString(R.string.mine_my_follow));
            } else {
                titleView.setText(getString(R.string.mine_his_follow));
            }
        }


        ImageButton backButton = (ImageButton) findViewById(R.id.user_list_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.user_list_swipe_refresh_layout_list);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView)findViewById(R.id.user_list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //滑动状态改变时被调用
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d("look here", "onScrollStateChanged count" + totalCount);
                Log.d("look here ", "onScrollStateChanged last" + lastVisibleItem);
                Log.d("look here ", "onScrollStateChanged total" + totalItemCount);

                // A page is requested only when the server has more rows than are loaded, the last
                // loaded row is on screen, and scrolling has stopped. For example, total 45, 20
                // rows loaded, rows 12 to 19 visible: lastVisibleItem is 20, equal to
                // totalItemCount.
                if(totalCount > totalItemCount && (totalItemCount == lastVisibleItem) && scrollState == SCROLL_STATE_IDLE) {
                    if( !loading ){
                        // The page number comes from the rows loaded: 20/20 asks for page 1. After
                        // an unfollow removes a row, 19/20 asks for page 0 again, which the
                        // receiver splices from row 0.
                        int pageNo = lastVisibleItem / pageSize;
                        Log.d("look here pageNo", "" + lastVisibleItem / pageSize);
                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            loading = true;
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildFollowUserListMessage(targetUserId, userType, pageNo, pageSize), false);
                        }
                    }
                }

            }
            //滚动时一直回调
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                UserListActivity.this.totalItemCount = totalItemCount;
                Log.d("look here", "totalItemCount" + UserListActivity.this.totalItemCount + " lastVisibleItem" + lastVisibleItem);
            }
        });


        adapter = new UserListAdapter(UserListActivity.this, users, userType, isMine);
        listView.setAdapter(adapter);
        Log.d("UserListActivity","2");
        View emptyView = findViewById(R.id.user_list_emptyview);
        // The empty view shows whenever users is empty, for example right after onStop or a
        // refresh clears it.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void onResume() {
        Log.d("UserListActivity","3");
        super.onResume();
        Log.d("UserListActivity","4");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("UserListActivity","onStart");
        // Receivers are registered before page 0 is requested, so its reply is caught.
        IntentFilter listResIntentFilter = new IntentFilter();
        listResIntentFilter.addAction("GET_FOLLOW_USER_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(listResReceiver, listResIntentFilter);
        IntentFilter followResIntentFilter = new IntentFilter();
        followResIntentFilter.addAction("START_GET_USER_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(followResReceiver, followResIntentFilter);
        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildFollowUserListMessage(targetUserId, userType, 0, 20), false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing here, paired with the page 0 request in onStart, keeps a restart from appending
        // the same rows twice.
        users.clear();
        adapter.notifyDataSetChanged();
        Log.d("UserListActivity","onStop");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(listResReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(followResReceiver);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    private BroadcastReceiver listResReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared before anything else, so any reply unblocks the next scroll request.
            loading = false;
            Log.d("mLiveListResReceiever", "in mLiveListResReceiever");
            Protocol.CGetFollowUserRes res =(Protocol.CGetFollowUserRes)intent.getExtras().get("res");
            Log.d("mLiveListResReceiever", "size: " + res.getInfosList().size());
            totalCount =res.getTotal();
            // A page replaces the rows from its start on: page 0 the whole list, as after a refresh
            // or a restart; a page asked again after an unfollow removed a row repeats none.
            users.subList(Math.min(res.getPageno() * pageSize, users.size()), users.size()).clear();
            // For example, page 1 arriving with 35 rows loaded drops rows 20 to 34 and appends the
            // reply. A start past the end is capped by Math.min, so nothing is dropped.
            users.addAll(res.getInfosList());
            adapter.notifyDataSetChanged();
            // Stops the refresh spinner, whether the reply answers a swipe or a scroll.
            refreshLayout.setRefreshing( false );

            // The page's users are also cached in the application.
            HiloLiveApplication.getInstance().cacheUserInfos(res.getInfosList());
        }
    };

    private BroadcastReceiver followResReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.CUserFollowRes res = (Protocol.CUserFollowRes)intent.getExtras().get("res");
            Log.d("UserFollowReceiever","onReceive uid" + res.getUid() + " touid " + res.getTouid() + " relation " + res.getRelation());
            // Only rescode 201 changes the list. The row is found by matching its uid with the
            // result's touid.
            if (res.getRescode() == 201) {
                int followType = res.getRelation();
                // In the follow list, the user's own list drops the row once the relation becomes
                // 0 or 2. Another user's list keeps the row with the new relation. In the user's
                // own list, relation 1 or 3 leaves the row as it is.
                if (1 == userType) {
                    int uuid = res.getTouid();
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getUid() == uuid) {
                            if ((isMine == 1) && ((followType == 0) || (followType == 2))) {
                                users.remove(i);
                            } else if (isMine != 1) {
                                // The entry is rebuilt through toBuilder with the new relation and
                                // put back at the same index, so the row keeps its position.
                                Protocol.UserInfo info = users.get(i).toBuilder().setRelation(followType).build();
                                users.remove(i);
                                users.add(i, info);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                // In a fans list, a row is never removed; only its relation is updated, whoever
                // owns the list.
                if (2 == userType) {
                    int uuid = res.getTouid();

                    for (int i = 0; i < users.size(); i++) {
                        Protocol.UserInfo info = users.get(i);
                        if (info.getUid() == uuid) {
                            Protocol.UserInfo newInfo = info.toBuilder().setRelation(followType).build();
                            users.remove(i);
                            users.add(i, newInfo);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onRefresh() {
            // With a channel, the list is cleared and page 0 requested; its reply then stops the
            // spinner. Without one, the spinner stops at once and the rows are kept.
            if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                users.clear();
                adapter.notifyDataSetChanged();
                HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildFollowUserListMessage(targetUserId, userType, 0, 20), false);
            } else {
                refreshLayout.setRefreshing( false );
            }
    }
}
