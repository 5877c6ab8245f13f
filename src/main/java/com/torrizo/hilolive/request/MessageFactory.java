package com.torrizo.hilolive.request;

import android.util.Log;

import com.torrizo.hilolive.protocol.Protocol;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageLite;

/**
 * Maps a numeric wire id to its protobuf type. Each entry must use the same id that
 * MessageIdResolver gives that type, or a message sent under one id would be rebuilt here as a
 * different type.
 */
public class MessageFactory {
    /**
     * Returns the shared default instance of the type. It is immutable and has every field unset,
     * so callers must build or parse from it to get data. Any id without a case, including 0,
     * returns null.
     */
    public static MessageLite createMessage(int msgId) {
        // Logs every requested id at debug level, including ones that end up null.
        Log.d("MessageLiteFactory", msgId + "");
        // Declared as GeneratedMessageV3, so every case must be a full-runtime generated class.
        GeneratedMessageV3 msg;
        // Ids mostly come in pairs: an odd request id and the next even id for its response, e.g.
        // 1005 and 1006. Cases are matched by value, so their order here has no effect.
        switch (msgId) {
            // The three login flows use separate id pairs: 1005/1006, 1001/1002 and 1007/1008.
            case 1005:
                msg = Protocol.CUserRegisterLogin.getDefaultInstance();
                break;
            case 1006:
                msg = Protocol.CUserRegisterLoginRes.getDefaultInstance();
                break;
            case 1001:
                msg = Protocol.CUserLogin.getDefaultInstance();
                break;
            case 1002:
                msg = Protocol.CUserLoginRes.getDefaultInstance();
                break;
            case 1007:
                msg = Protocol.CUserLinkdLogin.getDefaultInstance();
                break;
            case 1008:
                msg = Protocol.CUserLinkdLoginRes.getDefaultInstance();
                break;
            case 1013:
                msg = Protocol.CGetLiveListReq.getDefaultInstance();
                break;
            case 1014:
                msg = Protocol.CGetLiveListRes.getDefaultInstance();
                break;
            case 1015:
                msg = Protocol.CLivePushReq.getDefaultInstance();
                break;
            case 1016:
                msg = Protocol.CLivePushRes.getDefaultInstance();
                break;
            case 1017:
                msg = Protocol.CLivePushNotify.getDefaultInstance();
                break;
            case 1018:
                msg = Protocol.CLivePushNotifyRes.getDefaultInstance();
                break;
            // The connection ping 1023/1024 is distinct from the room ping 1081/1082 further down.
            case 1023:
                msg = Protocol.CUserPing.getDefaultInstance();
                break;
            case 1024:
                msg = Protocol.CUserPingRes.getDefaultInstance();
                break;
            case 1027:
                msg = Protocol.CUserLoginRoom.getDefaultInstance();
                break;
            case 1028:
                msg = Protocol.CUserLoginRoomRes.getDefaultInstance();
                break;
            case 1029:
                msg = Protocol.CUserLogoutRoom.getDefaultInstance();
                break;
            case 1030:
                msg = Protocol.CUserLogoutRoomRes.getDefaultInstance();
                break;
            case 1031:
                msg = Protocol.CUserMessageSend.getDefaultInstance();
                break;
            case 1032:
                msg = Protocol.CUserMessageSendRes.getDefaultInstance();
                break;
            case 1033:
                msg = Protocol.CUserMessageNotify.getDefaultInstance();
                break;
            case 1034:
                msg = Protocol.CUserMessageNotifyRes.getDefaultInstance();
                break;
            case 1037:
                msg = Protocol.CUserFollow.getDefaultInstance();
                break;
            case 1038:
                msg = Protocol.CUserFollowRes.getDefaultInstance();
                break;
            case 1039:
                msg = Protocol.CGetFollowUser.getDefaultInstance();
                break;
            case 1040:
                msg = Protocol.CGetFollowUserRes.getDefaultInstance();
                break;
            // Only the response side is built here. Its request, CGetNotice, is given 1041 by
            // MessageIdResolver.
            case 1042:
                msg = Protocol.CGetNoticeRes.getDefaultInstance();
                break;
            case 1043:
                msg = Protocol.CSearchUserInfo.getDefaultInstance();
                break;
            case 1044:
                msg = Protocol.CSearchUserInfoRes.getDefaultInstance();
                break;
            case 1053:
                msg = Protocol.CUserImMsgAck.getDefaultInstance();
                break;
            case 1054:
                msg = Protocol.CUserImMsgAckRes.getDefaultInstance();
                break;
            case 1049:
                msg = Protocol.CUserImMsgReq.getDefaultInstance();
                break;
            case 1050:
                msg = Protocol.CUserImMsgRes.getDefaultInstance();
                break;
            case 1047:
                msg = Protocol.CUserImMsgSend.getDefaultInstance();
                break;
            case 1048:
                msg = Protocol.CUserImMsgSendRes.getDefaultInstance();
                break;
            // 1051 has no paired 1052 in this table.
            case 1051:
                msg = Protocol.UserImMsgNotify.getDefaultInstance();
                break;
            case 1009:
                msg = Protocol.CGetUserInfo.getDefaultInstance();
                break;
            case 1010:
                msg = Protocol.CGetUserInfoRes.getDefaultInstance();
                break;
            case 1045:
                msg = Protocol.CGetRoomUserList.getDefaultInstance();
                break;
            case 1046:
                msg = Protocol.CGetRoomUserListRes.getDefaultInstance();
                break;
            case 1011:
                msg = Protocol.CUpdateUserInfo.getDefaultInstance();
                break;
            case 1012:
                msg = Protocol.CUpdateUserInfoRes.getDefaultInstance();
                break;
            case 1065:
                msg = Protocol.CUserGameOpReq.getDefaultInstance();
                break;
            case 1066:
                msg = Protocol.CUserGameOpRes.getDefaultInstance();
                break;
            case 1067:
                msg = Protocol.CUserChipInReq.getDefaultInstance();
                break;
            case 1068:
                msg = Protocol.CUserChipInRes.getDefaultInstance();
                break;
            case 1069:
                msg = Protocol.GameMsgNotify.getDefaultInstance();
                break;
            // 1070 exists only here; MessageIdResolver has no type that yields it.
            case 1070:
                msg = Protocol.GameMsgNotifyRes.getDefaultInstance();
                break;
            // Response only. The request CGameResultRecodReq resolves to 1079, which has no case
            // here.
            case 1080:
                msg = Protocol.CGameResultRecodRes.getDefaultInstance();
                break;
            case 1081:
                msg = Protocol.CUserRoomPing.getDefaultInstance();
                break;
            case 1082:
                msg = Protocol.CUserRoomPingRes.getDefaultInstance();
                break;
            case 1087:
                msg = Protocol.CUserPreRecharge.getDefaultInstance();
                break;
            case 1088:
                msg = Protocol.CUserPreRechargeRes.getDefaultInstance();
                break;
            case 1089:
                msg = Protocol.CUserRechargeOver.getDefaultInstance();
                break;
            case 1090:
                msg = Protocol.CUserRechargeOverRes.getDefaultInstance();
                break;
            case 1055:
                msg = Protocol.CUserGetBoardReq.getDefaultInstance();
                break;
            case 1056:
                msg = Protocol.CUserGetBoardRes.getDefaultInstance();
                break;
            // 1092, 1094, 1096 and 1098 are response-only. Their requests resolve to the odd id
            // just below each one.
            case 1092:
                msg = Protocol.CUserSendGiftHisRes.getDefaultInstance();
                break;
            case 1094:
                msg = Protocol.CUserRechargeHisRes.getDefaultInstance();
                break;
            case 1096:
                msg = Protocol.CUserMaxWinRes.getDefaultInstance();
                break;
            case 1098:
                msg = Protocol.CUserRechargeListRes.getDefaultInstance();
                break;
            // Response to CUserTaskSend, which resolves to 1057.
            case 1058:
                msg = Protocol.CUserTaskSendRes.getDefaultInstance();
                break;
            // Response to RoomGameDataInitReq, which resolves to 1107.
            case 1108:
                msg = Protocol.RoomGameDataInitRes.getDefaultInstance();
                break;
            case 1109:
                msg = Protocol.CUserRecommendReq.getDefaultInstance();
                break;
            case 1110:
                msg = Protocol.CUserRecommendRes.getDefaultInstance();
                break;
            case 1111:
                msg = Protocol.CUserContributeListReq.getDefaultInstance();
                break;
            case 1112:
                msg = Protocol.CUserContributeListRes.getDefaultInstance();
                break;
            case 1113:
                msg = Protocol.CUserModifyPhotoReq.getDefaultInstance();
                break;
            case 1114:
                msg = Protocol.CUserModifyPhotoRes.getDefaultInstance();
                break;
            // 1119 to 1121 are single messages with no response id.
            case 1119:
                msg = Protocol.CSystemNotify.getDefaultInstance();
                break;
            case 1120:
                msg = Protocol.CUserLogoutNotify.getDefaultInstance();
                break;
            case 1121:
                msg = Protocol.StatisticUserTime.getDefaultInstance();
                break;
            case 1122:
                msg = Protocol.CUserRedPacketDetailReq.getDefaultInstance();
                break;
            case 1123:
                msg = Protocol.CUserRedPacketDetailRes.getDefaultInstance();
                break;
            case 1124:
                msg = Protocol.CUserRedPacketHisReq.getDefaultInstance();
                break;
            case 1125:
                msg = Protocol.CUserRedPacketHisRes.getDefaultInstance();
                break;
            // Unknown ids give null rather than an exception.
            default:
                msg = null;
        }
        return msg;
    }
}
