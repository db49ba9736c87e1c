/*
 * SolvoriaException subtype carrying only a message, so callers can tell this failure apart by its
 * type.
 */
package com.solvoria.android.sdk.common.exception;

public class ConflictAuthorizationException extends SolvoriaException {

    private static final long serialVersionUID = 1L;

    public ConflictAuthorizationException(String message) {
        super(message);
    }
}
