package jp.melvoza.kiiteyo.android.database;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.melvoza.kiiteyo.android.util.AssetsFileReader;
import jp.melvoza.kiiteyo.android.util.Logger;
import jp.melvoza.kiiteyo.android.util.WeakReferenceCacher;

/**
 * SQL創出のヘルパーメソッドを提供します。このクラスは
 * インスタンス化できません。
 */
public class SQLCreator {
	private static final Logger log = new Logger(SQLCreator.class);
	/**
	 * The cache key is the file name alone, so a later call with a different encoding gets the
	 * text cached from the first read.
	 */
	private static final WeakReferenceCacher<String, String> sqlFileCache = new WeakReferenceCacher<String, String>();
	
	/**
	 * インスタンス化を防ぐためのコンストラクタです。
	 */
	private SQLCreator() {
		// do nothing.
	}
	
	
	// ------------------------------------------------------
	// --- SQLファイル操作系メソッド
	// ------------------------------------------------------
	
	/**
	 * 文字コードに UTF-8 を使用して、SQLファイルを読み込みSQL文字列を読み込みます。
	 * 
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 * @return 読み込んだSQLファイルの内容
	 * @throws IOException SQLの読み込みに失敗した場合
	 */
	public static String readSQLFromAssetsFile(final Context context, final String fileName) throws IOException {
		return readSQLFromAssetsFile(context, fileName, "UTF-8");
	}
	
	/**
	 * SQLファイルを読み込みSQL文字列を読み込みます。
	 * 
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 * @param encoding 文字コード
	 * @return 読み込んだSQLファイルの内容
	 * @throws IOException SQLの読み込みに失敗した場合
	 */
	public static String readSQLFromAssetsFile(final Context context, final String fileName, final String encoding) throws IOException {
		return AssetsFileReader.readAsString(context, fileName, encoding);
	}
	
	/**
	 * 文字コードに UTF-8 を使用して、キャッシュする形でSQLファイルを読み込みます。
	 * ファイルの内容はSQL文字列で返されます。
	 * 
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 * @return 読み込んだSQLファイルの内容
	 * @throws IOException SQLの読み込みに失敗した場合
	 */
	public static String readSQLFromAssetsFileWithCache(final Context context, final String fileName) throws IOException {
		return readSQLFromAssetsFileWithCache(context, fileName, "UTF-8");
	}
	
	/**
	 * キャッシュする形でSQLファイルを読み込みます。ファイルの内容はSQL文字列
	 * で返されます。
	 * 
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 * @param encoding 文字コード
	 * @return 読み込んだSQLファイルの内容
	 * @throws IOException SQLの読み込みに失敗した場合
	 */
	public static String readSQLFromAssetsFileWithCache(final Context context, final String fileName, final String encoding) throws IOException {
		// A miss can also mean the entry was reclaimed, in which case the file is simply read
		// again.
		String result =  sqlFileCache.get(fileName);
		
		if (result == null) {
			if (log.isDebugEnabled()) {
				log.debug("キャッシュにヒットしなかったので実際にSQLファイルを読み込みます。" +
						"fileName=" + fileName +
						", encoding=" + encoding);
			}
			
			result = readSQLFromAssetsFile(context, fileName, encoding);
			sqlFileCache.put(fileName, result);
		} else {
			if (log.isDebugEnabled()) {
				log.debug("キャッシュにヒットしました。fileName=" + fileName +
						", encoding=" + encoding);
			}
		}
		
		return result;
	}
	
