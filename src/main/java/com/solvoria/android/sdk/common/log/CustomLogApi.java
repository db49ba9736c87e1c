/*
 * Wraps the two custom log server calls. setting fetches a CustomLogSetting asynchronously and
 * hands it to the listener, while logger posts a CustomLogDto as JSON and blocks until a Response
 * returns. Both append a path directly to Constants.CUSTOM_LOG_SERVER_URL and send the User-Agent
 * value from HttpHeader.
 */
package com.solvoria.android.sdk.common.log;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.HttpHeader;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.http.json.JsonicParser;
import com.solvoria.android.sdk.common.http.json.RequestJson;

/**
 * カスタムログ通信用APIクラス
 *
 */
class CustomLogApi {

    private static final String BASE_URL = Constants.CUSTOM_LOG_SERVER_URL;

    /**
     * One shared JsonicParser decodes every setting response, so this call path needs JSONIC at
     * runtime even when Gson is present.
     */
    private static final JsonicParser sJsonicParser = new JsonicParser();

    /**
     * カスタムログの設定を取得します。
     */
    public static void setting(AsyncResponseListener<CustomLogSetting> listener) {
        ApiExecutor.get(
                ApiRequest.build(new StringBuilder(BASE_URL).append("setting").toString())
                        .header(
                                "User-Agent",
                                HttpHeader.getValueUserAgent()
                        )
                        .create(),
                CustomLogSetting.class,
                sJsonicParser
        ).executeAsync(listener);
    }

    /**
     * カスタムログを送信します。 <i>※同期通信</i>
     */
    public static Response logger(CustomLogDto dto) throws HttpRequestException {
        // Runs synchronously through executeSync and returns the raw Response; request failures
        // surface as HttpRequestException for the caller to handle.
        return ApiExecutor.post(
                RequestJson.create(
                        dto,
                        ApiRequest.build(
                                new StringBuilder(BASE_URL).append("logger").toString()
                        ).header(
                                "User-Agent",
                                HttpHeader.getValueUserAgent()
                        )
                )
        ).executeSync().getResponse();
    }
}
