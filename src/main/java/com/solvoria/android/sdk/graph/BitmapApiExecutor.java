/*
 * Runs a request whose reply is an image and returns it as an Android Bitmap instead of parsed
 * JSON. The public methods delegate to an ApiExecutorProxy built once in the constructor. That
 * proxy wraps an HttpExecutorProxy whose parseResponse reads the body as a bitmap, so no JSON
 * parser is needed and null is passed instead.
 */
package com.solvoria.android.sdk.graph;

import android.graphics.Bitmap;

import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpExecutor;
import com.solvoria.android.sdk.common.http.HttpMethod;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.HttpResponseConvertException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.http.SyncResponse;

public class BitmapApiExecutor {

    private final ApiExecutorProxy mProxy;

    BitmapApiExecutor(ApiRequest request, HttpMethod method) {
        mProxy = new ApiExecutorProxy(request, method);
    }

    public ApiExecutor<Bitmap> executeAsync(AsyncResponseListener<Bitmap> l) {
        return mProxy.executeAsync(l);
    }

    public SyncResponse<Bitmap> executeSync() throws HttpRequestException {
        return mProxy.executeSync();
    }

    /**
     * Only GET is offered; PictureApi uses it for each of its picture fetches.
     */
    static BitmapApiExecutor get(ApiRequest request) {
        return new BitmapApiExecutor(request, HttpMethod.GET);
    }

    static class HttpExecutorProxy extends HttpExecutor<Bitmap> {

        HttpExecutorProxy(ApiRequest request, HttpMethod method) {
            super(request, method, null);
        }

        /**
         * The converter is null here and clazz is ignored; the raw body is decoded straight into a
         * bitmap.
         */
        @Override
        protected Bitmap parseResponse(Response response, Class<Bitmap> clazz) throws HttpResponseConvertException {
            return response.getBitmapBody();
        }
    }

    static class ApiExecutorProxy extends ApiExecutor<Bitmap> {

        ApiExecutorProxy(ApiRequest request, HttpMethod method) {
            super(Bitmap.class, new HttpExecutorProxy(request, method));
        }
    }
}
