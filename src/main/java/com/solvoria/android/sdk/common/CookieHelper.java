/*
 * Writes, clears and reads cookies in the Android WebView cookie store for the auth, melvoza,
 * dauth and DSSO domains. The clear and reset methods write the same cookie names with empty
 * values rather than deleting them. Writers that use CookieManager directly first create the
 * CookieSyncManager, then sync, pause 100 ms and restart syncing; the other writers go through
 * CookieUtil. Reads parse the "name=value; ..." string from CookieManager into BasicClientCookie
 * objects. syncPCookies replaces the whole store with only the "P" cookies gathered from a list of
 * domains.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.CookieUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Static helpers that set, clear and read WebView cookies for the auth, melvoza and dsso domains.
 */
final class CookieHelper {

    public static final String TAG = CookieHelper.class.getSimpleName();

    private CookieHelper() {
    }

    /**
     * Logs the current cookie first, then overwrites the ticket cookie with an empty value. The
     * log inside setTicketCookie then shows the result.
     */
    public static void clearAuthCookies(Context context) {
        logAuthCookie(context);
        setTicketCookie(context, "");
    }

    /**
     * The cookie carries Domain and Path=/, so it covers the whole user domain. It is stored
     * against DAUTH_SERVER_URL, and the ticket is inserted as given.
     */
    public static void setTicketCookie(Context context, String ticket) {
        String strCookie = Constants.TICKET_COOKIE_NAME + "=" + ticket + ";Domain="
                + Constants.USER_MELVOZA_DOMAIN + ";Path=/";
        CookieUtil.setCookie(context, Constants.DAUTH_SERVER_URL, strCookie);
        AmLog.d(TAG, "domain : %s, ticket : %s", Constants.TICKET_COOKIE_NAME, ticket);
        logAuthCookie(context);
    }

    private static void logAuthCookie(Context context) {
        String authCookie = CookieUtil.getCookie(context, Constants.DAUTH_SERVER_URL);
        AmLog.d(TAG, "AuthCookie:", authCookie);
    }

    public static void clearMelvozaCookies(Context context) {
        logMelvozaCookie(context);
        setMelvozaLoginCookies(context, "", "");
    }

    /**
     * Writes the two cookies _login_sig and N for MELVOZA_DOMAIN. Called with empty arguments,
     * this is how clearMelvozaCookies empties them.
     */
    private static void setMelvozaLoginCookies(Context context, String loginValue, String nvalue) {
        String url = CookieUtil.buildUrl(Constants.MELVOZA_DOMAIN);
        CookieUtil.setCookie(context, url, "_login_sig=" + loginValue + ";Domain=" + Constants.MELVOZA_DOMAIN + ";");
        CookieUtil.setCookie(context, url, "N=" + nvalue + ";Domain=" + Constants.MELVOZA_DOMAIN + ";");
        logMelvozaCookie(context);
    }

    /**
     * Reads and logs only when Config.IS_DEBUG is set, so other builds skip the cookie lookup
     * entirely.
     */
    private static void logMelvozaCookie(Context context) {
        if (Config.IS_DEBUG) {
            String url = CookieUtil.buildUrl(Constants.MELVOZA_DOMAIN);
            String authCookie = CookieUtil.getCookie(context, url);
            AmLog.d(TAG, "MelvozaCookie:", authCookie);
        }
    }

    /**
     * dauthドメインのtstate Cookieをクリアします。
     */
    public static void resetDauthState(Context context) {
        // Debug builds log the dauth cookies before and after the write so the change is visible.
        // Both branches write the same empty tstate.
        if (Config.IS_DEBUG) {
            logDauthCookies();
            setDauthTstate(context, "");
            logDauthCookies();
        } else {
            setDauthTstate(context, "");
        }
    }

    /**
     * CookieSyncManager.createInstance must run before getInstance, which otherwise throws. sync()
     * flushes the cookies, the 100 ms sleep blocks the calling thread, and startSync() resumes
     * periodic syncing.
     */
    private static void setDauthTstate(Context context, String value) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        final CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();

        // Stored against DAUTH_SERVER_DOMAIN with no Domain or Path attribute.
        cookieManager.setCookie(Constants.DAUTH_SERVER_DOMAIN, "tstate=" + value);

