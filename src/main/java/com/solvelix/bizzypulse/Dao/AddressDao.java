/*
 * Maps Address objects to and from the ADDRESS table through greenDAO's AbstractDao. Properties
 * gives each field an ordinal that fixes its column position. bindValues uses ordinal plus one as
 * the statement parameter index, and both readEntity methods use offset plus ordinal as the cursor
 * column. createTable and dropTable manage the schema. The table's integer primary key doubles as
 * the entity id, which is copied back onto the object after an insert.
 */
package com.solvelix.bizzypulse.Dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AddressDao extends AbstractDao<Address, Long> {

	public static class Properties {
		/**
		 * The first number is the column ordinal, and the boolean marks the primary key; the last
		 * string is the SQL column name used in createTable.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Name = new Property(1, String.class, "name", false, "NAME");
		public final static Property Address_code_on_server = new Property(2, String.class, "address_code_on_server", false, "ADDRESS_CODE_ON_SERVER");
		public final static Property Address_line = new Property(3, String.class, "address_line", false, "ADDRESS_LINE");
		public final static Property Society = new Property(4, String.class, "society", false, "SOCIETY");
		public final static Property City = new Property(5, String.class, "city", false, "CITY");
	}
	
	public static final String TABLENAME = "ADDRESS";

	public AddressDao(DaoConfig config) {
		super(config);
	}
	
	public AddressDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table; the table is always created with IF NOT EXISTS. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = "IF NOT EXISTS ";
		db.execSQL("CREATE TABLE " + constraint + "'ADDRESS' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'NAME' TEXT," + // 1: name
				"'ADDRESS_CODE_ON_SERVER' TEXT," + // 2: address_code_on_server
				"'ADDRESS_LINE' TEXT," + // 3: address line
				"'SOCIETY' TEXT," + // 4: society
				"'CITY' TEXT);"); // 5: city
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, SQLite raises an error if the table is absent.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ADDRESS'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, Address entity) {
		// Clearing first makes each null field bind as SQL NULL, instead of keeping a value left
		// over from the previous entity bound to this reused statement.
		stmt.clearBindings();
 
		Long id = entity.getId();
		if (id != null) {
			// Bind indexes are one-based, so the id (ordinal 0) goes to parameter 1 and city
			// (ordinal 5) to parameter 6.
			stmt.bindLong(1, id);
		}
 
		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}
 
		String address_code = entity.getAddress_code_on_server();
		if(address_code != null)
			stmt.bindString(3, address_code);
		
		String address_line = entity.getAddress_line();
		if (address_line != null)
			stmt.bindString(4, address_line);
		
		String society = entity.getSociety();
		if (society != null)
			stmt.bindString(5, society);
		
		String city = entity.getCity();
		if (city != null)
			stmt.bindString(6, city);
		
	}

	/** @inheritdoc */
	@Override
	public Long getKey(Address entity) {
		// A null entity yields a null key rather than an exception.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override    
	protected boolean isEntityUpdateable() {
		return true;
	}
	
	/** @inheritdoc */
	@Override
	public Address readEntity(Cursor cursor, int offset) {
		// Offset lets the row start at any cursor column; with offset 3, name is read from column
		// 4. A NULL text column becomes a null field.
		Address entity = new Address( //
				cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address_code_on_server
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // address_line
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Society
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)  // city
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Address entity, int offset) {
		// Overwrites every field of the existing object in place, so a NULL column clears any
		// value the object held.
		entity.setId(cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setAddress_code_on_server(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setAddress_line(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setSociety(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setCity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
	}
	 
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// A NULL _id gives a null key instead of a number.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    
	  
	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(Address entity, long rowId) {
		// Because _id is declared INTEGER PRIMARY KEY, SQLite uses it as the rowid, so the
		// returned rowId is the new primary key.
		entity.setId(rowId);
		return rowId;
	}

}
