/*
 * Extends AbstractDao with a created_at column in milliseconds that is stamped on every map built
 * from an entity. Rows can then be selected or deleted by age through the same cutoff computation.
 */
package com.solvoria.android.sdk.common.db;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 保存日時(ms)の列を持つテーブルのDAO。保存日時から期限切れの行を扱います。
 */
public abstract class BaseDateDao<T extends AbstractEntity> extends AbstractDao<T> {

	protected static final String CREATED_AT = "created_at";

	public BaseDateDao(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}

	/**
	 * dataの列に保存日時の列を加えたテーブル
	 */
	protected static String createTable(String tableName, String data) {
		// Example: data "a TEXT" becomes "a TEXT,created_at INTEGER" before AbstractDao builds the
		// table.
		return AbstractDao.createTable(tableName, data + "," + CREATED_AT + " INTEGER");
	}

	@Override
	protected HashMap<String, Object> toMapInternal(T entity) {
		HashMap<String, Object> map = super.toMapInternal(entity);
		// Stamped when the entity is converted, replacing any created_at value in the superclass
		// map.
		map.put(CREATED_AT, System.currentTimeMillis());
		return map;
	}

	/**
	 * 保存からseconds秒以内の行を古い順にlimit件まで
	 */
	public List<T> selectUnExpired(long seconds, int limit) {
		// A row exactly at the cutoff counts as unexpired. Rows with the same created_at are
		// ordered by ID.
		return select(CREATED_AT + " >= ? ORDER BY " + CREATED_AT + ", " + ID + " LIMIT ?",
				new String[]{ Long.toString(expiredBefore(seconds)), Integer.toString(limit) });
	}

	/**
	 * 保存からseconds秒より古い行を削除します。
	 */
	public boolean deleteExpired(long seconds) {
		return delete(CREATED_AT + " < ?", new String[]{ Long.toString(expiredBefore(seconds)) });
	}

	private static long expiredBefore(long seconds) {
		// Example: seconds 60 at now 1,000,000 ms gives 940,000. Rows with created_at of 940,000
		// or later are unexpired; older rows are deleted.
		return System.currentTimeMillis() - seconds * 1000;
	}
}
