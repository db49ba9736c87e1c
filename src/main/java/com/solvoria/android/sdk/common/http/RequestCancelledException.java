/*
 * Signals a cancelled request with the fixed message "request cancelled."
 */
package com.solvoria.android.sdk.common.http;

public class RequestCancelledException extends HttpRequestException {
    private static final long serialVersionUID = 1L;

    RequestCancelledException() {
        super("request cancelled.");
    }
}
