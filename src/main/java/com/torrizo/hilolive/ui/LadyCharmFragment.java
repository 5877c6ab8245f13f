/*
 * Shows one income value in a text view and keeps it in step with the shared application state. On
 * resume it seeds the text from selfUserInfo when isAnchor is set, or else from playInfo's
 * embedded user info. It then registers a local receiver for "MESSAGE_ARRIVE_ACTION", which
 * onPause removes again. Each arriving CUserMessageNotify that matches the current room and
 * carries a different incomevalue updates both the text and the cached protobuf, rebuilt through a
 * builder because protobuf messages are immutable. gameMsgReceiver applies the same write-back for
 * GameMsgNotify messages of type 4.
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
import android.widget.TextView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol.CPlayInfo;
import com.torrizo.hilolive.protocol.Protocol.CUserMessageNotify;
import com.torrizo.hilolive.protocol.Protocol.GameMsgNotify;
import com.torrizo.hilolive.protocol.Protocol.UserInfo;

public class LadyCharmFragment extends Fragment {
    private static final String logTag = LadyCharmFragment.class.getSimpleName();
    /**
     * Holds the shown number as text; the receivers parse it back with Long.parseLong, so it must
     * hold digits or be blank.
     */
    TextView valueText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        View root = inflater.inflate(R.layout.fragment_ladycharm, container, false);
        valueText = (TextView) root.findViewById(R.id.lady_charm_value);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isAnchor picks selfUserInfo; otherwise playInfo is used only when it is non-null and has
        // info, so the text can stay blank, and a blank text makes userMessageReceiver ignore
        // every message.
        if (HiloLiveApplication.getInstance().isAnchor) {
            long value = HiloLiveApplication.getInstance().selfUserInfo.getIncomevalue();
            valueText.setText(String.valueOf(value));
        } else {
            CPlayInfo info = HiloLiveApplication.getInstance().playInfo;
            if (info != null && info.hasInfo()) {
                long value = info.getInfo().getIncomevalue();
                valueText.setText(String.valueOf(value));
            }
        }
        // Registering here and unregistering in onPause pairs each registration with one removal,
        // so updates arrive only while the fragment is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MESSAGE_ARRIVE_ACTION");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).registerReceiver(userMessageReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).unregisterReceiver(userMessageReceiver);
    }

    /**
     * Applies an incoming income value only if the text already holds a number, the message type
     * is not 5 or 7, the uid is non-zero, the room matches and the value is non-negative and
     * different.
     */
    private BroadcastReceiver userMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //验证房间消息是否属于该房间
            CUserMessageNotify message = (CUserMessageNotify) intent.getExtras().get("res");
            if (message.getAnchorinfo() != null) {
                String txt = valueText.getText().toString();
                // no current value to compare against yet
                if (txt != null && txt.trim().equals("")) {
                    return;
                }

                // Types 7 and 5 are skipped here just as in LadyHeaderFragment.updateOnlineCount.
                if (message.getMsgtype() == 7 || message.getMsgtype() == 5) {
                    return;
                }
                UserInfo anchorInfo = message.getAnchorinfo();
                // A uid of 0 means the message carries no usable user, so it is ignored.
                if (anchorInfo.getUid() != 0) {
                    long charmV = anchorInfo.getIncomevalue();
                    // currV and charmV are both longs, so the comparison below is exact.
                    long currV = Long.parseLong(valueText.getText().toString());

                    if (HiloLiveApplication.getInstance().isAnchor) {
                        UserInfo info = HiloLiveApplication.getInstance().selfUserInfo;
                        // For a VIP the room id is matched against currentRoomId; the other branch
                        // matches it against playInfo's room id.
                        if (message.getRoomid() == HiloLiveApplication.getInstance().currentRoomId) {
                            // Example: the text shows 120 and charmV is 150, so the text becomes
                            // "150" and selfUserInfo is rebuilt with incomevalue 150; a second
                            // message with 150 then changes nothing.
                            if (charmV >= 0 && charmV != currV) {
                                valueText.setText(String.valueOf(charmV));
                                // Copies the cached user, replaces only incomevalue and stores the
                                // result back on the application so other screens read the new
                                // value.
                                UserInfo.Builder builder = UserInfo.newBuilder(info);
                                builder.setIncomevalue(charmV);
                                Log.d("facebookissue", "LadyCharmFragment");
                                HiloLiveApplication.getInstance().selfUserInfo = builder.build();
                            }
                        }
                    } else {
                        CPlayInfo playInfo = HiloLiveApplication.getInstance().playInfo;
                        // In this mode the room is matched against playInfo's own room id.
                        if (message.getRoomid() == playInfo.getRoomId()) {
                            if (charmV >= 0 && charmV != currV) {
                                valueText.setText(String.valueOf(charmV));
                                // Nested rebuild: a copy of playInfo's user gets the new
                                // incomevalue and is set into a copy of playInfo, which then
                                // replaces the application's playInfo.
                                CPlayInfo.Builder builder = CPlayInfo.newBuilder(playInfo);
                                UserInfo.Builder u;
                                u = UserInfo.newBuilder(playInfo.getInfo());
                                u.setIncomevalue(charmV);
                                builder.setInfo(u);
                                HiloLiveApplication.getInstance().playInfo = builder.build();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles only message type 4 and, unlike userMessageReceiver, does no room check, no
     * comparison with the shown text and no parse of it.
     */
    private BroadcastReceiver gameMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GameMsgNotify notify = (GameMsgNotify) intent.getExtras().get("res");
            if (notify.getMsgtype() == 4) {
                long value = notify.getIncomevalue();
                // Zero and negative values are ignored, so a value of 0 never overwrites the
                // display here.
                if(value > 0) {
                    valueText.setText(String.valueOf(value));
                    if (HiloLiveApplication.getInstance().isAnchor) {
                        UserInfo.Builder b = UserInfo.newBuilder(HiloLiveApplication.getInstance().selfUserInfo);
                        b.setIncomevalue(value);
                        Log.d("facebookissue", "LadyCharmFragment");
                        HiloLiveApplication.getInstance().selfUserInfo = b.build();
                    } else {
                        CPlayInfo info = HiloLiveApplication.getInstance().playInfo;
                        CPlayInfo.Builder b = CPlayInfo.newBuilder(info);
                        UserInfo.Builder u = UserInfo.newBuilder(info.getInfo());
                        u.setIncomevalue(value);
                        b.setInfo(u);
                        HiloLiveApplication.getInstance().playInfo = b.build();
                    }
                }
            }
        }
    };
}
