/*
 * Maps PayOrder objects to rows of the pay_order table, keyed by the order_no string. Writes go
 * through bindValues, which binds the six columns in Properties order. Reads go through
 * readOrderNo, readOrder and fillEntity, which the greenDAO overrides delegate to, reading the
 * same columns from a cursor offset. Because the key comes from the entity rather than from
 * SQLite, an insert leaves orderNo unchanged.
 */
package com.torrizo.hilolive.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torrizo.hilolive.databean.PayOrder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "pay_order".
 */
public class PayOrderDao extends AbstractDao<PayOrder, String> {

    public static final String TABLENAME = "pay_order";

    /**
     * Properties of entity PayOrder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 set the column order: the bind index is the ordinal plus one and the
         * cursor position is offset plus the ordinal, so a reordered property must move in both
         * bindValues overloads and in fillEntity.
         */
        public final static Property orderNo = new Property(0, String.class, "orderNo", true, "order_no");
        public final static Property productId = new Property(1, int.class, "productId", false, "product_id");
        public final static Property payId = new Property(2, int.class, "payId", false, "pay_id");
        public final static Property typeId = new Property(3, int.class, "typeId", false, "type_id");
        public final static Property completed = new Property(4, int.class, "completed", false, "completed");
        public final static Property times = new Property(5, int.class, "times", false, "times");
    }


    public PayOrderDao(DaoConfig config, HiloLiveDaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PayOrder entity) {
        // Clearing first matters because a null orderNo is skipped below; without it a value bound
        // for the previous entity would be reused, while a cleared parameter is SQL NULL.
        stmt.clearBindings();
 
        String orderNo = entity.getOrderNo();
        if (orderNo != null) {
            stmt.bindString(1, orderNo);
        }
        // The int fields are widened to long for binding; for example, productId 7 binds as 7L at
        // index 2 and reads back through getInt at offset plus 1.
        stmt.bindLong(2, entity.getProductId());
        stmt.bindLong(3, entity.getPayId());
        stmt.bindLong(4, entity.getTypeId());
        stmt.bindLong(5, entity.getCompleted());
        stmt.bindLong(6, entity.getTimes());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PayOrder entity) {
        // Makes the same bindings as the DatabaseStatement overload, but for the platform
        // statement; keep the two in step when a column changes.
        stmt.clearBindings();
 
        String orderNo = entity.getOrderNo();
        if (orderNo != null) {
            stmt.bindString(1, orderNo);
        }
        stmt.bindLong(2, entity.getProductId());
        stmt.bindLong(3, entity.getPayId());
        stmt.bindLong(4, entity.getTypeId());
        stmt.bindLong(5, entity.getCompleted());
        stmt.bindLong(6, entity.getTimes());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return readOrderNo(cursor, offset);
    }    

    /** @inheritdoc */
    @Override
    public PayOrder readEntity(Cursor cursor, int offset) {
        return readOrder(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PayOrder entity, int offset) {
        fillEntity(cursor, entity, offset);
    }

    public String readOrderNo(Cursor cursor, int offset) {
        // A NULL order_no reads as a null key rather than as an empty string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public PayOrder readOrder(Cursor cursor, int offset) {
        PayOrder entity = new PayOrder();
        fillEntity(cursor, entity, offset);
        return entity;

    }

    public void fillEntity(Cursor cursor, PayOrder entity, int offset) {
        entity.setOrderNo(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProductId(cursor.getInt(offset + 1));
        entity.setPayId(cursor.getInt(offset + 2));
        entity.setTypeId(cursor.getInt(offset + 3));
        entity.setCompleted(cursor.getInt(offset + 4));
        entity.setTimes(cursor.getInt(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(PayOrder entity, long rowId) {
        // The SQLite row id is ignored: the text primary key already set on the entity stays the
        // key for the identity scope.
        return entity.getOrderNo();
    }

    /** @inheritdoc */
    @Override
    public String getKey(PayOrder entity) {
        if(entity != null) {
            return entity.getOrderNo();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PayOrder entity) {
        return entity.getOrderNo() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
