/*
 * Shows a room's live chat in a vertical RecyclerView that is fed by local broadcasts. While the
 * fragment is started, one receiver turns each message notification into a chat row. It fills in
 * text for gift, arrival, follow and share types, caches the sender's user info, then scrolls to
 * the end. A second receiver rewrites fan count and relation on rows whose sender was just
 * followed or unfollowed. An item decoration fades the top 100 pixels of the list through an
 * offscreen layer, and onDestroy evicts the collected user infos from the application-wide cache.
 */
package com.torrizo.hilolive.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.adapter.MessageAdapter;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoomChatMessageFragment extends Fragment {

    RecyclerView messageList;

    MessageAdapter chatAdapter;

    LinearLayoutManager layoutManager;

    /**
     * Every UserInfo attached to a received message is remembered here so onDestroy can evict
     * those entries from the application cache; protobuf messages compare by value, so repeated
     * identical infos collapse into one entry.
     */
    Set<Protocol.UserInfo> seenUsers = new HashSet<>(200);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatmessage,container,false);
        messageList = (RecyclerView)view.findViewById(R.id.chat_messageList);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false);
        messageList.setLayoutManager(layoutManager);
        // The adapter starts empty; rows are appended only by mMessageReceiver, and
        // mUserFollowReceiver edits them in place.
        chatAdapter = new MessageAdapter(new ArrayList<Protocol.CUserMessageNotify>(), getActivity());
        messageList.setAdapter(chatAdapter);


        // One Paint is shared by both decoration callbacks: onDraw passes it to saveLayer, and
        // onDrawOver later gives it the mask mode and gradient.
        paint = new Paint();
        // 顶部渐隐效果
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // The gradient runs from y=100 (opaque) up to y=0 (transparent), so under DST_IN a row at
        // y=100 keeps full alpha, one at y=50 about half, and the top edge none.
        LinearGradient linearGradient = new LinearGradient(0, 100, 0, 0,
                new int[] {0xff000000, 0x00000000}, null, Shader.TileMode.CLAMP);
        messageList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

                // onDraw runs before the item views are drawn and onDrawOver after, so the layer
                // opened here captures only the list content; the returned id is kept in a field
                // for the matching restore.
                saveLayerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);

                // DST_IN keeps the already drawn rows but scales their alpha by the gradient's
                // alpha, which produces the fade rather than painting a colour over the rows.
                paint.setXfermode(xfermode);
                paint.setShader(linearGradient);

                c.drawRect(0, 0, parent.getRight(), 100, paint);
                // The mode is cleared because this same paint is passed to saveLayer again on the
                // next frame.
                paint.setXfermode(null);
                // Restoring to the saved count composites the faded layer back onto the canvas and
                // balances the saveLayer from onDraw.
                c.restoreToCount(saveLayerId);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        Log.i("lifecycle","onCreateView: fragment");
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("lifecycle","onAttach: fragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("lifecycle","onCreate: fragment");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("lifecycle","onStart: fragment");
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("MESSAGE_ARRIVE_ACTION");
        // Both receivers live only between onStart and onStop, so chat or follow broadcasts sent
        // while the fragment is stopped never reach this list.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(mMessageReceiver,iFilter);
        IntentFilter mFilter = new IntentFilter("CHAT_MESSAGE_FOLLOW_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(mUserFollowReceiver,mFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("lifecycle","onResume: fragment");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.i("lifecycle","onStop: fragment");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(mUserFollowReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("lifecycle","onPause: fragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("lifecycle","onDestroyView: fragment");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("lifecycle","onDetach: fragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("lifecycle","onDestroy: fragment");
        //释放所有用户信息缓存
        if(seenUsers != null && seenUsers.size() > 0) {
            for(Protocol.UserInfo userInfo : seenUsers) {
                if(userInfo.getUid() != HiloLiveApplication.getInstance().selfUserInfo.getUid()) {
                    if(!HiloLiveApplication.getInstance().isAnchor) {
                        if(userInfo.getUid() != HiloLiveApplication.getInstance().playInfo.getUid()) {
                            HiloLiveApplication.getInstance().removeUserInfo(userInfo.getUid());
                        }
                    }else {
                        HiloLiveApplication.getInstance().removeUserInfo(userInfo.getUid());
                    }
                }
            }
        }
    }

    /**
     * Maps a gift id to a fixed phrase for the chat row; any id without a case, such as 1007,
     * falls back to the generic phrase.
     */
    public String getGiftText(int giftid){
        switch (giftid){
            case 1002:
                return "打赏了一个赞";
            case 1003:return "打赏了一个心";
            case 1004:return "打赏了一个吻";
            case 1005:return "打赏了一个蓝色妖姬";
            case 1006: return "打赏了一个戒指";
            case 1008: return "打赏了一个跑车";
            case 1009: return "打赏了一个游艇";
            case 1001: return "打赏了一个棒棒糖";
            default: return "送了礼物";
        }
    }
    Paint paint;

    int saveLayerId;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // The sender puts the notification under the "res" extra; the cast assumes that
            // broadcast type and no other.
            Protocol.CUserMessageNotify response = (Protocol.CUserMessageNotify)b.get("res");
            Log.d("mMessageReceiver"," "+response.getMsgtype());
            int msgType = response.getMsgtype();
            Protocol.UserInfo userInfo = response.getInfo();
            // Caching happens before the type filter, so even senders of messages that never get a
            // row are cached and later evicted.
            if(userInfo != null) {
                HiloLiveApplication.getInstance().cacheUserInfo(userInfo);
                seenUsers.add(userInfo);
            }
            // Types 0, 7 and 1 are shown with their own text. Type 12 is shown only to an anchor,
            // and type 4 only when its room id equals the current room. Type 10 needs info.protect
            // == 1; types 2, 3, 6 and 9 get fixed text, and other types add no row.
            if(msgType
                    == 0
                    || msgType == 7
            || msgType == 1) {
                chatAdapter.addMessage(response);
            }else if(msgType == 12) {
                if(HiloLiveApplication.getInstance().isAnchor) {
                	chatAdapter.addMessage(response);
                }
            }else if(msgType == 4) {
                // 送礼物
                if(HiloLiveApplication.getInstance().currentRoomId == response.getRoomid()) {
                    // Protobuf messages are immutable, so the gift text goes into a rebuilt copy;
                    // gift id 1003 yields its own phrase, while an unknown id yields the default.
                    response = response.toBuilder()
                            .setMsginfo(ByteString.copyFromUtf8(getGiftText(response.getGiftid())))
                            .build();
                    chatAdapter.addMessage(response);
                }
            }else if(msgType == 2) {
            	Log.d("mMessageReceiver"," HiloConstants.MESSAGE_LOGINNOTIFY" );
            	// 上线通知
            	chatAdapter.addMessage(response.toBuilder()
                        .setMsginfo(ByteString.copyFromUtf8(" 大驾光临"))
                        .build());
            }
            else if(msgType == 3) {
            	chatAdapter.addMessage(response.toBuilder()
                    .setMsginfo(ByteString.copyFromUtf8(" 大驾光临"))
                    .build());
            }
            else if(msgType == 10){
                if(response.getInfo().getProtect()==1){
                    response = response.toBuilder()
                            .setMsginfo(ByteString.copyFromUtf8(" "+getString(R.string.room_watch_anchor)))
                            .build();
                    chatAdapter.addMessage(response);
                }
            } else if(msgType == 6){
                //关注
                chatAdapter.addMessage(response.toBuilder()
                    .setMsginfo(ByteString.copyFromUtf8(" 悄悄地关注了主播"))
                    .build());

                // This logs the original message's text, not the follow phrase, because only the
                // copy passed to the adapter was rebuilt.
                Log.d("Message_Follow","aa:"+response.getMsginfo().toStringUtf8());
            }else if(msgType == 9){
                //分享主播
                chatAdapter.addMessage(response.toBuilder()
                        .setMsginfo(ByteString.copyFromUtf8(" 分享了主播，求抱抱！"))
                        .build());
            }
            // Posting defers the scroll until after the current frame, so the new row is laid out
            // first; this runs for every message, including types that added nothing.
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    messageList.smoothScrollToPosition(chatAdapter.getItemCount());
                }

            });
        }
    };

    private BroadcastReceiver mUserFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            Protocol.CUserFollowRes response = (Protocol.CUserFollowRes)b.get("res");
            Log.d("mUserFollowReceiver","User "+response.getUid()+" follow "+response.getTouid()+ " with relation "+response.getRelation());
            // The loop replaces entries in the list returned by getMessages and then refreshes
            // each changed index on its own.
            List<Protocol.CUserMessageNotify> list = chatAdapter.getMessages();
            for(int i=0;i<chatAdapter.getMessages().size();i++){
                Protocol.CUserMessageNotify notify = list.get(i);
                Protocol.UserInfo userInfo = notify.getInfo();
                // Every row from the followed uid is updated, not just the first, so all copies of
                // that sender's info stay consistent.
                if(notify.getFromuid() == response.getTouid()){
                    Protocol.UserInfo u;
                    // Relation 1 or 3 counts as a new follow and adds one fan; any other relation
                    // subtracts one. Example: a row showing 10 fans becomes 11 for relation 3 and
                    // 9 for relation 0.
                    if(response.getRelation() ==1 || response.getRelation()==3) {
                        u = userInfo.toBuilder().setFansnum(userInfo.getFansnum() + 1).setRelation(response.getRelation()).build();
                    }else{
                        u = userInfo.toBuilder().setFansnum(userInfo.getFansnum() - 1).setRelation(response.getRelation()).build();
                    }
                    notify = notify.toBuilder().setInfo(u).build();
                    list.set(i,notify);
                    chatAdapter.notifyItemChanged(i);
                }
            }
        }
    };
}
