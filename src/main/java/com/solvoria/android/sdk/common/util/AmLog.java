/*
 * Wraps android.util.Log behind one static switch, sLoggable, which is false by default. Every
 * method checks it first, so nothing is formatted or printed while logging is off.
 */
package com.solvoria.android.sdk.common.util;

import android.util.Log;

/**
 * SDKのログ出力。setLoggable(true)の時だけ出力します。
 */
public final class AmLog {

    private static boolean sLoggable;

    private AmLog() {
    }

    public static void setLoggable(boolean loggable) {
        sLoggable = loggable;
    }

    public static boolean isLoggable() {
        return sLoggable;
    }

    /**
     * 引数があればString.formatで整形します。最後の引数がThrowableならスタックトレースも出力します。
     */
    public static void d(String tag, String format, Object... args) {
        if (sLoggable) {
            // With no args the format is printed unchanged, so a literal % is harmless. With args,
            // String.format runs.
            String message = args.length == 0 ? format : String.format(format, args);
            // Example: d(TAG, "read failure. ", e) formats to "read failure. ", because the extra
            // argument is ignored, and then passes e to Log.d for its stack trace.
            if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
                Log.d(tag, message, (Throwable) args[args.length - 1]);
            } else {
                Log.d(tag, message);
            }
        }
    }

    public static void d(String tag, Throwable t) {
        if (sLoggable) {
            Log.d(tag, "", t);
        }
    }

    public static void e(String tag, String message) {
        if (sLoggable) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, Throwable t) {
        if (sLoggable) {
            Log.e(tag, "", t);
        }
    }
}
