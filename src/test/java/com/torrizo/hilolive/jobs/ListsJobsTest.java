/*
 * Robolectric tests that drive the app's main screen against the server held by StandInRule, with
 * Peer objects logged in as the other users. Each test first sets up server state (live rooms,
 * notices, gifts, version info, anchor flags) or peers. It then logs the app in with a fresh phone
 * number through logIn. It reaches fragments and views through helpers that poll app.waitUntil
 * with a lookup that returns null until the thing exists. Finally it checks views, the extras of
 * started activities, and server state. Peers created through device are closed after every test,
 * along with the location property.
 */
package com.torrizo.hilolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.MainActivity;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.StandInRule;
import com.torrizo.hilolive.databean.ImSession;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.receiver.DownloadReceiver;
import com.torrizo.hilolive.request.MessageBuilder;
import com.torrizo.hilolive.ui.LeaderboardInnerFragment;
import com.torrizo.hilolive.ui.LiveListFragment;
import com.torrizo.hilolive.ui.NearListFragment;
import com.torrizo.hilolive.ui.SearchActivity;
import com.torrizo.hilolive.ui.UserInfoActivity;
import com.torrizo.hilolive.ui.VideoActivity;
import com.torrizo.hilolive.ui.WebViewActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.ServerStandIn;
import standin.server.Session;
import standin.server.State;

