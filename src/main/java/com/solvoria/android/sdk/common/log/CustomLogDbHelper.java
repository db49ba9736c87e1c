/*
 * Opens the SQLite database that holds stored custom logs and creates the JsonDao table when the
 * database is first created.
 */
package com.solvoria.android.sdk.common.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CustomLogDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "SolvoriaCustomLog.db";
    private static final int DB_VERSION = 1;
    private static CustomLogDbHelper instance = null;

    public static final String TAG = CustomLogDbHelper.class.getSimpleName();

    /**
     * This is a synchronized lazy singleton, so concurrent first calls still build only one
     * helper. Only the application context is kept, so a passed Activity is not held by the static
     * field.
     */
    public static synchronized CustomLogDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CustomLogDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private CustomLogDbHelper(Context context) {
        super(
                context,
                DB_NAME,
                null,
                DB_VERSION
        );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(JsonDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
