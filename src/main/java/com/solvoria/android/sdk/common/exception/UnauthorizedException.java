/*
 * SolvoriaException subtype with only a message; callers distinguish it by type.
 */
package com.solvoria.android.sdk.common.exception;

public class UnauthorizedException extends SolvoriaException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedException(String message) {
        super(message);
    }
}
