/*
 * Turns in-memory application state and caller arguments into protobuf request messages for the
 * server, one method per request kind, each returning a built MessageLite. Every method creates a
 * fresh generated builder and fills a seqid and the fields its request needs. Most read uid, appid
 * and profile data from the HiloLiveApplication singleton. The register and login builders all
 * fill the same CUserRegisterLogin type, and buildLinkdLoginMessage follows them by choosing its
 * shaPasswd from the stored loginType. A few builders also record side data in application maps
 * keyed by the seqid they just drew (pendingMessages, chipRequests, productIdBySeq, taskIdBySeq),
 * so the seqid is what later links a request to that data.
 */
package com.torrizo.hilolive.request;

import android.os.Build;
import android.util.Log;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.database.Counter;
import com.torrizo.hilolive.databean.ChipRequest;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.utils.AppUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A singleton that turns application state into protobuf request messages. Most builders read uid
 * from selfUid and appid from appId at the moment they are called, so those values must be set
 * before use. Each call that draws from Counter consumes one sequence number. Generated protobuf
 * setters throw NullPointerException on null, so any string field read from the application must
 * be non-null when its builder runs.
 */
public class MessageBuilder {

    /**
     * Initialization-on-demand holder: instance is created when this nested class is first
     * initialized, which happens on the first getInstance call. The JVM runs class initialization
     * once, so all callers share one MessageBuilder without explicit locking. MessageBuilder has
     * no fields of its own; all varying input comes from arguments, HiloLiveApplication and
     * Counter.
     */
    private static class SingletonHolder {
        private static MessageBuilder instance = new MessageBuilder();
    }

    public static MessageBuilder getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Register login with a fixed login type of 2. It sends no token, so when loginType is 2 the
     * later buildLinkdLoginMessage takes its shaPasswd from the token argument rather than from a
     * stored field. Unlike most other login builders it sends no lng or lat, and it uses the
     * device model as the nickname.
     */
    public MessageLite buildRegisterMessage() {
        Protocol.CUserRegisterLogin.Builder loginBuilder = Protocol.CUserRegisterLogin.newBuilder();
        // The drawn value is kept in a local so the logged number is exactly the seqid placed in
        // the message.
        int count = Counter.getInstance().increment();
        Log.d("buildRegister", count + "");
        Log.d("buildRegister", HiloLiveApplication.getInstance().deviceId + "");
        loginBuilder.setSeqid(count);
        loginBuilder.setLogintype(2);
        loginBuilder.setDeviceId(HiloLiveApplication.getInstance().deviceId);
        // The same deviceId value fills both the device id and the imei field, so deviceId must be
        // non-null before this runs.
        loginBuilder.setImei(HiloLiveApplication.getInstance().deviceId);

        loginBuilder.setOsversion(HiloLiveApplication.getInstance().osVersion);
        loginBuilder.setAppId("com.torrizo.hilolive");
        loginBuilder.setPackagename("com.torrizo.hilolive");
        loginBuilder.setClientVersion(21);
        loginBuilder.setSystem(1);
        // The channel string from AppUtils is parsed to an int: "1001" becomes 1001, while an
        // empty or non-numeric string throws NumberFormatException and no message is built. The
        // QQ, SMS and Weixin builders parse it the same way.
        loginBuilder.setChannel(Integer.parseInt(AppUtils.getUmengChannel(HiloLiveApplication.getInstance())));
        // Build.MODEL is copied as UTF-8 bytes, so the nickname field here carries the device
        // model rather than a user name.
        loginBuilder.setNickname(ByteString.copyFromUtf8(Build.MODEL));
        return loginBuilder.build();

    }

    /**
     * Login type 1. Its token is facebookUserId, which buildLinkdLoginMessage also sends when loginType
     * is 1.
     */
    public MessageLite buildFacebookLoginMessage() {
        Protocol.CUserRegisterLogin.Builder loginBuilder = Protocol.CUserRegisterLogin.newBuilder();
        // Draws its seqid first, like every login builder here, so a failure in a later setter
        // still consumes a sequence number.
        loginBuilder.setSeqid(Counter.getInstance().increment());
        loginBuilder.setLogintype(1);
        loginBuilder.setDeviceId(HiloLiveApplication.getInstance().deviceId);
        Log.d("FaceBook", "login token set");
        loginBuilder.setToken(HiloLiveApplication.getInstance().facebookUserId);
        // The nickname field carries the facebookName value as UTF-8 bytes.
        loginBuilder.setNickname(ByteString.copyFromUtf8(HiloLiveApplication.getInstance().facebookName));
        // Unlike buildQqLoginMessage, buildWeiboLoginMessage and buildWeixinLoginMessage, this
        // builder sends no lng, lat or channel, and its nickname is not passed through
        // AppUtils.truncateText.
        loginBuilder.setOsversion(HiloLiveApplication.getInstance().osVersion);
        // The appId and packagename literals, client version 21 and system 1 repeat in every
        // register and login builder, and buildUpdateOsInfoMessage also sends version 21, so a
        // change to any of them has to be made in each place.
        loginBuilder.setAppId("com.torrizo.hilolive");
        loginBuilder.setPackagename("com.torrizo.hilolive");
        loginBuilder.setClientVersion(21);
        loginBuilder.setSystem(1);
        return loginBuilder.build();
    }

    /**
     * The login type comes from loginType rather than a constant. The token is qqOpenId, matching
     * the loginType 4 branch of buildLinkdLoginMessage.
     */
    public MessageLite buildQqLoginMessage() {
        Protocol.CUserRegisterLogin.Builder loginBuilder = Protocol.CUserRegisterLogin.newBuilder();
        loginBuilder.setSeqid(Counter.getInstance().increment());
        // Taking the type from loginType means the value sent here is the same one
        // buildLinkdLoginMessage later switches on, provided loginType is not changed between the
        // two calls.
        loginBuilder.setLogintype(HiloLiveApplication.getInstance().loginType);
        loginBuilder.setDeviceId(HiloLiveApplication.getInstance().deviceId);
        loginBuilder.setToken(HiloLiveApplication.getInstance().qqOpenId);
        // Longitude and latitude go out as stored in the application, with no range check here.
        loginBuilder.setLng(HiloLiveApplication.getInstance().longitude);
        loginBuilder.setLat(HiloLiveApplication.getInstance().latitude);
        // The nickname is shortened by AppUtils.truncateText before being encoded as UTF-8 bytes.
        loginBuilder.setNickname(ByteString.copyFromUtf8(AppUtils.truncateText(HiloLiveApplication.getInstance().qqNickName)));
        loginBuilder.setOsversion(HiloLiveApplication.getInstance().osVersion);
        loginBuilder.setAppId("com.torrizo.hilolive");
        loginBuilder.setPackagename("com.torrizo.hilolive");
        loginBuilder.setClientVersion(21);
        // Same channel parse as buildRegisterMessage; a non-numeric channel string throws
        // NumberFormatException here.
        loginBuilder.setChannel(Integer.parseInt(AppUtils.getUmengChannel(HiloLiveApplication.getInstance())));
        loginBuilder.setSystem(1);
        return loginBuilder.build();
    }

