/*
 * Reads and clears WebView cookies through the process-wide CookieManager and flushes the changes
 * with CookieSyncManager. Reading turns the header string that getCookie returns for a URL into a
 * name-to-value map. Removal reads that map and writes each name back with an empty value, then
 * calls save. CookieSyncManager.createInstance must run before getInstance, so public entry points
 * go through init or create the instance themselves, and every sync is followed by a 100 ms pause.
 */
package jp.melvoza.kiiteyo.android.util;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 保持しているCookieに関連するメソッドを提供するユーティリティクラス.<br>
 */
public class CookieUtil {

    private static final Logger log = new Logger(CookieUtil.class);

    /** Date形式(Locale依存) */
    protected static final Locale defaultLocale = Locale.getDefault();

    /** CookieのDate型のフォーマット */
    private static final String NETSCAPE_COOKIE_DATE_FORMAT = "EEE',' dd-MMM-yyyy HH:mm:ss 'GMT'";

    /**
     * コンストラクタ.
     */
    private CookieUtil() {

    }

    /**
     * すべてのドメインに紐づくCookieを削除します
     * 
     * @param context Activity
     */
    public static void removeAllCookie(final Context context) {

        // Cookieの初期化処理
        CookieSyncManager.createInstance(context);
        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance has
        // run, which the line above ensures.
        final CookieManager manager = CookieManager.getInstance();
        final CookieSyncManager syncman = CookieSyncManager.getInstance();

        // Cookieの削除
        manager.removeAllCookie();
        // sync() only queues the flush, so the 100 ms pause below gives it time to run before
        // periodic syncing is restarted.
        syncman.sync();

        // 100msスリープ
        SystemClock.sleep(100);

        CookieSyncManager.getInstance().startSync();
    }

    /**
     * 指定されたURLのCookieを削除.
     * 
     * @param context Activity
     * @param url URL
     */
    public static void removeCookie(final Context context, final String url) {

        // 初期化
        init(context);

        final CookieManager manager = CookieManager.getInstance();
        CookieSyncManager.getInstance();

        // 現在残っているCookieを抽出
        final Map<String, String> cookieMap = getCookieMapInternal(context, url);
        final Set<Map.Entry<String, String>> entrySet = cookieMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            final String key = entry.getKey();
            // Writing "name=;" for the same URL replaces the value with an empty one instead of
            // deleting the entry outright.
            manager.setCookie(url, key + "=;");
        }

        // Cookieを永続化.
        save(context);
    }

    /**
     * 指定されたURLのCookieを削除.
     * 
     * @param context Activity
     * @param urlArray URL
     */
    public static void removeCookies(final Context context, final String[] urlArray) {

        // 初期化
        init(context);

        final CookieManager manager = CookieManager.getInstance();
        CookieSyncManager.getInstance();

        // Each URL is read and cleared on its own, and one save at the end flushes all of them; a
        // null array throws NullPointerException.
        for (String url : urlArray) {
            // 現在残っているCookieを抽出
            final Map<String, String> cookieMap = getCookieMapInternal(context, url);
            final Set<Map.Entry<String, String>> entrySet = cookieMap.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                final String key = entry.getKey();
                manager.setCookie(url, key + "=;");
            }
        }

        // Cookieを永続化.
        save(context);
    }

    /**
     * 指定されたURLのCookieを取得.
     * 
     * @param context Activity
     * @param url URL
     * @return Map Cookieの各項目を返す
     */
    public static Map<String, String> getCookieMap(final Context context, final String url) {

        // Cookieの初期化処理
        init(context);

        // init runs first so that the sync manager exists and pending writes have been flushed
        // before the cookie string is read.
        return getCookieMapInternal(context, url);
    }
    
    /**
     * 現在の設定をCookieに書き込みます
     * 
     * @param context Activity
     */
    public static void save(final Context context) {
    	// Requires that createInstance has already run, through init or removeAllCookie.
    	final CookieSyncManager syncman = CookieSyncManager.getInstance();
        syncman.sync();
        SystemClock.sleep(100);
        syncman.startSync();
    }
    
    /**
     * Cookieの初期化をします
     * 
     * @param context Activity
     */
    private static void init(final Context context) {
        // Unlike save, this pauses after sync but does not restart periodic syncing.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance();
        final CookieSyncManager syncman = CookieSyncManager.getInstance();
        syncman.sync();
        SystemClock.sleep(100);
    }

    /**
     * 指定されたURLのCookieを取得.
     * 
     * @param context Activity
     * @param url URL
     * @return Map Cookieの各項目を返す
     */
    private static Map<String, String> getCookieMapInternal(final Context context, final String url) {

        // Cookieの各項目を保持しておくMap
        final Map<String, String> map = new HashMap<String, String>();

        // Cookieの取得
        final CookieManager manager = CookieManager.getInstance();
        // getCookie returns null when the URL has no cookies, which the check below turns into an
        // empty map.
        final String cookiesStr = manager.getCookie(url);

        // 発行されているCookieがある時の処理
        if ((cookiesStr != null) && (cookiesStr.length() != 0)) {
            if (log.isDebugEnabled()) {
                // 値はログに出さない
                log.debug("クッキー : length=" + cookiesStr.length());
            }

            // ※Cookie仕様
            // Cookie :[Cookie1=Value1; Cookie2=Value2;]
            // ;で区切る
            final String[] cookies = cookiesStr.split(";");

            // Example: "a=1; b=x=y; c" gives {a=1, b=x=y, c=""}; the limit of 2 keeps later '='
            // signs in the value, trim removes the space after each ';', and a repeated name keeps
            // its last value.
            for (String cookie : cookies) {
                // =で区切る
                final String[] cookieParams = cookie.split("=", 2);
                // CookieにValueが設定されている時の処理
                if (cookieParams.length == 2) {
                    map.put(cookieParams[0].trim(), cookieParams[1].trim());
                    if (log.isDebugEnabled()) {
                        log.debug("クッキーの各項目 >> " + cookieParams[0].trim() + "=***");
                    }
                }
                // CookieにValueが設定されていない時の処理
                else {
                    map.put(cookieParams[0].trim(), "");
                    if (log.isDebugEnabled()) {
                        log.debug("クッキーの各項目 >> " + cookieParams[0].trim() + "=");
                    }
                }
            }
        }
        return map;
    }

}
