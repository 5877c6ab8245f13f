/*
 * Maps a Protocol message object back to its integer id in MessageType, the inverse of
 * MessageFactory.createMessage. It tests the object against one class after another with
 * instanceof, takes the first match, and returns 0 when none match, null included. The two
 * mappings overlap but differ: request types such as CGetNotice are resolved only here, while some
 * types such as CGetNoticeRes are only built by MessageFactory. The class holds no state.
 */
package com.torrizo.hilolive.request;

import com.torrizo.hilolive.protocol.MessageType;
import com.torrizo.hilolive.protocol.Protocol;

public class MessageIdResolver {

    /**
     * Takes Object, so any value can be passed; only instances of the listed Protocol classes get
     * a non-zero id.
     */
    public static int getMessageId(Object msg) {
        // Stays 0 when no branch matches, including for null, since instanceof is false on a null
        // reference.
        int id = 0;
        // The first instanceof that matches decides the id, and later branches are not tested.
        if (msg instanceof Protocol.CUserRedPacketHisReq) {
            id = MessageType.USER_REDPACKET_HIS_REQ;
        } else if (msg instanceof Protocol.CUserRedPacketHisRes) {
            id = MessageType.USER_REDPACKET_HIS_RES;
        } else if (msg instanceof Protocol.CUserRedPacketDetailReq) {
            id = MessageType.USER_REDPACKET_DETAIL_REQ;
        } else if (msg instanceof Protocol.CUserRedPacketDetailRes) {
            id = MessageType.USER_REDPACKET_DETAIL_RES;
        } else if (msg instanceof Protocol.CUserContributeListReq) {
            id = MessageType.USER_CONTRIBUTELIST_REQ;
        } else if (msg instanceof Protocol.CUserContributeListRes) {
            id = MessageType.USER_CONTRIBUTELIST_RES;
        } else if (msg instanceof Protocol.CUserModifyPhotoReq) {
            id = MessageType.USER_MODIFYPHOTO_REQ;
        } else if (msg instanceof Protocol.CUserModifyPhotoRes) {
            id = MessageType.USER_MODIFYPHOTO_RES;
        } else if (msg instanceof Protocol.CUserRegisterLogin) {
            id = MessageType.USER_REGISTER;
        } else if (msg instanceof Protocol.CUserRegisterLoginRes) {
            id = MessageType.USER_REGISTER_RES;
        } else if (msg instanceof Protocol.CUserLogin) {
            id = MessageType.USER_LOGIN;
        } else if (msg instanceof Protocol.CUserLoginRes) {
            id = MessageType.USER_LOGIN_RES;
        } else if (msg instanceof Protocol.CUserPing) {
            id = MessageType.USER_PING;
        } else if (msg instanceof Protocol.CUserPingRes) {
            id = MessageType.USER_PING_RES;
        } else if (msg instanceof Protocol.CUserLinkdLogin) {
            id = MessageType.USER_LINKD_LOGIN;
        } else if (msg instanceof Protocol.CUserLinkdLoginRes) {
            id = MessageType.USER_LINKD_LOGIN_RES;
        } else if (msg instanceof Protocol.CGetLiveListReq) {
            id = MessageType.GET_LIVELIST_REQ;
        } else if (msg instanceof Protocol.CGetLiveListRes) {
            id = MessageType.GET_LIVELIST_RES;
        } else if (msg instanceof Protocol.CLivePushReq) {
            id = MessageType.LIVE_PUSH_REQ;
        } else if (msg instanceof Protocol.CLivePushRes) {
            id = MessageType.LIVE_PUSH_RES;
        } else if (msg instanceof Protocol.CLivePushNotify) {
            id = MessageType.LIVE_PUSH_NOTIFY;
        } else if (msg instanceof Protocol.CLivePushNotifyRes) {
            id = MessageType.LIVE_PUSH_NOTIFY_RES;
        } else if (msg instanceof Protocol.CUserLoginRoom) {
            id = MessageType.USER_LOGIN_ROOM;
        } else if (msg instanceof Protocol.CUserLoginRoomRes) {
            id = MessageType.USER_LOGIN_ROOM_RES;
        } else if (msg instanceof Protocol.CUserLogoutRoom) {
            id = MessageType.USER_LOGOUT_ROOM;
        } else if (msg instanceof Protocol.CUserLogoutRoomRes) {
            id = MessageType.USER_LOGOUT_ROOM_RES;
        } else if (msg instanceof Protocol.CGetRoomUserList) {
            id = MessageType.GET_ROOM_USER_LIST;
        } else if (msg instanceof Protocol.CGetRoomUserListRes) {
            id = MessageType.GET_ROOM_USER_LIST_RES;
        } else if (msg instanceof Protocol.CUserMessageSend) {
            id = MessageType.USER_MESSAGE_SEND;
        } else if (msg instanceof Protocol.CUserMessageSendRes) {
            id = MessageType.USER_MESSAGE_SEND_RES;
        } else if (msg instanceof Protocol.CUserMessageNotify) {
            id = MessageType.USER_MESSAGE_NOTIFY;
        } else if (msg instanceof Protocol.CUserMessageNotifyRes) {
            id = MessageType.USER_MESSAGE_NOTIFY_RES;
        } else if (msg instanceof Protocol.CUserFollow) {
            id = MessageType.USER_FOLLOW;
        } else if (msg instanceof Protocol.CUserFollowRes) {
            id = MessageType.USER_FOLLOW_RES;
        } else if (msg instanceof Protocol.CGetFollowUser) {
            id = MessageType.GET_USER_FOLLOW;
        } else if (msg instanceof Protocol.CGetFollowUserRes) {
            id = MessageType.GET_USER_FOLLOW_RES;
        } else if (msg instanceof Protocol.CUserImMsgAck) {
            id = MessageType.USER_IM_MSG_ACK;
        } else if (msg instanceof Protocol.CUserImMsgAckRes) {
            id = MessageType.USER_IM_MSG_ACK_RES;
        } else if (msg instanceof Protocol.CUserImMsgReq) {
            id = MessageType.USER_IM_MSG_REQ;
        } else if (msg instanceof Protocol.CUserImMsgRes) {
            id = MessageType.USER_IM_MSG_RES;
        } else if (msg instanceof Protocol.CUserImMsgSend) {
            id = MessageType.USER_IM_MSG_SEND;
        } else if (msg instanceof Protocol.CUserImMsgSendRes) {
            id = MessageType.USER_IM_MSG_SEND_RES;
        } else if (msg instanceof Protocol.UserImMsgNotify) {
            id = MessageType.USER_IM_MSG_NOTIFY;
        } else if (msg instanceof Protocol.CGetUserInfo) {
            id = MessageType.GET_USER_INFO;
        } else if (msg instanceof Protocol.CGetUserInfoRes) {
            id = MessageType.GET_USER_INFO_RES;
        } else if (msg instanceof Protocol.CUpdateUserInfo) {
            id = MessageType.UPDATE_USER_INFO;
        } else if (msg instanceof Protocol.CUpdateUserInfoRes) {
            id = MessageType.UPDATE_USER_INFO_RES;
        } else if (msg instanceof Protocol.CUserGameOpReq) {
            id = MessageType.USER_GAME_OP_REQ;
        } else if (msg instanceof Protocol.CUserGameOpRes) {
            id = MessageType.USER_GAME_OP_RES;
        } else if (msg instanceof Protocol.CUserChipInReq) {
            id = MessageType.USER_CHIP_IN_REQ;
        } else if (msg instanceof Protocol.CUserChipInRes) {
            id = MessageType.USER_CHIP_IN_RES;
        } else if (msg instanceof Protocol.GameMsgNotify) {
            id = MessageType.GAME_MESSAGE_NOTIFY;
        } else if (msg instanceof Protocol.CUserRoomPing) {
            id = MessageType.USER_ROOM_PING;
        } else if (msg instanceof Protocol.CUserRoomPingRes) {
            id = MessageType.USER_ROOM_PING_RES;
        } else if (msg instanceof Protocol.CGameResultRecodReq) {
            id = MessageType.GAME_RESULT_RECORD_REQ;
        } else if (msg instanceof Protocol.CUserPreRecharge) {
            id = MessageType.USER_PRE_RECHARGE;
        } else if (msg instanceof Protocol.CUserPreRechargeRes) {
            id = MessageType.USER_PRE_RECHARGERES;
        } else if (msg instanceof Protocol.CUserRechargeOver) {
            id = MessageType.USER_RECHARGE_OVER;
        } else if (msg instanceof Protocol.CUserRechargeOverRes) {
            id = MessageType.USER_RECHARGE_OVERRES;
        } else if (msg instanceof Protocol.CUserGetBoardReq) {
            id = MessageType.USER_GET_BOARD_REQ;
        } else if (msg instanceof Protocol.CUserGetBoardRes) {
            id = MessageType.USER_GET_BOARD_RES;
        } else if (msg instanceof Protocol.CUserSendGiftHisReq) {
            id = MessageType.USER_SENDGIFT_HIS_REQ;
        } else if (msg instanceof Protocol.CUserMaxWinReq) {
            id = MessageType.USER_MAXWIN_REQ;
        } else if (msg instanceof Protocol.CUserRechargeHisReq) {
            id = MessageType.USER_RECHARGE_HIS_REQ;
        } else if (msg instanceof Protocol.CUserRechargeListReq) {
            id = MessageType.USER_RECHARGE_LIST_REQ;
        } else if (msg instanceof Protocol.CUserTaskSend) {
            id = MessageType.USER_TASK_SEND;
        } else if (msg instanceof Protocol.CGetNotice) {
            id = MessageType.GET_NOTICE;
        } else if (msg instanceof Protocol.RoomGameDataInitReq) {
            id = MessageType.ROOM_GAME_DATA_INIT_REQ;
        } else if (msg instanceof Protocol.CUserRecommendReq) {
            id = MessageType.USER_RECOMMEND_REQ;
        } else if (msg instanceof Protocol.CUserRecommendRes) {
            id = MessageType.USER_RECOMMEND_RES;
        } else if (msg instanceof Protocol.CSearchUserInfo) {
            id = MessageType.SEARCH_USER_INFO;
        } else if (msg instanceof Protocol.CSearchUserInfoRes) {
            id = MessageType.SEARCH_USER_INFO_RES;
        } else if (msg instanceof Protocol.CSystemNotify) {
            id = MessageType.CSYSTEM_NOTIFY;
        } else if (msg instanceof Protocol.CUserLogoutNotify) {
            id = MessageType.LOGOUT_NOTIFY;
        } else if (msg instanceof Protocol.StatisticUserTime) {
            id = MessageType.STATISTIC_USER_TIME;
        }
        return id;
    }
}
