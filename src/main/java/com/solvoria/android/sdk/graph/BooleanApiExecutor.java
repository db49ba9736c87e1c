/*
 * Runs a request whose reply body is true/false text and gives the caller a Boolean. The static
 * factories fix the HTTP method, and the constructor builds one ApiExecutorProxy. Its
 * HttpExecutorProxy is given a null parser and overrides convertResponseStringBody, so the body
 * string is turned into a Boolean directly.
 */
package com.solvoria.android.sdk.graph;

import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpExecutor;
import com.solvoria.android.sdk.common.http.HttpMethod;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.HttpResponseConvertException;
import com.solvoria.android.sdk.common.http.SyncResponse;

public class BooleanApiExecutor {

    /**
     * Built once per executor, and both executeAsync and executeSync run through it.
     */
    private final ApiExecutorProxy mProxy;

    BooleanApiExecutor(ApiRequest request, HttpMethod method) {
        mProxy = new ApiExecutorProxy(request, method);
    }

    public ApiExecutor<Boolean> executeAsync(AsyncResponseListener<Boolean> l) {
        return mProxy.executeAsync(l);
    }

    public SyncResponse<Boolean> executeSync() throws HttpRequestException {
        return mProxy.executeSync();
    }

    static BooleanApiExecutor get(ApiRequest request) {
        return new BooleanApiExecutor(request, HttpMethod.GET);
    }

    static BooleanApiExecutor post(ApiRequest request) {
        return new BooleanApiExecutor(request, HttpMethod.POST);
    }

    /**
     * LikeApi uses put to add a like, while the album and photo updates use post.
     */
    static BooleanApiExecutor put(ApiRequest request) {
        return new BooleanApiExecutor(request, HttpMethod.PUT);
    }

    static BooleanApiExecutor delete(ApiRequest request) {
        return new BooleanApiExecutor(request, HttpMethod.DELETE);
    }

    static class HttpExecutorProxy extends HttpExecutor<Boolean> {

        HttpExecutorProxy(ApiRequest request, HttpMethod method) {
            super(request, method, null);
        }

        @Override
        protected Boolean convertResponseStringBody(String body, Class<Boolean> clazz) throws HttpResponseConvertException {
            return Boolean.valueOf(body);
        }
    }

    static class ApiExecutorProxy extends ApiExecutor<Boolean> {

        ApiExecutorProxy(ApiRequest request, HttpMethod method) {
            super(Boolean.class, new HttpExecutorProxy(request, method));
        }
    }
}
