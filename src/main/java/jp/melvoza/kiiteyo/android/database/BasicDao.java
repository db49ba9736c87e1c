/*
 * Generic data access object for one entity class. Each operation asks SQLCreator for the SQL for
 * that class and picks the entity property names whose values are bound to it, using the metadata
 * from EntityManager. It then passes the SQL, the entities or values and the SQLiteOpenHelper to
 * SQLExecuter. Selects and deletes by key bind only primary key values, inserts bind every
 * persistent property, and updates bind non-key properties first and key properties last. No state
 * changes after construction; metadata is fetched again on each call.
 */
package jp.melvoza.kiiteyo.android.database;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本的なDaoクラス
 */
public class BasicDao<T> {

	/** Entityのクラス */
	protected final Class<T> clazz;

	/** SQLiteOpenHelper */
	protected final SQLiteOpenHelper sqliteOpenHelper;

	/**
	 * コンストラクタ
	 * 
	 * @param sqliteOpenHelper
	 * @param dummy
	 */
	public BasicDao(SQLiteOpenHelper sqliteOpenHelper, T... dummy) {

		// The varargs parameter is never passed by callers: writing new BasicDao<Foo>(helper)
		// makes the compiler create an empty Foo[], and the component type of that array gives
		// Foo.class for clazz. If the caller's T is itself a type variable, the array is created
		// with its erasure, so clazz becomes that erased class.
		this.sqliteOpenHelper = sqliteOpenHelper;

		/** ジェネリクスより型を取得 */
		this.clazz = (Class<T>) dummy.getClass().getComponentType();
	}

	/**
	 * 対象テーブル名を取得
	 * 
	 * @return テーブル名
	 */
	public String getTargetTableName() {

		// The table name comes from the entity metadata, not from the class name directly.
		EntityMeta entityMeta = getEntityMeta();
		return entityMeta.getTableName();
	}

	/**
	 * 全てを読み込む
	 * 
	 * @return エンティティのリスト
	 */
	public List<T> selectAll() {

		String sql = SQLCreator.createSelectAllSQL(clazz);

		return SQLExecuter.selectList(sqliteOpenHelper, sql, null, clazz);
	}

	/**
	 * 全て数える
	 * 
	 * @return 全てのレコード数
	 */
	public long countAll() {

		String sql = SQLCreator.createCountAllSQL(clazz);

		return SQLExecuter.count(sqliteOpenHelper, sql, null);
	}

	/**
	 * 主キーで１件だけ読み込む
	 * 
	 * @param entity
	 * @return
	 */
	public T selectByPrimaryKey(T entity) {

		String sql = SQLCreator.createSelectByPrimaryKeySQL(clazz);

		// The key property names decide both which values are read from the entity and their order
		// as bound parameters.
		String[] propertyNames = getPrimaryKeyPropertyNames();

		// Only the key properties of the argument matter; its other properties are ignored.
		Object[] params = EntityManager.getPropertyValues(entity, propertyNames);

		return SQLExecuter.selectSingle(sqliteOpenHelper, sql, params, clazz);
	}

	/**
	 * 1件を挿入する
	 * 
	 * @param entity
	 */
	public void insert(T entity) {

		String sql = SQLCreator.createInsertSQL(clazz);

		// The names follow the order of the persistent column array, and this order decides the
		// order of the values bound to the insert SQL.
		String[] propertyNames = getPersistentPropertyNames();

		SQLExecuter.executeUpdateByEntity(sqliteOpenHelper, sql, entity, propertyNames);
	}

	/**
	 * 複数件を挿入する
	 * 
	 * @param entityList
	 */
	public void insert(List<T> entityList) {

		String sql = SQLCreator.createInsertSQL(clazz);

		String[] propertyNames = getPersistentPropertyNames();

		// One SQL string is built once and reused for every entity in the list.
		SQLExecuter.executeUpdateByEntityList(sqliteOpenHelper, sql, entityList, propertyNames);
	}

	/**
	 * 主キーを元に1件更新する
	 * 
	 * @param entity
	 */
	public void updateByPrimaryKey(T entity) {

		String sql = SQLCreator.createUpdateByPrimaryKeySQL(clazz);

		// The non-key names come first and the key names last, so the values for the SET part come
		// before those for the key condition.
		String[] propertyNames = getPersistentPropertyNamesLastPrimaryKey(); 

		SQLExecuter.executeUpdateByEntity(sqliteOpenHelper, sql, entity, propertyNames);
	}

