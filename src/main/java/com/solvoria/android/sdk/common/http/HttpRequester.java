package com.solvoria.android.sdk.common.http;

/**
 * One HTTP transport implementation used by HttpExecutor.
 */
interface HttpRequester {

    /**
     * Create a request and transfer synchronously.
     *
     * @return Response.
     * @throws com.solvoria.android.sdk.common.http.HttpRequestException validation or runtime error.
     */
    Response execute(HttpMethod method) throws HttpRequestException;

    /**
     * Cancel request.
     */
    void cancel();
}
