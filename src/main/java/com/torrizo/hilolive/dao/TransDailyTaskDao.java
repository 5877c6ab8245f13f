/*
 * Maps TransDailyTask objects to rows of the trans_daily_tasks table, keyed by a long trans_id
 * into which SQLite's insert row id is written back. bindValues writes transId and the four text
 * columns, skipping nulls after clearing, and readEntity reads the same five positions from a
 * cursor offset. findByTaskId adds a lookup by task_id. It builds one parameterized query lazily,
 * and each call then binds the id on a per-thread copy and lists the matches.
 */
package com.torrizo.hilolive.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torrizo.hilolive.databean.TransDailyTask;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "trans_daily_tasks".
 */
public class TransDailyTaskDao extends AbstractDao<TransDailyTask, Long> {

    public static final String TABLENAME = "trans_daily_tasks";

    /**
     * Properties of entity TransDailyTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, at bind index 1 and cursor position offset plus 0; the remaining
         * ordinals fix the positions of taskId through languageCode in the same way.
         */
        public final static Property transId = new Property(0, long.class, "transId", true, "trans_id");
        public final static Property taskId = new Property(1, String.class, "taskId", false, "task_id");
        public final static Property name = new Property(2, String.class, "name", false, "name");
        public final static Property desc = new Property(3, String.class, "desc", false, "desc");
        public final static Property languageCode = new Property(4, String.class, "languageCode", false, "language_code");
    }

    /**
     * Built on the first findByTaskId call and kept for the DAO's lifetime; only the synchronized
     * block writes it.
     */
    private Query<TransDailyTask> taskQuery;

    public TransDailyTaskDao(DaoConfig config, HiloLiveDaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TransDailyTask entity) {
        // Clearing first makes each skipped null string bind as SQL NULL rather than the previous
        // entity's value.
        stmt.clearBindings();
        // transId is a primitive long and is bound unconditionally, so each insert supplies the
        // key column's value from the entity.
        stmt.bindLong(1, entity.getTransId());
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        String languageCode = entity.getLanguageCode();
        if (languageCode != null) {
            stmt.bindString(5, languageCode);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TransDailyTask entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTransId());
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(2, taskId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
 
        String languageCode = entity.getLanguageCode();
        if (languageCode != null) {
            stmt.bindString(5, languageCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TransDailyTask readEntity(Cursor cursor, int offset) {
        TransDailyTask entity = new TransDailyTask();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TransDailyTask entity, int offset) {
        entity.setTransId(cursor.getLong(offset + 0));
        // Text columns keep a stored NULL as null; for example, a row with no desc gives getDesc()
        // null, not an empty string.
        entity.setTaskId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLanguageCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TransDailyTask entity, long rowId) {
        // Copies the row id into the entity; for example, an insert that lands at row 42 leaves
        // transId 42 and returns 42L as the key the identity scope uses.
        entity.setTransId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TransDailyTask entity) {
        if(entity != null) {
            return entity.getTransId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TransDailyTask entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Lists the entries whose task id equals the given one; the query is built once and reused. */
    public List<TransDailyTask> findByTaskId(String taskId) {
        // Locking the DAO keeps two threads from building the query at once; the build happens
        // only once, and later calls just read the stored query.
        synchronized (this) {
            if (taskQuery == null) {
                QueryBuilder<TransDailyTask> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause; the real task id is
                // bound on each call below.
                queryBuilder.where(Properties.taskId.eq(null));
                taskQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter cannot change
        // a query that another thread is running.
        Query<TransDailyTask> query = taskQuery.forCurrentThread();
        query.setParameter(0, taskId);
        return query.list();
    }

}
