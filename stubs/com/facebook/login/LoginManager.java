/*
 * Stand-in for the Facebook Android SDK 4.x com.facebook.login.LoginManager (the real SDK can't sign
 * in from here). logOut clears the current token and profile.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.Profile;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
