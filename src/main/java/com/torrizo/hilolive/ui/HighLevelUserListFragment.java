/*
 * Keeps a one-row, sideways-scrolling list of room users that is fed by three local broadcasts.
 * GET_HIGH_LEVEL_USER_LIST replaces the whole list, USER_ADD adds one user and caches its info in
 * the application, and USER_REMOVE drops a user by uid. onResume registers the receivers and, when
 * a channel is available, asks the server for the current room's user list; the reply is expected
 * back as the list broadcast. On destroy, cached info is dropped for users from the last full
 * list, except the user's own entry and, for a viewer, the broadcaster given by playInfo.
 */
package com.torrizo.hilolive.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.HighLevelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 高等级用户列表
 */

public class HighLevelUserListFragment extends Fragment {
    RecyclerView recyclerView;
    StaggeredGridLayoutManager layoutManager;
    HighLevelAdapter adapter;
    /**
     * Holds the last full list received, and only userListReceiver sets it. The add and remove
     * broadcasts change the adapter but not this list, so onDestroy only clears users that came in
     * a full list.
     */
    List<Protocol.UserInfo> users;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.high_level_user_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.high_level_user_List);
        recyclerView.setHasFixedSize(true);
        // The adapter starts empty and is filled by the broadcasts. It gets the host activity as a
        // VideoActivity, so any other host makes this cast throw.
        adapter = new HighLevelAdapter(new ArrayList<Protocol.UserInfo>(), (VideoActivity) getActivity());
        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("look here"," highleveluser list");
        IntentFilter addUserFilter=new IntentFilter();
        addUserFilter.addAction("USER_ADD");
        // All three receivers are registered before the list request below, so the reply has a
        // receiver waiting for it.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(addUserReceiver,addUserFilter);
        IntentFilter removeUserFilter=new IntentFilter();
        removeUserFilter.addAction("USER_REMOVE");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(removeUserReceiver,removeUserFilter);
        IntentFilter userListFilter=new IntentFilter();
        userListFilter.addAction("GET_HIGH_LEVEL_USER_LIST");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(userListReceiver,userListFilter);
        // If no channel is returned, no request is made and the adapter keeps whatever it already
        // shows.
        if(HiloLiveApplication.getInstance().getOrConnectChannel()!=null){
            Log.d("look here", "get highleveluser list");
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRoomUserListMessage(HiloLiveApplication.getInstance().currentRoomId),true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while paused are lost. The next onResume asks for the full list again,
        // which makes up for missed adds and removes.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(userListReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(addUserReceiver);
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(removeUserReceiver);
    }
    private BroadcastReceiver removeUserReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "uid" extra gives 0, which is then passed to removeUser.
            int uid=intent.getIntExtra("uid",0);
            Log.d("look here:","remove "+uid);
            // 如果收到的是高等用户的下线消息，则刷新高等用户列表
            HighLevelAdapter currAdapter = (HighLevelAdapter) recyclerView.getAdapter();
            currAdapter.removeUser(uid);
        }
    };
    private BroadcastReceiver addUserReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry a non-null UserInfo under "info"; otherwise the getUid call on
            // the next line fails.
            Protocol.UserInfo userInfo= (Protocol.UserInfo) intent.getExtras().get("info");
            Log.d("look here:"," add "+userInfo.getUid());
            // 将该消息体中的用户信息加入用户队列中
            HighLevelAdapter currAdapter = (HighLevelAdapter) recyclerView.getAdapter();
            currAdapter.addUser(userInfo);
            // 将该用户的信息缓存在本地
            HiloLiveApplication.getInstance().cacheUserInfo(userInfo);

        }
    };
    private BroadcastReceiver userListReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Protocol.CGetRoomUserListRes userListRes= (Protocol.CGetRoomUserListRes) intent.getExtras().get("res");
            // Only a response whose rescode is 201 is used; anything else leaves the shown list
            // and users unchanged.
            if (userListRes != null && userListRes.getRescode() == 201) {
                // The received list is copied into a new ArrayList, and this copy is both stored
                // and given to the adapter.
                users=new ArrayList<>(userListRes.getInfosList());
                Log.d("mHighLevelListReceiver:", " size " + users.size());
                HighLevelAdapter highLevelAdapter = (HighLevelAdapter) recyclerView.getAdapter();
                highLevelAdapter.setUsers(users);
            }
        }
    };
    @Override
    public void onDestroy(){
        super.onDestroy();
        //当退出时，将对应的用户信息缓存从缓存中删除
        if(users!=null && users.size()>0){
            for(Protocol.UserInfo user:users){
                // The user's own info is always kept.
                if(user.getUid()!=HiloLiveApplication.getInstance().selfUserInfo.getUid()){
                    if(!HiloLiveApplication.getInstance().isAnchor){
                        // A viewer also keeps the info of the broadcaster given by playInfo; an
                        // anchor drops every other user in the list.
                        if(user.getUid()!=HiloLiveApplication.getInstance().playInfo.getUid()){
                            HiloLiveApplication.getInstance().removeUserInfo(user.getUid());
                        }
                    } else {
                        HiloLiveApplication.getInstance().removeUserInfo(user.getUid());
                    }
                }
            }
        }
    }
}
