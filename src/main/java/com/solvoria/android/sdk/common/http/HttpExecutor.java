package com.solvoria.android.sdk.common.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * This class allows you to call a request executed asynchronously or synchronously.
 */
public class HttpExecutor<T> {

    public static final boolean DEBUG = HttpConfig.IS_DEBUG;

    private static final String TAG = HttpExecutor.class.getSimpleName();

    /**
     * Posts listener callbacks onto the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final AsyncDispatcher mAsyncDispatcher;

    protected final HttpRequester mHttpRequester;

    protected final HttpMethod mHttpMethod;

    protected final HttpResponseConverter mHttpResponseConverter;

    private final int mTimeout;

    private Class<T> mClazz;

    AsyncResponseListener<T> mListener;

    protected HttpExecutor(AsyncDispatcher dispatcher, ApiRequest apiRequest, HttpMethod httpMethod, HttpResponseConverter converter) {
        mAsyncDispatcher = dispatcher;
        // The request chooses which HTTP implementation is used for this executor.
        if (apiRequest.mIsUseHttpClient) {
            mHttpRequester = new HttpRequesterHttpClient(apiRequest);
        } else {
            mHttpRequester = new HttpRequesterUrlConnection(apiRequest);
        }
        mHttpMethod = httpMethod;
        mHttpResponseConverter = converter;
        // A timeout of 0 or less means the async path runs with no timeout.
        mTimeout = apiRequest.getApiSetting().apiTimeout;
    }

    protected HttpExecutor(ApiRequest apiRequest, HttpMethod httpMethod, HttpResponseConverter converter) {
        this(ApiExecutor.getCore().getDispatcher(), apiRequest, httpMethod, converter);
    }

    /**
     * Convert to model object from the response.
     *
     * @param response received response.
     * @param clazz    return class.
     * @return object.
     * @throws com.solvoria.android.sdk.common.http.HttpResponseConvertException parse error
     */
    protected T parseResponse(Response response, Class<T> clazz) throws HttpResponseConvertException {
        if (DEBUG) Log.d(TAG, "received " + response);

        return convertResponseStringBody(response.getStringBody(), clazz);
    }

    /**
     * Convert to model object from the response.
     *
     * @param body  String body.
     * @param clazz return class.
     * @return object.
     * @throws HttpResponseConvertException if the body is null or cannot be converted.
     */
    @SuppressWarnings("unchecked")
    protected T convertResponseStringBody(String body, Class<T> clazz) throws HttpResponseConvertException {
        T result = null;
        // A null body is always a conversion error, even with no converter.
        if (body == null) {
            throw new HttpResponseConvertException("convert error. body is null.");
        }
        if (mHttpResponseConverter == null) {
            // With no converter the raw body string is returned as T, so T must then be String or
            // a ClassCastException occurs at the caller.
            result = (T) body;
        } else {
            result = mHttpResponseConverter.convert(body, clazz);
        }
        if (result == null) {
            throw new HttpResponseConvertException("convert error.");
        }

        return result;
    }

    /**
     * Called by the dispatcher when the timeout expires.
     */
    void cancel() {
        mHttpRequester.cancel();
    }

    /**
     * Run the request synchronously.
     *
     * @return {@link com.solvoria.android.sdk.common.http.SyncResponse}
     * @throws com.solvoria.android.sdk.common.http.HttpRequestException if the request or the conversion fails.
     */
    SyncResponse<T> executeSync(Class<T> clazz) throws HttpRequestException {
        // The class is kept in a field because dispatch later runs on a worker thread without
        // arguments.
        mClazz = clazz;
        return execute(mClazz);
    }

    /**
     * Runs a request asynchronously.
     *
     * @param clazz    Return class.
     * @param listener Listener.
     * @return object of {@link com.solvoria.android.sdk.common.http.HttpExecutor}
     */
    HttpExecutor<T> executeAsync(Class<T> clazz, AsyncResponseListener<T> listener) {
        mClazz = clazz;
        // Must be set before the task is queued, as dispatch reads it on another thread.
        mListener = listener;
        if (mTimeout > 0) {
            mAsyncDispatcher.execute(this, mTimeout);
        } else {
            mAsyncDispatcher.execute(this);
        }

        return this;
    }

    private SyncResponse<T> execute(Class<T> clazz) throws HttpRequestException {
        T result = null;
        Response baseResponse = null;
        try {
            // Conversion errors are wrapped so callers see only HttpRequestException.
            baseResponse = mHttpRequester.execute(mHttpMethod);
            result = parseResponse(baseResponse, clazz);

        } catch (HttpResponseConvertException e) {
            throw new HttpRequestException(e);
        }

        // Return relevant information.
        return new SyncResponse<T>(result, baseResponse);
    }

    void dispatch() {
        try {
            // Runs on a dispatcher thread; both outcomes are delivered on the main thread, and a
            // RuntimeException reaches no listener.
            final SyncResponse<T> response = execute(mClazz);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onSuccess(response.getObject(), response.getResponse());
                }
            });

        } catch (final HttpRequestException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFailure(e);
                }
            });
        }
    }
}
