/*
 * Maps ImMessage entities to rows of the im_message table for greenDAO, keyed by the long id
 * column. bindValues writes all nine fields into a prepared statement, and readEntity reads them
 * back at matching cursor offsets. findMessagesBySession lists one session's rows through a single
 * query that is built on first use and then reused with a new parameter on each call. Key presence
 * cannot be queried, because hasKey always throws.
 */
package com.torrizo.hilolive.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torrizo.hilolive.databean.ImMessage;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class ImMessageDao extends AbstractDao<ImMessage, Long> {

    public static final String TABLENAME = "im_message";

    /**
     * Properties of entity ImMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n of each property is the cursor offset n and the statement index n + 1 in the
         * methods below; only id is marked as the primary key.
         */
        public final static Property id = new Property(0, long.class, "Id", true, "id");
        public final static Property msgId = new Property(1, long.class, "msgId", false, "msgid");
        public final static Property uid = new Property(2, int.class, "uid", false, "uid");
        public final static Property touId = new Property(3, int.class, "touId", false, "touid");
        public final static Property sessionId = new Property(4, long.class, "sessionId", false, "sessionid");
        public final static Property msgType = new Property(5, int.class, "msgType", false, "msgtype");
        public final static Property chatInfo = new Property(6, String.class, "chatInfo", false, "chatinfo");
        public final static Property sendTime = new Property(7, long.class, "sendTime", false, "sendtime");
        public final static Property ackTime = new Property(8, long.class, "ackTime", false, "acktime");
    }

    /**
     * Lazily built query template shared by every caller; its creation is guarded by synchronized
     * (this).
     */
    private Query<ImMessage> messageQuery;


    public ImMessageDao(DaoConfig config, HiloLiveDaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ImMessage entity) {
        // Clearing leaves chatInfo unbound, and so NULL, when it is null; every other field is a
        // primitive and is always bound, so those columns are never written as NULL.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMsgId());
        stmt.bindLong(3, entity.getUid());
        stmt.bindLong(4, entity.getTouId());
        stmt.bindLong(5, entity.getSessionId());
        stmt.bindLong(6, entity.getMsgType());

        String chatInfo = entity.getChatInfo();
        if (chatInfo != null) {
            stmt.bindString(7, chatInfo);
        }
        stmt.bindLong(8, entity.getSendTime());
        stmt.bindLong(9, entity.getAckTime());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ImMessage entity) {
        // Same binding as the DatabaseStatement overload, for the raw SQLiteStatement path; keep
        // the two identical.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMsgId());
        stmt.bindLong(3, entity.getUid());
        stmt.bindLong(4, entity.getTouId());
        stmt.bindLong(5, entity.getSessionId());
        stmt.bindLong(6, entity.getMsgType());

        String chatInfo = entity.getChatInfo();
        if (chatInfo != null) {
            stmt.bindString(7, chatInfo);
        }
        stmt.bindLong(8, entity.getSendTime());
        stmt.bindLong(9, entity.getAckTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check here, since the id is read straight into a long.
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ImMessage readEntity(Cursor cursor, int offset) {
        ImMessage entity = new ImMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImMessage entity, int offset) {
        // Only chatinfo is checked for NULL; each other column goes straight into a primitive
        // setter at offset plus its ordinal.
        entity.setId(cursor.getLong(offset + 0));
        entity.setMsgId(cursor.getLong(offset + 1));
        entity.setUid(cursor.getInt(offset + 2));
        entity.setTouId(cursor.getInt(offset + 3));
        entity.setSessionId(cursor.getLong(offset + 4));
        entity.setMsgType(cursor.getInt(offset + 5));
        entity.setChatInfo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSendTime(cursor.getLong(offset + 7));
        entity.setAckTime(cursor.getLong(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ImMessage entity, long rowId) {
        // The key is the id the entity was stored with (the message id); im_message's primary key
        // is composite, so its rowid is not the id and must not replace it.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ImMessage entity) {
        // The primitive id is boxed, so a non-null entity always yields a non-null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ImMessage entity) {
        // Every call throws, so nothing that needs to test key presence can use this DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Lists the messages of the given session; the query is built once and reused.
     */
    public List<ImMessage> findMessagesBySession(long sessionId) {
        // Locking on the DAO ensures only one thread builds the shared query template.
        synchronized (this) {
            if (messageQuery == null) {
                QueryBuilder<ImMessage> queryBuilder = queryBuilder();
                // The first caller's sessionId is baked into the template, but only as a starting
                // value: setParameter below replaces it on every call.
                queryBuilder.where(Properties.sessionId.eq(sessionId));
                messageQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting its parameter does
        // not disturb other threads using the same template.
        Query<ImMessage> query = messageQuery.forCurrentThread();
        // Example: a first call with 7 builds the query with 7; a later call with 9 sets parameter
        // 0 to 9 and lists session 9's messages, not 7's.
        query.setParameter(0, sessionId);
        return query.list();
    }

}
