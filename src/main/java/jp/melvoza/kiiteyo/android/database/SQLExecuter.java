package jp.melvoza.kiiteyo.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.melvoza.kiiteyo.android.util.Logger;

/**
 * SQLExecuterオブジェクトです．
 */
public class SQLExecuter {

    /**
     * Logger object
     */
    private static final Logger log = new Logger(SQLExecuter.class);

    /**
     * 隠蔽化
     */
    private SQLExecuter() {
    }

    /**
     * 
     * DDL用のSQLの実行
     * 
     * @param db
     *            データベース
     * @param ddl
     *            2つ以上の文を実行可能なDDL用SQL
     */
    public static void executeDDL(SQLiteDatabase db, String ddl) {
        // Statements run one by one with no transaction here, so a failure partway leaves the
        // earlier statements applied.
        List<String> sqlList = SQLCreator.splitMultiSQL(ddl);
        for (String sql : sqlList) {
            if (log.isDebugEnabled()) {
                log.debug("実行するDDL用のSQL:" + sql);
            }
            db.execSQL(sql);
        }
    }

    /**
     * 
     * 初期データ登録用のSQLの実行
     * 
     * @param db
     *            データベース
     * @param initData
     *            初期データ挿入用SQL
     */
    public static void executeInitializeDML(SQLiteDatabase db, String initData) {
        List<String> sqlList = SQLCreator.splitMultiSQL(initData);
        // If the caller already has a transaction open, this method joins it and leaves commit or
        // rollback to the caller; otherwise it owns the transaction and commits only when every
        // statement ran without throwing.
        boolean isTransaction = db.inTransaction();
        if (!isTransaction) {
            db.beginTransaction();
        }
        try {
            for (String sql : sqlList) {
                if (log.isDebugEnabled()) {
                    log.debug("実行する初期データ登録用のSQL:" + sql);
                }
                db.execSQL(sql);
            }
            if (!isTransaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            // Only the transaction begun here is ended; ending a caller's transaction would
            // unbalance its begin and end calls.
            if (!isTransaction) {
                db.endTransaction();
            }
        }
    }

    /**
     * SQLに対してプレースホルダの変換を実施する．
     * 
     * @param params プレースホルダに埋め込むパラメータ群
     * @return プレースホルダ変換後
     */
    public static String[] convertToSelectionArgs(Object[] params) {
        String[] selectionArgs = null;
        // A null or empty params array yields null, which rawQuery takes as having no arguments; a
        // null element stays null in the array.
        if (params != null && params.length != 0) {
            selectionArgs = new String[params.length];
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null) {
                    selectionArgs[i] = null;
                } else if (params[i] instanceof String) {
                    selectionArgs[i] = (String) params[i];
                } else if (params[i] instanceof Date) {
                    // A Date becomes its epoch milliseconds as text, e.g. 1000 ms after the epoch
                    // gives "1000", matching the integer that StatementUtil binds for a Date so
                    // comparisons line up.
                    selectionArgs[i] = String.valueOf(((Date) params[i]).getTime());
                } else if (params[i] instanceof Boolean) {
                    // A Boolean becomes "1" or "0", the integers that StatementUtil binds for it.
                    selectionArgs[i] = ((Boolean) params[i]) ? "1" : "0";
                } else {
                    // Numbers fall through to toString.
                    selectionArgs[i] = params[i].toString();
                }
            }
        }
        return selectionArgs;
    }

    /**
     * オブジェクトをラッチする．リスト検索．
     * 
     * @param db データベース
     * @param sql SQL
     * @param params プレースホルダに埋め込むパラメータ群
     * @param cls エンティティクラス
     * @return オブジェクトリスト
     */
    public static <T> List<T> selectList(SQLiteDatabase db, String sql, Object[] params,
            Class<T> cls) {
        if (log.isDebugEnabled()) {
            log.debug("selectList()の引数で指定されたSQL:" + sql);
        }
        String[] selectionArgs = convertToSelectionArgs(params);
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            return CursorUtil.readAllRecordAsEntityList(cursor, cls);
        } finally {
            cursor.close();
        }
    }

    /**
     * オブジェクトをラッチする．リスト検索．
     * 
     * @param dbHelper データベースヘルパオブジェクト
     * @param sql SQL
     * @param params プレースホルダに埋め込むパラメータ群
     * @param cls エンティティクラス
     * @return オブジェクトリスト
     */
    public static <T> List<T> selectList(SQLiteOpenHelper dbHelper, String sql, Object[] params,
            Class<T> cls) {
        // The lock is the helper's Class object, so every helper instance of that class shares one
        // lock, and each call opens and closes the database inside it. A caller holding a database
        // from the same helper outside this lock can see it closed underneath.
        synchronized (dbHelper.getClass()) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                return selectList(db, sql, params, cls);
            } finally {
                db.close();
            }
        }
    }

    /**
     * 単一列のみラッチする．リスト検索．
     * 
     * @param db データベース
     * @param sql SQL
     * @param params プレースホルダに埋め込むパラメータ群
     * @param cls WrapperClass
     * @return オブジェクトリスト
     */
    public static <T> List<T> selectSingleColumnList(SQLiteDatabase db, String sql,
            Object[] params, Class<T> cls) {
        if (log.isDebugEnabled()) {
            log.debug("selectSingleColumnList()の引数で指定されたSQL:" + sql);
        }
        String[] selectionArgs = convertToSelectionArgs(params);
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            int count = cursor.getCount();
            if (count == 0) {
                return Collections.emptyList();
            }

            // The loop runs exactly getCount times, so it never reads past the last row; only
            // column 0 is read.
            cursor.moveToFirst();
            List<T> ret = new ArrayList<T>(count);
            for (int i = 0; i < count; i++) {
                ret.add((T) CursorUtil.getObject(cursor, 0, cls));
                cursor.moveToNext();
            }
            return ret;
        } finally {
            cursor.close();
        }
    }

    /**
     * 単一列のみラッチする．リスト検索．
     * 
     * @param dbHelper データベースヘルパオブジェクト
     * @param sql SQL
     * @param params プレースホルダに埋め込むパラメータ群
     * @param cls WrapperClass
     * @return オブジェクトリスト
     */
    public static <T> List<T> selectSingleColumnList(SQLiteOpenHelper dbHelper, String sql,
            Object[] params, Class<T> cls) {
        synchronized (dbHelper.getClass()) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                return selectSingleColumnList(db, sql, params, cls);
            } finally {
                db.close();
            }
        }
    }

    /**
     * オブジェクトをラッチする．1件単位での検索．
     * 
     * @param db データベース
     * @param sql SQL
     * @param params プレースホルダに埋め込むパラメータ群
     * @param cls エンティティクラス
     * @return オブジェクト
     */
    public static <T> T selectSingle(SQLiteDatabase db, String sql, Object[] params, Class<T> cls) {
        if (log.isDebugEnabled()) {
            log.debug("selectSingle()の引数で指定されたSQL:" + sql);
        }
        String[] selectionArgs = convertToSelectionArgs(params);
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            // No rows gives null, so a null result cannot be told apart from a row holding SQL
            // NULL in selectSingleColumn; extra rows beyond the first are ignored.
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return CursorUtil.readOneRecordAsEntity(cursor, cls);
        } finally {
            cursor.close();
        }
    }

    /**
     * オブジェクトをラッチする．1件単位での検索．
     * 
     * @param dbHelper データベースヘルパオブジェクト
     * @param sql SQL
     * @param params プレースホルダに埋め込むパラメータ群
     * @param cls エンティティクラス
     * @return オブジェクト
     */
    public static <T> T selectSingle(SQLiteOpenHelper dbHelper, String sql, Object[] params,
            Class<T> cls) {
        synchronized (dbHelper.getClass()) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                return selectSingle(db, sql, params, cls);
            } finally {
                db.close();
            }
        }
    }

    /**
     * 単一カラムにアクセス 1件単位での検索．
     * 
     * @param db データベース
     * @param sql SQL
     * @param params プレースホルダに埋め込むパラメータ群
     * @param cls エンティティクラス
     * @return オブジェクト
     */
    public static <T> T selectSingleColumn(SQLiteDatabase db, String sql, Object[] params,
            Class<T> cls) {
        if (log.isDebugEnabled()) {
            log.debug("selectSingleColumn()の引数で指定されたSQL:" + sql);
        }
        String[] selectionArgs = convertToSelectionArgs(params);
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return (T) CursorUtil.getObject(cursor, 0, cls);
        } finally {
            cursor.close();
        }
    }

    /**
     * 単一カラムに対してラッチ．1件単位での検索．
     * 
     * @param dbHelper データベースヘルパーオブジェクト
     * @param sql SQL
     * @param params プレースホルダに埋め込むパラメータ群
     * @param cls エンティティクラス
     * @return オブジェクト
     */
    public static <T> T selectSingleColumn(SQLiteOpenHelper dbHelper, String sql, Object[] params,
            Class<T> cls) {
        synchronized (dbHelper.getClass()) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                return selectSingleColumn(db, sql, params, cls);
            } finally {
                db.close();
            }
        }
    }

    /**
     * 件数を算出する．
     * 
     * @param db データベース
     * @param sql SQL
     * @param params プレースホルダに埋め込むパラメータ群
     * @return 検索件数
     */
    public static long count(SQLiteDatabase db, String sql, Object[] params) {
        if (log.isDebugEnabled()) {
            log.debug("count()の引数で指定されたSQL:" + sql);
        }
        String[] selectionArgs = convertToSelectionArgs(params);
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            // An empty result counts as 0; otherwise only column 0 of the first row is read, so
            // the SQL must put the count first.
            if (cursor.getCount() == 0) {
                return 0;
            }
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * @param dbHelper データベースヘルパオブジェクト
     * @param sql SQL
     * @param params プレースホルダに埋め込むパラメータ群
     * @return 検索件数
     */
    public static long count(SQLiteOpenHelper dbHelper, String sql, Object[] params) {
        synchronized (dbHelper.getClass()) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            try {
                return count(db, sql, params);
            } finally {
                db.close();
            }
        }
    }

    /**
     * UPDATEを実行する．INSERTやDELATEも同様．
     * 
     * @param db データベース
     * @param sql SQL
     * @param params プレースホルダに埋め込むパラメータ群
     */
    public static void executeUpdate(SQLiteDatabase db, String sql, Object[] params) {
        if (log.isDebugEnabled()) {
            log.debug("executeUpdate()の引数で指定されたSQL:" + sql);
        }
        SQLiteStatement stmt = db.compileStatement(sql);
        try {
            StatementUtil.bindObjectArray(stmt, params);
            stmt.execute();
        } finally {
            stmt.close();
        }
    }

    /**
     * UPDATEを実行する．INSERTやDELATEも同様．
     * 
     * @param dbHelper データベースヘルパオブジェクト
     * @param sql SQL
     * @param params プレースホルダに埋め込むパラメータ群
     */
    public static void executeUpdate(SQLiteOpenHelper dbHelper, String sql, Object[] params) {
        synchronized (dbHelper.getClass()) {
            // The whole update runs in its own transaction and the database is closed afterwards,
            // so it cannot join a caller's transaction.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                try {
                    executeUpdate(db, sql, params);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                db.close();
            }
        }
    }

    /**
     * UPDATEを実行する．INSERTやDELATEも同様．
     * 
     * @param db データーベース
     * @param sql SQL
     * @param entity エンティティクラス
     * @param props プレースホルダに埋め込むパラメータ群
     */
    public static void executeUpdateByEntity(SQLiteDatabase db, String sql, Object entity,
            String[] props) {
        Object[] params = EntityManager.getPropertyValues(entity, props);
        executeUpdate(db, sql, params);
    }

    /**
     * UPDATEを実行する．INSERTやDELATEも同様．
     * 
     * @param dbHelper SQLiteOpenHelperオブジェクト
     * @param sql SQL
     * @param entity エンティティクラス
     * @param props プレースホルダに埋め込むパラメータ群
     */
    public static void executeUpdateByEntity(SQLiteOpenHelper dbHelper, String sql, Object entity,
            String[] props) {
        Object[] params = EntityManager.getPropertyValues(entity, props);
        executeUpdate(dbHelper, sql, params);
    }

    /**
     * UPDATEを実行する．INSERTやDELATEも同様．
     * 
     * @param db SQLiteDatabaseオブジェクト
     * @param sql SQL
     * @param entityList エンティティクラス
     * @param props プレースホルダに埋め込むパラメータ群
     */
    public static void executeUpdateByEntityList(SQLiteDatabase db, String sql,
            List<?> entityList, String[] props) {
        // Each entity runs as a separate statement with no transaction of its own; an exception
        // stops the loop and keeps only what the caller's transaction keeps.
        for (Object entity : entityList) {
            executeUpdateByEntity(db, sql, entity, props);
        }
    }

    /**
     * UPDATEを実行する．INSERTやDELATEも同様．
     * 
     * @param dbHelper SQLiteOpenHelperオブジェクト
     * @param sql SQL
     * @param entityList エンティティクラス
     * @param props プレースホルダに埋め込むパラメータ群
     */
    public static void executeUpdateByEntityList(SQLiteOpenHelper dbHelper, String sql,
            List<?> entityList, String[] props) {
        // All entities share one transaction, so one failure rolls back every row of the list.
        synchronized (dbHelper.getClass()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                try {
                    // The statement is compiled again for each entity inside executeUpdate; an
                    // empty list commits an empty transaction.
                    for (Object entity : entityList) {
                        Object[] params = EntityManager.getPropertyValues(entity, props);
                        executeUpdate(db, sql, params);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                db.close();
            }
        }
    }

}
