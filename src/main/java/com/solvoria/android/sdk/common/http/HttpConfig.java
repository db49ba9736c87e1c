/*
 * Copies the debug flag and the connection and socket timeouts from Config for the HTTP package;
 * SKIP_SSL is fixed at false.
 */
package com.solvoria.android.sdk.common.http;

import com.solvoria.android.sdk.common.Config;

/**
 * コンフィグ
 */
public class HttpConfig {

    public static final boolean IS_DEBUG = Config.IS_DEBUG;

    public static final int CONNECTION_TIMEOUT = Config.CONNECTION_TIMEOUT;

    public static final int SOCKET_TIMEOUT = Config.SOCKET_TIMEOUT;

    public static final boolean SKIP_SSL = false;
}
