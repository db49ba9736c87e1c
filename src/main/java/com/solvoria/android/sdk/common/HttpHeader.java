/*
 * Supplies header values for API requests from SDK state: the user agent, gzip acceptance from
 * Config, and a bearer Authorization value from the current token.
 */
package com.solvoria.android.sdk.common;

/**
 * APIリクエストのヘッダー値
 */
public class HttpHeader {

    public static String getValueUserAgent() {
        return Solvoria.getUserAgent();
    }

    public static boolean isAcceptGzip() {
        return Config.ACCEPT_HEADER_GZIP_DEFLATE;
    }

    public static String getValueAcceptGzip() {
        return "gzip,deflate";
    }

    /**
     * @return "Bearer アクセストークン"。トークンが無い場合null
     */
    public static String getValueAuthorize(Solvoria solvoria) {
        OAuthToken token = solvoria.getOAuthToken();
        // Returns null when there is no token or it has no access token. For example, access token
        // "abc" gives "Bearer abc".
        return token == null || token.getAccessToken() == null ? null : "Bearer " + token.getAccessToken();
    }
}