    /**
     * The token is weiboUid, matching the loginType 5 branch of buildLinkdLoginMessage.
     */
    public MessageLite buildWeiboLoginMessage() {
        Protocol.CUserRegisterLogin.Builder loginBuilder = Protocol.CUserRegisterLogin.newBuilder();
        loginBuilder.setSeqid(Counter.getInstance().increment());
        // Like the QQ builder, the type comes from loginType; unlike it, no channel is sent.
        loginBuilder.setLogintype(HiloLiveApplication.getInstance().loginType);
        loginBuilder.setDeviceId(HiloLiveApplication.getInstance().deviceId);
        loginBuilder.setToken(HiloLiveApplication.getInstance().weiboUid);
        loginBuilder.setLng(HiloLiveApplication.getInstance().longitude);
        loginBuilder.setLat(HiloLiveApplication.getInstance().latitude);
        // The weiboNickName is shortened by AppUtils.truncateText before UTF-8 encoding, as in the
        // QQ and Weixin builders.
        loginBuilder.setNickname(ByteString.copyFromUtf8(AppUtils.truncateText(HiloLiveApplication.getInstance().weiboNickName)));
        loginBuilder.setOsversion(HiloLiveApplication.getInstance().osVersion);
        loginBuilder.setAppId("com.torrizo.hilolive");
        loginBuilder.setPackagename("com.torrizo.hilolive");
        loginBuilder.setClientVersion(21);
        loginBuilder.setSystem(1);
        return loginBuilder.build();
    }

    /**
     * The token is loginToken, matching the loginType 6 branch of buildLinkdLoginMessage. The
     * phone number and verifyCode are sent as telphone and verifycode.
     */
    public MessageLite buildSmsRegisterLoginMessage() {
        Protocol.CUserRegisterLogin.Builder loginBuilder = Protocol.CUserRegisterLogin.newBuilder();
        loginBuilder.setSeqid(Counter.getInstance().increment());
        loginBuilder.setLogintype(HiloLiveApplication.getInstance().loginType);
        loginBuilder.setDeviceId(HiloLiveApplication.getInstance().deviceId);
        // The phone number and code go out as stored strings; the generated setters throw
        // NullPointerException if either is null.
        loginBuilder.setTelphone(HiloLiveApplication.getInstance().phoneNumber);
        loginBuilder.setVerifycode(HiloLiveApplication.getInstance().verifyCode);
        // loginToken is sent here and sent again as shaPasswd by buildLinkdLoginMessage when
        // loginType is 6.
        loginBuilder.setToken(HiloLiveApplication.getInstance().loginToken);
        loginBuilder.setLng(HiloLiveApplication.getInstance().longitude);
        loginBuilder.setLat(HiloLiveApplication.getInstance().latitude);
        loginBuilder.setOsversion(HiloLiveApplication.getInstance().osVersion);
        loginBuilder.setAppId("com.torrizo.hilolive");
        loginBuilder.setPackagename("com.torrizo.hilolive");
        loginBuilder.setClientVersion(21);
        // Channel is parsed as in buildRegisterMessage; a non-numeric value throws
        // NumberFormatException.
        loginBuilder.setChannel(Integer.parseInt(AppUtils.getUmengChannel(HiloLiveApplication.getInstance())));
        loginBuilder.setSystem(1);
        // Reads the seqid back from the builder, so the log shows the Counter value set above.
        Log.d("smslogin", "buildSmsRegisterLoginMessage: seqid=" + loginBuilder.getSeqid());
        return loginBuilder.build();
    }

    /**
     * Login type 3. The token is weixinUnionId and the nickname weixinNickName, matching the
     * loginType 3 branch of buildLinkdLoginMessage.
     */
    public MessageLite buildWeixinLoginMessage() {
        Protocol.CUserRegisterLogin.Builder loginBuilder = Protocol.CUserRegisterLogin.newBuilder();
        loginBuilder.setSeqid(Counter.getInstance().increment());
        // The type is a constant 3 here, while the linkd step switches on loginType, so its Weixin
        // branch is taken only if loginType also holds 3 when buildLinkdLoginMessage runs.
        loginBuilder.setLogintype(3);
        loginBuilder.setDeviceId(HiloLiveApplication.getInstance().deviceId);
        loginBuilder.setToken(HiloLiveApplication.getInstance().weixinUnionId);
        loginBuilder.setLng(HiloLiveApplication.getInstance().longitude);
        loginBuilder.setLat(HiloLiveApplication.getInstance().latitude);
        // Nickname is truncated by AppUtils.truncateText and sent as UTF-8 bytes, the same as in
        // the QQ and Weibo builders.
        loginBuilder.setNickname(ByteString.copyFromUtf8(AppUtils.truncateText(HiloLiveApplication.getInstance().weixinNickName)));
        loginBuilder.setOsversion(HiloLiveApplication.getInstance().osVersion);
        loginBuilder.setAppId("com.torrizo.hilolive");
        loginBuilder.setPackagename("com.torrizo.hilolive");
        loginBuilder.setClientVersion(21);
        // Channel parsed as in buildRegisterMessage; NumberFormatException on a non-numeric value.
        loginBuilder.setChannel(Integer.parseInt(AppUtils.getUmengChannel(HiloLiveApplication.getInstance())));
        loginBuilder.setSystem(1);
        return loginBuilder.build();
    }

