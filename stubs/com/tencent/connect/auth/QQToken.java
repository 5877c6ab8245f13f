/*
 * Stand-in for the QQ (Tencent Open SDK) com.tencent.connect.auth.QQToken, which no registry
 * serves: the app id, openid and access token of the signed-in QQ user.
 */
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private String openId;
    private String accessToken;
    private long expireTimeInMillis;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** expiresIn is in seconds, as text. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (Exception ignored) {
        }
        this.expireTimeInMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public long getExpireTimeInMillis() {
        return expireTimeInMillis;
    }
}