	/**
	 * 複数の SQL を含む文字列から、有効な SQL 文字列に分割して返します。
	 * 複数の SQL は ";" 文字列で区切られている必要があります。
	 * 
	 * @param sql 複数の SQL を含む文字列
	 * @return SQL文字列のリスト
	 */
	public static List<String> splitMultiSQL(final String sql) {
		List<String> result;
		
		// With no ";" in the input, the string is returned untrimmed as a one-element immutable
		// list, even when it is empty.
		if (sql.indexOf(";") == -1) {
			result = Collections.singletonList(sql);
		} else {
			// Pieces that are blank after trimming are dropped. For example, "a; ;b;" gives ["a",
			// "b"].
			final String[] splitArray = sql.split(";");
			
			result = new ArrayList<String>(splitArray.length);
			
			for (String str : splitArray) {
				final String trimStr = str.trim();
				
				if (!"".equals(trimStr)) {
					result.add(trimStr);
				}
			}
		}
		
		return result;
	}
	
	
	// ------------------------------------------------------
	// --- DDL用のSQL
	// ------------------------------------------------------	
	
	/**
	 * 指定されたEntityクラスからテーブルを作成するSQLを生成して返します。
	 * 
	 * @param clazz Entityクラス
	 * @return 指定されたEntityクラスからテーブルを作成するSQL
	 */
	public static String createCreateTableSQL(final Class clazz) {
		// Entityクラスのメタ情報を取得する
		final EntityMeta entityMeta = getEntityMeta(clazz);
		
		// *** NOTE ***
		// 永続化カラムが無いEntityクラスは当メソッドでサポートしない
		// *** NOTE ***
		final ColumnMeta[] columnMetaArray = entityMeta.getPersistentColumnMetaArray();
		// An entity whose columns are all marked non-persistent is rejected here rather than
		// producing "CREATE TABLE x()".
		if (columnMetaArray.length == 0) {
			throw new IllegalArgumentException("永続化対象のカラムが存在しないEntityです。class=" + clazz.getName());
		}
		
		// テーブル名を取得
		final String tableName = entityMeta.getTableName();
		
		// **** ルール ****
		// 自動採番は INTEGER 型のカラムにのみ設定できる。また、それは
		// 主キーに利用されるものに限る。
		// 主キーカラムは単一でも複数でも設定することができるが、
		// 複数設定された場合は自動採番カラムにはできない。
		// 
		// デフォルト値の存在は想定しない
		// *************

		// 主キーカラムが2つ以上ある場合は複合主キーとして扱う
		boolean isMultiPrimaryKey = false;
		// The count includes primary-key properties that are not persistent, so it can differ from
		// the number of names collected below.
		if (entityMeta.getPrimaryKeyPropertyNames().length >= 2) {
			isMultiPrimaryKey = true;
		}
		
		// 各カラムのテーブル作成文字列を作成
		final List<String> columnSQLList = new ArrayList<String>(columnMetaArray.length);
		
		// 複数カラムが一つの主キーを構成する場合は、CREATE TABLE文の発行に付加情報が必要
		final List<String> primaryKeySQLList = new ArrayList<String>();
		
		// One column yields, for example, "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" or "name
		// TEXT".
		for (ColumnMeta columnMeta : columnMetaArray) {
			final StringBuilder sb = new StringBuilder();
			
			// カラム名をセット
			sb.append(columnMeta.columnName);
			
			// カラムの型を決定する。サポートしてない型は TEXT 型（Serializableの場合は BLOB 型）となる
			Type type = columnMeta.propertyInfo.getReadGenericType();
			final String databaseType = convertJavaTypeToDatabaseType(type);
			sb.append(" ").append(databaseType);
			
			
			// カラムが主キーカラムである場合
			if (columnMeta.isPrimaryKey) {
				// 複合主キーの場合は、カラム名を控えておき末尾でまとめて PRIMARY KEY 句を作成する
				if (isMultiPrimaryKey) {
					primaryKeySQLList.add(columnMeta.columnName);
				} else {
					// With a single key, PRIMARY KEY goes inline, which is where AUTOINCREMENT
					// must follow it.
					sb.append(" PRIMARY KEY");
				}
			}
			
			// カラムが自動採番カラムである場合
			if (columnMeta.isAutoIncrement) {
				// 主キーカラムでない場合は例外を返す
				if (!columnMeta.isPrimaryKey) {
					throw new IllegalArgumentException("主キーカラム以外には自動採番の設定はできません。class=" + clazz.getName());
				}
				
				// 主キーが複数存在する場合には、このカラムが自動採番である
				// ことを許容しない
				if (isMultiPrimaryKey) {
					throw new IllegalArgumentException("主キーカラムが複数存在する場合には自動採番の設定はできません。class=" + clazz.getName());
				}
				
				// INTEGER型以外の場合は例外を返す
				if ("INTEGER".equals(databaseType)) {
					sb.append(" AUTOINCREMENT");
				} else {
					throw new IllegalArgumentException("INTEGER型以外のカラムには自動採番の設定はできません。class=" + clazz.getName());
				}
			}
			
			
			// Notnullカラムである場合は、Notnull設定を行う
			if (columnMeta.isNotNull) {
				sb.append(" NOT NULL");
			}
			
			columnSQLList.add(sb.toString());
		}
		
		// 各カラムのテーブル作成文字列をすべて結合
		final String columnSQL = combineStringCollection(columnSQLList, ", ");
		
		// 主キーカラムが複数存在する場合は複合主キーの定義文字列を作成する
		String primaryKeySQL = "";
		if (isMultiPrimaryKey) {
			// For example, keys a and b give ", PRIMARY KEY(a, b)", which is appended after the
			// last column definition.
			primaryKeySQL = ", PRIMARY KEY(" + 
					combineStringCollection(primaryKeySQLList, ", ") + ")";
		}
		
		// テーブルを作成するSQL文字列を生成して返す
		return "CREATE TABLE IF NOT EXISTS " + tableName + "(" + columnSQL + primaryKeySQL + ")";
	}
	
