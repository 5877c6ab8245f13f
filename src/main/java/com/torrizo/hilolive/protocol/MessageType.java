/*
 * Defines the int message numbers, from 1001 to 1125, for requests, responses and notifications
 * such as login, room entry, chat, betting, recharge and red-packet history. For each request with
 * a matching _RES constant, the response number is one above the request. A static initializer
 * also checks by reflection whether the runtime MessageLite interface declares getParserForType,
 * and records the answer in HAS_PARSER.
 */
package com.torrizo.hilolive.protocol;

import com.google.protobuf.MessageLite;

public class MessageType {

    //用户登录流程
    public static final int PROCESS_REGISTER = 1003; //注册
    public static final int USER_LINKD_LOGIN = 1007;
    public static final int GET_USER_INFO = 1009;
    public static final int UPDATE_USER_INFO = 1011;
    //获取房间列表
    public static final int GET_LIVELIST_REQ = 1013;
    //聊天发送消息和接受消息
    public static final int USER_MESSAGE_SEND = 1031;
    /**
     * USER_MESSAGE_NOTIFY 1033 and USER_MESSAGE_NOTIFY_RES 1034 follow the same one-apart rule as
     * the request pairs.
     */
    public static final int USER_MESSAGE_NOTIFY = 1033;
    public static final int USER_MESSAGE_NOTIFY_RES = 1034;

    public static final int USER_LOGIN_ROOM = 1027;
    public static final int USER_PING = 1023;

    public static final int USER_FOLLOW = 1037;
    public static final int GET_USER_FOLLOW = 1039;


    /**
     * Declaration order does not follow the numbers: 1107 is listed between 1039 and 1055.
     */
    public static final int ROOM_GAME_DATA_INIT_REQ = 1107;
    //游戏记录
    public static final int USER_GET_BOARD_REQ = 1055;
    //下注请求
    public static final int USER_CHIP_IN_REQ = 1067;
    public static final int GAME_MESSAGE_NOTIFY = 1069;
    public static final int USER_RECHARGE_OVER = 1089;
    //心跳
    public static final int USER_ROOM_PING = 1081;

    public static final int USER_RECHARGE_LIST_REQ = 1097;

    public static final int USER_LOGOUT_ROOM = 1029;

    public static final int USER_RECOMMEND_REQ = 1109;
    //修改头像
    public static final int USER_MODIFYPHOTO_REQ = 1113;
    //红包消息记录
    public static final int USER_REDPACKET_HIS_REQ = 1124;
    public static final int USER_RECHARGE_HIS_REQ = 1093;
    /**
     * This one has no response constant, because 1122 is taken by USER_REDPACKET_DETAIL_REQ.
     */
    public static final int STATISTIC_USER_TIME = 1121;

    //用户登录流程
    public static final int PROCESS_REGISTER_RES = 1004; //注册
    public static final int USER_LINKD_LOGIN_RES = 1008;
    public static final int GET_USER_INFO_RES = 1010;
    public static final int UPDATE_USER_INFO_RES = 1012;
    //进入房间
    public static final int USER_LOGIN_ROOM_RES = 1028;
    public static final int USER_PING_RES = 1024;
    public static final int GET_LIVELIST_RES = 1014;
    public static final int USER_IM_MSG_REQ = 1049;
    public static final int USER_IM_MSG_RES = 1050;
    public static final int USER_FOLLOW_RES = 1038;
    public static final int GET_USER_FOLLOW_RES = 1040;
    //游戏记录返回
    public static final int USER_GET_BOARD_RES = 1056;
    //下注返回
    public static final int USER_CHIP_IN_RES = 1068;
    //接收下注广播
    public static final int GAME_MESSAGE_NOTIFY_RES = 1070;
    //初始化直播间
    public static final int ROOM_GAME_DATA_INIT_RES = 1108;
    public static final int USER_MESSAGE_SEND_RES = 1032;

