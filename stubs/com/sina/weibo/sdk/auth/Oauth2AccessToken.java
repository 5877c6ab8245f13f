/*
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.auth.Oauth2AccessToken, which no registry
 * serves: the Weibo user's uid and access token.
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String token;
    private final String uid;

    public Oauth2AccessToken(String token, String uid) {
        this.token = token;
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
