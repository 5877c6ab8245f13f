/*
 * Robolectric tests of app startup, each run through StandInRule. A test stores a login type and
 * that provider's keys in the UserLoginInfo preferences through saved(). Then restore() starts the
 * app and checks that it reached MainActivity signed in and connected, with exactly one
 * register-login sent. The test then checks that message field by field. Facebook's static session
 * is cleared after every test.
 */
package com.torrizo.hilolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.protobuf.ByteString;
import com.torrizo.hilolive.MainActivity;
import com.torrizo.hilolive.StandInRule;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.service.TcpConnectionService;
import com.torrizo.hilolive.ui.LoginActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Start: LaunchActivity gets a location from the Baidu stand-in, opens the database and restores
 * the saved login of each of the six types (LBS, then linkd, then MainActivity); with none saved
 * it opens LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StandInRule app = new StandInRule();

    @After
    public void signOutOfFacebook() {
        // AccessToken and Profile are static. Without this, the session set in facebook() would
        // still be current when the next test starts the app.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * Returns the editor uncommitted so a caller can chain provider keys before commit(). Mode 0
     * is MODE_PRIVATE. The tests use type 1 for Facebook, 2 device, 3 WeChat, 4 QQ, 5 Weibo and 6
     * phone.
     */
    private static SharedPreferences.Editor saved(int type) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserLoginInfo", 0).edit()
                .putInt("LastLoginType", type);
    }

    /** Starts the app with the saved login; returns the register-login the LBS stand-in got. */
    private Protocol.CUserRegisterLogin restore() {
        // Only a restored login reaches MainActivity; with nothing saved the start lands on
        // LoginActivity instead.
        assertTrue(app.startApp() instanceof MainActivity);
        assertNotEquals(0, app.app().selfUid);
        assertTrue(app.app().connected);
        List<Protocol.CUserRegisterLogin> logins = app.server.received(Protocol.CUserRegisterLogin.class);
        // Exactly one is required, so a startup that sent the register-login twice fails here as
        // well as one that sent none.
        assertEquals(1, logins.size());
        return logins.get(0);
    }

    @Test
    public void nothingSavedOpensLogin() {
        assertTrue(app.startApp() instanceof LoginActivity);
        // The database is opened and seeded during start even without a login, so the reward table
        // already has rows.
        assertTrue(app.app().daoSession.getTaskLevelRewardDao().count() > 0);
        // With no saved type, the startup sends no register-login.
        assertTrue(app.server.received(Protocol.CUserRegisterLogin.class).isEmpty());
    }

    /** A reconnect asked for before any linkd address is stored leaves the service able to log in. */
    @Test
    public void reconnectBeforeAnyLinkdAddress() {
        app.startApp();
        // Asks for a channel while no linkd address is stored yet. The wait ends once the service
        // exists and both connecting flags are clear, meaning the attempt was given up. The phone
        // login then shows that state did not block a later login.
        app.app().getOrConnectChannel();
        app.waitUntil("the reconnect given up", () -> app.service(TcpConnectionService.class) != null
                && !app.app().tcpConnecting && !app.app().connecting);
        app.logInByPhone("13800000006");
    }

    @Test
    public void facebook() {
        // The access token string and the user id differ on purpose. The assertion below expects
        // "fb-user-1", so the login carries the user id, not "fb-token".
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user-1"));
        Profile.setCurrentProfile(new Profile("fb-user-1", "Fay"));
        saved(1).commit();
        Protocol.CUserRegisterLogin login = restore();
        assertEquals(1, login.getLogintype());
        assertEquals("fb-user-1", login.getToken());
    }

    @Test
    public void device() {
        saved(2).commit();
        Protocol.CUserRegisterLogin login = restore();
        assertEquals(2, login.getLogintype());
        // A device login is identified by the app's own deviceId, not by a token.
        assertEquals(app.app().deviceId, login.getDeviceId());
    }

    @Test
    public void weChat() {
        saved(3).putString("weixinNickName", "Wei").putString("weixinUnionid", "wx-union-1").commit();
        Protocol.CUserRegisterLogin login = restore();
        assertEquals(3, login.getLogintype());
        assertEquals("wx-union-1", login.getToken());
        // The WeChat nickname comes from the saved preferences, not from the server reply.
        assertEquals("Wei", app.app().selfUserInfo.getNickname().toStringUtf8());
    }

    @Test
    public void qq() {
        saved(4).putString("qqOpenId", "qq-open-1").putString("qqNickName", "Kiu").commit();
        Protocol.CUserRegisterLogin login = restore();
        assertEquals(4, login.getLogintype());
        assertEquals("qq-open-1", login.getToken());
    }

    @Test
    public void weibo() {
        saved(5).putString("weiboUid", "wb-1").putString("weiboNickName", "Bo").commit();
        Protocol.CUserRegisterLogin login = restore();
        assertEquals(5, login.getLogintype());
        assertEquals("wb-1", login.getToken());
    }

    @Test
    public void phone() {
        String token = app.server.state().accountFor(6, "13800000002", ByteString.copyFromUtf8("Pho")).token;
        saved(6).putString("smsToken", token).commit();
        System.setProperty("baidu.location", "13.75,100.5");
        Protocol.CUserRegisterLogin login;
        try {
            login = restore();
        } finally {
            System.clearProperty("baidu.location");
        }
        assertEquals(6, login.getLogintype());
        assertEquals(13.75, login.getLat(), 1e-9);
        assertEquals(100.5, login.getLng(), 1e-9);
        assertEquals("13800000002", app.app().selfUserInfo.getTelphone());
    }
}
