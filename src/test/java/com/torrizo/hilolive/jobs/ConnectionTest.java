/*
 * Checks how the logged-in app keeps its link to the server in app.server. Before each test, logIn
 * starts the app, logs in by phone and keeps the MainActivity and the user's uid. Each test then
 * either waits for what the app sends (a ping, a resent request, a second login) or pushes a
 * message from the server. It then polls with app.waitUntil until the app's state or screen shows
 * the expected change.
 */
package com.torrizo.hilolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.protobuf.ByteString;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.MainActivity;
import com.torrizo.hilolive.StandInRule;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stay connected: the writer-idle ping, resending a cached request that got no reply, reconnecting
 * after the server drops the link, and the server's notices (a system notice as a snackbar, a
 * logout notice back to LoginActivity with the offline dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * Owns the app under test and app.server; each test reads the server's received messages and
     * sessions through it.
     */
    @Rule
    public StandInRule app = new StandInRule();
    private MainActivity main;
    private int uid;

    @Before
    public void logIn() {
        app.startApp();
        main = app.logInByPhone("13800000005");
        // Read after login, because the server's sessions, pushes and received messages are all
        // checked by this uid.
        uid = app.app().selfUid;
    }

    @Test
    public void pingsWhenIdle() {
        app.waitUntil("a ping", () -> !app.server.received(Protocol.CUserPing.class).isEmpty());
        assertEquals(uid, app.server.received(Protocol.CUserPing.class).get(0).getUid());
    }

    @Test
    public void resendsARequestThatGotNoReply() {
        AtomicInteger asked = new AtomicInteger();
        app.server.on(Protocol.CGetUserInfo.class, (session, req) -> {
            // The first request is left unanswered, so the cached entry stays and the app has to
            // resend. Once asked reaches 2, that copy is answered with the same uid and seq id so
            // the app can match the reply.
            if (asked.incrementAndGet() > 1) {
                session.send(Protocol.CGetUserInfoRes.newBuilder().setUid(req.getUid()).setSeqId(req.getSeqId())
                        .addInfos(app.server.state().account(uid).info.build()).build());
            }
        });
        HiloLiveApplication a = app.app();
        Protocol.CGetUserInfo request = (Protocol.CGetUserInfo) MessageBuilder.getInstance()
                .buildUserInfoRequestMessage(Collections.singletonList(uid));
        a.sendMessage(request, true);
        // The cache key is uid, an underscore, then seq id: a uid of 100 with seq 7 gives "100_7".
        // The wait below expects the entry gone once the resent request is answered.
        String key = uid + "_" + request.getSeqId();
        assertTrue(a.cachedMessages.containsKey(key));
        app.waitUntil("the resent request answered", () -> asked.get() == 2 && !a.cachedMessages.containsKey(key));
        assertEquals(2, app.server.received(Protocol.CGetUserInfo.class).size());
    }

    @Test
    public void reconnectsAfterTheLinkDrops() {
        HiloLiveApplication a = app.app();
        app.server.drop(uid);
        // The reconnect starts only once all three flags show the old link gone. The next wait
        // then needs the new link to be the uid's only session on the server.
        app.waitUntil("the link closed", () -> a.socketChannel == null && !a.tcpConnecting && !a.connected);
        a.getOrConnectChannel();
        app.waitUntil("a new link", () -> a.socketChannel != null && a.connected && app.server.sessionsOf(uid).size() == 1);
        // Two logins are counted: one from logIn and one from the reconnect.
        assertEquals(2, app.server.received(Protocol.CUserLinkdLogin.class).size());
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void systemNoticeShowsASnackbar() {
        app.server.push(uid, Protocol.CSystemNotify.newBuilder()
                .setSysinfo(ByteString.copyFromUtf8("Maintenance at midnight")).build());
        app.waitUntil("the notice on screen", () -> StandInRule.texts(main).contains("Maintenance at midnight"));
    }

    @Test
    public void logoutNoticeReturnsToLogin() {
        app.server.push(uid, Protocol.CUserLogoutNotify.newBuilder().setUid(uid).build());
        LoginActivity login = app.waitFor(LoginActivity.class);
        // A logout notice must reach LoginActivity with the extra "multiAccount", show the latest
        // dialog, empty the saved login preferences and leave that activity as the only one open.
        assertEquals("multiAccount", login.getIntent().getStringExtra("logout"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("UserLoginInfo", 0).getAll().size());
        assertEquals(1, app.activities().size());
    }
}
