/*
 * Pairs a request, an HTTP method, a converter and a result class in an HttpExecutor, and runs it
 * either synchronously or through the process-wide AsyncDispatcher. That dispatcher lives in the
 * static Core. open creates it once and starts network-state observation; shutdown stops
 * observation and releases it; getCore exposes it to package code.
 */
package com.solvoria.android.sdk.common.http;

import android.content.Context;

/**
 * APIリクエストを同期または非同期で実行します。非同期の実行には先に{@link #open(Context)}が必要です。
 *
 * @param <T> レスポンスの型
 */
public class ApiExecutor<T> {

    /**
     * Shared by every executor. Its fields change only under the class lock, in open and shutdown.
     */
    private static final Core sCore = new Core();

    private final Class<T> mClazz;

    private final HttpExecutor<T> mHttpExecutor;

    protected ApiExecutor(Class<T> clazz, HttpExecutor<T> httpExecutor) {
        mClazz = clazz;
        mHttpExecutor = httpExecutor;
    }

    /**
     * 結果はメインスレッドでlistenerに通知されます。
     */
    public ApiExecutor<T> executeAsync(AsyncResponseListener<T> listener) {
        mHttpExecutor.executeAsync(mClazz, listener);
        // Returns this, so the caller can keep the executor after starting it.
        return this;
    }

    public SyncResponse<T> executeSync() throws HttpRequestException {
        return mHttpExecutor.executeSync(mClazz);
    }

    public static <T> ApiExecutor<T> get(ApiRequest request, Class<T> clazz, HttpResponseConverter converter) {
        return new ApiExecutor<T>(clazz, new HttpExecutor<T>(request, HttpMethod.GET, converter));
    }

    public static <T> ApiExecutor<T> post(ApiRequest request, Class<T> clazz, HttpResponseConverter converter) {
        return new ApiExecutor<T>(clazz, new HttpExecutor<T>(request, HttpMethod.POST, converter));
    }

    /**
     * レスポンスのボディをそのまま返すPOST
     */
    public static ApiExecutor<String> post(ApiRequest request) {
        // With no converter the class is String, so the body arrives unconverted.
        return post(request, String.class, null);
    }

    public static synchronized void open(Context context) {
        // Repeat calls do nothing while a dispatcher exists. Only the application context is kept,
        // so no activity is retained.
        if (sCore.mDispatcher == null) {
            sCore.mContext = context.getApplicationContext();
            sCore.mDispatcher = new AsyncDispatcher();
            sCore.mDispatcher.startObserveNetworkState(sCore.mContext);
        }
    }

    public static synchronized void shutdown() {
        if (sCore.mDispatcher != null) {
            // Stops observation with the context stored by open, then drops the dispatcher so a
            // later open builds a new one.
            sCore.mDispatcher.stopObserveNetworkState(sCore.mContext);
            sCore.mDispatcher.shutdown();
            sCore.mDispatcher = null;
        }
    }

    static Core getCore() {
        return sCore;
    }

    /**
     * Basic認証の設定
     */
    public static void setBasicAuthorize(String host, int port, String user, String pass) {
        // The URL-connection requester takes no port, unlike the HttpClient requester.
        HttpRequesterHttpClient.setBasicAuthorize(host, port, user, pass);
        HttpRequesterUrlConnection.setBasicAuthorize(host, user, pass);
    }

    static class Core {

        private Context mContext;

        private AsyncDispatcher mDispatcher;

        AsyncDispatcher getDispatcher() {
            return mDispatcher;
        }
    }
}
