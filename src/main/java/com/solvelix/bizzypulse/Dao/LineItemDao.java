/*
 * Persists LineItem rows through greenDAO. createTable and dropTable manage the LINE_ITEM schema.
 * bindValues writes an entity into the insert or update statement in column order, and the two
 * readEntity forms rebuild or refresh an entity from a cursor row starting at a given offset.
 * After an insert, updateKeyAfterInsert copies SQLite's row id into the entity, so getKey returns
 * it from then on. _queryCart_LineItemList lists one cart's lines through a query that is built
 * once and reused with a new parameter on each call.
 */
package com.solvelix.bizzypulse.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Maps LineItem to the LINE_ITEM table. Properties ordinals, createTable columns, bindValues
 * indexes (ordinal + 1) and readEntity offsets stay aligned.
 */
public class LineItemDao extends AbstractDao<LineItem, Long> {

    /**
     * Each ordinal is the zero-based column position. For example, Quantity at ordinal 10 is bound
     * at statement index 11 and read at offset + 10, so a new column needs matching entries in all
     * four places.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Product_code = new Property(1, String.class, "product_code", false, "PRODUCT_CODE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Category = new Property(3, String.class, "category", false, "CATEGORY");
        public final static Property Image_url = new Property(4, String.class, "image_url", false, "IMAGE_URL");
        public final static Property UOM = new Property(5, String.class, "UOM", false, "UOM");
        public final static Property NetWt = new Property(6, String.class, "NetWt", false, "NET_WT");
        public final static Property GrossWt = new Property(7, String.class, "GrossWt", false, "GROSS_WT");
        public final static Property Mrp = new Property(8, Float.class, "mrp", false, "MRP");
        public final static Property Sale_price = new Property(9, Float.class, "sale_price", false, "SALE_PRICE");
        public final static Property Quantity = new Property(10, Integer.class, "quantity", false, "QUANTITY");
        public final static Property Total = new Property(11, Float.class, "total", false, "TOTAL");
        public final static Property Is_local = new Property(12, Long.class, "is_local", false, "IS_LOCAL");
        public final static Property Cart_id = new Property(13, Long.class, "cart_id", false, "CART_ID");
    }

    public static final String TABLENAME = "LINE_ITEM";

    /**
     * Built lazily on the first cart lookup and then shared; each lookup works on a per-thread
     * copy of it.
     */
    private Query<LineItem> cart_LineItemListQuery;

    public LineItemDao(DaoConfig config) {
        super(config);
    }

    public LineItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true this becomes CREATE TABLE IF NOT EXISTS, so running it against an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is INTEGER PRIMARY KEY, SQLite assigns the row id when an entity is inserted
        // with its id left unbound.
        db.execSQL("CREATE TABLE " + constraint + "'LINE_ITEM' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PRODUCT_CODE' TEXT," + // 1: product_code
                "'TITLE' TEXT," + // 2: title
                "'CATEGORY' TEXT," + // 3: category
                "'IMAGE_URL' TEXT," + // 4: image_url
                "'UOM' TEXT," + // 5: UOM
                "'NET_WT' TEXT," + // 6: NetWt
                "'GROSS_WT' TEXT," + // 7: GrossWt
                "'MRP' REAL," + // 8: mrp
                "'SALE_PRICE' REAL," + // 9: sale_price
                "'QUANTITY' INTEGER," + // 10: quantity
                "'TOTAL' REAL," + // 11: total
                "'IS_LOCAL' INTEGER," + // 12: is_local
                "'CART_ID' INTEGER);"); // 13: cart_id
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LINE_ITEM'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LineItem entity) {
        // The statement is reused, and a null field is simply not bound. Without clearing, that
        // slot would keep the previous entity's value instead of being written as NULL.
        stmt.clearBindings();
        bindLong(stmt, 1, entity.getId());
        bindString(stmt, 2, entity.getProduct_code());
        bindString(stmt, 3, entity.getTitle());
        bindString(stmt, 4, entity.getCategory());
        bindString(stmt, 5, entity.getImage_url());
        bindString(stmt, 6, entity.getUOM());
        bindString(stmt, 7, entity.getNetWt());
        bindString(stmt, 8, entity.getGrossWt());
        bindFloat(stmt, 9, entity.getMrp());
        bindFloat(stmt, 10, entity.getSale_price());
        // Quantity is an Integer, so it is bound here directly rather than through the Long
        // helper, with the same skip on null.
        if (entity.getQuantity() != null) {
            stmt.bindLong(11, entity.getQuantity());
        }
        bindFloat(stmt, 12, entity.getTotal());
        bindLong(stmt, 13, entity.getIs_local());
        bindLong(stmt, 14, entity.getCart_id());
    }

    /**
     * Binds only a non-null value; a null leaves the cleared slot, which is written as NULL. The
     * float and long helpers below follow the same rule.
     */
    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /**
     * A Float is widened to double, since SQLiteStatement binds real values as doubles.
     */
    private static void bindFloat(SQLiteStatement stmt, int index, Float value) {
        if (value != null) {
            stmt.bindDouble(index, value);
        }
    }

    private static void bindLong(SQLiteStatement stmt, int index, Long value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id column gives a null key rather than a number.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public LineItem readEntity(Cursor cursor, int offset) {
        // Each column is tested for NULL before it is read, so an unset price, quantity or flag
        // comes back as null instead of a number.
        return new LineItem(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11),
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12),
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
    }

    /** Only quantity, total and cart change on a stored line; the rest is fixed when it is made. */
    @Override
    public void readEntity(Cursor cursor, LineItem entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setQuantity(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setTotal(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        entity.setCart_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
    }

    @Override
    protected Long updateKeyAfterInsert(LineItem entity, long rowId) {
        // From here on, the same object carries its row id, so a later insertOrReplace of it
        // replaces that row instead of adding another.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LineItem entity) {
        // A null entity, or one not yet inserted, gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** The line items of a cart (Cart.getLineItemList). */
    public synchronized List<LineItem> _queryCart_LineItemList(Long cart_id) {
        // The query is built on the first call only; synchronized keeps two threads from building
        // it at the same time.
        if (cart_LineItemListQuery == null) {
            QueryBuilder<LineItem> queryBuilder = queryBuilder();
            // The null is a placeholder for parameter 0, which each call fills with the cart id.
            queryBuilder.where(Properties.Cart_id.eq(null));
            cart_LineItemListQuery = queryBuilder.build();
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not
        // disturb another thread using the shared query.
        Query<LineItem> query = cart_LineItemListQuery.forCurrentThread();
        query.setParameter(0, cart_id);
        return query.list();
    }
}