/**
 * The main screen's jobs: live lists, nearby, search, leaderboards, daily check-in, app
 * update, go live, the messages tab's badge, back twice. The user is the app (Robolectric) logged in
 * by phone; the other users are other phones ({@link Peer}) speaking the protocol to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsJobsTest {
    /**
     * The rule gives each test its server (app.server) and the hooks the tests drive the app with:
     * startApp, click, pump, waitFor, waitUntil.
     */
    @Rule
    public StandInRule app = new StandInRule();

    /**
     * Every Peer made through device lands here, so closeDevices can close it after the test
     * whether it passed or failed.
     */
    private final List<Peer> devices = new ArrayList<Peer>();
    /**
     * Counter behind nextPhone; JUnit builds a new instance per test, so each test's first number
     * ends in 0001.
     */
    private int phones;

    /**
     * Runs after each test, failed ones included, and clears baidu.location so a position set by
     * the nearby tests cannot reach later tests.
     */
    @After
    public void closeDevices() {
        for (Peer d : devices) {
            d.close();
        }
        System.clearProperty("baidu.location");
    }

    // ---- the jobs ----

    @Test
    public void hotTabListsLiveRoomsAndATapOpensTheRoom() {
        // A position of 0,0 counts as no location (see the nearby test), so these peers never
        // appear on the nearby tab.
        Peer ann = device("Ann", 0, 0);
        int roomId = ann.goLive();
        // Ann opens the hilo game in her room
        assertEquals(201, ann.ask(Protocol.CUserGameOpReq.newBuilder().setUid(ann.uid).setSeqid(6).setRoomid(roomId)
                .setGameid(2).setOptype(1).build(), Protocol.CUserGameOpRes.class).getRescode());
        // The app logs in only after Ann's room and game exist on the server.
        MainActivity main = logIn();

        // Page 1 is the hot tab and page 0 the follow tab, matched on the fragment's ARG_PAGE
        // argument.
        LiveListFragment hot = liveList(main, 1);
        ListView list = (ListView) hot.getView().findViewById(R.id.live_list);
        // waitForRow looks only at rows currently laid out as children of the list, not at every
        // adapter item.
        View row = waitForRow(list, "Ann");
        assertEquals(View.VISIBLE, row.findViewById(R.id.live_logo).getVisibility());

        // getPositionForView gives the adapter position, which counts the banner header the hot
        // list carries at position 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        VideoActivity room = app.waitFor(VideoActivity.class);
        // The default of true makes a missing extra fail; false means the user joins as a viewer,
        // while the publish test expects true.
        assertFalse(room.getIntent().getBooleanExtra("isPlayer", true));
        assertEquals(roomId, room.getIntent().getIntExtra("roomId", 0));
        // 2 is the gameid Ann opened above.
        assertEquals(2, room.getIntent().getIntExtra("game_type", 0));
    }

    @Test
    public void followTabListsOnlyFollowedAnchors() {
        Peer ann = device("Ann", 0, 0);
        Peer bob = device("Bob", 0, 0);
        ann.goLive();
        bob.goLive();
        MainActivity main = logIn();
        int me = app.app().selfUid;
        // Waits until the list has shown Bob before the follow is sent.
        waitForRow((ListView) liveList(main, 1).getView().findViewById(R.id.live_list), "Bob");
        // the user follows Bob, as his card's follow button does
        app.app().sendMessage(MessageBuilder.getInstance().buildFollowMessage(1, bob.uid), false);
        // The server's relation becomes 1 once it has applied the follow; the search test checks
        // the same value on a row.
        app.waitUntil("the follow", () -> app.server.social.relation(me, bob.uid) == 1);

        LiveListFragment follow = liveList(main, 0);
        app.click(main, R.id.watch);
        ListView list = (ListView) follow.getView().findViewById(R.id.live_list);
        // Called directly, as a pull-to-refresh would, because the follow list may have loaded
        // before the follow existed.
        follow.onRefresh();
        waitForRow(list, "Bob");
        // Ann is live too, so a count of 1 shows the list holds only followed anchors and, unlike
        // the hot list, no header.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() {
        // Twenty-one anchors, one more than the first page of 20 the next wait expects.
        for (int i = 1; i <= 21; i++) {
            device("Anchor " + i, 0, 0).goLive();
        }
        MainActivity main = logIn();
        LiveListFragment hot = liveList(main, 1);
        ListView list = (ListView) hot.getView().findViewById(R.id.live_list);
        // a banner header and the first page of 20
        app.waitUntil("the first page", () -> list.getAdapter().getCount() == 21);

        // Index 20 is the last item: header at 0 plus rows 1 to 20.
        list.setSelection(list.getAdapter().getCount() - 1);
        app.waitUntil("the end of the list on screen", () -> list.getLastVisiblePosition() == 20);
        // Calls the scroll listener by hand with the idle state a real scroll would end in; the
        // end of the list is on screen by then.
        hot.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 22 is the header plus 21 rooms: the second page brings only the 21st anchor.
        app.waitUntil("the next page appended", () -> list.getAdapter().getCount() == 22);
        List<String> names = new ArrayList<String>();
        // Starts at 1 to skip the banner header; list items are CPlayInfo.
        for (int i = 1; i < 22; i++) {
            names.add(((Protocol.CPlayInfo) list.getAdapter().getItem(i)).getInfo().getNickname().toStringUtf8());
        }
        // Order is not asserted, but 21 rows holding all 21 distinct names prove that no room was
        // lost or repeated across the page boundary.
        for (int i = 1; i <= 21; i++) {
            assertTrue(names.contains("Anchor " + i));
        }
    }

    @Test
    public void noticeBannerShowsTheNoticesAndATapOpensItsPage() {
        String page = app.server.httpBase() + "/page/event";
        // A notice with 2 as its first argument, a page url and room id 0; aRoomNoticeOpensItsRoom
        // uses 1, an empty url and a room id.
        app.server.lists.addNotice(2, page, "Summer event", 0, app.server.httpBase() + "/pic/event.png");
        MainActivity main = logIn();
        LiveListFragment hot = liveList(main, 1);
        View banner = hot.getView().findViewById(R.id.home_banner);
        // The first banner child gets a click listener once the notice has loaded, so that is the
        // sign to wait for.
        app.waitUntil("the banner's image", () -> ((android.view.ViewGroup) banner).getChildAt(0).hasOnClickListeners());

        ((android.view.ViewGroup) banner).getChildAt(0).performClick();
        WebViewActivity web = app.waitFor(WebViewActivity.class);
        assertEquals(page, web.getIntent().getStringExtra("url"));
        assertEquals("Summer event", web.getIntent().getStringExtra("title"));
    }

    @Test
    public void aRoomNoticeOpensItsRoom() {
        int roomId = device("Ann", 0, 0).goLive();
        app.server.lists.addNotice(1, "", "Ann is live", roomId, app.server.httpBase() + "/pic/ann.png");
        MainActivity main = logIn();
        LiveListFragment hot = liveList(main, 1);
        // Waiting for Ann's row ensures the hot list has loaded before the banner's first child is
        // clicked.
        waitForRow((ListView) hot.getView().findViewById(R.id.live_list), "Ann");
        android.view.ViewGroup banner = (android.view.ViewGroup) hot.getView().findViewById(R.id.home_banner);

        banner.getChildAt(0).performClick();
        VideoActivity room = app.waitFor(VideoActivity.class);
        assertEquals(roomId, room.getIntent().getIntExtra("roomId", 0));
        assertFalse(room.getIntent().getBooleanExtra("isPlayer", true));
    }

    @Test
    public void nearbyListsRoomsNearestFirstWithTheirDistance() {
        // The app reads its own position from this property as "lat,lng"; closeDevices clears it.
        System.setProperty("baidu.location", "13.7563,100.5018");
        device("Far", 13.7563, 100.6018).goLive();    // about 10.8 km east
        device("Near", 13.7593, 100.5018).goLive();   // about 330 m north
        device("Nowhere", 0, 0).goLive();             // no location: not nearby
        MainActivity main = logIn();
        app.click(main, R.id.near);
        NearListFragment near = fragment(main.getSupportFragmentManager(), NearListFragment.class);
        AdapterView<?> grid = (AdapterView<?>) near.getView().findViewById(R.id.gv_near_list);
        // Two, not three: the peer at 0,0 is left out.
        app.waitUntil("two nearby rooms", () -> grid.getAdapter().getCount() == 2);

        // getView with a null convertView builds a fresh row from the adapter, whatever the grid
        // has laid out.
        View first = grid.getAdapter().getView(0, null, grid);
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Near", text(first, R.id.live_nickname));
        // About 333.6 m (0.003 degrees of latitude at 111.2 km each) is shown in whole metres; the
        // pattern accepts 320m to 339m.
        assertTrue(text(first, R.id.live_distance), text(first, R.id.live_distance).matches("3[23]\\dm"));
        assertEquals("Far", text(second, R.id.live_nickname));
        // About 10.8 km (0.1 degrees of longitude times cos 13.76 degrees) is expected as 10km, so
        // the fraction is dropped, not rounded up.
        assertEquals("10km", text(second, R.id.live_distance));
    }

    @Test
    public void scrollingNearbyToTheEndAppendsTheNextPage() {
        System.setProperty("baidu.location", "13.7563,100.5018");
        // Each neighbour is 0.001 degrees (about 111 m) further north than the one before, so
        // nearest-first order is Neighbour 1 to 22.
        for (int i = 1; i <= 22; i++) {
            device("Neighbour " + i, 13.7563 + i * 0.001, 100.5018).goLive();
        }
        MainActivity main = logIn();
        app.click(main, R.id.near);
        NearListFragment near = fragment(main.getSupportFragmentManager(), NearListFragment.class);
        AbsListView grid = (AbsListView) near.getView().findViewById(R.id.gv_near_list);
        // The grid has no header, so the first page is exactly 20 items.
        app.waitUntil("the first page", () -> grid.getAdapter().getCount() == 20);

        grid.setSelection(19);
        app.waitUntil("the end of the grid on screen", () -> grid.getLastVisiblePosition() == 19);
        near.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the remaining 2.
        app.waitUntil("the next page appended", () -> grid.getAdapter().getCount() == 22);
        // Positions 0 and 21 show that nearest-first order holds across the page boundary.
        assertEquals("Neighbour 1", ((Protocol.CPlayInfo) grid.getAdapter().getItem(0)).getInfo().getNickname().toStringUtf8());
        assertEquals("Neighbour 22", ((Protocol.CPlayInfo) grid.getAdapter().getItem(21)).getInfo().getNickname().toStringUtf8());
    }

    @Test
    public void searchRecommendsFindsByNicknameAndFollowsFromARow() {
        // The query "ANN" must match "Annie", so the search is case-insensitive and matches part
        // of a nickname.
        Peer ann = device("Annie", 0, 0);
        device("Bob", 0, 0);
        // Installed before login so that every search request the app sends is recorded.
        List<Protocol.CSearchUserInfo> searches = recordSearches();
        MainActivity main = logIn();
        app.click(main, R.id.btn_search);
        SearchActivity search = app.waitFor(SearchActivity.class);
        ListView recommended = (ListView) search.findViewById(R.id.lv_recommend);
        app.waitUntil("the recommendations", () -> recommended.getAdapter().getCount() == 2);

        SearchView box = (SearchView) search.findViewById(R.id.sv_search);
        // setQuery with true submits; pump runs the queued work before the recorder is checked.
        box.setQuery("", true);
        app.pump();
        assertTrue("an empty search is not sent", searches.isEmpty());

        box.setQuery("ANN", true);
        ListView results = (ListView) search.findViewById(R.id.lv_search);
        app.waitUntil("the search result", () -> results.getAdapter().getCount() == 1);
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Annie", text(row, R.id.nick_name_txt));

        // The row's follow toggle; Annie is not followed yet, so this click sends a follow.
        row.findViewById(R.id.unfollow_btn).performClick();
        int me = app.app().selfUid;
        app.waitUntil("the follow", () -> app.server.social.relation(me, ann.uid) == 1);
        // The row's own item must change to relation 1, not just the server.
        app.waitUntil("the row shows it", () ->
                ((Protocol.UserInfo) results.getAdapter().getItem(0)).getRelation() == 1);
        assertEquals("已关注", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popularityBoardRanksByFansAndARowOpensTheProfile() {
        // Fans after these follows are Ann 2 (Bob, Cid), Bob 1 (Ann), Cid 0, so Ann is first with
        // a value starting with 2 and Bob second.
        Peer ann = device("Ann", 0, 0);
        Peer bob = device("Bob", 0, 0);
        Peer cid = device("Cid", 0, 0);
        bob.follow(ann.uid);
        cid.follow(ann.uid);
        ann.follow(bob.uid);
        MainActivity main = logIn();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Lets the tab switch finish so the leaderboard fragments attach before label2 is clicked.
        app.pump();
        app.click(main, R.id.label2);
        // Finds the inner board whose arguments are boardtype 2 and datetype 1 and whose view
        // exists.
        LeaderboardInnerFragment day = board(main, 2, 1);
        app.waitUntil("the podium", () -> "Ann".equals(text(day.getView(), R.id.no1_name)));
        assertEquals("Bob", text(day.getView(), R.id.no2_name));
        // startsWith because the text may carry more after the count.
        assertTrue(text(day.getView(), R.id.no1_value).startsWith("2"));

        day.getView().findViewById(R.id.no1_header).performClick();
        UserInfoActivity profile = app.waitFor(UserInfoActivity.class);
        // The profile is opened for the podium's first user.
        assertEquals(ann.uid, profile.getIntent().getIntExtra("userId", 0));
    }

    @Test
    public void anEmptyBoardShowsItsEmptyViewAndALaterReplyItsData() {
        // Both users exist but nothing has been given yet, so the board has no data.
        Peer ann = device("Ann", 0, 0);
        Peer bob = device("Bob", 0, 0);
        MainActivity main = logIn();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        app.pump();
        // The board with boardtype 1 and datetype 1, the one the gift below fills.
        LeaderboardInnerFragment charm = board(main, 1, 1);
        View noData = charm.getView().findViewById(R.id.no_data);
        app.waitUntil("the empty view", () -> noData.getVisibility() == View.VISIBLE);

        // Bob gives Ann a gift in a room
        app.server.state().addGift(new State.Gift(bob.uid, ann.uid, 1200, System.currentTimeMillis() / 1000));
        // The board loaded empty before the gift, so it is refreshed by hand; Ann, the gift's
        // receiver, then tops it.
        charm.onRefresh();
        app.waitUntil("the data", () -> "Ann".equals(text(charm.getView(), R.id.no1_name)));
        // Data and empty view must not show together.
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(View.VISIBLE, charm.getView().findViewById(R.id.ll_top).getVisibility());
    }

    @Test
    public void checkInSendsTheLoginTaskAndShowsTheRewardAndBalance() {
        // A fresh login leaves the check-in dialog as the latest dialog.
        MainActivity main = logIn();
        // what the reward popup shows while it is on screen (about a second)
        List<String> shown = new CopyOnWriteArrayList<String>();
        // Reads the popup's text at the moment the LoginTaskComplete broadcast arrives; the list
        // is read by the polling lambda below.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(text(main.findViewById(R.id.activity_main), R.id.login_diamond_num));
            }
        }, new IntentFilter("LoginTaskComplete"));
        Dialog checkIn = ShadowDialog.getLatestDialog();
        assertTrue(checkIn.isShowing());
        checkIn.findViewById(R.id.get_diamond_btn).performClick();
        app.waitUntil("the reward", () -> !shown.isEmpty());
        // The first text seen while the popup is up.
        assertEquals("+2000", shown.get(0));
        // The balance must reach the same 2000 the popup showed.
        app.waitUntil("the new balance", () -> app.app().selfUserInfo.getDiamond() == 2000);
        assertTrue(app.server.lists.loginTaskDone(app.app().selfUid));
    }

    @Test
    public void aLoginDayOutsideTheWeekDoesNotCrashTheCheckIn() {
        // The account is made before the app logs in, so the login finds these login days.
        String phone = nextPhone();
        State.Account account = app.server.state().accountFor(6, phone, null);
        for (long d = 1; d <= 8; d++) {
            // Day numbers since the epoch (86400000 ms per day), the eight days before today.
            account.loginDays.add(System.currentTimeMillis() / 86400000L - d);
        }
        app.startApp();
        MainActivity main = app.logInByPhone(phone);
        // Eight earlier days plus today make 9, two days past a seven-day week.
        assertEquals(9, app.app().loginDays);
        Dialog checkIn = ShadowDialog.getLatestDialog();
        checkIn.findViewById(R.id.get_diamond_btn).performClick();
        app.pump();
        // The click must close the dialog without sending the task or showing a reward popup.
        assertFalse(checkIn.isShowing());
        assertFalse(app.server.lists.loginTaskDone(account.uid));
        assertNull(main.findViewById(R.id.login_diamond_num));
    }

    @Test
    public void anOptionalUpdateIsOfferedAndItsDownloadInstalled() throws Exception {
        String url = app.server.httpBase() + "/apk/hilolive-22.apk";
        // force 2 here, in the test named optional; the forced test uses 1.
        app.server.setVersionUp(Protocol.VersionUp.newBuilder().setVersion(22).setForce(2).setDownurl(url)
                .setDescription(ByteString.copyFromUtf8("Faster rooms")).build());
        // Saving the apk needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric keeps the public directories apart from the storage root; a device has them inside it
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        logIn();
        Dialog update = ShadowDialog.getLatestDialog();
        // The dialog shows the description the server sent.
        assertEquals("Faster rooms", text(update.getWindow().getDecorView(), R.id.tv_description));
        update.findViewById(R.id.update_dialog_ok).performClick();

        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The id the app stored when it queued the download.
        long id = app.app().downloadId;
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());

        // the system finishes the download and says so
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The receiver is called directly with the intent the system sends, carrying the same
        // download id.
        new DownloadReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI from the app's provider authority, not a file path, is handed to the
        // installer.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.torrizo.hilolive.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(".apk"));
        // NEW_TASK is needed because the activity is started from a receiver's context; the read
        // grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aForcedUpdateDownloadsAtOnce() {
        String url = app.server.httpBase() + "/apk/hilolive-23.apk";
        // With force 1 the download is queued during logIn without any click.
        app.server.setVersionUp(Protocol.VersionUp.newBuilder().setVersion(23).setForce(1).setDownurl(url).build());
        logIn();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(app.app().downloadId);
        assertNotNull(request);
        assertEquals(url, shadowOf(request).getUri().toString());
    }

    @Test
    public void publishOpensTheRoomAsAnchorOnceThePushIsGranted() {
        String phone = nextPhone();
        State.Account account = app.server.state().accountFor(6, phone, null);
        // Anchor flag 1 lets this account go live.
        setAnchor(account, 1);
        // The live permissions are granted up front so the publish flow asks for nothing.
        grantLivePermissions();
        app.startApp();
        MainActivity main = app.logInByPhone(phone);
        app.click(main, R.id.play_btn);
        VideoActivity room = app.waitFor(VideoActivity.class);
        // true marks the user as the publisher, unlike the viewer tests.
        assertTrue(room.getIntent().getBooleanExtra("isPlayer", false));
        int roomId = app.server.lists.roomOf(account.uid).roomId;
        assertEquals("rtmp://" + app.server.host() + "/live/" + roomId, room.getIntent().getStringExtra("url"));
        assertEquals(roomId, app.app().currentRoomId);
    }

    @Test
    public void aRefusedPushShowsTheFailure() {
        String phone = nextPhone();
        State.Account account = app.server.state().accountFor(6, phone, null);
        setAnchor(account, 1);
        grantLivePermissions();
        app.startApp();
        MainActivity main = app.logInByPhone(phone);
        setAnchor(account, 0); // the server no longer lets this user go live
        // The app was logged in as an anchor, but the server now refuses the push.
        app.click(main, R.id.play_btn);
        String failure = main.getString(R.string.live_request_live_failure);
        app.waitUntil("the failure message", () -> failure.equals(ShadowToast.getTextOfLatestToast()));
        // The failure leaves the user on the main screen with no room on the server.
        assertTrue(app.current() instanceof MainActivity);
        assertNull(app.server.lists.roomOf(account.uid));
    }

    @Test
    public void aPrivateMessageRaisesTheBadgeBeforeTheMessagesTabWasOpened() {
        Peer ann = device("Ann", 0, 0);
        MainActivity main = logIn();
        int me = app.app().selfUid;
        View badge = main.findViewById(R.id.un_read);
        // The badge starts hidden, before any message and before the messages tab has been opened.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // Session 5 is what the stored session is loaded by below.
        Protocol.MsgInfo msg = Protocol.MsgInfo.newBuilder().setUid(ann.uid).setTouid(me).setMsgid(77)
                .setSessionid(5).setSendtime((int) (System.currentTimeMillis() / 1000)).setMsgtype(1)
                .setChatinfo(ByteString.copyFromUtf8("hi there")).build();
        // The notify goes to every session the user has open on the server.
        for (Session s : app.server.sessionsOf(me)) {
            s.send(Protocol.UserImMsgNotify.newBuilder().setInfo(msg).build());
        }
        app.waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
        // Polls the local database until the session with id 5 has been written.
        ImSession session = app.waitUntil("the stored session", () ->
                HiloLiveApplication.getInstance().daoSession.getImSessionDao().load(5L));
        assertEquals("hi there", session.getLastMessage());
        // One message gives one unread.
        assertEquals(1, session.getUnreadCount());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = logIn();
        main.onBackPressed();
        app.pump();
        // The first back press alone does not finish the activity.
        assertFalse(main.isFinishing());

        // Kept so the finally block can restore it for later tests.
        SecurityManager before = System.getSecurityManager();
        List<Integer> exits = new CopyOnWriteArrayList<Integer>();
        // Allows every permission but exit, which it records and turns into a SecurityException so
        // the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            // Reached only if the second back press did not exit.
            fail("the app did not exit");
        } catch (SecurityException expected) {
            // System.exit(0) was called
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        // The app exited with status 0.
        assertEquals(0, (int) exits.get(0));
    }

    // ---- helpers ----

    private String nextPhone() {
        // Gives 11-digit numbers, e.g. 13900000001 for the first call; after 9999 calls the number
        // would grow to 12 digits.
        return "1390000" + String.format("%04d", ++phones);
    }

    private MainActivity logIn() {
        // Starts the app, then logs in with a number no earlier call in this test has used.
        app.startApp();
        return app.logInByPhone(nextPhone());
    }

    private Peer device(String nickname, double lat, double lng) {
        // The peer is tracked before it is returned, so it is closed even if the test fails right
        // after.
        Peer d = Peer.logInWithLocation(app.server, nickname, lat, lng);
        devices.add(d);
        return d;
    }

    private void setAnchor(State.Account account, int flag) {
        // Locks on the server state, the same object the server's code works on.
        synchronized (app.server.state()) {
            account.info.setAnchorflag(flag);
        }
    }

    private static void grantLivePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    /** The stand-in's search answer, recording what it is asked. */
    private List<Protocol.CSearchUserInfo> recordSearches() {
        // A concurrent list because the handler adds to it while the test reads it.
        List<Protocol.CSearchUserInfo> searches = new CopyOnWriteArrayList<Protocol.CSearchUserInfo>();
        // The default answer is fetched before on() replaces the handler, so the recorder can
        // still hand each request on to it.
        ServerStandIn.Answer<Protocol.CSearchUserInfo> answer = app.server.answerTo(Protocol.CSearchUserInfo.class);
        app.server.on(Protocol.CSearchUserInfo.class, (session, req) -> {
            searches.add(req);
            answer.answer(session, req);
        });
        return searches;
    }

    private LiveListFragment liveList(MainActivity main, int page) {
        // Null keeps waitUntil polling until the fragment for that page is attached and has a
        // view.
        return app.waitUntil("the live list " + page, () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof LiveListFragment && f.getArguments().getInt("ARG_PAGE") == page && f.getView() != null) {
                    return (LiveListFragment) f;
                }
            }
            return null;
        });
    }

    private LeaderboardInnerFragment board(MainActivity main, int boardType, int dateType) {
        // Matches on the boardtype and datetype arguments and needs a created view.
        return app.waitUntil("board " + boardType + "/" + dateType, () -> {
            for (LeaderboardInnerFragment f : all(main.getSupportFragmentManager(), LeaderboardInnerFragment.class)) {
                if (f.getArguments().getInt("boardtype") == boardType && f.getArguments().getInt("datetype") == dateType
                        && f.getView() != null) {
                    return f;
                }
            }
            return null;
        });
    }

    private <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        return app.waitUntil(type.getSimpleName(), () -> {
            List<T> found = all(fm, type);
            // Returns the first match only once its view exists, otherwise null to keep waiting.
            return found.isEmpty() || found.get(0).getView() == null ? null : found.get(0);
        });
    }

    /**
     * Walks the fragment tree depth-first, each fragment before its own children.
     */
    private static <T extends Fragment> List<T> all(FragmentManager fm, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                found.add(type.cast(f));
            }
            // Descends only into fragments that have a host.
            if (f.getHost() != null) {
                found.addAll(all(f.getChildFragmentManager(), type));
            }
        }
        return found;
    }

    private View waitForRow(ListView list, String nickname) {
        return app.waitUntil("a row for " + nickname, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                View name = child.findViewById(R.id.video_item_nickname);
                // Rows without the nickname view, such as a header, are skipped.
                if (name != null && nickname.equals(((TextView) name).getText().toString())) {
                    return child;
                }
            }
            return null;
        });
    }

    private static String text(View root, int id) {
        View v = root.findViewById(id);
        // Null when the view is missing, as the check-in test expects for login_diamond_num.
        return v == null ? null : ((TextView) v).getText().toString();
    }

}
