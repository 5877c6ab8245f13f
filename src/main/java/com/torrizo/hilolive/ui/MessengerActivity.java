/*
 * Runs a one-to-one chat screen. onCreate takes an ImSession from the intent, or finds or builds
 * one from a Protocol.UserInfo, and loads both avatars in the background. It then creates the two
 * chat users, and loadMessages draws the newest stored messages. Sending goes out through the
 * application channel keyed by a seqid. sendReceiver matches the server reply through
 * pendingTexts, stores the message and saves the session. receiveReceiver stores, shows and
 * acknowledges incoming messages for this session. Scrolling to the top calls loadHistory, which
 * pages older rows below lastMsgId. The receivers are only registered between onResume and
 * onPause.
 */
package com.torrizo.hilolive.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import com.torrizo.hilolive.database.Counter;
import com.torrizo.hilolive.dao.ImMessageDao;
import com.torrizo.hilolive.dao.ImSessionDao;
import com.torrizo.hilolive.databean.ImMessage;
import com.torrizo.hilolive.databean.ImSession;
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

public class MessengerActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    static int PAGE_SIZE = 20;
    ImageButton backButton;
    /**
     * Built in onPostExecute with id 0 for the own side and id 1 for the recipient; null until
     * both avatar loads finish, which sendReceiver and receiveReceiver check for.
     */
    com.github.bassaer.chatmessageview.models.User myUser;
    com.github.bassaer.chatmessageview.models.User recipientUser;
    List<ImMessage> messages;
    /**
     * Set once in onCreate; a session id of 0 means the server has not assigned one yet, and
     * sendReceiver or receiveReceiver fill it in from the first reply or notification.
     */
    ImSession session=null;
    int myUid;

    /**
     * Written by onScroll on every scroll; onScrollStateChanged only reads firstVisibleItem to
     * detect that the list top is reached.
     */
    int firstVisibleItem, lastVisibleItem, totalItemCount;
    private long lastCheckTime=0;

    /**
     * Produces a log string with no separator between the parts, e.g. user 0 named Ann gives
     * "id=0name=Ann".
     */
    public String describeUser(com.github.bassaer.chatmessageview.models.User user)
    {
        return "id="+user.getId()+
                "name="+user.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_modify);
        Log.e("jdoe","HiloApplication.userinfo "+HiloLiveApplication.getInstance().selfUserInfo.toString());
        // Scopes the stored session lookup below to this account.
        myUid=HiloLiveApplication.getInstance().selfUserInfo.getUid();
        titleView = (TextView) findViewById(R.id.chat_title_nick_name);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        chatView = (ChatViewModify) findViewById(R.id.chat_view_modify);

        // Right bubbles carry own messages (setRightMessage(true)) and left bubbles the
        // recipient's, so the two colour pairs swap text and background.
        chatView.setRightBubbleColor(ContextCompat.getColor(this, R.color.c3));
        chatView.setLeftBubbleColor(ContextCompat.getColor(this, R.color.white));
        chatView.setRightMessageTextColor(ContextCompat.getColor(this, R.color.white));
        chatView.setLeftMessageTextColor(ContextCompat.getColor(this, R.color.c3));
        chatView.setUsernameTextColor(ContextCompat.getColor(this, R.color.c6));
        chatView.setSendTimeTextColor(ContextCompat.getColor(this, R.color.c9));
        chatView.setDateSeparatorColor(ContextCompat.getColor(this, R.color.btn_cancel_color));
        chatView.setInputTextHint("");
        chatView.setMessageMarginTop(5);
        chatView.setMessageMarginBottom(5);

        Log.i("jdoe", "messengerActivity -----2");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chatView.setOnClickSendButtonListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            final String text=chatView.getInputText();
                            // Each tap takes a new counter value; sendReceiver later uses the
                            // seqid echoed in the server reply to find this text again.
                            int seqid= Counter.getInstance().increment();
                            // Without a channel the request is skipped, but the pendingTexts entry
                            // below is still added.
                            if(HiloLiveApplication.getInstance().getOrConnectChannel()!=null) {
                                HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgSendMessage(session.getRecipientId(),1,session.getSessionId(),text,seqid),false);
                            }
                            // the text is shown once the server answers with this seqid
                            pendingTexts.put(seqid,text);
                        }catch (Exception e)
                        {
                            // Any failure, such as a null session, is only logged and the input
                            // text stays in place.
                            e.printStackTrace();
                        }
                    }
                });

        chatView.messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                Log.d("look here","first"+firstVisibleItem+" stat "+scrollState);
                // scrolled to the top: load older messages
                if (firstVisibleItem == 0 && scrollState == SCROLL_STATE_IDLE&&!loadingHistory) {
                    // The flag is raised before the load and lowered at the end of loadHistory, so
                    // idle events at the top do not start a second load while one is in progress.
                    loadingHistory=true;
                    loadHistory();
                    Log.d("look here","load his");

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                Log.d("look here","firstVisibleItem: "+firstVisibleItem);
                Log.d("look here","visibleItemCount: "+visibleItemCount);
                Log.d("look here", "totalItemCount: " + totalItemCount);

                // The parameters shadow the fields, so the outer instance has to be named to store
                // them.
                MessengerActivity.this.firstVisibleItem = firstVisibleItem;
                // Exclusive end of the visible range: first 5 with 8 visible gives 13.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                MessengerActivity.this.totalItemCount = totalItemCount;
            }
        });

        // Starts empty so the size log in the userInfo path works before any lookup.
        messages=new ArrayList<>();

        // An "imsession" extra wins; otherwise the screen expects a "userInfo" extra and resolves
        // the session from it.
        if((ImSession)getIntent().getExtras().get("imsession")!=null)
        {
            session=(ImSession)getIntent().getExtras().get("imsession");
            titleView.setText(session.getNickName());
            Log.e("jdoe","MessengerActivity onCreate() imSession != null");
        }
        else
        {
            Log.e("jdoe","MessengerActivity onCreate() imSession = null");
            Protocol.UserInfo userInfo=(Protocol.UserInfo)getIntent().getExtras().get("userInfo");
            titleView.setText(userInfo.getNickname().toStringUtf8());
            // Placeholder that is replaced by a stored session when the lookup below finds one.
            session=new ImSession();
            Log.e("look message",messages.size()+" uid "+userInfo.getUid());
            int uid=userInfo.getUid();
            Log.e("jdoe","userInfo="+userInfo.toString());
            ImSession session1=null;
            if(HiloLiveApplication.getInstance().daoSession.getImSessionDao()!=null) {
                // This account's existing session is looked up by recipient id. unique() expects at
                // most one session per recipient.
                session1 = HiloLiveApplication.getInstance().daoSession.getImSessionDao().queryBuilder().where(ImSessionDao.Properties.recipientId.eq(uid), ImSessionDao.Properties.uid.eq(myUid)).unique();
            }
            // A stored session keeps its server id, so loadMessages can query its messages; the
            // list read here is replaced by loadMessages later.
            if(session1!=null)
            {
                session=session1;
                messages=session1.getMessages();
                Log.e("look message",messages.size()+" uid "+userInfo.getUid());
            }
            else {
                // A new session gets id 0 and the small URL for both picture fields; it is not
                // stored until a send reply or an incoming notification supplies a real id.
                session.setSessionId(0L);
                session.setUid(myUid);
                session.setRecipientId(userInfo.getUid());
                session.setNickName(userInfo.getNickname().toStringUtf8());
                session.setHeadUrl(userInfo.getSmallurl());
                session.setSmallUrl(userInfo.getSmallurl());
            }
        }
        Log.e("look userinfo uid",session.getRecipientId()+"");

        // The bitmap in the face4 view's drawable is the fallback avatar for any side whose
        // download fails.
        Bitmap defaultAvatar = ((BitmapDrawable) ((ImageView)findViewById(R.id.face4)).getDrawable()).getBitmap();
        String myName = CommonUtils.ellipsize(HiloLiveApplication.getInstance().selfUserInfo.getNickname().toStringUtf8(), 15, 0);

        String recipientName="";
        // For recipient id 10001 the name comes from the application's userInfoById cache, with a
        // fixed fallback label when it is not cached; every other recipient uses the session
        // nickname.
        if(session.getRecipientId()==10001)
        {
            Log.e("jdoe","recipientId="+session.getRecipientId());
            recipientName=HiloLiveApplication.getInstance().userInfoById.get(session.getRecipientId())!=null?
                    HiloLiveApplication.getInstance().userInfoById.get(session.getRecipientId()).getNickname().toStringUtf8():
                    "未知";
            recipientName=CommonUtils.ellipsize(recipientName, 15, 0);
        }
        else
        {
            recipientName=session.getNickName();
            recipientName=CommonUtils.ellipsize(recipientName, 15, 0);
        }
        // A final copy so the anonymous AsyncTask below can read it.
        final String recipientLabel=recipientName;
        try{

        // Glide's get() blocks until the bitmap is ready, so both downloads run on a background
        // thread, and the users are built back on the main thread in onPostExecute.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Both loads share one try, so if the own avatar fails the recipient load is
                    // skipped and recipientAvatar stays null, which falls back to the default
                    // bitmap.
                    myAvatar = Glide.with(MessengerActivity.this).load(HiloLiveApplication.getInstance().selfUserInfo.getSmallurl())
                            .asBitmap().into(-1, -1).get();
                    recipientAvatar = Glide.with(MessengerActivity.this).load(session.getSmallUrl())
                            .asBitmap().into(-1, -1).get();
                } catch (ExecutionException | InterruptedException e) {

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (myAvatar != null) {
                    myUser = new com.github.bassaer.chatmessageview.models.User(0, myName, myAvatar);
                } else {
                    myUser = new com.github.bassaer.chatmessageview.models.User(0, myName,defaultAvatar);
                }

                if (recipientAvatar != null) {
                    recipientUser = new com.github.bassaer.chatmessageview.models.User(1, recipientLabel, recipientAvatar);
                } else {
                    recipientUser = new com.github.bassaer.chatmessageview.models.User(1, recipientLabel, defaultAvatar);
                }

                // Called only after both users exist, so every stored message can get a user and a
                // side.
                loadMessages();
            }
        }.execute();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private Bitmap myAvatar;
    private Bitmap recipientAvatar;
    long lastMsgId=0;
    int counter=0;
    ChatViewModify chatView;
    private TextView titleView;
    private Map<Integer,String> pendingTexts=new HashMap<>();
    boolean loadingHistory=false;

    private void loadMessages()
    {
        // Takes the 10 highest msgIds of this session, newest first; for an unsaved session the id
        // is 0, so it matches rows stored with session id 0.
        messages=HiloLiveApplication.getInstance().daoSession.getImMessageDao().queryBuilder().where(ImMessageDao.Properties.sessionId.eq(this.session.getSessionId())).orderDesc(ImMessageDao.Properties.msgId).limit(10).list();
        Log.d("look message",""+messages.size());
        if(messages==null||messages.size()==0)
        {
        }
        else
        {
            // Walks from the end of the list so the oldest is appended first. With ids 30 down to
            // 21, id 21 is posted first and 30 ends up at the bottom.
            for(int i=messages.size()-1;i>=0;i--)
            {
                final ImMessage msg=messages.get(i);
                final Calendar calendar = Calendar.getInstance();

                // sendTime is kept in seconds, so it is scaled to milliseconds for the Calendar.
                calendar.setTimeInMillis(msg.getSendTime()*1000L);

                Log.d("look message","uid "+msg.getUid()+" msgid "+msg.getMsgId()+" sessionid"+msg.getSessionId());
                // Keeps the smallest msgId shown so far as the paging cursor for loadHistory;
                // after the example above it is 21.
                if(lastMsgId==0||msg.getMsgId()<lastMsgId)
                    lastMsgId=msg.getMsgId();
                // Messages stored with the own selfUid go on the right; all others are drawn as
                // the recipient's.
                if(msg.getUid()== HiloLiveApplication.getInstance().selfUid)
                {
                    Log.e("jdoe", "me:"+describeUser(myUser));
                    final com.github.bassaer.chatmessageview.models.Message message =
                            new com.github.bassaer.chatmessageview.models.Message.Builder()
                                    .setUser(myUser)
                                    .setRightMessage(true).setMessageText(msg.getChatInfo())
                                    .setCreatedAt(calendar)
                                    .build();
                    // Each bubble is posted with the same 1 ms delay in loop order, so the main
                    // looper runs them in that order.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatView.send(message);
                        }
                    },1);
                }
                else
                {
                    Log.e("jdoe", "you:"+describeUser(recipientUser));
                    final com.github.bassaer.chatmessageview.models.Message message =
                            new com.github.bassaer.chatmessageview.models.Message.Builder()
                                    .setUser(recipientUser)
                                    .setRightMessage(false)
                                    .setMessageText(msg.getChatInfo())
                                    .setCreatedAt(calendar)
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


        // The unread count is cleared and saved every time messages load, even when none are
        // found.
        session.setUnreadCount(0);
        HiloLiveApplication.getInstance().daoSession.getImSessionDao().update(session);
    }

    private long lastSendTime=0;


    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SEND_MSG_ACTION");
            // All three receivers go to the application-wide LocalBroadcastManager and are removed
            // again in onPause.
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(sendReceiver, intentFilter);

            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("RECEIVE_MSG_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(receiveReceiver, intentFilter2);

            IntentFilter intentFilter3 = new IntentFilter();
            intentFilter3.addAction("LOAD_MSG_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(loadReceiver, intentFilter3);
            if(HiloLiveApplication.getInstance().getOrConnectChannel()!=null) {
                // A request built by buildImMsgReqMessage is sent each time the screen resumes, if
                // a channel is available.
                HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgReqMessage(),false);
            }

        }catch (Throwable tr){tr.printStackTrace();}
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts sent while the screen is paused do not reach this activity, so replies
        // arriving then are not matched to pendingTexts.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(sendReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(receiveReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(loadReceiver);
    }






    public void loadHistory()
    {
        List<ImMessage> messagesNew=new ArrayList<>();
        // Next page of the same session: the 10 highest msgIds below lastMsgId, newest first.
        messagesNew=HiloLiveApplication.getInstance().daoSession.getImMessageDao().queryBuilder().where(ImMessageDao.Properties.sessionId.eq(this.session.getSessionId()),ImMessageDao.Properties.msgId.lt(lastMsgId)).orderDesc(ImMessageDao.Properties.msgId).limit(10).list();
        Log.d("look blank message",messagesNew.size()+" mLestMsgId "+lastMsgId);
        if(messagesNew.size()==0)
        {
        }
        else {
            // Runs newest first and each bubble is prepended, so the oldest ends on top. With ids
            // 20 down to 11, id 20 is placed first and 11 last, above it.
            for(int i=0;i<messagesNew.size();i++)
            {
                ImMessage msg=messagesNew.get(i);
                // Moves the cursor down, to 11 in the example, so the next page starts below it;
                // if a page is empty the cursor stays and later pulls return nothing.
                if(lastMsgId==0||lastMsgId>msg.getMsgId())
                    lastMsgId=msg.getMsgId();
                final Calendar calendar = Calendar.getInstance();

                calendar.setTimeInMillis(msg.getSendTime()*1000L);

                if(msg.getUid()== HiloLiveApplication.getInstance().selfUid)
                {
                    final com.github.bassaer.chatmessageview.models.Message message =
                            new com.github.bassaer.chatmessageview.models.Message.Builder()
                                    .setUser(myUser)
                                    .setRightMessage(true).setMessageText(msg.getChatInfo())
                                    .setCreatedAt(calendar)
                                    .build();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatView.prependMessage(message);
                        }
                    },1);
                }
                else
                {
                    final com.github.bassaer.chatmessageview.models.Message message =
                            new com.github.bassaer.chatmessageview.models.Message.Builder()
                                    .setUser(recipientUser)
                                    .setRightMessage(false)
                                    .setMessageText(msg.getChatInfo())
                                    .setCreatedAt(calendar)
                                    .build();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatView.prependMessage(message);
                        }
                    }, 1);
                }
            }


        }

        // Cleared right away, while the prepends queued above may still be waiting on the handler.
        loadingHistory=false;
    }

    private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {
                Bundle args = intent.getExtras();
                // The reply carries the echoed seqid plus the server-assigned msgid and sessionid.
                Protocol.CUserImMsgSendRes res=(Protocol.CUserImMsgSendRes)args.get("res");
                int seqid=res.getSeqid();
                // The text is taken out of the map so each seqid is used once; a seqid that is not
                // in the map gives a null text.
                String text=pendingTexts.get(seqid);
                pendingTexts.remove(seqid);
                final ImMessage message=new ImMessage();
                // Ack and send times are stored in seconds here, matching the
                // seconds-to-milliseconds scaling in loadMessages.
                message.setAckTime(new Date().getTime()/1000);
                message.setChatInfo(text);
                message.setMsgId(res.getMsgid());
                // The row key equals the server msgid; if a row with that key already exists,
                // insert throws, the catch below logs it, and the session and view are left
                // unchanged.
                message.setId(res.getMsgid());
                message.setMsgType(1);
                message.setSessionId(res.getSessionid());
                message.setSendTime(new Date().getTime()/1000);
                message.setTouId(session.getRecipientId());
                // Own messages are stored with uid set to selfUid. That is the value
                // loadMessages and loadHistory compare against to draw a message on the right
                // side.
                message.setUid(HiloLiveApplication.getInstance().selfUid);
                Log.i("look msgid",res.getMsgid()+" IM"+message.getMsgId()+"sessionid "+message.getSessionId());

                HiloLiveApplication.getInstance().daoSession.getImMessageDao().insert(message);

                session.setLastMessage(text);

                SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd");
                session.setLastMessageTime((int)(new Date().getTime()/1000));

                // On the first send of a new chat the server's session id is adopted, and the
                // session is inserted, or updated if a row with that id already exists.
                if((long)0==session.getSessionId()) {
                    session.setSessionId(res.getSessionid());
                    if(HiloLiveApplication.getInstance().daoSession.getImSessionDao().load(session.getSessionId())!=null)
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().update(session);
                    else
                        HiloLiveApplication.getInstance().daoSession.getImSessionDao().insert(session);
                }
                else
                {
                    HiloLiveApplication.getInstance().daoSession.update(session);
                }

                // A reply that comes before the users exist is stored but not drawn.
                if(myUser==null) {
                    // loadMessages runs once the avatars are ready and shows the stored message then
                    chatView.setInputText("");
                    return;
                }
                Log.e("jdoe","556me:"+describeUser(myUser));
                final com.github.bassaer.chatmessageview.models.Message message2 =
                        new com.github.bassaer.chatmessageview.models.Message.Builder()
                                .setUser(myUser)
                                .setRightMessage(true).setMessageText(text)
                                .build();
                // Without setCreatedAt the bubble gets whatever default time the chat view library
                // uses.
                chatView.send(message2);
                chatView.setInputText("");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onRefresh() {

    }


    private BroadcastReceiver receiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("rrt","MessengerActivity mReceiveMessageReceiver");
            try {
                Bundle args = intent.getExtras();
                // The notification's info carries the sender uid, session id, message id, type,
                // send time and text.
                Protocol.UserImMsgNotify msg=(Protocol.UserImMsgNotify)args.get("res");

                // If no session id has been assigned yet, the first incoming notification from this
                // chat's recipient supplies it and the session row is inserted before the id check below.
                if (session.getSessionId()==0 && msg.getInfo().getUid()==session.getRecipientId())
                {
                    session.setSessionId(msg.getInfo().getSessionid());
                    HiloLiveApplication.getInstance().daoSession.getImSessionDao().insert(session);
                }
                // Notifications for other sessions are ignored on this screen.
                if (session.getSessionId()==msg.getInfo().getSessionid()) {
                    String newMsgInfo=msg.getInfo().getChatinfo().toStringUtf8();
                    final ImMessage message1=new ImMessage();
                    message1.setAckTime(new Date().getTime());
                    message1.setChatInfo(newMsgInfo);
                    message1.setMsgId(msg.getInfo().getMsgid());
                    message1.setId(msg.getInfo().getMsgid());
                    message1.setMsgType(msg.getInfo().getMsgtype());
                    message1.setSessionId(session.getSessionId());
                    // The server send time is stored as given; loadMessages treats it as seconds.
                    message1.setSendTime(msg.getInfo().getSendtime());
                    message1.setTouId(msg.getInfo().getTouid());
                    message1.setUid(msg.getInfo().getUid());
                    HiloLiveApplication.getInstance().daoSession.getImMessageDao().insert(message1);
                    session.setLastMessage(msg.getInfo().getChatinfo().toStringUtf8());
                    SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd");
                    // Seconds since the epoch, narrowed to int for the session field.
                    session.setLastMessageTime((int)(new Date().getTime()/1000));
                    HiloLiveApplication.getInstance().daoSession.update(session);

                    final com.github.bassaer.chatmessageview.models.Message message =
                            new com.github.bassaer.chatmessageview.models.Message.Builder()
                                    .setUser(recipientUser)
                                    .setRightMessage(false).setMessageText(newMsgInfo)
                                    .build();
                    // The bubble is posted with a 10 ms delay, while the message was stored
                    // synchronously above. Before the users exist loadMessages shows it instead.
                    if (recipientUser != null)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chatView.receive(message);
                        }
                    },10);
                    // acknowledge the received message to the server
                    long msgId=msg.getInfo().getMsgid();
                    List<Long> msgIds=new ArrayList<>();
                    msgIds.add(msgId);
                    if(HiloLiveApplication.getInstance().getOrConnectChannel()!=null) {
                        HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildImMsgAckMessage(msgIds),false);
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

    private BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
}
