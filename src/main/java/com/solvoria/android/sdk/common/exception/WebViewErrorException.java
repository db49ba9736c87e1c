/*
 * Joins code, description and URL with spaces: code -2, description "lookup" and URL "u" give "-2
 * lookup u".
 */
package com.solvoria.android.sdk.common.exception;

/**
 * WebViewでのページ読み込みエラー
 */
public class WebViewErrorException extends SolvoriaException {

    private static final long serialVersionUID = 1L;

    public WebViewErrorException(int errorCode, String description, String failingUrl) {
        super(errorCode + " " + description + " " + failingUrl);
    }
}
