/*
 * Shows a one-to-one chat with a single recipient, backed by greenDAO session and message tables
 * and by a network channel on the application object. onCreate resolves the session, either from
 * an intent extra or by looking one up or creating one for a user-info extra. It then loads both
 * avatars on a background task, and only afterwards builds the two chat users and calls
 * showRecentMessages, which shows the newest ten stored messages. Sending takes two steps: the
 * button sends a request keyed by a counter id and parks the text in pendingSendTexts, and
 * sendReceiver later matches the server response by that id, stores the message and shows the
 * bubble. receiveReceiver stores, shows and acknowledges incoming messages for this session, and
 * scrolling to the top pages older messages through loadHistory, with lastMsgId as the cursor.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.dao.ImMessageDao;
import com.torrizo.hilolive.dao.ImSessionDao;
import com.torrizo.hilolive.databean.ImMessage;
import com.torrizo.hilolive.databean.ImSession;
import com.torrizo.hilolive.database.Counter;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class MessengerActivityNew extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Uid of the signed-in account, used to find this account's stored session and as the owner of
     * a newly created one.
     */
    int myUid ;
    private TextView titleView;
    ImageButton backButton;
    ImSession imSession;
    List<ImMessage> messages;
    private ChatViewModify chatView;
    com.github.bassaer.chatmessageview.models.User selfUser;
    com.github.bassaer.chatmessageview.models.User otherUser;
    /**
     * Scroll positions written by onScroll; onScrollStateChanged reads firstVisibleItem to decide
     * whether the list rests at the top.
     */
    int firstVisibleItem;
    int totalItemCount;
    int lastVisibleIndex;
    /**
     * Smallest msgId shown so far and the cursor for loadHistory, which asks only for ids below
     * it; 0 means nothing has been shown yet.
     */
    long lastMsgId = 0 ;
    static int pageSize = 20;
    int messageCount = 0;
    /**
     * Counter id to typed text for sends still waiting on a response; sendReceiver removes the
     * entry when the matching response arrives.
     */
    private Map<Integer,String> pendingSendTexts = new HashMap<>();
    /**
     * Filled on the background thread in onCreate and read in onPostExecute; null means the
     * fallback image is used.
     */
    private Bitmap myAvatar = null;
    private Bitmap otherAvatar = null;

    /**
     * Stops a second history load from starting while one runs; set before loadHistory is called
     * and cleared at its end.
     */
    boolean loadingHistory= false ;

    @Override
    public void onRefresh() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Read first because the session lookup below filters on it.
        myUid = HiloLiveApplication.getInstance().selfUserInfo.getUid();
        titleView = (TextView) findViewById(R.id.chat_title_nick_name);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        chatView = (ChatViewModify)findViewById(R.id.chat_view_modify);
        chatView.setRightBubbleColor(ContextCompat.getColor(this,R.color.right_bubble));
        chatView.setLeftBubbleColor(ContextCompat.getColor(this,R.color.left_bubble));
        chatView.setRightMessageTextColor(ContextCompat.getColor(this,R.color.white));
        chatView.setLeftMessageTextColor(ContextCompat.getColor(this,R.color.white));
        chatView.setUsernameTextColor(ContextCompat.getColor(this, R.color.c6));
        chatView.setSendTimeTextColor(ContextCompat.getColor(this, R.color.c9));
        chatView.setDateSeparatorColor(ContextCompat.getColor(this, R.color.btn_cancel_color));
        chatView.setInputTextHint("");
        chatView.setMessageMarginTop(5);
        chatView.setMessageMarginBottom(5);
        chatView.setSendButtonColor(ContextCompat.getColor(this,R.color.chat_line));

        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              finish();
                                          }
                                      }
        );
        // The input is not cleared and no bubble is added here. The text is stored under a fresh
        // Counter id even when no channel is available, and the response carrying that id as its
        // seqid lets sendReceiver find it.
        chatView.setOnClickSendButtonListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            final String text =  chatView.getInputText();
                            final int msgid = Counter.getInstance().increment();
                            if(HiloLiveApplication.getInstance().getOrConnectChannel() != null){
                                HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgSendMessage(imSession.getRecipientId(),1,imSession.getSessionId(),text,msgid),false);
                            }
                            pendingSendTexts.put(msgid,text);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
        );

        chatView.messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {//重写了滚动事件
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {//出发滚动事件
                Log.d("look here","first"+firstVisibleItem + " stat " + scrollState);
                //滚动停止，即停在顶部
                if(firstVisibleItem == 0 && scrollState == SCROLL_STATE_IDLE && !loadingHistory){
                    loadingHistory = true ;
                    loadHistory();
                    Log.d("look here","load his");

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                Log.d("look here","firstVisibleItem: " +firstVisibleItem);
                Log.d("look here","visibleItemCount: " +visibleItemCount);
                Log.d("look here","totalItemCount: " +totalItemCount);

                // Qualified with the outer class because the parameter of the same name shadows
                // the field.
                MessengerActivityNew.this.firstVisibleItem = firstVisibleItem;

                // One past the last visible position: first 3 with 5 visible gives 8.
                lastVisibleIndex = firstVisibleItem + visibleItemCount;

                MessengerActivityNew.this.totalItemCount = totalItemCount;

            }
        });

        messages = new ArrayList<>();

        // The activity is opened either with an "imsession" extra holding a ready session, or with
        // a "userInfo" extra for which a session is looked up or created; getExtras() is expected
        // to be non-null.
        if(getIntent().getExtras().get("imsession") != null){
            imSession = (ImSession)getIntent().getExtras().get("imsession");
            // For recipient id 10000 the input row is hidden, so nothing can be typed.
            if (imSession.getRecipientId() == 10000)
            {
                chatView.inputLayout.setVisibility(View.GONE);
            }
            titleView.setText(imSession.getNickName());
            Log.e("lijilong", "MessengerActivity onCreate() imSession != null");
        }else{
            Log.e("lijilong", "MessengerActivity onCreate() imSession = null");
            Protocol.UserInfo touserInfo = (Protocol.UserInfo) getIntent().getExtras().get("userInfo");
            titleView.setText(touserInfo.getNickname().toStringUtf8());

            imSession = new ImSession();
            Log.e("look message",messages.size() +" uid " + touserInfo.getUid());
            ImSession tmp = null ;
            if (HiloLiveApplication.getInstance().daoSession.getImSessionDao() != null){
                // Looks up this account's stored session for this recipient. greenDAO's unique()
                // expects at most one matching row.
                tmp = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.recipientId.eq(touserInfo.getUid()), ImSessionDao.Properties.uid.eq(myUid)).unique();
            }
            // A stored session brings its related messages. Otherwise a new session is built with
            // session id 0, which both receivers read as "not yet assigned" and replace with the
            // id the server reports.
            if(tmp != null){
                imSession = tmp;
                messages = tmp.getMessages();
                Log.e("look message",messages.size() +" uid " + touserInfo.getUid());

            }else{
                imSession.setSessionId(0L);
                imSession.setUid(myUid);
                imSession.setRecipientId(touserInfo.getUid());
                imSession.setNickName(touserInfo.getNickname().toStringUtf8());
                imSession.setHeadUrl(touserInfo.getSmallurl());
                imSession.setSmallUrl(touserInfo.getSmallurl());
            }


        }
        // Copied into fields so that onPostExecute can build the chat users from them.
        myId = imSession.getUid();
        recipientId = imSession.getRecipientId();
        Log.d("lijilong", "myId="+myId + " youId= " + recipientId);

        Log.e("look userinfo uid", imSession.getRecipientId()+"");
        // Fallback picture taken from the face4 ImageView, used for either user whose avatar could
        // not be loaded; the cast needs that drawable to be a BitmapDrawable.
        final Bitmap selfImage = ((BitmapDrawable)((ImageView) findViewById(R.id.face4)).getDrawable()).getBitmap();
        String sName0 = HiloLiveApplication.getInstance().selfUserInfo.getNickname().toStringUtf8();
        Log.e("lijilong", "sName0="+sName0);
        final String sName = CommonUtils.ellipsize(sName0, 15, 0);
        String oName0;
        // For recipient id 10001 the name comes from the application's userInfoById cache, with a
        // fixed fallback text when that id is not cached.
        if (imSession.getRecipientId() == 10001)
        {
            Log.e("lijilong", "recipientId="+imSession.getRecipientId());
            oName0 = (HiloLiveApplication.getInstance().userInfoById.get(imSession.getRecipientId())!=null) ?
                    HiloLiveApplication.getInstance().userInfoById.get(imSession.getRecipientId()).getNickname().toStringUtf8() : "未知";
        }
        else
            oName0 = imSession.getNickName();
        final String oName = CommonUtils.ellipsize(oName0, 15, 0);

        try {

            // Glide's get() blocks until the bitmap is ready, so the loading runs off the main
            // thread. selfUser and otherUser stay null until onPostExecute runs, and both
            // receivers check for that.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        if (HiloLiveApplication.getInstance().selfUserInfo.getSmallurl() != null && !"".equals(HiloLiveApplication.getInstance().selfUserInfo.getSmallurl())) {
                            myAvatar = Glide.with(MessengerActivityNew.this).load(HiloLiveApplication.getInstance().selfUserInfo.getSmallurl()).asBitmap().into(-1,-1).get();
                        } else {
                            myAvatar = null ;
                        }
                        // For recipient id 10001 the other avatar is a bundled resource instead of
                        // a download.
                        if (imSession.getRecipientId() ==10001){
                            otherAvatar = BitmapFactory.decodeResource(getResources(), R.mipmap.head_service);
                        }else {
                            if (imSession.getSmallUrl() != null && !"".equals(imSession.getSmallUrl())) {
                                otherAvatar = Glide.with(MessengerActivityNew.this).load(imSession.getSmallUrl()).asBitmap().into(-1,-1).get();
                            } else {
                                otherAvatar = null;
                            }
                        }
                    }catch(ExecutionException | InterruptedException e){

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (myAvatar != null)
                    {
                        selfUser = new com.github.bassaer.chatmessageview.models.User(myId, sName, myAvatar);
                    }
                    else
                    {
                        selfUser = new com.github.bassaer.chatmessageview.models.User(myId, sName, selfImage);
                    }
                    if (otherAvatar != null)
                    {
                        otherUser = new com.github.bassaer.chatmessageview.models.User(recipientId, oName, otherAvatar);
                    }
                    else
                    {
                        otherUser = new com.github.bassaer.chatmessageview.models.User(recipientId, oName, selfImage);
                    }

                    // Called only here, after both users exist, because every bubble it builds
                    // refers to one of them.
                    showRecentMessages();
                }
            }.execute();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Takes up to 10 messages of this session, newest first, and walks the list from the end so
     * the oldest is added first. For ids 50 down to 41 it adds 41 first and leaves lastMsgId at
     * 41. It then sets the unread count to 0 and saves the session.
     */
    private void showRecentMessages(){

        messages =
                HiloLiveApplication.getInstance().daoSession.getImMessageDao().queryBuilder().where(ImMessageDao.Properties.sessionId.eq(imSession.getSessionId())).
                        orderDesc(ImMessageDao.Properties.msgId).limit(10).list();

        Log.d("look message", messages.size()+"");
        // With no stored messages nothing is shown and lastMsgId stays 0.
        if(messages == null || messages.size() == 0){

        }else {
            for(int i = messages.size()-1;i>=0;i--){
                ImMessage msg = messages.get(i);
                Calendar t = Calendar.getInstance();
                // sendTime is read as seconds; the 1000L literal makes the product a long in
                // milliseconds.
                t.setTimeInMillis(msg.getSendTime()*1000L);
                Log.d("look message","uid " +msg.getUid() + " msgid " + msg.getMsgId()+ " sessionid" + msg.getSessionId());
                // Keeps the smallest id seen; 0 is taken as "unset", so the first message always
                // sets it.
                if(lastMsgId == 0 || msg.getMsgId() < lastMsgId)
                    lastMsgId = msg.getMsgId();
                // A message counts as our own when its uid equals selfUid. sendReceiver stores
                // selfUid as the uid of sent messages.
                if(msg.getUid() == HiloLiveApplication.getInstance().selfUid){
                    final com.github.bassaer.chatmessageview.models.Message message = new com.github.bassaer.chatmessageview.models.Message.Builder()
                            .setUser(selfUser)
                            .setRightMessage(true)
                            .setMessageText(msg.getChatInfo())
                            .setCreatedAt(t)
                            .build();
                    // Queued on this thread's Looper with a 1 ms delay, so the bubbles are added
                    // after this method returns, in loop order.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatView.send(message);
                        }
                    }, 1);
                }else{
                    final com.github.bassaer.chatmessageview.models.Message message = new com.github.bassaer.chatmessageview.models.Message.Builder()
                            .setUser(otherUser)
                            .setRightMessage(false)
                            .setMessageText(msg.getChatInfo())
                            .setCreatedAt(t)
                            .build();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatView.receive(message);
                        }
                    }, 1);
                }
            }
        }

        // The session has now been shown, so its unread count is set to 0 and written back to the
        // session table.
        imSession.setUnreadCount(0);

        HiloLiveApplication.getInstance().daoSession.getImSessionDao().update(imSession);

    }

    /**
     * Placeholders until onCreate copies the session's uid and recipient id into them.
     */
    int myId = 0 ;
    int recipientId = 1;
    @Override
    protected void onStart() {
        super.onStart();

    }
    /**
     * All three receivers are registered on the application-wide LocalBroadcastManager here and
     * removed in onPause, so broadcasts are handled only while the activity is in the foreground.
     * After that a request built by buildImMsgReqMessage is sent when a channel is available.
     */
    @Override
    protected void onResume(){
        super.onResume();

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SEND_MSG_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(sendReceiver,intentFilter);


            IntentFilter intentFilter1= new IntentFilter();
            intentFilter1.addAction("RECEIVE_MSG_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(receiveReceiver,intentFilter1);

            IntentFilter intentFilter2= new IntentFilter();
            intentFilter2.addAction("LOAD_MSG_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(loadReceiver,intentFilter2);

            if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgReqMessage(), false);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Must use the same manager instance, obtained from the application, that registered the
        // receivers in onResume.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(sendReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(receiveReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(loadReceiver);
    }

    /**
     * Handles the server's response to a send. The seqid finds the parked text, the returned msgid
     * serves as both msgId and row id, and uid is set to selfUid so that later listings show the
     * message on the right.
     */
    private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                Protocol.CUserImMsgSendRes pbm = (Protocol.CUserImMsgSendRes)intent.getExtras().get("res");;
                final int seqId = pbm.getSeqid();
                final String text = pendingSendTexts.get(seqId);
                pendingSendTexts.remove(seqId);
                ImMessage newmsg = new ImMessage();

                // Acknowledge and send times are the local clock in seconds.
                newmsg.setAckTime(new Date().getTime()/1000);
                newmsg.setChatInfo(text);
                newmsg.setMsgId(pbm.getMsgid());
                newmsg.setId(pbm.getMsgid());
                newmsg.setMsgType(1);
                newmsg.setSessionId(pbm.getSessionid());
                newmsg.setSendTime(new Date().getTime()/1000);
                newmsg.setTouId(imSession.getRecipientId());
                newmsg.setUid(HiloLiveApplication.getInstance().selfUid);

                Log.i("look msgid",pbm.getMsgid()+ " IM" + newmsg.getMsgId() + "sessionid " +newmsg.getSessionId());
                HiloLiveApplication.getInstance().daoSession.getImMessageDao().insert(newmsg);

                imSession.setLastMessage(text);
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                imSession.setLastMessageTime((int)(new Date().getTime()/1000));
                // Session id 0 means this response is the first to assign one. Loading by the new
                // id decides between update and insert, because a row with that key may already
                // exist.
                if(0 == imSession.getSessionId()){
                    imSession.setSessionId(pbm.getSessionid());
                    ImSession tmp = HiloLiveApplication.getInstance().daoSession.getImSessionDao().load(imSession.getSessionId());
                    if(tmp != null){
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().update(imSession);
                    }else{
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().insert(imSession);
                    }
                }else {
                    HiloLiveApplication.getInstance().daoSession.update(imSession);
                }

                final com.github.bassaer.chatmessageview.models.Message message = new com.github.bassaer.chatmessageview.models.Message.Builder()
                        .setUser(selfUser)
                        .setRightMessage(true)
                        .setMessageText(text)
                        .build();
                // The bubble is added and the input cleared only after the server has answered,
                // not when the button is pressed. Before the users exist the stored message is
                // shown by showRecentMessages instead.
                if (selfUser != null)
                chatView.send(message);
                // The input is cleared even when no bubble was added.
                chatView.setInputText("");
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
    /**
     * Handles an incoming message notification. Only a message whose session id matches this chat
     * is stored, shown and acknowledged; others are ignored here.
     */
    private BroadcastReceiver receiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("rrt", "MessengerActivityNew mReceiveMessageReceiver");
            try {
                Protocol.UserImMsgNotify notify = (Protocol.UserImMsgNotify) intent.getExtras().get("res");
                // A first incoming message from this chat's recipient also fixes the session id
                // and stores the session.
                if (imSession.getSessionId()==0 && notify.getInfo().getUid() == imSession.getRecipientId()){
                    imSession.setSessionId(notify.getInfo().getSessionid());
                    HiloLiveApplication.getInstance().daoSession.getImSessionDao().insert(imSession);
                }
                Log.d("melonim", "onReceive: 本地" + imSession.getSessionId());
                Log.d("melonim", "onReceive: 返回" + notify.getInfo().getSessionid());
                if(imSession.getSessionId() == notify.getInfo().getSessionid()){
                    String text = notify.getInfo().getChatinfo().toStringUtf8();
                    ImMessage newmsg = new ImMessage();

                    // ackTime is the local clock in milliseconds; sendTime keeps the server's
                    // value, which showRecentMessages reads as seconds.
                    newmsg.setAckTime(new Date().getTime());
                    newmsg.setChatInfo(text);
                    newmsg.setMsgId(notify.getInfo().getMsgid());
                    newmsg.setId(notify.getInfo().getMsgid());
                    newmsg.setMsgType(notify.getInfo().getMsgtype());
                    newmsg.setSessionId(imSession.getSessionId());
                    newmsg.setSendTime(notify.getInfo().getSendtime());
                    newmsg.setTouId(notify.getInfo().getTouid());
                    newmsg.setUid(notify.getInfo().getUid());

                    HiloLiveApplication.getInstance().daoSession.getImMessageDao().insert(newmsg);

                    imSession.setLastMessage(notify.getInfo().getChatinfo().toStringUtf8());
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                    imSession.setLastMessageTime((int)(new Date().getTime()/1000));

                    // The session row gets the new last message and time.
                    HiloLiveApplication.getInstance().daoSession.update(imSession);
                    final com.github.bassaer.chatmessageview.models.Message message1 = new com.github.bassaer.chatmessageview.models.Message.Builder()
                            .setUser(otherUser)
                            .setRightMessage(false)
                            .setMessageText(text)
                            .build();

                    // Posted with a 10 ms delay on the main thread. Before the users exist the
                    // stored message is shown by showRecentMessages instead.
                    if (otherUser != null)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatView.receive(message1);
                        }
                    }, 10);
                    // Acknowledges just this one message id over the channel, when one is
                    // available.
                    long id =notify.getInfo().getMsgid();

                    List<Long> msgs = new ArrayList<>();
                    msgs.add(id);
                    if(HiloLiveApplication.getInstance().getOrConnectChannel() != null){
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgAckMessage(msgs),false);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    private  BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Takes up to 10 messages of this session with msgId below lastMsgId, newest first, and
     * prepends each in that order, so the oldest ends on top. With lastMsgId 41 and rows 40 down
     * to 31, 40 is prepended first, 31 ends at the top and lastMsgId becomes 31.
     */
    public void loadHistory(){
        List<ImMessage> historyMsgs = new ArrayList<>();
        historyMsgs =
                HiloLiveApplication.getInstance().daoSession.getImMessageDao().queryBuilder().where(ImMessageDao.Properties.sessionId.eq(imSession.getSessionId()),ImMessageDao.Properties.msgId.lt(lastMsgId)).
                        orderDesc(ImMessageDao.Properties.msgId).limit(10).list();

        Log.d("look blank message", historyMsgs.size() + " mLestMsgId " + lastMsgId);
        // An empty result prepends nothing, but the flag is still cleared so the next rest at the
        // top tries again.
        if(historyMsgs.size() == 0){
        }else{
            for (int i  = 0; i< historyMsgs.size();i++){
                final ImMessage msg = historyMsgs.get(i);
                if(lastMsgId ==  0 || lastMsgId > msg.getMsgId())
                    lastMsgId = msg.getMsgId();
                Calendar t = Calendar.getInstance();
                t.setTimeInMillis(msg.getSendTime()*1000L);
                if(msg.getUid() == HiloLiveApplication.getInstance().selfUid){
                    final com.github.bassaer.chatmessageview.models.Message message = new com.github.bassaer.chatmessageview.models.Message.Builder()
                            .setUser(selfUser)
                            .setRightMessage(true)
                            .setMessageText(msg.getChatInfo())
                            .setCreatedAt(t)
                            .build();
                    // Posted with a 1 ms delay, like showRecentMessages; the queue keeps the
                    // prepends in loop order.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatView.prependMessage(message);
                        }
                    }, 1);
                }else{
                    final com.github.bassaer.chatmessageview.models.Message message1 = new com.github.bassaer.chatmessageview.models.Message.Builder()
                            .setUser(otherUser)
                            .setRightMessage(false)
                            .setMessageText(msg.getChatInfo())
                            .setCreatedAt(t)
                            .build();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatView.prependMessage(message1);
                        }
                    }, 1);
                }
            }
        }
        // Cleared at once, before the posted prepends have run.
        loadingHistory = false ;

    }
}
