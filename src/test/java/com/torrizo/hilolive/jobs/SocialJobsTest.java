/*
 * Runs the app's social features end to end under Robolectric: each test starts the app, logs in
 * by phone, and drives screens by clicks while checking both what is shown and what the server
 * behind app.server recorded. Other users are separate Peer clients on the same server, which
 * follow, send messages or send protocol requests alongside the app. All tests share the app
 * rule's server, current activity and clock, and most set up server state (accounts, follows,
 * gifts, stored messages) before calling logIn so that the login sees it. Asynchronous results are
 * awaited by polling conditions through waitUntil, waitShown and openChat rather than by fixed
 * sleeps.
 */
package com.torrizo.hilolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.MainActivity;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.StandInRule;
import com.torrizo.hilolive.databean.ImSession;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.AboutUsActivity;
import com.torrizo.hilolive.ui.BindPhoneActivity;
import com.torrizo.hilolive.ui.BoardListFragment;
import com.torrizo.hilolive.ui.ChatViewModify;
import com.torrizo.hilolive.ui.HiloBoardActivity;
import com.torrizo.hilolive.ui.HiloSettingActivity;
import com.torrizo.hilolive.ui.InfoEditActivityNew;
import com.torrizo.hilolive.ui.LevelInstrutionsActivity;
import com.torrizo.hilolive.ui.LoginActivity;
import com.torrizo.hilolive.ui.MessengerActivity;
import com.torrizo.hilolive.ui.MessengerActivityNew;
import com.torrizo.hilolive.ui.MyLevelActivity;
import com.torrizo.hilolive.ui.PayActivityNew;
import com.torrizo.hilolive.ui.RedPackageActivity;
import com.torrizo.hilolive.ui.RedPackageDetailActivity;
import com.torrizo.hilolive.ui.SessionListActivity;
import com.torrizo.hilolive.ui.UserInfoActivity;
import com.torrizo.hilolive.ui.UserListActivity;
import com.torrizo.hilolive.ui.WebViewActivity;
import com.torrizo.hilolive.ui.mine.UserInfoEditTextFieldActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import standin.server.State;

