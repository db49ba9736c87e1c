/*
 * Checked error for a failed HTTP request that can carry the response status code and body, set by
 * chainable add methods and shown in its text.
 */
package com.solvoria.android.sdk.common.http;

public class HttpRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    private static final String TAG = HttpRequestException.class.getSimpleName();

    /**
     * Stays 0 when addStatusCode is never called, for example when a conversion error is wrapped.
     */
    private int mStatusCode;

    private String mBody;

    public HttpRequestException() {
        super();
    }

    public HttpRequestException(Throwable throwable) {
        super(throwable);
    }

    public HttpRequestException(String detailMessage) {
        super(detailMessage);
    }

    public HttpRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Returns this so calls chain, e.g. new
     * HttpRequestException("x").addStatusCode(404).addBody(body).
     */
    public HttpRequestException addStatusCode(int statusCode) {
        mStatusCode = statusCode;
        return this;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public HttpRequestException addBody(String body) {
        mBody = body;
        return this;
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public String toString() {
        // Builds the class name, a " statusCode:" line, a " body:" line (null if unset), then the
        // standard Throwable text.
        StringBuffer buffer = new StringBuffer(256);

        buffer.append(TAG);

        buffer.append("\n");
        buffer.append(" statusCode: ");
        buffer.append(mStatusCode);

        buffer.append("\n");
        buffer.append(" body: ");
        buffer.append(mBody);

        buffer.append("\n");
        buffer.append(super.toString());

        return buffer.toString();
    }

    @Override
    public String getMessage() {
        StringBuffer buffer = new StringBuffer(256);

        // Example: message "timeout" with status 504 gives "timeout\n statusCode: 504".
        buffer.append(super.getMessage());

        buffer.append("\n");
        buffer.append(" statusCode: ");
        buffer.append(mStatusCode);

        return buffer.toString();
    }
}
