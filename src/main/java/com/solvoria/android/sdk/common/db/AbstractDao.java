/*
 * Generic SQLite data access for entity types. Subclasses supply a table name and the conversions
 * between an entity and a column map or a cursor row; the shared methods build the SQL, bind the
 * values and copy the _id column into and out of the entity. Reads run a query and turn each row
 * into an entity through toEntityInternal. Writes open a transaction, call one of the
 * exec*NoTransaction helpers and then mark the transaction successful, so an exception thrown
 * inside is printed and the work is rolled back when endTransaction runs. Failures caught here
 * surface only as -1, false, 0 or an empty list.
 */
package com.solvoria.android.sdk.common.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class  AbstractDao<T extends AbstractEntity> {

	public static final String TAG = AbstractDao.class.getSimpleName();
	public static final boolean DEBUG = true;

	/**
	 * Name of the integer primary key column that createTable adds to every table and that
	 * getPrimaryKeyName returns by default.
	 */
	protected static final String ID = "_id";

	public AbstractDao(SQLiteOpenHelper sqliteOpenHelper) {
		mSQLiteOpenHelper = sqliteOpenHelper;
	}


	abstract protected String getTableName();

	abstract protected T toEntity(SimpleCursor cursor);

	abstract protected HashMap<String, Object> toMap(T entity);

	/**
	 * Prepends the _id key column to the subclass's column definitions, so data must not start
	 * with a comma, since one already follows the key. For example, tableName t and data a TEXT
	 * give CREATE TABLE IF NOT EXISTS t(_id INTEGER PRIMARY KEY NOT NULL,a TEXT).
	 */
	protected static String createTable(String tableName, String data){
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ");
		builder.append(tableName);
		builder.append("(");
		builder.append(ID + " INTEGER PRIMARY KEY NOT NULL,");
		builder.append(data);
		builder.append(")");
		return builder.toString();
	}

	public List<T> selectAll(){
		return selectAll((String)null);
	}

	/**
	 * Passes the limit through the same suffix slot used for ORDER BY, so 10 yields SELECT * FROM
	 * table  LIMIT 10 with no ordering applied.
	 */
	public List<T> selectAll(int limit){
		return selectAll(" LIMIT " + limit);
	}

	/**
	 * False adds no ORDER BY and leaves row order to SQLite.
	 */
	public List<T> selectAll(boolean desc){
		String order = null;
		if(desc){
			order = "ORDER BY " + getPrimaryKeyName() + " DESC";
		}
		return selectAll(order);
	}

	/**
	 * The orderBy text is appended verbatim after the table name, so it can hold any trailing
	 * clause; null or empty selects every row unsorted. Only SQLException is caught, and in that
	 * case the rows read before the failure are returned.
	 */
	protected List<T> selectAll(String orderBy){
		List<T> results = new ArrayList<T>();
		Cursor cursor = null;
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * ");
		builder.append("FROM ");
		builder.append(getTableName());
		if(!TextUtils.isEmpty(orderBy)){
			builder.append(' ');
			builder.append(orderBy);
		}
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		try{
			cursor = db.rawQuery(builder.toString(), null);
			// Each row is wrapped in a SimpleCursor and converted while the cursor is still open;
			// the cursor is closed in finally after the loop.
			for(boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext()){
				results.add(toEntityInternal(new SimpleCursor(cursor)));
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return results;
	}

	/**
	 * The id is concatenated as a number, so nothing is bound; returns null when no row has that
	 * key or when the query fails.
	 */
	public T selectById(long id){
		T result = null;
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * ");
		builder.append("FROM ");
		builder.append(getTableName());
		builder.append(" WHERE ");
		builder.append(getPrimaryKeyName());
		builder.append("=");
		builder.append(id);
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(builder.toString(), null);
			if(cursor.moveToFirst())
			{
				result = toEntityInternal(new SimpleCursor(cursor));
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The selection is a raw SQL condition whose ? placeholders are filled from selectionArgs in
	 * order; an empty selection returns the whole table.
	 */
	protected List<T> select(String selection, String[] selectionArgs){
		List<T> results = new ArrayList<T>();
		Cursor cursor = null;
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * ");
		builder.append("FROM ");
		builder.append(getTableName());
		if(!TextUtils.isEmpty(selection)){
			builder.append(" WHERE ");
			builder.append(selection);
		}
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		try{
			cursor = db.rawQuery(builder.toString(), selectionArgs);
			for(boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext()){
				results.add(toEntityInternal(new SimpleCursor(cursor)));
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return results;
	}

	/**
	 * Reads the count from the first column of the single result row, and returns 0 when the query
	 * fails.
	 */
	protected long selectCount(String where, String[] selectionArgs){
		long result = 0;
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT count(*) ");
		builder.append("FROM ");
		builder.append(getTableName());
		if(!TextUtils.isEmpty(where)){
			builder.append(" WHERE ");
			builder.append(where);
		}
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(builder.toString(), selectionArgs);
			if(cursor.moveToFirst())
			{
				result = cursor.getLong(0);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return result;
	}


	public long selectCount(){
		return selectCount(null, null);
	}


	/**
	 * On success the new row id is written back into the entity. An entity whose id is already 0
	 * or more puts that id into the INSERT as _id, so a clash with an existing row throws inside
	 * the try, rolls back and leaves -1.
	 */
	public long insert(T entity) {
		long id = -1;
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			HashMap<String, Object> map = toMapInternal(entity);
			id = execInsertNoTransaction(db, getTableName(), null, map);
			if(id >= 0){
				entity.setId(id);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		return id;
	}


	/**
	 * All rows go in one transaction, so any exception rolls back every insert made so far and
	 * returns -1; ids already written into earlier entities are not reset.
	 */
	public int insert(List<T> entityList){
		int count = 0;
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			for(T entity : entityList){
				HashMap<String, Object> map = toMapInternal(entity);
				long id = execInsertNoTransaction(db, getTableName(), null, map);
				if(id >= 0){
					entity.setId(id);
					count++;
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			count = -1;
		}finally{
			db.endTransaction();
		}
		return count;
	}


	/**
	 * Matches on the entity's current id; an entity still at -1 matches no row.
	 */
	public boolean update(T entity){
		return update(entity, getPrimaryKeyName() + " = ? ", new String[]{ Long.toString(entity.getId()) });
	}


	/**
	 * Uses toMap rather than toMapInternal, so _id is never in the SET list and the key stays
	 * unchanged. The result is true whenever the statement runs, however many rows it changed.
	 */
	protected boolean update(T entity, String where, String[] whereArgs){
		boolean result = false;
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			HashMap<String, Object> map = toMap(entity);
			result = execUpdateNoTransaction(db, getTableName(), map, where, whereArgs);
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		return result;
	}


	/**
	 * Each entity is updated by its own id inside one shared transaction; an exception rolls all
	 * of them back and returns -1, otherwise the result counts the statements that ran.
	 */
	public int update(List<T> entityList){
		int count = 0;
		String where = getPrimaryKeyName() + "=?";
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			for(T entity : entityList){
				HashMap<String, Object> map = toMap(entity);
				if(execUpdateNoTransaction(db, getTableName(), map, where, new String[]{ Long.toString(entity.getId()) })){
					count++;
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			count = -1;
		}finally{
			db.endTransaction();
		}
		return count;
	}


	/**
	 * SQLite's REPLACE deletes any row that conflicts on a key and then inserts the new one. With
	 * an id of 0 or more the entity's row is overwritten; with -1 a new row is added, and its id
	 * is not copied back into the entity.
	 */
	public boolean replace(T entity) {
		boolean result = false;
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			HashMap<String, Object> map = toMapInternal(entity);
			result = execReplaceNoTransaction(db, getTableName(), null, map);
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		return result;
	}


	/**
	 * Follows the same rules as the single replace, in one transaction; returns -1 after any
	 * exception, otherwise the number of statements that ran.
	 */
	public int replace(List<T> entityList){
		int count = 0;
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			for(T entity : entityList){
				HashMap<String, Object> map = toMapInternal(entity);
				if(execReplaceNoTransaction(db, getTableName(), null, map)){
					count++;
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			count = -1;
		}finally{
			db.endTransaction();
		}
		return count;
	}


	public boolean delete(T entity){
		return delete(getPrimaryKeyName() + " = ? ", new String[]{ Long.toString(entity.getId()) });
	}


	public boolean delete(long id){
		return delete(getPrimaryKeyName() + " = ? ", new String[]{ Long.toString(id) });
	}


	/**
	 * An empty where drops the WHERE clause, so every row is removed.
	 */
	public boolean deleteAll(){
		return delete("", new String[]{ });
	}


	/**
	 * Returns false only when an exception is caught or the table name is null; a where that
	 * matches no row still gives true.
	 */
	protected boolean delete(String where, String[] whereArgs){
		boolean result = false;
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try{
			result = execDeleteNoTransaction(db, getTableName(), where, whereArgs);
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		return result;
	}


	protected String getPrimaryKeyName(){
		return ID;
	}


	/**
	 * The subclass fills its own columns first, then the key is read from the _id column, so every
	 * query feeding this must return that column, as SELECT * does.
	 */
	protected T toEntityInternal(SimpleCursor cursor){
		T entity = toEntity(cursor);
		long id = cursor.getLong(getPrimaryKeyName());
		entity.setId(id);
		return entity;
	}


	/**
	 * The id goes in as a Long and is later bound as its text form, which the INTEGER key column
	 * converts back to a number.
	 */
	protected HashMap<String, Object> toMapInternal(T entity){
		HashMap<String, Object> map = toMap(entity);
		// only entities that already have an id carry their primary key
		if(entity.getId() >= 0){
			map.put(getPrimaryKeyName(), entity.getId());
		}
		return map;
	}


	/**
	 * Column names and values are collected in one pass over the map, so the Nth name lines up
	 * with the Nth placeholder whatever order the HashMap uses. For the map {a:1, b:null} the
	 * statement is INSERT INTO t(a,b) VALUES (?,?), with 1 bound as the string 1 and b bound as
	 * NULL. An empty map falls back to nullColumnHack with a single NULL value, and a null table
	 * or map returns -1.
	 */
	protected long execInsertNoTransaction(SQLiteDatabase db, String table, String nullColumnHack, HashMap<String, Object> map)
	{
		SQLiteStatement stmt = null;
		long id = -1;
	    if(table != null && map != null)
	    {
	    	StringBuilder builder = new StringBuilder();
			builder.append("INSERT");
			builder.append(" INTO ");
			builder.append(table);
			builder.append('(');

			Object[] bindParams = null;
			int size = (map != null && map.size() > 0) ? map.size() : 0;
			if(size > 0)
			{
				bindParams = new Object[size];
				int i = 0;
				for(String col : map.keySet())
				{
					builder.append((i > 0) ? "," : "");
					builder.append(col);
					bindParams[i++] = map.get(col);
				}
				builder.append(')');
				builder.append(" VALUES (");
				for(i = 0; i < size; i++)
				{
					builder.append((i > 0) ? ",?" : "?");
				}
			} else {
				builder.append(nullColumnHack + ") VALUES (NULL");
			}
			builder.append(')');

			stmt = db.compileStatement(builder.toString());
			try{
				if(bindParams != null)
				{
					for(int i = 0; i < size; i++)
					{
						// Byte arrays are bound as blobs; every other non-null value is bound as
						// its toString text, and the column affinity converts it.
						if(bindParams[i] == null)
						{
							stmt.bindNull(i + 1);
						}else if (bindParams[i] instanceof byte[]){
							stmt.bindBlob(i + 1, (byte[])bindParams[i]);
						}else{
							stmt.bindString(i + 1, bindParams[i].toString());
						}
					}
				}
				// The statement is closed in finally even when executeInsert throws, and the
				// exception then reaches the caller's transaction handler.
				id = stmt.executeInsert();
			}finally{
				stmt.close();
			}
	    }
		return id;
	}


	/**
	 * The SET placeholders take the first size bind slots and the whereArgs take the rest. With
	 * two columns and one where argument, length is 3: slots 1 and 2 hold the column values and
	 * slot 3 holds the where argument. The where text is appended only inside the non-empty map
	 * branch.
	 */
	protected boolean execUpdateNoTransaction(SQLiteDatabase db, String table, HashMap<String, Object> map, String where, String[] whereArgs)
	{
		boolean result = false;
		SQLiteStatement stmt = null;
	    if(table != null && map != null)
	    {
	    	StringBuilder builder = new StringBuilder();
			builder.append("UPDATE ");
			builder.append(table);
			builder.append(" SET ");

			Object[] bindParams = null;
			int size = (map != null && map.size() > 0) ? map.size() : 0;
			int length = (whereArgs == null) ? size : (size + whereArgs.length);
			if(size > 0)
			{
				bindParams = new Object[length];
				int i = 0;
				for(String col : map.keySet())
				{
					builder.append((i > 0) ? "," : "");
					builder.append(col);
					builder.append("=?");
					bindParams[i++] = map.get(col);
				}
				// where arguments are bound after the column values
				if(whereArgs != null)
				{
					for(i = size; i < length; i++)
					{
						bindParams[i] = whereArgs[i - size];
					}
				}
				if(!TextUtils.isEmpty(where))
				{
					builder.append(" WHERE ");
					builder.append(where);
				}
			}

			stmt = db.compileStatement(builder.toString());
			try{
				if(bindParams != null)
				{
					for(int i = 0; i < length; i++)
					{
						if(bindParams[i] == null)
						{
							stmt.bindNull(i + 1);
						}else if (bindParams[i] instanceof byte[]){
							stmt.bindBlob(i + 1, (byte[])bindParams[i]);
						}else{
							stmt.bindString(i + 1, bindParams[i].toString());
						}
					}
				}
				// True means the statement ran; the number of changed rows is not checked.
				stmt.execute();
				result = true;
			}finally{
				stmt.close();
			}
	    }
		return result;
	}


	/**
	 * Builds the same column list and bind order as the insert helper, but with REPLACE, and
	 * reports success as a boolean instead of returning the row id.
	 */
	protected boolean execReplaceNoTransaction(SQLiteDatabase db, String table, String nullColumnHack, HashMap<String, Object> map)
	{
		boolean result = false;
		SQLiteStatement stmt = null;
	    if(table != null && map != null)
	    {
	    	StringBuilder builder = new StringBuilder();
			builder.append("REPLACE");
			builder.append(" INTO ");
			builder.append(table);
			builder.append('(');

			Object[] bindParams = null;
			int size = (map != null && map.size() > 0) ? map.size() : 0;
			if(size > 0)
			{
				bindParams = new Object[size];
				int i = 0;
				for(String col : map.keySet())
				{
					builder.append((i > 0) ? "," : "");
					builder.append(col);
					bindParams[i++] = map.get(col);
				}
				builder.append(')');
				builder.append(" VALUES (");
				for(i = 0; i < size; i++)
				{
					builder.append((i > 0) ? ",?" : "?");
				}
			} else {
				builder.append(nullColumnHack + ") VALUES (NULL");
			}
			builder.append(')');

			stmt = db.compileStatement(builder.toString());
			try{
				if(bindParams != null)
				{
					for(int i = 0; i < size; i++)
					{
						if(bindParams[i] == null)
						{
							stmt.bindNull(i + 1);
						}else if (bindParams[i] instanceof byte[]){
							stmt.bindBlob(i + 1, (byte[])bindParams[i]);
						}else{
							stmt.bindString(i + 1, bindParams[i].toString());
						}
					}
				}
				stmt.execute();
				result = true;
			}finally{
				stmt.close();
			}
	    }
		return result;
	}


	/**
	 * Binds each where argument as a string, or as NULL for a null entry, in placeholder order;
	 * deleteAll passes an empty where together with an empty array.
	 */
	protected boolean execDeleteNoTransaction(SQLiteDatabase db, String table, String where, String[] whereArgs)
	{
		boolean result = false;
		SQLiteStatement stmt = null;
	    if(table != null)
	    {
	    	StringBuilder builder = new StringBuilder();
			builder.append("DELETE FROM ");
			builder.append(table);
			if(!TextUtils.isEmpty(where))
			{
				builder.append(" WHERE ");
				builder.append(where);
			}

			stmt = db.compileStatement(builder.toString());
			try{
				if(whereArgs != null)
				{
					for(int i = 0; i < whereArgs.length; i++)
					{
						if(whereArgs[i] == null)
						{
							stmt.bindNull(i + 1);
						}else{
							stmt.bindString(i + 1, whereArgs[i].toString());
						}
					}
				}
				stmt.execute();
				result = true;
			}finally{
				stmt.close();
			}
	    }
		return result;
	}


	/**
	 * Supplies the database for every operation; each method calls getWritableDatabase again
	 * instead of keeping a database reference.
	 */
	protected final SQLiteOpenHelper mSQLiteOpenHelper;

}