    public static final int USER_CONTRIBUTELIST_REQ = 1111;
    //修改头像返回
    public static final int USER_MODIFYPHOTO_RES = 1114;

    public static final int GAME_RESULT_RECORD_REQ = 1079;

    public static final int GAME_RESULT_RECORD_RES = 1080;
    /**
     * This name has no underscore before RES, unlike most responses, so a search for _RES misses
     * it and USER_PRE_RECHARGERES.
     */
    public static final int USER_RECHARGE_OVERRES = 1090;
    //心跳返回
    public static final int USER_ROOM_PING_RES = 1082;
    //最高赢取记录
    public static final int USER_MAXWIN_REQ = 1095;

    public static final int USER_RECHARGE_HIS_RES = 1094;
    //预充值
    public static final int USER_PRE_RECHARGE = 1087;
    public static final int USER_MAXWIN_RES = 1096;
    public static final int USER_RECHARGE_LIST_RES = 1098;
    //直播推流
    public static final int LIVE_PUSH_REQ = 1015;
    public static final int LIVE_PUSH_RES = 1016;
    public static final int LIVE_PUSH_NOTIFY = 1017;
    public static final int LIVE_PUSH_NOTIFY_RES = 1018;
    public static final int USER_LOGOUT_ROOM_RES = 1030;

    public static final int USER_CONTRIBUTELIST_RES = 1112;

    public static final int USER_PRE_RECHARGERES = 1088;

    /**
     * 1119 has no paired constant: 1118 is not defined, and 1120 is LOGOUT_NOTIFY, another
     * notification without a response constant.
     */
    public static final int CSYSTEM_NOTIFY = 1119;

    public static final int USER_RECOMMEND_RES = 1110;
    //红包消息返回
    public static final int USER_REDPACKET_HIS_RES = 1125;

    //公告消息
    public static final int GET_NOTICE = 1041;
    public static final int GET_NOTICE_RES = 1042;
    /**
     * 1052 is not defined here, so this notification has no paired response, unlike
     * LIVE_PUSH_NOTIFY 1017 with 1018.
     */
    public static final int USER_IM_MSG_NOTIFY = 1051;
    public static final int USER_IM_MSG_SEND = 1047;
    public static final int SEARCH_USER_INFO = 1043;
    public static final int SEARCH_USER_INFO_RES = 1044;
    //退出登录
    public static final int LOGOUT_NOTIFY = 1120;
    public static final int USER_IM_MSG_SEND_RES = 1048;
    public static final int USER_IM_MSG_ACK = 1053;
    public static final int USER_IM_MSG_ACK_RES = 1054;
    public static final int GET_ROOM_USER_LIST = 1045;
    public static final int GET_ROOM_USER_LIST_RES = 1046;
    public static final int USER_TASK_SEND = 1057;
    public static final int USER_TASK_SEND_RES = 1058;
    //用户登录
    public static final int USER_LOGIN = 1001;
    public static final int USER_LOGIN_RES = 1002;

    // 红包详情
    public static final int USER_REDPACKET_DETAIL_REQ = 1122;
    public static final int USER_REDPACKET_DETAIL_RES = 1123;
    public static final int USER_REGISTER = 1005;
    public static final int USER_REGISTER_RES = 1006;
    public static final int USER_GAME_OP_REQ = 1065;
    public static final int USER_GAME_OP_RES = 1066;
    public static final int USER_SENDGIFT_HIS_REQ = 1091;
    public static final int USER_SENDGIFT_HIS_RES = 1092;

    private static final boolean HAS_PARSER;

    static {
        boolean hasParser = false;
        try {
            // 检查运行时的 MessageLite 是否有 getParserForType()
            MessageLite.class.getDeclaredMethod("getParserForType");
            hasParser = true;
        } catch (Throwable t) {
        }
        // Assigned after the try, so the final field is set exactly once whichever path runs.
        HAS_PARSER = hasParser;
    }
}
