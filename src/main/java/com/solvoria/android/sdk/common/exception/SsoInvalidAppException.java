/*
 * SolvoriaException subtype with only a message; callers distinguish it by type.
 */
package com.solvoria.android.sdk.common.exception;

public class SsoInvalidAppException extends SolvoriaException {

    private static final long serialVersionUID = 1L;

    public SsoInvalidAppException(String message) {
        super(message);
    }
}
