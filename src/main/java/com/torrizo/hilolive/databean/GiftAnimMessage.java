/*
 * Carries one gift event for display: the sender's name, uid and header URL, the gift's type,
 * name, count and int resource, two long timestamps, and a combo-animation flag. The constructor
 * sets every field except that flag, which starts false until setComboAnimationOver is called.
 * Every field stays mutable through its setter, and toString prints each one for logging.
 */
package com.torrizo.hilolive.databean;

public class GiftAnimMessage {
    private boolean isComboAnimationOver;
    private int giftType;
    private String userName;
    private int giftNum;
    private int uid;
    private String giftName;
    /**
     * updateTime and sendTime are separate longs; the bean only stores them and never compares
     * them or derives one from the other.
     */
    private long updateTime;
    private String headerUrl;
    private int giftRes;
    private long sendTime;

    /**
     * The parameters run in a different order from the fields, with giftNum and sendTime last.
     * Swapping the int arguments uid, giftRes and giftNum still compiles, so check positions when
     * calling.
     */
    public GiftAnimMessage(int giftType, String userName, int uid, String giftName, long updateTime,
                           String headerUrl, int giftRes, int giftNum, long sendTime) {
        this.giftType = giftType;
        this.userName = userName;
        this.uid = uid;
        this.giftName = giftName;
        this.updateTime = updateTime;
        this.headerUrl = headerUrl;
        this.giftRes = giftRes;
        this.giftNum = giftNum;
        this.sendTime = sendTime;
    }


    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public int getGiftRes() {
        return giftRes;
    }

    public void setGiftRes(int giftRes) {
        this.giftRes = giftRes;
    }

    public boolean isComboAnimationOver() {
        return isComboAnimationOver;
    }

    /**
     * The setter drops the "is" prefix, so under JavaBeans naming the property is
     * comboAnimationOver while the field keeps the name isComboAnimationOver.
     */
    public void setComboAnimationOver(boolean comboAnimationOver) {
        isComboAnimationOver = comboAnimationOver;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    @Override
    public String toString() {
        return "GiftAnimMessage{" +
                "giftRes=" + giftRes +
                ", isComboAnimationOver=" + isComboAnimationOver +
                ", giftType=" + giftType +
                ", userName='" + userName + '\'' +
                ", giftNum=" + giftNum +
                ", uid=" + uid +
                ", giftName='" + giftName + '\'' +
                ", updateTime=" + updateTime +
                ", headerUrl='" + headerUrl + '\'' +
                ", sendTime=" + sendTime +
                '}';
    }
}
