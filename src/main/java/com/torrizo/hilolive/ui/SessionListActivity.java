/*
 * Shows the signed-in user's chat sessions from the local greenDAO store in a pull-to-refresh
 * list, and keeps them current from IM broadcasts. onResume loads the rows through
 * refreshSessions, registers the unread-batch and live-message receivers, and asks the server for
 * paged messages. Both receivers store messages and sessions, ack the message ids and call
 * refreshSessions again. refreshSessions also sends a user info request for the listed recipients,
 * and relationReceiver stores the reply in relations. The click handler checks that list by row
 * position before opening a chat. currentUid, hasHeaderRow, relations and relationsReady are
 * shared by all of these paths.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.ImSessionDao;
import com.torrizo.hilolive.databean.ImMessage;
import com.torrizo.hilolive.databean.ImSession;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.SessionListAdapter;
import com.torrizo.hilolive.utils.ScreenUtils;
import com.torrizo.hilolive.utils.TSnackbar;
import com.analytics.tracker.PageTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SessionListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

    public static final String TAG = SessionListActivity.class.getName();

    SwipeRefreshLayout refreshLayout;
   ListView listView;
    View emptyView;
    SessionListAdapter adapter;
    /**
     * Per-row values from the GET_FOLLOW_RELATION broadcast, replaced as a whole by
     * relationReceiver. The click handler indexes it by list position, minus one when a header row
     * is shown, so it relies on the list following the order of uids built in requestRelations.
     */
    ArrayList<Integer> relations;

    /**
     * Set by refreshSessions when the first row has recipient id 10001. The click handler then
     * shifts positions by one before indexing relations.
     */
    private boolean hasHeaderRow = false;
    private boolean hasSystemSession = false;

    /**
     * Copied from selfUid on each resume with a signed-in user. Every session query and every new
     * session is scoped to it, so it stays 0 until such a resume.
     */
    private int currentUid;
    /**
     * Cleared when requestRelations sends a request and set again by relationReceiver. While it is
     * false, only the header row can be clicked.
     */
    private boolean relationsReady = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_list);
        relations = new ArrayList<>();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.session_list);
        // Starts empty; refreshSessions clears and refills this same adapter instead of creating a
        // new one.
        adapter = new SessionListAdapter(this, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ImSession session = adapter.getItem(i);
                // 关注关系未返回时只允许点击头部行
                if (!relationsReady && (!hasHeaderRow || i != 0)) return;
                // Maps the list position to an index into relations. For example, with a header
                // row, position 2 reads relations.get(1); without one, it reads relations.get(2).
                int index = hasHeaderRow ? i - 1 : i;
                // For a non-header row whose index falls past the end of a non-empty relations
                // list, the click is ignored without any message. A null or empty list skips both
                // checks and lets the chat open.
                if (session.getRecipientId()!=10001 && relations != null && relations.size() > 0 && index >= relations.size()) return;
                // Any relation value other than 3 shows the snackbar instead of opening the chat.
                // Rows with recipient id 10001 bypass this check entirely.
                if (session.getRecipientId()!=10001&&relations != null && relations.size() > 0 && relations.get(index) != 3) {
                    TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView(), "双方相互关注后才可发消息！", TSnackbar.LENGTH_LONG);
                    snackbar.setTopMargin(ScreenUtils.getStatusBarHeight(SessionListActivity.this));
                    snackbar.setBackgroundColor(ContextCompat.getColor(SessionListActivity.this, R.color.black));
                    snackbar.setTextColor(ContextCompat.getColor(SessionListActivity.this, R.color.white));

                    snackbar.show();
                } else {
                    // The clicked ImSession is passed whole as the "imsession" extra, so it must
                    // be a type that Intent.putExtra accepts.
                    Intent intent= new Intent(SessionListActivity.this,MessengerActivityNew.class);
                    intent.putExtra("imsession",session);
                    startActivity(intent);
                }
            }
        });
        emptyView = findViewById(R.id.session_list_emptyview);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_FOLLOW_RELATION");
        // Registered once in onCreate and removed in onDestroy. Relation replies are therefore
        // still stored while the activity is paused.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(relationReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart("SessionListActivity");
        // Without selfUserInfo, the whole block is skipped: currentUid keeps its previous value,
        // the list is not reloaded and no receivers are registered.
        if (HiloLiveApplication.getInstance().selfUserInfo != null) {
            currentUid = HiloLiveApplication.getInstance().selfUid;
            Log.d("look MessageTabs", "ChatListFragment onResume uid" + currentUid);
            refreshSessions();
            IntentFilter filter = new IntentFilter();
            filter.addAction("GET_UNREAD_MSG_ACTION");
            // These two receivers are registered on each resume and removed in onPause, so
            // messages only update this list while it is in the foreground.
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(unreadMsgReceiver, filter);
            IntentFilter receiveFilter = new IntentFilter();
            receiveFilter.addAction("RECEIVE_MSG_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(receiveMsgReceiver, receiveFilter);
            //登陆后获取聊天列表
            if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                // This is sent after both receivers are registered, so a broadcast raised by the
                // reply can reach them.
                HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgPagedReqMessage(), false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd("SessionListActivity");
        Log.d("MessageTabs", "ChatListFragment onPause");
        // Mirrors the two registrations in onResume; relationReceiver stays registered until
        // onDestroy.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(unreadMsgReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(receiveMsgReceiver);
    }

    @Override
    public void onRefresh() {
        if (HiloLiveApplication.getInstance().getOrConnectChannel()!=null){
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgPagedReqMessage(),false);
        }
        // The spinner is stopped at once rather than when a reply arrives. Any new rows come later
        // through the receivers.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                finish();
                break;
        }
    }
    /**
     * 捕捉最新聊天记录
     */
    private BroadcastReceiver unreadMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Collects the id of every message in the batch, including those from uid 10000, so
            // all of them are acked together in one message.
            List<Long> messageIds = new ArrayList<>();

            Log.d("zhangsan", "SessionListActivity mUnreadMsgReceiver");
            try {
                List<Protocol.MsgInfo> infos = ((Protocol.CUserImMsgRes) intent.getExtras().get("res")).getInfosList();
                // An empty batch returns before anything is stored, acked or refreshed.
                if (infos == null || infos.size() == 0) return;
                if (HiloLiveApplication.getInstance().daoSession == null) {
                    return;
                }
                // Loads every existing session of currentUid except recipient 10000. It also
                // decides the empty view before refreshSessions sets it again.
                List<ImSession> imSession = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.recipientId.notEq(10000), ImSessionDao.Properties.uid.eq(currentUid)).list();
                Log.e("zhangsan", "mUnreadMsgReceiever imSession.size=" + imSession.size());

                if (imSession.size() > 0) {
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                // Keyed by session id, so several messages for the same session in one batch all
                // update a single ImSession object.
                Map<Long, ImSession> sessionMap = new HashMap<>();
                for (int i = 0; i < imSession.size(); i++) {
                    long id = imSession.get(i).getSessionId();
                    sessionMap.put(id, imSession.get(i));
                }
                //批量保存消息
                List<ImMessage> msgList = new ArrayList<>();
                for (int i = 0; i < infos.size(); i++) {
                    Protocol.MsgInfo info = infos.get(i);
                    ImMessage message = new ImMessage();
                    message.setAckTime(new Date().getTime());
                    message.setChatInfo(info.getChatinfo().toStringUtf8());
                    Log.d("look msg", info.getChatinfo().toStringUtf8() + " msgid " + info.getMsgid() + " sessionid" + info.getSessionid());
                    message.setMsgId(info.getMsgid());
                    message.setId(info.getMsgid());
                    // The message type is fixed at 1 here, while receiveMsgReceiver copies the
                    // type from the notify.
                    message.setMsgType(1);
                    message.setSessionId(info.getSessionid());
                    message.setSendTime(info.getSendtime());
                    message.setTouId(info.getTouid());
                    message.setUid(info.getUid());
                    msgList.add(message);
                    messageIds.add(info.getMsgid());
                    // Messages from uid 10000 are still stored and acked, but they never create or
                    // change a session row.
                    if (info.getUid()==10000)continue;
                    // For an existing session, the unread count goes up by one per message, and
                    // the preview and last message time come from the message.
                    if (sessionMap.containsKey(info.getSessionid())) {
                        ImSession session = sessionMap.get(message.getSessionId());
                        int unread = session.getUnreadCount();
                        unread++;
                        session.setUnreadCount(unread);
                        if (HiloLiveApplication.getInstance().userInfoCache.get(info.getUid()) != null) {
                            session.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(info.getUid()).getNickname().toStringUtf8());

                        }
                        session.setLastMessage(info.getChatinfo().toStringUtf8());
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().update(session);
                        Log.d("look here sessionid", Long.toString(session.getSessionId()));
                        Log.d("look here unread", Integer.toString(session.getUnreadCount()));
                        // This is set after the per-message update; the updateInTx call after the
                        // loop writes it to the store.
                        session.setLastMessageTime(info.getSendtime());
                        sessionMap.put(message.getSessionId(), session);
                    } else {
                        // Creates a session whose recipient is the sender, with an unread count of
                        // 1. The nickname and avatar URLs are filled in only when the sender is in
                        // userInfoCache.
                        ImSession session = new ImSession();
                        session.setUid(currentUid);
                        session.setSessionId(info.getSessionid());
                        session.setRecipientId(info.getUid());
                        // New sessions read nickname and avatars from userInfoCache when the
                        // sender is cached.
                        if (HiloLiveApplication.getInstance().userInfoCache.get(info.getUid()) != null) {
                            session.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(info.getUid()).getNickname().toStringUtf8());
                            session.setHeadUrl(HiloLiveApplication.getInstance().userInfoCache.get(info.getUid()).getHeadurl());
                            session.setSmallUrl(HiloLiveApplication.getInstance().userInfoCache.get(info.getUid()).getSmallurl());
                        }
                        session.setLastMessage(info.getChatinfo().toStringUtf8());
                        session.setLastMessageTime(info.getSendtime());
                        session.setUnreadCount(1);
                        Log.d("look here sessionid", Long.toString(session.getSessionId()));
                        Log.d("look here unread", Integer.toString(session.getUnreadCount()));
                        // Putting the new session into the map means a later message for it in the
                        // same batch takes the existing branch. For example, three messages for a
                        // new session leave an unread count of 3 after the final updateInTx.
                        sessionMap.put(info.getSessionid(), session);
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().insert(session);
                    }
                }
                // Message ids are used as row ids, so a message delivered again replaces its
                // stored row instead of adding a duplicate.
                HiloLiveApplication.getInstance().daoSession.getImMessageDao().insertOrReplaceInTx(msgList);
                // Writes every session in the map in one transaction, including ones the batch did
                // not touch.
                HiloLiveApplication.getInstance().daoSession.getImSessionDao().updateInTx(sessionMap.values());

                //批量回复消息
                if (messageIds.size() > 0 && HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    // The ack is sent only when a channel is available. Otherwise the messages
                    // stay stored locally but are not acked.
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgAckMessage(messageIds), false);
                }
                refreshSessions();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles one live message. It updates or creates its session, stores the message and acks its
     * id. The session lookup matches on session id and currentUid.
     */
    private BroadcastReceiver receiveMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("rrt", "SessionListActivity mReceiveMessageReceiver");

            try {
                // Expects a single message notify under "res"; a different type makes the cast
                // throw, and the exception is caught below.
                Protocol.UserImMsgNotify notify = (Protocol.UserImMsgNotify) intent.getExtras().get("res");
                Log.d("zhangsan", "recive msg" + notify.getInfo().getChatinfo());

                ImSession imSession = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.sessionId.eq(notify.getInfo().getSessionid()), ImSessionDao.Properties.uid.eq(currentUid)).unique();
                if (imSession == null) {
                    imSession = new ImSession();
                }

                if (notify.getInfo().getUid() != 10000) {
                    // A session id of 0 is taken to mean no stored session was found. A new row is
                    // built for the sender, with an unread count of 1.
                    if (imSession.getSessionId() == 0) {
                        imSession.setSessionId(notify.getInfo().getSessionid());
                        imSession.setUid(currentUid);
                        imSession.setRecipientId(notify.getInfo().getUid());
                        if (HiloLiveApplication.getInstance().userInfoCache.get(notify.getInfo().getUid()) != null) {
                            imSession.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(notify.getInfo().getUid()).getNickname().toStringUtf8());
                            imSession.setHeadUrl(HiloLiveApplication.getInstance().userInfoCache.get(notify.getInfo().getUid()).getHeadurl());
                            imSession.setSmallUrl(HiloLiveApplication.getInstance().userInfoCache.get(notify.getInfo().getUid()).getSmallurl());
                        }
                        imSession.setLastMessage(notify.getInfo().getChatinfo().toStringUtf8());
                        imSession.setLastMessageTime(notify.getInfo().getSendtime());
                        imSession.setUnreadCount(1);
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().insertOrReplace(imSession);
                    } else {
                        // For a stored session, the unread count goes up by one, and the preview
                        // and last message time come from this message.
                        int unread = imSession.getUnreadCount();
                        unread++;
                        imSession.setUnreadCount(unread);
                        if (HiloLiveApplication.getInstance().userInfoCache.get(notify.getInfo().getUid()) != null) {
                            imSession.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(notify.getInfo().getUid()).getNickname().toStringUtf8());
                        }
                        imSession.setLastMessage(notify.getInfo().getChatinfo().toStringUtf8());
                        imSession.setLastMessageTime(notify.getInfo().getSendtime());
                        HiloLiveApplication.getInstance().daoSession.update(imSession);
                    }
                }


                //保存聊天记录
                String content = notify.getInfo().getChatinfo().toStringUtf8();
                ImMessage message = new ImMessage();
                message.setAckTime(new Date().getTime());
                message.setId(notify.getInfo().getMsgid());
                message.setChatInfo(content);
                message.setMsgId(notify.getInfo().getMsgid());
                // The message type is copied from the notify, unlike the batch path, which always
                // uses 1.
                message.setMsgType(notify.getInfo().getMsgtype());
                // Taken from the notify, so it is set even when no session was stored.
                message.setSessionId(notify.getInfo().getSessionid());
                message.setSendTime(notify.getInfo().getSendtime());
                message.setTouId(notify.getInfo().getTouid());
                message.setUid(notify.getInfo().getUid());

                HiloLiveApplication.getInstance().daoSession.getImMessageDao().insertOrReplace(message);

                //回复消息
                long messageId = notify.getInfo().getMsgid();
                List<Long> messageIds = new ArrayList<>();
                messageIds.add(messageId);
                // Only this message's id is acked, and only when a channel is available.
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgAckMessage(messageIds), false);
                }
                refreshSessions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver relationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This replaces the whole list, which may be null if the extra is missing. The click
            // handler's null checks then let every row open.
            relations = intent.getIntegerArrayListExtra("relations");
            relationsReady = true;
        }
    };

    /**
     * 从数据库刷新聊天列表
     */
    public void refreshSessions() {
        Log.d("zhangsan", "SessionListActivity refreshSessionsFromDb");
        List<ImSession> imSession = new LinkedList<>();
        if (HiloLiveApplication.getInstance().daoSession != null) {
            imSession = HiloLiveApplication.getInstance().daoSession.getImSessionDao()
                    .queryBuilder().where(ImSessionDao.Properties.recipientId.notEq(10000), ImSessionDao.Properties.uid.eq(currentUid)).orderRaw(ImSessionDao.Properties.recipientId.columnName + " = 10001 DESC").list();
            if (imSession != null && imSession.size() > 0) {
                // This runs only when there is at least one row; with an empty result,
                // hasHeaderRow keeps its previous value.
                if (imSession.get(0).getRecipientId() == 10001)
                    hasHeaderRow = true;
                else hasHeaderRow = false;
            }
            ImSession systemSession = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.recipientId.eq(10000), ImSessionDao.Properties.uid.eq(currentUid)).unique();
            if (systemSession != null)
                hasSystemSession = true;
            else hasSystemSession = false;
        }
        // Relations are requested only for a non-empty list, so an empty list leaves relations and
        // relationsReady unchanged.
        if (imSession != null && imSession.size() > 0) {
            emptyView.setVisibility(View.INVISIBLE);
            // 查询跟当前对话有关的关注关系
            requestRelations(imSession);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // The adapter is refilled with the same ordered list used for hasHeaderRow, so positions
        // match the relation indexing.
        adapter.clear();
        adapter.addAll(imSession);
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }

    public void requestRelations(List<ImSession> sessionList) {
        // The uids follow session order without the header row, and the relation reply is indexed
        // in that same order.
        List<Integer> uids = new ArrayList<>();
        for (int i = 0; i < sessionList.size(); i++) {
            // The query already excludes recipient 10000; 10001 (the header row) is left out too,
            // so uids follows the rows after the header.
            if (sessionList.get(i).getRecipientId()== 10000 || sessionList.get(i).getRecipientId()== 10001)continue;
            uids.add(sessionList.get(i).getRecipientId());
        }
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            // These application flags are set before the request is sent, and only when a channel
            // is available.
            HiloLiveApplication.getInstance().loggedIn = true;
            HiloLiveApplication.getInstance().inRoom = true;
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUserInfoRequestMessage(uids), true);
            // This blocks clicks on non-header rows until relationReceiver delivers the reply.
            // Without a channel, the flag keeps its previous value.
            relationsReady = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The two message receivers were already removed
        // in onPause.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(relationReceiver);
    }
}