    /**
     * Second login step. Unlike the register builders, uid comes from the argument rather than
     * selfUid, and the cookie bytes are set as given. The token argument is read only when
     * loginType is 2.
     */
    public MessageLite buildLinkdLoginMessage(int uid, String token, ByteString cookie) {
        Protocol.CUserLinkdLogin.Builder linkdLoginBuilder = Protocol.CUserLinkdLogin.newBuilder();
        linkdLoginBuilder.setUid(uid);
        linkdLoginBuilder.setCookie(cookie);
        linkdLoginBuilder.setSeqid(Counter.getInstance().increment());
        // The shaPasswd sent here has to match the token sent by the matching login builder,
        // chosen by loginType. Type 2 uses the token argument, 4 uses qqOpenId, 3 uses weixinUnionId, 5
        // uses weiboUid, 6 uses loginToken and 1 uses facebookUserId. If a login builder changes which
        // field it sends as token, this branch has to change with it. Any other loginType leaves
        // shaPasswd unset.
        if (2 == HiloLiveApplication.getInstance().loginType) {
            linkdLoginBuilder.setShaPasswd(token);
        } else if (4 == HiloLiveApplication.getInstance().loginType) {
            linkdLoginBuilder.setShaPasswd(HiloLiveApplication.getInstance().qqOpenId);
        } else if (3 == HiloLiveApplication.getInstance().loginType) {
            linkdLoginBuilder.setShaPasswd(HiloLiveApplication.getInstance().weixinUnionId);
        } else if (5 == HiloLiveApplication.getInstance().loginType) {
            linkdLoginBuilder.setShaPasswd(HiloLiveApplication.getInstance().weiboUid);
        } else if (6 == HiloLiveApplication.getInstance().loginType) {
            linkdLoginBuilder.setShaPasswd(HiloLiveApplication.getInstance().loginToken);
        } else if (1 == HiloLiveApplication.getInstance().loginType) {
            linkdLoginBuilder.setShaPasswd(HiloLiveApplication.getInstance().facebookUserId);
        }
        // deviceId is set after the branch whichever branch ran, including when none matched and
        // shaPasswd stayed unset.
        linkdLoginBuilder.setDeviceId(HiloLiveApplication.getInstance().deviceId);
        return linkdLoginBuilder.build();
    }

    /**
     * Keep-alive message. uid comes from the argument rather than selfUid, and no room id is
     * included.
     */
    public MessageLite buildPingMessage(int uid) {
        Protocol.CUserPing.Builder pingBuilder = Protocol.CUserPing.newBuilder();
        pingBuilder.setUid(uid);
        pingBuilder.setSeqid(Counter.getInstance().increment());
        pingBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        return pingBuilder.build();
    }

    /**
     * Paging and list type go out exactly as passed, with no range check; for example type 1,
     * pageNo 2, pageSize 20 produce those three values in the request.
     */
    public MessageLite buildLiveListMessage(int type, int pageNo, int pageSize) {
        Protocol.CGetLiveListReq.Builder listBuilder = Protocol.CGetLiveListReq.newBuilder();
        listBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        listBuilder.setSeqId(Counter.getInstance().increment());
        listBuilder.setPageNo(pageNo);
        listBuilder.setPageSize(pageSize);
        listBuilder.setType(type);
        listBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        // Logs the appid actually placed in the request, which helps show whether appId was set
        // before the list was requested.
        Log.d("appid", "buildLiveListMessage: " + HiloLiveApplication.getInstance().appId);
        return listBuilder.build();
    }

    /**
     * Fills RoomGameDataInitReq with uid, seqid and appid; buildRoomGameDataMessage fills the same
     * message type and also sets roomid from its argument.
     */
    public MessageLite buildGameDataInitMessage(int roomId) {
        Protocol.RoomGameDataInitReq.Builder roomGameDataInitReqBuilder = Protocol.RoomGameDataInitReq.newBuilder();
        roomGameDataInitReqBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        roomGameDataInitReqBuilder.setSeqid(Counter.getInstance().increment());
        roomGameDataInitReqBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        return roomGameDataInitReqBuilder.build();
    }

    public MessageLite buildLivePushMessage() {
        // selfUserInfo is read once and must be non-null, or getCity throws NullPointerException.
        // City, nickname and sex are copied from the user's own profile.
        Protocol.UserInfo selfInfo = HiloLiveApplication.getInstance().selfUserInfo;
        Protocol.CLivePushReq.Builder livePushReqBuilder = Protocol.CLivePushReq.newBuilder();
        livePushReqBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        livePushReqBuilder.setSeqId(Counter.getInstance().increment());
        livePushReqBuilder.setCity(selfInfo.getCity());
        // The live title is sent as an empty byte string, so the request always carries no title
        // text.
        livePushReqBuilder.setLiveTitle(ByteString.copyFromUtf8(""));
        livePushReqBuilder.setNickname(selfInfo.getNickname());
        livePushReqBuilder.setSex(selfInfo.getSex());
        livePushReqBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        return livePushReqBuilder.build();
    }

    public MessageLite buildLivePushNotifyMessage(int pushStatus) {
        Protocol.CLivePushNotify.Builder livePushNotifyBuilder = Protocol.CLivePushNotify
                .newBuilder();
        livePushNotifyBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        livePushNotifyBuilder.setSeqid(Counter.getInstance().increment());
        // The room id comes from currentRoomId, not from a parameter. buildRoomPingMessage reads the
        // same field, so both report the same room.
        livePushNotifyBuilder.setRoomid(HiloLiveApplication.getInstance().currentRoomId);
        // pushStatus goes out as the caller passed it; this method gives its values no meaning.
        livePushNotifyBuilder.setPushStatus(pushStatus);
        livePushNotifyBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        return livePushNotifyBuilder.build();
    }

    /**
     * The room id comes from the argument here, unlike buildLivePushNotifyMessage and
     * buildRoomPingMessage, which read currentRoomId. This method does not update currentRoomId.
     */
    public MessageLite buildUserLoginRoomMessage(int roomId) {
        Protocol.CUserLoginRoom.Builder userLoginRoomBuilder = Protocol.CUserLoginRoom.newBuilder();
        userLoginRoomBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        userLoginRoomBuilder.setSeqid(Counter.getInstance().increment());
        userLoginRoomBuilder.setRoomid(roomId);
        userLoginRoomBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        return userLoginRoomBuilder.build();
    }


    /**
     * Same field set as buildUserLogoutRoomMessage's counterpart for joining, with roomid taken
     * from the argument.
     */
    public MessageLite buildUserLogoutRoomMessage(int roomId) {
        Protocol.CUserLogoutRoom.Builder userLogoutRoomBuilder = Protocol.CUserLogoutRoom
                .newBuilder();
        userLogoutRoomBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        userLogoutRoomBuilder.setSeqid(Counter.getInstance().increment());
        userLogoutRoomBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        userLogoutRoomBuilder.setRoomid(roomId);
        return userLogoutRoomBuilder.build();
    }

