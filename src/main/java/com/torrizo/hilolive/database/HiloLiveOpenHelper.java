/*
 * Creates, seeds and versions the app's local SQLite database. On a fresh install the framework
 * calls onCreate, which builds seven tables: chat messages, chat sessions, level rewards, daily
 * tasks, per-user task progress, task translations and payment orders. It then runs the two
 * seeding methods in order, and these insert fixed rows into tables that must already exist by
 * then. When the stored version is lower than HiloLiveDaoMaster.SCHEMA_VERSION, onUpgrade runs
 * instead of onCreate. Because the constructor opens the database for writing, creation or upgrade
 * happens while the helper is being constructed rather than on first use.
 */
package com.torrizo.hilolive.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrizo.hilolive.dao.HiloLiveDaoMaster;

/**
 * Nothing here is cached or shared; each instance opens the same file through the standard
 * SQLiteOpenHelper machinery.
 */
public class HiloLiveOpenHelper extends SQLiteOpenHelper {
    /**
     * Opening the database here can run onCreate or onUpgrade, including every seed insert. The
     * first construction can therefore do disk work and throw an SQLException if any statement
     * fails.
     */
    public HiloLiveOpenHelper(Context context) {
        // The file name is fixed as HiloLive and the factory is null, so the default cursor
        // factory is used. Raising SCHEMA_VERSION is what makes an existing install go through
        // onUpgrade on next open.
        super(context, "HiloLive", null, HiloLiveDaoMaster.SCHEMA_VERSION);
        // The returned handle is discarded; the call is made only for its side effect of creating
        // or upgrading the file now.
        this.getWritableDatabase();
    }

