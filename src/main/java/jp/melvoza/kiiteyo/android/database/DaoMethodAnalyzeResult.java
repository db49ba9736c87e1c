/*
 * Mutable holder for the analysis of one DAO method: its return class and type, the entity class,
 * the SQL and its kind, the argument names, the replacement parameters and any exception. Every
 * field starts as null, except sqlType, which starts as SQL_TYPE_UPDATE.
 */
package jp.melvoza.kiiteyo.android.database;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 
 * DAOのメソッド解析結果クラス ※プロキシ内で各メソッドを解析した結果を保持します。
 */
class DaoMethodAnalyzeResult implements Serializable {

	/**
	 * A fixed serial version is used for the stream instead of one computed from the class.
	 */
	private static final long serialVersionUID = 1L;

	/** SQL種別（SELECT) */
	public static final int SQL_TYPE_SELECT = 1;

	/** SQL種別（COUNT） */
	public static final int SQL_TYPE_COUNT = 2;

	/** SQL種別（UPDATE） */
	public static final int SQL_TYPE_UPDATE = 3;

	/** メソッドの戻り値のクラス */
	public Class<?> returnClass = null;

	/** メソッドの戻り値の型 */
	public Type returnType = null;

	/** 実際の結果型 */
	public Class<?> entityClass = null;

	/** 実行するSQLのタイプ */
	public int sqlType = SQL_TYPE_UPDATE;

	/** 実行時に使うフィールド名一覧 */
	public String[] argumentNames = null;

	/** 実行するSQL */
	public String sql = null;

	/** SQL中の置き換え対象一覧文字列 */
	public String[] replaceParameters = null;

	/** 発生した例外 */
	public Throwable exception = null;
}
