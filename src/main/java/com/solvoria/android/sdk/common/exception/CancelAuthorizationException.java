/*
 * SolvoriaException raised when the user cancels authorization, as the back key does in the OAuth
 * dialog; it carries only a message.
 */
package com.solvoria.android.sdk.common.exception;

public class CancelAuthorizationException extends SolvoriaException {

    private static final long serialVersionUID = 1L;

    public CancelAuthorizationException(String message) {
        super(message);
    }
}
