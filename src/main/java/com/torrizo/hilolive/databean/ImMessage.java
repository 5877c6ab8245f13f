/*
 * A mutable record of one chat message: a local Id and a msgId, sender and other-party uids, a
 * session id, a message type, the text, and send and ack times. There is no constructor, so every
 * field starts at zero or null until its setter runs. toString lists all fields.
 */
package com.torrizo.hilolive.databean;

public class ImMessage {

    /**
     * The capitalised Id is a different field from msgId; getId and setId read and write it, and
     * the two are kept as separate longs.
     */
    private long Id;
    private long msgId;
    private int uid;//用户id
    private int touId;//接收或者发送用户
    private long sessionId;//话题id
    private int msgType;//消息类型
    private String chatInfo;
    private long sendTime; // 发送时间
    /**
     * Starts at 0 like sendTime, and only its setter changes it, so callers must set both
     * timestamps themselves.
     */
    private long ackTime; //确认ack包时间

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getTouId() {
        return touId;
    }

    public void setTouId(int touId) {
        this.touId = touId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getChatInfo() {
        return chatInfo;
    }

    public void setChatInfo(String chatInfo) {
        this.chatInfo = chatInfo;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getAckTime() {
        return ackTime;
    }

    public void setAckTime(long ackTime) {
        this.ackTime = ackTime;
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        this.Id = id;
    }

    @Override
    public String toString() {
        return "ImMessage{" +
                "Id=" + Id +
                ", msgId=" + msgId +
                ", uid=" + uid +
                ", touId=" + touId +
                ", sessionId=" + sessionId +
                ", msgType=" + msgType +
                ", chatInfo='" + chatInfo + '\'' +
                ", sendTime=" + sendTime +
                ", ackTime=" + ackTime +
                '}';
    }
}
