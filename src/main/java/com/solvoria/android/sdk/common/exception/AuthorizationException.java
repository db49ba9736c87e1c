/*
 * Joins error and description into one message: "invalid_request" and "bad scope" give
 * "invalid_request: bad scope". A null description prints as "null".
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 認証サーバーが返したエラー(error, error_description)
 */
public class AuthorizationException extends SolvoriaException {

    private static final long serialVersionUID = 1L;

    public AuthorizationException(String error, String errorDescription) {
        super(error + ": " + errorDescription);
    }
}
