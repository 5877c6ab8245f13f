/*
 * Runs the client end of a Netty channel that carries decoded protobuf messages. When a channel
 * becomes active it sends one login or register message chosen from fields of the
 * HiloLiveApplication singleton. channelRead then dispatches each inbound message by its type,
 * writes results into that singleton and hands payloads to screens as LocalBroadcastManager
 * intents. Login takes two hops: the register-login reply stores uid, cookie and config,
 * broadcasts the link server address and closes the channel, and a later activation with that
 * non-zero uid sends the link login instead. Outgoing requests wait in the application's
 * cachedMessages under uid_seqid keys, which most reply branches release and userEventTriggered
 * resends up to two times on writer-idle events. Those same idle events also send pings, and they
 * reset the connection once 20 seconds pass without any inbound message.
 */
package com.torrizo.hilolive.protocol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.protocol.Protocol.*;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.request.MessageIdResolver;
import com.torrizo.hilolive.dao.UserDailyTasksDao;
import com.torrizo.hilolive.databean.ChipRequest;
import com.torrizo.hilolive.databean.UserDailyTasks;
import com.torrizo.hilolive.ui.BaseActivity;
import com.torrizo.hilolive.ui.BoardState;
import com.torrizo.hilolive.ui.LiveListFragment;
import com.torrizo.hilolive.utils.NetUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * One instance serves one channel, since the class is not marked sharable. Its own fields hold
 * per-connection ping timing. Login identity, the request cache and all UI-facing state live on
 * the HiloLiveApplication singleton, which every callback reads and writes from the channel's
 * event-loop thread.
 */