	/**
	 * 指定されたEntityクラスに対応するテーブルを削除するSQLを生成して返します。
	 * 
	 * @param clazz Entityクラス
	 * @return 指定されたEntityクラスに対応するテーブルを削除するSQL
	 */
	public static String createDropTableSQL(final Class clazz) {
		// Entityクラスのメタ情報を取得する
		final EntityMeta entityMeta = getEntityMeta(clazz);
		
		// テーブル名を取得
		final String tableName = entityMeta.getTableName();
		
		// SQL文字列を生成して返す
		return "DROP TABLE IF EXISTS " + tableName;
	}
	
	
	// ------------------------------------------------------
	// --- 読み込み用のSQL
	// ------------------------------------------------------
	
	/**
	 * 指定されたEntityクラスに対応するテーブルから全レコードを取得する
	 * SQL文字列を生成して返します。
	 * 
	 * @param clazz Entityクラス
	 * @return 指定されたEntityクラスに対応するテーブルから全レコードを取得するSQL
	 */
	public static String createSelectAllSQL(final Class clazz) {
		// Entityクラスのメタ情報を取得する
		final EntityMeta entityMeta = getEntityMeta(clazz);
		
		// テーブル名を取得
		final String tableName = entityMeta.getTableName();
		
		// SQL文字列を生成して返す
		return "SELECT * FROM " + tableName;
	}
	
	/**
	 * 指定されたEntity（クラス）に対応するテーブルから件数を取得するための
	 * SQLの要素を組み立て、返却します。WHERE句が含まれない場合は、
	 * テーブル内の全レコード件数を取得することができます。
	 * 
	 * @param clazz Entityクラス
	 * @return 指定されたEntity（クラス）に対応するテーブルから件数を取得することができるSQL
	 */
	public static String createCountAllSQL(final Class clazz) {
		// Entityクラスのメタ情報を取得する
		final EntityMeta entityMeta = getEntityMeta(clazz);
		
		// テーブル名を取得
		final String tableName = entityMeta.getTableName();
		
		// SQL文字列を生成して返す
		return "SELECT count(1) FROM " + tableName;
	}
	
