/*
 * Persists Cart objects in the CART table through greenDAO's AbstractDao, converting between
 * nullable boxed fields and SQLite columns. Booleans are stored as INTEGER 1 or 0, floats as REAL,
 * and the item count as INTEGER. bindValues writes fields into statement parameters numbered
 * ordinal plus one, and the readEntity pair reads cursor columns at offset plus ordinal, so
 * Properties, createTable and both directions must keep the same column order. When built with a
 * session, the DAO attaches that session to each cart it manages. The cart can then lazily load
 * its line items and call delete, refresh and update on itself.
 */
package com.solvelix.bizzypulse.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class CartDao extends AbstractDao<Cart, Long> {

    /**
     * Set only by the two-argument constructor; attachEntity hands it to every cart this DAO
     * attaches.
     */
    private DaoSession daoSession;


    /**
     * The ordinals 0 to 8 are column positions shared by bindValues (as index minus one) and
     * readEntity (as offset plus ordinal).
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Is_empty = new Property(1, Boolean.class, "is_empty", false, "IS_EMPTY");
        public final static Property Sub_total = new Property(2, Float.class, "sub_total", false, "SUB_TOTAL");
        public final static Property Total = new Property(3, Float.class, "total", false, "TOTAL");
        public final static Property Discounts = new Property(4, Float.class, "discounts", false, "DISCOUNTS");
        public final static Property Savings = new Property(5, Float.class, "savings", false, "SAVINGS");
        public final static Property Delivery_charge = new Property(6, Float.class, "delivery_charge", false, "DELIVERY_CHARGE");
        public final static Property No_items = new Property(7, Integer.class, "no_items", false, "NO_ITEMS");        
        public final static Property Cart_code_on_server = new Property(8, String.class, "cart_code_on_server", false, "CART_CODE_ON_SERVER");
    }

    /**
     * Name of the table built by createTable.
     */
    public static final String TABLENAME = "CART";

    /**
     * Standard basic constructor.
     */
    public CartDao(DaoConfig config) {
        super(config);
    }

    public CartDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }


    /**
     * Creates the underlying database table; the table is always created with IF NOT EXISTS.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The ifNotExists argument is not read; the prefix is always added.
        String constraint = "IF NOT EXISTS ";
        db.execSQL("CREATE TABLE " + constraint + "'CART' (" +
                        "'_id' INTEGER PRIMARY KEY ," + // 0: id
                        "'IS_EMPTY' INTEGER," + // 1: is_empty
                        "'SUB_TOTAL' REAL," + // 2: sub_total
                        "'TOTAL' REAL," + // 3: total
                        "'DISCOUNTS' REAL," + // 4: Discounts
                        "'SAVINGS' REAL," + // 5: savings
                        "'DELIVERY_CHARGE' REAL," + // 6: delivery_charge
                        "'NO_ITEMS' INTEGER," + // 7: no_items
                        "'CART_CODE_ON_SERVER' TEXT);" // 8: cart_code_on_server
        );
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if CART does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CART'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Cart entity) {
        // Without clearing, a null field would keep whatever value the previous cart bound to this
        // reused statement; after clearing it binds as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Boolean isEmpty = entity.getIs_empty();
        if (isEmpty != null) {
            // Booleans are stored as integers: true becomes 1 and false becomes 0.
            stmt.bindLong(2, isEmpty ? 1L : 0L);
        }
        Float subTotal = entity.getSub_total();
        if (subTotal != null) {
            // The Float is widened to double for binding; SQLite stores it in the REAL column
            // SUB_TOTAL.
            stmt.bindDouble(3, subTotal);
        }
        Float total = entity.getTotal();
        if (total != null) {
        	stmt.bindDouble(4, total);
        }
        Float discounts = entity.getDiscounts();
        if (discounts != null) {
        	stmt.bindDouble(5, discounts);
        }
        Float savings = entity.getSavings();
		if (savings != null) {
			stmt.bindDouble(6, savings);
		}
		Float del_charge = entity.getDelivery_charge();
		if (del_charge != null) {
			stmt.bindDouble(7, del_charge);
		}
		Integer no_items = entity.getNo_items();
		if (no_items != null) {
			// The item count goes to parameter 8, matching the No_items ordinal of 7.
			stmt.bindLong(8, no_items);
		}
		String cart_code_on_server = entity.getCart_code_on_server();
		if (cart_code_on_server != null) {
			stmt.bindString(9, cart_code_on_server);
		}
    }

    @Override
    protected void attachEntity(Cart entity) {
        // Attaching gives the cart this DAO's session, which its line-item lookup and delete,
        // refresh and update methods need; without it they throw DaoException.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Cart entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true permits update() calls on this DAO.
        return true;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Cart readEntity(Cursor cursor, int offset) {
    	// A NULL column reads back as null, CART_CODE_ON_SERVER included.
    	Float subTotal = null, total = null, discounts = null, savings = null, deliveryCharge = null;
    	Integer noItems = null; String cartCode = null;
    	Boolean isEmpty = null;
    	// The id column is read without a null check.
    	Long id = cursor.getLong(offset + 0);
    	if ( ! cursor.isNull(offset + 1)) {
    		// Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
    		isEmpty = cursor.getShort(offset + 1) == 0 ? false : true;
    	}
    	if ( ! cursor.isNull(offset + 2)) {
    		subTotal = cursor.getFloat(offset + 2);
    	}
    	if ( ! cursor.isNull(offset + 3)) {
    		total = cursor.getFloat(offset + 3);
    	}
    	if ( ! cursor.isNull(offset + 4)) {
    		discounts = cursor.getFloat(offset + 4);
    	}
    	if ( ! cursor.isNull(offset + 5)) {
    		savings = cursor.getFloat(offset + 5);
    	}
    	if ( ! cursor.isNull(offset + 6)) {
    		deliveryCharge = cursor.getFloat(offset + 6);
    	}
    	if ( ! cursor.isNull(offset + 7)) {
    		noItems = cursor.getInt(offset + 7);
    	}
    	if ( ! cursor.isNull(offset + 8)) {
    		cartCode = cursor.getString(offset + 8);
    	}
    	
        // Argument order must match the Cart constructor: id, is_empty, sub_total, total,
        // discounts, savings, delivery_charge, no_items, cart code.
        Cart entity = new Cart( //
                id, // id
                isEmpty,
                subTotal,
                total,
                discounts,
                savings,
                deliveryCharge,
                noItems,
                cartCode
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Cart entity, int offset) {
    	// Refills an existing cart in place; each field is overwritten, and NULL columns become
    	// null.
    	Long id = cursor.getLong(offset + 0);
    	entity.setId(id);
    	
    	Float subTotal = null, total = null, discounts = null, savings = null, deliveryCharge = null;
    	Integer noItems = null; String cartCode = null;
    	// Unlike the other readEntity, a NULL IS_EMPTY column leaves the flag at true here rather
    	// than null.
    	Boolean isEmpty = true;
    	if ( ! cursor.isNull(offset + 1)) {
    		isEmpty = cursor.getShort(offset + 1) == 0 ? false : true;
    	}
    	entity.setIs_empty(isEmpty);
    	
    	if ( ! cursor.isNull(offset + 2)) {
    		subTotal = cursor.getFloat(offset + 2);
    	}
    	entity.setSub_total(subTotal);
    	
    	if ( ! cursor.isNull(offset + 3)) {
    		total = cursor.getFloat(offset + 3);
    	}
    	entity.setTotal(total);
    	
    	if ( ! cursor.isNull(offset + 4)) {
    		discounts = cursor.getFloat(offset + 4);
    	}
    	entity.setDiscounts(discounts);
    	
    	if ( ! cursor.isNull(offset + 5)) {
    		savings = cursor.getFloat(offset + 5);
    	}
    	entity.setSavings(savings);
    	
    	if ( ! cursor.isNull(offset + 6)) {
    		deliveryCharge = cursor.getFloat(offset + 6);
    	}
    	entity.setDelivery_charge(deliveryCharge);
    	
    	if ( ! cursor.isNull(offset + 7)) {
    		noItems = cursor.getInt(offset + 7);
    	}
    	entity.setNo_items(noItems);
    	
    	if ( ! cursor.isNull(offset + 8)) {
    		cartCode = cursor.getString(offset + 8);
    	}
    	entity.setCart_code_on_server(cartCode);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Cart entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, which SQLite treats as the rowid, so the new rowId
        // becomes the cart's id.
        entity.setId(rowId);
        return rowId;
    }

}
