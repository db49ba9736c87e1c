/*
 * Checked base exception for the SDK's failures, with message, message-plus-cause and cause-only
 * constructors. The cause-only form takes its message from the cause's toString.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * SDKの処理の失敗を表す例外
 */
public class SolvoriaException extends Exception {

    private static final long serialVersionUID = 1L;

    public SolvoriaException(String message) {
        super(message);
    }

    public SolvoriaException(String message, Throwable cause) {
        super(message, cause);
    }

    public SolvoriaException(Throwable cause) {
        super(cause);
    }
}
