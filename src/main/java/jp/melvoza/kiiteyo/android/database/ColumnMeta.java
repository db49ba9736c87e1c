package jp.melvoza.kiiteyo.android.database;

import java.io.Serializable;

import net.arnx.jsonic.util.PropertyInfo;

/**
 * 
 * カラムのメタデータ管理クラス
 * 
 * DBのカラム名は必ず小文字をセットするようにすること
 *
 */
class ColumnMeta implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/** プロパティ情報 */
	public final PropertyInfo propertyInfo;
	
	/** カラム名 */
	public final String columnName;
	
	/** 主キーかどうか */
	public final boolean isPrimaryKey;

	/** 永続対象かどうか */
	public final boolean isPersistent;

	/** 自動採番するかどうか */
	public final boolean isAutoIncrement;

	/** NOT NULLかどうか */
	public final boolean isNotNull;
	
	/**
	 * コンストラクタ
	 * 
	 * @param propertyInfo プロパティ情報
	 * @param columnName カラム名
	 * @param isPrimaryKey 主キーかどうか
	 * @param isPersistent 永続対象かどうか
	 * @param isAutoIncrement 自動採番するかどうか
	 * @param isNotNull NOT NULLかどうか
	 */
	public ColumnMeta(PropertyInfo propertyInfo, String columnName, boolean isPrimaryKey, boolean isPersistent, boolean isAutoIncrement, boolean isNotNull) {
		
		this.propertyInfo = propertyInfo;
		
		// Column names are stored lower-cased so lookups by cursor column name match regardless of
		// case, e.g. "UserId" becomes "userid".
		this.columnName = columnName.toLowerCase();
		
		this.isPersistent = isPersistent;
		
		// A non-persistent column is never a key, auto-increment or NOT NULL, so those flags are
		// forced to false whatever was passed.
		if (this.isPersistent == true) {
			this.isPrimaryKey = isPrimaryKey;
			this.isAutoIncrement = isAutoIncrement;
			this.isNotNull = isNotNull;
		} else {
			this.isPrimaryKey = false;
			this.isAutoIncrement = false;
			this.isNotNull = false;
		}
	}
}
