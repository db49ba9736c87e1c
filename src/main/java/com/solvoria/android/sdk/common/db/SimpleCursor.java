/*
 * Reads values from the cursor's current row by column name. An unknown name throws
 * IllegalArgumentException from getColumnIndexOrThrow.
 */
package com.solvoria.android.sdk.common.db;

import android.database.Cursor;

/**
 * 列名で値を読むCursorのラッパー
 */
public class SimpleCursor {

	private final Cursor mCursor;

	public SimpleCursor(Cursor cursor) {
		mCursor = cursor;
	}

	public long getLong(String column) {
		return mCursor.getLong(mCursor.getColumnIndexOrThrow(column));
	}

	public String getString(String column) {
		return mCursor.getString(mCursor.getColumnIndexOrThrow(column));
	}
}
