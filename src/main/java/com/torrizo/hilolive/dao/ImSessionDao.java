/*
 * Maps ImSession entities to rows of the im_session table for greenDAO, keyed by the long
 * sessionId column. The bindValues overloads write the nine fields into a prepared statement, and
 * readEntity reads them back at matching cursor offsets. After an insert, the database rowid
 * becomes the entity's sessionId. Each entity attached through this DAO is given the session
 * passed to the constructor.
 */
package com.torrizo.hilolive.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torrizo.hilolive.databean.ImSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ImSessionDao extends AbstractDao<ImSession, Long> {

    public static final String TABLENAME = "im_session";

    /**
     * Properties of entity ImSession.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n matches cursor offset n and bind index n + 1 below; sessionId is the only
         * primary-key property.
         */
        public final static Property sessionId = new Property(0, long.class, "sessionId", true, "sessionid");
        public final static Property uid = new Property(1, int.class, "uid", false, "uid");
        public final static Property recipientId = new Property(2, int.class, "recipientId", false, "recipient_id");
        public final static Property nickName = new Property(3, String.class, "nickName", false, "nick_name");
        public final static Property headUrl = new Property(4, String.class, "headUrl", false, "head_url");
        public final static Property smallUrl = new Property(5, String.class, "smallUrl", false, "small_url");
        public final static Property lastMessage = new Property(6, String.class, "lastMessage", false, "last_message");
        /**
         * Declared, bound and read as an int, not a long.
         */
        public final static Property lastMessageTime = new Property(7, int.class, "lastMessageTime", false,
                "last_message_time");
        public final static Property unreadCount = new Property(8, int.class, "unreadCount", false, "unread_count");
    }

    /**
     * Session handed to each entity in attachEntity.
     */
    private HiloLiveDaoSession daoSession;


    public ImSessionDao(DaoConfig config, HiloLiveDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ImSession entity) {
        // Clearing first leaves each null string field unbound, so it is stored as NULL instead of
        // a value left from an earlier entity; sessionId, uid, recipient_id and the two counters
        // are primitives and are always bound.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getSessionId());
        stmt.bindLong(2, entity.getUid());
        stmt.bindLong(3, entity.getRecipientId());

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(5, headUrl);
        }

        String smallUrl = entity.getSmallUrl();
        if (smallUrl != null) {
            stmt.bindString(6, smallUrl);
        }

        String lastMessage = entity.getLastMessage();
        if (lastMessage != null) {
            stmt.bindString(7, lastMessage);
        }
        stmt.bindLong(8, entity.getLastMessageTime());
        stmt.bindLong(9, entity.getUnreadCount());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ImSession entity) {
        // Mirror of the DatabaseStatement overload, for the raw SQLiteStatement path; change both
        // together.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getSessionId());
        stmt.bindLong(2, entity.getUid());
        stmt.bindLong(3, entity.getRecipientId());

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(5, headUrl);
        }

        String smallUrl = entity.getSmallUrl();
        if (smallUrl != null) {
            stmt.bindString(6, smallUrl);
        }

        String lastMessage = entity.getLastMessage();
        if (lastMessage != null) {
            stmt.bindString(7, lastMessage);
        }
        stmt.bindLong(8, entity.getLastMessageTime());
        stmt.bindLong(9, entity.getUnreadCount());
    }

    @Override
    protected final void attachEntity(ImSession entity) {
        // Base attach runs first, then the session is handed to the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check: sessionId is read as a long at offset 0.
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ImSession readEntity(Cursor cursor, int offset) {
        ImSession entity = new ImSession();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImSession entity, int offset) {
        // Strings at offsets 3 to 6 are null-checked, while numeric columns feed primitive setters
        // directly; the offset shifts every read when this entity's columns do not start the row.
        entity.setSessionId(cursor.getLong(offset + 0));
        entity.setUid(cursor.getInt(offset + 1));
        entity.setRecipientId(cursor.getInt(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeadUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSmallUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastMessageTime(cursor.getInt(offset + 7));
        entity.setUnreadCount(cursor.getInt(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ImSession entity, long rowId) {
        // Overwrites whatever sessionId the entity had with the rowid SQLite assigned; for a rowid
        // of 42, both the entity's sessionId and the returned key become 42.
        entity.setSessionId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ImSession entity) {
        if (entity != null) {
            // Boxed from the primitive, so a non-null entity never gives a null key.
            return entity.getSessionId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ImSession entity) {
        // Always throws, so key presence cannot be asked of this DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO change entities in place, as updateKeyAfterInsert does with sessionId.
        return true;
    }

}
