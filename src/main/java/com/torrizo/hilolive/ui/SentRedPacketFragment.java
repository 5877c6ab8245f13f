/*
 * Shows the red packets the user has sent: a header with avatar, total value and count above a
 * list of entries. onStart registers a local receiver for GET_RED_PACKET_HIS_SEND, and onResume
 * then requests the history. Each reply replaces the list, updates the header and toggles between
 * the list and an empty image, and onStop unregisters the receiver.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.adapter.RedPacketSendAdapter;
import com.torrizo.hilolive.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**单个红包列表Fragment*/
public class SentRedPacketFragment extends Fragment {

    ImageView avatarView;
    TextView sendValueView;
    TextView sendNumView;
    //rv_send
    RecyclerView recyclerView;
    /**
     * Passed by reference to the adapter and refilled in place on each reply, so
     * notifyDataSetChanged is enough to show new entries.
     */
    List<Protocol.RedPacketInfoUsers> packets = new ArrayList<>();
    RedPacketSendAdapter adapter;
    ImageView emptyImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hongbao_out, container, false);
        // Kept local; only its child views are stored as fields, and the adapter holds the layout
        // itself.
        View headerLayout = inflater.inflate(R.layout.hongbao_send_header, container, false);
        emptyImage = (ImageView) view.findViewById(R.id.iv_no_data);
        avatarView = (ImageView) headerLayout.findViewById(R.id.iv_avatar);
        sendValueView = (TextView) headerLayout.findViewById(R.id.tv_send_value);
        sendNumView = (TextView) headerLayout.findViewById(R.id.tv_send_num);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_send);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(manager);
        adapter = new RedPacketSendAdapter(getActivity(), packets);
        recyclerView.setAdapter(adapter);

        adapter.setHeader(headerLayout);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The avatar is loaded only for a non-empty small URL; otherwise the header layout's image
        // stays.
        if (!HiloLiveApplication.getInstance().selfUserInfo.getSmallurl().isEmpty()) {
            AppUtils.loadAvatar(getActivity(), avatarView, HiloLiveApplication.getInstance().selfUserInfo.getSmallurl(), R.mipmap.img_hongbao_face);
        }
        if (HiloLiveApplication.getInstance().getOrConnectChannel() != null) {
            // Passes 2, where the received-packet list passes 1; with no channel nothing is sent
            // and old data stays on screen.
            HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildRedPacketHistoryRequest(2), false);
            Log.d("RedPacketHistory", "onResume:发红包请求 ");
        }
    }


    private BroadcastReceiver redPacketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects the response under the "res" extra; a broadcast with no extras makes
            // getExtras return null and this line throw.
            Protocol.CUserRedPacketHisRes resBean = (Protocol.CUserRedPacketHisRes) intent.getExtras().get("res");
            Log.d("RedPacketHistory", "onReceive: 发的红包"+resBean.toString());
            sendValueView.setText(AppUtils.formatNumber(resBean.getAllpkvalue()));
            // The count is wrapped in fixed text here, unlike the received list, which shows the
            // bare number.
            sendNumView.setText("发出红包" + resBean.getAllpknum() + "个");

            List<Protocol.RedPacketInfoUsers> pkinfousersList = resBean.getPkinfousersList();
            // Clearing first makes each reply replace the entries rather than append to them.
            packets.clear();
            for (Protocol.RedPacketInfoUsers info : pkinfousersList
                    ) {
                packets.add(info);
            }

            // INVISIBLE keeps the list's layout space while the empty image is shown.
            if (packets.size() == 0) {
                recyclerView.setVisibility(View.INVISIBLE);
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.INVISIBLE);
            }
            adapter.notifyDataSetChanged();
        }

    };

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_RED_PACKET_HIS_SEND");
        // Registered before onResume sends the request, so its reply can be received; removed
        // again in onStop.
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(redPacketReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(redPacketReceiver);
    }
}
