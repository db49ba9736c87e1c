/*
 * Reads and writes the WebView cookie store, converting between its "name=value; name2=value2"
 * strings and HttpClient Cookie objects. setCookies writes one attribute-style string per map
 * entry. getCookies splits the store's string back into cookies and stamps the given domain and
 * path on each, because the string carries only names and values.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * WebViewのCookie(android.webkit.CookieManager)のヘルパー
 */
public class CookieUtil {

    public static void setCookie(Context context, String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }

    public static String getCookie(Context context, String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * ドメインのURL(先頭の"."を除いたhttps://ドメイン)
     */
    public static String buildUrl(String domain) {
        return "https://" + (domain.startsWith(".") ? domain.substring(1) : domain);
    }

    public static void removeAllCookies(Context context) {
        // No callback is passed, so the removal finishes in the background with no notice.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * @param cookies URLとそのURLに設定するCookie
     */
    public static void setCookies(Context context, Map<String, Cookie> cookies) {
        for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
            Cookie cookie = entry.getValue();
            // Example: name sid, value 1, domain .host and path / give
            // "sid=1;Domain=.host;Path=/", which is set for the entry's URL key. An empty or null
            // domain or path is left out.
            StringBuilder sb = new StringBuilder(cookie.getName()).append('=').append(cookie.getValue());
            if (!TextUtils.isEmpty(cookie.getDomain())) {
                sb.append(";Domain=").append(cookie.getDomain());
            }
            if (!TextUtils.isEmpty(cookie.getPath())) {
                sb.append(";Path=").append(cookie.getPath());
            }
            setCookie(context, entry.getKey(), sb.toString());
        }
    }

    /**
     * urlのCookieを、domainとpathを付けて返します。無い場合は空のリスト
     */
    public static List<Cookie> getCookies(Context context, String url, String domain, String path) {
        List<Cookie> cookies = new ArrayList<Cookie>();
        String all = getCookie(context, url);
        if (!TextUtils.isEmpty(all)) {
            // Each item is trimmed and split at its first '=' only, so values containing '=' stay
            // whole. Items without '=' are skipped. Example: "a=1; b=x=y; c" gives cookies a=1 and
            // b=x=y.
            for (String item : all.split(";")) {
                String[] nameValue = item.trim().split("=", 2);
                if (nameValue.length == 2) {
                    BasicClientCookie cookie = new BasicClientCookie(nameValue[0], nameValue[1]);
                    cookie.setDomain(domain);
                    cookie.setPath(path);
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }
}
