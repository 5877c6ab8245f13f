/*
 * Maps DailyTask entities to rows of the daily_tasks table for greenDAO, keyed by the string
 * taskId. The two bindValues overloads write an entity's fields into a prepared insert or update
 * statement in column order. The readEntity methods copy a cursor row back out, and both
 * directions use the positions fixed in Properties. Because the entity supplies its own key,
 * insert never assigns one, and each entity attached through this DAO is handed the session given
 * to the constructor.
 */
package com.torrizo.hilolive.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torrizo.hilolive.databean.DailyTask;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DailyTaskDao extends AbstractDao<DailyTask, String> {

    public static final String TABLENAME = "daily_tasks";

    /**
     * Properties of entity DailyTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name;
         * ordinal n is the cursor offset n and the statement index n + 1 used below, so reordering
         * a property means changing all three places.
         */
        public final static Property taskId = new Property(0, String.class, "taskId", true, "task_id");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property desc = new Property(2, String.class, "desc", false, "desc");
        public final static Property type = new Property(3, int.class, "type", false, "type");
        public final static Property goal = new Property(4, int.class, "goal", false, "goal");
        public final static Property reward = new Property(5, int.class, "reward", false, "reward");
        public final static Property levelReward = new Property(6, int.class, "levelReward", false, "level_reward");
        public final static Property active = new Property(7, int.class, "active", false, "active");
        public final static Property taskOrder = new Property(8, int.class, "taskOrder", false, "task_order");
    }

    private HiloLiveDaoSession daoSession;


    public DailyTaskDao(DaoConfig config, HiloLiveDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }


    @Override
    protected final void bindValues(DatabaseStatement stmt, DailyTask entity) {
        // Clearing first means a null string field is left unbound and stored as NULL, rather than
        // keeping a value bound for an earlier entity on the reused statement.
        stmt.clearBindings();

        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(1, taskId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
        // Primitive ints are bound unconditionally, so these columns are never written as NULL;
        // indices 4 to 9 match ordinals 3 to 8.
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getGoal());
        stmt.bindLong(6, entity.getReward());
        stmt.bindLong(7, entity.getLevelReward());
        stmt.bindLong(8, entity.getActive());
        stmt.bindLong(9, entity.getTaskOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DailyTask entity) {
        // Same binding as the DatabaseStatement overload, for the raw SQLiteStatement path; both
        // must stay in step.
        stmt.clearBindings();

        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(1, taskId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getGoal());
        stmt.bindLong(6, entity.getReward());
        stmt.bindLong(7, entity.getLevelReward());
        stmt.bindLong(8, entity.getActive());
        stmt.bindLong(9, entity.getTaskOrder());
    }

    @Override
    protected final void attachEntity(DailyTask entity) {
        // After the base attach, gives the entity the session stored from the constructor.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL task_id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DailyTask readEntity(Cursor cursor, int offset) {
        DailyTask entity = new DailyTask();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DailyTask entity, int offset) {
        // Each column is read at offset plus its ordinal, so the same code works when this
        // entity's columns follow others in a wider row; NULL strings become null and int columns
        // go straight to the setters.
        entity.setTaskId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setGoal(cursor.getInt(offset + 4));
        entity.setReward(cursor.getInt(offset + 5));
        entity.setLevelReward(cursor.getInt(offset + 6));
        entity.setActive(cursor.getInt(offset + 7));
        entity.setTaskOrder(cursor.getInt(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(DailyTask entity, long rowId) {
        // The rowid is ignored: the taskId set before insert is already the key, so nothing is
        // written back to the entity.
        return entity.getTaskId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DailyTask entity) {
        if (entity != null) {
            return entity.getTaskId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DailyTask entity) {
        // True only when taskId is non-null.
        return entity.getTaskId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
