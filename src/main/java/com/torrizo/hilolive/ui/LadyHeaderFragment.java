/*
 * Renders the room header (nickname, avatar, online count and a follow button) from the
 * application's isAnchor, selfUserInfo, playInfo, userInfoById and currentRoomId. onResume fills
 * the views from cached state, asks for the room's game data through loadRoomInfo and registers
 * four local receivers; onPause unregisters all four and clears receiversRegistered. Replies come
 * back as broadcasts. "ANCHOR_LIVE_DATA" sets the online count and is re-sent as "ANCHOR_BACK"
 * with the game id. "MESSAGE_ARRIVE_ACTION" updates the online count and the cached fan count.
 * "MESSAGE_FOLLOW_ACTION" re-evaluates the follow button, and "GET_USER_INFO_ACTION" opens a
 * profile.
 */
package com.torrizo.hilolive.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.protocol.Protocol.CGetUserInfoRes;
import com.torrizo.hilolive.protocol.Protocol.CPlayInfo;
import com.torrizo.hilolive.protocol.Protocol.CUserMessageNotify;
import com.torrizo.hilolive.protocol.Protocol.RoomGameDataInitRes;
import com.torrizo.hilolive.protocol.Protocol.UserInfo;
import com.torrizo.hilolive.utils.AppUtils;
import com.torrizo.hilolive.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class LadyHeaderFragment extends Fragment {
    TextView onlineNumText, nicknameText;
    ImageButton followButton;
    ImageView headerImage;

    /**
     * Set by onActivityCreated, which registers messageReceiver and liveDataReceiver, so the first
     * onResume skips registering them twice; onPause clears it so every later onResume registers
     * them again.
     */
    private boolean receiversRegistered = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ladyheader, container, false);
        onlineNumText = (TextView) root.findViewById(R.id.ladyheader_onlineNumTxt);
        followButton = (ImageButton) root.findViewById(R.id.ladyheader_followbtn);
        nicknameText = (TextView) root.findViewById(R.id.ladyheader_nickname);
        headerImage = (ImageView) root.findViewById(R.id.ladyheader_header);

        // Tapping the header shows a profile straight from the cache when both the user and
        // anchorUserInfo are known, and otherwise requests user info, whose reply userInfoReceiver
        // turns into the profile.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A non-VIP looks up playInfo's uid and a VIP looks up selfUid. Either way,
                    // the request below asks for selfUid.
                    int uid;
                    if(!HiloLiveApplication.getInstance().isAnchor){
                        CPlayInfo info = HiloLiveApplication.getInstance().playInfo;
                        uid = info.getUid();
                    }else {
                        uid = HiloLiveApplication.getInstance().selfUid;
                    }
                    // userInfoById is keyed by uid; a miss gives null and leads to the request
                    // branch.
                    UserInfo user = HiloLiveApplication.getInstance().userInfoById.get(uid);
                    //如果找到user和主播信息就显示，否则重新获取
                    if(user == null || HiloLiveApplication.getInstance().anchorUserInfo == null){
                        // The request holds exactly one uid, which userInfoReceiver relies on when
                        // it reads index 0.
                        List<Integer> ais = new ArrayList<>();
                        ais.add(HiloLiveApplication.getInstance().selfUid);
                        // With no channel available nothing is sent and the tap has no visible
                        // effect; after a send, the application's loggedIn and inRoom flags are
                        // set to false.
                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUserInfoRequestMessage(ais), true);
                            HiloLiveApplication.getInstance().loggedIn = false;
                            HiloLiveApplication.getInstance().inRoom = false;
                        }
                    }else {
                        CommonUtils.showPersonInfoNew(getActivity(), user);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("followButton", "click");
                try {
                    // The follow button acts only when isAnchor is false; a missing cached user
                    // makes getRelation throw, and the catch below swallows it.
                    if(!HiloLiveApplication.getInstance().isAnchor){
                        CPlayInfo info = HiloLiveApplication.getInstance().playInfo;
                        int uid = info.getUid();
                        UserInfo user = HiloLiveApplication.getInstance().userInfoById.get(uid);
                        int relation = user.getRelation();
                        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
                            // Relation 1 or 3 sends buildFollowMessage(2, uid). Any other relation
                            // sends an empty room chat of type 6 to room currentRoomId.
                            if (relation == 1 || relation == 3) {
                                HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance()
                                        .buildFollowMessage(2, uid), false);
                            } else {
                                HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance()
                                        .buildRoomChatMessage(HiloLiveApplication.getInstance().currentRoomId, "", 6), false);
                            }
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        // Relation 1 or 3 hides the button and any other relation shows it; when isAnchor is set
        // it is always hidden, and if the lookup throws the visibility stays as it was.
        if(!HiloLiveApplication.getInstance().isAnchor){
            try {
                CPlayInfo info = HiloLiveApplication.getInstance().playInfo;
                int uid = info.getUid();
                UserInfo user = HiloLiveApplication.getInstance().userInfoById.get(uid);
                int relation = user.getRelation();
                if(relation == 1 || relation == 3)
                    followButton.setVisibility(View.GONE);
                else
                    followButton.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            followButton.setVisibility(View.GONE);
        }
        if(HiloLiveApplication.getInstance().isAnchor){
            UserInfo info = HiloLiveApplication.getInstance().selfUserInfo;
            // The nickname is a protobuf ByteString, decoded here as UTF-8.
            nicknameText.setText(info.getNickname().toStringUtf8());
            Log.d("look here", "txt size" + nicknameText.getTextSize() + "name size" + info.getNickname().toStringUtf8().length());
            AppUtils.loadAvatar(getActivity(), headerImage, HiloLiveApplication.getInstance().selfUserInfo.getSmallurl(), R.drawable.face);
        }else{
            CPlayInfo info = HiloLiveApplication.getInstance().playInfo;
            nicknameText.setText(info.getInfo().getNickname().toStringUtf8());
            Log.d("look here", "txt size" + nicknameText.getTextSize() + "name size" + info.getInfo().getNickname().toStringUtf8().length());
            AppUtils.loadAvatar(getActivity(), headerImage, info.getInfo().getSmallurl(), R.drawable.face);
        }
        // The game-data reply is expected back as an "ANCHOR_LIVE_DATA" broadcast handled by
        // liveDataReceiver.
        loadRoomInfo();
        super.onResume();
        // Skipped on the first resume after onActivityCreated, which already registered these two
        // receivers.
        if(!receiversRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("MESSAGE_ARRIVE_ACTION");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(messageReceiver, filter);

            IntentFilter f = new IntentFilter();
            f.addAction("ANCHOR_LIVE_DATA");
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(liveDataReceiver, f);
        }

        // These two receivers are registered on every resume, matching their unconditional removal
        // in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MESSAGE_FOLLOW_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(followReceiver, filter);

        IntentFilter f1 = new IntentFilter();
        f1.addAction("GET_USER_INFO_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(userInfoReceiver, f1);
    }

    /**
     * Fire-and-forget: the request is sent only when a channel is available, and nothing waits for
     * the reply here.
     */
    private void loadRoomInfo(){
        // request the room's game data
        if(HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().
                    buildGameDataInitMessage(HiloLiveApplication.getInstance().currentRoomId), false);
        }
    }

    /**
     * Registers the message and live-data receivers before the first onResume and records that in
     * receiversRegistered.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("MESSAGE_ARRIVE_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(messageReceiver, filter);

        IntentFilter f = new IntentFilter();
        f.addAction("ANCHOR_LIVE_DATA");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(liveDataReceiver, f);
        receiversRegistered = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(followReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(liveDataReceiver);
        // Cleared so the next onResume registers messageReceiver and liveDataReceiver again.
        receiversRegistered  = false;
    }

    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CGetUserInfoRes res = (CGetUserInfoRes) intent.getExtras().get("res");
            // 因为只请求了一个人的信息，所以这里infos的size只可能是1
            UserInfo info = res.getInfosList().get(0);
            CommonUtils.showPersonInfoNew(getActivity(), info);
        }
    };

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CUserMessageNotify message = (CUserMessageNotify) intent.getExtras().get("res");
            // Both updates run only when the notify carries anchor info.
            if(message.hasAnchorinfo()){
                updateOnlineCount(message);
                updateFansCount(message);
            }
        }
    };

    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the intent's contents and re-reads the relation from userInfoById, so the
            // cache must already hold the new relation when this broadcast arrives.
            try {
                CPlayInfo info = HiloLiveApplication.getInstance().playInfo;
                int uid = info.getUid();
                UserInfo user = HiloLiveApplication.getInstance().userInfoById.get(uid);
                int relation = user.getRelation();
                if (relation == 1 || relation == 3) {
                    followButton.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver liveDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RoomGameDataInitRes res = (RoomGameDataInitRes) intent.getExtras().get("res");
            // A count of 0 keeps the previous text; the game id is forwarded on "ANCHOR_BACK"
            // either way.
            if(res.getCount() != 0){
                onlineNumText.setText("" + res.getCount());
            }
            Intent intent1 = new Intent("ANCHOR_BACK");
            intent1.putExtra("res", res.getGameid());
            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
        }
    };

    /**
     * Example: in non-isAnchor mode, a message for room 12 with usercount 35 while playInfo's room
     * is 12 sets the text to "35"; a message for any other room is ignored.
     */
    private void updateOnlineCount(CUserMessageNotify message){
        if (message.getMsgtype() == 7 || message.getMsgtype() == 5) {
            return;
        }
        //视情况改变当前房间总人数
        int roomid;
        if(HiloLiveApplication.getInstance().isAnchor){
            roomid = HiloLiveApplication.getInstance().currentRoomId;
            if (message.getRoomid() != roomid)
                return;
        }else {
            CPlayInfo info = HiloLiveApplication.getInstance().playInfo;
            roomid = info.getRoomId();
            if (message.getRoomid() != roomid)
                return;
        }
        int usercount = message.getUsercount();
        onlineNumText.setText("" + usercount);
    }

    /**
     * Updates only the cached fan count through cacheUserInfo, not any view, and additionally
     * skips type 8 messages.
     */
    private void updateFansCount(CUserMessageNotify message){
        if(message.getMsgtype() == 7 || message.getMsgtype() == 5 || message.getMsgtype() == 8)
            return;
        //验证房间消息是否属于该房间
        Protocol.UserInfo anchorInfo = message.getAnchorinfo();
        if(anchorInfo.getUid() != 0) {
            int fans = anchorInfo.getFansnum();
            int currU;
            if (HiloLiveApplication.getInstance().isAnchor) {
                // The cached user looked up is selfUserInfo's uid in isAnchor mode and playInfo's
                // uid otherwise; a cache miss ends the update.
                currU = HiloLiveApplication.getInstance().selfUserInfo.getUid();
            } else {
                currU = HiloLiveApplication.getInstance().playInfo.getUid();
            }
            Protocol.UserInfo info = HiloLiveApplication.getInstance().userInfoById.get(currU);
            if (info == null) return;
            int curr = info.getFansnum();
            // Unlike updateOnlineCount, this checks the room against currentRoomId in both modes.
            if (message.getRoomid() == HiloLiveApplication.getInstance().currentRoomId) {
                if (fans >= 0 && fans != curr) {
                    // Example: the cached fansnum is 10 and the message carries 11, so a copy with
                    // fansnum 11 replaces the cached entry; an equal or negative count leaves the
                    // cache alone.
                    Protocol.UserInfo newInfo = info.toBuilder().setFansnum(fans).build();
                    HiloLiveApplication.getInstance().cacheUserInfo(newInfo);
                }
            }
        }
    }
}
