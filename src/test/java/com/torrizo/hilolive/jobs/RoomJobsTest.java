/*
 * Drives the app's live room end to end under Robolectric. Each test logs the app in by phone, as
 * anchor or viewer, through the StandInRule, while every other person in the room is a Peer client
 * logged straight into the same server. Tests act on real views, dialogs and popups, then check
 * both sides: the frames a Peer receives and the server's records under app.server, and the app's
 * own fields and widgets. Waiting goes through app.waitUntil, app.pump and app.advance, and
 * ticking moves the app's clock on while it waits so that delayed posts and timers can fire.
 * Account fields on the server state are changed under that state's lock, and every Peer made by
 * other is closed after each test.
 */
package com.torrizo.hilolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.torrizo.hilolive.MainActivity;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.StandInRule;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.VideoActivity;
import com.torrizo.hilolive.ui.customviews.InputTextDialog;
import com.torrizo.hilolive.utils.AppUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.ListsAnswers;
import standin.server.RoomAnswers;
import standin.server.State;

/**
 * The live room: the app as anchor or viewer, against the server stand-in; the other
 * people in the room are plain clients of the stand-in ({@link Peer}) speaking the app's frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RoomJobsTest {
    /**
     * The rule holds the server and the app under test; tests reach the server as app.server and
     * the running app's fields as app.app().
     */
    @Rule
    public StandInRule app = new StandInRule();

    private final List<Peer> others = new ArrayList<Peer>();

    @After
    public void closeOthers() {
        for (Peer o : others) {
            o.close();
        }
    }

    // ---- jobs ----

    @Test
    public void goLiveOpensTheRoomAsPusherAndListsIt() {
        // goLive returns once VideoActivity is up as the anchor; the server's room record for the
        // app's uid is then polled until it is marked live.
        VideoActivity room = goLive("13900000001");
        ListsAnswers.Room live = app.server.lists.roomOf(app.app().selfUid);
        app.waitUntil("the room is live", () -> live.live);
        Peer viewer = other("13900000002");
        // The viewer asks for list type 2 with a page size of 20; exactly one entry is expected,
        // and it must be this room with the app's uid as its host.
        Protocol.CGetLiveListRes list = viewer.ask(Protocol.CGetLiveListReq.newBuilder().setUid(viewer.uid)
                .setSeqId(1).setType(2).setPageSize(20).build(), Protocol.CGetLiveListRes.class);
        assertEquals(1, list.getPlaysCount());
        assertEquals(live.roomId, list.getPlays(0).getRoomId());
        assertEquals(app.app().selfUid, list.getPlays(0).getUid());
        assertTrue(room.findViewById(R.id.start_game_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void watchLogsIntoTheRoomAndShowsItsHeader() {
        Peer anchor = anchor("13900000011", "Anchor A");
        int roomId = anchor.goLive();
        Peer fan = other("13900000012");
        // The fan is raised to the high level before entering, so it is already in the room when
        // the app arrives and must come in the initial high-level list.
        setLevel(fan.uid, RoomAnswers.HIGH_LEVEL);
        fan.enter(roomId);
        // watch logs a third account in through the login screens and opens the room from the main
        // screen's live list.
        VideoActivity room = watch("13900000013", roomId);
        ListsAnswers.Room live = app.server.lists.room(roomId);
        app.waitUntil("the server has the viewer in the room", () -> live.viewers.contains(app.app().selfUid));
        // The header shows the nickname that anchor() stored on the account before it logged in.
        assertEquals("Anchor A", text(room, R.id.ladyheader_nickname));
        app.waitUntil("the video playing (the anchor's picture gone)", () -> room.findViewById(R.id.lady_bg).getVisibility() == View.GONE);
        // At this point two viewers are in the room, the fan and the app, which is the online
        // count expected.
        app.waitUntil("the online count", () -> "2".equals(text(room, R.id.ladyheader_onlineNumTxt)));
        assertEquals("0", text(room, R.id.lady_charm_value));
        // the high-level user already in the room is listed; one entering later is added
        RecyclerView high = room.findViewById(R.id.high_level_user_List);
        // Only the fan is high level so far, so the list starts with one row.
        app.waitUntil("the high-level users listed", () -> high.getAdapter().getItemCount() == 1);
        Peer rich = other("13900000014");
        setLevel(rich.uid, RoomAnswers.HIGH_LEVEL);
        rich.enter(roomId);
        app.waitUntil("the entering high-level user added", () -> high.getAdapter().getItemCount() == 2);
        // A room logout frame from rich should make the app drop its row again.
        rich.send(Protocol.CUserLogoutRoom.newBuilder().setUid(rich.uid).setSeqid(9).setRoomid(roomId).build());
        app.waitUntil("the leaving one removed", () -> high.getAdapter().getItemCount() == 1);
        // the room ping keeps the viewer in sync
        long entered = System.currentTimeMillis();
        // entered is wall-clock time, so this passes only when a ping answer sets lastSyncTime
        // after the viewer was already in the room; the explicit limit is passed in place of the
        // default one.
        app.waitUntil("a room ping answered", 8000, () -> app.app().lastSyncTime >= entered);
    }

    @Test
    public void aRefusedRoomLoginShowsTheEndedPopup() {
        Peer anchor = anchor("13900000021", "Anchor B");
        int roomId = anchor.goLive();
        MainActivity main = viewer("13900000022");
        // The list is captured while the room is still live, so the click below opens an entry the
        // server has already ended.
        ListView list = liveList(main, roomId);
        anchor.endLive();
        open(list, roomId);
        // ticking advances the clock while polling, so a popup shown by a delayed post can still
        // appear.
        ticking("the ended popup", () -> popupShowing(R.id.back_btn));
        // A refused login must leave the app out of the server's viewer set.
        assertFalse(app.server.lists.room(roomId).viewers.contains(app.app().selfUid));
        clickPopup(R.id.back_btn);
        app.waitFor(MainActivity.class);
    }

    @Test
    public void chatReachesEveryoneAndAnEmptyOneIsNotSent() {
        Peer anchor = anchor("13900000031", "Anchor C");
        int roomId = anchor.goLive();
        VideoActivity room = inRoom(watch("13900000032", roomId), roomId);
        app.click(room, R.id.chat_btn);
        InputTextDialog input = (InputTextDialog) ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        // Confirming with an empty input is expected to raise only the not-blank toast and send
        // nothing.
        input.findViewById(R.id.confrim_btn).performClick();
        assertEquals(room.getString(R.string.msg_input_not_blank), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_input_message)).setText("hello room");
        input.findViewById(R.id.confrim_btn).performClick();
        // await returns the first type-0 message notice the anchor receives, which must be the
        // second confirm's text sent by the app's uid.
        Protocol.CUserMessageNotify said = anchor.await(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 0);
        assertEquals("hello room", said.getMsginfo().toStringUtf8());
        assertEquals(app.app().selfUid, said.getFromuid());
        // Once the awaited message is taken, no further type-0 notice is counted, which shows the
        // empty confirm sent nothing.
        assertEquals(0, anchor.count(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 0));
        RecyclerView chat = room.findViewById(R.id.chat_messageList);
        // The line must also appear in the app's own chat list, not only reach the other client.
        app.waitUntil("the message in the room's chat", () -> chat.getAdapter().getItemCount() > 0
                && texts(chat).contains("hello room"));
        // and the anchor's line reaches the viewer
        anchor.say(0, "welcome");
        app.waitUntil("the anchor's message shown", () -> texts(chat).contains("welcome"));
        // after several lines, the newest one lies whole inside the chat panel's visible area
        for (int i = 1; i <= 6; i++) {
            anchor.say(0, "line " + i);
        }
        View newest = app.waitUntil("the newest line in the list", () -> {
            app.advance(100);
            RecyclerView.ViewHolder last = chat.findViewHolderForAdapterPosition(chat.getAdapter().getItemCount() - 1);
            return last != null && texts(last.itemView).contains("line 6") ? last.itemView : null;
        });
        // A further second lets any scroll animation finish before the rectangles are measured.
        app.advance(1000);
        Rect line = new Rect();
        Rect panel = new Rect();
        assertTrue(newest.getGlobalVisibleRect(line) && room.findViewById(R.id.chat_panel).getGlobalVisibleRect(panel));
        // A visible height equal to the full height means the row is not clipped at the top or
        // bottom.
        assertEquals(newest.getHeight(), line.height());
        assertTrue(panel.contains(line));
    }

    @Test
    public void aBarrageNeedsTheBalanceAndDoneRunsTheSameChecks() {
        Peer anchor = anchor("13900000041", "Anchor D");
        int roomId = anchor.goLive();
        VideoActivity room = inRoom(watch("13900000042", roomId), roomId);
        app.click(room, R.id.chat_btn);
        InputTextDialog input = (InputTextDialog) ShadowDialog.getLatestDialog();
        // The barrage button switches the dialog to barrage mode before the text is typed; the
        // editor's Done action is then used in place of the confirm button.
        input.findViewById(R.id.barrage_btn).performClick();
        input.getInputEditText().setText("flying words");
        input.getInputEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With no balance, Done must open the recharge prompt and keep the typed text.
        app.pump();
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt.findViewById(R.id.dialog_diamond_RechargeBtn));
        assertEquals("flying words", input.getInputEditText().getText().toString());
        // with the balance the code asks for, Done sends it as a barrage
        setDiamond(app.app().selfUid, 5000);
        app.app().selfUserInfo = app.app().selfUserInfo.toBuilder().setDiamond(5000).build();
        prompt.dismiss();
        input.getInputEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A barrage arrives as a type-1 notice, and sending it clears the input field.
        Protocol.CUserMessageNotify barrage = anchor.await(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 1);
        assertEquals("flying words", barrage.getMsginfo().toStringUtf8());
        assertEquals("", input.getInputEditText().getText().toString());
        app.waitUntil("the barrage on screen", () -> texts(room).contains("flying words"));
    }

    @Test
    public void giftsDebitTheBalanceAndShowComboOrFullScreen() {
        Peer anchor = anchor("13900000051", "Anchor E");
        int roomId = anchor.goLive();
        // The account is made before its first login so the app starts with 2100000 diamonds and
        // level 1.
        preset("13900000052", 2100000, 1);
        VideoActivity room = inRoom(watch("13900000052", roomId), roomId);
        app.click(room, R.id.game_btn);
        TextView balance = room.findViewById(R.id.balance);
        app.waitUntil("the gift panel", () -> balance.isShown());
        assertEquals(AppUtils.formatNumber(2100000L), balance.getText().toString());
        // a small gift: the balance drops at once, the server confirms, the combo banner shows
        sendGift(room, 0);
        // Gift 0 debits at once on screen: 2100000 - 2099000 = 1000 diamonds, and the notice names
        // gift 1001.
        assertEquals(AppUtils.formatNumber(2099000L), balance.getText().toString());
        Protocol.CUserMessageNotify gift = anchor.await(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 4);
        assertEquals(1001, gift.getGiftid());
        LinearLayout banners = room.findViewById(R.id.ll_gift_container);
        app.waitUntil("the combo banner", () -> banners.getChildCount() > 0);
        // The server's balance has dropped by the same 1000.
        assertEquals(2099000L, diamond(app.app().selfUid));
        // a big one: the full-screen effect over the room
        ViewGroup root = room.findViewById(R.id.activity_video);
        // The child count of the room root is recorded so a view added for the full-screen effect
        // can be detected.
        int before = root.getChildCount();
        sendGift(room, 5);
        app.waitUntil("the full-screen effect", () -> root.getChildCount() > before && room.giftEffectPlaying);
        anchor.await(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 4 && n.getGiftid() == 1008);
        // Gift 5 is gift 1008; the server balance goes from 2099000 to 99100, a cost of 1999900.
        app.waitUntil("the server's balance", () -> diamond(app.app().selfUid) == 99100L);
        // The charm sums both gifts: 1000 + 1999900 = 2000900.
        app.waitUntil("the anchor's charm", () -> "2000900".equals(text(room, R.id.lady_charm_value)));
        assertEquals(AppUtils.formatNumber(99100L), balance.getText().toString());
        // not enough for the ship: refused, the recharge is offered
        sendGift(room, 7);
        app.waitUntil("the balance notice", () -> texts(room).contains(room.getString(R.string.msg_balance_not_enough)));
        assertEquals(AppUtils.formatNumber(99100L), balance.getText().toString());
        // The recharge link in the gift panel leads to PayActivityNew.
        app.click(room, R.id.charge_link);
        app.waitFor(com.torrizo.hilolive.ui.PayActivityNew.class);
    }

    @Test
    public void redPacketsAreSentWithinLimitsOfferedGrabbedAndDetailed() {
        Peer anchor = anchor("13900000061", "Anchor F");
        int roomId = anchor.goLive();
        // The sender starts with 50000 diamonds and level 1, set before the app logs in.
        preset("13900000062", 50000, 1);
        VideoActivity room = inRoom(watch("13900000062", roomId), roomId);
        app.click(room, R.id.red_packet_btn);
        android.app.Dialog send = ShadowDialog.getLatestDialog();
        EditText value = send.findViewById(R.id.et_red_package_value);
        EditText count = send.findViewById(R.id.et_red_package_number);
        // 5000 is below the minimum, so the value field is expected to get the error text shown.
        value.setText("5000");
        count.setText("2");
        send.findViewById(R.id.btn_send_red_package).performClick();
        assertEquals("金币不能少于10000", String.valueOf(value.getError()));
        // A valid value with a count of 60 is expected to be refused on the count field.
        value.setText("20000");
        count.setText("60");
        send.findViewById(R.id.btn_send_red_package).performClick();
        assertNotNull(count.getError());
        count.setText("2");
        ((EditText) send.findViewById(R.id.et_red_package_msg)).setText("for you");
        // With 20000 over 2 packets and a message, the send goes through and the dialog closes.
        send.findViewById(R.id.btn_send_red_package).performClick();
        app.pump();
        assertFalse(send.isShowing());
        // The packet arrives as a type-11 notice; its incomevalue carries the packet id used for
        // the grab below.
        Protocol.CUserMessageNotify offered = anchor.await(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 11);
        assertEquals("for you", offered.getMsginfo().toStringUtf8());
        // 50000 - 20000 = 30000 is left on the sender once the server answers.
        app.waitUntil("the sender's balance", () -> app.app().selfUserInfo.getDiamond() == 30000);
        Protocol.CUserChipInRes got = anchor.ask(Protocol.CUserChipInReq.newBuilder().setUid(anchor.uid).setSeqid(50)
                .setMsgtype(3).setRoomid(roomId).setPacketid(offered.getIncomevalue()).build(), Protocol.CUserChipInRes.class);
        // The anchor grabs with chip-in msgtype 3; status 1 and 10000, half of the 20000 in 2
        // packets, are expected.
        assertEquals(1, got.getChipstatus());
        assertEquals(10000, got.getTotalvalue());

        // the anchor's packet is offered to the app, which grabs it, sees the result and the detail
        setDiamond(anchor.uid, 50000);
        anchor.send(Protocol.CUserMessageSend.newBuilder().setUid(anchor.uid).setSeqid(51).setRoomid(roomId).setMsgtype(11)
                .setPackettype(1).setPacketdiamond(12000).setPacketnum(1).setPacketmsg(ByteString.copyFromUtf8("lucky")).build());
        // A single packet of 12000 is sent as a type-11 room message, and the app shows the grab
        // dialog, found by its iv_rob view.
        android.app.Dialog grab = app.waitUntil("the grab dialog", () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.iv_rob) != null ? d : null;
        });
        grab.findViewById(R.id.iv_rob).performClick();
        android.app.Dialog result = app.waitUntil("the grab result", () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_win_money) != null ? d : null;
        });
        assertEquals(AppUtils.formatNumber(12000L), ((TextView) result.findViewById(R.id.tv_win_money)).getText().toString());
        assertEquals("lucky", ((TextView) result.findViewById(R.id.tv_msg)).getText().toString());
        // The grab adds all 12000 of the only packet to the 30000 left: 42000.
        assertEquals(42000, app.app().selfUserInfo.getDiamond());
        result.findViewById(R.id.tv_look_detail).performClick();
        com.torrizo.hilolive.ui.RedPackageDetailActivity detail = app.waitFor(com.torrizo.hilolive.ui.RedPackageDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.rv_red_package_detail);
        // Each poll advances 20 ms so the detail list can bind its rows before its texts are read.
        app.waitUntil("the grabs listed", () -> {
            app.advance(20);
            return texts(rows).contains(AppUtils.formatNumber(12000L));
        });
        // Packet 1 on the server must hold exactly one grab.
        assertEquals(1, app.server.state().redPackets().get(1).grabs().size());
    }

    @Test
    public void theUserCardFollowsTheAnchorWhoIsTold() {
        Peer anchor = anchor("13900000071", "Anchor G");
        int roomId = anchor.goLive();
        VideoActivity room = inRoom(watch("13900000072", roomId), roomId);
        anchor.say(0, "hi all");
        RecyclerView chat = room.findViewById(R.id.chat_messageList);
        // The anchor's line is found as the TextView under the chat list whose text contains the
        // message.
        TextView line = app.waitUntil("the anchor's message", () -> {
            for (View v : views(chat)) {
                if (v instanceof TextView && ((TextView) v).getText().toString().contains("hi all")) {
                    return (TextView) v;
                }
            }
            return null;
        });
        android.text.Spanned text = (android.text.Spanned) line.getText();
        // The first ClickableSpan in the line is expected to open the sender's card.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(line);
        app.pump();
        android.app.Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Anchor G", ((TextView) card.findViewById(R.id.dialog_player_info_nick_name)).getText().toString());
        // Without a mutual follow, the message button only shows the toast checked next.
        card.findViewById(R.id.dialog_player_info_message_btn).performClick();
        assertEquals("相互关注才能私聊哦", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        card.findViewById(R.id.dialog_player_info_follow_btn).performClick();
        // The follow button sets the relation from the app's user to the anchor to 1 on the
        // server.
        app.waitUntil("the follow on the server", () -> app.server.social.relation(app.app().selfUid, anchor.uid) == 1);
        // the anchor follows back; once the anchor's next message is in, the card lets the user message them
        app.server.social.follow(anchor.uid, app.app().selfUid);
        anchor.say(0, "now mutual");
        app.waitUntil("the anchor's next message", () -> StandInRule.texts(room).contains("now mutual"));
        // The same span of the first line is clicked again; this time the message button opens
        // MessengerActivity.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(line);
        app.pump();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_player_info_message_btn).performClick();
        app.waitFor(com.torrizo.hilolive.ui.MessengerActivity.class);
    }

    @Test
    public void followingFromTheRoomHeaderTellsTheAnchor() {
        Peer anchor = anchor("13900000111", "Anchor K");
        int roomId = anchor.goLive();
        VideoActivity room = inRoom(watch("13900000112", roomId), roomId);
        anchor.say(0, "follow me");
        // the message on screen: the app caches its sender's profile as it shows it, so the follow comes after that
        app.waitUntil("the anchor known to the room", () -> app.app().userInfoById.get(anchor.uid) != null
                && StandInRule.texts(room).contains("follow me"));
        View follow = room.findViewById(R.id.ladyheader_followbtn);
        // The click is made only after the sender's profile is cached, as the comment above
        // requires.
        follow.performClick();
        // The follow reaches the anchor as a type-6 notice from the app's uid, and the server
        // records relation 1.
        Protocol.CUserMessageNotify told = anchor.await(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 6);
        assertEquals(app.app().selfUid, told.getFromuid());
        assertEquals(1, app.server.social.relation(app.app().selfUid, anchor.uid));
        // After the follow, the header's follow button must hide.
        app.waitUntil("the follow button gone", () -> follow.getVisibility() == View.GONE);
    }

    @Test
    public void guardingTheAnchorBuysTheGuardAndShowsItInTheRoom() {
        Peer anchor = anchor("13900000081", "Anchor H");
        int roomId = anchor.goLive();
        preset("13900000082", 1000000, 1);
        VideoActivity room = inRoom(watch("13900000082", roomId), roomId);
        anchor.say(0, "hello");
        // The header card needs the anchor's profile, so the test waits for it to be cached first.
        app.waitUntil("the anchor known to the room", () -> app.app().userInfoById.get(anchor.uid) != null);
        app.click(room, R.id.room_lady_header);
        // The card is matched by its watch button, so an older dialog is not taken by mistake.
        android.app.Dialog card = app.waitUntil("the anchor's card", () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_player_info_watch_btn) != null ? d : null;
        });
        card.findViewById(R.id.dialog_player_info_watch_btn).performClick();
        com.torrizo.hilolive.ui.WatchActivity watch = app.waitFor(com.torrizo.hilolive.ui.WatchActivity.class);
        app.click(watch, R.id.btn_watch_now);
        // Buying the guard sends a type-10 notice whose info has protect set to 1.
        Protocol.CUserMessageNotify guard = anchor.await(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 10);
        assertEquals(app.app().selfUid, guard.getFromuid());
        assertEquals(1, guard.getInfo().getProtect());
        // The guard costs 888800, so 1000000 - 888800 = 111200 is left both in the app and on the
        // server.
        app.waitUntil("the guard bought", () -> app.app().selfUserInfo.getDiamond() == 1000000 - 888800);
        assertEquals(1000000 - 888800, diamond(app.app().selfUid));
    }

    @Test
    public void aWeiboShareRecordsTheShareTaskAndTellsTheRoom() {
        Peer anchor = anchor("13900000091", "Anchor I");
        int roomId = anchor.goLive();
        VideoActivity room = inRoom(watch("13900000092", roomId), roomId);
        app.click(room, R.id.share_btn);
        // The share sheet is the latest PopupWindow; each of the six share buttons must be shown.
        View sheet = popup().getContentView();
        for (int id : new int[]{R.id.dialog_facebook_btn, R.id.dialog_qq_btn, R.id.dialog_QZone_btn,
                R.id.dialog_weixin_btn, R.id.dialog_wxFriend_btn, R.id.dialog_weibo_btn}) {
            assertTrue(sheet.findViewById(id).isShown());
        }
        // QQ can't share from here: its stand-in cancels, nothing is recorded
        sheet.findViewById(R.id.dialog_qq_btn).performClick();
        app.pump();
        // shareRows counts rows for the app's uid with task T0008; none is added after the QQ
        // click.
        assertEquals(0, shareRows());
        // Weibo comes back to the room with its result
        android.content.Intent back = new android.content.Intent(room, VideoActivity.class)
                .putExtra(com.sina.weibo.sdk.share.WbShareHandler.RESULT_EXTRA, 0);
        // onNewIntent is protected, so it is invoked through ReflectionHelpers.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(room, "onNewIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Intent.class, back));
        app.pump();
        // The share adds one T0008 row and reaches the anchor as a type-9 notice.
        assertEquals(1, shareRows());
        Protocol.CUserMessageNotify shared = anchor.await(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 9);
        assertEquals(app.app().selfUid, shared.getFromuid());
    }

    @Test
    public void theScreenshotCapturesTheRoomAndOffersToShareIt() {
        Peer anchor = anchor("13900000101", "Anchor J");
        int roomId = anchor.goLive();
        VideoActivity room = inRoom(watch("13900000102", roomId), roomId);
        app.click(room, R.id.screenshot_btn);
        // The dialog is matched by its preview image view, so only the screenshot dialog counts.
        android.app.Dialog shot = app.waitUntil("the screenshot dialog", () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_preview_image) != null ? d : null;
        });
        android.widget.ImageView preview = shot.findViewById(R.id.dialog_preview_image);
        // The preview must hold a drawable, which shows the room was captured.
        assertNotNull(preview.getDrawable());
        assertTrue(shot.findViewById(R.id.dialog_facebook_btn).isShown());
    }

    @Test
    public void theTaskDialogListsTodaysProgressAndATaskIsClaimed() {
        Peer anchor = anchor("13900000121", "Anchor L");
        int roomId = anchor.goLive();
        // 10000 diamonds, level 1, set before the first login.
        preset("13900000122", 10000, 1);
        VideoActivity room = inRoom(watch("13900000122", roomId), roomId);
        app.click(room, R.id.game_btn);
        // Gift 0 costs 1000, so the server balance becomes 9000 before the task list is opened.
        sendGift(room, 0);
        anchor.await(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 4);
        app.waitUntil("the gift confirmed", () -> diamond(app.app().selfUid) == 9000);
        app.click(room, R.id.task_btn);
        android.app.Dialog tasks = ShadowDialog.getLatestDialog();
        RecyclerView list = tasks.findViewById(R.id.task_list);
        // After one tip, the task named Tip anchor 3 reports 1 of 3.
        assertEquals("1/3", ((TextView) row(list, R.id.task_desc, "Tip anchor 3").findViewById(R.id.task_progress)).getText().toString());
        View tip = row(list, R.id.task_desc, "Tip anchor once");
        View claim = tip.findViewById(R.id.task_btn);
        assertTrue(claim.isShown());
        claim.performClick();
        // Claiming the one-tip task pays 1000, bringing both balances back to 9000 + 1000 = 10000.
        app.waitUntil("the reward paid", () -> diamond(app.app().selfUid) == 10000
                && app.app().selfUserInfo.getDiamond() == 10000);
    }

    @Test
    public void theStayTimersBoxOpensWhenItsTimeIsUpAndIsClaimed() {
        Peer anchor = anchor("13900000131", "Anchor M");
        int roomId = anchor.goLive();
        VideoActivity room = inRoom(watch("13900000132", roomId), roomId);
        // Right after entry, the timer reads 04 or 05 minutes, depending on how much time has
        // passed.
        assertTrue(text(room, R.id.live_timer).matches("0[45]:\\d\\d"));
        // Five minutes on the app's clock runs the timer out, and the label changes to the claim
        // text.
        app.advance(5 * 60 * 1000);
        assertEquals(room.getString(R.string.room_go_to_get), text(room, R.id.live_timer));
        assertEquals("1000", text(room, R.id.timer_task_diamond));
        app.click(room, R.id.live_timer_btn);
        // The claim pays the 1000 shown on the box into the server balance.
        app.waitUntil("the reward paid", () -> diamond(app.app().selfUid) == 1000);
        // Advancing a second per poll, the next timer begins again at 05.
        app.waitUntil("the next timer", () -> {
            app.advance(1000);
            return text(room, R.id.live_timer).startsWith("05:");
        });
        assertEquals(1000, app.app().selfUserInfo.getDiamond());
    }

    @Test
    public void theAnchorsGameChoiceSwitchesThePanelForEveryone() {
        VideoActivity room = goLive("13900000141");
        ListsAnswers.Room live = app.server.lists.roomOf(app.app().selfUid);
        app.waitUntil("the room is live", () -> live.live);
        Peer viewer = other("13900000142");
        // The viewer must be in the room before the game is chosen, so it receives the game
        // notice.
        viewer.enter(live.roomId);
        chooseGame(room, R.id.sangong_item_view);
        // The sangong item gives a type-1 game notice with game id 1.
        assertEquals(1, viewer.await(Protocol.GameMsgNotify.class, n -> n.getMsgtype() == 1).getGameid());
        app.waitUntil("the game open", () -> live.gameId == 1 && app.app().gameOpen);
        // The sanggong panel is the fragment in the game_area container.
        app.waitUntil("the sanggong panel", () -> room.getSupportFragmentManager().findFragmentById(R.id.game_area).isVisible());
        // change to cow: the server's notice switches the anchor's panel too
        chooseGame(room, R.id.cow_item_view);
        // The cow item gives game id 4; the anchor's panel moves from game_area to cow_area.
        assertEquals(4, viewer.await(Protocol.GameMsgNotify.class, n -> n.getMsgtype() == 1).getGameid());
        app.waitUntil("the cow panel", () -> room.getSupportFragmentManager().findFragmentById(R.id.cow_area).isVisible()
                && !room.getSupportFragmentManager().findFragmentById(R.id.game_area).isVisible());
        assertEquals(4, live.gameId);
    }

    @Test
    public void aViewersPanelFollowsTheAnchorsGame() {
        Peer anchor = anchor("13900000151", "Anchor N");
        int roomId = anchor.goLive();
        VideoActivity room = inRoom(watch("13900000152", roomId), roomId);
        assertFalse(room.getSupportFragmentManager().findFragmentById(R.id.hilo_area).isVisible());
        // Optype 1 with game id 2 opens the game the viewer sees in hilo_area; optype 2 below
        // closes it.
        anchor.ask(Protocol.CUserGameOpReq.newBuilder().setUid(anchor.uid).setSeqid(60).setRoomid(roomId)
                .setGameid(2).setOptype(1).build(), Protocol.CUserGameOpRes.class);
        app.waitUntil("the hilo panel", () -> room.getSupportFragmentManager().findFragmentById(R.id.hilo_area).isVisible());
        anchor.ask(Protocol.CUserGameOpReq.newBuilder().setUid(anchor.uid).setSeqid(61).setRoomid(roomId)
                .setOptype(2).build(), Protocol.CUserGameOpRes.class);
        app.waitUntil("no game panel", () -> !room.getSupportFragmentManager().findFragmentById(R.id.hilo_area).isVisible());
    }

    @Test
    public void aViewerLeavesWithBack() {
        Peer anchor = anchor("13900000161", "Anchor O");
        int roomId = anchor.goLive();
        VideoActivity room = inRoom(watch("13900000162", roomId), roomId);
        // The back button sends a type-8 leave notice and drops the app from the server's viewer
        // set.
        app.click(room, R.id.back_btn);
        Protocol.CUserMessageNotify left = anchor.await(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 8);
        assertEquals(app.app().selfUid, left.getFromuid());
        assertFalse(app.server.lists.room(roomId).viewers.contains(app.app().selfUid));
        app.waitFor(MainActivity.class);
    }

    @Test
    public void theAnchorEndsWithTwiceBackAndSeesTheLiveResult() {
        VideoActivity room = goLive("13900000171");
        ListsAnswers.Room live = app.server.lists.roomOf(app.app().selfUid);
        app.waitUntil("the room is live", () -> live.live);
        Peer viewer = other("13900000172");
        viewer.enter(live.roomId);
        // A type-9 message from the viewer, the type a share notice has in the Weibo test, makes
        // the result count one share.
        viewer.say(9, "");
        // The first back press alone must not end the live; the room stays live.
        room.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        app.pump();
        assertTrue(live.live);
        // The second press ends it: the viewer gets a type-5 notice whose result counts one view
        // and one share.
        room.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        Protocol.CUserMessageNotify ended = viewer.await(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 5);
        assertEquals(1, ended.getLiveres().getViewcount());
        assertEquals(1, ended.getLiveres().getSharenum());
        // The result popup is the one holding tv_viewCount, and its numbers must match the notice.
        ticking("the result popup", () -> popupShowing(R.id.tv_viewCount));
        View result = popup().getContentView();
        assertEquals("1", ((TextView) result.findViewById(R.id.tv_viewCount)).getText().toString());
        assertEquals("1", ((TextView) result.findViewById(R.id.tv_share_num)).getText().toString());
        assertFalse(live.live);
        clickPopup(R.id.back_btn);
        app.waitFor(MainActivity.class);
    }

    @Test
    public void aViewerSeesTheEndedPopupWhenTheAnchorEnds() {
        Peer anchor = anchor("13900000181", "Anchor P");
        int roomId = anchor.goLive();
        inRoom(watch("13900000182", roomId), roomId);
        anchor.endLive();
        // A viewer gets the popup with a back button but without the anchor's view count.
        ticking("the ended popup", () -> popupShowing(R.id.back_btn) && !popupShowing(R.id.tv_viewCount));
        clickPopup(R.id.back_btn);
        app.waitFor(MainActivity.class);
    }

    @Test
    public void losingTheNetworkShowsTheOfflineDialog() {
        Peer anchor = anchor("13900000191", "Anchor Q");
        int roomId = anchor.goLive();
        VideoActivity room = inRoom(watch("13900000192", roomId), roomId);
        // Clearing the shadow's active network and sending the connectivity broadcast makes the
        // room see the network as lost.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) room.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        room.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        app.pump();
        android.app.Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        // The dialog's tips view must hold this exact text; its OK button returns to the main
        // screen.
        assertEquals("网络异常，请检查您的网络。", ((TextView) offline.findViewById(R.id.tips)).getText().toString());
        offline.findViewById(R.id.btn_ok).performClick();
        app.waitFor(MainActivity.class);
    }

    @Test
    public void aGameIsClosedOnlyOnceTheRoundsBettingHasStopped() {
        VideoActivity room = goLive("13900000201");
        ListsAnswers.Room live = app.server.lists.roomOf(app.app().selfUid);
        app.waitUntil("the room is live", () -> live.live);
        Peer viewer = other("13900000202");
        viewer.enter(live.roomId);
        chooseGame(room, R.id.sangong_item_view);
        viewer.await(Protocol.GameMsgNotify.class, n -> n.getMsgtype() == 1);
        // Both gameOpen and roundRunning must be set before the close is tried.
        app.waitUntil("the round under way", () -> app.app().gameOpen && app.app().roundRunning);
        // Choosing no game while betting is open must be ignored: after 500 ms the game id is
        // still 1 and no type-2 notice was sent.
        chooseGame(room, R.id.no_game_item_view);
        app.advance(500);
        assertEquals(1, live.gameId);
        assertEquals(0, viewer.count(Protocol.GameMsgNotify.class, n -> n.getMsgtype() == 2));
        // the game's server stops the round's betting; now the anchor can close it
        app.server.room.tellRoom(live, Protocol.GameMsgNotify.newBuilder().setMsgtype(6).setGameid(1).build());
        app.waitUntil("the betting stopped", () -> !app.app().roundRunning);
        chooseGame(room, R.id.no_game_item_view);
        // Now the same choice closes the game: a type-2 notice with game id 0, and the server
        // records game 0.
        assertEquals(0, viewer.await(Protocol.GameMsgNotify.class, n -> n.getMsgtype() == 2).getGameid());
        assertEquals(0, live.gameId);
        app.waitUntil("the panel closed", () -> !room.getSupportFragmentManager().findFragmentById(R.id.game_area).isVisible());
    }

    @Test
    public void theAnchorsScreenshotAsksForTheScreenCapture() throws Exception {
        VideoActivity room = goLive("13900000211");
        app.click(room, R.id.screenshot_btn);
        // The first click starts a system request with code 18.
        assertEquals(18, app.systemRequests.get(0).requestCode);
        // refused: the button asks again (after its 2 s guard)
        app.answer(android.app.Activity.RESULT_CANCELED, null);
        // Thread.sleep waits in real time, not on the app's clock moved by app.advance.
        Thread.sleep(2100);
        app.click(room, R.id.screenshot_btn);
        assertEquals(1, app.systemRequests.size());
        // An OK answer with an empty intent lets the capture go on to the screenshot dialog.
        app.answer(android.app.Activity.RESULT_OK, new android.content.Intent());
        android.app.Dialog shot = app.waitUntil("the screenshot dialog", () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_preview_image) != null ? d : null;
        });
        assertTrue(shot.findViewById(R.id.dialog_facebook_btn).isShown());
    }


    @Test
    public void tappingAHighLevelUserShowsTheirCard() {
        Peer anchor = anchor("13900000221", "Anchor R");
        int roomId = anchor.goLive();
        // rich starts with no diamonds at the high level; its nickname is set under the state lock
        // before it logs in.
        State.Account rich = preset("13900000222", 0, RoomAnswers.HIGH_LEVEL);
        synchronized (app.server.state()) {
            rich.info.setNickname(ByteString.copyFromUtf8("Rich One"));
        }
        other("13900000222").enter(roomId);
        VideoActivity room = inRoom(watch("13900000223", roomId), roomId);
        // The viewer's own nickname is recorded before the tap to check that opening another
        // user's card leaves it unchanged.
        String me = app.app().selfUserInfo.getNickname().toStringUtf8();
        RecyclerView high = room.findViewById(R.id.high_level_user_List);
        // Each poll advances 20 ms so the list can bind row 0 before its view holder is read.
        RecyclerView.ViewHolder row = app.waitUntil("the high-level user listed", () -> {
            app.advance(20);
            return high.findViewHolderForAdapterPosition(0);
        });
        row.itemView.performClick();
        android.app.Dialog card = app.waitUntil("the user's card", () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_player_info_nick_name) != null ? d : null;
        });
        assertEquals("Rich One", ((TextView) card.findViewById(R.id.dialog_player_info_nick_name)).getText().toString());
        assertEquals(me, app.app().selfUserInfo.getNickname().toStringUtf8());
    }

    @Test
    public void theCharmShowsAnIncomePastTheIntRange() {
        Peer anchor = anchor("13900000231", "Anchor S");
        int roomId = anchor.goLive();
        synchronized (app.server.state()) {
            // 3000000000 is above Integer.MAX_VALUE (2147483647), so the charm must be read as a
            // long to show it.
            app.server.state().account(anchor.uid).info.setIncomevalue(3000000000L);
        }
        VideoActivity room = inRoom(watch("13900000232", roomId), roomId);
        app.waitUntil("the anchor's charm", () -> "3000000000".equals(text(room, R.id.lady_charm_value)));
        // another viewer's gift raises it; the room's gift message brings the new value
        Peer fan = other("13900000233");
        setDiamond(fan.uid, 1000);
        fan.enter(roomId);
        // Gift 1001 from another viewer is accepted with result code 201 and adds 1000: 3000000000
        // + 1000 = 3000001000.
        assertEquals(201, fan.ask(Protocol.CUserMessageSend.newBuilder().setUid(fan.uid).setSeqid(fan.nextSeq())
                .setRoomid(roomId).setMsgtype(4).setGiftid(1001).build(), Protocol.CUserMessageSendRes.class).getRescode());
        app.waitUntil("the charm after the gift", () -> "3000001000".equals(text(room, R.id.lady_charm_value)));
    }

    @Test
    public void aHighLevelUsersEntryArrivingTwiceListsThemOnce() {
        Peer anchor = anchor("13900000241", "Anchor T");
        int roomId = anchor.goLive();
        VideoActivity room = inRoom(watch("13900000242", roomId), roomId);
        RecyclerView high = room.findViewById(R.id.high_level_user_List);
        Peer rich = other("13900000243");
        setLevel(rich.uid, RoomAnswers.HIGH_LEVEL);
        rich.enter(roomId);
        app.waitUntil("the entering high-level user listed", () -> high.getAdapter().getItemCount() == 1);
        // the same entry reaches the room again; a line from the anchor after it shows it was handled
        Protocol.CUserMessageNotify entry = rich.await(Protocol.CUserMessageNotify.class, n -> n.getMsgtype() == 3);
        app.server.room.tellRoom(app.server.lists.room(roomId), entry);
        anchor.say(0, "after the entry");
        RecyclerView chat = room.findViewById(R.id.chat_messageList);
        app.waitUntil("the anchor's line shown", () -> texts(chat).contains("after the entry"));
        // After the repeat, the list still holds one row for rich.
        assertEquals(1, high.getAdapter().getItemCount());
        // After the logout, the list must be empty, which shows the repeat did not add a second
        // row.
        rich.send(Protocol.CUserLogoutRoom.newBuilder().setUid(rich.uid).setSeqid(rich.nextSeq()).setRoomid(roomId).build());
        app.waitUntil("the leaving one's row removed", () -> high.getAdapter().getItemCount() == 0);
    }

    // ---- helpers ----

    /** Logs a new anchor in by phone and goes live from the main screen's publish button. */
    private VideoActivity goLive(String phone) {
        // accountFor makes the account by phone before the app logs in, so it can be given the
        // anchor flag first.
        app.startApp();
        State.Account account = app.server.state().accountFor(6, phone, null);
        synchronized (app.server.state()) {
            account.info.setAnchorflag(1);
        }
        // Camera, audio and phone state are granted up front so the publish screen opens without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = app.logInByPhone(phone);
        app.click(main, R.id.play_btn);
        return app.waitFor(VideoActivity.class);
    }



    /** Makes (before its first login) the account of this phone with a balance and a level. */
    private State.Account preset(String phone, long diamond, int level) {
        // Called before the phone's first login, so the app reads these values when it logs in.
        State.Account account = app.server.state().accountFor(6, phone, null);
        synchronized (app.server.state()) {
            account.info.setDiamond(diamond).setLevel(level);
        }
        return account;
    }

    private void setDiamond(int uid, long diamond) {
        // All account edits here, and the read in diamond, hold the lock of the state object.
        synchronized (app.server.state()) {
            app.server.state().account(uid).info.setDiamond(diamond);
        }
    }

    private long diamond(int uid) {
        synchronized (app.server.state()) {
            return app.server.state().account(uid).info.getDiamond();
        }
    }

    /** Waits until the server has the app's user in the room (the room login answered). */
    private VideoActivity inRoom(VideoActivity room, int roomId) {
        // Both the server's viewer set and the app's anchorUserInfo must be filled before a test
        // acts in the room.
        ListsAnswers.Room live = app.server.lists.room(roomId);
        app.waitUntil("the viewer in the room", () -> live.viewers.contains(app.app().selfUid)
                && app.app().anchorUserInfo != null);
        return room;
    }

    /** The anchor picks a game (an item of the chooser) and confirms. */
    private void chooseGame(VideoActivity room, int item) {
        // The chooser is the latest dialog after the start button; the item is selected first,
        // then confirmed.
        app.click(room, R.id.start_game_btn);
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        app.click(chooser.findViewById(item));
        app.click(chooser.findViewById(R.id.dialog_okBtn));
    }

    /** The row of the list whose view textId shows this text (scrolled to). */
    private View row(RecyclerView list, int textId, String text) {
        // Each position is scrolled to and given 20 ms to bind, since rows off screen have no view
        // holder; the result is null when no row shows the text yet.
        return app.waitUntil("the row " + text, () -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                app.advance(20);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && text.equals(((TextView) holder.itemView.findViewById(textId)).getText().toString())) {
                    return holder.itemView;
                }
            }
            return null;
        });
    }

    /** Picks the gift at this place of the gift panel and sends it. */
    private void sendGift(VideoActivity room, int position) {
        // The gift is scrolled into view and given 20 ms per poll to bind before its image is
        // clicked.
        RecyclerView grid = room.findViewById(R.id.win_git_grid);
        RecyclerView.ViewHolder holder = app.waitUntil("gift " + position + " in the panel", () -> {
            app.advance(20);
            grid.scrollToPosition(position);
            return grid.findViewHolderForAdapterPosition(position);
        });
        // Selecting the gift image first and then pressing send mirrors the panel's two steps.
        app.click(holder.itemView.findViewById(R.id.item_gift_image));
        app.click(room, R.id.win_git_send);
    }

    /** The texts shown under this view, one a line. */
    private static String texts(View view) {
        // Only shown TextViews are collected, in the pre-order of views, so hidden text does not
        // match.
        StringBuilder sb = new StringBuilder();
        for (View v : views(view)) {
            if (v instanceof TextView && v.isShown()) {
                sb.append(((TextView) v).getText()).append('\n');
            }
        }
        return sb.toString();
    }

    private static String texts(android.app.Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }


    /** Today's share-task rows of the app's user in the app's database. */
    private long shareRows() {
        // The query filters only by uid and task id T0008.
        return app.app().daoSession.getUserDailyTasksDao().queryBuilder()
                .where(com.torrizo.hilolive.dao.UserDailyTasksDao.Properties.uid.eq(app.app().selfUid),
                        com.torrizo.hilolive.dao.UserDailyTasksDao.Properties.taskId.eq("T0008")).count();
    }

    /** A user with anchor rights, logged in on another client. */
    private Peer anchor(String phone, String nickname) {
        // The nickname is set on the account before the Peer logs in, so it appears in the room
        // header.
        app.server.state().accountFor(6, phone, ByteString.copyFromUtf8(nickname)); // goLive makes it an anchor
        return other(phone);
    }

    private void setLevel(int uid, int level) {
        synchronized (app.server.state()) {
            app.server.state().account(uid).info.setLevel(level);
        }
    }

    /** Logs a new viewer in by phone; returns the main screen. */
    private MainActivity viewer(String phone) {
        app.startApp();
        return app.logInByPhone(phone);
    }

    /** Logs a new viewer in by phone and opens the room from the main screen's hot list. */
    private VideoActivity watch(String phone, int roomId) {
        return open(liveList(viewer(phone), roomId), roomId);
    }

    /** The main screen's live list once it shows the room. */
    private ListView liveList(MainActivity main, int roomId) {
        // The first view with id live_list, in pre-order, whose adapter holds the room is taken.
        return app.waitUntil("room " + roomId + " in a live list", () -> {
            for (View v : views(main.getWindow().getDecorView())) {
                if (v.getId() == R.id.live_list && position((ListView) v, roomId) >= 0) {
                    return (ListView) v;
                }
            }
            return null;
        });
    }

    private static int position(ListView list, int roomId) {
        // Only CPlayInfo items are matched; -1 means the room is not in the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Protocol.CPlayInfo && ((Protocol.CPlayInfo) item).getRoomId() == roomId) {
                return i;
            }
        }
        return -1;
    }

    private VideoActivity open(ListView list, int roomId) {
        int i = position(list, roomId);
        // The click goes through the list's own item click path, with the adapter's id for that
        // position.
        list.performItemClick(list, i, list.getAdapter().getItemId(i));
        return app.waitFor(VideoActivity.class);
    }

    private static List<View> views(View root) {
        // The root comes first, then each child's subtree in order, so every view under the root
        // is listed once.
        List<View> all = new ArrayList<View>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits as {@link StandInRule#waitUntil} does, letting the app's clock run on meanwhile (delayed posts, timers). */
    private <T> T ticking(String what, java.util.concurrent.Callable<T> condition) {
        // Each check first moves the app's clock 100 ms, so delayed posts and timers can run
        // between checks.
        return app.waitUntil(what, () -> {
            app.advance(100);
            return condition.call();
        });
    }

    private static PopupWindow popup() {
        // The popup is the application's latest PopupWindow from its shadow; it may be null before
        // any is shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static boolean popupShowing(int viewId) {
        PopupWindow p = popup();
        // A popup counts only when it is showing and its content holds the given view.
        return p != null && p.isShowing() && p.getContentView().findViewById(viewId) != null;
    }

    private void clickPopup(int viewId) {
        // app.pump runs the work posted by the click before the test goes on.
        popup().getContentView().findViewById(viewId).performClick();
        app.pump();
    }

    private Peer other(String phone) {
        // The Peer logs in with a verify code directly on the server, bypassing the app's screens.
        Peer o = Peer.logInWithVerifyCode(app.server, phone);
        others.add(o);
        return o;
    }

}
