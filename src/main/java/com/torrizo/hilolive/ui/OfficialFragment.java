/*
 * Shows a read-only chat with the official customer-service account, filled from locally stored
 * messages rather than from input, since the input row is hidden. onCreateView loads the newest 20
 * stored messages. onRefresh appends newer ones when an OFFICIAL_REFRESH_MSG local broadcast
 * arrives while the fragment is resumed. Scrolling to the top while idle calls loadOlderMessages.
 * latestMsgId and oldestMsgId are shared by all three loaders and mark the id range already shown,
 * so each query starts where the previous one stopped. The loading flag stops a second top-of-list
 * load from starting before the first finishes.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.ImMessageDao;
import com.torrizo.hilolive.databean.ImMessage;
import com.torrizo.hilolive.databean.ImSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfficialFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept across onCreateView calls, so the layout and listeners are built only on the first call
     * and the same view is returned afterwards.
     */
    View rootView;
    ImSession session;
    /**
     * Both chat users are rebuilt on every onCreateView with ids 0 and 1, the session nickname and
     * the face drawable; messages pick selfUser or serviceUser to choose their side.
     */
    com.github.bassaer.chatmessageview.models.User selfUser;
    com.github.bassaer.chatmessageview.models.User serviceUser;
    /**
     * Stays 0 until selfUserInfo is available, and every query matches touId against it.
     */
    int myUid;
    LinearLayout emptyView;
    private TextView titleView;
    private ChatViewModify chatView;
    /**
     * Highest and lowest message ids shown so far; 0 means nothing has been loaded, which the
     * loaders treat as "no bound yet".
     */
    private long latestMsgId = 0, oldestMsgId = 0;
    /**
     * Written by onScroll; only firstVisibleItem is read, to detect the top of the list.
     */
    int firstVisibleItem, lastVisibleItem, totalItemCount;
    /**
     * Set before loadOlderMessages runs and cleared at the end of each loader, so an idle-at-top
     * event arriving mid-load is ignored.
     */
    boolean loading = false;
    int pageSize = 20;
    private Map<Integer, String> nameCache = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String serverName = this.getString(R.string.message_official_customer_service);
        // The views and listeners are built only once. The session setup below runs on every call;
        // the initial message load runs only while nothing has been loaded yet.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.activity_chat_modify, container, false);
            rootView.findViewById(R.id.activity_topbar).setVisibility(View.GONE);
            emptyView = (LinearLayout) rootView.findViewById(R.id.list_emptyview);
            chatView = (ChatViewModify) rootView.findViewById(R.id.chat_view_modify);
            chatView.setRightBubbleColor(ContextCompat.getColor(getActivity(), R.color.green500));
            chatView.setLeftBubbleColor(Color.WHITE);
            chatView.setBackgroundResource(R.mipmap.hilo_bg);
            // The input field, send button and their container are hidden, so this chat can only
            // be read.
            chatView.inputView.setVisibility(View.INVISIBLE);
            chatView.sendButton.setVisibility(View.INVISIBLE);
            ((LinearLayout) chatView.inputView.getParent()).setVisibility(View.GONE);
            chatView.messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    Log.d("look here", "first"+firstVisibleItem+" stat "+scrollState);
                    // Reaching the top while idle loads older messages
                    if (firstVisibleItem == 0 && scrollState == 0) {
                        if (!loading) {
                            // The flag is raised before the call; loadOlderMessages resets it in
                            // every path, including after a caught exception.
                            loading = true;
                            loadOlderMessages();
                            Log.d("look here", "refresh");
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int first, int visibleCount, int totalCount) {
                    Log.d("look here", "firstVisibleItem: " + first);
                    Log.d("look here", "visibleItemCount: " + visibleCount);
                    Log.d("look here", "totalItemCount: " + totalCount);
                    // Caches the positions for onScrollStateChanged, which itself gets no item
                    // index; scroll state 0 there is the idle state.
                    firstVisibleItem = first;
                    lastVisibleItem = first + visibleCount;
                    totalItemCount = totalCount;
                }
            });

            chatView.setRightMessageTextColor(Color.WHITE);
            chatView.setLeftMessageTextColor(Color.BLACK);
            chatView.setUsernameTextColor(Color.WHITE);
            chatView.setSendTimeTextColor(Color.WHITE);
            chatView.setDateSeparatorColor(Color.WHITE);

            titleView = (TextView)rootView.findViewById(R.id.chat_title_nick_name);
            titleView.setText(serverName);
        }
        // A new session is built on every call, while the message ids in the fields survive.
        // Messages are matched by uid equal to the recipient id and touId equal to myUid.
        session = new ImSession();
        final List<ImMessage> messageList = new ArrayList<>();
        session.setSessionId(0l);
        session.setRecipientId(10000);
        session.setNickName(serverName);

        if (HiloLiveApplication.getInstance().selfUserInfo != null) {
            myUid = HiloLiveApplication.getInstance().selfUserInfo.getUid();
        }
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.face);
        String bmpName = session.getNickName();
        Bitmap bmp2 = BitmapFactory.decodeResource(getResources(), R.drawable.face);
        String bmpName2 = session.getNickName();
        selfUser = new com.github.bassaer.chatmessageview.models.User(0, bmpName, bmp);
        serviceUser = new com.github.bassaer.chatmessageview.models.User(1, bmpName2, bmp2);
        // Only the first load reads the database. Once latestMsgId is non-zero, a recreated view
        // keeps its existing chat content and skips this query.
        if(HiloLiveApplication.getInstance().daoSession != null && latestMsgId == 0){
            messageList.addAll(HiloLiveApplication.getInstance().daoSession.getImMessageDao().queryBuilder()
                    .where(ImMessageDao.Properties.uid.eq(session.getRecipientId()), ImMessageDao.Properties.touId.eq(myUid))
                    .orderDesc(ImMessageDao.Properties.msgId).limit(20).list());
        }
        // The chat stays visible on a later call even with no new query results, because
        // latestMsgId is non-zero by then.
        if(messageList.size() > 0 || latestMsgId != 0){
            emptyView.setVisibility(View.INVISIBLE);
            chatView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
            chatView.setVisibility(View.INVISIBLE);
        }
        // The query returns newest first; sorting ascending lets the chat get the oldest first.
        // Example: stored ids 1..30 give 30..11, sorted to 11..30, so latestMsgId ends at 30 and
        // oldestMsgId at 11.
        Collections.sort(messageList, new MsgIdComparator());
        Log.d("look blank message", messageList.size()+"");
        if (messageList != null && messageList.size() != 0) {
            for (int i = 0; i < messageList.size(); i++) {
                ImMessage message = messageList.get(i);
                if (message.getMsgId() > latestMsgId) {
                    latestMsgId = message.getMsgId();
                }
                if (oldestMsgId == 0 || oldestMsgId > message.getMsgId()) {
                    oldestMsgId = message.getMsgId();
                }
                Calendar calendar2 = Calendar.getInstance();
                // Send times are in seconds; multiplying by 1000L converts them to milliseconds
                // and keeps the product in long arithmetic.
                calendar2.setTimeInMillis(message.getSendTime() * 1000L);
                Log.d("look here", "msg uid "+message.getUid()+" touid "+message.getTouId());
                // Messages whose uid equals selfUid go on the right through send(); all others
                // go on the left through receive().
                if (message.getUid() == HiloLiveApplication.getInstance().selfUid) {
                    final com.github.bassaer.chatmessageview.models.Message chatMessage = new com.github.bassaer.chatmessageview.models.Message.Builder().setUser(selfUser)
                            .setRightMessage(true)
                            .setMessageText(message.getChatInfo())
                            .setCreatedAt(calendar2).build();
                    // The Handler is bound to the main looper, so the message is added only after
                    // onCreateView returns; sent messages are posted with a 1 ms delay.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            chatView.send(chatMessage);
                        }
                    }, 1);

                }
                else {
                    final com.github.bassaer.chatmessageview.models.Message chatMessage = new com.github.bassaer.chatmessageview.models.Message.Builder().setUser(serviceUser)
                            .setRightMessage(false)
                            .setMessageText(message.getChatInfo())
                            .setCreatedAt(calendar2).build();
                    // Received messages are posted with a 10 ms delay, unlike the 1 ms used for
                    // sent ones.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Log.d("look here", "receive");
                            chatView.receive(chatMessage);
                        }
                    }, 10);
                }
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        android.util.Log.d("MessageTabs", "OfficialFragment onResume");
        // Refresh broadcasts are handled only between onResume and onPause, when this receiver is
        // registered.
        IntentFilter pushMsgFilter = new IntentFilter();
        pushMsgFilter.addAction("OFFICIAL_REFRESH_MSG");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(this.refreshReceiver, pushMsgFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        android.util.Log.d("MessageTabs", "OfficialFragment onPause");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(this.refreshReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Appends messages newer than latestMsgId, taking the lowest 20 ids per query and querying
     * again while a full page comes back, then sorts them ascending.
     */
    @Override
    public void onRefresh() {
        try {
            List<ImMessage> messageList = new ArrayList<>();

            // greater-than latestMsgId skips everything already shown; a null daoSession throws
            // here and lands in the catch below.
            messageList.addAll(HiloLiveApplication.getInstance().daoSession.getImMessageDao().queryBuilder()
                    .where(ImMessageDao.Properties.uid.eq(session.getRecipientId()), ImMessageDao.Properties.touId.eq(myUid), ImMessageDao.Properties.msgId.gt(latestMsgId))
                    .orderAsc(ImMessageDao.Properties.msgId).limit(20).list());
            Log.d("look blank message", messageList.size()+" msgid "+latestMsgId);
            Collections.sort(messageList, new MsgIdComparator());
            if (messageList.size() != 0) {
                for (int i = 0; i < messageList.size(); i++) {
                    ImMessage message = messageList.get(i);
                    if (message.getMsgId() > latestMsgId) {
                        latestMsgId = message.getMsgId();
                    }
                    if (oldestMsgId == 0 || oldestMsgId > message.getMsgId()) {
                        oldestMsgId = message.getMsgId();
                    }
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTimeInMillis(message.getSendTime() * 1000L);
                    if (message.getUid() == HiloLiveApplication.getInstance().selfUid) {
                        final com.github.bassaer.chatmessageview.models.Message chatMessage = new com.github.bassaer.chatmessageview.models.Message.Builder().setUser(selfUser)
                                .setRightMessage(true)
                                .setMessageText(message.getChatInfo())
                                .setCreatedAt(calendar2).build();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                chatView.send(chatMessage);
                            }
                        }, 1);

                    }
                    else {
                        final com.github.bassaer.chatmessageview.models.Message chatMessage = new com.github.bassaer.chatmessageview.models.Message.Builder().setUser(serviceUser)
                                .setRightMessage(false)
                                .setMessageText(message.getChatInfo())
                                .setCreatedAt(calendar2).build();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                chatView.receive(chatMessage);
                            }
                        }, 1);
                    }
                }
            }
            // A full page may mean more rows remain. Example: latestMsgId 30 with stored ids
            // 31..55 returns 31..50, latestMsgId becomes 50, and the recursive call returns 51..55
            // and stops. With exactly 20 remaining, one extra empty query runs.
            if (messageList.size() == 20) {
                onRefresh();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs at each recursion level, so loading is false once the outermost call returns.
        loading = false;
    }

    /**
     * Adds up to 20 messages with ids below oldestMsgId through prependMessage, in the query's
     * newest-first order. Only messages whose uid differs from selfUid are added, but every
     * returned id still moves oldestMsgId down.
     */
    public void loadOlderMessages() {
        try {
            List<ImMessage> messageList = new ArrayList<>();

            // With oldestMsgId still 0, the lt(0) condition selects only ids below 0.
            messageList.addAll(HiloLiveApplication.getInstance().daoSession.getImMessageDao().queryBuilder()
                    .where(ImMessageDao.Properties.uid.eq(session.getRecipientId()), ImMessageDao.Properties.touId.eq(myUid), ImMessageDao.Properties.msgId.lt(oldestMsgId))
                    .orderDesc(ImMessageDao.Properties.msgId).limit(20).list());
            Log.d("look blank message", messageList.size()+" mLestMsgId "+oldestMsgId);
            if (messageList.size() != 0) {
                // Rows arrive newest first. Example: oldestMsgId 11 returns ids 10 down to 1, each
                // is posted to prependMessage in that order, and oldestMsgId ends at 1.
                for (int i = 0; i < messageList.size(); i++) {
                    ImMessage message = messageList.get(i);
                    if (message.getMsgId() > latestMsgId) {
                        latestMsgId = message.getMsgId();
                    }
                    if (oldestMsgId == 0 || oldestMsgId > message.getMsgId()) {
                        oldestMsgId = message.getMsgId();
                    }
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTimeInMillis(message.getSendTime() * 1000L);
                    if (message.getUid() != HiloLiveApplication.getInstance().selfUid) {
                        final com.github.bassaer.chatmessageview.models.Message chatMessage = new com.github.bassaer.chatmessageview.models.Message.Builder().setUser(serviceUser)
                                .setRightMessage(false)
                                .setMessageText(message.getChatInfo())
                                .setCreatedAt(calendar2).build();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                chatView.prependMessage(chatMessage);
                            }
                        }, 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the flag lets the next idle-at-top event load the page before this one.
        loading = false;
    }

    // Orders messages by ascending message id
    public static final class MsgIdComparator implements Comparator {

        /**
         * Raw Comparator: any element that is not an ImMessage fails with ClassCastException.
         */
        public int compare(Object first, Object second) {
            return this.compareMessages((ImMessage) first, (ImMessage) second);
        }

        public int compareMessages(ImMessage first, ImMessage second) {
            long firstId = first.getMsgId();
            long secondId = second.getMsgId();
            // Explicit comparisons avoid the overflow that subtracting two long ids could cause.
            return firstId < secondId ? -1 : (firstId > secondId ? 1 : 0);
        }

    }

    /**
     * Created with the fragment, so it is non-null when onResume registers it; each broadcast runs
     * onRefresh on the main thread.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };
}
