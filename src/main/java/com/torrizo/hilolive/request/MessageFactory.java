/*
 * Maps an integer message id from MessageType to the default instance of the matching Protocol
 * message class, and returns null for any id it does not list. Most ids come as a request and
 * response pair, but several appear only with their _RES id, such as GET_NOTICE_RES and
 * USER_MAXWIN_RES, or as a lone notify such as CSYSTEM_NOTIFY. MessageIdResolver does the reverse
 * lookup from a message object to its id, so a type used in both directions needs an entry in
 * each. The class keeps no state, and each call writes one debug log line.
 */
package com.torrizo.hilolive.request;

import android.util.Log;

import com.torrizo.hilolive.protocol.MessageType;
import com.torrizo.hilolive.protocol.Protocol;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageLite;

public class MessageFactory {
    /**
     * Each case returns the shared, immutable default instance of its class with every field
     * unset, not a new or decoded message, so one id always gives back the same object; message
     * data has to come through that instance's parser or a new builder for the type.
     */
    public static MessageLite createMessage(int msgId) {
        // Logs every requested id at debug level under the tag MessageLiteFactory, which differs
        // from the class name; msgId + "" only turns the int into a String.
        Log.d("MessageLiteFactory", msgId + "");
        // Declared as GeneratedMessageV3 so that every case can assign a generated Protocol class;
        // it widens to the MessageLite return type without a cast.
        GeneratedMessageV3 msg;
        // Case labels must be compile-time int constants with distinct values, so two MessageType
        // ids sharing a value would stop this class compiling; every case ends in break, so no id
        // falls through into the next assignment.
        switch (msgId) {
            // Ids are listed request first, then response, e.g. USER_REGISTER builds
            // CUserRegisterLogin and USER_REGISTER_RES builds CUserRegisterLoginRes.
            case MessageType.USER_REGISTER:
                msg = Protocol.CUserRegisterLogin.getDefaultInstance();
                break;
            case MessageType.USER_REGISTER_RES:
                msg = Protocol.CUserRegisterLoginRes.getDefaultInstance();
                break;
            case MessageType.USER_LOGIN:
                msg = Protocol.CUserLogin.getDefaultInstance();
                break;
            case MessageType.USER_LOGIN_RES:
                msg = Protocol.CUserLoginRes.getDefaultInstance();
                break;
            case MessageType.USER_LINKD_LOGIN:
                msg = Protocol.CUserLinkdLogin.getDefaultInstance();
                break;
            case MessageType.USER_LINKD_LOGIN_RES:
                msg = Protocol.CUserLinkdLoginRes.getDefaultInstance();
                break;
            case MessageType.GET_LIVELIST_REQ:
                msg = Protocol.CGetLiveListReq.getDefaultInstance();
                break;
            case MessageType.GET_LIVELIST_RES:
                msg = Protocol.CGetLiveListRes.getDefaultInstance();
                break;
            case MessageType.LIVE_PUSH_REQ:
                msg = Protocol.CLivePushReq.getDefaultInstance();
                break;
            case MessageType.LIVE_PUSH_RES:
                msg = Protocol.CLivePushRes.getDefaultInstance();
                break;
            // LIVE_PUSH_NOTIFY and its _RES form make a second pair beside LIVE_PUSH_REQ and
            // LIVE_PUSH_RES, each mapped to its own class.
            case MessageType.LIVE_PUSH_NOTIFY:
                msg = Protocol.CLivePushNotify.getDefaultInstance();
                break;
            case MessageType.LIVE_PUSH_NOTIFY_RES:
                msg = Protocol.CLivePushNotifyRes.getDefaultInstance();
                break;
            case MessageType.USER_PING:
                msg = Protocol.CUserPing.getDefaultInstance();
                break;
            case MessageType.USER_PING_RES:
                msg = Protocol.CUserPingRes.getDefaultInstance();
                break;
            // Room entry and exit each have a request id and a _RES id, mapped to CUserLoginRoom,
            // CUserLoginRoomRes, CUserLogoutRoom and CUserLogoutRoomRes.
            case MessageType.USER_LOGIN_ROOM:
                msg = Protocol.CUserLoginRoom.getDefaultInstance();
                break;
            case MessageType.USER_LOGIN_ROOM_RES:
                msg = Protocol.CUserLoginRoomRes.getDefaultInstance();
                break;
            case MessageType.USER_LOGOUT_ROOM:
                msg = Protocol.CUserLogoutRoom.getDefaultInstance();
                break;
            case MessageType.USER_LOGOUT_ROOM_RES:
                msg = Protocol.CUserLogoutRoomRes.getDefaultInstance();
                break;
            case MessageType.USER_MESSAGE_SEND:
                msg = Protocol.CUserMessageSend.getDefaultInstance();
                break;
            case MessageType.USER_MESSAGE_SEND_RES:
                msg = Protocol.CUserMessageSendRes.getDefaultInstance();
                break;
            case MessageType.USER_MESSAGE_NOTIFY:
                msg = Protocol.CUserMessageNotify.getDefaultInstance();
                break;
            case MessageType.USER_MESSAGE_NOTIFY_RES:
                msg = Protocol.CUserMessageNotifyRes.getDefaultInstance();
                break;
            case MessageType.USER_FOLLOW:
                msg = Protocol.CUserFollow.getDefaultInstance();
                break;
            case MessageType.USER_FOLLOW_RES:
                msg = Protocol.CUserFollowRes.getDefaultInstance();
                break;
            case MessageType.GET_USER_FOLLOW:
                msg = Protocol.CGetFollowUser.getDefaultInstance();
                break;
            case MessageType.GET_USER_FOLLOW_RES:
                msg = Protocol.CGetFollowUserRes.getDefaultInstance();
                break;
            // Only the response side of the notice exchange is built here; MessageIdResolver maps
            // the CGetNotice request to GET_NOTICE, which has no case in this switch.
            case MessageType.GET_NOTICE_RES:
                msg = Protocol.CGetNoticeRes.getDefaultInstance();
                break;
            case MessageType.SEARCH_USER_INFO:
                msg = Protocol.CSearchUserInfo.getDefaultInstance();
                break;
            case MessageType.SEARCH_USER_INFO_RES:
                msg = Protocol.CSearchUserInfoRes.getDefaultInstance();
                break;
            case MessageType.USER_IM_MSG_ACK:
                msg = Protocol.CUserImMsgAck.getDefaultInstance();
                break;
            case MessageType.USER_IM_MSG_ACK_RES:
                msg = Protocol.CUserImMsgAckRes.getDefaultInstance();
                break;
            case MessageType.USER_IM_MSG_REQ:
                msg = Protocol.CUserImMsgReq.getDefaultInstance();
                break;
            case MessageType.USER_IM_MSG_RES:
                msg = Protocol.CUserImMsgRes.getDefaultInstance();
                break;
            case MessageType.USER_IM_MSG_SEND:
                msg = Protocol.CUserImMsgSend.getDefaultInstance();
                break;
            case MessageType.USER_IM_MSG_SEND_RES:
                msg = Protocol.CUserImMsgSendRes.getDefaultInstance();
                break;
            // USER_IM_MSG_NOTIFY maps to UserImMsgNotify, which lacks the C prefix the
            // neighbouring classes carry, and it has no _RES entry.
            case MessageType.USER_IM_MSG_NOTIFY:
                msg = Protocol.UserImMsgNotify.getDefaultInstance();
                break;
            case MessageType.GET_USER_INFO:
                msg = Protocol.CGetUserInfo.getDefaultInstance();
                break;
            case MessageType.GET_USER_INFO_RES:
                msg = Protocol.CGetUserInfoRes.getDefaultInstance();
                break;
            case MessageType.GET_ROOM_USER_LIST:
                msg = Protocol.CGetRoomUserList.getDefaultInstance();
                break;
            case MessageType.GET_ROOM_USER_LIST_RES:
                msg = Protocol.CGetRoomUserListRes.getDefaultInstance();
                break;
            case MessageType.UPDATE_USER_INFO:
                msg = Protocol.CUpdateUserInfo.getDefaultInstance();
                break;
            case MessageType.UPDATE_USER_INFO_RES:
                msg = Protocol.CUpdateUserInfoRes.getDefaultInstance();
                break;
            case MessageType.USER_GAME_OP_REQ:
                msg = Protocol.CUserGameOpReq.getDefaultInstance();
                break;
            case MessageType.USER_GAME_OP_RES:
                msg = Protocol.CUserGameOpRes.getDefaultInstance();
                break;
            case MessageType.USER_CHIP_IN_REQ:
                msg = Protocol.CUserChipInReq.getDefaultInstance();
                break;
            case MessageType.USER_CHIP_IN_RES:
                msg = Protocol.CUserChipInRes.getDefaultInstance();
                break;
            // The game notify pair maps to GameMsgNotify and GameMsgNotifyRes; of these two,
            // MessageIdResolver has a branch only for GameMsgNotify.
            case MessageType.GAME_MESSAGE_NOTIFY:
                msg = Protocol.GameMsgNotify.getDefaultInstance();
                break;
            case MessageType.GAME_MESSAGE_NOTIFY_RES:
                msg = Protocol.GameMsgNotifyRes.getDefaultInstance();
                break;
            // Only the Res class of the game result record exchange is built here; its request
            // class CGameResultRecodReq is handled only by MessageIdResolver.
            case MessageType.GAME_RESULT_RECORD_RES:
                msg = Protocol.CGameResultRecodRes.getDefaultInstance();
                break;
            case MessageType.USER_ROOM_PING:
                msg = Protocol.CUserRoomPing.getDefaultInstance();
                break;
            case MessageType.USER_ROOM_PING_RES:
                msg = Protocol.CUserRoomPingRes.getDefaultInstance();
                break;
            // USER_PRE_RECHARGERES and USER_RECHARGE_OVERRES have no underscore before RES, unlike
            // the other response ids.
            case MessageType.USER_PRE_RECHARGE:
                msg = Protocol.CUserPreRecharge.getDefaultInstance();
                break;
            case MessageType.USER_PRE_RECHARGERES:
                msg = Protocol.CUserPreRechargeRes.getDefaultInstance();
                break;
            case MessageType.USER_RECHARGE_OVER:
                msg = Protocol.CUserRechargeOver.getDefaultInstance();
                break;
            case MessageType.USER_RECHARGE_OVERRES:
                msg = Protocol.CUserRechargeOverRes.getDefaultInstance();
                break;
            // The board request and response both map here, unlike the history and ranking ids
            // that follow.
            case MessageType.USER_GET_BOARD_REQ:
                msg = Protocol.CUserGetBoardReq.getDefaultInstance();
                break;
            case MessageType.USER_GET_BOARD_RES:
                msg = Protocol.CUserGetBoardRes.getDefaultInstance();
                break;
            // From here to ROOM_GAME_DATA_INIT_RES only response ids are listed; their request
            // classes (CUserSendGiftHisReq, CUserRechargeHisReq, CUserMaxWinReq,
            // CUserRechargeListReq, CUserTaskSend, RoomGameDataInitReq) are resolved to ids in
            // MessageIdResolver but never built here.
            case MessageType.USER_SENDGIFT_HIS_RES:
                msg = Protocol.CUserSendGiftHisRes.getDefaultInstance();
                break;
            case MessageType.USER_RECHARGE_HIS_RES:
                msg = Protocol.CUserRechargeHisRes.getDefaultInstance();
                break;
            case MessageType.USER_MAXWIN_RES:
                msg = Protocol.CUserMaxWinRes.getDefaultInstance();
                break;
            case MessageType.USER_RECHARGE_LIST_RES:
                msg = Protocol.CUserRechargeListRes.getDefaultInstance();
                break;
            case MessageType.USER_TASK_SEND_RES:
                msg = Protocol.CUserTaskSendRes.getDefaultInstance();
                break;
            case MessageType.ROOM_GAME_DATA_INIT_RES:
                msg = Protocol.RoomGameDataInitRes.getDefaultInstance();
                break;
            case MessageType.USER_RECOMMEND_REQ:
                msg = Protocol.CUserRecommendReq.getDefaultInstance();
                break;
            case MessageType.USER_RECOMMEND_RES:
                msg = Protocol.CUserRecommendRes.getDefaultInstance();
                break;
            case MessageType.USER_CONTRIBUTELIST_REQ:
                msg = Protocol.CUserContributeListReq.getDefaultInstance();
                break;
            case MessageType.USER_CONTRIBUTELIST_RES:
                msg = Protocol.CUserContributeListRes.getDefaultInstance();
                break;
            case MessageType.USER_MODIFYPHOTO_REQ:
                msg = Protocol.CUserModifyPhotoReq.getDefaultInstance();
                break;
            case MessageType.USER_MODIFYPHOTO_RES:
                msg = Protocol.CUserModifyPhotoRes.getDefaultInstance();
                break;
            // The system notify, logout notify and user-time statistic ids have a single entry
            // each, with no response counterpart in this switch.
            case MessageType.CSYSTEM_NOTIFY:
                msg = Protocol.CSystemNotify.getDefaultInstance();
                break;
            case MessageType.LOGOUT_NOTIFY:
                msg = Protocol.CUserLogoutNotify.getDefaultInstance();
                break;
            case MessageType.STATISTIC_USER_TIME:
                msg = Protocol.StatisticUserTime.getDefaultInstance();
                break;
            case MessageType.USER_REDPACKET_DETAIL_REQ:
                msg = Protocol.CUserRedPacketDetailReq.getDefaultInstance();
                break;
            case MessageType.USER_REDPACKET_DETAIL_RES:
                msg = Protocol.CUserRedPacketDetailRes.getDefaultInstance();
                break;
            case MessageType.USER_REDPACKET_HIS_REQ:
                msg = Protocol.CUserRedPacketHisReq.getDefaultInstance();
                break;
            case MessageType.USER_REDPACKET_HIS_RES:
                msg = Protocol.CUserRedPacketHisRes.getDefaultInstance();
                break;
            // Any unlisted id lands here and yields null, so callers must check the result before
            // using it.
            default:
                msg = null;
        }
        return msg;
    }
}