public class ProtobufClientHandler extends ChannelInboundHandlerAdapter
{
    private static final String TAG = "ProtobufClientHandler";
    /**
     * Cleared on every inbound message and again on a 201 ping reply. The reset decision in
     * userEventTriggered is made from mLastPingAckTime, not from this flag.
     */
    private boolean pinging=false;
    /**
     * Time in milliseconds of the most recent inbound message of any type. It starts at
     * construction, so the 20-second check in userEventTriggered counts from handler creation
     * until the first message arrives. Example: last message at 100000 ms; a writer-idle event at
     * 119000 ms sends a ping (119000 < 120000), while an event at 120000 ms triggers the reset.
     */
    private long mLastPingAckTime = System.currentTimeMillis();
    /**
     * new Timer() starts its background thread at once. handlerRemoved cancels it, so its lifetime
     * ends when this handler leaves the pipeline.
     */
    Timer timer = new Timer();

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG,"channelRegistered:");
        super.channelRegistered(ctx);
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG,"channelUnregistered:");
        super.channelUnregistered(ctx);
        HiloLiveApplication.getInstance().socketChannel=null;
        HiloLiveApplication.getInstance().connected=false;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx)  {
        Log.d(TAG,"channelActive");
        HiloLiveApplication app=HiloLiveApplication.getInstance();
        // connected is true while a channel is up; channelInactive clears it.
        app.connected = true;
        // A known uid (selfUid != 0) reuses the saved push token and session cookie. This takes
        // precedence over loginType unless connType is 1.
        if(app.selfUid != 0 && 1 != app.connType)
        {
            // sessionKey and selfUid are read as they stand. Both are written by the
            // register-login branch of channelRead, which stores the reply's cookie and uid in
            // them.
            ctx.writeAndFlush(MessageBuilder.getInstance().buildLinkdLoginMessage(app.selfUid,app.pushToken,app.sessionKey));
        }
        else if(HiloLiveApplication.getInstance().loginType==4)
        {
            // The loginType checks run in the order 4, 3, 1, 5, 6. Each of these messages is built
            // with no arguments from this handler.
            ctx.writeAndFlush(MessageBuilder.getInstance().buildQqLoginMessage());
        }
        else if(HiloLiveApplication.getInstance().loginType==3)
        {
            ctx.writeAndFlush(MessageBuilder.getInstance().buildWeixinLoginMessage());
        }
        else if(HiloLiveApplication.getInstance().loginType==1)
        {
            ctx.writeAndFlush(MessageBuilder.getInstance().buildFacebookLoginMessage());
        }
        else if(HiloLiveApplication.getInstance().loginType==5)
        {
            ctx.writeAndFlush(MessageBuilder.getInstance().buildWeiboLoginMessage());
        }
        else if (HiloLiveApplication.getInstance().loginType==6)
        {
            ctx.writeAndFlush(MessageBuilder.getInstance().buildSmsRegisterLoginMessage());
        }
        else
        {
            // Any loginType other than 1, 3, 4, 5 or 6 falls back to the plain register message.
            ctx.writeAndFlush(MessageBuilder.getInstance().buildRegisterMessage());
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG,"channelInactive:");
        super.channelInactive(ctx);
        HiloLiveApplication.getInstance().socketChannel=null;
        HiloLiveApplication.getInstance().connected=false;

    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object obj)  {
        try
        {
            // Any message, not only a ping reply, counts as a sign the connection is alive. It
            // pushes back the 20-second reset in userEventTriggered.
            mLastPingAckTime = System.currentTimeMillis();
            pinging = false;
            // Reply to the register or third-party login sent by channelActive. It stores the
            // upgrade offer, server config and identity, saves the token, then broadcasts the link
            // server address and closes this channel.
            if (obj instanceof CUserRegisterLoginRes) {
                CUserRegisterLoginRes res = (CUserRegisterLoginRes) obj;
                Log.i("ProtobufClientHandler", "version code=" + res.getVersionup().getVersion());
                if (res.getVersionup() != null) {
                    int forceUpdate = res.getVersionup().getForce();
                    String apkDownloadUrl = res.getVersionup().getDownurl();
                    Log.e(TAG, "apk download url=" + apkDownloadUrl);
                    // A null or empty download URL leaves upgradeMode and the other upgrade fields
                    // at whatever values they held before. A reply without an offer therefore does
                    // not clear an earlier one.
                    if (apkDownloadUrl != null && !apkDownloadUrl.equals("")) {
                        // The description arrives as bytes and is decoded as UTF-8 text. The force
                        // flag read above comes from the same versionup message.
                        HiloLiveApplication.getInstance().upgradeDescription = res.getVersionup().getDescription().toStringUtf8();
                        // upgradeMode is 1 when force is 1 and 2 for any other value. apkDownloadUrl and
                        // upgradeDescription are set only when a non-empty download URL is present.
                        if (!(forceUpdate == 1)) {
                            HiloLiveApplication.getInstance().upgradeMode = 2;

                            Log.i("ProtobufClientHandler", "选择更新版本");

                        } else {
                            HiloLiveApplication.getInstance().upgradeMode = 1;
                            Log.i("ProtobufClientHandler", "强制更新版本");

                        }
                        HiloLiveApplication.getInstance().apkDownloadUrl = apkDownloadUrl;
                    }
                }
                // These fields are copied whatever the upgrade outcome. constConfig keeps the
                // whole config message, while the five URLs are also copied into their own fields.
                HiloLiveApplication.getInstance().closeGame = res.getClosegame();
                HiloLiveApplication.getInstance().questionUrl = res.getConfig().getQuestionurl();
                HiloLiveApplication.getInstance().protocolUrl = res.getConfig().getProtocolurl();
                HiloLiveApplication.getInstance().userCodeUrl = res.getConfig().getUsercodeurl();
                HiloLiveApplication.getInstance().aboutUrl = res.getConfig().getAbouturl();
                HiloLiveApplication.getInstance().payUrl = res.getConfig().getPayurl();
                HiloLiveApplication.getInstance().constConfig = res.getConfig();
                HiloLiveApplication.getInstance().appId = res.getAppId();
                // A non-zero selfUid changes later behaviour. The next channelActive sends the
                // link login with it, and userEventTriggered begins sending pings.
                HiloLiveApplication.getInstance().selfUid = res.getUid();
                // The cookie stored here is what channelActive passes to buildLinkdLoginMessage on
                // the next connection.
                HiloLiveApplication.getInstance().sessionKey = res.getCookie();
                HiloLiveApplication.getInstance().selfUserInfo = res.getUinfo();
                HiloLiveApplication.getInstance().loginDays = res.getLogindays();
                Log.d(TAG, "channelRead: 登录时cookie oncreate");
                // imageCache receives appId, cookie, uid and logindays as strings built by
                // concatenation. It receives mInfo as the UserInfo message object itself, so
                // readers get different value types depending on the key.
                HiloLiveApplication.getInstance().imageCache.put("appId", "" + HiloLiveApplication.getInstance().appId);
                // The cookie is stored through its toString() text, the same conversion the
                // CREATE_LINKD_CONNECTION intent uses below, so both places hold identical text.
                HiloLiveApplication.getInstance().imageCache.put("cookie", "" + HiloLiveApplication.getInstance().sessionKey.toString());
                HiloLiveApplication.getInstance().imageCache.put("uid", "" + HiloLiveApplication.getInstance().selfUid);
                HiloLiveApplication.getInstance().imageCache.put("mInfo", res.getUinfo());
                HiloLiveApplication.getInstance().imageCache.put("logindays", "" + res.getLogindays());

                // The token is persisted and loginTask updated only when the token is non-empty.
                // commit() writes synchronously before continuing.
                if (res.getToken() != null && !res.getToken().isEmpty()) {
                    HiloLiveApplication.getInstance().loginTask = res.getLogintask();
                    // Saved under key smsToken in the private UserLoginInfo preferences, so it
                    // survives restarts. An empty token leaves both the stored value and loginTask
                    // untouched.
                    SharedPreferences.Editor sp = HiloLiveApplication.getInstance().getSharedPreferences("UserLoginInfo", Context.MODE_PRIVATE).edit();
                    sp.putString("smsToken", res.getToken());
                    sp.commit();
                }
                // Unlike the saved preference, loginToken always mirrors this reply. It may
                // therefore be empty while the preference still holds an earlier token.
                HiloLiveApplication.getInstance().loginToken = res.getToken();

                // The first entry is the link server to connect to, and the second, if present, is
                // kept as backupLinkdIp/backupLinkdPort. Which entry counts as first follows the map's
                // iteration order.
                Map<Integer, Integer> ipToPort = res.getLinkdsMap();
                Iterator<Integer> iterator = ipToPort.keySet().iterator();
                // Each key is an IPv4 address packed into an int and each value is its port.
                // Example: entries A→8000 then B→8001 in iteration order make the target
                // intToIp(A):8000 and the backup intToIp(B):8001; a third or later entry is never
                // read. An empty map makes next() throw NoSuchElementException, which the outer
                // catch swallows, so neither the broadcast nor the close happens.
                int ip1 = iterator.next();
                int port1 = ipToPort.get(ip1);
                String address = "";
                int port = 0;
                // With a single entry, backupLinkdIp stays "" and backupLinkdPort stays 0.
                if (iterator.hasNext()) {
                    int ip2 = iterator.next();
                    port = ipToPort.get(ip2);
                    address = NetUtils.intToIp(ip2);
                }
                HiloLiveApplication.getInstance().backupLinkdIp = address;
                HiloLiveApplication.getInstance().backupLinkdPort = port;
                String linkIP = NetUtils.intToIp(ip1);
                // Receivers get the link server ip and port, the cookie as its toString text, the
                // uid and the user info message. This handler does not open that connection
                // itself.
                Intent loginRet = new Intent("CREATE_LINKD_CONNECTION");
                loginRet.putExtra("ip", linkIP);
                loginRet.putExtra("cookie", res.getCookie().toString());
                loginRet.putExtra("port", port1);
                loginRet.putExtra("uid", res.getUid());
                loginRet.putExtra("userInfo", res.getUinfo());
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(loginRet);
                // Closing triggers channelInactive and channelUnregistered, which reset connected
                // and socketChannel. The return keeps the later checks from running on this
                // message.
                ctx.channel().close();//完成lbs后关闭连接
                return;
            }

            if (obj instanceof CUserPingRes) {
                // The top of channelRead has already refreshed the ack time for every message, so
                // a non-201 ping reply still counts as activity. A 201 code only repeats the same
                // two updates.
                CUserPingRes res = (CUserPingRes) obj;
                int rescode = res.getRescode();
                if (201 == rescode) {
                    mLastPingAckTime = System.currentTimeMillis();
                    pinging = false;
                }
                return;
            }

            if (obj instanceof CUserLinkdLoginRes) {//User linkd login Response
                // On 201 the connecting flag decides what follows. When it is true, the flag is
                // cleared and no broadcast goes out; otherwise LOGIN_SUCCESS_ACTION is sent. Any
                // other result code produces nothing.
                CUserLinkdLoginRes res = (CUserLinkdLoginRes) obj;
                if (201 == res.getResCode()) {
                    if (HiloLiveApplication.getInstance().connecting == true) {
                        HiloLiveApplication.getInstance().connecting = false;
                    } else {
                        Intent broIntent = new Intent("LOGIN_SUCCESS_ACTION");
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(broIntent);
                    }
                }
                return;
            }

            if (obj instanceof RoomGameDataInitRes) {
                //拿到主播列表以及预告广播
                RoomGameDataInitRes res = (RoomGameDataInitRes) obj;

                Intent intent = new Intent("ANCHOR_LIVE_DATA");
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                // Request keys join uid and seqid with an underscore, e.g. uid 1001 and seqid 7
                // give 1001_7. removeCachedMessage is the same call userEventTriggered uses to
                // drop cachedMessages entries whose retries are used up, so releasing the key here
                // follows the same path. The branches below build the key the same way, reading
                // seqid or seqId as each message names it.
                String key = res.getUid() + "_" + res.getSeqid();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
                return;
            }

            if (obj instanceof CSearchUserInfoRes) {
                CSearchUserInfoRes res = (CSearchUserInfoRes) obj;
                // Search results are broadcast whatever their result code. Any filtering happens
                // in the receiver of GET_SEARCH_LIST.
                Intent intent = new Intent("GET_SEARCH_LIST");
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                String key = res.getUid() + "_" + res.getSeqid();
                HiloLiveApplication.getInstance().removeCachedMessage(key);

                return;
            }

            if (obj instanceof CUserRecommendRes) {
                CUserRecommendRes res = (CUserRecommendRes) obj;
                Intent intent = new Intent("GET_RECOMMEND_LIST_ACTION");
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                // Recommend replies name their sequence getter seqId, but the key still follows
                // the uid_seqid format.
                String key = res.getUid() + "_" + res.getSeqId();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
                return;
            }

            if (obj instanceof CGetLiveListRes) {
                CGetLiveListRes res = (CGetLiveListRes) obj;
                // The list type picks the action, which is the name of a LiveListFragment.ListType
                // constant. Type 1 goes to WATCH, 2 to HOT, and 0 or any other value to RECOMMEND,
                // so each list receives only replies of its own type.
                int type = res.getType();
                if (type == 1) {
                    Intent intent = new Intent(LiveListFragment.ListType.WATCH.toString());
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                } else if (type == 2) {
                    Intent intent = new Intent(LiveListFragment.ListType.HOT.toString());
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(LiveListFragment.ListType.RECOMMEND.toString());
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }
                String key = res.getUid() + "_" + res.getSeqId();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
                return;
            }

            if (obj instanceof CLivePushRes) {
                //开始推流
                CLivePushRes res = (CLivePushRes) obj;
                // The room id is kept in currentRoomId. CLivePushNotifyRes below uses it to request
                // the room user list, so a push reply must arrive before notifications for that
                // room.
                HiloLiveApplication.getInstance().currentRoomId = res.getRoomid();
                // The reply travels under the extra key livePushRes rather than res. Receivers of
                // StartVideoAction must read that name.
                Intent intent = new Intent("StartVideoAction");
                intent.putExtra("livePushRes", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                String key = res.getUid() + "_" + res.getSeqId();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
                return;
            }

            if (obj instanceof CLivePushNotifyRes) {
                CLivePushNotifyRes res = (CLivePushNotifyRes) obj;
                // Only status 4 raises PUSH_END. Every notification, whatever its status, also
                // sends a room user list request for currentRoomId, written on the application's
                // socketChannel rather than on ctx.
                if (res.getPushstatus() == 4) {

                    Intent intent = new Intent("PUSH_END");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }
                HiloLiveApplication.getInstance().socketChannel.writeAndFlush(MessageBuilder.getInstance().buildRoomUserListMessage(HiloLiveApplication.getInstance().currentRoomId));

                String key = res.getUid() + "_" + res.getSeqId();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
                return;
            }

            if (obj instanceof CUserLoginRoomRes) {
                CUserLoginRoomRes res = (CUserLoginRoomRes) obj;
                //进入房间成功/失败
                Intent intent = new Intent("LOGIN_ROOM_ACTION");
                intent.putExtra("LoginRoomRes", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                String key = res.getUid() + "_" + res.getSeqid();
                HiloLiveApplication.getInstance().removeCachedMessage(key);

                if (201 == res.getRescode()) {
                }
                Log.d(TAG, "CUserLoginRoomRes");
                return;
            }

            if (obj instanceof CUserLogoutRoomRes) {
                CUserLogoutRoomRes res = (CUserLogoutRoomRes) obj;

                // Leaving a room produces no broadcast. Only the request key is released, whatever
                // the result code.
                if (201 == res.getRescode()) {
                }
                String key = res.getUid() + "_" + res.getSeqid();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
                return;
            }

            if (obj instanceof CGetRoomUserListRes) {
                CGetRoomUserListRes res = (CGetRoomUserListRes) obj;
                // Only a 201 list reaches GET_HIGH_LEVEL_USER_LIST. The key is released for every
                // code, so a failed list request leaves nothing for userEventTriggered to resend.
                if (201 == res.getRescode()) {
                    Intent intent = new Intent("GET_HIGH_LEVEL_USER_LIST");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }
                String key = res.getUid() + "_" + res.getSeqid();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
                return;
            }
            if (obj instanceof CUserMessageSendRes) {
                //消息返回
                CUserMessageSendRes res = (CUserMessageSendRes) obj;
                Log.d("shouhu", "channelRead: " + res.toString());


                // Type 11 is broadcast for every result code, before the code is looked at. Types
                // 10 and 4 are acted on only for 201 and 301 respectively; other combinations
                // produce no broadcast.
                if (res.getMsgtype() == 11) {
                    Intent intent = new Intent("SEND_RED_PACKET_RESULT");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }

                if (201 == res.getRescode()) {
                    if (res.getMsgtype() == 10) {
                        //守护结果
                        Log.d("shouhu", "channelRead:守护结果 " + res.toString());
                        Intent intent = new Intent("USER_WATCHED");
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    }
                } else if (301 == res.getRescode() && res.getMsgtype() == 4) {
                    //送礼失败
                    Log.d(TAG, "送礼失败推送");
                    if (HiloLiveApplication.getInstance().selfUid == res.getUid()) {
                        // Protobuf messages are immutable, so the balance changes by rebuilding
                        // selfUserInfo with the reply's diamond value. That value is an absolute
                        // total, not a difference, and BALANCE_CHANGE tells screens to reread it.
                        // A 301 for someone else's uid changes nothing.
                        HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(res.getDiamond()).build();
                        Intent intent = new Intent("BALANCE_CHANGE");
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    }


                }

                String key = res.getUid() + "_" + res.getSeqid();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
            }

            //接收到世界聊天消息
            if (obj instanceof CUserMessageNotify) {
                // Exactly one MESSAGE_ARRIVE_ACTION is sent per notify, whatever the type, always
                // carrying res and roomId. messageType is left unset for type 12, for unknown
                // types, and for type 10 when protect is not 1.
                Intent intent = new Intent("MESSAGE_ARRIVE_ACTION");
                // Built before the type checks, so each branch below only adds extras to it. The
                // nickname comes from the sender info, decoded as UTF-8.
                CUserMessageNotify res = (CUserMessageNotify) obj;
                String nickName = res.getInfo().getNickname().toStringUtf8();
                if (res.getMsgtype() == 0) // 聊天消息
                {
                    // new String(byte[]) decodes with the platform default charset, which is UTF-8
                    // on Android. The body is prefixed with the nickname and a colon, e.g.
                    // nickname abc and body hi give abc:hi.
                    String message = nickName + ":" + new String(res.getMsginfo().toByteArray());

                    intent.putExtra("messageType", 0);
                    // 发送聊天消息广播消息
                    intent.putExtra("message", message);
                } else if (10 == res.getMsgtype()) {
                    //守护消息
                    if (res.getInfo().getProtect() == 1) {
                        String message = res.getMsginfo().toStringUtf8();
                        intent.putExtra("messageType", 10);
                        intent.putExtra("message", message);
                    }
                } else if (1 == res.getMsgtype()) { //弹幕消息
                    // Types 1 and 10 forward the UTF-8 body as it is, without the nickname prefix
                    // used for type 0.
                    String message = res.getMsginfo().toStringUtf8();
                    Log.e("devlog", "message_chattanmu:" + message.toString());
                    intent.putExtra("messageType", 1);
                    intent.putExtra("message", message);
                } else if (2 == res.getMsgtype()) {
                    // Types 2 and 3 send the nickname followed by a fixed English suffix, rather
                    // than the message body.
                    intent.putExtra("messageType", 2);
                    String message = nickName + " login room!";
                    intent.putExtra("message", message);
                } else if (12 == res.getMsgtype()) {
                    Log.i("gamelog", "channelRead:官方提示 " + res.getMsginfo().toStringUtf8());

                } else if (4 == res.getMsgtype()) {
                    //送礼消息
                    intent.putExtra("messageType", 4);
                    // A gift notice carries an empty message. Receivers read the details from the
                    // res extra added at the end.
                    intent.putExtra("message", "");
                } else if (2 == res.getMsgtype()) {
                    //主播进/退房间
                    intent.putExtra("messageType", 2);
                    String message = nickName + " login room!";
                    intent.putExtra("message", message);
                } else if (3 == res.getMsgtype()) {
                    intent.putExtra("messageType", 3);
                    //主播userInfo 推过来
                    String message = nickName + " login room!";
                    intent.putExtra("message", message);
                    // Type 3 also announces the sender as a room member. USER_ADD carries the
                    // sender's UserInfo and is sent before MESSAGE_ARRIVE_ACTION.
                    Protocol.UserInfo info = res.getInfo();
                    Intent intentEnterRoom = new Intent("USER_ADD");
                    intentEnterRoom.putExtra("info", info);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intentEnterRoom);
                } else if (6 == res.getMsgtype()) {
                    Log.d("look here", "room_follow " + res.getFromuid() + " anchor uid " + res.getAnchorinfo().getUid());
                    // A follow notice changes state only when playInfo is set and the follower is
                    // this user. The played user's cached relation 2 then becomes 3, and any other
                    // value becomes 1. Example: cached relation 0 becomes 1, and relation 2
                    // becomes 3.
                    if (HiloLiveApplication.getInstance().playInfo != null && res.getFromuid() == HiloLiveApplication.getInstance().selfUserInfo.getUid()) {
                        int playedUid = HiloLiveApplication.getInstance().playInfo.getUid();
                        // userInfoById is looked up by the played uid. A miss skips the update,
                        // the MESSAGE_FOLLOW_ACTION broadcast and the messageType 6 extra, though
                        // MESSAGE_ARRIVE_ACTION still goes out.
                        Protocol.UserInfo oldInfo = HiloLiveApplication.getInstance().userInfoById.get(playedUid);
                        if (oldInfo != null) {
                            int relation = oldInfo.getRelation();
                            intent.putExtra("messageType", 6);
                            Protocol.UserInfo newInfo;
                            if (2 == relation)
                                newInfo = oldInfo.toBuilder().setRelation(3).build();
                            else
                                newInfo = oldInfo.toBuilder().setRelation(1).build();
                            // cacheUserInfo stores the rebuilt copy; the old immutable message
                            // object is left as it was.
                            HiloLiveApplication.getInstance().cacheUserInfo(newInfo);
                            Intent intentSub = new Intent("MESSAGE_FOLLOW_ACTION");
                            LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intentSub);
                        }
                    }
                } else if (8 == res.getMsgtype()) {
                    //用户退出房间
                    intent.putExtra("messageType", 8);
                    // USER_REMOVE names the departing user by fromuid. It is sent before the
                    // general MESSAGE_ARRIVE_ACTION.
                    Intent intentEnterRoom = new Intent("USER_REMOVE");
                    intentEnterRoom.putExtra("uid", res.getFromuid());
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intentEnterRoom);
                }


                intent.putExtra("res", res);
                intent.putExtra("roomId", res.getRoomid());

                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                return;
            }

            if (obj instanceof CGetFollowUserRes) {
                //获取关注用户List
                CGetFollowUserRes res = (CGetFollowUserRes) obj;
                // Follow lists are broadcast unconditionally, and their key is released whatever
                // the result code.
                Intent intent = new Intent("GET_FOLLOW_USER_ACTION");
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                String key = res.getUid() + "_" + res.getSeqid();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
                return;
            }
            if (obj instanceof CUserImMsgSendRes) {
                //用户私聊返回
                CUserImMsgSendRes res = (CUserImMsgSendRes) obj;
                Log.i("devlog", "CUserImMsgSendRes=" + res.toString());
                // Private-message results and the two IM branches below are forwarded as they are.
                // No request key is released for them.
                Intent intent = new Intent("SEND_MSG_ACTION");
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                return;
            }

            if (obj instanceof UserImMsgNotify) {
                UserImMsgNotify res = (UserImMsgNotify) obj;
                Intent intent = new Intent("RECEIVE_MSG_ACTION");
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                // After the message is forwarded, the balance in selfUserInfo is overwritten with
                // the diamond value from the user info in the notify. BALANCE_CHANGE then
                // announces the new value.
                if (res.getUserinfo() != null) {
                    HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(res.getUserinfo().getDiamond()).build();
                    Intent intent2 = new Intent("BALANCE_CHANGE");
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent2);
                }

                return;
            }

            if (obj instanceof CUserImMsgRes) {
                CUserImMsgRes res = (CUserImMsgRes) obj;

                // Unread messages go straight to GET_UNREAD_MSG_ACTION, and this handler keeps no
                // state from them.
                Intent intent = new Intent("GET_UNREAD_MSG_ACTION");
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                return;
            }


            if (obj instanceof CGetUserInfoRes) {
                // loggedIn and inRoom pick one of three paths. Logged in and in a room: every
                // returned info is cached and the relations are sent in reply order, e.g. infos
                // for uids 7 and 9 with relations 1 and 0 give [1, 0]. Logged in but not in a
                // room: the whole reply goes to GET_USERINFO_HOMEPAGE. Not logged in: the first
                // info becomes selfUserInfo.
                CGetUserInfoRes res = (CGetUserInfoRes) obj;
                if (HiloLiveApplication.getInstance().loggedIn) {

                    if (HiloLiveApplication.getInstance().inRoom) {
                        Log.e("rrt", "1");
                        List<UserInfo> tmp = res.getInfosList();
                        ArrayList<Integer> relations = new ArrayList<Integer>();

                        for (int i = 0; i < tmp.size(); i++)
                            relations.add(tmp.get(i).getRelation());
                        HiloLiveApplication.getInstance().cacheUserInfos(tmp);
                        Intent intent = new Intent("GET_FOLLOW_RELATION");
                        intent.putIntegerArrayListExtra("relations", relations);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    } else {
                        Log.e("rrt", "3");
                        //获取用户信息成功后更新
                        Intent intent = new Intent("GET_USERINFO_HOMEPAGE");
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    }


                } else {

                    // Before login, the first entry is taken as this user's own info. An empty
                    // list makes getInfos(0) throw, and the outer catch drops the message before
                    // any broadcast or key release.
                    HiloLiveApplication.getInstance().selfUserInfo = res.getInfos(0);
                    if (res.getInfos(0) != null)
                        HiloLiveApplication.getInstance().cacheUserInfo(res.getInfos(0));
                    // isLocked suppresses exactly one GET_USER_INFO_ACTION, because it is cleared
                    // right afterwards. BALANCE_CHANGE goes out either way.
                    if (!HiloLiveApplication.getInstance().isLocked) {
                        Intent intent = new Intent("GET_USER_INFO_ACTION");
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    }

                    Intent intent2 = new Intent("BALANCE_CHANGE");
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent2);
                    HiloLiveApplication.getInstance().isLocked = false;
                }

                String key = res.getUid() + "_" + res.getSeqId();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
                return;
            }

            if (obj instanceof CUpdateUserInfoRes) {
                CUpdateUserInfoRes res = (CUpdateUserInfoRes) obj;
                String key = res.getUid() + "_" + res.getSeqId();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
                // After an update, the user's info is requested again, and that reply comes back
                // through the CGetUserInfoRes branch. The request is sent only when
                // getOrConnectChannel returns a channel, while UPDATE_USER_INFO is broadcast in
                // every case.
                List<Integer> uids = new ArrayList<Integer>();
                uids.add(res.getUid());
                if (HiloLiveApplication.getInstance().getOrConnectChannel() != null)
                    HiloLiveApplication.getInstance().sendMessage(MessageBuilder.getInstance().buildUserInfoRequestMessage(uids), true);
                Intent intent = new Intent("UPDATE_USER_INFO");
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                return;
            }

            if (obj instanceof CUserGameOpRes) {
                //暂停/取消暂停 用户游戏
                CUserGameOpRes res = (CUserGameOpRes) obj;
                // Game operations are matched by the bare int seqid in pendingMessages, not by the
                // uid_seqid string. A reply with no pending entry is ignored completely, including
                // the key release.
                int key = res.getSeqid();
                if (HiloLiveApplication.getInstance().pendingMessages.containsKey(key)) {
                    // The pending entry is removed before the result code is checked, so the same
                    // seqid cannot match twice. A stored object of another type would throw
                    // ClassCastException into the outer catch.
                    CUserGameOpReq req = (CUserGameOpReq) HiloLiveApplication.getInstance().pendingMessages.get(key);
                    HiloLiveApplication.getInstance().pendingMessages.remove(key);
                    if (201 == res.getRescode()) {
                        // gameOpen becomes true when the acknowledged request had optype 1 or
                        // 3, and false for any other optype.
                        HiloLiveApplication.getInstance().gameOpen = 1 == req.getOptype() || 3 == req.getOptype();
                        // GAME_STAUTS_CHANGE is sent only for 201. Other codes leave gameOpen as
                        // it was.
                        Intent intent = new Intent("GAME_STAUTS_CHANGE");
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    }

                    String k = res.getUid() + "_" + res.getSeqid();
                    HiloLiveApplication.getInstance().removeCachedMessage(k);
                }
                return;
            }

            if (obj instanceof CUserChipInRes) {
                //用户加注
                CUserChipInRes res = (CUserChipInRes) obj;
                // The message type selects banker, bet or red-packet handling. Any other type does
                // nothing except release the key.
                if (res.getMsgtype() == 2)//上下庄
                {
                    // The banker broadcast is chosen by currentGameId. Values other than 1 and 4
                    // produce no broadcast, but the cached request is still cleared.
                    if (1 == HiloLiveApplication.getInstance().currentGameId) {
                        Intent intent = new Intent("UP_DOWN_BANKER");
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    } else if (4 == HiloLiveApplication.getInstance().currentGameId) {
                        Intent intent = new Intent("COW_UP_DOWN_BANKER");
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    }
                } else if (res.getMsgtype() == 1)//加注
                {
                    if (201 == res.getRescode()) {
                        Intent intent = new Intent("UPDATE_MY_HILO_CHIP_INFO");
                        // The bet amount and area come from chipRequests under the reply's seqid;
                        // the entry is read but not removed here. When no entry exists, req is
                        // null, the getter throws, and the outer catch skips both the broadcast
                        // and the key release.
                        ChipRequest req = HiloLiveApplication.getInstance().chipRequests.get(res.getSeqid());
                        intent.putExtra("chip_value", req.getChipValue());
                        intent.putExtra("chip_area", req.getChipArea());
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    } else                        //错误信息如 钻石不足
                    {
                        // Any non-201 code, such as a shortage of diamonds, is reported as
                        // CHIP_FAILED. It carries the same bet amount and area as a successful bet
                        // would.
                        Intent intent = new Intent("CHIP_FAILED");
                        ChipRequest req = HiloLiveApplication.getInstance().chipRequests.get(res.getSeqid());
                        intent.putExtra("chip_value", req.getChipValue());
                        intent.putExtra("chip_area", req.getChipArea());
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    }
                } else if (res.getMsgtype() == 3) {
                    // Red-packet grab results are forwarded whatever their result code.
                    Log.e("gameloghb", "channelRead:收到抢红包结果" + res.toString());
                    Intent intent = new Intent("ROB_RED_PACKER_RESULT");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }

                String key = res.getUid() + "_" + res.getSeqid();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
                return;
            }

            if (obj instanceof GameMsgNotify) {

                // HILO游戏开始与结束标示
                GameMsgNotify res = (GameMsgNotify) obj;
                Log.d("gamelog233", "channelRead:protocol " + res.getMsgtype());

                if (1 == res.getMsgtype()
                        || 2 == res.getMsgtype()
                        || 9 == res.getMsgtype()) {
                    // 牌局开始 点击加注
                    Intent intent = new Intent("GAME_START_ACTION");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                }
                // roundRunning becomes true on types 1 and 5 and false on type 6. Types 2, 4 and
                // any others leave it unchanged.
                if (1 == res.getMsgtype()) {
                    HiloLiveApplication.getInstance().roundRunning = true;
                } else if (4 == res.getMsgtype()) {
                    //游戏结果
                } else if (6 == res.getMsgtype()) {
                    //停止下注
                    HiloLiveApplication.getInstance().roundRunning = false;
                } else if (5 == res.getMsgtype()) {
                    //主动请求 监听游戏开始、结束状态变化
                    //延迟100ms
                    try {
                        // The sleep runs on the thread that delivers this read, so that thread
                        // handles nothing else for 100 ms. If the sleep is interrupted, the trace
                        // is printed and roundRunning is still set.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    HiloLiveApplication.getInstance().roundRunning = true;
                } else if (2 == res.getMsgtype()) {
                    //倒计时响
                }

                // Game ids 1, 2 and 4 each have their own action. Any other id gets no game
                // notification, though the start broadcast above may already have gone out.
                if (1 == res.getGameid()) {
                    Intent intent = new Intent("GAME_MESSAGE_NOTIFY");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                } else if (2 == res.getGameid()) {
                    Intent intent = new Intent("GAME_MESSAGE_HILO_NOTIFY");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                } else if (4 == res.getGameid()) {
                    Intent intent = new Intent("COW_GAME_MESSAGE_NOTIFY");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }
                return;
            }

            if (obj instanceof CGameResultRecodRes) {
                //获取HILO开奖纪录
                CGameResultRecodRes res = (CGameResultRecodRes) obj;
                // For types 1 and 2, currentGameId picks the action, and a game id other than 1 or
                // 4 sends nothing. Any other type goes to GAME_HIS whatever the game.
                if (res.getMsgtype() == 1)//庄列表
                {
                    if (1 == HiloLiveApplication.getInstance().currentGameId) {
                        Intent intent = new Intent("BANKER_HISTORY");
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    } else if (4 == HiloLiveApplication.getInstance().currentGameId) {
                        Intent intent = new Intent("COW_BANKER_HISTORY");
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    }

                } else if (res.getMsgtype() == 2)//上庄列表
                {
                    if (4 == HiloLiveApplication.getInstance().currentGameId) {
                        Intent intent = new Intent("COW_BANKER_UP_LIST");
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    } else if (1 == HiloLiveApplication.getInstance().currentGameId) {
                        Intent intent = new Intent("UP_BANKER_LIST");
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent("GAME_HIS");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }

                return;
            }

            if (obj instanceof CUserPreRechargeRes) {
                CUserPreRechargeRes res = (CUserPreRechargeRes) obj;
                // Only a 201 pre-recharge reaches START_TO_CHARGE. Other codes are dropped without
                // any broadcast.
                if (201 == res.getRescode()) {
                    Intent intent = new Intent("START_TO_CHARGE");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }

                return;
            }

            if (obj instanceof CUserRechargeOverRes) {
                CUserRechargeOverRes res = (CUserRechargeOverRes) obj;

                // The key is released before the result is checked. The balance is overwritten
                // only for 201 with a positive total, so a total of 0 leaves it as it was.
                String key = res.getUid() + "_" + res.getSeqid();
                HiloLiveApplication.getInstance().removeCachedMessage(key);

                if (res.getRescode() == 201 &&
                        res.getDiamondtotal() > 0) {
                    //已刷新完用户信息
                    HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(res.getDiamondtotal()).build();
                    Intent intent2 = new Intent("BALANCE_CHANGE");
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent2);
                }

                return;
            }

            if (obj instanceof CUserGetBoardRes) {
                CUserGetBoardRes res = (CUserGetBoardRes) obj;
                Log.d("Broad", "CUserGetBoardRes");
                // The action name appends board type and date type as decimal digits, e.g. board
                // type 1 and date type 2 give GET_BOARD_RES12. Each receiver registers for its own
                // combination.
                Intent intent = new Intent("GET_BOARD_RES" + res.getBoardtype() + res.getDatetype());
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                return;
            }

            if (obj instanceof CUserContributeListRes) {

                Log.d("devlog", "CUserContributeListRes");
                CUserContributeListRes res = (CUserContributeListRes) obj;

                // Contribution lists get no suffix; all of them go to GET_BOARD_MSG.
                Intent intent = new Intent("GET_BOARD_MSG");
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                return;
            }

            /**
             * 红包详情
             */
            if (obj instanceof CUserRedPacketDetailRes) {

                CUserRedPacketDetailRes res = (CUserRedPacketDetailRes) obj;
                Log.d("gamelog235", "channelRead: 红包详情" + res.toString());
                // Red-packet details reach GET_HB_DETAIL only for 201.
                if (201 == res.getRescode()) {
                    Intent intent = new Intent("GET_HB_DETAIL");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }
                return;
            }

            /**
             * 红包记录回调
             */
            if (obj instanceof CUserRedPacketHisRes) {
                CUserRedPacketHisRes res = (CUserRedPacketHisRes) obj;
                Log.d("gamelog235", "channelRead: 红包记录" + res.toString());
                // History type 1 goes to the receive action and type 2 to the send action. A
                // non-201 code or any other type is ignored.
                if (201 == res.getRescode()) {
                    if (res.getMsgtype() == 1) {
                        Intent intent = new Intent("GET_RED_PACKET_HIS_RECEIVE");
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    } else if (res.getMsgtype() == 2) {
                        Intent intent = new Intent("GET_RED_PACKET_HIS_SEND");
                        intent.putExtra("res", res);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    }
                }
                return;
            }

            if (obj instanceof CUserRechargeHisRes) {
                CUserRechargeHisRes res = (CUserRechargeHisRes) obj;
                // Recharge and gift histories are forwarded whatever their result code.
                Intent intent = new Intent("GET_CHARGE_HIS");
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                return;
            }


            if (obj instanceof CUserSendGiftHisRes) {
                CUserSendGiftHisRes res = (CUserSendGiftHisRes) obj;
                Intent intent = new Intent("GET_GIFT_HIS");
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                return;

            }

            if (obj instanceof CUserMaxWinRes) {
                CUserMaxWinRes res = (CUserMaxWinRes) obj;
                // Max-win results are forwarded only on 201, as are the product list and photo
                // change replies below.
                if (201 == res.getRescode()) {

                    Intent intent = new Intent("GET_MAX_WIN_ACTIOIN");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }

                return;
            }

            if (obj instanceof CUserRechargeListRes) {
                CUserRechargeListRes res = (CUserRechargeListRes) obj;

                if (201 == res.getRescode()) {

                    Intent intent = new Intent("GET_PAY_PRODUCT_ACTION");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }

                return;
            }

            if (obj instanceof CUserTaskSendRes) {
                // The key is released before the result is checked. On 201 the balance is
                // overwritten with totalvalue unless it is 0, today's task row is marked complete,
                // and the task id decides which extra broadcast follows.
                CUserTaskSendRes res = (CUserTaskSendRes) obj;
                String key = res.getUid() + "_" + res.getSeqid();
                HiloLiveApplication.getInstance().removeCachedMessage(key);
                if (201 == res.getRescode()) {
                    if (res.getTotalvalue() != 0)
                        HiloLiveApplication.getInstance().selfUserInfo = HiloLiveApplication.getInstance().selfUserInfo.toBuilder().setDiamond(res.getTotalvalue()).build();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date taskDate = new Date();
                    Date curDate = new Date();
                    try {
                        // Formatting now as yyyy-MM-dd and parsing it back gives local midnight
                        // today, e.g. 14:30 on some day becomes 00:00 of that day. Its millisecond
                        // value is what lastUpdateDate is compared with below. If parsing failed,
                        // taskDate would stay the current instant.
                        taskDate = sdf.parse(sdf.format(curDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The task id comes from taskIdBySeq under the reply's seqid. If it was never
                    // stored, the query finds no row and the ids checked below do not match.
                    String taskId = HiloLiveApplication.getInstance().taskIdBySeq.get(res.getSeqid());
                    // unique() returns null when no row has this date, uid and task id. greenDAO
                    // throws if several rows match, and the outer catch would absorb that.
                    UserDailyTasks task = HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().queryBuilder().
                            where(UserDailyTasksDao.Properties.lastUpdateDate.eq(taskDate.getTime()),
                                    UserDailyTasksDao.Properties.uid.eq(res.getUid()),
                                    UserDailyTasksDao.Properties.taskId.eq(taskId)).unique();
                    if (task != null) {
                        task.setCompleted(1);
                        task.setCompletedDate(new Date().getTime());
                        Log.d("look here", "taskId" + taskId + "uid" + task.getUid() + " process " + task.getProgress());
                        // insertOrReplace writes the row back with completed 1 and the completion
                        // time, and then CHECK_TASK is broadcast.
                        HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(task);
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(new Intent("CHECK_TASK"));
                    }
                    Intent intent2 = new Intent("BALANCE_CHANGE");
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent2);
                    // Ids T0001 to T0006, the same ids updateTaskInfo writes for room tasks, end
                    // in TIMER_TASK_COMPLETED. T0000 ends in LoginTaskComplete. Any other id,
                    // including null, sends neither.
                    if ("T0001".equals(taskId) || "T0002".equals(taskId) || "T0003".equals(taskId) || "T0004".equals(taskId) || "T0005".equals(taskId) || "T0006".equals(taskId)) {
                        Intent intent = new Intent("TIMER_TASK_COMPLETED");
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    } else if ("T0000".equals(taskId)) {
                        Intent intent = new Intent("LoginTaskComplete");
                        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    }
                }
                return;
            }

            if (obj instanceof CUserFollowRes) {
                CUserFollowRes res = (CUserFollowRes) obj;
                Log.d("CUserFollowRes", "in CUserFollowRes");
                if (201 == res.getRescode()) {
                    Log.d("CUserFollowRes", "CUserFollowRes Success");
                    // The relation and fan count of the currently played user are changed here
                    // only on the inVideoActivity && !isAnchor path. 1 drops to 0 and 3 drops to 2, each with
                    // one fan fewer.
                    if (HiloLiveApplication.getInstance().inVideoActivity && !HiloLiveApplication.getInstance().isAnchor
                            && HiloLiveApplication.getInstance().playInfo.getInfo().getUid() == res.getTouid()) {
                        Log.d("CUserFollowRes", "The Same");
                        int relation = HiloLiveApplication.getInstance().playInfo.getInfo().getRelation();
                        int fans = HiloLiveApplication.getInstance().playInfo.getInfo().getFansnum();
                        if (1 == relation) {
                            // --fans decrements before use, so 10 fans become 9. A relation other
                            // than 1 or 3 leaves playInfo untouched.
                            UserInfo newInfo = HiloLiveApplication.getInstance().playInfo.getInfo().toBuilder().setRelation(0).setFansnum(--fans).build();
                            HiloLiveApplication.getInstance().playInfo = HiloLiveApplication.getInstance().playInfo.toBuilder().setInfo(newInfo).build();
                        } else if (3 == relation) {
                            UserInfo newInfo = HiloLiveApplication.getInstance().playInfo.getInfo().toBuilder().setRelation(2).setFansnum(--fans).build();
                            HiloLiveApplication.getInstance().playInfo = HiloLiveApplication.getInstance().playInfo.toBuilder().setInfo(newInfo).build();
                        }
                    }
                    // The cached copy of the target user (when there is one) takes the new
                    // relation and fan count.
                    UserInfo oldInfo = HiloLiveApplication.getInstance().userInfoById.get(res.getTouid());
                    if (oldInfo != null) {
                    // The count is adjusted from the cached value, not taken from the server.
                    // Example: cached fans 10 with reply relation 3 give 11 and relation 3; reply
                    // relation 0 or 2 gives 9.
                    int fans = oldInfo.getFansnum();
                    if (res.getRelation() == 1 || res.getRelation() == 3) {
                        fans++;
                    } else {
                        fans--;
                    }
                    UserInfo newInfo = oldInfo.toBuilder().setRelation(res.getRelation()).setFansnum(fans).build();
                    HiloLiveApplication.getInstance().cacheUserInfo(newInfo);
                    }
                }
                // These three broadcasts go out for every follow reply, successful or not.
                // START_GET_USER_ACTION and CHAT_MESSAGE_FOLLOW_ACTION also carry the reply
                // itself.
                Intent intent = new Intent("MESSAGE_FOLLOW_ACTION");
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                Log.d("CUserFollowRes", "send");
                Intent intent1 = new Intent("START_GET_USER_ACTION");
                intent1.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent1);
                Intent intent3 = new Intent("CHAT_MESSAGE_FOLLOW_ACTION");
                intent3.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent3);
                return;
            }

            if (obj instanceof CGetNoticeRes) {
                CGetNoticeRes res = (CGetNoticeRes) obj;
                // Notices are forwarded with no result-code check.
                Intent intent = new Intent("NOTICE_CHANGED1");
                intent.putExtra("res", res);
                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

                return;
            }

            if (obj instanceof CUserRoomPingRes) {
                CUserRoomPingRes res = (CUserRoomPingRes) obj;
                // A 201 room ping records lastSyncTime, separate from the link ping timer
                // refreshed at the top of channelRead. No return follows, so the later checks run
                // and do not match.
                if (201 == res.getRescode()) {
                    HiloLiveApplication.getInstance().lastSyncTime = System.currentTimeMillis();
                    Log.d("look here", "room ping res " + HiloLiveApplication.getInstance().lastSyncTime);
                }

            }

            if (obj instanceof CUserModifyPhotoRes) {
                CUserModifyPhotoRes res = (CUserModifyPhotoRes) obj;
                if (201 == res.getRescode()) {
                    Intent intent = new Intent("MODIFY_PHOTO");
                    intent.putExtra("res", res);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                }
                return;
            }
            //接受到系统公告
            if (obj instanceof CSystemNotify) {
                CSystemNotify res = (CSystemNotify) obj;
                Intent intent = new Intent(BaseActivity.systemNoticeAction);

                // The notice text is decoded as UTF-8 and sent under sysinfo, using the action
                // name defined on BaseActivity.
                intent.putExtra("sysinfo", res.getSysinfo().toStringUtf8());

                LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                return;

            }

            //接受到下线通知
            if (obj instanceof CUserLogoutNotify) {
                CUserLogoutNotify res = (CUserLogoutNotify) obj;
                // Only a logout aimed at this user's uid raises the logout action. A notice for
                // another uid falls through to the end of the method with no effect.
                if (res.getUid() == HiloLiveApplication.getInstance().selfUserInfo.getUid()) {
                    Intent intent = new Intent(BaseActivity.logoutNoticeAction);
                    LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);
                    return;
                }
            }
        }
        catch (Throwable t)
        {
            // Errors from any branch end here: the trace is printed, the message is lost, and the
            // channel stays open.
            t.printStackTrace();
        }
    }

    /**
     * Turns the task flags of a register-login reply into UserDailyTasks rows. Each row gets uid
     * and task id, then either completed 1 or a progress value, and is written with
     * insertOrReplace. Flags follow1, share1, game1, game3, game10, game20, gift1, gift3 and
     * gift10 equal to 1 mark T0007 to T0015 completed, in that order. No date fields are set on
     * these rows.
     */
    private void updateTaskInfo(CUserRegisterLoginRes res) {
        Protocol.TaskInfo taskInfo = res.getTask();
        if (taskInfo.getFollow1() == 1) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0007");
            userDailyTasks.setCompleted(1);
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
        }
        if (taskInfo.getShare1() == 1) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0008");
            userDailyTasks.setCompleted(1);
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
        }
        if (taskInfo.getGame1() == 1) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0009");
            userDailyTasks.setCompleted(1);
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
        }
        if (taskInfo.getGame3() == 1) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0010");
            userDailyTasks.setCompleted(1);
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
        }
        if (taskInfo.getGame10() == 1) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0011");
            userDailyTasks.setCompleted(1);
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
        }
        if (taskInfo.getGame20() == 1) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0012");
            userDailyTasks.setCompleted(1);
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
        }
        // Game progress depends on gametask. 1 or 2 writes it to T0010, T0011 and T0012. Other
        // values below 10 write it to T0011 and T0012. 10 to 19 writes only T0012, and 20 and
        // above writes nothing. Example: gametask 5 writes progress 5 to T0011 and T0012.
        if (taskInfo.getGametask() >= 1 && taskInfo.getGametask() < 3) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0010");
            userDailyTasks.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
            UserDailyTasks userDailyTasks1 = new UserDailyTasks();
            userDailyTasks1.setUid(res.getUid());
            userDailyTasks1.setTaskId("T0011");
            userDailyTasks1.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks1);
            UserDailyTasks userDailyTasks2 = new UserDailyTasks();
            userDailyTasks2.setUid(res.getUid());
            userDailyTasks2.setTaskId("T0012");
            userDailyTasks2.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks2);
        } else if (taskInfo.getGametask() < 10) {
            UserDailyTasks userDailyTasks1 = new UserDailyTasks();
            userDailyTasks1.setUid(res.getUid());
            userDailyTasks1.setTaskId("T0011");
            userDailyTasks1.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks1);
            UserDailyTasks userDailyTasks2 = new UserDailyTasks();
            userDailyTasks2.setUid(res.getUid());
            userDailyTasks2.setTaskId("T0012");
            userDailyTasks2.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks2);
        } else if (taskInfo.getGametask() < 20) {
            UserDailyTasks userDailyTasks2 = new UserDailyTasks();
            userDailyTasks2.setUid(res.getUid());
            userDailyTasks2.setTaskId("T0012");
            userDailyTasks2.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks2);
        }

        if (taskInfo.getGift1() == 1) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0013");
            userDailyTasks.setCompleted(1);
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
        }
        if (taskInfo.getGift3() == 1) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0014");
            userDailyTasks.setCompleted(1);
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
        }
        if (taskInfo.getGift10() == 1) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0015");
            userDailyTasks.setCompleted(1);
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
        }
        if (taskInfo.getGifttask() >= 1 && taskInfo.getGametask() < 3) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0014");
            userDailyTasks.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
            UserDailyTasks userDailyTasks1 = new UserDailyTasks();
            userDailyTasks1.setUid(res.getUid());
            userDailyTasks1.setTaskId("T0015");
            userDailyTasks1.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks1);
        } else if (taskInfo.getGifttask() < 10) {
            UserDailyTasks userDailyTasks1 = new UserDailyTasks();
            userDailyTasks1.setUid(res.getUid());
            userDailyTasks1.setTaskId("T0015");
            userDailyTasks1.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks1);
        }

        // Room progress writes T0001 up to T000N, where N is roomtask from 1 to 6. Example:
        // roomtask 3 writes T0001, T0002 and T0003, while 0 or any value above 6 writes nothing.
        if (taskInfo.getRoomtask() == 1) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0001");
            userDailyTasks.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
        } else if (taskInfo.getRoomtask() == 2) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0001");
            userDailyTasks.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
            UserDailyTasks userDailyTasks1 = new UserDailyTasks();
            userDailyTasks1.setUid(res.getUid());
            userDailyTasks1.setTaskId("T0002");
            userDailyTasks1.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks1);
        } else if (taskInfo.getRoomtask() == 3) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0001");
            userDailyTasks.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
            UserDailyTasks userDailyTasks1 = new UserDailyTasks();
            userDailyTasks1.setUid(res.getUid());
            userDailyTasks1.setTaskId("T0002");
            userDailyTasks1.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks1);
            UserDailyTasks userDailyTasks2 = new UserDailyTasks();
            userDailyTasks2.setUid(res.getUid());
            userDailyTasks2.setTaskId("T0003");
            userDailyTasks2.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks2);
        } else if (taskInfo.getRoomtask() == 4) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0001");
            userDailyTasks.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
            UserDailyTasks userDailyTasks1 = new UserDailyTasks();
            userDailyTasks1.setUid(res.getUid());
            userDailyTasks1.setTaskId("T0002");
            userDailyTasks1.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks1);
            UserDailyTasks userDailyTasks2 = new UserDailyTasks();
            userDailyTasks2.setUid(res.getUid());
            userDailyTasks2.setTaskId("T0003");
            userDailyTasks2.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks2);
            UserDailyTasks userDailyTasks3 = new UserDailyTasks();
            userDailyTasks3.setUid(res.getUid());
            userDailyTasks3.setTaskId("T0004");
            userDailyTasks3.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks3);
        } else if (taskInfo.getRoomtask() == 5) {
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0001");
            userDailyTasks.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
            UserDailyTasks userDailyTasks1 = new UserDailyTasks();
            userDailyTasks1.setUid(res.getUid());
            userDailyTasks1.setTaskId("T0002");
            userDailyTasks1.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks1);
            UserDailyTasks userDailyTasks2 = new UserDailyTasks();
            userDailyTasks2.setUid(res.getUid());
            userDailyTasks2.setTaskId("T0003");
            userDailyTasks2.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks2);
            UserDailyTasks userDailyTasks3 = new UserDailyTasks();
            userDailyTasks3.setUid(res.getUid());
            userDailyTasks3.setTaskId("T0004");
            userDailyTasks3.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks3);
            UserDailyTasks userDailyTasks4 = new UserDailyTasks();
            userDailyTasks4.setUid(res.getUid());
            userDailyTasks4.setTaskId("T0005");
            userDailyTasks4.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks4);
        } else if (taskInfo.getRoomtask() == 6) {
            // roomtask 6 writes all six room task ids, the same set channelRead treats as timer
            // tasks.
            UserDailyTasks userDailyTasks = new UserDailyTasks();
            userDailyTasks.setUid(res.getUid());
            userDailyTasks.setTaskId("T0001");
            userDailyTasks.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks);
            UserDailyTasks userDailyTasks1 = new UserDailyTasks();
            userDailyTasks1.setUid(res.getUid());
            userDailyTasks1.setTaskId("T0002");
            userDailyTasks1.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks1);
            UserDailyTasks userDailyTasks2 = new UserDailyTasks();
            userDailyTasks2.setUid(res.getUid());
            userDailyTasks2.setTaskId("T0003");
            userDailyTasks2.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks2);
            UserDailyTasks userDailyTasks3 = new UserDailyTasks();
            userDailyTasks3.setUid(res.getUid());
            userDailyTasks3.setTaskId("T0004");
            userDailyTasks3.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks3);
            UserDailyTasks userDailyTasks4 = new UserDailyTasks();
            userDailyTasks4.setUid(res.getUid());
            userDailyTasks4.setTaskId("T0005");
            userDailyTasks4.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks4);
            UserDailyTasks userDailyTasks5 = new UserDailyTasks();
            userDailyTasks5.setUid(res.getUid());
            userDailyTasks5.setTaskId("T0006");
            userDailyTasks5.setProgress(taskInfo.getGametask());
            HiloLiveApplication.getInstance().daoSession.getUserDailyTasksDao().insertOrReplace(userDailyTasks5);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
    {
        Log.e(TAG,"exceptionCaught:"+cause.getLocalizedMessage());
        Intent intent = new Intent("CONNECT_SERVICE_FAIL");
        LocalBroadcastManager.getInstance(HiloLiveApplication.getInstance()).sendBroadcast(intent);

        // 连接服务器失败

        cause.printStackTrace();
        ctx.close();
        // connected is cleared here at once, without waiting for channelInactive.
        HiloLiveApplication.getInstance().connected = false;
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        Log.d(TAG,"userEventTriggered");
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent)evt;
            switch (event.state())  {
                // Only WRITER_IDLE is handled. Reader-idle and all-idle events reach the default
                // branch and do nothing here.
                case WRITER_IDLE:
                    // no writes during the idle period: resend unacknowledged messages and ping to keep the connection alive
                    List<String> toBeDeleted = new ArrayList<String>();
                    for (Map.Entry<String, BoardState> entry:HiloLiveApplication.getInstance().cachedMessages.entrySet()) {
                        // Each cached BoardState serves as a retry record. getLastUpdate is the
                        // send time, getOffset the retry count and getResponse the message to
                        // resend, while board type and date type are logged as uid and seqid.
                        BoardState state = entry.getValue();
                        // Nothing here updates the timestamp, so once 3000 ms have passed an entry
                        // is resent on each qualifying writer-idle event until its count reaches
                        // 2. Example: sent at t=0, idle events at 3500 and 7000 resend it with
                        // counts 1 and 2, and the next qualifying event drops it.
                        if (java.lang.System.currentTimeMillis() >= state.getLastUpdate() + 3000) { // 3S for ACK
                            if (state.getOffset() < 2) { // retry count
                                // Resends go out on ctx, the channel being checked, not through
                                // the application's sendMessage.
                                ctx.writeAndFlush(state.getResponse());
                                state.setOffset(state.getOffset() + 1);
                                // setValue writes back the same object, whose count has already
                                // been changed.
                                entry.setValue(state);
                                // MessageIdResolver maps the message to its numeric id for the log
                                // line only.
                                int msgType = MessageIdResolver.getMessageId(state.getResponse());
                                Log.d("look here","retry msg send uid"+state.getBoardType()+" seqid "+state.getDateType()+ "retry times" + state.getOffset() + " msgtype "+msgType);

                            } else {
                                toBeDeleted.add(entry.getKey());
                            }
                        }
                    }
                    // Keys whose two resends are used up go through removeCachedMessage, so no
                    // further resend is tried for them.
                    for (int i=0;i<toBeDeleted.size();i++) {
                        HiloLiveApplication.getInstance().removeCachedMessage(toBeDeleted.get(i));
                    }

                    // Pinging starts only after a login response has set selfUid to a non-zero
                    // uid.
                    if (HiloLiveApplication.getInstance().selfUid != 0) {
                        // Reset happens when 20000 ms pass without any inbound message, or when
                        // socketChannel is shut down or inactive. Example: last message at 10000
                        // ms, an event at 31000 ms resets since 31000 >= 30000; an event at 25000
                        // ms sends a ping instead.
                        if(java.lang.System.currentTimeMillis() >= mLastPingAckTime+ 20000 || HiloLiveApplication.getInstance().socketChannel.isShutdown() || !HiloLiveApplication.getInstance().socketChannel.isActive())
                        {
                            ctx.close();
                            HiloLiveApplication.getInstance().connected = false;
                            Log.d("PINGING","RESET");
                            // After ctx is closed, disconnect() is called on the application as
                            // well. channelInactive also runs for the closed channel.
                            HiloLiveApplication.getInstance().disconnect();
                        }
                        else {
                            // The ping carries selfUid. Its reply, like any inbound message,
                            // refreshes mLastPingAckTime.
                            ctx.writeAndFlush(MessageBuilder.getInstance().buildPingMessage(HiloLiveApplication.getInstance().selfUid));
                            Log.d("PINGING","send ping to server----------");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.userEventTriggered(ctx, evt);
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG,"channelReadComplete");
        super.channelReadComplete(ctx);
    }

    @Override
    public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
        // Log-only as well; writability changes trigger no change in sending here.
        Log.d(TAG,"channelWritabilityChanged");
        super.channelWritabilityChanged(ctx);
    }

    @Override
    public boolean isSharable() {
        Log.d(TAG,"isSharable:");
        return super.isSharable();
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG,"handlerAdded:");
        super.handlerAdded(ctx);
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        Log.d(TAG,"handlerRemoved:");
        // Cancelling stops the timer's thread, and a cancelled Timer accepts no further tasks.
        timer.cancel();
        super.handlerRemoved(ctx);
    }

}