    /**
     * Requests the user list for the given room; the requester's own uid and appid come from the
     * application.
     */
    public MessageLite buildRoomUserListMessage(int roomId) {
        Protocol.CGetRoomUserList.Builder roomUserListBuilder = Protocol.CGetRoomUserList
                .newBuilder();
        roomUserListBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        roomUserListBuilder.setSeqid(Counter.getInstance().increment());
        roomUserListBuilder.setRoomid(roomId);
        roomUserListBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        return roomUserListBuilder.build();
    }

    /**
     * Room chat. The text is encoded as UTF-8 bytes, so a null chatInfo throws
     * NullPointerException. The sender nickname is read from selfUserInfo, which must be non-null.
     */
    public MessageLite buildRoomChatMessage(int roomId, String chatInfo, int
            messageType) {
        Protocol.CUserMessageSend.Builder roomChatBuilder = Protocol.CUserMessageSend.newBuilder();
        roomChatBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        roomChatBuilder.setSeqid(Counter.getInstance().increment());
        roomChatBuilder.setRoomid(roomId);
        roomChatBuilder.setNickname(HiloLiveApplication.getInstance().selfUserInfo.getNickname());
        roomChatBuilder.setMsginfo(ByteString.copyFromUtf8(chatInfo));
        roomChatBuilder.setMsgtype(messageType);
        roomChatBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        // touid is filled only for message types 6 and 9, from the uid in playInfo's info. For
        // example messageType 6 sends touid equal to that uid, while messageType 1 leaves touid
        // unset and does not read playInfo at all, so playInfo may be null for such types.
        if (messageType == 6 || messageType == 9) {
            roomChatBuilder.setTouid(HiloLiveApplication.getInstance().playInfo.getInfo().getUid());
        }
        return roomChatBuilder.build();

    }
    /* 送礼物房间的消息 */

    public MessageLite buildGiftMessage(int roomId, int
            giftId, int messageType) {
        // Unlike buildRoomChatMessage, this always reads playInfo for touid, so playInfo and its
        // info must be non-null. No gift count is set; buildGiftCountMessage is the variant that
        // adds giftcount.
        Protocol.CUserMessageSend.Builder roomChatBuilder = Protocol.CUserMessageSend.newBuilder();
        roomChatBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        roomChatBuilder.setSeqid(Counter.getInstance().increment());
        roomChatBuilder.setNickname(HiloLiveApplication.getInstance().selfUserInfo.getNickname());
        roomChatBuilder.setRoomid(roomId);
        roomChatBuilder.setGiftid(giftId);
        roomChatBuilder.setMsgtype(messageType);
        roomChatBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        roomChatBuilder.setTouid(HiloLiveApplication.getInstance().playInfo.getInfo().getUid());
        return roomChatBuilder.build();
    }

    public MessageLite buildGiftCountMessage(int roomId, int
            giftId, int giftCount) {
        Protocol.CUserMessageSend.Builder roomChatBuilder = Protocol.CUserMessageSend.newBuilder();
        roomChatBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        roomChatBuilder.setSeqid(Counter.getInstance().increment());
        roomChatBuilder.setNickname(HiloLiveApplication.getInstance().selfUserInfo.getNickname());
        roomChatBuilder.setRoomid(roomId);
        // The message type is fixed at 4 here whatever the caller wants, and giftcount carries the
        // number of gifts, for example giftId 7 with giftCount 10 sends giftid 7, giftcount 10,
        // msgtype 4.
        roomChatBuilder.setMsgtype(4);
        roomChatBuilder.setGiftcount(giftCount);
        roomChatBuilder.setGiftid(giftId);
        roomChatBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        roomChatBuilder.setTouid(HiloLiveApplication.getInstance().playInfo.getInfo().getUid());
        return roomChatBuilder.build();
    }