	/**
	 * 指定されたEntityに対応するテーブルの主キーを検索条件とする
	 * 一件のレコードを取得するSQL文字列を生成して返します。
	 * 主キーとなるカラムが存在しないEntityに対しては
	 * 当然ことながらSQL文字列を生成することはできず、ゆえに例外が発行されます。
	 * 
	 * @param clazz Entityクラス
	 * @return 指定されたEntityクラスに対応するテーブルから主キーで一件のレコードを取得するSQL
	 * @throws IllegalArgumentException 指定されたクラスの主キーカラムが
	 * 存在しない場合
	 */
	public static String createSelectByPrimaryKeySQL(final Class clazz) throws IllegalArgumentException {
		// An empty string is this helper's signal that the entity has no primary key.
		final String primaryKeyWhereParts = createPrimaryKeyWhereParts(clazz);
		
		if ("".equals(primaryKeyWhereParts)) {
			throw new IllegalArgumentException("主キーカラムが存在しないEntityです。class=" + clazz.getName());
		}
		
		// For example, "SELECT * FROM Foo WHERE id = ? ". Callers bind the key values in
		// primary-key property order.
		return createSelectAllSQL(clazz) + primaryKeyWhereParts;
	}
	
	
	// ------------------------------------------------------
	// --- 作成用のSQL
	// ------------------------------------------------------
	
	/**
	 * 指定されたEntityに対応するテーブルに対するINSERT文字列を生成して返します。
	 * 永続化対象となるカラムが存在しないEntityに対しては
	 * 当然ことながらSQL文字列を生成することはできず、ゆえに例外が発行されます。
	 * 
	 * @param clazz Entityクラス
	 * @return 指定されたEntityクラスに対応するテーブルに対するINSERT文字列
	 * @throws IllegalArgumentException 指定されたクラスの永続化カラムが
	 * 存在しない場合
	 */
	public static String createInsertSQL(final Class clazz) {
		// Entityクラスのメタ情報を取得する
		final EntityMeta entityMeta = getEntityMeta(clazz);
		
		// *** NOTE ***
		// 永続化カラムが無いEntityクラスは当メソッドでサポートしない
		// *** NOTE ***
		final ColumnMeta[] columnMetaArray = entityMeta.getPersistentColumnMetaArray();
		// The "?" placeholders follow persistent column order, so values must be bound in that
		// same order.
		if (columnMetaArray.length == 0) {
			throw new IllegalArgumentException("永続化対象のカラムが存在しないEntityです。class=" + clazz.getName());
		}
		
		// テーブル名を取得
		final String tableName = entityMeta.getTableName();
		
		// カラム名とバインド変数のリストを作成
		final List<String> columnSQLList = new ArrayList<String>(columnMetaArray.length);
		final List<String> valuesSQLList = new ArrayList<String>();

		// 各カラムのSQL文字列を作成する
		for (ColumnMeta columnMeta : columnMetaArray) {
			columnSQLList.add(columnMeta.columnName);
			valuesSQLList.add("?"); // バインド変数を作成
		}
		
		// VALUES/カラムのSQLをそれぞれ結合
		final String columnSQL = combineStringCollection(columnSQLList, ", ");
		final String valuesSQL = combineStringCollection(valuesSQLList, ", ");
		
		// 全体のSQLを組み立てて返す
		return "INSERT INTO " + tableName + "(" + columnSQL + ") VALUES(" + valuesSQL + ")";
	}
	
	
	// ------------------------------------------------------
	// --- 更新用のSQL
	// ------------------------------------------------------	
	
