/*
 * Bundles a text message, a protocol notify object and an int message type in public fields. The
 * constructor sets all three, and none is checked for null.
 */
package com.torrizo.hilolive.databean;

import com.torrizo.hilolive.protocol.Protocol;

public class TanMuVo {
    public String message;
    public Protocol.CUserMessageNotify notify;
    public int messageType;
    public TanMuVo(String message, Protocol.CUserMessageNotify notify, int messageType) {
        this.message = message;
        this.notify = notify;
        this.messageType = messageType;
    }
}
