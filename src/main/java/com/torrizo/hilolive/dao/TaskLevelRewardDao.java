/*
 * Maps TaskLevelReward objects to rows of the task_level_reward table, which has no key column in
 * this DAO. bindValues writes the six properties in ordinal order, and readEntity reads them back
 * from the same positions relative to a cursor offset. The one-argument readEntity creates an
 * empty object and fills it through the other overload. With Void as the key type, every key
 * method yields null or false, so rows are written and listed but never identified by key.
 */
package com.torrizo.hilolive.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torrizo.hilolive.databean.TaskLevelReward;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "task_level_reward".
 */
public class TaskLevelRewardDao extends AbstractDao<TaskLevelReward, Void> {

    public static final String TABLENAME = "task_level_reward";

    /**
     * Properties of entity TaskLevelReward.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * rid is a plain text column here, with isPrimaryKey false; ordinal 0 means bind index 1
         * and cursor position offset plus 0.
         */
        public final static Property rid = new Property(0, String.class, "rid", false, "rid");
        public final static Property ttaskType = new Property(1, int.class, "ttaskType", false, "ttask_type");
        public final static Property level = new Property(2, int.class, "level", false, "level");
        public final static Property reward = new Property(3, int.class, "reward", false, "reward");
        public final static Property createDate = new Property(4, int.class, "createDate", false, "create_date");
        public final static Property active = new Property(5, int.class, "active", false, "active");
    }


    public TaskLevelRewardDao(DaoConfig config, HiloLiveDaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TaskLevelReward entity) {
        // Clearing first makes a skipped null rid bind as SQL NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        String rid = entity.getRid();
        if (rid != null) {
            stmt.bindString(1, rid);
        }
        // Int values are widened to long; for instance, level 3 binds as 3L at index 3 and comes
        // back through getInt at offset plus 2.
        stmt.bindLong(2, entity.getTtaskType());
        stmt.bindLong(3, entity.getLevel());
        stmt.bindLong(4, entity.getReward());
        stmt.bindLong(5, entity.getCreateDate());
        stmt.bindLong(6, entity.getActive());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TaskLevelReward entity) {
        stmt.clearBindings();
 
        String rid = entity.getRid();
        if (rid != null) {
            stmt.bindString(1, rid);
        }
        stmt.bindLong(2, entity.getTtaskType());
        stmt.bindLong(3, entity.getLevel());
        stmt.bindLong(4, entity.getReward());
        stmt.bindLong(5, entity.getCreateDate());
        stmt.bindLong(6, entity.getActive());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column is read, so a loaded row yields no key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public TaskLevelReward readEntity(Cursor cursor, int offset) {
        TaskLevelReward entity = new TaskLevelReward();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TaskLevelReward entity, int offset) {
        // rid keeps a stored NULL as null, while the int fields have no null form in the entity.
        entity.setRid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTtaskType(cursor.getInt(offset + 1));
        entity.setLevel(cursor.getInt(offset + 2));
        entity.setReward(cursor.getInt(offset + 3));
        entity.setCreateDate(cursor.getInt(offset + 4));
        entity.setActive(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(TaskLevelReward entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(TaskLevelReward entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TaskLevelReward entity) {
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
