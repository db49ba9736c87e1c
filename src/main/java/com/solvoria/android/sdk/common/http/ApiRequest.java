/*
 * Describes one HTTP call. A Builder collects the URL, parameters and headers, and each of its
 * three create methods passes the builder to a concrete request class. Subclasses supply the
 * content type, the final URL and the body bytes. getEntity reuses writeToOutput to buffer the
 * body for HttpClient, so a subclass writes its body in one place only. Each request has its own
 * ApiSetting holding timeouts and a redirect flag, which code in this package reads.
 */
package com.solvoria.android.sdk.common.http;

import com.solvoria.android.sdk.common.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * APIリクエスト。{@link #build(String)}のBuilderで作ります。
 */
public abstract class ApiRequest {

    private final String mUrl;

    /**
     * Insertion-ordered copy, so parameters keep the order they were added in. A repeated name
     * keeps its first position and takes the last value.
     */
    private final Map<String, String> mParameters;

    /**
     * Plain HashMap copy, so header order is not kept.
     */
    private final Map<String, String> mRequestHeaders;

    /**
     * Created new for each request, not taken from the builder. It starts with Config.API_TIMEOUT
     * and zero read and connect timeouts.
     */
    private final ApiSetting mApiSetting = new ApiSetting();

    /**
     * trueの場合HttpClientで通信します
     */
    boolean mIsUseHttpClient;

    protected ApiRequest(Builder builder) {
        // Copies, so a builder may go on and create more requests.
        mUrl = builder.mUrl;
        mParameters = new LinkedHashMap<String, String>(builder.mParameters);
        mRequestHeaders = new HashMap<String, String>(builder.mHeaders);
    }

    public static Builder build(String url) {
        return new Builder(url);
    }

    protected String getUrl() {
        return mUrl;
    }

    protected Map<String, String> getParameters() {
        return mParameters;
    }

    String getCharset() {
        return Config.CHARCODE;
    }

    Map<String, String> getRequestHeaders() {
        return mRequestHeaders;
    }

    ApiSetting getApiSetting() {
        return mApiSetting;
    }

    public abstract String getContentType();

    public abstract String getRequestUrl();

    /**
     * リクエストボディを書き込みます。
     */
    public void writeToOutput(OutputStream output) throws HttpRequestException {
    }

    /**
     * HttpClient用のボディ
     */
    public HttpEntity getEntity() throws HttpRequestException {
        // The whole body is held in memory. With the default writeToOutput the entity has zero
        // bytes but still carries the content type.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        writeToOutput(output);
        ByteArrayEntity entity = new ByteArrayEntity(output.toByteArray());
        entity.setContentType(getContentType());
        return entity;
    }

    /**
     * 通信設定
     */
    static class ApiSetting {

        /** ms。0以下はタイムアウト無し */
        int apiTimeout = Config.API_TIMEOUT;

        /** ms。0以下はHttpConfigの値 */
        int readTimeout;

        /** ms。0以下はHttpConfigの値 */
        int connectTimeout;

        /**
         * False by default.
         */
        boolean isStopRedirect;
    }

    public static class Builder {

        private final String mUrl;

        private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

        private final Map<String, String> mHeaders = new HashMap<String, String>();

        Builder(String url) {
            mUrl = url;
        }

        /**
         * 値がnullのヘッダーは送りません。
         */
        public Builder header(String name, String value) {
            mHeaders.put(name, value);
            return this;
        }

        /**
         * 同じ名前は置き換えます。
         */
        public Builder parameter(String name, String value) {
            mParameters.put(name, value);
            return this;
        }

        /**
         * A null map is ignored. Its entries overwrite parameters of the same name already set,
         * and later calls overwrite these in turn.
         */
        public Builder parameter(Map<String, String> parameters) {
            if (parameters != null) {
                mParameters.putAll(parameters);
            }
            return this;
        }

        /**
         * Each create call builds a new request from the builder's current maps, so one builder
         * can produce several requests.
         */
        public RequestPlain create() {
            return new RequestPlain(this);
        }

        public RequestFormUrlEncoded createFormUrlEncoded() {
            return new RequestFormUrlEncoded(this);
        }

        public RequestMultipart createMultiPart() {
            return new RequestMultipart(this);
        }
    }
}
