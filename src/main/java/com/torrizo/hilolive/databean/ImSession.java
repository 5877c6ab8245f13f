/*
 * Holds one chat session's identity (sessionId, uid, recipientId), the recipient's name and
 * picture URLs, and the preview fields a session list shows: the last message, its time and the
 * unread count. Messages are not stored in the object. getMessages reads them from the message DAO
 * by sessionId once a session has been attached with __setDaoSession.
 */
package com.torrizo.hilolive.databean;

import com.torrizo.hilolive.dao.HiloLiveDaoSession;

import java.io.Serializable;
import java.util.List;

/**
 * A private-chat session with one recipient, stored in im_session by ImSessionDao;
 * it travels in Intents as the "imsession" extra.
 */
public class ImSession implements Serializable {

    private long sessionId;
    private int uid;
    private int recipientId;
    private String nickName;
    private String headUrl;
    private String smallUrl;
    private String lastMessage;
    private int lastMessageTime;
    private int unreadCount;

    /**
     * Both transient fields are dropped when the object is serialized into an Intent. A copy read
     * back on the other side has no session and no cached messages, so getMessages returns null
     * until __setDaoSession is called again.
     */
    private transient HiloLiveDaoSession daoSession;
    private transient List<ImMessage> messages;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(int recipientId) {
        this.recipientId = recipientId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(int lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void __setDaoSession(HiloLiveDaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** The session's messages, read from im_message on the first call and kept. */
    public List<ImMessage> getMessages() {
        // Only the first call made with a session queries im_message; later calls return the same
        // list, so messages stored afterwards do not appear in it.
        if (messages == null && daoSession != null) {
            messages = daoSession.getImMessageDao().findMessagesBySession(sessionId);
        }
        return messages;
    }
}
