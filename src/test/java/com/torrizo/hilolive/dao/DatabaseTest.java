/*
 * Opens the app's "HiloLive" database through HiloLiveOpenHelper and a HiloLiveDaoMaster built on
 * an UpgradeOpenHelper, then checks three things: the seeded task tables, how IM sessions relate
 * to their messages, and the pending pay-order query. It also checks that a database one schema
 * version behind is upgraded. Each test gets a fresh master and session from open(). Tests that
 * write rows start a new session before reading, so the reads go through a session that did not do
 * the inserts.
 */
package com.torrizo.hilolive.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.torrizo.hilolive.database.HiloLiveOpenHelper;
import com.torrizo.hilolive.databean.DailyTask;
import com.torrizo.hilolive.databean.ImMessage;
import com.torrizo.hilolive.databean.ImSession;
import com.torrizo.hilolive.databean.PayOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The database opens as LaunchActivity opens it, and the DAOs store and read back their rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseTest {
    private HiloLiveDaoMaster master;
    private HiloLiveDaoSession session;

    @Before
    public void open() {
        new HiloLiveOpenHelper(RuntimeEnvironment.getApplication());
        HiloLiveDaoMaster.UpgradeOpenHelper helper =
                new HiloLiveDaoMaster.UpgradeOpenHelper(RuntimeEnvironment.getApplication(), "HiloLive");
        // Every DAO used below comes from sessions of this master, all sharing one writable
        // database.
        master = new HiloLiveDaoMaster(helper.getWritableDb());
        session = master.newSession();
    }

    /** An install whose older database already holds pay_order opens through onUpgrade. */
    @Test
    public void anOlderDatabaseWithPayOrderUpgrades() {
        SQLiteDatabase db = new HiloLiveOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Storing a version one below SCHEMA_VERSION makes the next helper see an older database.
        // The assert then requires that opening it brings the version back up to SCHEMA_VERSION.
        db.setVersion(HiloLiveDaoMaster.SCHEMA_VERSION - 1);
        db.close();
        db = new HiloLiveOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(HiloLiveDaoMaster.SCHEMA_VERSION, db.getVersion());
    }

    @Test
    public void seededTaskTablesAreRead() {
        // These values come from the seeded data: 100 level-reward rows, and task "T0015" with
        // goal 10, reward 2000 and three TransDailyTask rows. "T0001" has no such rows, so its
        // list is empty rather than null.
        assertEquals(100, session.getTaskLevelRewardDao().count());
        DailyTask task = session.getDailyTaskDao().load("T0015");
        assertEquals(10, task.getGoal());
        assertEquals(2000, task.getReward());
        assertEquals(3, task.getTransDailyTaskList().size());
        assertEquals(0, session.getDailyTaskDao().load("T0001").getTransDailyTaskList().size());
    }

    @Test
    public void imMessagesAndSessionsRoundTrip() {
        ImSession imSession = new ImSession();
        imSession.setSessionId(77);
        imSession.setUid(1001);
        imSession.setRecipientId(1002);
        imSession.setLastMessage("hi");
        imSession.setUnreadCount(2);
        session.getImSessionDao().insert(imSession);
        for (long msgId = 1; msgId <= 2; msgId++) {
            ImMessage message = new ImMessage();
            message.setId(msgId);
            message.setMsgId(msgId);
            message.setUid(1001);
            message.setTouId(1002);
            // Message 1 goes to session 77 and message 2 to session 78, so session 77's
            // getMessages must return only message 1.
            message.setSessionId(msgId == 1 ? 77 : 78);
            message.setChatInfo("text " + msgId);
            session.getImMessageDao().insert(message);
        }
        // Reads below go through a session that did not insert the rows.
        session = master.newSession();

        ImSession read = session.getImSessionDao().queryBuilder()
                .where(ImSessionDao.Properties.uid.eq(1001), ImSessionDao.Properties.recipientId.eq(1002)).unique();
        assertEquals(77, read.getSessionId());
        assertEquals("hi", read.getLastMessage());
        assertEquals(2, read.getUnreadCount());
        List<ImMessage> messages = read.getMessages();
        assertEquals(1, messages.size());
        assertEquals("text 1", messages.get(0).getChatInfo());
    }

    @Test
    public void pendingPayOrdersAreFound() {
        // A2 differs from A1 only in the fifth argument and A3 only in the sixth. The query keeps
        // orders with completed not 1 and times below 5, so A2 (completed 1) and A3 (times 5) drop
        // out, leaving only A1.
        session.getPayOrderDao().insert(new PayOrder("A1", 3, 4, 1, 0, 0));
        session.getPayOrderDao().insert(new PayOrder("A2", 3, 4, 1, 1, 0));
        session.getPayOrderDao().insert(new PayOrder("A3", 3, 4, 1, 0, 5));
        session = master.newSession();

        List<PayOrder> pending = session.getPayOrderDao().queryBuilder()
                .where(PayOrderDao.Properties.completed.notEq(1), PayOrderDao.Properties.times.lt(5)).list();
        assertEquals(1, pending.size());
        assertEquals("A1", pending.get(0).getOrderNo());
        assertEquals(4, pending.get(0).getPayId());
        // Loading a key that was never inserted returns null.
        assertNull(session.getPayOrderDao().load("A4"));
    }
}