        cookieSyncManager.sync();
        SystemClock.sleep(100);
        cookieSyncManager.startSync();
    }

    private static void logDauthCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        AmLog.d(TAG, "logDauthCookies cookie = %s",
                cookieManager.getCookie(Constants.DAUTH_SERVER_DOMAIN));
    }

    /**
     * Every DSSO cookie goes to DSSO_SERVER_URL with Domain DSSO_DOMAIN and Path /.
     */
    private static void setDssoCookie(CookieManager cm, String key, String value) {
        setCookieString(cm, Constants.DSSO_SERVER_URL, Constants.DSSO_DOMAIN, "/", key, value);
    }

    /**
     * Each entry of cookieKV becomes one DSSO cookie. An empty map still runs the sync and the 100
     * ms sleep, and a null map throws NullPointerException at the loop.
     */
    public static void setCookies(Context context, Map<String, String> cookieKV) {
        CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();
        final CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        for (Map.Entry<String, String> cookieEntry : cookieKV.entrySet()) {
            setDssoCookie(cm, cookieEntry.getKey(), cookieEntry.getValue());
        }

        cookieSyncManager.sync();
        SystemClock.sleep(100);
        cookieSyncManager.startSync();
    }

    /**
     * Builds "key=value;Domain=d;Path=p", leaving out Domain or Path when it is null or empty. For
     * key "a", value "1", domain "x" and path "/", the string is "a=1;Domain=x;Path=/".
     */
    private static void setCookieString(CookieManager cm, String url, String domain, String path,
            String key, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        sb.append(value);

        if (!TextUtils.isEmpty(domain)) {
            sb.append(";Domain=");
            sb.append(domain);
        }
        if (!TextUtils.isEmpty(path)) {
            sb.append(";Path=");
            sb.append(path);
        }
        cm.setCookie(url, sb.toString());
    }

    /**
     * Returns an empty list when the store has nothing for url, and otherwise a new list of the
     * parsed pairs.
     */
    private static List<BasicClientCookie> getWebViewCookies(String url, String host,
            String basePath) {

        CookieManager cm = CookieManager.getInstance();
        // Reads the cookies for url. The host and basePath arguments only
        // set attributes on the results.
        String strCookiesFull = cm.getCookie(url);
        AmLog.d(TAG, "getWebViewCookies strCookiesFull : %s", strCookiesFull);
        if (TextUtils.isEmpty(strCookiesFull)) {
            return Collections.emptyList();
        } else {
            List<BasicClientCookie> cookies = new ArrayList<BasicClientCookie>();
            // A string such as "a=1; b=x=y" splits into "a=1" and " b=x=y". Trimming, then
            // splitting only at the first '=', keeps "x=y" as the value of b, and entries without
            // any '=' are dropped.
            String[] individualCookies = strCookiesFull.split(";");
            for (String strCookie : individualCookies) {
                String cookie = strCookie.trim();
                // split cookie
                String[] nameValuePair = cookie.split("=", 2);
                AmLog.d(TAG, "getWebViewCookies nameValuePair : %s", cookie);
                if (nameValuePair.length == 2) {
                    BasicClientCookie basicClientCookie = new BasicClientCookie(nameValuePair[0],
                            nameValuePair[1]);
                    basicClientCookie.setDomain(host);
                    basicClientCookie.setPath(basePath);
                    cookies.add(basicClientCookie);
                }
            }
            return cookies;
        }
    }

    /**
     * Returns the value of the first DSSO cookie whose name equals name exactly, with case
     * counting. It returns null when name is null or empty or when no cookie matches.
     */
    public static String getCookieValue(String name) {
        List<BasicClientCookie> dssoCookies = getWebViewCookies(Constants.DSSO_SERVER_URL,
                Constants.DSSO_DOMAIN, "/");
        if (dssoCookies == null) {
            return null;
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String value = null;
        for (BasicClientCookie cookie : dssoCookies) {
            if (name.equals(cookie.getName())) {
                value = cookie.getValue();
                break;
            }
        }
        return value;
    }

    /**
     * P cookies are collected before removeAllCookies, because removing first would leave nothing
     * to collect. Afterwards only those P cookies are written back, so every other cookie in the
     * WebView store is gone.
     */
    public static void syncPCookies(Context context) {
        // P cookieを収集
        Map<String, Cookie> cookies = collectCookies(context, Constants.P_COOKIE_DOMAIN_LIST, "P");
        CookieUtil.removeAllCookies(context);
        CookieUtil.setCookies(context, cookies);
    }

    /**
     * 指定したドメインから、指定したキーのCookieが存在した場合、バケットに詰める
     *
     * @param context
     * @param domainList
     * @param target
     */
    private static Map<String, Cookie> collectCookies(Context context, List<String> domainList,
            String target) {
        // Keyed by the URL built from each domain, so at most one P cookie per domain is kept. The
        // break makes the first match within a domain win.
        Map<String, Cookie> cookies = new HashMap<String, Cookie>();
        for (String domain : domainList) {
            String url = CookieUtil.buildUrl(domain);

            List<Cookie> domainCookies = CookieUtil.getCookies(context, url, domain, "/");
            // 以下のドメインからCOOKIEを収集
            for (Cookie cookie : domainCookies) {
                if (target.equals(cookie.getName())) {
                    cookies.put(url, cookie);
                    break;
                }
            }
        }
        return cookies;
    }
}
