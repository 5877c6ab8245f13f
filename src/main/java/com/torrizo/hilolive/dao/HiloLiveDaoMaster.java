/*
 * Defines the database schema version and the registry of DAO classes that every session is built
 * from. The constructor registers seven DAO classes, so the base class holds one config per DAO in
 * daoConfigMap, and newSession hands that map to a HiloLiveDaoSession, which clones the configs.
 * The nested open helpers differ only in onUpgrade: one drops and recreates through the table
 * hooks, the other logs and leaves the data in place.
 */
package com.torrizo.hilolive.dao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
*/
public class HiloLiveDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it makes the platform call onUpgrade on databases stored
     * at a lower version.
     */
    public static final int SCHEMA_VERSION = 10;

    /** Table creation hook; creates no tables. */
    public static void createAllTables(Database db, boolean ifNotExists) {
    }
    
    /** Table drop hook; drops no tables. */
    public static void dropAllTables(Database db, boolean ifExists) {
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Calls dropAllTables and then onCreate when the schema version changes. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping comes before onCreate so that the recreate, which passes ifNotExists false,
            // does not meet tables that still exist.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Opens the schema that HiloLiveOpenHelper creates and seeds; an upgrade keeps every table and
     * its rows.
     */
    public static class UpgradeOpenHelper extends OpenHelper {
        public UpgradeOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Only logs; the platform helper still records newVersion once onUpgrade returns, so
            // the upgrade is not repeated on the next open.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + ", keeping all tables");
        }
    }

    public HiloLiveDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig that HiloLiveDaoSession later looks up by DAO
        // class; a DAO left out here makes the session constructor fail on a null config.
        registerDaoClass(DailyTaskDao.class);
        registerDaoClass(ImMessageDao.class);
        registerDaoClass(ImSessionDao.class);
        registerDaoClass(PayOrderDao.class);
        registerDaoClass(TaskLevelRewardDao.class);
        registerDaoClass(TransDailyTaskDao.class);
        registerDaoClass(UserDailyTasksDao.class);
    }
    
    public HiloLiveDaoSession newSession() {
        // Uses a session identity scope: within one session, loading the same key of a keyed
        // entity returns the same cached object.
        return new HiloLiveDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public HiloLiveDaoSession newSession(IdentityScopeType type) {
        return new HiloLiveDaoSession(db, type, daoConfigMap);
    }
    
}
