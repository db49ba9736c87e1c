package com.solvoria.android.sdk.common.http;

/**
 * Thrown when an error occurs while converting http response.
 */
public class HttpResponseConvertException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructs this exception with the target exception thrown.
     * 
     * @param throwable the target exception.
     */
    public HttpResponseConvertException(final Throwable throwable) {
        // Wraps the underlying cause from a failed conversion.
        super(throwable);
    }

    /**
     * Constructs this exception with an error message.
     * 
     * @param message an error message.
     */
    public HttpResponseConvertException(final String message) {
        // Used when there is a message but no cause.
        super(message);
    }
}