	/**
	 * 指定されたEntityに対応するテーブルに対する主キーを条件とする
	 * UPDATE文字列を生成して返します。
	 * 主キーとなるカラムが存在しないEntityに対しては
	 * 当然ことながらSQL文字列を生成することはできず、ゆえに例外が発行されます。
	 * 
	 * @param clazz Entityクラス
	 * @return 指定されたEntityクラスに対応するテーブルに対するUPDATE文字列
	 * @throws IllegalArgumentException 指定されたクラスの主キーカラムが
	 * 存在しない場合
	 */
	public static String createUpdateByPrimaryKeySQL(final Class clazz) throws IllegalArgumentException {
		// The key check runs first, so an entity without keys fails with that message before the
		// SET clause is considered.
		final String primaryKeyWhereParts = createPrimaryKeyWhereParts(clazz);
		
		if ("".equals(primaryKeyWhereParts)) {
			throw new IllegalArgumentException("主キーカラムが存在しないEntityです。class=" + clazz.getName());
		}
		
		final EntityMeta entityMeta = getEntityMeta(clazz);
		final ColumnMeta[] columnMetaList = entityMeta.getPersistentColumnMetaArray();
		final String tableName = entityMeta.getTableName();
		
		// --- SET句を作成します ---
		final List<String> columnSQLList = new ArrayList<String>(columnMetaList.length);
		
		for (ColumnMeta columnMeta : columnMetaList) {
			// Key columns are left out of SET. Values are bound in the order of the SET columns
			// first, then the keys, for example "UPDATE Foo SET name = ? WHERE id = ? ".
			if (!columnMeta.isPrimaryKey) {
				columnSQLList.add(columnMeta.columnName + " = ?");
			}
		}
		
		// An entity whose only persistent columns are keys has nothing to update, so it is
		// rejected.
		if (columnSQLList.isEmpty()) {
			throw new IllegalArgumentException("主キー以外に永続化対象のカラムが存在しないEntityです。class=" + clazz.getName());
		}
		
		final String columnSQL = combineStringCollection(columnSQLList, ", ");
		
		// --- UPDATE文を作成 ---
		return "UPDATE " + tableName + " SET " + columnSQL + primaryKeyWhereParts;
	}
	
	
	// ------------------------------------------------------
	// --- 削除用のSQL
	// ------------------------------------------------------	
	
	/**
	 * 指定されたEntityクラスに対応するテーブルの全レコードを削除する
	 * SQL文字列を生成して返します。
	 * 
	 * @param clazz Entityクラス
	 * @return 指定されたEntityクラスに対応するテーブルの全レコードを削除するSQL
	 */
	public static String createDeleteAllSQL(final Class clazz) {
		// Entityクラスのメタ情報を取得する
		final EntityMeta entityMeta = getEntityMeta(clazz);
		
		// テーブル名を取得
		final String tableName = entityMeta.getTableName();
		
		// SQL文字列を生成して返す
		return "DELETE FROM " + tableName;
	}
	
	/**
	 * 指定されたEntityに対応するテーブルの主キーを検索条件とする
	 * 一件のレコードを削除するSQL文字列を生成して返します。
	 * 主キーとなるカラムが存在しないEntityに対しては
	 * 当然ことながらSQL文字列を生成することはできず、ゆえに例外が発行されます。
	 * 
	 * @param clazz Entityクラス
	 * @return 指定されたEntityクラスに対応するテーブルから主キーで一件のレコードを削除するSQL
	 * @throws IllegalArgumentException 指定されたクラスの主キーカラムが
	 * 存在しない場合
	 */
	public static String createDeleteByPrimaryKeySQL(final Class clazz) throws IllegalArgumentException {
		final String primaryKeyWhereParts = createPrimaryKeyWhereParts(clazz);
		
		if ("".equals(primaryKeyWhereParts)) {
			throw new IllegalArgumentException("主キーカラムが存在しないEntityです。class=" + clazz.getName());
		}
		
		// This reuses the unconditional DELETE and appends the WHERE clause. The emptiness check
		// above keeps it from deleting every row.
		return createDeleteAllSQL(clazz) + primaryKeyWhereParts;
	}
	
	
	// ------------------------------------------------------
	// --- その他のユーティリティ系メソッド
	// ------------------------------------------------------
	
