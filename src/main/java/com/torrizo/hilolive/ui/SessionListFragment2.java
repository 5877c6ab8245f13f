/*
 * Shows the logged-in user's chat sessions from the local ImSession table and keeps them current
 * from server traffic. onResume loads the sessions for uid, registers three local receivers and
 * asks the server for paged messages. Pull-to-refresh sends the same request. The unread receiver
 * stores a batch of messages, counts unread per session, creates sessions it has not seen, acks
 * the batch and reloads the list. The notify receiver does the same for one message, while the
 * load receiver only reloads. All queries and new sessions are scoped by uid, which onResume sets,
 * and onPause unregisters the receivers.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SessionListFragment2 extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    ListView sessionList;
    SessionListAdapter sessionAdapter;
    SwipeRefreshLayout refreshLayout;
    View emptyView;
    View rootView;

    /**
     * Set in onResume from selfUserInfo. Every DAO query and every session created here uses it,
     * so receivers see the uid of the last resume.
     */
    private int uid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated root is kept across view recreation, so views, adapter and listeners are
        // set up only once and later calls return the same root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sessionlist, container, false);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_list);
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            refreshLayout.setOnRefreshListener(this);

            sessionList = (ListView) rootView.findViewById(R.id.session_list);
            // The adapter starts empty. onResume and the receivers fill it from the database.
            sessionAdapter = new SessionListAdapter(getActivity(), new ArrayList<ImSession>());
            sessionList.setAdapter(sessionAdapter);
            AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getActivity(), MessengerActivity.class);
                    // The clicked row's session is passed to MessengerActivity as the "imsession"
                    // extra. For this putExtra call to compile, ImSession must be Parcelable or
                    // Serializable.
                    ImSession session = sessionAdapter.getItem(i);
                    intent.putExtra("imsession", session);
                    startActivity(intent);
                }
            };
            sessionList.setOnItemClickListener(l);

            emptyView = rootView.findViewById(R.id.session_list_emptyview);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no logged-in user the whole resume step is skipped, including receiver registration
        // and the server request.
        if (HiloLiveApplication.getInstance().selfUserInfo != null) {
            uid = HiloLiveApplication.getInstance().selfUserInfo.getUid();
            Log.d("look MessageTabs", "ChatListFragment onResume uid" + uid);
            sessionAdapter.clear();

            // The empty default stays in place when daoSession is null, so the empty view is
            // shown.
            List<ImSession> list = new LinkedList<ImSession>();
            if (HiloLiveApplication.getInstance().daoSession != null) {
                list = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.uid.eq(uid)).list();
            }
            if (list != null && list.size() > 0) {
                // INVISIBLE hides the empty view but keeps its layout space.
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // The adapter was cleared above, so each resume shows exactly the stored rows for uid
            // with no duplicates.
            sessionAdapter.addAll(list);
            sessionAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);


            IntentFilter unreadMsgfilter = new IntentFilter();
            unreadMsgfilter.addAction("GET_UNREAD_MSG_ACTION");
            // The three receivers are registered on every resume and paired with the
            // unregistration in onPause.
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(unreadMsgReceiver, unreadMsgfilter);

            IntentFilter receiveMsgfilter = new IntentFilter();
            receiveMsgfilter.addAction("RECEIVE_MSG_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(receiveMsgReceiver, receiveMsgfilter);

            IntentFilter loadMsgfilter = new IntentFilter();
            loadMsgfilter.addAction("LOAD_MSG_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(loadMsgReceiver, loadMsgfilter);

            // The paged message request is sent only when a channel is available. Otherwise
            // nothing is requested.
            if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgPagedReqMessage(), false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("MessageTabs", "ChatListFragment onPause");

        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(unreadMsgReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(receiveMsgReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(loadMsgReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh() {
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgPagedReqMessage(), false);
        }

        // The spinner stops at once, without waiting for any reply to the request.
        refreshLayout.setRefreshing(false);

    }

    private BroadcastReceiver unreadMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {

            // Collects the id of every message in the batch, system notices included, for one ack
            // to the server.
            List<Long> msgIds = new ArrayList<Long>();


            try {
                //有未读消息
                Protocol.CUserImMsgRes userImMsgRes = (Protocol.CUserImMsgRes) intent.getExtras().get("res");
                List<Protocol.MsgInfo> unreadChatList = userImMsgRes.getInfosList();

                //如果从上一次登录之后，已经有sessionid插入到数据库，则更新它的未读消息数量
                List<ImSession> savedSessionList = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.uid.eq(uid)).list();
                if (savedSessionList.size() > 0) {
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                // Indexed by session id, so every message of the batch updates the same session
                // object, including one created earlier in this loop.
                Map<Long, ImSession> sessionMap = new HashMap<Long, ImSession>();
                for (int i = 0; i < savedSessionList.size(); i++) {
                    sessionMap.put(savedSessionList.get(i).getSessionId(), savedSessionList.get(i));
                }
                List<ImMessage> imMsgList = new ArrayList<ImMessage>();
                for (int i = 0; i < unreadChatList.size(); i++) {

                    Protocol.MsgInfo tempChat = unreadChatList.get(i);
                    // 保存聊天信息
                    ImMessage chatMsg = new ImMessage();
                    // The ack time is the local time in milliseconds when the batch is processed.
                    chatMsg.setAckTime(new Date().getTime());
                    chatMsg.setChatInfo(tempChat.getChatinfo().toStringUtf8());
                    Log.d("look msg", "" + tempChat.getChatinfo().toStringUtf8() + " msgid " + tempChat.getMsgid() + " sessionid" + tempChat.getSessionid());
                    chatMsg.setMsgId(tempChat.getMsgid());
                    // The row id equals the message id, so a message delivered again replaces its
                    // stored row instead of adding a duplicate.
                    chatMsg.setId(tempChat.getMsgid());
                    // Every message in a batch is saved with type 1, whatever the server sent.
                    chatMsg.setMsgType(1);
                    chatMsg.setSessionId(tempChat.getSessionid());
                    chatMsg.setSendTime(tempChat.getSendtime());
                    chatMsg.setTouId(tempChat.getTouid());
                    chatMsg.setUid(tempChat.getUid());
                    imMsgList.add(chatMsg);

                    //准备服务器ACK消息
                    msgIds.add(tempChat.getMsgid());

                    /**
                     * 先检查会话表是否存在
                     * 如果存在，更新会话表内容;否则，创建对应的会话.
                     */
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    //系统通知消息(uid 10000)只保存消息，不更新会话
                    if (tempChat.getUid() != 10000) { //不是系统通知消息
                        // A session created earlier in this batch is found here as well. For
                        // example, two messages for an unseen session: the first creates it with
                        // count 1, the second raises it to 2, and updateInTx below stores the 2.
                        if (savedSessionList.size() > 0 && sessionMap.containsKey(tempChat.getSessionid())) {
                            //如果有这个session，则更新最近消息的时间,消息内容
                            ImSession tempSession = sessionMap.get(chatMsg.getSessionId());
                            // Each message raises the unread count by one.
                            tempSession.setUnreadCount(tempSession.getUnreadCount() + 1);
                            if (HiloLiveApplication.getInstance().userInfoCache.get(tempChat.getUid()) != null) {
                                tempSession.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(tempChat.getUid()).getNickname().toStringUtf8());
                            }
                            tempSession.setLastMessage(tempChat.getChatinfo().toStringUtf8());
                            // This update runs before setLastMessageTime. The new time is still
                            // written by updateInTx after the loop, since the object stays in
                            // sessionMap.
                            HiloLiveApplication.getInstance().daoSession.getImSessionDao().update(tempSession);
                            Log.d("look here sessionid", Long.toString(tempSession.getSessionId()));
                            Log.d("look here unread", Integer.toString(tempSession.getUnreadCount()));
                            tempSession.setLastMessageTime(tempChat.getSendtime());
                            sessionMap.put(chatMsg.getSessionId(), tempSession);

                        } else {
                            //创建session
                            ImSession session = new ImSession();
                            session.setUid(uid);
                            session.setSessionId(tempChat.getSessionid());
                            // The recipient of a new session is the sender of the message.
                            session.setRecipientId(tempChat.getUid());
                            // Name and avatars are filled only when the sender is in userInfoCache.
                            if (HiloLiveApplication.getInstance().userInfoCache.get(tempChat.getUid()) != null) {
                                session.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(tempChat.getUid()).getNickname().toStringUtf8());
                                session.setHeadUrl(HiloLiveApplication.getInstance().userInfoCache.get(tempChat.getUid()).getHeadurl());
                                session.setSmallUrl(HiloLiveApplication.getInstance().userInfoCache.get(tempChat.getUid()).getSmallurl());
                            }

                            session.setLastMessage(tempChat.getChatinfo().toStringUtf8());
                            session.setLastMessageTime(tempChat.getSendtime());
                            // A new session starts at 1 unread for the message that created it.
                            session.setUnreadCount(1);
                            Log.d("look here sessionid", Long.toString(session.getSessionId()));
                            Log.d("look here unread", Integer.toString(session.getUnreadCount()));
                            sessionMap.put(tempChat.getSessionid(), session);
                            HiloLiveApplication.getInstance().daoSession.getImSessionDao().insert(session);
                        }
                    }
                }
                // The messages are saved in one transaction after the loop. updateInTx then writes
                // back every session in the map, including ones this batch did not touch.
                HiloLiveApplication.getInstance().daoSession.getImMessageDao().insertOrReplaceInTx(imMsgList);
                HiloLiveApplication.getInstance().daoSession.getImSessionDao().updateInTx(sessionMap.values());
                //向服务器确认已收到的消息

                if (msgIds.size() > 0) {
                    if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgAckMessage(msgIds), false);
                    }
                }

                //重新加载当前用户的会话
                sessionAdapter.clear();
                sessionAdapter.addAll(HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.uid.eq(uid)).list());
                sessionAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);


            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Reads nothing from the intent. It only reloads the sessions for uid from the database and
     * sets the empty view to match.
     */
    private BroadcastReceiver loadMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            Log.d("devuser", "in mLoadMsgActionReciever");
            try {
                List<ImSession> list = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.uid.eq(uid)).list();
                if (list.size() > 0) {
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                sessionAdapter.clear();
                sessionAdapter.addAll(list);
                sessionAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles one pushed message. It updates or creates the matching session, saves and acks the
     * message, and reloads the list. Any exception skips the remaining steps.
     */
    private BroadcastReceiver receiveMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            try {
                Log.e("rrt", "ChatListFragment mReceiveMessageReceiver");
                // 比对sessionId是否有存在,若有则更新数据库更新未读信息
                Protocol.UserImMsgNotify userImMsgNotify = (Protocol.UserImMsgNotify) intent.getExtras().get("res");
                Log.d("look here ", "recive msg" + userImMsgNotify.getInfo().getChatinfo());

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                // The lookup is by session id and uid. unique() gives null when no row
                // matches; the session id is the key, so a row of another uid is replaced below.
                ImSession session = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.sessionId.eq(userImMsgNotify.getInfo().getSessionid()), ImSessionDao.Properties.uid.eq(uid)).unique();
                if (session == null) {
                    session = new ImSession();
                }
                if (userImMsgNotify.getInfo().getUid() != 10000) { //不是系统通知消息
                    // A session id of 0 marks the object as just created above. A stored session
                    // has its count raised, and a new one is filled and inserted with count 1.
                    if (session.getSessionId() != 0) {
                        // The existing unread count grows by one per pushed message.
                        session.setUnreadCount(session.getUnreadCount() + 1);
                        if (HiloLiveApplication.getInstance().userInfoCache.get(userImMsgNotify.getInfo().getUid()) != null) {
                            session.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(userImMsgNotify.getInfo().getUid()).getNickname().toStringUtf8());
                        }
                        session.setLastMessage(userImMsgNotify.getInfo().getChatinfo().toStringUtf8());
                        session.setLastMessageTime(userImMsgNotify.getInfo().getSendtime());
                        HiloLiveApplication.getInstance().daoSession.update(session);
                    } else {
                        session.setSessionId(userImMsgNotify.getInfo().getSessionid());
                        session.setUid(uid);
                        session.setRecipientId(userImMsgNotify.getInfo().getUid());
                        // Name and avatars are filled only when the sender is in userInfoCache.
                        if (HiloLiveApplication.getInstance().userInfoCache.get(userImMsgNotify.getInfo().getUid()) != null) {
                            session.setNickName(HiloLiveApplication.getInstance().userInfoCache.get(userImMsgNotify.getInfo().getUid()).getNickname().toStringUtf8());
                            session.setHeadUrl(HiloLiveApplication.getInstance().userInfoCache.get(userImMsgNotify.getInfo().getUid()).getHeadurl());
                            session.setSmallUrl(HiloLiveApplication.getInstance().userInfoCache.get(userImMsgNotify.getInfo().getUid()).getSmallurl());
                        }

                        session.setLastMessage(userImMsgNotify.getInfo().getChatinfo().toStringUtf8());
                        session.setLastMessageTime(userImMsgNotify.getInfo().getSendtime());
                        session.setUnreadCount(1);
                        // insertOrReplace writes the new session whether or not a row with its key
                        // exists.
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().insertOrReplace(session);
                    }
                } else { //是系统通知消息,
                    // System notices from uid 10000 get the same found-or-new handling, but with a
                    // fixed system-notice nickname instead of a cache lookup.
                    if (session.getSessionId() != 0) {
                        session.setUnreadCount(session.getUnreadCount() + 1);
                        session.setNickName("系统通知");
                        session.setLastMessage(userImMsgNotify.getInfo().getChatinfo().toStringUtf8());
                        session.setLastMessageTime(userImMsgNotify.getInfo().getSendtime());
                        HiloLiveApplication.getInstance().daoSession.update(session);
                    } else {
                        session.setSessionId(userImMsgNotify.getInfo().getSessionid());
                        session.setUid(uid);
                        session.setRecipientId(userImMsgNotify.getInfo().getUid());
                        session.setNickName("系统通知");
                        session.setLastMessage(userImMsgNotify.getInfo().getChatinfo().toStringUtf8());
                        session.setLastMessageTime(userImMsgNotify.getInfo().getSendtime());
                        session.setUnreadCount(1);
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().insertOrReplace(session);
                    }
                }
                String msg = userImMsgNotify.getInfo().getChatinfo().toStringUtf8();
                ImMessage chatMsg = new ImMessage();
                chatMsg.setAckTime(new Date().getTime());
                // Id equals msg id, so insertOrReplace overwrites a msg id already stored and the
                // ack and the reload still run.
                chatMsg.setId(userImMsgNotify.getInfo().getMsgid());
                chatMsg.setChatInfo(msg);
                chatMsg.setMsgId(userImMsgNotify.getInfo().getMsgid());
                // Unlike the batch path, the message type comes from the server here.
                chatMsg.setMsgType(userImMsgNotify.getInfo().getMsgtype());
                // The session id comes from the session, which matches the notify's session id in
                // both branches.
                chatMsg.setSessionId(session.getSessionId());
                chatMsg.setSendTime(userImMsgNotify.getInfo().getSendtime());
                chatMsg.setTouId(userImMsgNotify.getInfo().getTouid());
                chatMsg.setUid(userImMsgNotify.getInfo().getUid());
                // 保存聊天信息
                HiloLiveApplication.getInstance().daoSession.getImMessageDao().insertOrReplace(chatMsg);
                //准备服务器ACK消息
                long msgId = userImMsgNotify.getInfo().getMsgid();
                List<Long> msgIds = new ArrayList<Long>();
                msgIds.add(msgId);
                // The single-message ack is sent only when a channel is available. There is no
                // retry otherwise.
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgAckMessage(msgIds), false);
                }
                //装载sessions
                sessionAdapter.clear();
                // Like the other reloads, this one loads every session stored for uid.
                sessionAdapter.addAll(HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.uid.eq(uid)).list());
                sessionAdapter.notifyDataSetChanged();
                // Stops any refresh spinner, since new data has just been loaded.
                refreshLayout.setRefreshing(false);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