    public MessageLite buildFollowMessage(int opType, int toUid) {

        // The setters run inside a try block. If one throws, for example the appid setter on a
        // null appId, the stack trace is printed and the method still returns build() of whatever
        // was set before the failure. A Counter value drawn before the failure stays consumed.
        Protocol.CUserFollow.Builder follwBuilder = Protocol.CUserFollow.newBuilder();
        try {
            { //关注
                follwBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
                follwBuilder.setSeqid(Counter.getInstance().increment());
                follwBuilder.setOptype(opType);
                follwBuilder.setTouid(toUid);
                follwBuilder.setAppid(HiloLiveApplication.getInstance().appId);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return follwBuilder.build();
    }
    /*关注列表 */

    public MessageLite buildFollowUserListMessage(int uid, int type, int pageno, int pageSize) {
        // uid comes from the argument rather than selfUid, so the list can be requested for any
        // uid the caller passes; type and paging go out as given.
        Protocol.CGetFollowUser.Builder followUserBuider = Protocol.CGetFollowUser.newBuilder();
        followUserBuider.setUid(uid);
        followUserBuider.setSeqid(Counter.getInstance().increment());
        followUserBuider.setPageno(pageno);
        followUserBuider.setPagesize(pageSize);
        followUserBuider.setType(type);
        followUserBuider.setAppid(HiloLiveApplication.getInstance().appId);
        return followUserBuider.build();
    }
    /* 搜索用户 */

    public MessageLite buildSearchUserMessage(String strValue, int pageNo, int pageSize) {
        Protocol.CSearchUserInfo.Builder searchUserBuilder = Protocol.CSearchUserInfo.newBuilder();
        searchUserBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        searchUserBuilder.setSeqid(Counter.getInstance().increment());
        // The search text is sent as UTF-8 bytes; a null strValue throws NullPointerException from
        // copyFromUtf8.
        searchUserBuilder.setKeyinfo(ByteString.copyFromUtf8(strValue));
        searchUserBuilder.setPageno(pageNo);
        searchUserBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        searchUserBuilder.setPagesize(pageSize);
        return searchUserBuilder.build();
    }
    /* 推荐用户 */

    public MessageLite buildRecommendMessage() {
        // Carries only the requester's uid, a seqid and appid; the request has no parameters of
        // its own.
        Protocol.CUserRecommendReq.Builder recommendReqBuilder = Protocol.CUserRecommendReq.newBuilder();
        recommendReqBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        recommendReqBuilder.setSeqId(Counter.getInstance().increment());
        recommendReqBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        return recommendReqBuilder.build();
    }

    /**
     * The only builder here whose seqid is not drawn from Counter: the caller supplies it, and
     * this method does not advance Counter. The message text is sent as UTF-8 bytes, so it must be
     * non-null.
     */
    public MessageLite buildImMsgSendMessage(int toUid, int msgType, long sessionId, String message, int seqId) {
        Protocol.CUserImMsgSend.Builder imMsgBuilder = Protocol.CUserImMsgSend
                .newBuilder();
        imMsgBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        imMsgBuilder.setSeqid(seqId);
        imMsgBuilder.setChatinfo(ByteString.copyFromUtf8(message));
        imMsgBuilder.setMsgtype(msgType);
        imMsgBuilder.setTouid(toUid);
        imMsgBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        // A sessionId of 0 means the field is left unset; for example 0 sends no session id, while
        // 12345 sends 12345.
        if (0 != sessionId) {
            imMsgBuilder.setSessionid(sessionId);
        }
        // Logs the full builder contents, including the message text, at error level before
        // building.
        Log.e("devuser", "CUserImMsgSend:" + imMsgBuilder.toString());
        return imMsgBuilder.build();
    }

    /**
     * Acknowledges the given message ids with addAllMsgids; an empty list produces an
     * acknowledgement carrying no ids.
     */
    public MessageLite buildImMsgAckMessage(List<Long> msgIds) {
        Protocol.CUserImMsgAck.Builder imMsgAckBuilder = Protocol.CUserImMsgAck
                .newBuilder();
        imMsgAckBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        imMsgAckBuilder.setSeqid(Counter.getInstance().increment());
        imMsgAckBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        imMsgAckBuilder.addAllMsgids(msgIds);
        return imMsgAckBuilder.build();
    }

    /**
     * Page size is fixed at 20. The fields set here are the same as in buildImMsgPagedReqMessage,
     * so the two produce equivalent requests.
     */
    public MessageLite buildImMsgReqMessage() {
        Protocol.CUserImMsgReq.Builder builder = Protocol.CUserImMsgReq.newBuilder();
        ////消息请求
        builder.setSeqid(Counter.getInstance().increment());
        builder.setUid(HiloLiveApplication.getInstance().selfUid);
        builder.setAppid(HiloLiveApplication.getInstance().appId);
        builder.setPagesize(20);
        return builder.build();
    }

    /**
     * Asks for the given uids with detail fixed at 1; the requester's own uid goes in the uid
     * field, separate from the users list.
     */
    public MessageLite buildUserInfoRequestMessage(List<Integer> uids) {
        Protocol.CGetUserInfo.Builder builder = Protocol.CGetUserInfo.newBuilder();
        builder.setUid(HiloLiveApplication.getInstance().selfUid);
        builder.setSeqId(Counter.getInstance().increment());
        builder.setAppid(HiloLiveApplication.getInstance().appId);
        builder.addAllUsers(uids);
        builder.setDetail(1);
        return builder.build();
    }

    /**
     * Copies every entry of resource into the message's info map. The builder is new, so the map
     * sent equals resource; resource must be non-null for putAll.
     */
    public MessageLite buildUpdateUserInfoMessage(Map<String, String> resource) {
        Protocol.CUpdateUserInfo.Builder userBuilder = null;
        userBuilder = Protocol.CUpdateUserInfo.newBuilder();
        userBuilder.setSeqid(Counter.getInstance().increment());
        userBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        userBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        userBuilder.getMutableInfo().putAll(resource);
        return userBuilder.build();
    }

    /**
     * Same as buildUpdateUserInfoMessage plus the hpstatus field taken from the argument.
     */
    public MessageLite buildUpdateHpStatusMessage(Map<String, String> resource, int hpStatus) {
        Protocol.CUpdateUserInfo.Builder userBuilder = null;
        userBuilder = Protocol.CUpdateUserInfo.newBuilder();
        userBuilder.setSeqid(Counter.getInstance().increment());
        userBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        userBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        userBuilder.setHpstatus(hpStatus);
        userBuilder.getMutableInfo().putAll(resource);
        return userBuilder.build();
    }

    /**
     * Same as buildUpdateUserInfoMessage plus ostype fixed at 1 and version 21, the client version
     * the login builders send. The int verifyCode argument is separate from the string verifyCode
     * that buildSmsRegisterLoginMessage reads from the application.
     */
    public MessageLite buildUpdateOsInfoMessage(Map<String, String> resource, int verifyCode) {
        Protocol.CUpdateUserInfo.Builder userBuilder = null;
        userBuilder = Protocol.CUpdateUserInfo.newBuilder();
        userBuilder.setSeqid(Counter.getInstance().increment());
        userBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        userBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        userBuilder.setOstype(1);
        userBuilder.setVerifycode(verifyCode);
        userBuilder.getMutableInfo().putAll(resource);
        userBuilder.setVersion(21);
        return userBuilder.build();
    }

    /**
     * Photo change with type fixed at 1 and no photo id: originalUrl goes to smallurl and
     * previewUrl to bigurl, and hpstatus is sent as phstatus.
     */
    public MessageLite buildModifyPhotoMessage(String originalUrl, String previewUrl, int hpstatus) {
        Protocol.CUserModifyPhotoReq.Builder photoBuilder = Protocol.CUserModifyPhotoReq
                .newBuilder();
        photoBuilder.setSeqid(Counter.getInstance().increment());
        photoBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        photoBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        photoBuilder.setType(1);
        photoBuilder.setSmallurl(originalUrl);
        photoBuilder.setBigurl(previewUrl);
        photoBuilder.setPhstatus(hpstatus);
        return photoBuilder.build();
    }

    /**
     * Variant where the caller chooses type and photoid; url goes to smallurl and previewUrl to
     * bigurl, and no phstatus is sent.
     */
    public MessageLite buildModifyPhotoDetailMessage(int type, int photoId, String url, String
            previewUrl) {
        Protocol.CUserModifyPhotoReq.Builder photoBuilder = Protocol.CUserModifyPhotoReq.
                newBuilder();
        photoBuilder.setSeqid(Counter.getInstance().increment());
        photoBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        photoBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        photoBuilder.setType(type);
        photoBuilder.setPhotoid(photoId);
        photoBuilder.setSmallurl(url);
        photoBuilder.setBigurl(previewUrl);
        return photoBuilder.build();
    }

    public MessageLite buildGameOpMessage(int roomId, int gameId, int opType, boolean sysOp) {
        Protocol.CUserGameOpReq.Builder gameOpBuilder = Protocol.CUserGameOpReq.newBuilder();
        // The seqid is kept in a local because it is used twice: in the message and as the key in
        // pendingMessages.
        int seqId = Counter.getInstance().increment();
        gameOpBuilder.setSeqid(seqId);
        gameOpBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        gameOpBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        gameOpBuilder.setRoomid(roomId);
        gameOpBuilder.setGameid(gameId);
        gameOpBuilder.setOptype(opType);// 参见CUserGameOpReq定义
        // sysop is set to 1 only when sysOp is true; false leaves the field unset rather than
        // sending 0.
        if (sysOp) {
            gameOpBuilder.setSysop(1);
        }
        // The request is built and stored in pendingMessages under its seqid before it is
        // returned, so the entry exists before the caller can send the message.
        Protocol.CUserGameOpReq userGameOpReq = gameOpBuilder.build();
        HiloLiveApplication.getInstance().pendingMessages.put(seqId, userGameOpReq);
        return userGameOpReq;
    }

    public MessageLite buildChipInMessage(int roomId, int gameId, int chipArea, long chiptValue) {
        Log.d("buildChipInMessage", "roomId: " + roomId + " gameId: " + gameId + " chipArea: " + chipArea + " chipValue: " + chiptValue);
        Protocol.CUserChipInReq.Builder chipInBuilder = Protocol.CUserChipInReq.newBuilder();
        // Chip-in uses msgtype 1 on CUserChipInReq; buildBankerChipMessage sends msgtype 2 and
        // buildRedPacketChipMessage msgtype 3 on the same type, so msgtype tells which fields
        // carry meaning.
        chipInBuilder.setSeqid(Counter.getInstance().increment());
        chipInBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        chipInBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        chipInBuilder.setGameid(gameId);
        chipInBuilder.setRoomid(roomId);
        chipInBuilder.setChiparea(chipArea);
        chipInBuilder.setChipvalue(chiptValue);
        chipInBuilder.setMsgtype(1);

        // The ChipRequest records area and value and is keyed by getSeqid, read after setSeqid, so
        // the key equals the seqid sent. For example chipArea 2 and chiptValue 500 store
        // ChipRequest(2, 500) under that seqid.
        ChipRequest chipRequest = new ChipRequest(chipArea, chiptValue);
        HiloLiveApplication.getInstance().chipRequests.put(chipInBuilder.getSeqid(), chipRequest);
        return chipInBuilder.build();
    }

    /**
     * Banker request on CUserChipInReq with msgtype 2; upOrDown is sent in the banker field, and
     * nothing is recorded in chipRequests, unlike buildChipInMessage.
     */
    public MessageLite buildBankerChipMessage(int roomId, int upOrDown, long chiptValue, int gameId) {
        Protocol.CUserChipInReq.Builder chipInBuilder = Protocol.CUserChipInReq.newBuilder();
        chipInBuilder.setSeqid(Counter.getInstance().increment());
        chipInBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        chipInBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        chipInBuilder.setRoomid(roomId);
        chipInBuilder.setGameid(gameId);
        chipInBuilder.setBanker(upOrDown);
        chipInBuilder.setMsgtype(2);
        return chipInBuilder.build();
    }

    /**
     * Room quality report. The numeric metrics go out as passed; serverIp, cpuUse and pingResult
     * must be non-null strings because the generated setters reject null.
     */
    public MessageLite buildRoomPingMessage(int videoBitrate, int audioBitrate, int videoFps, int netSpeed, int
            netJitter, int cacheSize, int dropSize, int dropCount, String serverIp, String cpuUse, String
                                                    pingResult) {
        Protocol.CUserRoomPing.Builder pingBuilder = Protocol.CUserRoomPing.newBuilder();
        pingBuilder.setSeqid(Counter.getInstance().increment());
        Log.d("ROOM", HiloLiveApplication.getInstance().selfUid + "");
        pingBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        Log.d("ROOM", HiloLiveApplication.getInstance().currentRoomId + "");
        pingBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        // Room id comes from currentRoomId, the same field buildLivePushNotifyMessage uses.
        pingBuilder.setRoomid(HiloLiveApplication.getInstance().currentRoomId);
        pingBuilder.setVideobitrate(videoBitrate);
        pingBuilder.setAudiobitrate(audioBitrate);
        pingBuilder.setVideofps(videoFps);
        pingBuilder.setNetspeed(netSpeed);
        pingBuilder.setNetjitter(netJitter);
        pingBuilder.setCachesize(cacheSize);
        pingBuilder.setDropsize(dropSize);
        pingBuilder.setDropcount(dropCount);
        pingBuilder.setServerip(serverIp);
        pingBuilder.setCpuuse(cpuUse);
        pingBuilder.setPingresult(pingResult);
        return pingBuilder.build();
    }

    /**
     * Game result request with no msgtype set; buildGameResultTypeOneMessage and
     * buildGameResultTypeTwoMessage fill the same fields plus msgtype 1 or 2.
     */
    public MessageLite buildGameResultMessage(int roomId, int gameId) {
        Protocol.CGameResultRecodReq.Builder resultBuilder = Protocol.CGameResultRecodReq
                .newBuilder();
        resultBuilder.setSeqid(Counter.getInstance().increment());
        resultBuilder.setRoomid(roomId);
        resultBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        resultBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        resultBuilder.setGameid(gameId);
        return resultBuilder.build();
    }

    public MessageLite buildGameResultTypeTwoMessage(int roomId, int gameId) {
        Protocol.CGameResultRecodReq.Builder resultBuilder = Protocol.CGameResultRecodReq
                .newBuilder();
        resultBuilder.setSeqid(Counter.getInstance().increment());
        resultBuilder.setRoomid(roomId);
        resultBuilder.setAppid(HiloLiveApplication.getInstance().appId);

        // msgtype 2 is the only difference from buildGameResultTypeOneMessage.
        resultBuilder.setMsgtype(2);

        resultBuilder.setUid(HiloLiveApplication.getInstance().selfUid);

        resultBuilder.setGameid(gameId);
        return resultBuilder.build();
    }

    public MessageLite buildGameResultTypeOneMessage(int roomId, int gameId) {
        Protocol.CGameResultRecodReq.Builder resultBuilder = Protocol.CGameResultRecodReq.newBuilder();
        resultBuilder.setSeqid(Counter.getInstance().increment());
        resultBuilder.setRoomid(roomId);
        resultBuilder.setAppid(HiloLiveApplication.getInstance().appId);

        // msgtype 1 is the only difference from buildGameResultTypeTwoMessage.
        resultBuilder.setMsgtype(1);

        resultBuilder.setUid(HiloLiveApplication.getInstance().selfUid);

        resultBuilder.setGameid(gameId);
        return resultBuilder.build();
    }

    /**
     * Page size fixed at 20; fills the same fields as buildImMsgReqMessage.
     */
    public MessageLite buildImMsgPagedReqMessage() {
        Protocol.CUserImMsgReq.Builder imMsgBuilder = Protocol.CUserImMsgReq.newBuilder();
        imMsgBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        imMsgBuilder.setPagesize(20);
        imMsgBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        imMsgBuilder.setSeqid(Counter
                .getInstance().increment());
        return imMsgBuilder.build();
    }

    public MessageLite buildPreRechargeMessage(String orderid, int payid, int productid, String paychannel, String paycurrency) {
        Protocol.CUserPreRecharge.Builder preRechargeBuilder = Protocol.CUserPreRecharge
                .newBuilder();
        // The seqid is mapped to productid in productIdBySeq before the message is built, so the
        // product can be looked up later from the seqid alone.
        int seqId = Counter.getInstance().increment();
        HiloLiveApplication.getInstance().productIdBySeq.put(seqId, productid);
        preRechargeBuilder.setSeqid(seqId);
        preRechargeBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        preRechargeBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        preRechargeBuilder.setOrderid(orderid);
        preRechargeBuilder.setProductid(productid);
        preRechargeBuilder.setPayid(payid);
        // A null paychannel leaves both channel and channelid unset. A non-null one is always sent
        // as the channel string, and channelid is added only for the three listed names:
        // "MOL_CHANNEL_CASHCARD" gives 3, "MOL_CHANNEL_WALLET" gives 2, "MOL_CHANNEL_SMS" gives 1,
        // and any other name sends the string with no channelid.
        if (paychannel != null) {
            preRechargeBuilder.setChannel(paychannel);
            if ("MOL_CHANNEL_CASHCARD".equals(paychannel)) {
                preRechargeBuilder.setChannelid(3);
            } else if ("MOL_CHANNEL_WALLET".equals(paychannel)) {
                preRechargeBuilder.setChannelid(2);
            } else if ("MOL_CHANNEL_SMS".equals(paychannel)) {
                preRechargeBuilder.setChannelid(1);
            }
        }

        // Currency is optional: null leaves the field unset instead of passing null to the setter.
        if (paycurrency != null) {
            preRechargeBuilder.setCurrency(paycurrency);
        }

        return preRechargeBuilder.build();
    }

    public MessageLite buildRechargeOverMessage(String orderId, int paydId, int productId, String purchaseToken,
                                                int status, int amount, String cointype, String payToken) {
        // Purchase completion report. orderId and cointype must be non-null for their setters.
        Protocol.CUserRechargeOver.Builder rechargeOverBuilder = Protocol.CUserRechargeOver.newBuilder();
        rechargeOverBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        rechargeOverBuilder.setOrderid(orderId);
        rechargeOverBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        rechargeOverBuilder.setPayid(paydId);
        rechargeOverBuilder.setProductid(productId);

        rechargeOverBuilder.setAmount(amount);
        rechargeOverBuilder.setCointype(cointype);
        rechargeOverBuilder.setSeqid(Counter.getInstance().increment());
        // purchaseToken is sent as paytoken, while the separate payToken argument is sent only as
        // paymentid below.
        rechargeOverBuilder.setPaytoken(purchaseToken);
        // puchasetime is the device clock in milliseconds when this method runs, not a time
        // supplied by the caller.
        Date date = new Date();
        rechargeOverBuilder.setPuchasetime(date.getTime());
        rechargeOverBuilder.setStatus(status);
        // channelid comes from the cached charge product for productId; if no product is cached
        // under that id, channelid is left unset.
        Protocol.ChargeProduct chargeProduct = HiloLiveApplication.getInstance().chargeProducts.get(productId);
        if (null != chargeProduct) {
            rechargeOverBuilder.setChannelid(chargeProduct.getChannelid());
        }
        // paymentid is filled only when paydId is 3; for example paydId 3 sends payToken as
        // paymentid, any other value leaves it unset.
        if (3 == paydId) {
            rechargeOverBuilder.setPaymentid(payToken);
        }
        return rechargeOverBuilder.build();
    }


    /**
     * Board type and date type go out exactly as the caller passes them.
     */
    public MessageLite buildBoardMessage(int getBoardtype, int getDatetype) {

        Protocol.CUserGetBoardReq.Builder boardReqBuilder = Protocol.CUserGetBoardReq.newBuilder();
        boardReqBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        boardReqBuilder.setSeqid(Counter.getInstance().increment());
        boardReqBuilder.setAppid(HiloLiveApplication.getInstance().appId);

        boardReqBuilder.setBoardtype(getBoardtype);
        boardReqBuilder.setDatetype(getDatetype);

        return boardReqBuilder.build();
    }

    /**
     * uid is the requester from selfUid, while requid is the user whose contribution list is asked
     * for.
     */
    public MessageLite buildContributeListMessage(int type, int requestUid) {
        Protocol.CUserContributeListReq.Builder contributeListBuilder = Protocol.CUserContributeListReq.newBuilder();
        contributeListBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        contributeListBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        contributeListBuilder.setSeqid(Counter.getInstance().increment());
        contributeListBuilder.setType(type);
        contributeListBuilder.setRequid(requestUid);
        Log.d("devuser", "buildContributeListMsg");
        return contributeListBuilder.build();
    }

    /**
     * History paging is passed through unchanged.
     */
    public MessageLite buildSendGiftHistoryMessage(int page, int pageSize) {
        Protocol.CUserSendGiftHisReq.Builder sendGiftHisReqBuilder = Protocol.CUserSendGiftHisReq.newBuilder();
        sendGiftHisReqBuilder.setSeqid(Counter.getInstance().increment());
        sendGiftHisReqBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        sendGiftHisReqBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        sendGiftHisReqBuilder.setPageno(page);
        sendGiftHisReqBuilder.setPagesize(pageSize);
        return sendGiftHisReqBuilder.build();
    }

    /**
     * Same paging pass-through as buildSendGiftHistoryMessage, for the recharge history.
     */
    public MessageLite buildChargeHistoryRequest(int pageNo, int pageSize) {
        Protocol.CUserRechargeHisReq.Builder rechargeHisReqBuilder = Protocol.CUserRechargeHisReq
                .newBuilder();
        rechargeHisReqBuilder.setPageno(pageNo);
        rechargeHisReqBuilder.setPagesize(pageSize);
        rechargeHisReqBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        rechargeHisReqBuilder.setSeqid(Counter.getInstance().increment());
        rechargeHisReqBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        return rechargeHisReqBuilder.build();

    }

    /**
     * Carries only uid, seqid and appid.
     */
    public MessageLite buildMaxWinMessage() {
        Protocol.CUserMaxWinReq.Builder maxwinReqBuilder = Protocol.CUserMaxWinReq.newBuilder();
        maxwinReqBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        maxwinReqBuilder.setSeqid(Counter.getInstance().increment());
        maxwinReqBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        return maxwinReqBuilder.build();
    }

    /**
     * plat is fixed at 1 for every recharge list request.
     */
    public MessageLite buildRechargeListMessage() {
        Protocol.CUserRechargeListReq.Builder builder = Protocol.CUserRechargeListReq.newBuilder();
        builder.setSeqid(Counter.getInstance().increment());
        builder.setUid(HiloLiveApplication.getInstance().selfUid);
        builder.setAppid(HiloLiveApplication.getInstance().appId);
        builder.setPlat(1);
        return builder.build();
    }

    public MessageLite buildTaskSendMessage(int tasktype, int taskValue, int sendValue, String taskId) {

        Log.d("user123", "buildMessageTaskSend: taskType" + tasktype + "taskValue" + taskValue + "sendValue" + sendValue + "taskId" + taskId);
        Protocol.CUserTaskSend.Builder builder = Protocol.CUserTaskSend.newBuilder();
        // The seqid is drawn before anything else because it is needed both as the taskIdBySeq key
        // and in the message.
        int seqid = Counter.getInstance().increment();
        // The taskId is not placed in the message itself. It is only kept in taskIdBySeq under the
        // seqid, so the seqid is the only link between the request and its taskId.
        HiloLiveApplication.getInstance().taskIdBySeq.put(seqid, taskId);
        builder.setUid(HiloLiveApplication.getInstance().selfUid);
        builder.setAppid(HiloLiveApplication.getInstance().appId);
        builder.setSeqid(seqid);

        builder.setTasktype(tasktype);
        builder.setTaskvalue(taskValue);
        builder.setSendvalue(sendValue);
        return builder.build();
    }

    /**
     * Carries only uid, seqid and appid.
     */
    public MessageLite buildNoticeMessage() {
        Protocol.CGetNotice.Builder builder = Protocol.CGetNotice.newBuilder();
        builder.setUid(HiloLiveApplication.getInstance().selfUid);
        builder.setSeqid(Counter.getInstance().increment());
        builder.setAppid(HiloLiveApplication.getInstance().appId);
        return builder.build();
    }

    /**
     * Red packet sent as a room message: CUserMessageSend with msgtype 11. No touid or nickname is
     * set, unlike the gift builders.
     */
    public MessageLite buildRedPacketSendMessage(int roomId, int packetType, int packetDiamond, int packetNum, String packetMsg) {
        Protocol.CUserMessageSend.Builder roomChatBuilder = Protocol.CUserMessageSend
                .newBuilder();

        roomChatBuilder.setUid(HiloLiveApplication.getInstance().selfUid);
        roomChatBuilder.setSeqid(Counter.getInstance().increment());
        roomChatBuilder.setAppid(HiloLiveApplication.getInstance().appId);
        roomChatBuilder.setMsgtype(11);
        roomChatBuilder.setRoomid(roomId);
        roomChatBuilder.setPackettype(packetType);

        roomChatBuilder.setPacketdiamond(packetDiamond);
        roomChatBuilder.setPacketnum(packetNum);
        // The packet message is sent as UTF-8 bytes; a null packetMsg throws NullPointerException.
        roomChatBuilder.setPacketmsg(ByteString.copyFromUtf8(packetMsg));

        return roomChatBuilder.build();
    }

    /**
     * Claims a red packet through CUserChipInReq with msgtype 3, identifying it only by roomid and
     * packetid.
     */
    public MessageLite buildRedPacketChipMessage(int roomId, long packetId) {
        Protocol.CUserChipInReq.Builder builder = Protocol.CUserChipInReq
                .newBuilder();

        builder.setUid(HiloLiveApplication.getInstance().selfUid);
        builder.setSeqid(Counter.getInstance().increment());
        builder.setAppid(HiloLiveApplication.getInstance().appId);
        builder.setMsgtype(3);
        builder.setRoomid(roomId);
        builder.setPacketid(packetId);

        return builder.build();
    }

    /**
     * msgtype is fixed at 1, and the packet is identified by packetId alone, with no room id.
     */
    public MessageLite buildRedPacketDetailMessage(long packetId) {
        Protocol.CUserRedPacketDetailReq.Builder builder = Protocol.CUserRedPacketDetailReq
                .newBuilder();

        builder.setUid(HiloLiveApplication.getInstance().selfUid);
        builder.setSeqid(Counter.getInstance().increment());
        builder.setAppid(HiloLiveApplication.getInstance().appId);
        builder.setMsgtype(1);
        builder.setPacketid(packetId);
        return builder.build();
    }

    /**
     * msgtype comes from the caller here, unlike buildRedPacketDetailMessage where it is fixed.
     */
    public MessageLite buildRedPacketHistoryRequest(int msgType) {
        Protocol.CUserRedPacketHisReq.Builder builder = Protocol.CUserRedPacketHisReq
                .newBuilder();
        builder.setUid(HiloLiveApplication.getInstance().selfUid);
        builder.setSeqid(Counter.getInstance().increment());
        builder.setAppid(HiloLiveApplication.getInstance().appId);
        builder.setMsgtype(msgType);
        return builder.build();
    }

    /**
     * Same request type as buildGameDataInitMessage, with roomid also filled from the argument.
     */
    public MessageLite buildRoomGameDataMessage(int roomId) {
        Protocol.RoomGameDataInitReq.Builder builder = Protocol.RoomGameDataInitReq.newBuilder();
        builder.setUid(HiloLiveApplication.getInstance().selfUid);
        builder.setSeqid(Counter.getInstance().increment());
        builder.setAppid(HiloLiveApplication.getInstance().appId);
        builder.setRoomid(roomId);
        return builder.build();
    }

    /**
     * inRoomTime goes out as passed, while the in-app time field always carries 300 regardless of
     * input.
     */
    public MessageLite buildUserTimeStatMessage(int inRoomTime) {
        Protocol.StatisticUserTime.Builder builder = Protocol.StatisticUserTime
                .newBuilder();
        builder.setUid(HiloLiveApplication.getInstance().selfUid);
        builder.setSeqid(Counter.getInstance().increment());
        builder.setAppid(HiloLiveApplication.getInstance().appId);
        builder.setInroomtime(inRoomTime);
        builder.setInapptime(300);//写死
        return builder.build();
    }

}