    /**
     * SQLiteOpenHelper runs this only when the database has no stored version, inside a
     * transaction. If any statement below throws, the whole creation is rolled back and will be
     * tried again on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A message row is identified by the four-column key uid, touid, sessionid and msgid, not
        // by id. id is a required plain integer with no autoincrement, so the caller must supply
        // it. The text defaults such as '1' and '0' are stored as integers because of the columns'
        // INTEGER affinity.
        sqLiteDatabase.execSQL(" CREATE TABLE im_message\n" +
                "        (\n" +
                "            id INTEGER NOT NULL,\n" +
                "            uid INTEGER NOT NULL,\n" +
                "            touid INTEGER NOT NULL,\n" +
                "            sessionid INTEGER NOT NULL,\n" +
                "            msgid INTEGER NOT NULL,\n" +
                "            msgtype INTEGER NOT NULL DEFAULT '1',\n" +
                "            chatinfo TEXT,\n" +
                "            sendtime INTEGER,\n" +
                "            acktime INTEGER DEFAULT '0',\n" +
                "            CONSTRAINT PK_IM_MESSAGE PRIMARY KEY ('uid','touid','sessionid','msgid')\n" +
                "        );");

        // The primary key is sessionid alone, so there is at most one row per session across all
        // users. A plain INSERT with an existing sessionid fails rather than replacing the row.
        // last_message_time and unread_count start at 0 when omitted.
        sqLiteDatabase.execSQL(" CREATE TABLE im_session\n" +
                "        (\n" +
                "            sessionid INTEGER NOT NULL,\n" +
                "            uid INTEGER NOT NULL,\n" +
                "            recipient_id INTEGER NOT NULL,\n" +
                "            nick_name TEXT DEFAULT '',\n" +
                "            head_url TEXT DEFAULT NULL,\n" +
                "            small_url TEXT DEFAULT NULL,\n" +
                "            last_message TEXT DEFAULT '',\n" +
                "            last_message_time INTEGER DEFAULT '0',\n" +
                "            unread_count INTEGER DEFAULT '0',\n" +
                "            CONSTRAINT PK_IM_SESSIONS PRIMARY KEY ('sessionid')\n" +
                "        );");
        //任务表
        sqLiteDatabase.execSQL("CREATE TABLE task_level_reward\n" +
                "  (\n" +
                "   rid TEXT NOT NULL,\n" +
                "   ttask_type INTEGER NOT NULL,\n" +
                "   level INTEGER NOT NULL,\n" +
                "   reward INTEGER NOT NULL,\n" +
                "   create_date INTEGER NOT NULL,\n" +
                "   active INTEGER NOT NULL DEFAULT 1,\n" +
                "   CONSTRAINT PK_TASK_LEVEL_REWARD PRIMARY KEY (rid)\n" +
                "   );");

        // The seed inserts list values by position with no column names. The column order here
        // (task_id, name, desc, type, goal, reward, level_reward, active, task_order) must
        // therefore stay as it is, or every seeded value lands in the wrong column.
        sqLiteDatabase.execSQL("CREATE TABLE daily_tasks\n" +
                "   (\n" +
                "   task_id TEXT NOT NULL,\n" +
                "   name TEXT NOT NULL,\n" +
                "   desc TEXT,\n" +
                "   type INTEGER NOT NULL,\n" +
                "   goal INTEGER NOT NULL,\n" +
                "   reward INTEGER NOT NULL DEFAULT 0,\n" +
                "   level_reward INTEGER NOT NULL DEFAULT 0,\n" +
                "   active INTEGER NOT NULL DEFAULT 1,\n" +
                "   task_order INTEGER NOT NULL,\n" +
                "   CONSTRAINT PK_DAILY_TASKS PRIMARY KEY (task_id)\n" +
                "   );");

        // Not seeded; rows are added later per user. Because last_update_date is part of the key,
        // the same uid and task_id can hold one row for each distinct update date. progress and
        // completed default to 0.
        sqLiteDatabase.execSQL("CREATE TABLE user_daily_tasks\n" +
                "   (\n" +
                "   uid INTEGER NOT NULL,\n" +
                "   task_id TEXT NOT NULL,\n" +
                "            type INTEGER NOT NULL,\n" +
                "   progress INTEGER NOT NULL DEFAULT 0,\n" +
                "   completed INTEGER NOT NULL DEFAULT 0,\n" +
                "   completed_date INTEGER,\n" +
                "   last_update_date INTEGER,\n" +
                "   related_date INTEGER NOT NULL,\n" +
                "   CONSTRAINT PK_USER_DAILY_TASKS PRIMARY KEY (uid, task_id,last_update_date)\n" +
                "   );");

        // trans_id is the sole key, so each translation row needs an id of its own even when it
        // shares a task_id. The seeds use ids 1 to 27, so new rows must start above that.
        sqLiteDatabase.execSQL("CREATE TABLE trans_daily_tasks\n" +
                "  (\n" +
                "  trans_id INTEGER NOT NULL,\n" +
                "  task_id TEXT NOT NULL,\n" +
                "  name TEXT NOT NULL,\n" +
                "  desc TEXT,\n" +
                "  language_code TEXT NOT NULL,\n" +
                "  CONSTRAINT PK_TRANS_DAILY_TASKS PRIMARY KEY (trans_id)\n" +
                "  );");

        //支付订单
        String sqlCreate = "create table pay_order (order_no text primary key, product_id integer, pay_id integer, type_id integer, completed integer, times integer)";

        // The same CREATE text appears in onUpgrade. Both copies must be kept identical, or fresh
        // installs and upgraded installs end up with different pay_order layouts.
        sqLiteDatabase.execSQL(sqlCreate);

        // Must come after all CREATE statements above. The order of the two seed calls also
        // matters for task_order, which runs 1 to 6 here and continues 7 to 15 in the next call.
        seedRewardsAndFirstTasks(sqLiteDatabase);
        // Adds tasks T0007 to T0015 and their translation rows; the translation rows reference
        // those task ids by value only, with no foreign key.
        seedTasksAndTranslations(sqLiteDatabase);
    }

    /**
     * Runs inside a transaction. Once it returns, the framework records newVersion, so an older
     * device that already has pay_order keeps its existing schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only pay_order is created here, when the device doesn't have it yet, whatever oldVersion
        // and newVersion are. The other tables and their seeded rows stay as they already are on
        // the device.
        String sqlCreate = "create table pay_order (order_no text primary key, product_id integer, pay_id integer, type_id integer, completed integer, times integer)";

        // queryNumEntries counts sqlite_master rows whose type is table and whose name is
        // pay_order; the count is 1 if the table exists, otherwise 0. Checking first keeps the
        // upgrade repeatable. Without it, a second version bump would hit "table already exists"
        // and abort the upgrade.
        if (DatabaseUtils.queryNumEntries(sqLiteDatabase, "sqlite_master", "type = ? and name = ?", new String[]{"table", "pay_order"}) == 0) {
            // Creates pay_order with the same layout that onCreate uses.
            sqLiteDatabase.execSQL(sqlCreate);
        }
    }

    // Seeds the level rewards and the countdown reward tasks
    private void seedRewardsAndFirstTasks (SQLiteDatabase sqLiteDatabase) {
        // Values are positional in the column order rid, ttask_type, level, reward, create_date,
        // active. Every row uses ttask_type 1 and active 1. strftime('%s','now') gives the current
        // Unix time in seconds, so all rows get about the same timestamp, taken when the database
        // was created.
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00001', 1, 1, 1000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00002', 1, 2, 1000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00003', 1, 3, 1000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00004', 1, 4, 1000, strftime('%s','now'), 1)");
        // Levels 1 to 4 pay 1000 and levels 5 to 9 pay 1500.
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00005', 1, 5, 1500, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00006', 1, 6, 1500, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00007', 1, 7, 1500, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00008', 1, 8, 1500, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00009', 1, 9, 1500, strftime('%s','now'), 1)");
        // From level 10 upward the reward is floor(level / 5) * 1000. For example, level 10 gives
        // 2 * 1000 = 2000, and level 14 gives floor(2.8) * 1000 = 2000.
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00010', 1, 10, 2000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00011', 1, 11, 2000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00012', 1, 12, 2000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00013', 1, 13, 2000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00014', 1, 14, 2000, strftime('%s','now'), 1)");
        // Each block of five levels starting at a multiple of 5 shares one reward. Levels 15 to 19
        // all give 3000, and level 20 starts the 4000 block.
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00015', 1, 15, 3000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00016', 1, 16, 3000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00017', 1, 17, 3000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00018', 1, 18, 3000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00019', 1, 19, 3000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00020', 1, 20, 4000, strftime('%s','now'), 1)");

        // The rid suffix always equals the level zero-padded to five digits, so R00021 is level
        // 21. That is also the key a lookup by rid would use.
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00021', 1, 21, 4000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00022', 1, 22, 4000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00023', 1, 23, 4000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00024', 1, 24, 4000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00025', 1, 25, 5000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00026', 1, 26, 5000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00027', 1, 27, 5000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00028', 1, 28, 5000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00029', 1, 29, 5000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00030', 1, 30, 6000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00031', 1, 31, 6000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00032', 1, 32, 6000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00033', 1, 33, 6000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00034', 1, 34, 6000, strftime('%s','now'), 1)");
        // Worked check: level 37 gives floor(37 / 5) = 7, and 7 * 1000 = 7000, matching the row
        // for R00037.
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00035', 1, 35, 7000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00036', 1, 36, 7000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00037', 1, 37, 7000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00038', 1, 38, 7000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00039', 1, 39, 7000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00040', 1, 40, 8000, strftime('%s','now'), 1)");

        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00041', 1, 41, 8000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00042', 1, 42, 8000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00043', 1, 43, 8000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00044', 1, 44, 8000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00045', 1, 45, 9000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00046', 1, 46, 9000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00047', 1, 47, 9000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00048', 1, 48, 9000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00049', 1, 49, 9000, strftime('%s','now'), 1)");
        // Level 50 begins the 10000 block, and 50 / 5 = 10 confirms the formula.
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00050', 1, 50, 10000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00051', 1, 51, 10000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00052', 1, 52, 10000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00053', 1, 53, 10000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00054', 1, 54, 10000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00055', 1, 55, 11000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00056', 1, 56, 11000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00057', 1, 57, 11000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00058', 1, 58, 11000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00059', 1, 59, 11000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00060', 1, 60, 12000, strftime('%s','now'), 1)");

        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00061', 1, 61, 12000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00062', 1, 62, 12000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00063', 1, 63, 12000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00064', 1, 64, 12000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00065', 1, 65, 13000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00066', 1, 66, 13000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00067', 1, 67, 13000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00068', 1, 68, 13000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00069', 1, 69, 13000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00070', 1, 70, 14000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00071', 1, 71, 14000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00072', 1, 72, 14000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00073', 1, 73, 14000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00074', 1, 74, 14000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00075', 1, 75, 15000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00076', 1, 76, 15000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00077', 1, 77, 15000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00078', 1, 78, 15000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00079', 1, 79, 15000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00080', 1, 80, 16000, strftime('%s','now'), 1)");

        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00081', 1, 81, 16000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00082', 1, 82, 16000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00083', 1, 83, 16000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00084', 1, 84, 16000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00085', 1, 85, 17000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00086', 1, 86, 17000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00087', 1, 87, 17000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00088', 1, 88, 17000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00089', 1, 89, 17000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00090', 1, 90, 18000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00091', 1, 91, 18000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00092', 1, 92, 18000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00093', 1, 93, 18000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00094', 1, 94, 18000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00095', 1, 95, 19000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00096', 1, 96, 19000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00097', 1, 97, 19000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00098', 1, 98, 19000, strftime('%s','now'), 1)");
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00099', 1, 99, 19000, strftime('%s','now'), 1)");
        // Level 100 is the last seeded level, with reward 100 / 5 * 1000 = 20000. No row exists
        // above it.
        sqLiteDatabase.execSQL("INSERT INTO task_level_reward VALUES('R00100', 1, 100, 20000, strftime('%s','now'), 1)");

        // Countdown tasks T0001 to T0006 share type 5, reward 0 and level_reward 1. goal counts 1
        // to 6 as the occurrence number; the minute values (5, 6, 8, 10, 12, 15) appear only
        // inside the desc text, not in any numeric column.
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0001', '倒计时奖励', '第一次奖励倒计时间是5分钟', 5, 1, 0, 1, 1, 1);");
        // task_order equals the numeric part of task_id for every seeded task, so sorting by
        // either gives the same sequence.
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0002', '倒计时奖励', '第二次奖励倒计时间是6分钟', 5, 2, 0, 1, 1, 2);");
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0003', '倒计时奖励', '第三次奖励倒计时间是8分钟', 5, 3, 0, 1, 1, 3);");
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0004', '倒计时奖励', '第四次奖励倒计时间是10分钟', 5, 4, 0, 1, 1, 4);");
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0005', '倒计时奖励', '第五次奖励倒计时间是12分钟', 5, 5, 0, 1, 1, 5);");
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0006', '倒计时奖励', '第六次奖励倒计时间是15分钟', 5, 6, 0, 1, 1, 6);");
    }

    /**
     * Inserts the remaining nine daily tasks, then 27 translation rows: three language blocks of
     * nine rows, each listing T0007 to T0015 in the same order.
     */
    private void seedTasksAndTranslations(SQLiteDatabase sqLiteDatabase) {
        // Positional values are name, desc, type 6, goal 1, reward 1000, level_reward 1, active 1,
        // task_order 7. The type codes used below are 6 for follow, 2 for share, 4 for game wins
        // and 3 for tips.
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0007', '关注奖励', '关注一个主播', 6, 1, 1000, 1, 1, 7);");
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0008', '分享奖励', '分享一次主播', 2, 1, 1000, 1, 1, 8);");
        // The four game tasks share type 4 and differ only in goal and reward: goal 1 pays 1000, 3
        // pays 2000, 10 pays 3000 and 20 pays 5000.
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0009', '游戏奖励', '任意游戏总赢1局', 4, 1, 1000, 1, 1, 9);");
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0010', '游戏奖励', '任意游戏总赢3局', 4, 3, 2000, 1, 1, 10);");
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0011', '游戏奖励', '任意游戏总赢10局', 4, 10, 3000, 1, 1, 11);");
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0012', '游戏奖励', '任意游戏总赢20局', 4, 20, 5000, 1, 1, 12);");
        // The three tip tasks share type 3 with goals 1, 3 and 10. Goals 1 and 3 both pay 1000;
        // goal 10 pays 2000.
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0013', '打赏奖励', '打赏主播1次', 3, 1, 1000, 1, 1, 13);");
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0014', '打赏奖励', '打赏主播3次', 3, 3, 1000, 1, 1, 14);");
        sqLiteDatabase.execSQL("INSERT INTO daily_tasks VALUES('T0015', '打赏奖励', '打赏主播10次', 3, 10, 2000, 1, 1, 15);");

        // Positional values are trans_id, task_id, name, desc, language_code. The English block
        // uses ids 1 to 9, so trans_id = task number minus 6; for example, T0007 gets 1.
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(1, 'T0007', 'Reward Follow', 'Follow an anchor', 'en');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(2, 'T0008', 'Reward Share', 'Share anchor once', 'en');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(3, 'T0009', 'Reward Playing', 'Any game WIN once', 'en');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(4, 'T0010', 'Reward Playing', 'Any game WIN 3', 'en');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(5, 'T0011', 'Reward Playing', 'Any game WIN 10', 'en');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(6, 'T0012', 'Reward Playing', 'Any game WIN 20', 'en');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(7, 'T0013', 'Reward Tip', 'Tip anchor once', 'en');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(8, 'T0014', 'Reward Tip', 'Tip anchor 3', 'en');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(9, 'T0015', 'Reward Tip', 'Tip anchor 10', 'en');");

        // The Thai block uses language code th and ids 10 to 18, offset by 9 from the English
        // block. For example, T0010 gets 9 + (10 - 6) = 13.
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(10, 'T0007', 'รางวัลติดตาม', 'ติดตามวีเจ1คน', 'th');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(11, 'T0008', 'รางวัลแชร์', 'แชร์วีเจ1ครั้ง', 'th');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(12, 'T0009', 'รางวัลเกม', 'ชนะเกม1รอบ', 'th');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(13, 'T0010', 'รางวัลเกม', 'ชนะเกมรวม3รอบ', 'th');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(14, 'T0011', 'รางวัลเกม', 'ชนะเกมรวม10รอบ', 'th');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(15, 'T0012', 'รางวัลเกม', 'ชนะเกม20รอบ', 'th');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(16, 'T0013', 'รางวัลให้ของขวัญ', 'ให้ของขวัญ1ครั้ง', 'th');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(17, 'T0014', 'รางวัลให้ของขวัญ', 'ให้ของขวัญ3ครั้ง', 'th');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(18, 'T0015', 'รางวัลให้ของขวัญ', 'ให้ของขวัญ10ครั้ง', 'th');");

        // The Chinese block uses language code zh and ids 19 to 27, offset by 18. Its name and
        // desc repeat the text stored in daily_tasks for the same task ids, so edits to one should
        // be mirrored in the other.
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(19, 'T0007', '关注奖励', '关注一个主播', 'zh');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(20, 'T0008', '分享奖励', '分享一次主播', 'zh');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(21, 'T0009', '游戏奖励', '任意游戏总赢1局', 'zh');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(22, 'T0010', '游戏奖励', '任意游戏总赢3局', 'zh');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(23, 'T0011', '游戏奖励', '任意游戏总赢10局', 'zh');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(24, 'T0012', '游戏奖励', '任意游戏总赢20局', 'zh');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(25, 'T0013', '打赏奖励', '打赏主播1次', 'zh');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(26, 'T0014', '打赏奖励', '打赏主播3次', 'zh');");
        sqLiteDatabase.execSQL("INSERT INTO trans_daily_tasks VALUES(27, 'T0015', '打赏奖励', '打赏主播10次', 'zh');");
    }
}