	/**
	 * 主キーを元に複数件更新する
	 * 
	 * @param entityList
	 */
	public void updateByPrimaryKey(List<T> entityList) {

		String sql = SQLCreator.createUpdateByPrimaryKeySQL(clazz);

		String[] propertyNames = getPersistentPropertyNamesLastPrimaryKey();

		SQLExecuter.executeUpdateByEntityList(sqliteOpenHelper, sql, entityList, propertyNames);
	}

	/**
	 * 全件削除する
	 */
	public void deletetAll() {

		String sql = SQLCreator.createDeleteAllSQL(clazz);

		// The null argument means the delete-all SQL is run with no bound parameters.
		SQLExecuter.executeUpdate(sqliteOpenHelper, sql, null);
	}

	/**
	 * 主キーを元に１件削除する
	 */
	public void deleteByPrimaryKey(T entity) {

		String sql = SQLCreator.createDeleteByPrimaryKeySQL(clazz);

		String[] propertyNames = getPrimaryKeyPropertyNames();

		// Deleting uses only the key values, so the entity needs nothing else filled in.
		SQLExecuter.executeUpdateByEntity(sqliteOpenHelper, sql, entity, propertyNames);
	}

	/**
	 * 主キーを元に複数件削除する
	 */
	public void deleteByPrimaryKey(List<T> entityList) {

		String sql = SQLCreator.createDeleteByPrimaryKeySQL(clazz);

		String[] propertyNames = getPrimaryKeyPropertyNames();

		SQLExecuter.executeUpdateByEntityList(sqliteOpenHelper, sql, entityList, propertyNames);
	}

	/**
	 * Entityのメタデータを取得します
	 * 
	 * @return Entityのメタデータ
	 */
	private EntityMeta getEntityMeta() {

		// There is no cache in this class, so every operation looks up the metadata through
		// EntityManager again.
		return EntityManager.getEntityMeta(clazz);
	}

	/**
	 * 主キーのプロパティ名一覧を取得します
	 * 
	 * @return 主キーのプロパティ名
	 */
	protected String[] getPrimaryKeyPropertyNames() {

		EntityMeta entityMeta = getEntityMeta();

		return entityMeta.getPrimaryKeyPropertyNames();
	}

	/**
	 * 永続化対象になっているカラムのプロパティ名一覧を取得します
	 * 
	 * @return プロパティ名一覧
	 */
	protected String[] getPersistentPropertyNames() {

		EntityMeta entityMeta = getEntityMeta();

		ColumnMeta[] columnMetaArray = entityMeta.getPersistentColumnMetaArray();

		// The array has exactly one slot per persistent column and keeps the metadata order.
		String[] propertyNames = new String[columnMetaArray.length];
		for (int i = 0; i < columnMetaArray.length; i++) {

			ColumnMeta columnMeta = columnMetaArray[i];

			propertyNames[i] = columnMeta.propertyInfo.getName();
		}

		return propertyNames;
	}

	/**
	 * 永続化対象プロパティ名一覧（主キーは最後）を取得します。
	 * 
	 * @return プロパティ名一覧
	 */
	protected String[] getPersistentPropertyNamesLastPrimaryKey() {

		EntityMeta entityMeta = getEntityMeta();

		ColumnMeta[] columnMetaArray = entityMeta.getPersistentColumnMetaArray();

		List<String> list = new ArrayList<String>(columnMetaArray.length);

		List<String> primaryKeyList = new ArrayList<String>();

		for (int i = 0; i < columnMetaArray.length; i++) {

			ColumnMeta columnMeta = columnMetaArray[i];

			String propertyName = columnMeta.propertyInfo.getName();

			// For example, columns [id (key), name, age] give list [name, age] and primaryKeyList
			// [id]. Each group keeps its original relative order.
			if (columnMeta.isPrimaryKey == true) {
				primaryKeyList.add(propertyName);
			} else {
				list.add(propertyName);
			}
		}
		
		// With the example above, the result is [name, age, id]; for a composite key, all of its
		// key names follow the other names in metadata order.
		list.addAll(primaryKeyList);

		return list.toArray(new String[0]);
	}
}
