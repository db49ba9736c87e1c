/*
 * Turns rows of an Android Cursor into entity objects. readAllRecordAsEntityList moves through the
 * rows. readOneRecordAsEntity creates one entity per row and matches each result column by name to
 * the entity's column metadata. getObject converts a column value to the declared type of the
 * property, and result columns that have no metadata are skipped.
 */
package jp.melvoza.kiiteyo.android.database;

import android.database.Cursor;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.melvoza.kiiteyo.android.util.SerializationUtils;

/**
 * Cursorのユーティリティクラス
 */
public class CursorUtil {

	private CursorUtil() {
	}

	/**
	 * 値を取り出す
	 * 
	 * @param cursor
	 * @param columnIndex
	 * @param type
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static Object getObject(Cursor cursor, int columnIndex, Type type) throws IllegalArgumentException {

		Object value;

		// SQL NULL is checked before any type branch, so it yields null for every type, primitives
		// included.
		if (cursor.isNull(columnIndex) == true) {
			value = null;
		} else if (type.equals(String.class) == true) {
			value = cursor.getString(columnIndex);
		} else if (type.equals(Integer.class) == true || type.equals(int.class) == true) {
			value = cursor.getInt(columnIndex);
		} else if (type.equals(Long.class) == true || type.equals(long.class) == true) {
			value = cursor.getLong(columnIndex);
		} else if (type.equals(Short.class) == true || type.equals(short.class) == true) {
			value = cursor.getShort(columnIndex);
		} else if (type.equals(Byte.class) == true || type.equals(byte.class) == true) {
			// Cursor has no byte getter, so the int is narrowed: a stored 300 becomes 44, because
			// only the low eight bits are kept.
			value = (byte) cursor.getInt(columnIndex);
		} else if (type.equals(Float.class) == true || type.equals(float.class) == true) {
			value = cursor.getFloat(columnIndex);
		} else if (type.equals(Double.class) == true || type.equals(double.class) == true) {
			value = cursor.getDouble(columnIndex);
		} else if (type.equals(Boolean.class) == true || type.equals(boolean.class) == true) {
			value = getBoolean(cursor, columnIndex);
		} else if (type.equals(Date.class) == true) {
			// The column holds epoch milliseconds, which are read as a long.
			value = getDate(cursor, columnIndex);
		} else if (type.equals(byte[].class) == true) {
			value = cursor.getBlob(columnIndex);
		} else if (type instanceof Class<?>) {
			Class<?> clazz = (Class<?>) type;

			// Serializableを実装していたら(スーパークラス経由も含む)オブジェクトに戻す
			if (Serializable.class.isAssignableFrom(clazz) == true) {
				try {
					// The value must be a blob holding the serialized form of the object; any
					// failure to read or restore it is rethrown unchecked.
					byte[] bytes = cursor.getBlob(columnIndex);
					return SerializationUtils.deserialize(bytes);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			// Classes that do not implement Serializable are rejected.
			throw new IllegalArgumentException("対応していない型が指定されました");
		} else {
			throw new IllegalArgumentException("対応していない型が指定されました");
		}

		return value;
	}

	/**
	 * Booleanを取得します。
	 * 
	 * @param cursor
	 * @param columnIndex
	 * @return
	 */
	public static boolean getBoolean(Cursor cursor, int columnIndex) {

		int value = cursor.getInt(columnIndex);

		// Only 0 is false; any other integer, such as 2 or -1, gives true.
		return (value == 0) ? false : true;
	}

	/**
	 * 日付を取得します。
	 * 
	 * @param cursor
	 * @param columnIndex
	 * @return
	 */
	public static Date getDate(Cursor cursor, int columnIndex) {

		// The string read is used only as a null test; a non-null value is then read again as
		// milliseconds.
		return (cursor.getString(columnIndex) == null) ? null : new Date(cursor.getLong(columnIndex));
	}

	/**
	 * Cursorを1レコード分、Entityに読み込む
	 * 
	 * @param cursor
	 * @param clazz
	 * @return
	 */
	public static <T> T readOneRecordAsEntity(Cursor cursor, Class<T> clazz) {

		EntityMeta meta = EntityManager.getEntityMeta(clazz);

		String[] columnNames = cursor.getColumnNames();

		try {
			// The entity class needs an accessible no-argument constructor; reflection failures
			// are wrapped in the RuntimeException below.
			T entity = clazz.newInstance();

			// The index i serves both as the column's position for reading and as the index into
			// columnNames, because getColumnNames follows the order of the result columns.
			for (int i = 0; i < columnNames.length; i++) {

				/** カラムのメタデータを取得 */
				ColumnMeta columnMeta = meta.getColumnMetaByColumnName(columnNames[i]);

				// Columns with no matching metadata, such as computed aliases, are ignored, and
				// their properties keep the values set by the constructor.
				if (columnMeta != null) {

					/** フィールドを取得 */
					Object value = getObject(cursor, i, columnMeta.propertyInfo.getReadGenericType());

					/** プロパティに値をセット */
					columnMeta.propertyInfo.set(entity, value);
				}
			}
			return entity;
		} catch (Exception e) {
			// The original exception is attached as the cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Cursorを全件、Entityに読み込む
	 * 
	 * @param cursor
	 * @param clazz
	 * @return
	 */
	public static <T> List<T> readAllRecordAsEntityList(Cursor cursor, Class<T> clazz) {

		List<T> resultList;

		int resultCount = cursor.getCount();
		// An empty result returns the shared immutable empty list, so callers must not add to the
		// returned list.
		if (resultCount == 0) {
			resultList = Collections.emptyList();
		} else {
			// The loop runs exactly getCount() times from the first row, so it does not depend on
			// the cursor's starting position. The cursor ends up past the last row.
			cursor.moveToFirst();

			resultList = new ArrayList<T>(resultCount);

			for (int i = 0; i < resultCount; i++) {

				T entity = readOneRecordAsEntity(cursor, clazz);

				resultList.add(entity);

				cursor.moveToNext();
			}
		}

		return resultList;
	}

}
