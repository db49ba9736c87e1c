/*
 * Turns the body of a failed HTTP request into an ErrorObject through JsonUtil. A null exception
 * gives null without parsing.
 */
package com.solvoria.android.sdk.common.util;

import com.solvoria.android.sdk.common.dto.ErrorObject;
import com.solvoria.android.sdk.common.http.HttpRequestException;

/**
 * エラーレスポンスのヘルパー
 */
public class HttpErrorUtil {

    /**
     * @return ボディのエラー。ボディが無いか解析できない場合null
     */
    public static ErrorObject parseError(HttpRequestException e) {
        return e == null ? null : JsonUtil.fromJson(e.getBody(), ErrorObject.class);
    }
}
