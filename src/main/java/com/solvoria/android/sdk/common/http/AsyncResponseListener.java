package com.solvoria.android.sdk.common.http;

/**
 * Asynchronous communication result.
 *
 * The callback is in the main thread.
 *
 * @param <T> response
 */
public interface AsyncResponseListener<T> {

    /**
     * Executed when communication succeed.
     *
     * @param result   result object.
     * @param response raw response.
     */
    public void onSuccess(T result, Response response);

    /**
     * Executed if communication fails.
     *
     * @param e Error.
     */
    public void onFailure(HttpRequestException e);
}
