/*
 * Maps UserDailyTasks objects to rows of the user_daily_tasks table, which this DAO treats as
 * having no key. bindValues writes eight columns in Properties order, and readEntity reads them
 * back from the same positions relative to a cursor offset. The one-argument readEntity creates
 * the object and fills it through the other overload. Every key method returns null or false, so
 * rows cannot be addressed by key through this DAO and an insert's row id is dropped.
 */
package com.torrizo.hilolive.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torrizo.hilolive.databean.UserDailyTasks;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "user_daily_tasks".
 */
public class UserDailyTasksDao extends AbstractDao<UserDailyTasks, Void> {

    public static final String TABLENAME = "user_daily_tasks";

    /**
     * Properties of entity UserDailyTasks.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * uid is an ordinary column, not a key; its ordinal 0 maps to bind index 1 and cursor
         * position offset plus 0, and each later ordinal shifts both by one.
         */
        public final static Property uid = new Property(0, int.class, "uid", false, "uid");
        public final static Property taskId = new Property(1, String.class, "taskId", false, "task_id");
        public final static Property type = new Property(2, int.class, "type", false, "type");
        public final static Property progress = new Property(3, int.class, "progress", false, "progress");
        public final static Property completed = new Property(4, int.class, "completed", false, "completed");
        /**
         * The three date fields are long, so they bind and read with the full 64-bit range; the
         * other numbers are int and are read through getInt.
         */
        public final static Property completedDate = new Property(5, long.class, "completedDate", false, "completed_date");
        public final static Property lastUpdateDate = new Property(6, long.class, "lastUpdateDate", false, "last_update_date");
        public final static Property relatedDate = new Property(7, long.class, "relatedDate", false, "related_date");
    }


    public UserDailyTasksDao(DaoConfig config, HiloLiveDaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserDailyTasks entity) {
        // Clearing first makes a skipped null taskId bind as SQL NULL rather than the previous
        // entity's value.
        stmt.clearBindings();
        // uid, an int, is widened to long; uid 1001 binds as 1001L at index 1.
        stmt.bindLong(1, entity.getUid());
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getProgress());
        stmt.bindLong(5, entity.getCompleted());
        // The long dates bind unchanged; a completedDate of 0 is stored as 0, not NULL, because
        // the primitive field has no null form.
        stmt.bindLong(6, entity.getCompletedDate());
        stmt.bindLong(7, entity.getLastUpdateDate());
        stmt.bindLong(8, entity.getRelatedDate());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserDailyTasks entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUid());
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getProgress());
        stmt.bindLong(5, entity.getCompleted());
        stmt.bindLong(6, entity.getCompletedDate());
        stmt.bindLong(7, entity.getLastUpdateDate());
        stmt.bindLong(8, entity.getRelatedDate());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column is read, so loaded rows carry no key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public UserDailyTasks readEntity(Cursor cursor, int offset) {
        UserDailyTasks entity = new UserDailyTasks();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserDailyTasks entity, int offset) {
        entity.setUid(cursor.getInt(offset + 0));
        // Only taskId can come back as null; a NULL in a numeric column goes through getInt or
        // getLong and is not kept as null.
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setProgress(cursor.getInt(offset + 3));
        entity.setCompleted(cursor.getInt(offset + 4));
        entity.setCompletedDate(cursor.getLong(offset + 5));
        entity.setLastUpdateDate(cursor.getLong(offset + 6));
        entity.setRelatedDate(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(UserDailyTasks entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(UserDailyTasks entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UserDailyTasks entity) {
        // Because no key is ever reported, greenDAO cannot match this object to an existing row by
        // key.
        return false;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
