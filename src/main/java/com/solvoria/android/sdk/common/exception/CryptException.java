/*
 * Unchecked exception whose only content is the wrapped cause of the failure.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 暗号化／復号の失敗
 */
public class CryptException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CryptException(Throwable cause) {
        super(cause);
    }
}