	/**
	 * 指定されたEntityに対応するテーブルの主キーを検索条件とするWHERE句を生成して
	 * 返します。
	 * @param clazz Entityクラス
	 * @return 指定されたEntityクラスにWHERE句の文字列（主キーカラムを元にしたもの）
	 */
	public static String createPrimaryKeyWhereParts(final Class clazz) {
		String result;
		
		final EntityMeta entityMeta = getEntityMeta(clazz);
		
		if (!entityMeta.isExistPrimaryKeyColumn()) {
			if (log.isDebugEnabled()) {
				log.debug("主キーカラムが存在しないEntityです。class=" + clazz.getName());
			}
			
			// 主キーカラムが存在しない場合は空文字列を返す
			result = "";
		} else {
			// WHERE句を生成（主キー情報のみ利用）
			final String[] propertyNames = entityMeta.getPrimaryKeyPropertyNames();
			final List<String> list = new ArrayList<String>(propertyNames.length);
			for (String propertyName : propertyNames) {
				// This assumes every name in the primary-key list was also registered by property,
				// which addColumnMeta guarantees.
				final String columnName = entityMeta.getColumnMetaByPropertyName(propertyName).columnName;
				// The trailing space in each part lets the "AND " delimiter join cleanly, for
				// example " WHERE a = ? AND b = ? ".
				list.add(columnName + " = ? ");
			}
			result = " WHERE " + combineStringCollection(list, "AND ");
		}
		
		return result;
	}
	
	/**
	 * 指定されたEntityのEntityMetaを返します。
	 * 
	 * @param clazz Entityクラス
	 * @return 指定されたEntityのEntityMeta
	 */
	private static EntityMeta getEntityMeta(final Class clazz) {
		return EntityManager.getEntityMeta(clazz);
	}
	
	/**
	 * 指定された文字列を第二引数で指定された文字列を間に介在させて
	 * 結合して返します。
	 * 
	 * @param strCollection 結合対象の文字列群
	 * @param delimiter 文字列間に介在させる文字列
	 * @return 結合した文字列
	 */
	private static String combineStringCollection(final Collection<String> strCollection, final String delimiter) {
		// 文字列を結合する
		final StringBuilder sb = new StringBuilder();
		// The delimiter goes only between elements. An empty collection gives "", and a single
		// element gives that element unchanged.
		boolean firstFlag = true;
		
		for (String str : strCollection) {
			if (firstFlag) {
				firstFlag = false;
			} else {
				sb.append(delimiter);
			}
			
			sb.append(str);
		}
		
		return sb.toString();
	}
	
	/**
	 * JavaのクラスをAndroidのデータベース型に変換します。
	 * 
	 * @param type 変換対処のJavaクラス
	 * @return データベースの型
	 */
	private static String convertJavaTypeToDatabaseType(final Type type) {
		final String result;
		
		// Only the exact types listed below are matched, so any other numeric type falls through
		// to the interface check.
		if (type.equals(String.class)) {
			// 文字列型はTEXT扱い
			result = "TEXT";
		} else if (type.equals(Integer.class) || type.equals(int.class) ||
				type.equals(Long.class) || type.equals(long.class) ||
				type.equals(Short.class) || type.equals(short.class) ||
				type.equals(Byte.class) || type.equals(byte.class) ||
				// bool/boolごときはINTEGER扱い
				type.equals(Boolean.class) || type.equals(boolean.class) ||
				// Date型はINTEGER扱い
				type.equals(Date.class)) {
			result = "INTEGER";
		} else if (type.equals(Float.class) || type.equals(float.class) ||
				type.equals(Double.class) || type.equals(double.class)) {
			// 浮動小数点数型はREAL扱い
			result = "REAL";
		} else if (type.equals(byte[].class)) {
			// byte配列はBLOB扱い
			result = "BLOB";
		} else {
			// それ以外の場合は
			// - Serializable
			// を実装しているもの(スーパークラス経由も含む)はBLOB
			// - その他はTEXT
			// として処理する。
			
			if (type instanceof Class) {
				final Class clazz = (Class) type;
				// Serializable counts whether the class declares it or gets it through a
				// superclass or another interface, as StatementUtil binds any Serializable value
				// as a blob.
				// シリアライズ可能であれば、BLOBとして処理する
				if (Serializable.class.isAssignableFrom(clazz)) {
					return "BLOB";
				}
			}
			
			// それ以外の場合はTEXTとして処理する
			result = "TEXT";
		}
		
		return result;
	}
}
