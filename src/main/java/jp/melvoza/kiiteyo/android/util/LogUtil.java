/*
 * Writes messages to the Android log with the caller's tag and a "[threadId]:" prefix, but only
 * for levels at or above LOG_LEVEL. LOG_LEVEL is DEBUG when KiiteyoConst.IS_DEBUG is set and INFO
 * otherwise. Each method also passes the same prefixed text, plus the exception's stack trace when
 * there is one, to put. Logger delegates its output methods here and reads getLogLevel for its
 * isXxxEnabled checks.
 */
package jp.melvoza.kiiteyo.android.util;

import android.util.Log;

import jp.melvoza.kiiteyo.android.constant.KiiteyoConst;

/**
 * Log出力クラス.<br>
 */
class LogUtil {

    /**
     * 指定されたログレベル以上のものを出力.<br>
     */
    private static int LOG_LEVEL = (KiiteyoConst.IS_DEBUG) ? Log.DEBUG : Log.INFO;

    /**
     * Uses the Android level values: with LOG_LEVEL INFO (4), ERROR (6) passes and DEBUG (3) is
     * dropped.
     */
    public static void e(final String tag, final String message) {

        if (LOG_LEVEL <= Log.ERROR) {
            // For thread id 12 and message "x", the logged text is "[12]:x".
            Log.e(tag, "[" + Thread.currentThread().getId() + "]:" + message);
            LogUtil.put(Log.ERROR, tag, "[" + Thread.currentThread().getId() + "]:" + message);
        }

    }

    public static void e(final String tag, final String message, final Throwable e) {
        if (LOG_LEVEL <= Log.ERROR) {
            Log.e(tag, "[" + Thread.currentThread().getId() + "]:" + message, e);
            // e must be non-null, because its stack trace is read for put.
            LogUtil.put(Log.ERROR, tag, "[" + Thread.currentThread().getId() + "]:" + message, e.getStackTrace());
        }
    }

    public static void w(final String tag, final String message) {
        if (LOG_LEVEL <= Log.WARN) {
            Log.w(tag, "[" + Thread.currentThread().getId() + "]:" + message);
            LogUtil.put(Log.WARN, tag, "[" + Thread.currentThread().getId() + "]:" + message);

        }
    }

    public static void w(final String tag, final String message, final Throwable e) {
        if (LOG_LEVEL <= Log.WARN) {
            Log.w(tag, "[" + Thread.currentThread().getId() + "]:" + message, e);
            LogUtil.put(Log.WARN, tag, "[" + Thread.currentThread().getId() + "]:" + message, e.getStackTrace());
        }
    }

    public static void i(final String tag, final String message) {
        if (LOG_LEVEL <= Log.INFO) {
            Log.i(tag, "[" + Thread.currentThread().getId() + "]:" + message);
            LogUtil.put(Log.INFO, tag, "[" + Thread.currentThread().getId() + "]:" + message);
        }
    }

    public static void i(final String tag, final String message, final Throwable e) {
        if (LOG_LEVEL <= Log.INFO) {
            Log.i(tag, "[" + Thread.currentThread().getId() + "]:" + message, e);
            LogUtil.put(Log.INFO, tag, "[" + Thread.currentThread().getId() + "]:" + message, e.getStackTrace());
        }
    }

    /**
     * Log level DEBUG用のメソッドです.
     * 
     * @param tag タグ
     * @param message メッセージ
     */
    public static void d(final String tag, final String message) {
        // Passes only when IS_DEBUG made LOG_LEVEL DEBUG (3); with INFO (4) nothing is written.
        if (LOG_LEVEL <= Log.DEBUG) {
            Log.d(tag, "[" + Thread.currentThread().getId() + "]:" + message);
            LogUtil.put(Log.DEBUG, tag, "[" + Thread.currentThread().getId() + "]:" + message);
        }
    }

    public static void d(final String tag, final String message, final Throwable e) {
        if (LOG_LEVEL <= Log.DEBUG) {
            Log.d(tag, message, e);
            LogUtil.put(Log.DEBUG, tag, "[" + Thread.currentThread().getId() + "]:" + message, e.getStackTrace());
        }
    }

    public static void v(final String tag, final String message) {
        // LOG_LEVEL is either DEBUG (3) or INFO (4), and VERBOSE (2) is lower than both, so this
        // test does not pass.
        if (LOG_LEVEL <= Log.VERBOSE) {
            Log.v(tag, "[" + Thread.currentThread().getId() + "]:" + message);
            LogUtil.put(Log.VERBOSE, tag, "[" + Thread.currentThread().getId() + "]:" + message);
        }
    }

    public static void v(final String tag, final String message, final Throwable e) {
        if (LOG_LEVEL <= Log.VERBOSE) {
            Log.v(tag, "[" + Thread.currentThread().getId() + "]:" + message, e);
            LogUtil.put(Log.VERBOSE, tag, "[" + Thread.currentThread().getId() + "]:" + message, e.getStackTrace());
        }
    }

    /**
     * Logger.isLoggable compares a requested level against this value.
     */
    public static int getLogLevel() {
        return LOG_LEVEL;
    }

    /**
     * Messages without an exception pass a null trace to the full overload.
     */
    private static void put(final int severity, final String tag, final String message) {
        put(severity, tag, message, null);
    }

    private static void put(final int severity, final String tag, final String message, final StackTraceElement[] trace) {
    }

}
