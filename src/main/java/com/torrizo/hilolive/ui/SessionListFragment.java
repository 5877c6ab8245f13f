/*
 * Lists the current user's chat sessions from the local database and keeps them in step with
 * incoming instant messages. Receivers registered in onResume turn unread-message batches and
 * single message notifications into ImSession and ImMessage rows. They then acknowledge the
 * message ids over the application's channel and call refreshSessions to reload the list.
 * refreshSessions puts the recipient-10000 session first, any recipient-10001 session next and the
 * rest after, then asks for data about the remaining recipients. A separate receiver stores a
 * relations list from GET_FOLLOW_RELATION broadcasts, which onItemClick reads by row position to
 * decide whether a row opens MessengerActivityNew.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.ImSessionDao;
import com.torrizo.hilolive.databean.ImMessage;
import com.torrizo.hilolive.databean.ImSession;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.adapter.SessionListAdapter;
import com.torrizo.hilolive.utils.ToastUtils;
import com.analytics.tracker.PageTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SessionListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    public static final String TAG = SessionListFragment.class.getName();

    /**
     * Kept across onCreateView calls, so the views, adapter, click listener and relation receiver
     * are set up only once per fragment object.
     */
    View rootView;

    SwipeRefreshLayout refreshLayout;

    ListView sessionList;

    SessionListAdapter adapter;

    View emptyView;

    /**
     * Relation codes from the latest GET_FOLLOW_RELATION broadcast, indexed by position among the
     * rows after the headers; the broadcast can replace it with null when the extra is absent.
     */
    ArrayList<Integer> relations;
    /**
     * True when the first session after the recipient-10000 header has recipient 10001.
     */
    private boolean hasPinnedTop = false;
    /**
     * True when a recipient-10000 session exists for uid; refreshSessions inserts it at row 0.
     */
    private boolean hasSystemHeader = false;
    /**
     * Owner id used by every session query in this class; stays 0 until onResume finds a signed-in
     * user.
     */
    private int uid;
    /**
     * Set by the relation broadcast and cleared when requestRelations sends a request, so rows
     * after the headers cannot be opened while a request is pending.
     */
    private boolean relationsLoaded = false;

    /**
     * Static handle to the last fragment whose view was created; reassigned on each onCreateView.
     */
    public static Fragment instance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_session_list, container, false);
            relations = new ArrayList<>();
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_list);

            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            refreshLayout.setOnRefreshListener(this);

            sessionList = (ListView) rootView.findViewById(R.id.session_list);
            ArrayList<ImSession> sessions = new ArrayList<>();
            adapter = new SessionListAdapter(getActivity(), sessions);
            sessionList.setAdapter(adapter);
            sessionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Before relations load, the condition below reduces to: both headers allow
                    // rows 0 and 1, one header allows row 0 only, and no header allows nothing.
                    ImSession session = adapter.getItem(i);
                    // Until relations arrive, only the header rows (system notice, pinned session) can be opened
                    if(relationsLoaded || (hasPinnedTop||hasSystemHeader) && (!hasSystemHeader || !hasPinnedTop || i==0 || i==1)
                            && (!hasPinnedTop || hasSystemHeader || i==0) && (!hasSystemHeader || hasPinnedTop || i==0)) {
                        // Drop the header rows so i indexes relations, whose order matches the
                        // uids requestRelations collects; with both headers, tapping row 3 gives i
                        // = 1 and relations.get(1).
                        if(hasPinnedTop){
                            i=i-1;
                        }
                        if(hasSystemHeader){
                            i = i-1;
                        }
                        // Rows past the end of relations are ignored with no feedback, which keeps
                        // relations.get below in range for them.
                        if(session.getRecipientId() != 10000 && session.getRecipientId() != 10001 && relations != null && relations.size() > 0 && i >= relations.size()) return;
                        // Header sessions, or an empty or missing relations list, always open the
                        // chat; otherwise only relation code 3 does, and any other code shows a
                        // toast.
                        if(session.getRecipientId() == 10000 || session.getRecipientId() ==10001||relations==null||relations.size()==0||relations.get(i) == 3){
                            Intent intent = new Intent(getActivity(), MessengerActivityNew.class);
                            intent.putExtra("imsession",session);
                            startActivity(intent);
                        }else {
                            ToastUtils.show("相互关注才能私聊哦",R.mipmap.toast_icon_info);
                        }
                    }
                }
            });
            emptyView = rootView.findViewById(R.id.session_list_emptyview);


            // Registered here rather than in onResume, so relation updates still arrive while the
            // fragment is paused; onDestroy holds the matching unregister.
            IntentFilter filter = new IntentFilter();
            filter.addAction("GET_FOLLOW_RELATION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(mGetFollowRelationReceiver, filter);
        }
        instance = this;

        return rootView;
    }

    /**
     * Handles a batch of unread messages: stores them, updates or creates their sessions,
     * acknowledges their ids and rebuilds the list.
     */
    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            List<Long> msgIds = new ArrayList<Long>();
            Log.e("rrt","SessionListFragment in mLiveListResReceiever");
            try {
                // The batch arrives in the "res" extra; a missing extra or wrong type throws and
                // is caught below.
                Protocol.CUserImMsgRes res = (Protocol.CUserImMsgRes) intent.getExtras().get("res");
                List<Protocol.MsgInfo> msgInfoList = res.getInfosList();
                Log.e("rrt","msgInfoList.size()="+msgInfoList.size());
                // Nothing is written, acknowledged or refreshed when the batch is empty or the
                // database session is missing.
                if (msgInfoList != null && msgInfoList.size() != 0 && HiloLiveApplication.getInstance().daoSession != null) {
                    // Loads the user's sessions except recipient 10000, to set the empty view and
                    // to find existing sessions by id.
                    List<ImSession> sessions = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.recipientId.notEq(10000)
                            ,ImSessionDao.Properties.uid.eq(uid)
                    ).list();
                    if(sessions.size()>0) {
                        emptyView.setVisibility(View.INVISIBLE);
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    // Keyed by sessionId, so several messages for one session in the same batch
                    // raise a single counter; three messages give an unread count three higher.
                    Map<Long, ImSession> sessionsMap = new HashMap<Long, ImSession>();
                    for (int i = 0; i < sessions.size(); i++) {
                        sessionsMap.put(sessions.get(i).getSessionId(), sessions.get(i));
                    }
                    List<ImMessage> msgs = new ArrayList<ImMessage>();
                    for (int i = 0; i < msgInfoList.size(); i++) {
                        Protocol.MsgInfo ms = msgInfoList.get(i);

                        ImMessage msg = new ImMessage();
                        // Ack time is the local receipt time in milliseconds, and the type is
                        // fixed at 1 here, while receiveMessageReceiver copies the type from the
                        // notification.
                        msg.setAckTime(new Date().getTime());
                        msg.setChatInfo(ms.getChatinfo().toStringUtf8());
                        Log.d("look msg",ms.getChatinfo().toStringUtf8()+" msgid "+ms.getMsgid()+" sessionid"+ms.getSessionid());
                        msg.setMsgId(ms.getMsgid());
                        // Row id equals the server message id, so insertOrReplaceInTx below
                        // overwrites a message that arrives twice rather than adding a second row.
                        msg.setId(ms.getMsgid());
                        msg.setMsgType(1);
                        msg.setSessionId(ms.getSessionid());
                        msg.setSendTime(ms.getSendtime());
                        msg.setTouId(ms.getTouid());
                        msg.setUid(ms.getUid());
                        msgs.add(msg);
                        msgIds.add(ms.getMsgid());
                        // Messages from uid 10000 are stored and acknowledged but create or change
                        // no session in this path.
                        if(ms.getUid() != 10000) {
                            if (sessionsMap.containsKey(ms.getSessionid())) {
                                ImSession session = sessionsMap.get(msg.getSessionId());
                                session.setUnreadCount(session.getUnreadCount() + 1);
                                if(HiloLiveApplication.getInstance().userInfoCache.get(ms.getUid()) !=null) {
                                    session.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(ms.getUid()).getNickname().toStringUtf8());
                                }
                                session.setLastMessage(ms.getChatinfo().toStringUtf8());
                                // This update runs before lastMessageTime is set; the updateInTx
                                // after the loop writes the final state of every session in the
                                // map.
                                HiloLiveApplication.getInstance().daoSession.getImSessionDao().update(session);
                                Log.d("look here sessionid",Long.toString(session.getSessionId()));
                                Log.d("look here unread",Integer.toString(session.getUnreadCount()));
                                session.setLastMessageTime(ms.getSendtime());
                                sessionsMap.put(msg.getSessionId(), session);
                            } else {
                                // First message of an unknown session: the count starts at 1, and
                                // the nickname and avatars are filled only when the sender is in
                                // userInfoCache.
                                ImSession session = new ImSession();

                                session.setUid(uid);
                                session.setSessionId(ms.getSessionid());
                                session.setRecipientId(ms.getUid());
                                if (HiloLiveApplication.getInstance().userInfoCache.get(ms.getUid()) != null) {
                                    session.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(ms.getUid()).getNickname().toStringUtf8());
                                    session.setHeadUrl(HiloLiveApplication.getInstance().userInfoCache.get(ms.getUid()).getHeadurl());
                                    session.setSmallUrl(HiloLiveApplication.getInstance().userInfoCache.get(ms.getUid()).getSmallurl());
                                }
                                session.setLastMessage(ms.getChatinfo().toStringUtf8());
                                session.setLastMessageTime(ms.getSendtime());
                                session.setUnreadCount(1);
                                Log.d("look here sessionid",Long.toString(session.getSessionId()));
                                Log.d("look here unread",Integer.toString(session.getUnreadCount()));
                                sessionsMap.put(ms.getSessionid(), session);
                                // Inserted at once so the later updateInTx finds the row to
                                // update.
                                HiloLiveApplication.getInstance().daoSession.getImSessionDao().insert(session);
                            }
                        }
                    }

                    //store msg
                    HiloLiveApplication.getInstance().daoSession.getImMessageDao().insertOrReplaceInTx(msgs);
                    HiloLiveApplication.getInstance().daoSession.getImSessionDao().updateInTx(sessionsMap.values());
                    //ack these imMsg
                    if (msgIds.size() > 0 &&HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgAckMessage(msgIds),false);
                    }
                    Log.d("lijilong","refreshSessionsFromDb unreadMsgReceiver");
                    refreshSessions();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }
    };
    /**
     * Rebuilds the list from the database on LOAD_MSG_ACTION; the intent's contents are not read.
     */
    private BroadcastReceiver loadMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MessageTabs","in mLoadMsgActionReciever");
            try {
                Log.d("lijilong","refreshSessionsFromDb mLoadMsgActionReceiver");
                refreshSessions();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };
    /**
     * Handles one UserImMsgNotify: creates or updates its session, stores the message,
     * acknowledges its id and refreshes the list.
     */
    private BroadcastReceiver receiveMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("rrt","SessionListFragment mReceiveMessageReceiver");
            try {
                Protocol.UserImMsgNotify res = (Protocol.UserImMsgNotify) intent.getExtras().get("res");

                Log.e("melonmsg","recive msg"+res.toString());
                // Matched on both sessionId and uid, so the same session id stored under another
                // account is not picked up.
                ImSession session = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.sessionId.eq(res.getInfo().getSessionid())
                        , ImSessionDao.Properties.uid.eq(uid)).unique();
                // A session created here is not yet in the database; the branches below use
                // sessionId 0 to tell that case.
                if (session == null) {
                    session = new ImSession();
                }
                // Senders other than 10000 take nickname and avatars from userInfoCache; sender
                // 10000 always gets the fixed nickname literal and no avatars.
                if(res.getInfo().getUid() != 10000) {
                    if (session.getSessionId() == 0) {
                        session.setSessionId(res.getInfo().getSessionid());
                        session.setUid(uid);
                        session.setRecipientId(res.getInfo().getUid());
                        if (HiloLiveApplication.getInstance().userInfoCache.get(res.getInfo().getUid()) != null) {
                            session.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(res.getInfo().getUid()).getNickname().toStringUtf8());
                            session.setHeadUrl(HiloLiveApplication.getInstance().userInfoCache.get(res.getInfo().getUid()).getHeadurl());
                            session.setSmallUrl(HiloLiveApplication.getInstance().userInfoCache.get(res.getInfo().getUid()).getSmallurl());
                        }
                        session.setLastMessage(res.getInfo().getChatinfo().toStringUtf8());
                        session.setLastMessageTime(res.getInfo().getSendtime());
                        session.setUnreadCount(1);
                        // New sessions use insertOrReplace, while existing ones go through
                        // daoSession.update.
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().insertOrReplace(session);
                    } else {
                        session.setUnreadCount(session.getUnreadCount() + 1);
                        if(HiloLiveApplication.getInstance().userInfoCache.get(res.getInfo().getUid()) !=null) {
                            session.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(res.getInfo().getUid()).getNickname().toStringUtf8());
                        }
                        session.setLastMessage(res.getInfo().getChatinfo().toStringUtf8());
                        session.setLastMessageTime(res.getInfo().getSendtime());
                        HiloLiveApplication.getInstance().daoSession.update(session);
                    }
                }else {
                    if (session.getSessionId() == 0) {
                        session.setSessionId(res.getInfo().getSessionid());
                        session.setUid(uid);
                        session.setRecipientId(res.getInfo().getUid());
                        session.setNickName("系统通知");
                        session.setLastMessage(res.getInfo().getChatinfo().toStringUtf8());
                        session.setLastMessageTime(res.getInfo().getSendtime());
                        session.setUnreadCount(1);
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().insertOrReplace(session);
                    } else {
                        session.setUnreadCount(session.getUnreadCount() + 1);
                        session.setNickName("系统通知");
                        session.setLastMessage(res.getInfo().getChatinfo().toStringUtf8());
                        session.setLastMessageTime(res.getInfo().getSendtime());
                        HiloLiveApplication.getInstance().daoSession.update(session);
                    }
                }
                String info = res.getInfo().getChatinfo().toStringUtf8();

                ImMessage msg = new ImMessage();
                msg.setAckTime(new Date().getTime());
                msg.setId(res.getInfo().getMsgid());
                msg.setChatInfo(info);
                msg.setMsgId(res.getInfo().getMsgid());
                msg.setMsgType(res.getInfo().getMsgtype());
                // After the branches above, the session's id equals the notification's session id
                // whether it was found or created.
                msg.setSessionId(session.getSessionId());
                msg.setSendTime(res.getInfo().getSendtime());
                msg.setTouId(res.getInfo().getTouid());
                msg.setUid(res.getInfo().getUid());


                HiloLiveApplication.getInstance().daoSession.getImMessageDao().insertOrReplace(msg);

                //ack the msg
                long msgId = res.getInfo().getMsgid();
                List<Long> msgIds = new ArrayList<Long>();
                msgIds.add(msgId);
                // Acknowledged only when a channel is available; the message is stored either way.
                if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgAckMessage(msgIds), false);
                }
                Log.d("lijilong","refreshSessionsFromDb mReceiverMessageReceiver");

                refreshSessions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replaces relations wholesale and marks them loaded, which lets onItemClick open rows after
     * the headers.
     */
    private BroadcastReceiver mGetFollowRelationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("lijilong","mGetFollowRelationReceiver");
            relations = intent.getIntegerArrayListExtra("relations");
            relationsLoaded = true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.onPageStart("SessionListActivity");
        // Everything past page tracking needs a signed-in user: uid is set, the list is rebuilt,
        // three receivers are registered and a paged message request is sent.
        if(HiloLiveApplication.getInstance().selfUserInfo != null){
            uid = HiloLiveApplication.getInstance().selfUid;
            Log.e("look MessageTabs","ChatListFragment onResume uid"+uid);
            Log.d("lijilong","refreshSessionsFromDb onResume");
            refreshSessions();
            IntentFilter filter = new IntentFilter();
            filter.addAction("GET_UNREAD_MSG_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(unreadReceiver, filter);
            Log.e("rrt","SessionListFragment onResume");
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction("RECEIVE_MSG_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(receiveMessageReceiver,filter2);

            IntentFilter filter3 = new IntentFilter();
            filter3.addAction("LOAD_MSG_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(loadMsgReceiver,filter3);
            if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgPagedReqMessage(), false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.onPageEnd("SessionListActivity");
        Log.d("MessageTabs","ChatListFragment onPause");
        // Unregisters the three receivers from onResume, so broadcasts no longer update the list
        // while paused; the relation receiver stays until onDestroy.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(unreadReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(receiveMessageReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(loadMsgReceiver);
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh only sends a follow-list request and stops the spinner at once; it does
        // not reload sessions itself.
        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildFollowUserListMessage(HiloLiveApplication.getInstance().selfUid, 1, 0, 20), false);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Rebuilds the adapter from the database in display order and updates the header flags that
     * onItemClick relies on.
     */
    public void refreshSessions() {
        List<ImSession> sessions = new LinkedList<ImSession>();
        if(HiloLiveApplication.getInstance().daoSession != null) {
            // The raw ORDER BY sorts on the SQL comparison recipientId = 10001, which is 1 for
            // that row and 0 for others, so DESC puts it first; other rows get no further
            // ordering.
            sessions = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.recipientId.notEq(10000)
                    , ImSessionDao.Properties.uid.eq(uid)).orderRaw(ImSessionDao.Properties.recipientId.columnName + " = 10001 DESC").list();
            if(sessions!=null && sessions.size()>0){
                if(sessions.get(0).getRecipientId() ==10001){
                    hasPinnedTop = true;
                }else{
                    hasPinnedTop=false;
                }
            }
            // Expects at most one recipient-10000 session per uid.
            ImSession systemNotify = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.recipientId.eq(10000)
                    , ImSessionDao.Properties.uid.eq(uid)).unique();
            if(systemNotify != null){
                hasSystemHeader = true;
                // Inserted at index 0 after the pin check, so a pinned session ends up at row 1.
                sessions.add(0, systemNotify);
            }else{
                hasSystemHeader = false;
            }
        }
        // requestRelations runs only for a non-empty list, but the adapter contents are replaced
        // in both cases.
        if(sessions != null && sessions.size()>0) {
            emptyView.setVisibility(View.INVISIBLE);
            requestRelations(sessions);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter.clear();
        adapter.addAll(sessions);
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }

    public void requestRelations(List<ImSession> sessions){
        List<Integer> uids = new ArrayList<>();
        for(int i=0;i<sessions.size();i++){
            // Collects only the recipients after the headers, in list order, so the k-th id
            // matches the k-th such row, the same offset onItemClick applies to relations.
            if(sessions.get(i).getRecipientId()!=10000 && sessions.get(i).getRecipientId()!=10001 )
                uids.add(sessions.get(i).getRecipientId());
        }
        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null){
            // Sets the application's loggedIn and inRoom flags and sends with true as the second
            // argument, unlike the other sends in this class, which pass false.
            HiloLiveApplication.getInstance().loggedIn = true;
            HiloLiveApplication.getInstance().inRoom = true;
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUserInfoRequestMessage(uids),true);
            // Cleared only when the request was sent, so without a channel the previous relations
            // stay in use.
            relationsLoaded = false;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(mGetFollowRelationReceiver);
    }
}
