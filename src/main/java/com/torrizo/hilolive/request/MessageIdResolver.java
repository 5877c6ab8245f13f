package com.torrizo.hilolive.request;

import com.torrizo.hilolive.protocol.Protocol;

/**
 * The reverse of MessageFactory: derives the wire id from a message's runtime type.
 */
public class MessageIdResolver {

    /**
     * Accepts any object. Null and unlisted types return 0, which MessageFactory also treats as
     * unknown. Checks run top to bottom and the first match wins.
     */
    public static int getMessageId(Object msg) {
        int id = 0;
        // Generated protobuf classes are final and unrelated to each other, so no message matches
        // two different class checks. New types may be added anywhere in the chain.
        if (msg instanceof Protocol.CUserRedPacketHisReq) {
            id = 1124;
        } else if (msg instanceof Protocol.CUserRedPacketHisRes) {
            id = 1125;
        } else if (msg instanceof Protocol.CUserRedPacketDetailReq) {
            id = 1122;
        } else if (msg instanceof Protocol.CUserRedPacketDetailRes) {
            id = 1123;
        } else if (msg instanceof Protocol.CUserContributeListReq) {
            id = 1111;
        } else if (msg instanceof Protocol.CUserContributeListRes) {
            id = 1112;
        } else if (msg instanceof Protocol.CUserModifyPhotoReq) {
            id = 1113;
        } else if (msg instanceof Protocol.CUserModifyPhotoRes) {
            id = 1114;
        } else if (msg instanceof Protocol.CUserRegisterLogin) {
            id = 1005;
        } else if (msg instanceof Protocol.CUserRegisterLoginRes) {
            id = 1006;
        } else if (msg instanceof Protocol.CUserLogin) {
            id = 1001;
        } else if (msg instanceof Protocol.CUserLoginRes) {
            id = 1002;
        } else if (msg instanceof Protocol.CUserPing) {
            id = 1023;
        } else if (msg instanceof Protocol.CUserPingRes) {
            id = 1024;
        } else if (msg instanceof Protocol.CUserLinkdLogin) {
            id = 1007;
        } else if (msg instanceof Protocol.CUserLinkdLoginRes) {
            id = 1008;
        } else if (msg instanceof Protocol.CGetLiveListReq) {
            id = 1013;
        } else if (msg instanceof Protocol.CGetLiveListRes) {
            id = 1014;
        } else if (msg instanceof Protocol.CLivePushReq) {
            id = 1015;
        } else if (msg instanceof Protocol.CLivePushRes) {
            id = 1016;
        } else if (msg instanceof Protocol.CLivePushNotify) {
            id = 1017;
        } else if (msg instanceof Protocol.CLivePushNotifyRes) {
            id = 1018;
        } else if (msg instanceof Protocol.CUserLoginRoom) {
            id = 1027;
        } else if (msg instanceof Protocol.CUserLoginRoomRes) {
            id = 1028;
        } else if (msg instanceof Protocol.CUserLogoutRoom) {
            id = 1029;
        } else if (msg instanceof Protocol.CUserLogoutRoomRes) {
            id = 1030;
        } else if (msg instanceof Protocol.CGetRoomUserList) {
            id = 1045;
        } else if (msg instanceof Protocol.CGetRoomUserListRes) {
            id = 1046;
        } else if (msg instanceof Protocol.CUserMessageSend) {
            id = 1031;
        } else if (msg instanceof Protocol.CUserMessageSendRes) {
            id = 1032;
        } else if (msg instanceof Protocol.CUserMessageNotify) {
            id = 1033;
        } else if (msg instanceof Protocol.CUserMessageNotifyRes) {
            id = 1034;
        } else if (msg instanceof Protocol.CUserFollow) {
            id = 1037;
        } else if (msg instanceof Protocol.CUserFollowRes) {
            id = 1038;
        } else if (msg instanceof Protocol.CGetFollowUser) {
            id = 1039;
        } else if (msg instanceof Protocol.CGetFollowUserRes) {
            id = 1040;
        } else if (msg instanceof Protocol.CUserImMsgAck) {
            id = 1053;
        } else if (msg instanceof Protocol.CUserImMsgAckRes) {
            id = 1054;
        } else if (msg instanceof Protocol.CUserImMsgReq) {
            id = 1049;
        } else if (msg instanceof Protocol.CUserImMsgRes) {
            id = 1050;
        } else if (msg instanceof Protocol.CUserImMsgSend) {
            id = 1047;
        } else if (msg instanceof Protocol.CUserImMsgSendRes) {
            id = 1048;
        } else if (msg instanceof Protocol.UserImMsgNotify) {
            id = 1051;
        } else if (msg instanceof Protocol.CGetUserInfo) {
            id = 1009;
        } else if (msg instanceof Protocol.CGetUserInfoRes) {
            id = 1010;
        } else if (msg instanceof Protocol.CUpdateUserInfo) {
            id = 1011;
        } else if (msg instanceof Protocol.CUpdateUserInfoRes) {
            id = 1012;
        } else if (msg instanceof Protocol.CUserGameOpReq) {
            id = 1065;
        } else if (msg instanceof Protocol.CUserGameOpRes) {
            id = 1066;
        } else if (msg instanceof Protocol.CUserChipInReq) {
            id = 1067;
        } else if (msg instanceof Protocol.CUserChipInRes) {
            id = 1068;
        } else if (msg instanceof Protocol.GameMsgNotify) {
            id = 1069;
        } else if (msg instanceof Protocol.CUserRoomPing) {
            id = 1081;
        } else if (msg instanceof Protocol.CUserRoomPingRes) {
            id = 1082;
        } else if (msg instanceof Protocol.CGameResultRecodReq) {
            id = 1079;
        } else if (msg instanceof Protocol.CUserPreRecharge) {
            id = 1087;
        } else if (msg instanceof Protocol.CUserPreRechargeRes) {
            id = 1088;
        } else if (msg instanceof Protocol.CUserRechargeOver) {
            id = 1089;
        } else if (msg instanceof Protocol.CUserRechargeOverRes) {
            id = 1090;
        } else if (msg instanceof Protocol.CUserGetBoardReq) {
            id = 1055;
        } else if (msg instanceof Protocol.CUserGetBoardRes) {
            id = 1056;
        } else if (msg instanceof Protocol.CUserSendGiftHisReq) {
            id = 1091;
        } else if (msg instanceof Protocol.CUserMaxWinReq) {
            id = 1095;
        } else if (msg instanceof Protocol.CUserRechargeHisReq) {
            id = 1093;
        } else if (msg instanceof Protocol.CUserRechargeListReq) {
            id = 1097;
        } else if (msg instanceof Protocol.CUserTaskSend) {
            id = 1057;
        } else if (msg instanceof Protocol.CGetNotice) {
            id = 1041;
        } else if (msg instanceof Protocol.RoomGameDataInitReq) {
            id = 1107;
        } else if (msg instanceof Protocol.CUserRecommendReq) {
            id = 1109;
        } else if (msg instanceof Protocol.CUserRecommendRes) {
            id = 1110;
        } else if (msg instanceof Protocol.CSearchUserInfo) {
            id = 1043;
        } else if (msg instanceof Protocol.CSearchUserInfoRes) {
            id = 1044;
        } else if (msg instanceof Protocol.CSystemNotify) {
            id = 1119;
        } else if (msg instanceof Protocol.CUserLogoutNotify) {
            id = 1120;
        } else if (msg instanceof Protocol.StatisticUserTime) {
            id = 1121;
        }
        return id;
    }
}
