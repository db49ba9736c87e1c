/*
 * Connects java.net cookie handling to the WebView cookie store. On each request, get returns the
 * store's cookie string for the URI as a single Cookie header. On each response, put copies every
 * Set-Cookie and Set-Cookie2 value into the store. These two overrides never use the superclass's
 * own store.
 */
package com.solvoria.android.sdk.common.http;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnectionのCookieをWebViewのCookie(android.webkit.CookieManager)と共有します。
 */
class WebkitCookieManagerProxy extends CookieManager {

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        String cookie = android.webkit.CookieManager.getInstance().getCookie(uri.toString());
        // When there is no cookie, an empty map is returned and no Cookie header is added.
        if (cookie == null) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            // Header names are matched without regard to case. The status line's null key fails
            // equalsIgnoreCase and is skipped.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) || "Set-Cookie2".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    android.webkit.CookieManager.getInstance().setCookie(uri.toString(), value);
                }
            }
        }
    }
}
