/*
 * Binds Java values to the placeholders of a compiled SQLiteStatement, picking the bind call from
 * each value's runtime type. bindObjectArray walks the values in order and hands each one to
 * bindObject, and the list and varargs forms both delegate to it. SQLExecuter.executeUpdate relies
 * on this to bind its params before executing.
 */
package jp.melvoza.kiiteyo.android.database;

import android.database.sqlite.SQLiteStatement;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import jp.melvoza.kiiteyo.android.util.SerializationUtils;

/**
 * STATEMENT に対して引数をBindするためのユーティリティです．
 */
public class StatementUtil {

    /**
     * 隠蔽化
     */
    private StatementUtil() {
    }

    /**
     * ステートメントに引数を埋め込む．
     * 
     * @param stmt ステートメント
     * @param index インデックス
     * @param o オブジェクト
     */
    public static void bindObject(SQLiteStatement stmt, int index, Object o) {
        if (o == null) {
            stmt.bindNull(index);
        } else if (o instanceof String) {
            stmt.bindString(index, (String) o);
        } else if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            // Every integral boxed type widens to a long, so a Byte 5 and a Long 5 are stored
            // identically.
            stmt.bindLong(index, ((Number) o).longValue());
        } else if (o instanceof Float || o instanceof Double) {
            stmt.bindDouble(index, ((Number) o).doubleValue());
        } else if (o instanceof Boolean) {
            // A Boolean is stored as 1 or 0, the same text SQLExecuter.convertToSelectionArgs
            // produces for query arguments.
            if ((Boolean) o) {
                stmt.bindLong(index, 1);
            } else {
                stmt.bindLong(index, 0);
            }
        } else if (o instanceof Date) {
            // A Date is stored as epoch milliseconds from getTime.
            stmt.bindLong(index, ((Date) o).getTime());
        } else if (o instanceof byte[]) {
            stmt.bindBlob(index, (byte[]) o);
        } else if (o instanceof Serializable) {
            byte[] blob = null;
            try {
                // Other Serializable values, including BigDecimal and Character, become serialized
                // blobs rather than numbers or text, and any failure is rethrown unchecked.
                blob = SerializationUtils.serialize((Serializable) o);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            stmt.bindBlob(index, blob);
        } else {
            stmt.bindString(index, o.toString());
        }
    }

    /**
     * Objectの配列からステートメントを作成する．
     * 
     * @param stmt ステートメント
     * @param params パラメータ配列
     */
    public static void bindObjectArray(SQLiteStatement stmt, Object[] params) {
        // A null or empty array binds nothing.
        if (params == null || params.length == 0) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            // SQLite placeholders count from 1, so params[0] goes to index 1.
            bindObject(stmt, i + 1, params[i]);
        }
    }

    /**
     * Objectのリストからステートメントを作成する．
     * 
     * @param stmt ステートメント
     * @param params パラメータ群
     */
    public static void bindObjectList(SQLiteStatement stmt, List<Object> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        bindObjectArray(stmt, params.toArray(new Object[0]));
    }

    /**
     * Objectの配列からステートメントを作成する．
     * 
     * @param stmt ステートメント
     * @param params パラメータ配列
     */
    public static void bindObjects(SQLiteStatement stmt, Object... params) {
        bindObjectArray(stmt, params);
    }

}
