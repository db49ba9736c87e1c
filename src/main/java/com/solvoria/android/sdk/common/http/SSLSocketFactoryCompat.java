/*
 * Hands out the Apache HTTP library's default SSL socket factory and has a logger for exceptions
 * that only writes in debug mode.
 */
package com.solvoria.android.sdk.common.http;

import android.util.Log;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * org.apache.http.conn.ssl.SSLSocketFactoryを返す<br>
 * 
 * 
 */
class SSLSocketFactoryCompat {

	private final static boolean SKIP_SSL = false;

	private static final String TAG = SSLSocketFactoryCompat.class.getSimpleName();
	
	private static final boolean DEBUG = HttpConfig.IS_DEBUG;

	public static final SSLSocketFactory getSocketFactory() {
		return SSLSocketFactory.getSocketFactory();
	}

	private static void logE(Exception e) {
		if (DEBUG) {
			// Logs the message only when HttpConfig.IS_DEBUG is true.
			Log.d(TAG, e.getMessage());
		}
	}
}
