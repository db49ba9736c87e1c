/*
 * Builds table and column metadata for an entity class by reflecting on its bean properties
 * through jsonic's BeanInfo. The constructor takes the table name from the Table annotation, or
 * else from the class's simple name. It then walks each property that is both readable and
 * writable, takes the Column settings from the getter or else the setter, and passes each result
 * to addColumnMeta. That method keeps the ordered list, the two lookup maps, the primary-key name
 * list and the lazily created persistent list in step. The accessors return new arrays built from
 * these lists.
 */
package jp.melvoza.kiiteyo.android.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.kiiteyo.android.database.annotation.Column;
import jp.melvoza.kiiteyo.android.database.annotation.Table;
import jp.melvoza.kiiteyo.android.util.Logger;

import net.arnx.jsonic.util.BeanInfo;
import net.arnx.jsonic.util.PropertyInfo;

class EntityMeta implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger log = new Logger(EntityMeta.class);
	private final String tableName;
	private final List<ColumnMeta> columnMetaList = new ArrayList<ColumnMeta>();
	private final Map<String, ColumnMeta> columnMetaMap = new HashMap<String, ColumnMeta>();
	private final Map<String, ColumnMeta> propertyMetaMap = new HashMap<String, ColumnMeta>();
	private final List<String> primaryKeyPropertyNameList = new ArrayList<String>();
	/**
	 * Stays null while every column added so far is persistent. getPersistentColumnMetaArray
	 * treats null as "every column persists".
	 */
	private List<ColumnMeta> persistentColumnMetaList = null;

	@SuppressWarnings("unchecked")
	public EntityMeta(final Class clazz) {
		if (log.isDebugEnabled()) {
			log.debug("★Entityクラス「" + clazz.getName() + "」のメタ情報を新たに作成します");
		}
		
		// --- クラスに対してTableアノテーションが関連付けられているかを確認する ---
		// テーブル名（デフォルトではこのテーブル名が使用される）を取得する
		String tableName = null;
		final Table table = (Table) clazz.getAnnotation(Table.class);
		if (table != null) {
			tableName = table.name();
			
			if (log.isDebugEnabled()) {
				log.debug("+++クラスにTableアノテーションが関連付けられています。テーブル名=" + tableName);
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("___クラスにTableアノテーションは関連付けられていません...");
			}
		}
		
		// Tableアノテーションからテーブル名が取得できない場合は、クラス名がテーブル名となる
		if (tableName == null || "".equals(tableName)) {
			// An empty annotation name also falls back here, so @Table(name="") on a class Foo
			// gives the table name "Foo".
			tableName = clazz.getSimpleName();
		}
		
		if (log.isDebugEnabled()) {
			log.debug("最終的なテーブル名=" + tableName);
		}
		this.tableName = tableName;
		
		// --- このクラスに定義されているプロパティをColumn単位として扱う ---
		final BeanInfo beanInfo = BeanInfo.get(clazz);
		final Collection<PropertyInfo> properties = beanInfo.getProperties();
		for (PropertyInfo propertyInfo : properties) {
			if (log.isDebugEnabled()) {
				log.debug("★★プロパティ「" + propertyInfo.getName() + "」のメタ情報を新たに作成します");
			}
			
			// 取得と設定が両方できるPropertyでない限り、そのカラムを無視する
			if (!propertyInfo.isReadable() || !propertyInfo.isWritable()) {
				if (log.isDebugEnabled()) {
					log.debug("読み書きが両方ともできるプロパティではないのでスキップします。");
				}
				
				// A property that lacks a getter or a setter never reaches addColumnMeta, so it
				// appears in no list or map.
				continue;
			}
			
			// デフォルト値を設定する
			String columnName = null;
			boolean isPrimaryKey = false;
			boolean isPersistent = true;
			boolean isAutoIncrement = false;
			boolean isNotNull = false;
			
			// フィールドに対してColumnアノテーションが関連付けられているかを確認する
			// getterにColumnアノテーションを付ければよいが、setterにColumnアノテーションを
			// 付けてもよいものとする
			Column column = propertyInfo.getReadAnnotation(Column.class);
			if (column == null) {
				// The setter's annotation is read only when the getter has none. Settings from the
				// two are never merged.
				column = propertyInfo.getWriteAnnotation(Column.class);
			}
			if (column != null) {
				columnName = column.name();
				isPrimaryKey = column.isPrimaryKey();
				isPersistent = column.isPersistent();
				isAutoIncrement = column.isAutoIncrement();
				isNotNull = column.isNotNull();
				
				if (log.isDebugEnabled()) {
					log.debug("+++フィールドにColumnアノテーションが関連付けられています。" +
							"カラム名=" + columnName + "," +
							" 主キー=" + isPrimaryKey + "," +
							" 永続化=" + isPersistent + "," +
							" 自動採番=" + isAutoIncrement + "," +
							" NOT NULL=" + isNotNull);
				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug("___フィールドにColumnアノテーションは関連付けられていません...");
				}
			}
			
			// Columnアノテーションからカラム名が取得できない場合は、フィールド名がカラム名となる
			if (columnName == null || "".equals(columnName)) {
				// For example, a getter annotated @Column(name="") for property "age" gives the
				// column name "age".
				columnName = propertyInfo.getName();
			}
			
			if (log.isDebugEnabled()) {
				log.debug("最終的なカラム名=" + columnName);
			}
			
			// カラム情報をEntityのカラムアクセス付き構造体にセットできるように変換して、内部に蓄えます
			addColumnMeta(new ColumnMeta(propertyInfo, columnName, isPrimaryKey, isPersistent, isAutoIncrement, isNotNull));
		}
	}
	
	/**
	 * このEntityクラスのテーブル名を返します。
	 * 
	 * @return このEntityクラスのテーブル名
	 */
	public String getTableName() {
		return this.tableName;
	}
	
	/**
	 * このEntityクラスに定義されている全カラムのカラムアクセス付き構造体を返します。
	 * 
	 * @return 全カラムのカラムアクセス付き構造体
	 */
	public ColumnMeta[] getColumnMetaArray() {
		// Each call builds a new array, so callers cannot change the internal list through it.
		return this.columnMetaList.toArray(new ColumnMeta[0]);
	}
	
	/**
	 * このEntityクラスに定義されている主キーカラムのプロパティ名を返します。
	 * 
	 * @return 主キーカラムのプロパティ名
	 */
	public String[] getPrimaryKeyPropertyNames() {
		return this.primaryKeyPropertyNameList.toArray(new String[0]);
	}
	
	/**
	 * このEntityクラスに定義されている全カラムのカラムアクセス付き構造体のうち、永続化対象のものを返します。
	 * 
	 * @return 永続化対象のカラムアクセス付き構造体
	 */
	public ColumnMeta[] getPersistentColumnMetaArray() {		
		// Null means no non-persistent column was seen, so the full column array is the persistent
		// set.
		return (this.persistentColumnMetaList != null ? 
				this.persistentColumnMetaList.toArray(new ColumnMeta[0]) :
				getColumnMetaArray()
		);
	}
	
	/**
	 * 指定されたカラム名に対応するカラムアクセス付き構造体を返します。
	 * 
	 * @param columnName カラム名
	 * @return 指定されたカラム名に対応するカラムアクセス付き構造体
	 */
	public ColumnMeta getColumnMetaByColumnName(final String columnName) {
		return columnMetaMap.get(columnName.toLowerCase());
	}
	
	/**
	 * 指定されたフィールド名に対応するカラムアクセス付き構造体を返します。
	 * 
	 * @param propertyName フィールド名
	 * @return 指定されたフィールド名に対応するカラムアクセス付き構造体
	 */
	public ColumnMeta getColumnMetaByPropertyName(final String propertyName) {
		return propertyMetaMap.get(propertyName);
	}
	
	/**
	 * 主キーカラムが存在するかを返します。
	 * 
	 * @return 主キーカラムが存在する場合は true, それ以外の場合は false
	 */
	public boolean isExistPrimaryKeyColumn() {
		// This becomes true as soon as addColumnMeta sees any column flagged as a primary key.
		return (!primaryKeyPropertyNameList.isEmpty());
	}
	
	/**
	 * 指定されたカラムアクセス付き構造体をこのEntityクラスのカラム群へ追加します。
	 * 
	 * @param columnMeta 追加するカラムアクセス付き構造体
	 */
	private void addColumnMeta(final ColumnMeta columnMeta) {
		// 永続化カラムリストは、永続化無効のカラムが現れるまでは生成しない
		if (columnMeta.isPersistent) {
			// Before the list exists, persistent columns are picked up later by the copy made when
			// the first non-persistent column arrives.
			if (persistentColumnMetaList != null) {
				persistentColumnMetaList.add(columnMeta);
			}
		} else {
			// カラムが永続化無効であり且つ、永続化カラムリストが未生成の場合は、
			// ここまでに追加された（すべて永続化有効な）カラムを
			// 永続化カラムリストにコピーする
			if (persistentColumnMetaList == null) {
				// The copy must happen before this column is added to columnMetaList, or it would
				// wrongly land in the persistent set. Example: for columns a, b, c (not
				// persistent) and d, reaching c copies [a, b]. c itself is left out, and d is then
				// appended, giving [a, b, d].
				persistentColumnMetaList = new ArrayList<ColumnMeta>(columnMetaList);
			}
		}
		
		// ここで管理リストに追加される
		columnMetaList.add(columnMeta);
		// If two columns share a name, the later one replaces the earlier in this map, while both
		// stay in columnMetaList.
		columnMetaMap.put(columnMeta.columnName, columnMeta);
		propertyMetaMap.put(columnMeta.propertyInfo.getName(), columnMeta);
		
		if (columnMeta.isPrimaryKey) {
			// The order follows BeanInfo's property iteration. This order is the order of the key
			// columns that SQLCreator uses in WHERE and PRIMARY KEY clauses.
			primaryKeyPropertyNameList.add(columnMeta.propertyInfo.getName());
		}
	}
}
