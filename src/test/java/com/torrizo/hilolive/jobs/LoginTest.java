/*
 * Robolectric tests that log the app in from its login screen against the server held by
 * StandInRule. The phone tests use app.logInByPhone or type the number and code by hand, reading
 * the sent code from server state. The social tests either hand WXEntryActivity.onResp a
 * SendAuth.Resp or click the QQ and Weibo buttons. Each test then checks the resulting activity,
 * the logged-in user info, and the login requests the server received.
 */
package com.torrizo.hilolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TabHost;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torrizo.hilolive.MainActivity;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.StandInRule;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.LoginActivity;
import com.torrizo.hilolive.ui.PhoneLoginActivity;
import com.torrizo.hilolive.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in from LoginActivity: by phone with the code the HTTP stand-in sent (an empty or wrong code
 * is refused), and with WeChat, QQ and Weibo through their sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public StandInRule app = new StandInRule();

    private String nickname() {
        // The nickname is held as bytes and read as UTF-8.
        return app.app().selfUserInfo.getNickname().toStringUtf8();
    }

    /** The picture a first social login uploads reaches the HTTP stand-in. */
    private void avatarUploaded() {
        // The upload is stored under the user's uid plus ".jpg", e.g. 42.jpg; the loop polls until
        // the server holds it.
        String fid = app.app().selfUid + ".jpg";
        app.waitUntil("the avatar upload", () -> app.server.state().file(fid) != null);
    }

    @Test
    public void phone() {
        app.startApp();
        MainActivity main = app.logInByPhone("13800000003");
        // A logged-in main screen has five tabs.
        assertEquals(5, ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
        assertEquals("13800000003", app.app().selfUserInfo.getTelphone());
        // 6 is the login type stored for phone logins.
        assertEquals(6, RuntimeEnvironment.getApplication().getSharedPreferences("UserLoginInfo", 0)
                .getInt("LastLoginType", 0));
    }

    @Test
    public void emptyOrWrongCodeIsRefused() {
        app.startApp();
        app.click(app.current(), R.id.phone_btn);
        PhoneLoginActivity phone = app.waitFor(PhoneLoginActivity.class);
        app.type(phone, R.id.phone_login_phone, "13800000004");
        app.click(phone, R.id.phone_login_code_btn);
        // Waits until the server has a code for this number.
        int code = app.waitUntil("the code", () -> app.server.state().verifyCode("13800000004"));

        // The code field is still empty: the app refuses without leaving the screen.
        app.click(phone, R.id.phone_login_btn);
        assertEquals("验证码有误！", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof PhoneLoginActivity);

        // A wrong six-digit code: one more than the sent code, with 999999 wrapped to 100000, e.g.
        // 123456 becomes 123457.
        app.type(phone, R.id.phone_login_code, "" + (code == 999999 ? 100000 : code + 1));
        app.click(phone, R.id.phone_login_btn);
        app.waitUntil("the refusal", () -> app.server.received(Protocol.CUserRegisterLogin.class).size() == 1);
        // Moves the clock 30 seconds so the login wait times out, leaving the user logged out on
        // the login screen with no linkd login sent.
        app.advance(30000);
        assertTrue(app.current() instanceof LoginActivity);
        assertTrue(StandInRule.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录超时"));
        assertEquals(0, app.app().selfUid);
        assertTrue(app.server.received(Protocol.CUserLinkdLogin.class).isEmpty());
    }

    /** Each phone login that times out shows the timeout notice, the second one too. */
    @Test
    public void secondTimeoutShowsItsNoticeAgain() {
        app.startApp();
        for (int attempt = 1; attempt <= 2; attempt++) {
            // A final copy of attempt for the lambda: the expected request count is 1, then 2.
            int sent = attempt;
            app.click(app.current(), R.id.phone_btn);
            PhoneLoginActivity phone = app.waitFor(PhoneLoginActivity.class);
            app.type(phone, R.id.phone_login_phone, "13800000005");
            app.click(phone, R.id.phone_login_code_btn);
            app.type(phone, R.id.phone_login_code, "000000");
            app.click(phone, R.id.phone_login_btn);
            app.waitUntil("the refusal", () -> app.server.received(Protocol.CUserRegisterLogin.class).size() == sent);
            app.advance(30000);
            Dialog timeout = ShadowDialog.getLatestDialog();
            assertTrue(timeout.isShowing());
            assertTrue(StandInRule.texts(timeout.getWindow().getDecorView()).contains("登录超时"));
            // Closes the notice so the next attempt starts from the login screen.
            app.click(timeout.findViewById(R.id.btn_ok));
        }
    }

    @Test
    public void weChat() {
        app.startApp();
        app.click(app.current(), R.id.weixin_btn);
        // WeChat answers the sign-in by opening WXEntryActivity with a code.
        app.server.state().putSocialName("wechat", "c0de", "Wei Xin");
        WXEntryActivity entry = (WXEntryActivity) app.open(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        entry.onResp(resp);
        app.waitFor(MainActivity.class);
        assertEquals("Wei Xin", nickname());
        // The token sent is the WeChat code prefixed with "wx-".
        assertEquals("wx-c0de", app.server.received(Protocol.CUserRegisterLogin.class).get(0).getToken());
        avatarUploaded();
        app.advance(1000);
        // After a second only the main screen is left.
        assertEquals(1, app.activities().size());
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void weChatRefusalGoesBackToLogin() {
        app.startApp();
        WXEntryActivity entry = (WXEntryActivity) app.open(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class));
        SendAuth.Resp resp = new SendAuth.Resp();
        // An empty code leads back to the login screen with no login request sent.
        resp.code = "";
        entry.onResp(resp);
        app.waitFor(LoginActivity.class);
        assertTrue(app.server.received(Protocol.CUserRegisterLogin.class).isEmpty());
    }

    @Test
    public void qq() {
        app.startApp();
        app.click(app.current(), R.id.qq_btn);
        app.waitFor(MainActivity.class);
        assertTrue(nickname().startsWith("QQ "));
        // 4 is the login type for QQ; Weibo sends 5 and phone 6.
        assertEquals(4, app.server.received(Protocol.CUserRegisterLogin.class).get(0).getLogintype());
    }

    /** A QQ sign-in whose user info fails leaves the login screen free: QQ again logs in. */
    @Test
    public void qqUserInfoFailureLetsTheUserTryAgain() {
        app.startApp();
        // The property makes only the first click fail; finally clears it so the second click can
        // succeed.
        System.setProperty("qq.userinfo", "error");
        try {
            app.click(app.current(), R.id.qq_btn);
        } finally {
            System.clearProperty("qq.userinfo");
        }
        // No dialog may still be up after the failure, or it would block the retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        app.click(app.current(), R.id.qq_btn);
        app.waitFor(MainActivity.class);
    }

    @Test
    public void weibo() {
        app.startApp();
        app.click(app.current(), R.id.weibo_btn);
        app.waitFor(MainActivity.class);
        assertEquals("Weibo wb", nickname());
        assertEquals(5, app.server.received(Protocol.CUserRegisterLogin.class).get(0).getLogintype());
        avatarUploaded();
        app.advance(1000);
        // Only the main screen remains after a Weibo login.
        assertEquals(1, app.activities().size());
    }
}
