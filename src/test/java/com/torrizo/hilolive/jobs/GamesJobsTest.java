/*
 * Drives each game end to end with the app as a viewer. anchorOpens has a Peer go live and open a
 * game id, enterRoom logs the app in with a given balance and opens the room from the hot list,
 * and gameView waits for the game's fragment. Tests tap chips, move rounds on with
 * app.server.games.next and advance the clock for the panels' timed steps. They then compare what
 * the panel shows with the result and balances the server holds. Here game id 1 shows in
 * game_area, 2 in hilo_area, 3 in the fish holder and 4 in cow_area.
 */
package com.torrizo.hilolive.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.torrizo.hilolive.MainActivity;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.StandInRule;
import com.torrizo.hilolive.protocol.Protocol;
import com.torrizo.hilolive.ui.CowGameFragment;
import com.torrizo.hilolive.ui.LiveListFragment;
import com.torrizo.hilolive.ui.VideoActivity;
import com.torrizo.hilolive.utils.AppUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.server.State;

/**
 * The room's games: the app as a viewer in a room whose anchor (a plain client of the
 * stand-in, {@link Peer}) opened a game; the stand-in runs the rounds (moved on with
 * games.next), the app bets through the game's own views and shows what the stand-in sent.
 * On the start command's screen; a user's taps go through {@link StandInRule#click}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesJobsTest {
    /**
     * Gives each test the app and app.server, whose state, lists and games the tests read and
     * change.
     */
    @Rule
    public StandInRule app = new StandInRule();

    /**
     * Every Peer made by anchorOpens or viewerPeer goes here so closePeers can close it after the
     * test.
     */
    private final List<Peer> peers = new ArrayList<Peer>();
    /**
     * Shared by the three login helpers; each pre-increments it and pads it to four digits, so the
     * first login in a test ends 0001, the next 0002, and no phone repeats.
     */
    private int phones;

    /**
     * Runs after every test, failed ones too, so no peer connection outlives the test that made
     * it.
     */
    @After
    public void closePeers() {
        for (Peer p : peers) {
            p.close();
        }
    }

    // ---- jobs ----

    @Test
    public void cowBetThenTheRoundsResultSettlesTheBalance() throws Exception {
        int roomId = anchorOpens(4);
        VideoActivity room = enterRoom(roomId, 10000);
        View cow = gameView(room, R.id.cow_area);
        int me = app.app().selfUid;
        // A winning area is read before betting so the bet lands where this round pays. The
        // ternaries below map area 1 and 2 to their own views and any other value to area 3.
        int area = app.server.games.winningAreas(roomId).get(0);
        app.waitUntil("betting open (the running round)", () -> cow.findViewById(R.id.timecounter).getVisibility() == View.VISIBLE);

        assertFalse(room.findViewById(R.id.pay_area).isShown()); // the room's bar and its chips are Hilo's and fish's
        // The chip at position 1 is worth 1000: the area's own stake reads 1000 and the balance
        // goes from 10000 to 9000, both on the server and in the panel.
        pickChip(cow, 1);
        app.click(cow.findViewById(area == 1 ? R.id.chipin_1 : area == 2 ? R.id.chipin_2 : R.id.chipin_3));
        int myText = area == 1 ? R.id.chipin_1_my : area == 2 ? R.id.chipin_2_my : R.id.chipin_3_my;
        app.waitUntil("the bet taken", () -> "1000".equals(text(cow, myText)));
        assertEquals(9000, balanceOf(me));
        assertEquals("9000", text(cow, R.id.sangsong_balance));

        // Moves the server's round to its result. The timer turning GONE marks the result on
        // screen, and 5000 ms more reaches the win panel's step.
        app.server.games.next(roomId);
        app.waitUntil("the result", () -> cow.findViewById(R.id.timecounter).getVisibility() == View.GONE);
        app.advance(5000);
        Protocol.GameMsgNotify result = app.server.games.lastResult(roomId, me);
        // Chip result 1 is the win here; the losing sang gong test gets 2. The server moved the
        // balance from 9000 after the bet to 11000, and the panel shows the 1000 won.
        assertEquals(1, result.getResult().getChipresult());
        assertEquals(11000, result.getResult().getTotalvalue());
        assertEquals(11000, balanceOf(me));
        assertEquals(AppUtils.formatNumber(11000), text(cow, R.id.sangsong_balance));
        assertEquals(View.VISIBLE, cow.findViewById(R.id.game_win_container).getVisibility());
        assertEquals("本家 +" + AppUtils.formatCount(1000), text(cow, R.id.win_money));
        assertEquals(View.VISIBLE, cow.findViewById(R.id.iv_result1).getVisibility());
        Protocol.GameResult cards = result.getGameresult();
        // Cards are compared by resource id: face looks up the mipmap named "p" plus the server's
        // card value, and faceOf reads which resource the image was made from.
        assertEquals(face("p" + cards.getCard1().getCards(0)), faceOf(cow, R.id.card11_result));
        assertEquals(face("p" + cards.getCard3().getCards(4)), faceOf(cow, R.id.card35_result));
        assertEquals(face("p" + cards.getBankercard().getCards(4)), faceOf(cow, R.id.card5_result));
        // the win counts for the daily win tasks
        com.torrizo.hilolive.databean.UserDailyTasks task = app.app().daoSession.getUserDailyTasksDao().queryBuilder()
                .where(com.torrizo.hilolive.dao.UserDailyTasksDao.Properties.taskId.eq("T0009")).unique();
        // One winning round moves the task's progress to 1; unique() looks for the single row with
        // that task id.
        assertEquals(1, task.getProgress());

        // the win panel's gift button gives the first gift of the win's tier
        app.click(cow.findViewById(R.id.win_send_gift));
        // waitUntil hands back the lambda's first non-null result, here the first gift the server
        // recorded.
        State.Gift gift = app.waitUntil("the gift", () -> app.server.state().gifts().isEmpty() ? null : app.server.state().gifts().get(0));
        assertEquals(me, gift.from);
        // The gift's value matches the 1000 won, and sending it hides the win panel.
        assertEquals(1000, gift.value);
        assertEquals(View.GONE, cow.findViewById(R.id.game_win_container).getVisibility());
    }


    @Test
    public void sangGongLosingBetShowsTheLostPanel() throws Exception {
        int roomId = anchorOpens(1);
        VideoActivity room = enterRoom(roomId, 10000);
        View sg = gameView(room, R.id.game_area);
        int me = app.app().selfUid;
        List<Integer> wins = app.server.games.winningAreas(roomId);
        // Picks the first of areas 1, 2 and 3 that does not pay this round; winners [1, 3] give
        // area 2. If every area pays, area 3 is picked and the next assert fails.
        int area = !wins.contains(1) ? 1 : !wins.contains(2) ? 2 : 3;
        assertFalse(wins.contains(area));
        app.waitUntil("betting open (the running round)", () -> sg.findViewById(R.id.timecounter).getVisibility() == View.VISIBLE);

        assertFalse(room.findViewById(R.id.pay_area).isShown());
        pickChip(sg, 1);
        app.click(sg.findViewById(area == 1 ? R.id.chipin_1 : area == 2 ? R.id.chipin_2 : R.id.chipin_3));
        int myText = area == 1 ? R.id.chipin_1_my : area == 2 ? R.id.chipin_2_my : R.id.chipin_3_my;
        app.waitUntil("the bet taken in the room", () -> "1000".equals(text(sg, myText)));
        assertEquals(9000, balanceOf(me));

        app.server.games.next(roomId);
        app.waitUntil("the result", () -> sg.findViewById(R.id.timecounter).getVisibility() == View.GONE);
        app.advance(5000);
        Protocol.GameMsgNotify result = app.server.games.lastResult(roomId, me);
        // Chip result 2 is the loss. The balance stays at 9000 because the 1000 taken at betting
        // is gone, and the lost panel shows -1000.
        assertEquals(2, result.getResult().getChipresult());
        assertEquals(face("p" + result.getGameresult().getCard1().getCards(2)), faceOf(sg, R.id.card13_result));
        assertEquals(face("p" + result.getGameresult().getBankercard().getCards(2)), faceOf(sg, R.id.card3_result));
        assertEquals(9000, balanceOf(me));
        assertEquals("9000", text(sg, R.id.sangsong_balance));
        assertEquals(View.VISIBLE, sg.findViewById(R.id.lost_container).getVisibility());
        assertEquals("-1000", text(sg, R.id.lost_myself));
    }

    @Test
    public void hiloBetThenTheDiceShowTheirOwnFaces() throws Exception {
        int roomId = anchorOpens(2);
        VideoActivity room = enterRoom(roomId, 10000);
        View hilo = gameView(room, R.id.hilo_area);
        int me = app.app().selfUid;
        app.waitUntil("betting open (the running round)", () -> hilo.findViewById(R.id.hilo_timecounter).getVisibility() == View.VISIBLE);

        // No chip is picked first, and the stake reads 100, taking the balance from 10000 to 9900.
        app.click(hilo.findViewById(R.id.hilo_chip_contaioner_11));
        app.waitUntil("the bet taken", () -> "100".equals(text(hilo, R.id.hilo_chip_my_11)));
        assertEquals(9900, balanceOf(me));

        app.server.games.next(roomId);
        Protocol.GameMsgNotify result = app.waitUntil("the result", () -> app.server.games.lastResult(roomId, me));
        app.waitUntil("the dice", () -> hilo.findViewById(R.id.hilo_dice3).getVisibility() == View.VISIBLE);
        Protocol.HiloResult dice = result.getHiloresult();
        // Each die's image is the mipmap named for its position and the value the server sent, so
        // all three are checked on their own.
        assertEquals(face("hilo_dice1_" + dice.getHilo1()), faceOf(hilo, R.id.hilo_dice1));
        assertEquals(face("hilo_dice2_" + dice.getHilo2()), faceOf(hilo, R.id.hilo_dice2));
        assertEquals(face("hilo_dice3_" + dice.getHilo3()), faceOf(hilo, R.id.hilo_dice3));
        long total = result.getResult().getTotalvalue();
        assertEquals(total, balanceOf(me));
        // The server's balance is asserted at once, but the app's own diamond count is waited for
        // because it may be updated later.
        app.waitUntil("the settled balance", () -> app.app().selfUserInfo.getDiamond() == total);

        // the history list, from the room's bottom bar
        room.getSupportFragmentManager().findFragmentById(R.id.pay_area).getView().findViewById(R.id.game_his_btn).performClick();
        android.app.Dialog his = app.waitUntil("the hilo history", () -> dialogWith(R.id.game_hilo_his_list));
        assertEquals(1, ((android.support.v7.widget.RecyclerView) his.findViewById(R.id.game_hilo_his_list)).getAdapter().getItemCount());
    }

    @Test
    public void joiningMidRoundShowsTheRunningRoundWithOwnStakes() throws Exception {
        int roomId = anchorOpens(4);
        VideoActivity room = enterRoom(roomId, 10000);
        View cow = gameView(room, R.id.cow_area);
        app.waitUntil("betting open (the running round)", () -> cow.findViewById(R.id.timecounter).getVisibility() == View.VISIBLE);
        app.click(cow.findViewById(R.id.chipin_1));
        app.waitUntil("the bet taken", () -> "100".equals(text(cow, R.id.chipin_1_my)));
        // the user leaves; another viewer bets meanwhile; the user comes back in the same round
        room.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        MainActivity main = app.waitFor(MainActivity.class);
        Peer other = viewerPeer(roomId, 50000);
        // While the user is away, another client stakes 1000 on area 2 in the same game 4 round
        // and expects reply code 201.
        other.send(Protocol.CUserChipInReq.newBuilder().setUid(other.uid).setSeqid(other.nextSeq()).setMsgtype(1)
                .setGameid(4).setRoomid(roomId).setChiparea(2).setChipvalue(1000).build());
        assertEquals(201, other.await(Protocol.CUserChipInRes.class).getRescode());

        // Reopening the same room, the panel has to rebuild the other client's 1000 on area 2 and
        // the user's own 100 on area 1. The timer and the cards must stay visible because the
        // round is still running.
        VideoActivity again = openFromList(main, roomId, app.app().selfUid);
        View cow2 = gameView(again, R.id.cow_area);
        app.waitUntil("the others' stakes", () -> "1000".equals(text(cow2, R.id.chipin_2_total)));
        assertEquals("100", text(cow2, R.id.chipin_1_my));
        assertEquals("100", text(cow2, R.id.chipin_1_total));
        assertEquals(View.VISIBLE, cow2.findViewById(R.id.timecounter).getVisibility());
        assertEquals(View.VISIBLE, cow2.findViewById(R.id.card11_result).getVisibility());
    }

    @Test
    public void applyingAsBankerNeedsTheConfigsMinimumThenTakesTheTable() throws Exception {
        int roomId = anchorOpens(4);
        // A balance of 2000000 is above the config's banker minimum of 1000000, checked below.
        VideoActivity room = enterRoom(roomId, 2000000);
        View cow = gameView(room, R.id.cow_area);
        int me = app.app().selfUid;
        assertEquals(1000000, app.app().constConfig.getBankermin());

        // This button opens the queue dialog, which has its own button under the same id. The test
        // checks that button's text and clicks it to apply.
        app.click(cow.findViewById(R.id.btn_up_banker));
        android.app.Dialog queue = app.waitUntil("the banker queue", () -> dialogWith(R.id.btn_up_banker));
        assertEquals("申请上庄", ((TextView) queue.findViewById(R.id.btn_up_banker)).getText().toString());
        app.click(queue.findViewById(R.id.btn_up_banker));
        app.waitUntil("queued", () -> app.server.games.table(roomId).queue().contains(me));

        // Three rounds are moved on. The test then waits for the panel to name the banker with the
        // nickname enterRoom gave the account.
        app.server.games.next(roomId);
        app.server.games.next(roomId);
        app.server.games.next(roomId);
        app.waitUntil("the banker shown", () -> "Viewer".equals(text(cow, R.id.tv_banker_name)));
        assertEquals(me, app.server.games.table(roomId).banker());
        // The two advances get past the round's start steps. A chip tap by the banker is then
        // answered in the panel's toast rather than placed.
        app.advance(5000);
        app.advance(2000);
        app.click(cow.findViewById(R.id.chipin_1));
        assertEquals("庄家不能下注", text(cow, R.id.game_toast));

        // another viewer bets against the new banker; the banker sees the rank dialog
        Peer other = viewerPeer(roomId, 50000);
        // Another client bets 1000 on area 1 with the user as banker, so the banker's result and
        // rank dialog follow.
        other.send(Protocol.CUserChipInReq.newBuilder().setUid(other.uid).setSeqid(other.nextSeq()).setMsgtype(1)
                .setGameid(4).setRoomid(roomId).setChiparea(1).setChipvalue(1000).build());
        assertEquals(201, other.await(Protocol.CUserChipInRes.class).getRescode());
        app.server.games.next(roomId);
        app.waitUntil("the result", () -> cow.findViewById(R.id.timecounter).getVisibility() == View.GONE);
        app.advance(5000);
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("gameChipRankDialog"));
        // The user's server balance must equal the banker value in this user's last result.
        long settled = app.server.games.lastResult(roomId, me).getBankervalue();
        assertEquals(settled, balanceOf(me));

        // stepping down: the queue's button now offers it; the system banker is back next round
        app.click(cow.findViewById(R.id.btn_up_banker));
        // Excludes the first queue dialog, which getLatestDialog could still return, and needs the
        // new one showing.
        android.app.Dialog again = app.waitUntil("the banker queue again", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != queue && d.isShowing() && d.findViewById(R.id.btn_up_banker) != null ? d : null;
        });
        assertEquals("申请下庄", ((TextView) again.findViewById(R.id.btn_up_banker)).getText().toString());
        app.click(again.findViewById(R.id.btn_up_banker));
        // Each poll moves two rounds on before checking, so polling keeps advancing rounds until
        // the banker is no longer the user.
        app.waitUntil("stepping down", () -> {
            app.server.games.next(roomId);
            app.server.games.next(roomId);
            return app.server.games.table(roomId).banker() != me;
        });
    }

    @Test
    public void applyingAsBankerWithoutTheMinimumOffersARecharge() throws Exception {
        int roomId = anchorOpens(4);
        // 10000 is below the 1000000 minimum. Applying then brings a dialog whose text holds that
        // minimum, and the server's queue stays empty.
        VideoActivity room = enterRoom(roomId, 10000);
        View cow = gameView(room, R.id.cow_area);
        app.click(cow.findViewById(R.id.btn_up_banker));
        android.app.Dialog queue = app.waitUntil("the banker queue", () -> dialogWith(R.id.btn_up_banker));
        app.click(queue.findViewById(R.id.btn_up_banker));
        // The recharge dialog is known as the latest one that is not the queue and has a commit
        // button.
        android.app.Dialog notEnough = app.waitUntil("the recharge offer", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != queue && d.findViewById(R.id.tv_commit) != null ? d : null;
        });
        assertTrue(((TextView) notEnough.findViewById(R.id.content)).getText().toString().contains(AppUtils.formatCount(1000000L)));
        assertTrue(app.server.games.table(roomId).queue().isEmpty());
    }

    @Test
    public void gameAndBankerHistoriesListTheRoundsPlayed() throws Exception {
        int roomId = anchorOpens(4);
        VideoActivity room = enterRoom(roomId, 10000);
        View cow = gameView(room, R.id.cow_area);
        // Winners are read before the round ends, so the record's first area flag can be checked:
        // 1 if area 1 paid, else 0.
        List<Integer> wins = app.server.games.winningAreas(roomId);
        app.server.games.next(roomId);
        app.waitUntil("the result", () -> cow.findViewById(R.id.timecounter).getVisibility() == View.GONE);

        cow.findViewById(R.id.game_his_btn).performClick();
        android.app.Dialog his = app.waitUntil("the game history", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.game_his_list) != null ? d : null;
        });
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) his.findViewById(R.id.game_his_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        Protocol.ResultRecord record = app.server.games.table(roomId).records().get(0);
        assertEquals(wins.contains(1) ? 1 : 0, record.getWinarea1());

        // The money area opens the banker history, which also has one row after one round.
        cow.findViewById(R.id.ll_money).performClick();
        android.app.Dialog banker = app.waitUntil("the banker history", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.game_banker_his_list) != null ? d : null;
        });
        assertEquals(1, ((android.support.v7.widget.RecyclerView) banker.findViewById(R.id.game_banker_his_list)).getAdapter().getItemCount());
    }

    @Test
    public void aBetRefusedByTheServerGivesBackItsOwnValue() throws Exception {
        int roomId = anchorOpens(4);
        VideoActivity room = enterRoom(roomId, 10000);
        View cow = gameView(room, R.id.cow_area);
        int me = app.app().selfUid;
        app.waitUntil("betting open (the running round)", () -> cow.findViewById(R.id.timecounter).getVisibility() == View.VISIBLE);
        // spent elsewhere meanwhile: the server refuses the bet, and the app gives back that bet's value
        synchronized (app.server.state()) {
            app.server.state().account(me).info.setDiamond(50);
        }
        cow.findViewById(R.id.chipin_1).performClick();
        // The app takes the 100 off its shown balance before any reply: 10000 becomes 9900.
        assertEquals(9900, app.app().selfUserInfo.getDiamond());
        app.waitUntil("the refusal", () -> "您的金币不足".equals(text(cow, R.id.game_toast)));
        // After the refusal text, the app adds that same 100 back to reach 10000 and clears the
        // area's stake, while the server keeps 50.
        app.waitUntil("the refund", () -> app.app().selfUserInfo.getDiamond() == 10000);
        assertEquals("0", text(cow, R.id.chipin_1_my));
        assertEquals(50, balanceOf(me));
    }


    @Test
    public void fishCastPaysWhatTheServerSendsAndARefusedCastEnds() throws Exception {
        int roomId = anchorOpens(3);
        // Game id 3 is the fish game. With 250 diamonds and seed 7, the first cast catches nothing
        // and leaves 150, so a cast stakes 100.
        VideoActivity room = enterRoom(roomId, 250);
        int me = app.app().selfUid;
        Fragment fishGame = app.waitUntil("the fish game", () -> {
            Fragment f = room.getSupportFragmentManager().findFragmentById(R.id.game_area_place_holder);
            return f != null && f.isResumed() ? f : null;
        });
        // the first cast (seed 7) catches nothing: the stake is lost and the hook comes back
        fishGame.getView().findViewById(R.id.fish_view).performClick();
        // retracting marks the hook coming back, the cast's end on screen.
        app.waitUntil("the cast's result", () -> app.app().selfUserInfo.getDiamond() == 150 && room.fishhookView.retracting);
        assertEquals(150, balanceOf(me));

        // spent elsewhere meanwhile: the server refuses the next cast, which ends with the server's balance
        synchronized (app.server.state()) {
            app.server.state().account(me).info.setDiamond(50);
        }
        // Cleared so the next wait passes only on the second cast's own end, not on the first
        // cast's flag.
        room.fishhookView.retracting = false;
        fishGame.getView().findViewById(R.id.fish_view).performClick();
        // The refused cast ends with the app showing the server's balance of 50.
        app.waitUntil("the refused cast ends", () -> app.app().selfUserInfo.getDiamond() == 50 && room.fishhookView.retracting);
    }


    @Test
    public void sangGongBankerQueueIsTheRoomsAndTakesAnApplication() throws Exception {
        int roomId = anchorOpens(1);
        // The sang gong queue dialog lists one row, and applying puts the user in the queue of the
        // room's table.
        VideoActivity room = enterRoom(roomId, 2000000);
        View sg = gameView(room, R.id.game_area);
        int me = app.app().selfUid;
        app.click(sg.findViewById(R.id.btn_up_banker));
        android.app.Dialog queue = app.waitUntil("the banker queue", () -> dialogWith(R.id.lv_banker_up_list));
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) queue.findViewById(R.id.lv_banker_up_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        app.click(queue.findViewById(R.id.btn_up_banker));
        app.waitUntil("queued at the room's table", () -> app.server.games.table(roomId).queue().contains(me));
    }


    @Test
    public void anchorOpensCowFromTheChooserAndSeesTheRankDialog() throws Exception {
        // Same timings and seed as anchorOpens, set before the app logs in, since here the app
        // itself is the anchor.
        app.server.games.seconds(600, 600, 600);
        app.server.games.seed(7);
        String phone = "13600000001";
        app.startApp();
        // The account is made before the app logs in with that phone, so its anchor flag is
        // already set when the login happens.
        State.Account account = app.server.state().accountFor(6, phone, null);
        synchronized (app.server.state()) {
            account.info.setAnchorflag(1);
        }
        // Grants camera, audio and phone-state permissions beforehand, so the permission checks
        // met while going live from play_btn pass.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_PHONE_STATE);
        MainActivity main = app.logInByPhone(phone);
        app.click(main, R.id.play_btn);
        VideoActivity room = app.waitFor(VideoActivity.class);
        // Polls the server's lists until the anchor's room is marked live, then keeps that room
        // for its id and game id.
        standin.server.ListsAnswers.Room live = app.waitUntil("the live room",
                () -> app.server.lists.roomOf(account.uid) != null && app.server.lists.roomOf(account.uid).live
                        ? app.server.lists.roomOf(account.uid) : null);

        app.click(room, R.id.start_game_btn);
        android.app.Dialog chooser = app.waitUntil("the game chooser", () -> dialogWith(R.id.cow_item_view));
        app.click(chooser.findViewById(R.id.cow_item_view));
        app.click(chooser.findViewById(R.id.dialog_okBtn));
        app.waitUntil("the round", () -> app.server.games.table(live.roomId) != null);
        // Choosing the cow item leaves game id 4 on the room, the same id anchorOpens(4) uses for
        // the cow panel.
        assertEquals(4, live.gameId);
        View cow = gameView(room, R.id.cow_area);
        // the start animation and the deal, then the countdown
        app.waitUntil("the round's start", () -> "System banker".equals(text(cow, R.id.tv_banker_name)));
        // 5000 ms covers the start steps; after that the countdown and the last card of the third
        // hand show.
        app.advance(5000);
        app.waitUntil("the countdown", () -> cow.findViewById(R.id.timecounter).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, cow.findViewById(R.id.card35_result).getVisibility());

        Peer other = viewerPeer(live.roomId, 50000);
        other.send(Protocol.CUserChipInReq.newBuilder().setUid(other.uid).setSeqid(other.nextSeq()).setMsgtype(1)
                .setGameid(4).setRoomid(live.roomId).setChiparea(1).setChipvalue(1000).build());
        assertEquals(201, other.await(Protocol.CUserChipInRes.class).getRescode());
        app.waitUntil("the room's stakes", () -> "1000".equals(text(cow, R.id.chipin_1_total)));
        app.server.games.next(live.roomId);
        app.waitUntil("the result", () -> cow.findViewById(R.id.timecounter).getVisibility() == View.GONE);
        app.advance(5000);
        // The anchor also gets the rank dialog after a round in which another client staked.
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("gameChipRankDialog"));
    }


    @Test
    public void aChipBeyondTheBalanceFallsBackToTheSmallest() throws Exception {
        int roomId = anchorOpens(4);
        // A balance of 500 is below the 1000 chip at position 1, so the bet falls back to the 100
        // chip, leaving 400.
        VideoActivity room = enterRoom(roomId, 500);
        View cow = gameView(room, R.id.cow_area);
        int me = app.app().selfUid;
        app.waitUntil("betting open (the running round)", () -> cow.findViewById(R.id.timecounter).getVisibility() == View.VISIBLE);
        pickChip(cow, 1);
        app.click(cow.findViewById(R.id.chipin_1));
        app.waitUntil("the bet taken", () -> "100".equals(text(cow, R.id.chipin_1_my)));
        assertEquals(400, balanceOf(me));
    }

    @Test
    public void hiloBetWhileTheLinkIsDownKeepsTheShownBalance() throws Exception {
        int roomId = anchorOpens(2);
        VideoActivity room = enterRoom(roomId, 5000);
        View hilo = gameView(room, R.id.hilo_area);
        // Hilo's balance is read from the room's bottom bar fragment, not from the hilo panel.
        View bar = room.getSupportFragmentManager().findFragmentById(R.id.pay_area).getView();
        app.waitUntil("betting open (the running round)", () -> hilo.findViewById(R.id.hilo_timecounter).getVisibility() == View.VISIBLE);
        assertEquals("5000", text(bar, R.id.sangsong_balance));

        // the link drops; the user bets before it is back
        app.server.drop(app.app().selfUid);
        // Waits for the app to see the link gone before the tap, so the bet meets a closed link.
        app.waitUntil("the link closed", () -> app.app().socketChannel == null && !app.app().connected);
        app.click(hilo.findViewById(R.id.hilo_chip_contaioner_11));
        // With no link, both the shown and the stored balance stay at 5000 and no chip-in request
        // reaches the server.
        assertEquals("5000", text(bar, R.id.sangsong_balance));
        assertEquals(5000, app.app().selfUserInfo.getDiamond());
        assertTrue(app.server.received(Protocol.CUserChipInReq.class).isEmpty());
    }

    @Test
    public void aWinnerLeavingRightAfterTheCowResultDoesNotCrash() throws Exception {
        int roomId = anchorOpens(4);
        VideoActivity room = enterRoom(roomId, 10000);
        View cow = gameView(room, R.id.cow_area);
        // The bet goes on a winning area so the round ends in a win and the win panel's step is
        // still pending when the user leaves.
        int area = app.server.games.winningAreas(roomId).get(0);
        app.waitUntil("betting open (the running round)", () -> cow.findViewById(R.id.timecounter).getVisibility() == View.VISIBLE);
        app.click(cow.findViewById(area == 1 ? R.id.chipin_1 : area == 2 ? R.id.chipin_2 : R.id.chipin_3));
        int myText = area == 1 ? R.id.chipin_1_my : area == 2 ? R.id.chipin_2_my : R.id.chipin_3_my;
        app.waitUntil("the bet taken", () -> "100".equals(text(cow, myText)));

        app.server.games.next(roomId);
        app.waitUntil("the result", () -> cow.findViewById(R.id.timecounter).getVisibility() == View.GONE);
        // the user leaves the room before the win panel's step (5 s after the result)
        room.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        app.waitFor(MainActivity.class);
        // 6000 ms passes the 5 s win panel step after the room has gone. The test passes if
        // MainActivity is still the current screen.
        app.advance(6000);
        assertTrue(app.current() instanceof MainActivity);
    }

    // ---- helpers ----

    /** An anchor goes live and opens the game; returns the room id. */
    private int anchorOpens(int gameId) throws Exception {
        // Sets the three round timings and seed 7 before the game opens, so each run gets the same
        // rounds.
        app.server.games.seconds(600, 600, 600);
        app.server.games.seed(7);
        // The anchor logs in as its own client named Anchor, the nickname openFromList looks for
        // in the hot list.
        Peer anchor = Peer.logIn(app.server, "1370000" + String.format("%04d", ++phones), "Anchor");
        peers.add(anchor);
        synchronized (app.server.state()) {
            app.server.state().account(anchor.uid).info.setAnchorflag(1);
        }
        // Going live takes three replies in order: the push request returns the room id, the push
        // notice with status 1 is acknowledged, and the game op with optype 1 opens gameId with
        // code 201.
        anchor.send(Protocol.CLivePushReq.newBuilder().setUid(anchor.uid).setSeqId(anchor.nextSeq()).build());
        int roomId = anchor.await(Protocol.CLivePushRes.class).getRoomid();
        anchor.send(Protocol.CLivePushNotify.newBuilder().setUid(anchor.uid).setSeqid(anchor.nextSeq())
                .setRoomid(roomId).setPushStatus(1).build());
        anchor.await(Protocol.CLivePushNotifyRes.class);
        anchor.send(Protocol.CUserGameOpReq.newBuilder().setUid(anchor.uid).setSeqid(anchor.nextSeq())
                .setRoomid(roomId).setGameid(gameId).setOptype(1).build());
        assertEquals(201, anchor.await(Protocol.CUserGameOpRes.class).getRescode());
        return roomId;
    }

    /** Logs a new user in with this balance and opens the room from the hot list, as a viewer does. */
    private VideoActivity enterRoom(int roomId, long diamond) {
        String phone = "1380000" + String.format("%04d", ++phones);
        // Creates the account with nickname Viewer and sets its balance before the app logs in, so
        // the app's first balance is the given diamond value.
        State.Account me = app.server.state().accountFor(6, phone, ByteString.copyFromUtf8("Viewer"));
        synchronized (app.server.state()) {
            me.info.setDiamond(diamond);
        }
        app.startApp();
        return openFromList(app.logInByPhone(phone), roomId, me.uid);
    }

    private VideoActivity openFromList(MainActivity main, int roomId, int uid) {
        // The hot list is the list fragment whose ARG_PAGE is 1 and whose view already exists.
        LiveListFragment hot = app.waitUntil("the hot list", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof LiveListFragment && f.getArguments().getInt("ARG_PAGE") == 1 && f.getView() != null) {
                    return (LiveListFragment) f;
                }
            }
            return null;
        });
        ListView list = (ListView) hot.getView().findViewById(R.id.live_list);
        // the user pulls the list to refresh it, as the room went live just now
        hot.onRefresh();
        // Waits up to 20000 ms for a row named Anchor. Only the list's laid-out children are
        // searched, so the row must be on screen.
        View row = app.waitUntil("the room's row", 20000, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View name = list.getChildAt(i).findViewById(R.id.video_item_nickname);
                if (name != null && "Anchor".equals(((TextView) name).getText().toString())) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
        // Clicks through the list's own item click at the row's position, then waits until the
        // server counts this uid among the room's viewers.
        list.performItemClick(row, list.getPositionForView(row), 0);
        VideoActivity room = app.waitFor(VideoActivity.class);
        app.waitUntil("in the room", () -> app.server.lists.room(roomId).viewers.contains(uid));
        return room;
    }

    private View gameView(VideoActivity room, int id) {
        // Returns the fragment's view only once it is visible in this container, so callers read
        // views after the game shows.
        return app.waitUntil("the game on screen", () -> {
            Fragment f = room.getSupportFragmentManager().findFragmentById(id);
            return f != null && f.isVisible() ? f.getView() : null;
        });
    }

    /** Picks the chip at this place of the game panel's own chip row (the one its bets read). */
    private void pickChip(View panel, int position) {
        // Waits until the row has more than position children; position 1 is the second chip.
        android.support.v7.widget.RecyclerView chips = (android.support.v7.widget.RecyclerView) panel.findViewById(R.id.chip_num_list);
        app.click(app.waitUntil("the chips", () -> chips.getChildCount() > position ? chips.getChildAt(position) : null));
    }

    /** Another viewer (a plain client) in the room, with this balance. */
    private Peer viewerPeer(int roomId, long diamond) throws Exception {
        // The peer logs in as Other, gets its balance under the state lock, then joins the room
        // and has to get code 201.
        Peer p = Peer.logIn(app.server, "1390000" + String.format("%04d", ++phones), "Other");
        peers.add(p);
        synchronized (app.server.state()) {
            app.server.state().account(p.uid).info.setDiamond(diamond);
        }
        p.send(Protocol.CUserLoginRoom.newBuilder().setUid(p.uid).setSeqid(p.nextSeq()).setRoomid(roomId).build());
        assertEquals(201, p.await(Protocol.CUserLoginRoomRes.class).getRescode());
        return p;
    }

    /** The latest dialog, once it holds this view. */
    private static android.app.Dialog dialogWith(int id) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Returns null while the latest dialog lacks the view, which keeps the callers' waitUntil
        // polling.
        return d != null && d.findViewById(id) != null ? d : null;
    }

    private static int face(String name) {
        // getIdentifier gives 0 when no mipmap in the app's package has that name.
        return org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "mipmap", org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
    }

    private static int faceOf(View root, int id) {
        // Robolectric's shadow records the resource id the image's drawable was created from; the
        // card and dice checks compare this.
        return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private long balanceOf(int uid) {
        // Reads the server's balance under the same lock the tests hold when they change it.
        synchronized (app.server.state()) {
            return app.server.state().account(uid).info.getDiamond();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
