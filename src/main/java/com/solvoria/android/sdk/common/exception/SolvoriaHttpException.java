/*
 * Wraps an HttpRequestException as its cause, so getCause returns it and the message comes from
 * it.
 */
package com.solvoria.android.sdk.common.exception;

import com.solvoria.android.sdk.common.http.HttpRequestException;

/**
 * 通信の失敗。原因の{@link HttpRequestException}にステータスコードとボディがあります。
 */
public class SolvoriaHttpException extends SolvoriaException {

    private static final long serialVersionUID = 1L;

    public SolvoriaHttpException(HttpRequestException cause) {
        super(cause);
    }
}
