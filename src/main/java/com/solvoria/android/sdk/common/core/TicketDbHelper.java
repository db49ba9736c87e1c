/*
 * Opens the SQLite database for SSO tickets through one lazily created helper per process. The
 * ticket table is created from TicketDao's SQL on first open.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SSOチケットのデータベース。プロセスで1つです。
 */
class TicketDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "SolvoriaTicket.db";
	private static final int DB_VERSION = 1;
	private static TicketDbHelper instance = null;

	/**
	 * Synchronized, so concurrent first calls create only one helper. The application context is
	 * kept so the static field holds no activity.
	 */
	static synchronized TicketDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new TicketDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	private TicketDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TicketDao.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