/**
 * Messages, profiles and follows, each job from the app's start against the server
 * stand-in; a second user is another phone (Peer) on the same stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * JUnit builds a fresh instance of the test class, and so a fresh rule object, for each test
     * method. Every helper below goes through this rule for the server (app.server), the activity
     * on top (app.current()), the app's clock (advance, pump), polling (waitUntil, waitFor) and
     * the system requests the app makes.
     */
    @Rule
    public StandInRule app = new StandInRule();

    /**
     * The phone the app logs in with. myUid, bindPhone, levelScreenAtTopLevel and redPacketHistory
     * all look up the same account through this number, so changing it here moves every lookup
     * together.
     */
    private static final String MY_PHONE = "13800000008";

    /** Logs the app's user in (an account the stand-in already knows, so others can follow it first). */
    private MainActivity logIn() {
        // startApp has to run before logInByPhone. Tests that change server state do so before
        // calling this, so that the login and the screens it opens already see those changes.
        app.startApp();
        return app.logInByPhone(MY_PHONE);
    }

    private int myUid() {
        // Looks the account up again on each call instead of caching a uid. Tests call this both
        // before and after the app logs in and compare it with what the app shows, so they rely on
        // accountFor returning the same account for the same phone each time.
        return app.server.state().accountFor(6, MY_PHONE, ByteString.copyFromUtf8("Me")).uid;
    }

    /**
     * Switches MainActivity's TabHost by tag. The tags used below are "消息" for the session list
     * and "user" for the My info tab.
     */
    private static void openTab(MainActivity main, String tag) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
    }

    private ListView sessionList(MainActivity main) {
        // The list view only exists once the tab's content is in place, so this polls findViewById
        // until it returns a value other than null and then hands back that view.
        return app.waitUntil("the session list", () -> (ListView) main.findViewById(R.id.session_list));
    }

    /**
     * Linear scan by nickname that returns the first match. It returns null when there is none,
     * which lets it serve directly as a waitUntil condition that keeps polling until the row
     * appears.
     */
    private ImSession row(ListView list, String nickname) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ImSession s = (ImSession) list.getAdapter().getItem(i);
            if (nickname.equals(s.getNickName())) {
                return s;
            }
        }
        return null;
    }

    /**
     * Matches by session id rather than by object reference, so a session read earlier still finds
     * its row after the adapter's items are replaced by other objects with the same id. The
     * position is passed as the item id too, and pump lets the click's posted work run before the
     * caller checks which activity is on top.
     */
    private void tapRow(ListView list, ImSession session) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ImSession) list.getAdapter().getItem(i)).getSessionId() == session.getSessionId()) {
                list.performItemClick(null, i, i);
                app.pump();
                return;
            }
        }
        throw new AssertionError("no row " + session.getNickName());
    }

    private static String chatTexts(Activity chat) {
        ChatViewModify view = (ChatViewModify) chat.findViewById(R.id.chat_view_modify);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < view.messageListView.getAdapter().getCount(); i++) {
            sb.append(((com.github.bassaer.chatmessageview.models.Message) view.messageListView.getAdapter().getItem(i))
                    .getMessageText()).append('\n');
        }
        return sb.toString();
    }

    /** Waits as waitUntil does, letting the app's clock run on (its delayed posts) meanwhile. */
    private <T> T waitShown(String what, java.util.concurrent.Callable<T> condition) {
        // Each poll first advances the app's clock by 20 before checking, so posts the app delays
        // get a chance to run between checks. Plain waitUntil calls elsewhere in these tests do
        // not move the clock themselves.
        return app.waitUntil(what, () -> {
            app.advance(20);
            return condition.call();
        });
    }

    /** Taps the row (again, as a user does while the list is still loading) until the chat opens. */
    private MessengerActivityNew openChat(ListView list, ImSession session) {
        // While the chat is not on top, each poll advances 50 and taps the row again. Once a
        // MessengerActivityNew is current no more taps are made, so a second chat is not opened on
        // top of the first. The condition returns null until then.
        return app.waitUntil("the chat with " + session.getNickName(), () -> {
            if (!(app.current() instanceof MessengerActivityNew)) {
                app.advance(50);
                tapRow(list, session);
            }
            return app.current() instanceof MessengerActivityNew ? (MessengerActivityNew) app.current() : null;
        });
    }

    private void click(View view) {
        // Asserts the view exists first, so a wrong or missing id fails here with an assertion
        // instead of a NullPointerException inside performClick.
        assertNotNull(view);
        view.performClick();
        // Lets the work the click posted run, so callers can check toasts, dialogs or the next
        // activity straight after this returns.
        app.pump();
    }

    /** Clicks the view and returns the activity of this type that it opened. */
    private <T extends Activity> T open(View view, Class<T> type) {
        // Click first, then wait: the new activity is only started by the click's handlers, which
        // click has already pumped.
        click(view);
        return app.waitFor(type);
    }

    /** Leaves the activity on top as its back button does, and waits for the one below. */
    private <T extends Activity> T back(Class<T> below) {
        // Finishes the top activity directly rather than sending a key event. pump runs the
        // resulting lifecycle work, and waitFor then waits for an activity of the given type to be
        // current and returns it.
        app.current().finish();
        app.pump();
        return app.waitFor(below);
    }

    /** The text of the latest toast, plain (Toast.makeText) or with a view (ToastUtils). */
    private static String toast() {
        // Returns null when no toast has been shown, so callers compare with
        // "expected".equals(toast()). A toast whose view is a TextView keeps its text in that view
        // and is read there; any other toast falls back to ShadowToast's recorded text.
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() instanceof TextView) {
            return ((TextView) t.getView()).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        // Casts to TextView; callers only pass ids of text views, and a missing id throws a
        // NullPointerException here.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A user scrolling the list to its top and letting go. */
    private static void scrollToTop(AbsListView list) throws Exception {
        // Calls the scroll listener that the app set on the list directly, instead of scrolling
        // the view. This relies on the framework's private field name mOnScrollListener, and on
        // the app having set a listener on this list before the call.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(list);
        int n = list.getAdapter().getCount();
        // Reports the first item as first visible and then goes idle. With 15 messages it passes
        // first 0, visible 5, total 15; chatShowsHistoryTenAtATime then expects the list to grow
        // from 10 to 15.
        l.onScroll(list, 0, Math.min(n, 5), n);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A user scrolling the list to its end and letting go. */
    private static void scrollToEnd(AbsListView list) throws Exception {
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(list);
        int n = list.getAdapter().getCount();
        // Reports the last window of up to five items, so first plus visible equals the total.
        // Example: n = 20 gives first 15, visible 5, total 20; n = 3 gives first 0, visible 3,
        // total 3.
        l.onScroll(list, Math.max(0, n - 5), Math.min(n, 5), n);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static ChatViewModify chatView(Activity chat) {
        return (ChatViewModify) chat.findViewById(R.id.chat_view_modify);
    }

    /** Types and sends a chat message as the user does. */
    private void sendInChat(Activity chat, String text) {
        ChatViewModify view = chatView(chat);
        // The send button must become enabled once there is text; the assertion fails early if the
        // app leaves it disabled, since a click on a disabled button would not send.
        view.inputView.setText(text);
        assertTrue(view.sendButton.isEnabled());
        click(view.sendButton);
    }

    /** A friend logged in on another phone, following the app's user and followed back. */
    private Peer mutualFriend(String phone, String name) throws Exception {
        // The peer logs in on its own connection and follows the app's user; the reverse follow is
        // written straight into the server's social state, so both directions exist before the app
        // logs in. Callers hold the peer in try-with-resources so it is closed when the test ends.
        Peer peer = Peer.logIn(app.server, phone, name);
        peer.follow(myUid());
        app.server.social.follow(myUid(), peer.uid);
        return peer;
    }

    private MyTab myTab(MainActivity main) {
        openTab(main, "user");
        // Waits until the follow row exists in MainActivity, taken as the sign that the My info
        // tab's layout is in place, and then wraps the activity.
        return new MyTab(app.waitUntil("the My info tab", () -> main.findViewById(R.id.ll_follow) != null ? main : null));
    }

    /** The My info tab's rows. */
    private static final class MyTab {
        final MainActivity main;

        MyTab(MainActivity main) {
            this.main = main;
        }

        View row(int id) {
            // Looks the id up in the whole MainActivity window, so each row id has to be unique
            // there for the right view to be clicked.
            return main.findViewById(id);
        }
    }

    /** Session list: a friend's message (before and while the tab is shown) makes a row with text, time and unread count; a tap opens the chat. */
    @Test
    public void sessionListShowsMessagesAndOpensTheChat() throws Exception {
        // Read before logging in, so Bob's follow and the follow back both exist at the server
        // when the app's session starts.
        int me = myUid();
        try (Peer bob = Peer.logIn(app.server, "13900000001", "Bob")) {
            bob.follow(me);
            app.server.social.follow(me, bob.uid);
            MainActivity main = logIn();
            // Bob must be in the app's userInfoCache before he sends anything; the test waits for
            // that rather than sending right after login.
            app.waitUntil("Bob in the follow cache", () -> app.app().userInfoCache.containsKey(bob.uid));

            bob.sendText(me, "hello before");
            // The server's unread list for me emptying is taken as the app having received the
            // first message, before the tab is even opened.
            app.waitUntil("the first message acknowledged", () -> app.server.social.unread(me).isEmpty());
            openTab(main, "消息");
            ListView list = sessionList(main);
            bob.sendText(me, "hello while open");
            // One message from before the tab was open plus one sent while it is open gives an
            // unread count of 2; the row is polled until that count shows.
            ImSession session = app.waitUntil("Bob's row with two unread", () -> {
                ImSession s = row(list, "Bob");
                return s != null && s.getUnreadCount() == 2 ? s : null;
            });
            assertEquals("hello while open", session.getLastMessage());
            String shown = StandInRule.texts(main);
            // StandInRule.texts collects the text shown in MainActivity; besides the last message
            // it must contain "刚刚", the time label the test expects for a message just received.
            assertTrue(shown, shown.contains("hello while open") && shown.contains("刚刚"));

            MessengerActivityNew chat = openChat(list, session);
            String texts = waitShown("both messages in the chat", () -> {
                String t = chatTexts(chat);
                return t.contains("hello before") && t.contains("hello while open") ? t : null;
            });
            // Both texts are present by now, so comparing their indexOf positions checks that the
            // older message is shown above the newer one.
            assertTrue(texts, texts.indexOf("hello before") < texts.indexOf("hello while open"));
        }
    }

    /** Private chat: the ten newest stored messages, ten more on scrolling to the top. */
    @Test
    public void chatShowsHistoryTenAtATime() throws Exception {
        try (Peer bob = mutualFriend("13900000002", "Bob")) {
            for (int i = 1; i <= 15; i++) {
                // All 15 messages are sent before the app logs in.
                bob.sendText(myUid(), "line " + i);
            }
            MainActivity main = logIn();
            openTab(main, "消息");
            ListView list = sessionList(main);
            ImSession session = app.waitUntil("Bob's row with 15 unread", () -> {
                ImSession s = row(list, "Bob");
                return s != null && s.getUnreadCount() == 15 ? s : null;
            });
            // Once the row shows all 15 unread the server has nothing left unread for me, so the
            // messages the chat shows next are ones the app has already received.
            assertTrue(app.server.social.unread(myUid()).isEmpty());
            MessengerActivityNew chat = openChat(list, session);
            String shown = waitShown("ten messages", () -> chatView(chat).messageListView.getAdapter().getCount() == 10 ? chatTexts(chat) : null);
            assertTrue(shown, shown.startsWith("line 6\n") && shown.endsWith("line 15\n"));

            scrollToTop(chatView(chat).messageListView);
            shown = waitShown("fifteen messages", () -> chatView(chat).messageListView.getAdapter().getCount() == 15 ? chatTexts(chat) : null);
            assertTrue(shown, shown.startsWith("line 1\n") && shown.endsWith("line 15\n"));
        }
    }

    /** Two users chatting: what one sends arrives in the other's chat and session list, both ways. */
    @Test
    public void twoUsersChat() throws Exception {
        try (Peer bob = mutualFriend("13900000003", "Bob")) {
            bob.sendText(myUid(), "hi, it's Bob");
            MainActivity main = logIn();
            openTab(main, "消息");
            ListView list = sessionList(main);
            // The row is awaited inside the openChat call, so the chat is opened from the row that
            // carries Bob's message.
            MessengerActivityNew chat = openChat(list, app.waitUntil("Bob's row", () -> row(list, "Bob")));
            waitShown("Bob's message", () -> chatTexts(chat).contains("hi, it's Bob"));

            sendInChat(chat, "hello Bob");
            // Blocks until Bob's connection receives a UserImMsgNotify, the message as the server
            // delivers it to him; its sender uid is checked next.
            Protocol.UserImMsgNotify got = bob.await(Protocol.UserImMsgNotify.class);
            assertEquals("hello Bob", got.getInfo().getChatinfo().toStringUtf8());
            assertEquals(myUid(), got.getInfo().getUid());
            waitShown("my bubble after the server confirmed", () -> chatTexts(chat).contains("hello Bob"));
            // The input is cleared after sending, and exactly one stored ImMessage row has that
            // text, so sending does not store the message twice.
            assertEquals("", chatView(chat).getInputText());
            assertEquals(1, app.app().daoSession.getImMessageDao().queryBuilder()
                    .where(com.torrizo.hilolive.dao.ImMessageDao.Properties.chatInfo.eq("hello Bob")).count());

            bob.sendText(myUid(), "fine, thanks");
            waitShown("Bob's reply in the open chat", () -> chatTexts(chat).contains("fine, thanks"));
            // Waiting for the server's unread list to empty confirms the reply was received while
            // the chat was open.
            app.waitUntil("the reply acknowledged", () -> app.server.social.unread(myUid()).isEmpty());

            back(MainActivity.class);
            // After returning, the same list view is polled until Bob's row shows the reply as its
            // last message.
            app.waitUntil("the last message in the list", () -> {
                ImSession s = row(list, "Bob");
                return s != null && "fine, thanks".equals(s.getLastMessage()) ? s : null;
            });
        }
    }

    /** Private chat rules: an empty message can't be sent; the system notices chat has no input. */
    @Test
    public void emptyMessageIsNotSentAndNoticesHaveNoInput() throws Exception {
        try (Peer bob = mutualFriend("13900000004", "Bob")) {
            bob.sendText(myUid(), "ping");
            MainActivity main = logIn();
            openTab(main, "消息");
            ListView list = sessionList(main);
            ImSession bobRow = app.waitUntil("Bob's row", () -> row(list, "Bob"));
            app.server.social.sendNotice(myUid(), "Welcome to Hilo");
            app.waitUntil("the notice acknowledged", () -> app.server.social.unread(myUid()).isEmpty());
            MessengerActivityNew chat = openChat(list, bobRow);
            // The server's message count before the attempt; after typing only spaces and letting
            // the clock run 500, the count must not have changed.
            int sent = app.server.social.messages().size();
            ChatViewModify view = chatView(chat);
            view.inputView.setText("   ");
            // Whitespace alone must leave the send button disabled.
            assertFalse(view.sendButton.isEnabled());
            app.advance(500);
            assertEquals(sent, app.server.social.messages().size());

            back(MainActivity.class);
            // Polls the first row until it is the one with recipient id 10000; the test expects
            // that row to carry the notices nickname and text. The list must not be empty when
            // this runs.
            ImSession notices = app.waitUntil("the notices row first", () -> {
                ImSession s = (ImSession) list.getAdapter().getItem(0);
                return s.getRecipientId() == 10000 ? s : null;
            });
            assertEquals("系统通知", notices.getNickName());
            assertEquals("Welcome to Hilo", notices.getLastMessage());
            MessengerActivityNew noticeChat = openChat(list, notices);
            waitShown("the notice shown", () -> chatTexts(noticeChat).contains("Welcome to Hilo"));
            // The notices chat hides the whole input layout, so nothing can be typed there.
            assertEquals(View.GONE, chatView(noticeChat).inputLayout.getVisibility());
        }
    }

    /** Session list rule: a row whose user no longer follows back shows the code's message instead of the chat. */
    @Test
    public void chatNeedsMutualFollow() throws Exception {
        // Both are mutual friends at first; only Bob then changes his follow.
        try (Peer bob = mutualFriend("13900000005", "Bob"); Peer carol = mutualFriend("13900000006", "Carol")) {
            bob.sendText(myUid(), "from Bob");
            carol.sendText(myUid(), "from Carol");
            // A CUserFollow from Bob toward me with optype 2; the reply is expected to carry
            // relation 2.
            bob.send(Protocol.CUserFollow.newBuilder().setUid(bob.uid).setSeqid(bob.nextSeq()).setOptype(2).setTouid(myUid()).build());
            assertEquals(2, bob.await(Protocol.CUserFollowRes.class).getRelation());
            MainActivity main = logIn();
            openTab(main, "消息");
            ListView list = sessionList(main);
            ImSession bobRow = app.waitUntil("Bob's row", () -> row(list, "Bob"));
            ImSession carolRow = app.waitUntil("Carol's row", () -> row(list, "Carol"));

            // Retaps Bob's row each poll, advancing 50 first, until the latest toast is the
            // mutual-follow message.
            app.waitUntil("the mutual-follow message", () -> {
                app.advance(50);
                tapRow(list, bobRow);
                return "相互关注才能私聊哦".equals(toast());
            });
            // The refusal leaves MainActivity on top, while Carol, still a mutual friend, opens
            // her chat; openChat only returns once that chat is current.
            assertTrue(app.current() instanceof MainActivity);
            openChat(list, carolRow);
        }
    }

    /** My info tab: the profile from the server, counts, unread badge; each row opens its screen. */
    @Test
    public void myInfoTabShowsProfileAndOpensEachScreen() throws Exception {
        try (Peer bob = mutualFriend("13900000007", "Bob"); Peer carol = Peer.logIn(app.server, "13900000017", "Carol")) {
            carol.follow(myUid());
            bob.sendText(myUid(), "unread one");
            MainActivity main = logIn();
            openTab(main, "消息");
            // The messages tab is opened first and the server's unread list awaited, so the unread
            // badge checked below has a message behind it.
            app.waitUntil("the message stored", () -> app.server.social.unread(myUid()).isEmpty());
            MyTab tab = myTab(main);
            app.waitUntil("the counts from the server", () -> "1".equals(text(main, R.id.info_follow_num)) && "2".equals(text(main, R.id.info_fans_num)));
            assertEquals("ID" + myUid(), text(main, R.id.info_userid));
            // "Lv 1" and a diamond count of 0 are what the test expects for this account, which it
            // never changes.
            assertEquals("Lv 1", text(main, R.id.info_level));
            assertEquals("0", text(main, R.id.info_diamond));
            assertEquals(View.VISIBLE, main.findViewById(R.id.un_read).getVisibility());

            open(tab.row(R.id.image_btn_setting), HiloSettingActivity.class);
            back(MainActivity.class);
            open(tab.row(R.id.image_btn_edit), InfoEditActivityNew.class);
            back(MainActivity.class);
            UserListActivity follows = open(tab.row(R.id.ll_follow), UserListActivity.class);
            assertEquals(main.getString(R.string.mine_my_follow), text(follows, R.id.user_list_title));
            back(MainActivity.class);
            UserListActivity fans = open(tab.row(R.id.ll_fans), UserListActivity.class);
            assertEquals(main.getString(R.string.mine_my_fans), text(fans, R.id.user_list_title));
            back(MainActivity.class);
            open(tab.row(R.id.ll_pay), PayActivityNew.class);
            back(MainActivity.class);
            open(tab.row(R.id.ll_level), MyLevelActivity.class);
            back(MainActivity.class);
            open(tab.row(R.id.ll_hongbao), RedPackageActivity.class);
            back(MainActivity.class);
            SessionListActivity sessions = open(tab.row(R.id.ll_message), SessionListActivity.class);
            ListView list = (ListView) sessions.findViewById(R.id.session_list);
            app.waitUntil("Bob's row", () -> row(list, "Bob"));
            back(MainActivity.class);
            HiloBoardActivity board = open(tab.row(R.id.ll_contribute), HiloBoardActivity.class);
            // The contribution board is opened for my own uid, passed as the "requid" extra; 0 is
            // the fallback when the extra is missing.
            assertEquals(myUid(), board.getIntent().getIntExtra("requid", 0));
            back(MainActivity.class);

            click(tab.row(R.id.ll_share));
            // The share row shows a popup window rather than an activity. The QQ button is clicked
            // without checking its effect, then cancel must close the popup.
            PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(share.isShowing());
            click(share.getContentView().findViewById(R.id.dialog_qq_btn));
            click(share.getContentView().findViewById(R.id.cancel_button));
            assertFalse(share.isShowing());
        }
    }

    /** Edit profile: nickname, signature, email (an invalid one refused) and sex; the server's reply updates the screen. */
    @Test
    public void editProfileTextFieldsAndSex() throws Exception {
        MainActivity main = logIn();
        InfoEditActivityNew edit = open(myTab(main).row(R.id.image_btn_edit), InfoEditActivityNew.class);

        UserInfoEditTextFieldActivity field = open(edit.findViewById(R.id.info_name_container), UserInfoEditTextFieldActivity.class);
        EditText input = (EditText) field.findViewById(R.id.userinfo_edittextfield_edittext);
        input.setText("Neo the Great");
        // Typing "Neo the Great" leaves "Neo the ", so the field keeps only its first eight
        // characters.
        assertEquals("Neo the ", input.getText().toString());
        input.setText("Neo");
        click(field.findViewById(R.id.userinfo_edittextfield_save_btn));
        app.waitFor(InfoEditActivityNew.class);
        app.waitUntil("the new nickname on screen", () -> "Neo".equals(text(edit, R.id.edit_info_name)));
        // profile takes the viewer's uid and the viewed uid; both are mine here.
        assertEquals("Neo", app.server.social.profile(myUid(), myUid()).getNickname().toStringUtf8());

        field = open(edit.findViewById(R.id.info_sign_container), UserInfoEditTextFieldActivity.class);
        ((EditText) field.findViewById(R.id.userinfo_edittextfield_edittext)).setText("hello world");
        click(field.findViewById(R.id.userinfo_edittextfield_save_btn));
        app.waitFor(InfoEditActivityNew.class);
        app.waitUntil("the signature on screen", () -> "hello world".equals(text(edit, R.id.edit_info_sign)));

        field = open(edit.findViewById(R.id.info_mail_container), UserInfoEditTextFieldActivity.class);
        ((EditText) field.findViewById(R.id.userinfo_edittextfield_edittext)).setText("not-an-email");
        click(field.findViewById(R.id.userinfo_edittextfield_save_btn));
        // An invalid address keeps the field screen on top and shows the msg_email_invalid toast,
        // so nothing is sent.
        assertTrue(app.current() instanceof UserInfoEditTextFieldActivity);
        assertEquals(main.getString(R.string.msg_email_invalid), toast());
        ((EditText) field.findViewById(R.id.userinfo_edittextfield_edittext)).setText("neo@example.org");
        click(field.findViewById(R.id.userinfo_edittextfield_save_btn));
        app.waitFor(InfoEditActivityNew.class);
        // The server is checked before the screen, so the edit screen's text is awaited only after
        // the server holds the new value.
        app.waitUntil("the email at the server", () -> "neo@example.org".equals(app.server.social.profile(myUid(), myUid()).getEmail()));
        app.waitUntil("the email on screen", () -> "neo@example.org".equals(text(edit, R.id.edit_info_mail)));

        click(edit.findViewById(R.id.info_sex_container));
        PopupWindow gender = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(gender.getContentView().findViewById(R.id.dialog_male_btn));
        app.waitUntil("male on screen", () -> main.getString(R.string.gender_male).equals(text(edit, R.id.edit_info_sex)));
        // Choosing male shows gender_male on the screen, and the server stores sex 1.
        assertEquals(1, app.server.social.profile(myUid(), myUid()).getSex());
    }

    /** Bind phone: request a code, enter it, save; a wrong code and a missing code are refused without a crash. */
    @Test
    public void bindPhone() throws Exception {
        State.Account me = app.server.state().accountFor(6, MY_PHONE, ByteString.copyFromUtf8("Me"));
        // Holds the server state object's monitor while changing the account, as redPacketHistory
        // and levelScreenAtTopLevel do, so the account has no phone number when the app logs in.
        synchronized (app.server.state()) {
            me.info.clearTelphone();
        }
        MainActivity main = logIn();
        InfoEditActivityNew edit = open(myTab(main).row(R.id.image_btn_edit), InfoEditActivityNew.class);
        BindPhoneActivity bind = open(edit.findViewById(R.id.info_phone_container), BindPhoneActivity.class);

        ((EditText) bind.findViewById(R.id.et_code)).setText("123456");
        click(bind.findViewById(R.id.btn_save));
        // Saving a code with no phone entered and no code requested must fail: after 1500 of clock
        // time the bind screen is still on top with the "绑定失败" toast.
        app.advance(1500);
        assertTrue(app.current() instanceof BindPhoneActivity);
        assertEquals("绑定失败", toast());

        ((EditText) bind.findViewById(R.id.phone)).setText("13700000008");
        click(bind.findViewById(R.id.btn_code));
        // verifyCode gives the code the server issued for that phone; the test polls until the
        // request has reached the server and a code exists.
        Integer code = app.waitUntil("the SMS code", () -> app.server.state().verifyCode("13700000008"));
        ((EditText) bind.findViewById(R.id.et_code)).setText("" + (code == 999999 ? 100000 : code + 1));
        click(bind.findViewById(R.id.btn_save));
        app.advance(1500);
        assertEquals("绑定失败", toast());
        ((EditText) bind.findViewById(R.id.et_code)).setText("12");
        click(bind.findViewById(R.id.btn_save));
        // A two-digit code gets its own toast straight after the click, with no clock advance,
        // unlike the two failures above.
        assertEquals("验证码有误！", toast());

        ((EditText) bind.findViewById(R.id.et_code)).setText("" + code);
        click(bind.findViewById(R.id.btn_save));
        // The right code returns to the edit screen; both the app's own user info and the server
        // then hold the new phone.
        app.waitFor(InfoEditActivityNew.class);
        assertEquals("绑定成功", toast());
        assertEquals("13700000008", app.app().selfUserInfo.getTelphone());
        assertEquals("13700000008", app.server.social.profile(myUid(), myUid()).getTelphone());
    }

    /** User profile: a fan's profile, follow back, then private message; their lists; the more menu's report. */
    @Test
    public void userProfileFollowMessageListsAndReport() throws Exception {
        try (Peer bob = Peer.logIn(app.server, "13900000009", "Bob")) {
            bob.follow(myUid());
            MainActivity main = logIn();
            UserListActivity fans = open(myTab(main).row(R.id.ll_fans), UserListActivity.class);
            ListView fanList = (ListView) fans.findViewById(R.id.user_list);
            app.waitUntil("Bob among the fans", () -> fanList.getAdapter().getCount() == 1);
            app.advance(100);
            // Builds Bob's row straight from the adapter instead of from the laid-out list, after
            // letting 100 of clock time pass; the click below goes to a view inside that row.
            View bobRow = fanList.getAdapter().getView(0, null, fanList);
            assertEquals("Bob", text(bobRow, R.id.nick_name_txt));
            UserInfoActivity profile = open(bobRow.findViewById(R.id.rl_item), UserInfoActivity.class);
            app.waitUntil("Bob's profile", () -> "Bob".equals(text(profile, R.id.info_nick_name)));
            assertEquals("ID:" + bob.uid, text(profile, R.id.info_userid));
            assertEquals("关注", text(profile, R.id.tv_isFollowed));

            click(profile.findViewById(R.id.rl_sixin));
            assertEquals("相互关注才能私聊哦", toast());
            click(profile.findViewById(R.id.rl_isFollowed));
            app.waitUntil("followed", () -> "已关注".equals(text(profile, R.id.tv_isFollowed)));
            // After the follow the profile shows "已关注" and the server's relation value between us
            // is 3; the same button now opens the chat.
            assertEquals(3, app.server.social.relation(myUid(), bob.uid));
            MessengerActivityNew chat = open(profile.findViewById(R.id.rl_sixin), MessengerActivityNew.class);
            sendInChat(chat, "thanks for following");
            assertEquals("thanks for following", bob.await(Protocol.UserImMsgNotify.class).getInfo().getChatinfo().toStringUtf8());
            back(UserInfoActivity.class);

            UserListActivity bobsFollows = open(profile.findViewById(R.id.ll_follow), UserListActivity.class);
            ListView list = (ListView) bobsFollows.findViewById(R.id.user_list);
            // Bob's follow list holds exactly one user, me, and his fan list holds exactly one,
            // after my follow back.
            app.waitUntil("Bob follows me", () -> list.getAdapter().getCount() == 1
                    && ((Protocol.UserInfo) list.getAdapter().getItem(0)).getUid() == myUid());
            back(UserInfoActivity.class);
            UserListActivity bobsFans = open(profile.findViewById(R.id.ll_fans), UserListActivity.class);
            ListView fansOfBob = (ListView) bobsFans.findViewById(R.id.user_list);
            app.waitUntil("I am Bob's fan", () -> fansOfBob.getAdapter().getCount() == 1);
            back(UserInfoActivity.class);

            click(profile.findViewById(R.id.iv_more));
            Dialog more = ShadowDialog.getLatestDialog();
            // The more button opens a dialog whose report entry opens a second dialog; each is
            // fetched as ShadowDialog's latest before clicking inside it.
            click(more.findViewById(R.id.report));
            Dialog report = ShadowDialog.getLatestDialog();
            click(report.findViewById(R.id.report1));
            app.waitUntil("the report received", () -> app.server.state().reports().size() == 1);
            // The server keeps reports as text, and the one received must name Bob's uid as a
            // quoted value of "reportUid".
            assertTrue(app.server.state().reports().get(0).contains("\"reportUid\":\"" + bob.uid + "\""));
            app.waitUntil("the thanks", () -> "感谢您的举报信息，我们将尽快处理".equals(toast()));
        }
    }

    /** Follow lists: own follows page by 20; unfollowing from a row takes it off. */
    @Test
    public void followListPagesAndUnfollows() throws Exception {
        int me = myUid();
        // Helper follows 25 accounts, logs in, and waits for the first page of 20.
        ListView list = ownFollowListAtItsFirstPage(25);
        // "Star 25", the last one followed, comes first in the list.
        assertEquals("Star 25", ((Protocol.UserInfo) list.getAdapter().getItem(0)).getNickname().toStringUtf8());
        scrollToEnd(list);
        // Scrolling to the end loads the rest: 25 − 20 = 5 more rows, making 25.
        app.waitUntil("the second page", () -> list.getAdapter().getCount() == 25);

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("取消关注", text(first, R.id.unfollow_btn));
        // Unfollowing from the first row removes it from the list, leaving 24, and the server's
        // follow count drops to match.
        click(first.findViewById(R.id.unfollow_btn));
        app.waitUntil("Star 25 off the list", () -> list.getAdapter().getCount() == 24
                && !"Star 25".equals(((Protocol.UserInfo) list.getAdapter().getItem(0)).getNickname().toStringUtf8()));
        assertEquals(24, app.server.social.profile(me, me).getFollownum());
    }

    /** Follow lists: after an unfollow on a list of two pages, scrolling to the end again shows each followed user once. */
    @Test
    public void followListAfterUnfollowLoadsNoRowTwice() throws Exception {
        // 45 follows: two pages of 20 show 40 rows, and one unfollow leaves 39 on screen and 44 at
        // the server.
        ListView list = ownFollowListAtItsFirstPage(45);
        scrollToEnd(list);
        app.waitUntil("the second page", () -> list.getAdapter().getCount() == 40);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.unfollow_btn));
        app.waitUntil("Star 45 off the list", () -> list.getAdapter().getCount() == 39);

        scrollToEnd(list);
        // Scrolling to the end again asks for a page; the test waits until the count differs from
        // 39.
        app.waitUntil("the page asked again", () -> list.getAdapter().getCount() != 39);
        java.util.Set<Integer> uids = new java.util.HashSet<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            uids.add(((Protocol.UserInfo) list.getAdapter().getItem(i)).getUid());
        }
        // Exactly 40 rows with 40 different uids, so no followed user appears twice after the page
        // is loaded again.
        assertEquals(40, list.getAdapter().getCount());
        assertEquals(40, uids.size());
    }

    /** Follows that many stars ("Star 1" to "Star N"), logs in and opens the own follow list at its first page of 20. */
    private ListView ownFollowListAtItsFirstPage(int stars) throws Exception {
        int me = myUid();
        for (int i = 1; i <= stars; i++) {
            // Each star gets its own phone: i = 7 gives "1360000" + "0007" = "13600000007", eleven
            // digits like the other phones here.
            State.Account a = app.server.state().accountFor(6, "1360000" + String.format("%04d", i), ByteString.copyFromUtf8("Star " + i));
            app.server.social.follow(me, a.uid);
        }
        MainActivity main = logIn();
        UserListActivity follows = open(myTab(main).row(R.id.ll_follow), UserListActivity.class);
        ListView list = (ListView) follows.findViewById(R.id.user_list);
        // The list must hold exactly 20 rows, the first page, before the caller scrolls.
        app.waitUntil("the first page", () -> list.getAdapter().getCount() == 20);
        return list;
    }

    /** Contribution board: who gave the user most, today and all time; a podium tap shows that user. */
    @Test
    public void contributionBoard() throws Exception {
        int me = myUid();
        State.Account bob = app.server.state().accountFor(6, "13900000010", ByteString.copyFromUtf8("Bob"));
        State.Account carol = app.server.state().accountFor(6, "13900000020", ByteString.copyFromUtf8("Carol"));
        // Gift times are in seconds. Bob gives 300 and 100 now, 400 in total; Carol's 500 is dated
        // 3 × 86400 seconds, three days, earlier, so it counts only on the all-time board.
        long now = System.currentTimeMillis() / 1000;
        app.server.state().addGift(new State.Gift(bob.uid, me, 300, now));
        app.server.state().addGift(new State.Gift(carol.uid, me, 500, now - 3 * 86400));
        app.server.state().addGift(new State.Gift(bob.uid, me, 100, now));
        MainActivity main = logIn();
        HiloBoardActivity board = open(myTab(main).row(R.id.ll_contribute), HiloBoardActivity.class);
        app.waitUntil("today's board", () -> "Bob".equals(text(board, R.id.no1_name)) && board.findViewById(R.id.no1_name).isShown());
        // Only Bob gave today, so first place shows his 400 and second place is not shown.
        assertEquals("贡献400魅力", text(board, R.id.no1_value));
        assertFalse(board.findViewById(R.id.no2_name).isShown());
        // the all-time tab has replied too; today's first place still opens Bob
        app.waitUntil("the all-time reply", () -> allShown(board, R.id.no1_name).stream().anyMatch(v -> "Carol".equals(((TextView) v).getText().toString())));
        // findViewById returns the first ll_top1 in the tree, which the test expects to be today's
        // board and so Bob's card.
        click(board.findViewById(R.id.ll_top1));
        app.waitUntil("Bob's card", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_player_info_nick_name) != null
                    && "Bob".equals(((TextView) d.findViewById(R.id.dialog_player_info_nick_name)).getText().toString());
        });

        // label2 switches to the all-time board; Carol's name view is found among all the shown
        // first-place views.
        click(board.findViewById(R.id.label2));
        View carolName = app.waitUntil("the all-time board", () -> {
            for (View v : allShown(board, R.id.no1_name)) {
                if ("Carol".equals(((TextView) v).getText().toString())) {
                    return v;
                }
            }
            return null;
        });
        View top1 = carolName;
        // Walks up from Carol's name to the ll_top1 that contains it, so the click lands on her
        // board's podium rather than on the first ll_top1 in the window.
        while (top1.getId() != R.id.ll_top1) {
            top1 = (View) top1.getParent();
        }
        click(top1);
        Dialog person = app.waitUntil("Carol's card", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_player_info_nick_name) != null
                    && "Carol".equals(((TextView) d.findViewById(R.id.dialog_player_info_nick_name)).getText().toString()) ? d : null;
        });
        assertNotNull(person);
    }

    /** Contribution board: a profile the server doesn't know (an empty reply) leaves the board shown; the next tap still opens a card. */
    @Test
    public void contributionBoardUnknownProfile() throws Exception {
        // Bob's single gift today puts him in first place on today's board.
        State.Account bob = app.server.state().accountFor(6, "13900000010", ByteString.copyFromUtf8("Bob"));
        app.server.state().addGift(new State.Gift(bob.uid, myUid(), 300, System.currentTimeMillis() / 1000));
        MainActivity main = logIn();
        HiloBoardActivity board = open(myTab(main).row(R.id.ll_contribute), HiloBoardActivity.class);
        app.waitUntil("today's board", () -> "Bob".equals(text(board, R.id.no1_name)) && board.findViewById(R.id.no1_name).isShown());
        // Takes the first BoardListFragment in the support fragment manager; get() throws if there
        // is none.
        BoardListFragment today = (BoardListFragment) board.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BoardListFragment).findFirst().get();
        // Asks for a uid the test expects the server not to know, so the reply is empty; the tap
        // that follows must still open Bob's card and leave the board current and shown.
        today.requestUserProfile(bob.uid + 1000);
        click(board.findViewById(R.id.ll_top1));
        app.waitUntil("Bob's card after the empty reply", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_player_info_nick_name) != null
                    && "Bob".equals(((TextView) d.findViewById(R.id.dialog_player_info_nick_name)).getText().toString());
        });
        assertTrue(app.current() == board && board.findViewById(R.id.no1_name).isShown());
    }

    /**
     * Collects every view with the given id, not only the first that findViewById would return, so
     * views with the same id on different pages can be told apart.
     */
    private static List<View> allShown(Activity a, int id) {
        List<View> found = new java.util.ArrayList<View>();
        collect(a.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        // isShown is false when the view or any ancestor is not visible, so skipping a hidden
        // view's children loses no shown view; the walk is depth first in child order.
        if (!v.isShown()) {
            return;
        }
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, found);
            }
        }
    }

    /** Red packet history: the packets the room recorded (sent and grabbed there), received and sent; a row opens its detail. */
    @Test
    public void redPacketHistory() throws Exception {
        State.Account bobAccount = app.server.state().accountFor(6, "13900000011", ByteString.copyFromUtf8("Bob"));
        State.Account meAccount = app.server.state().accountFor(6, MY_PHONE, ByteString.copyFromUtf8("Me"));
        synchronized (app.server.state()) {
            // Bob's account gets anchorflag 1 and 100000 diamonds and mine 50000, under the
            // state's monitor, before either peer logs in.
            bobAccount.info.setAnchorflag(1).setDiamond(100000);
            meAccount.info.setDiamond(50000);
        }
        int roomId;
        // A Peer logged in with my own phone does the room steps before the app logs in; both
        // peers are closed before the app starts.
        try (Peer bob = Peer.logIn(app.server, "13900000011", "Bob"); Peer myPhone = Peer.logIn(app.server, MY_PHONE, "Me")) {
            bob.send(Protocol.CLivePushReq.newBuilder().setUid(bob.uid).setSeqId(bob.nextSeq()).build());
            // Bob asks to push and gets a room id, then reports push status 1 for that room.
            roomId = bob.await(Protocol.CLivePushRes.class).getRoomid();
            bob.send(Protocol.CLivePushNotify.newBuilder().setUid(bob.uid).setSeqid(bob.nextSeq()).setRoomid(roomId).setPushStatus(1).build());
            bob.await(Protocol.CLivePushNotifyRes.class);
            myPhone.send(Protocol.CUserLoginRoom.newBuilder().setUid(myPhone.uid).setSeqid(myPhone.nextSeq()).setRoomid(roomId).build());
            // My phone joins Bob's room; the test expects result code 201.
            assertEquals(201, myPhone.await(Protocol.CUserLoginRoomRes.class).getRescode());
            // Bob's packet: 20000 diamonds for 2 grabs, packet type 2. The server's packet list is
            // polled until it holds it.
            bob.send(Protocol.CUserMessageSend.newBuilder().setUid(bob.uid).setSeqid(bob.nextSeq()).setRoomid(roomId).setMsgtype(11)
                    .setPackettype(2).setPacketdiamond(20000).setPacketnum(2).setPacketmsg(ByteString.copyFromUtf8("luck")).build());
            app.waitUntil("Bob's packet", () -> app.server.state().redPackets().size() == 1);
            long bobsPacket = app.server.state().redPackets().get(0).id;
            // My phone grabs Bob's packet by its id, and the test waits until the server records
            // my uid among its grabs.
            myPhone.send(Protocol.CUserChipInReq.newBuilder().setUid(myPhone.uid).setSeqid(myPhone.nextSeq()).setRoomid(roomId)
                    .setMsgtype(3).setPacketid(bobsPacket).build());
            app.waitUntil("my grab", () -> app.server.state().redPackets().get(0).grabs().containsKey(myPhone.uid));
            // My own packet: 10000 diamonds for 5, packet type 1, the one later seen on the sent
            // page.
            myPhone.send(Protocol.CUserMessageSend.newBuilder().setUid(myPhone.uid).setSeqid(myPhone.nextSeq()).setRoomid(roomId).setMsgtype(11)
                    .setPackettype(1).setPacketdiamond(10000).setPacketnum(5).setPacketmsg(ByteString.copyFromUtf8("for all")).build());
            app.waitUntil("my packet", () -> app.server.state().redPackets().size() == 2);
        }
        long got = app.server.state().redPackets().get(0).grabs().get(myUid());

        MainActivity main = logIn();
        RedPackageActivity packets = open(myTab(main).row(R.id.ll_hongbao), RedPackageActivity.class);
        // The received total is shown through AppUtils.formatNumber, while the count shows 1.
        app.waitUntil("the received totals", () -> com.torrizo.hilolive.utils.AppUtils.formatNumber(got).equals(text(packets, R.id.tv_receive_value))
                && "1".equals(text(packets, R.id.tv_receive_num)));
        RecyclerView received = (RecyclerView) packets.findViewById(R.id.rv_receive);
        // Takes the first laid-out child that has a tv_best view as the received row.
        View row = app.waitUntil("one received row", () -> {
            for (int i = 0; i < received.getChildCount(); i++) {
                if (received.getChildAt(i).findViewById(R.id.tv_best) != null) {
                    return received.getChildAt(i);
                }
            }
            return null;
        });
        assertEquals("Bob", text(row, R.id.tv_name));
        // The row shows the raw amount, not the formatted total.
        assertEquals("" + got, text(row, R.id.tv_value));
        RedPackageDetailActivity detail = open(row, RedPackageDetailActivity.class);
        RecyclerView grabs = (RecyclerView) detail.findViewById(R.id.rv_red_package_detail);
        // Bob's packet has exactly one grabber, me, in its detail list.
        app.waitUntil("who grabbed it", () -> grabs.getAdapter().getItemCount() == 1);
        back(RedPackageActivity.class);

        ((android.support.v4.view.ViewPager) packets.findViewById(R.id.red_package_pager)).setCurrentItem(1);
        app.pump();
        RecyclerView sent = (RecyclerView) packets.findViewById(R.id.rv_send);
        // Two items: a header at position 0 and my one packet.
        app.waitUntil("one sent packet under the header", () -> sent.getAdapter().getItemCount() == 2);
        // Creates and binds a holder for position 1 by hand, with that position's view type, so
        // its texts can be read without the RecyclerView laying the row out.
        RecyclerView.ViewHolder holder = sent.getAdapter().createViewHolder(sent, sent.getAdapter().getItemViewType(1));
        sent.getAdapter().bindViewHolder(holder, 1);
        assertEquals("普通红包", text(holder.itemView, R.id.tv_type));
        // None of the 5 parts has been grabbed, so "0/5" and the not-fully-grabbed state; the
        // value is the formatted 10000.
        assertEquals("0/5", text(holder.itemView, R.id.tv_num));
        assertEquals("未领完", text(holder.itemView, R.id.tv_state));
        assertEquals(com.torrizo.hilolive.utils.AppUtils.formatNumber(10000), text(holder.itemView, R.id.tv_value));
    }

    /** Settings: FAQ and about pages from the login reply's URLs, customer service chat, clear cache, levels, logout. */
    @Test
    public void settingsLevelsAndLogout() throws Exception {
        MainActivity main = logIn();
        MyTab tab = myTab(main);
        HiloSettingActivity settings = open(tab.row(R.id.image_btn_setting), HiloSettingActivity.class);

        WebViewActivity faq = open(settings.findViewById(R.id.rl_setting_question), WebViewActivity.class);
        // Each page's URL is the server's HTTP base plus a path, as given in the login reply.
        assertEquals(app.server.httpBase() + "/page/question", faq.getIntent().getStringExtra("url"));
        back(HiloSettingActivity.class);
        AboutUsActivity about = open(settings.findViewById(R.id.rl_setting_about_us), AboutUsActivity.class);
        WebViewActivity page = open(about.findViewById(R.id.rl_register_protocol), WebViewActivity.class);
        assertEquals(app.server.httpBase() + "/page/protocol", page.getIntent().getStringExtra("url"));
        back(AboutUsActivity.class);
        page = open(about.findViewById(R.id.rl_user_code), WebViewActivity.class);
        assertEquals(app.server.httpBase() + "/page/usercode", page.getIntent().getStringExtra("url"));
        back(AboutUsActivity.class);
        page = open(about.findViewById(R.id.rl_contact_us), WebViewActivity.class);
        assertEquals(app.server.httpBase() + "/page/about", page.getIntent().getStringExtra("url"));
        back(AboutUsActivity.class);
        back(HiloSettingActivity.class);

        MessengerActivityNew service = open(settings.findViewById(R.id.rl_setting_feedback), MessengerActivityNew.class);
        // Feedback opens the newer chat screen titled as official customer service.
        assertEquals(main.getString(R.string.message_official_customer_service), text(service, R.id.chat_title_nick_name));
        sendInChat(service, "I need help");
        app.waitUntil("the help request at the server", () -> {
            List<Protocol.MsgInfo> all = app.server.social.messages();
            // Checks the last message the server stored: sent to uid 10001 with the typed text.
            return !all.isEmpty() && all.get(all.size() - 1).getTouid() == 10001
                    && all.get(all.size() - 1).getChatinfo().toStringUtf8().equals("I need help");
        });
        waitShown("the help request shown", () -> chatTexts(service).contains("I need help"));
        back(HiloSettingActivity.class);

        click(settings.findViewById(R.id.rl_setting_catch));
        // Clearing the cache has no screen of its own; the "清理完成" toast is awaited.
        app.waitUntil("the cache cleared", () -> "清理完成".equals(toast()));
        back(MainActivity.class);

        MyLevelActivity level = open(tab.row(R.id.ll_level), MyLevelActivity.class);
        assertEquals("Lv.1", text(level, R.id.tv_my_level_level));
        open(level.findViewById(R.id.tv_level_declare), LevelInstrutionsActivity.class);
        back(MyLevelActivity.class);
        back(MainActivity.class);

        // Settings is opened again because back finished the earlier instance.
        settings = open(tab.row(R.id.image_btn_setting), HiloSettingActivity.class);
        click(settings.findViewById(R.id.rl_exit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user_logout_okBtn));
        app.waitFor(LoginActivity.class);
        // Confirming logout returns to LoginActivity and resets the app's selfUid to 0.
        assertEquals(0, app.app().selfUid);
    }

    /** Levels: at the top level (next level's exp equal to the level's start) the level screen still opens. */
    @Test
    public void levelScreenAtTopLevel() throws Exception {
        State.Account me = app.server.state().accountFor(6, MY_PHONE, ByteString.copyFromUtf8("Me"));
        synchronized (app.server.state()) {
            // Next level's exp equals the level's start, so the span between them is 800000 −
            // 800000 = 0, while exp is above both.
            me.info.setLevel(50).setExp(900000).setLevelbeginexp(800000).setNextlevelexp(800000);
        }
        MainActivity main = logIn();
        MyLevelActivity level = open(myTab(main).row(R.id.ll_level), MyLevelActivity.class);
        assertEquals("Lv.50", text(level, R.id.tv_my_level_level));
        // Even with that empty span the screen opens and the progress bar shows 100.
        assertEquals(100, ((android.widget.ProgressBar) level.findViewById(R.id.pb_level)).getProgress());
    }

    /** A picture in the phone's gallery (a small JPEG file). */
    private static android.net.Uri galleryPicture(String name, java.awt.Color color) throws Exception {
        // A 64 by 48 image filled with one colour and written as JPEG into the app's cache
        // directory as name.jpg; the same name overwrites the earlier file.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        javax.imageio.ImageIO.write(image, "jpg", file);
        return android.net.Uri.fromFile(file);
    }

    /** Picks the picture in the gallery the app opened, and crops it as the user does (Done). */
    private void pickAndCrop(android.net.Uri picture) throws Exception {
        // app.systemRequests holds the requests the app made for system activities; answering with
        // RESULT_OK and the picture's Uri plays the gallery's result.
        app.waitUntil("the gallery asked for", () -> !app.systemRequests.isEmpty());
        app.answer(Activity.RESULT_OK, new android.content.Intent().setData(picture));
        // The crop screen is matched by its simple class name, CropImageActivity.
        Activity crop = app.waitUntil("the crop screen", () -> app.current().getClass().getSimpleName().equals("CropImageActivity") ? app.current() : null);
        // Reads the crop screen's private cropView field by reflection and waits until it is set,
        // meaning the crop frame is on the picture, before pressing Done.
        Field cropView = crop.getClass().getDeclaredField("cropView");
        cropView.setAccessible(true);
        waitShown("the crop frame on the picture", () -> cropView.get(crop) != null);
        click(crop.findViewById(com.soundcloud.android.crop.R.id.btn_done));
        // Waits until the crop activity is no longer current, so the result has gone back to the
        // screen that asked.
        waitShown("the crop screen done", () -> !(app.current() == crop));
    }

    private Protocol.UserInfo myProfile() {
        // My profile as the server holds it, viewed by myself.
        return app.server.social.profile(myUid(), myUid());
    }

    /** Edit profile: the avatar and album photos from the gallery (crop, upload), an album photo set as avatar, one deleted. */
    @Test
    public void editProfilePhotos() throws Exception {
        MainActivity main = logIn();
        InfoEditActivityNew edit = open(myTab(main).row(R.id.image_btn_edit), InfoEditActivityNew.class);

        click(edit.findViewById(R.id.iv_avator_big));
        // The big avatar's dialog offers tv_update, which goes through the gallery and crop like
        // the album photos.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_update));
        pickAndCrop(galleryPicture("avatar", java.awt.Color.GREEN));
        app.waitFor(InfoEditActivityNew.class);
        String avatar = waitShown("the new avatar", () -> myProfile().getHeadurl().isEmpty() ? null : myProfile().getHeadurl());
        // The avatar is stored as <uid>.png under /files/ at the server, its bytes are not empty,
        // and it adds no album photo.
        assertEquals(app.server.httpBase() + "/files/" + myUid() + ".png", avatar);
        assertTrue(app.server.state().file(myUid() + ".png").length > 0);
        assertEquals(0, myProfile().getPhotosCount());
        waitShown("the avatar in my profile", () -> avatar.equals(app.app().selfUserInfo.getHeadurl()));

        click(edit.findViewById(R.id.iv_avator_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery));
        pickAndCrop(galleryPicture("first", java.awt.Color.RED));
        app.waitFor(InfoEditActivityNew.class);
        waitShown("the album photo", () -> myProfile().getPhotosCount() == 1);
        waitShown("the upload message", () -> "上传成功".equals(toast()));
        // The album upload leaves the head URL unchanged.
        assertEquals(avatar, myProfile().getHeadurl());
        // the album photo has a picture of its own, so the avatar's stays
        assertFalse(avatar.equals(myProfile().getPhotos(0).getBigurl()));

        // The toast count before the second upload, so the second "上传成功" can be told from the
        // first, which has the same text.
        int toasts = ShadowToast.shownToastCount();
        click(edit.findViewById(R.id.iv_avator_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery));
        pickAndCrop(galleryPicture("second", java.awt.Color.BLUE));
        app.waitFor(InfoEditActivityNew.class);
        waitShown("two album photos", () -> myProfile().getPhotosCount() == 2);
        // the screen has the second photo (the same message again) before a photo is tapped
        waitShown("the second upload message", () -> ShadowToast.shownToastCount() > toasts && "上传成功".equals(toast()));
        // The first photo's id as the server stores it.
        int first = myProfile().getPhotos(0).getPhotoid();

        click(edit.findViewById(R.id.iv_avator_1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_toHeader));
        waitShown("the replace message", () -> "替换成功".equals(toast()));
        Protocol.UserInfo me = myProfile();
        assertEquals(2, me.getPhotosCount());
        // After "替换成功" there are still two photos, and neither has the first photo's id any more.
        assertTrue(me.getPhotos(0).getPhotoid() != first && me.getPhotos(1).getPhotoid() != first);

        click(edit.findViewById(R.id.iv_avator_1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        waitShown("the delete message", () -> "删除成功".equals(toast()));
        // Deleting through the same slot's dialog leaves one photo.
        assertEquals(1, myProfile().getPhotosCount());
    }

    /** Edit profile: an album photo uploads when the session key's Base64 holds '+' and '/'. */
    @Test
    public void editProfilePhotoWithPlusInSessionKey() throws Exception {
        byte[] cookie = new byte[16];
        java.util.Arrays.fill(cookie, (byte) 0xfb);
        // The server state's nextCookie is set before logging in, so this login is the one that
        // receives it; the upload steps then match editProfilePhotos.
        app.server.state().nextCookie = cookie;
        MainActivity main = logIn();
        InfoEditActivityNew edit = open(myTab(main).row(R.id.image_btn_edit), InfoEditActivityNew.class);
        click(edit.findViewById(R.id.iv_avator_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery));
        pickAndCrop(galleryPicture("plus", java.awt.Color.RED));
        app.waitFor(InfoEditActivityNew.class);
        waitShown("the album photo", () -> myProfile().getPhotosCount() == 1);
        waitShown("the upload message", () -> "上传成功".equals(toast()));
    }

    /** Edit profile: an album photo just added still shows after the name screen is visited, and can be set as avatar. */
    @Test
    public void editProfileKeepsANewPhotoAfterReturn() throws Exception {
        MainActivity main = logIn();
        InfoEditActivityNew edit = open(myTab(main).row(R.id.image_btn_edit), InfoEditActivityNew.class);
        click(edit.findViewById(R.id.iv_avator_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery));
        pickAndCrop(galleryPicture("first", java.awt.Color.RED));
        app.waitFor(InfoEditActivityNew.class);
        waitShown("the upload message", () -> "上传成功".equals(toast()));
        // Visiting the name screen and coming back must not lose the photo just added.
        open(edit.findViewById(R.id.info_name_container), UserInfoEditTextFieldActivity.class);
        back(InfoEditActivityNew.class);

        // The photo's big URL at the server; setting it as avatar must make the head URL equal to
        // it.
        String photo = myProfile().getPhotos(0).getBigurl();
        click(edit.findViewById(R.id.iv_avator_1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_toHeader));
        waitShown("the photo as avatar", () -> photo.equals(myProfile().getHeadurl()));
    }

    /** Private chat (the older screen, opened from a user's card): send and receive. */
    @Test
    public void personCardOpensTheOlderChat() throws Exception {
        try (Peer bob = mutualFriend("13900000012", "Bob")) {
            // A gift of 50 now puts Bob in first place on today's board, where his card offers a
            // message button.
            app.server.state().addGift(new State.Gift(bob.uid, myUid(), 50, System.currentTimeMillis() / 1000));
            MainActivity main = logIn();
            HiloBoardActivity board = open(myTab(main).row(R.id.ll_contribute), HiloBoardActivity.class);
            app.waitUntil("Bob on the podium", () -> "Bob".equals(text(board, R.id.no1_name)) && board.findViewById(R.id.no1_name).isShown());
            click(board.findViewById(R.id.ll_top1));
            Dialog card = app.waitUntil("Bob's card", () -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.dialog_player_info_message_btn) != null ? d : null;
            });
            // The card's button opens the older MessengerActivity, not MessengerActivityNew; the
            // same chat helpers work on it.
            MessengerActivity chat = open(card.findViewById(R.id.dialog_player_info_message_btn), MessengerActivity.class);
            assertEquals("Bob", text(chat, R.id.chat_title_nick_name));
            sendInChat(chat, "hi from the card");
            assertEquals("hi from the card", bob.await(Protocol.UserImMsgNotify.class).getInfo().getChatinfo().toStringUtf8());
            waitShown("my message shown", () -> chatTexts(chat).contains("hi from the card"));
            bob.sendText(myUid(), "hello back");
            waitShown("Bob's answer shown", () -> chatTexts(chat).contains("hello back"));
            // Bob's answer shown in the open chat also empties the server's unread list for me.
            app.waitUntil("the answer acknowledged", () -> app.server.social.unread(myUid()).isEmpty());
        }
    }

    /** Session list (from My info): customer service stays the pinned first row, and each other row keeps its own relation. */
    @Test
    public void sessionScreenPinsServiceAndKeepsRelationsInStep() throws Exception {
        try (Peer bob = mutualFriend("13900000013", "Bob"); Peer carol = mutualFriend("13900000014", "Carol")) {
            carol.sendText(myUid(), "from Carol");
            bob.sendText(myUid(), "from Bob");
            // Carol sends, then changes her follow with optype 2, as Bob does in
            // chatNeedsMutualFollow; the reply is awaited but not checked.
            carol.send(Protocol.CUserFollow.newBuilder().setUid(carol.uid).setSeqid(carol.nextSeq()).setOptype(2).setTouid(myUid()).build());
            carol.await(Protocol.CUserFollowRes.class);
            MainActivity main = logIn();
            openTab(main, "消息");
            ListView tabList = sessionList(main);
            // Both rows must be stored from the messages tab before the customer service chat is
            // used.
            app.waitUntil("both rows stored", () -> row(tabList, "Bob") != null && row(tabList, "Carol") != null);
            HiloSettingActivity settings = open(myTab(main).row(R.id.image_btn_setting), HiloSettingActivity.class);
            MessengerActivityNew service = open(settings.findViewById(R.id.rl_setting_feedback), MessengerActivityNew.class);
            sendInChat(service, "hello service");
            waitShown("the message to the service", () -> chatTexts(service).contains("hello service"));
            back(HiloSettingActivity.class);
            back(MainActivity.class);

            SessionListActivity sessions = open(myTab(main).row(R.id.ll_message), SessionListActivity.class);
            ListView list = (ListView) sessions.findViewById(R.id.session_list);
            // Three rows, Bob, Carol and customer service, with the service session (recipient
            // 10001) pinned first although it is the most recent.
            app.waitUntil("three rows, customer service first", () -> list.getAdapter().getCount() == 3
                    && ((ImSession) list.getAdapter().getItem(0)).getRecipientId() == 10001);
            ImSession bobRow = row(list, "Bob");
            ImSession carolRow = row(list, "Carol");
            // Taps Bob's row again each poll until a chat is on top; its title must be Bob.
            MessengerActivityNew chat = app.waitUntil("Bob's chat", () -> {
                if (!(app.current() instanceof MessengerActivityNew)) {
                    app.advance(50);
                    tapRow(list, bobRow);
                }
                return app.current() instanceof MessengerActivityNew ? (MessengerActivityNew) app.current() : null;
            });
            assertEquals("Bob", text(chat, R.id.chat_title_nick_name));
            back(SessionListActivity.class);
            app.advance(500);
            // Carol's row, tapped once with clock time before and after, must leave the session
            // list on top.
            tapRow(list, carolRow);
            app.advance(500);
            assertTrue(app.current() instanceof SessionListActivity);
        }
    }

    /** Edit profile: birthday (shown as an age) from the date picker, city from the city picker. */
    @Test
    public void editProfileBirthdayAndCity() throws Exception {
        MainActivity main = logIn();
        InfoEditActivityNew edit = open(myTab(main).row(R.id.image_btn_edit), InfoEditActivityNew.class);

        click(edit.findViewById(R.id.info_age_container));
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so month 4 is May and the server stores "2000-05-20".
        picker.updateDate(2000, 4, 20);
        click(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        app.waitUntil("the birthday at the server", () -> "2000-05-20".equals(myProfile().getAge()));
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Whole years since the birthday: the current year minus 2000, less 1 if May 20 has not
        // been reached yet this year (an earlier month, or May before the 20th).
        int age = now.get(java.util.Calendar.YEAR) - 2000
                - (now.get(java.util.Calendar.MONTH) < 4 || (now.get(java.util.Calendar.MONTH) == 4 && now.get(java.util.Calendar.DAY_OF_MONTH) < 20) ? 1 : 0);
        app.waitUntil("the age on screen", () -> ("" + age).equals(text(edit, R.id.edit_info_age)));

        Activity cities = open(edit.findViewById(R.id.info_city_container), com.zaaach.citypicker.CityPickerActivity.class);
        // Takes the first child of the city picker's content view as its list; clicking position 1
        // is expected to choose 上海.
        ListView list = (ListView) ((android.view.ViewGroup) cities.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 1, 1);
        app.pump();
        app.waitFor(InfoEditActivityNew.class);
        app.waitUntil("the city at the server", () -> "上海".equals(myProfile().getCity().toStringUtf8()));
        // the screen shows it once the app has the server's answer (its return to the screen shows the stored info first)
        app.waitUntil("the city on screen", () -> text(edit, R.id.edit_info_city).endsWith("上海"));
    }

    /** Edit profile: an album photo taken with the camera, cropped and uploaded. */
    @Test
    public void editProfilePhotoFromCamera() throws Exception {
        // Camera and storage permissions are granted before the button is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = logIn();
        InfoEditActivityNew edit = open(myTab(main).row(R.id.image_btn_edit), InfoEditActivityNew.class);
        click(edit.findViewById(R.id.iv_avator_add));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo));
        app.waitUntil("the camera asked for", () -> !app.systemRequests.isEmpty());
        // The first system request must be an image capture.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, app.systemRequests.get(0).intent.getAction());
        java.io.File dir = com.torrizo.hilolive.utils.StorageUtils.getStorageDir();
        android.net.Uri output = app.systemRequests.get(0).intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The capture's output Uri names the file; the test writes its own picture under that name
        // into StorageUtils.getStorageDir(), as the camera would.
        java.io.File shot = new java.io.File(dir, output.getLastPathSegment());
        java.io.File taken = new java.io.File(galleryPicture("camera", java.awt.Color.ORANGE).getPath());
        java.nio.file.Files.copy(taken.toPath(), shot.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The capture result carries no data, since the picture is already in the output file.
        app.answer(Activity.RESULT_OK, null);
        Activity crop = app.waitUntil("the crop screen", () -> app.current().getClass().getSimpleName().equals("CropImageActivity") ? app.current() : null);
        Field cropView = crop.getClass().getDeclaredField("cropView");
        cropView.setAccessible(true);
        // From here the crop, upload and toast steps are the same as in pickAndCrop and
        // editProfilePhotos.
        waitShown("the crop frame on the picture", () -> cropView.get(crop) != null);
        click(crop.findViewById(com.soundcloud.android.crop.R.id.btn_done));
        app.waitFor(InfoEditActivityNew.class);
        waitShown("the album photo", () -> myProfile().getPhotosCount() == 1);
        waitShown("the upload message", () -> "上传成功".equals(toast()));
    }
}
