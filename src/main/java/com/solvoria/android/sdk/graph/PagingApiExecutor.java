/*
 * Keeps a request builder open so that limit and offset can be set before running. Each
 * executeAsync or executeSync call then creates the request and a fresh executor. The builder is
 * changed in place, so parameters set once stay for later runs from the same object. The nested
 * proxies only pass the request, method and converter through to ApiExecutor and HttpExecutor.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpExecutor;
import com.solvoria.android.sdk.common.http.HttpMethod;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.HttpResponseConverter;
import com.solvoria.android.sdk.common.http.SyncResponse;

/**
 * limitやoffsetの変更を提供する
 * @param <T> レスポンスの型
 */
public class PagingApiExecutor<T> {

    /**
     * Held before create is called, so the paging parameters can still be added to it.
     */
    private final ApiRequest.Builder mBuilder;

    private final HttpMethod mHttpMethod;

    private final Class<T> mClazz;

    private final HttpResponseConverter mParser;

    PagingApiExecutor(ApiRequest.Builder builder, HttpMethod method, Class<T> clazz, HttpResponseConverter parser) {
        mBuilder = builder;
        mHttpMethod = method;
        mClazz = clazz;
        mParser = parser;
    }

    /**
     * The value is stored as a string parameter with no range check, so limit(-1) sends "-1" as
     * written.
     */
    public PagingApiExecutor<T> limit(int limit) {
        mBuilder.parameter("limit", String.valueOf(limit));
        return this;
    }

    public PagingApiExecutor<T> offset(int offset) {
        mBuilder.parameter("offset", String.valueOf(offset));
        return this;
    }

    /**
     * Each call creates the request again from the current builder. Calling offset(0), running,
     * then offset(20) and running again pages through results without a new PagingApiExecutor.
     */
    public ApiExecutor<T> executeAsync(AsyncResponseListener<T> l) {
        return new ApiExecutorProxy<T>(mClazz, mBuilder.create(), mHttpMethod, mParser).executeAsync(l);
    }

    public SyncResponse<T> executeSync() throws HttpRequestException {
        return new ApiExecutorProxy<T>(mClazz, mBuilder.create(), mHttpMethod, mParser).executeSync();
    }

    static <T> PagingApiExecutor<T> get(ApiRequest.Builder builder, Class<T> clazz, HttpResponseConverter parser) {
        return new PagingApiExecutor<T>(builder, HttpMethod.GET, clazz, parser);
    }

    static class HttpExecutorProxy<T> extends HttpExecutor<T> {

        HttpExecutorProxy(ApiRequest request, HttpMethod method, HttpResponseConverter parser) {
            super(request, method, parser);
        }
    }

    static class ApiExecutorProxy<T> extends ApiExecutor<T> {

        ApiExecutorProxy(Class<T> clazz, ApiRequest request, HttpMethod method, HttpResponseConverter parser) {
            super(clazz, new HttpExecutorProxy<T>(request, method, parser));
        }
    }
}
