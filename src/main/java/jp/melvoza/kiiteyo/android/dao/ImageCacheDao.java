/*
 * Caches downloaded image bytes in SQLite, keyed by URL, and caps the table at about two hundred
 * rows by evicting the rows with the oldest UPDATE_DATE before each new insert. A static
 * read-write lock is shared by every instance. Lookups can therefore run concurrently, while an
 * insert, together with its existence check and eviction, runs alone.
 */
package jp.melvoza.kiiteyo.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.melvoza.kiiteyo.android.database.BasicDao;
import jp.melvoza.kiiteyo.android.database.SQLCreator;
import jp.melvoza.kiiteyo.android.database.SQLExecuter;
import jp.melvoza.kiiteyo.android.db.entity.ENT_ImageCache;
import jp.melvoza.kiiteyo.android.db.helper.ImageCacheSQLiteOpenHelper;

public class ImageCacheDao extends BasicDao<ENT_ImageCache> {

	private static final int SAVE_MAX_COUNT = 200;
	private static final int DELETE_COUNT = 10;

	/**
	 * Static so that separate DAO instances still exclude each other; false requests non-fair lock
	 * ordering.
	 */
	private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(false);

	public ImageCacheDao(Context context) {
		super(new ImageCacheSQLiteOpenHelper(context), new ENT_ImageCache[0]);
	}

	public byte[] selectImageDataByURL(String url) {
		String query = "select IMAGE_DATA from " + getTargetTableName() + " where URL = ?";
		Object[] args = new Object[]{url};
		lock.readLock().lock();
		try {
			return SQLExecuter.selectSingleColumn(sqliteOpenHelper, query, args, byte[].class);
		} finally {
			lock.readLock().unlock();
		}
	}

	public void insertOrUpdate(String url, byte[] imageData) {
		lock.writeLock().lock();
		try {
			// A URL that is already cached is left as it is, so neither its data nor its
			// UPDATE_DATE is refreshed.
			if (isExistByURL(url)) {
				return;
			}

			SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();
			try {
				// The eviction and the insert commit together. If either one throws,
				// setTransactionSuccessful is skipped and endTransaction rolls both back.
				db.beginTransaction();
				try {
					//保存上限に達したら古いデータから削除
					long count = SQLExecuter.count(db, SQLCreator.createCountAllSQL(clazz), null);
					if (count >= SAVE_MAX_COUNT) {
						// With a count of 200, 10 rows are deleted, leaving 191 after the insert.
						// With a count of 205, 15 rows are deleted, which also ends at 191.
						int deleteCount = (int) (count - SAVE_MAX_COUNT) + DELETE_COUNT;
						deleteOldData(db, deleteCount);
					}

					insert(db, url, imageData);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} finally {
				db.close();
			}
		} finally {
			lock.writeLock().unlock();
		}
	}

	private boolean isExistByURL(String url) {
		String query = "select count(1) from " + getTargetTableName() + " where URL = ?";
		Object[] args = new Object[]{url};
		return SQLExecuter.count(sqliteOpenHelper, query, args) != 0;
	}

	private void insert(SQLiteDatabase db, String url, byte[] imageData) {
		ENT_ImageCache entity = new ENT_ImageCache();
		entity.url = url;
		entity.imageData = imageData;
		entity.updateDate = new Date();

		String sql = SQLCreator.createInsertSQL(clazz);
		String[] propertyNames = getPersistentPropertyNames();
		SQLExecuter.executeUpdateByEntity(db, sql, entity, propertyNames);
	}

	/**
	 * The subquery selects the deleteCount rows with the smallest UPDATE_DATE, and the outer
	 * delete removes them by URL.
	 */
	private void deleteOldData(SQLiteDatabase db, int deleteCount) {
		String query = "delete from " + getTargetTableName() + " where URL IN (select URL from " + getTargetTableName() + " order by UPDATE_DATE asc limit ? )";
		Object[] args = new Object[]{deleteCount};
		SQLExecuter.executeUpdate(db, query, args);
	}
}
