/*
 * Loads the SDK's settings once, when Config is first used, from the resource bundle that
 * BundleRegistry returns for the name "solvoria", and exposes them as static fields. The static
 * block reads each key through ResourceUtil and either keeps the raw string, parses it with
 * Boolean.parseBoolean or Integer.parseInt, or substitutes a fallback when the value is empty.
 * CONFIG_RESOURCE is declared above the static block, and static initializers run in textual
 * order, so the bundle is already loaded when the block reads it. Some fallbacks chain: the
 * connect-callback and reauth redirect URLs copy REDIRECT_URL, so REDIRECT_URL is resolved first.
 * Most fields are final. The redirect and callback URL fields and ACCEPT_HEADER_GZIP_DEFLATE are
 * not, so other code can overwrite them after loading.
 */
package com.solvoria.android.sdk.common;

import android.text.TextUtils;

import com.solvoria.android.sdk.common.util.ResourceUtil;

import java.util.ResourceBundle;

/**
 * Amebameの設定情報クラス
 * 
 * 
 */
public final class Config {

    /**
     * テキストエンコード
     */
    public static final String CHARCODE = "UTF-8";

    /**
     * クライアントID
     */
    public static final String CLIENT_ID;

    /**
     * アプリケーションスコープ
     */
    public static final String SCOPE;

    /**
     * ブラウザモード
     */
    public static final String MODE;

    /**
     * SSOが有効か
     */
    public static final boolean SSO_ENABLE;

    /**
     * ブラウザSSOが有効か
     */
    public static final boolean BROWSER_SSO_ENABLE;

    /**
     * アプリID
     */
    public static final String APP_ID;

    /**
     * スキームのサフィックス
     */
    public static final String SCHEME_SUFFIX;

    /**
     * HomeAppか
     */
    public static final boolean HOME_APP;

    /**
     * ユーザーエージェント
     */
    public static final String USER_AGENT;

    /**
     * 起動するアプリのスキーム
     */
    public static final String SCHEME_START_APP;

    /**
     * Bootstrapを自動的に実行するか
     */
    public static final boolean BOOTSTRAP_AUTO_EXECUTE;

    /**
     * リダイレクトURLを設定するか
     */
    public static final boolean SET_REDIRECT_URL;

    /**
     * リダイレクトURL
     */
    public static String REDIRECT_URL;

    /**
     * コールバックURL
     */
    public static String CALLBACK_URL;

    /**
     * コネクト認証時に使用するコールバックURL
     */
    public static String CONNECT_CALLBACK_URL;

    /**
     * リソース
     */
    private static final ResourceBundle CONFIG_RESOURCE = BundleRegistry.getBundle("solvoria");

    /**
     * デバッグログ出すか・出さないか
     */
    public static final boolean IS_DEBUG;

    /**
     * 自動更新を行う場合true
     */
    public static final boolean AUTO_REFRESH;

    /**
     * Dialog最大化設定
     */
    public static final boolean IS_FULL_SCREEN;

    /**
     * カスタムログ機能が有効か
     */
    public static final boolean CUSTOM_LOG_ENABLE;

    /**
     * カスタムログ機能を優先するか
     */
    public static final boolean CUSTOM_LOG_TARGET_FORCE;

    /**
     * Connection Timeout
     */
    public static final int CONNECTION_TIMEOUT;

    /**
     * ソケットタイムアウト
     */
    public static final int SOCKET_TIMEOUT;

    /**
     * API タイムアウト
     */
    public static final int API_TIMEOUT;

    /**
     * REFRESH_INTERVAL
     */
    public static final int REFRESH_INTERVAL;

    /**
     * 認証画面の表示設定
     */
    public static final boolean AUTH_DISPLAY_VISIBLE;

    /**
     * accept headerをgzip,deflateにするか
     */
    public static boolean ACCEPT_HEADER_GZIP_DEFLATE;

    /**
     * 再認証のリダイレクトURL
     */
    public static String REAUTH_REDIRECT_URL;

    /**
     * 認証画面の表示設定(GET以外)
     */
    public static final boolean AUTH_DISPLAY_VISIBLE_EXCEPTING_GET;

    /**
     * 認証URL
     */
    public static final String AUTHORIZE_URL;

    /**
     * SSO認証URL
     */
    public static final String SSO_AUTHORIZE_URL;

    /**
     * Instance化禁止
     */
    private Config() {
    }

    /**
     * 初期化
     * 
     */
    static {

        // REDIRECT_URL
        String redirectUrl = ResourceUtil.getStringOrNull(CONFIG_RESOURCE, "REDIRECT_URL");
        // TextUtils.isEmpty treats null and an empty string alike as unset, so a key that is
        // missing and a key left blank both take the fallback, which appends "login_success" to
        // Constants.OAUTH_SERVER_URL.
        if (TextUtils.isEmpty(redirectUrl)) {
            REDIRECT_URL = Constants.OAUTH_SERVER_URL + "login_success";
        } else {
            REDIRECT_URL = redirectUrl;
        }

        // CALLBACK_URL
        String callbackUrl = ResourceUtil.getStringOrNull(CONFIG_RESOURCE, "CALLBACK_URL");
        // Same null-or-empty rule as REDIRECT_URL, with "run_success" appended to the same server
        // URL as the default.
        if (TextUtils.isEmpty(callbackUrl)) {
            CALLBACK_URL = Constants.OAUTH_SERVER_URL + "run_success";
        } else {
            CALLBACK_URL = callbackUrl;
        }
        // CONNECT_CALLBACK_URL
        String connectCallbackUrl = ResourceUtil.getStringOrNull(CONFIG_RESOURCE, "CONNECT_CALLBACK_URL");
        // REDIRECT_URL has already been chosen by this point, so an unset CONNECT_CALLBACK_URL
        // copies whichever redirect URL won, configured or default. If this block moved above the
        // REDIRECT_URL block, it would copy null, because REDIRECT_URL is not final.
        if (TextUtils.isEmpty(connectCallbackUrl)) {
            CONNECT_CALLBACK_URL = REDIRECT_URL;
        } else {
            CONNECT_CALLBACK_URL = connectCallbackUrl;
        }
        // ACCEPT_HEADER_GZIP_DEFLATE
        String acceptHeaderGzipDeflate = ResourceUtil.getStringOrNull(CONFIG_RESOURCE,
                                                                       "ACCEPT_HEADER_GZIP_DEFLATE");
        // An unset value means false. Otherwise parseBoolean returns true only for "true" in any
        // letter case, so "TRUE" turns it on while "yes" or "1" leave it off.
        if (TextUtils.isEmpty(acceptHeaderGzipDeflate)) {
            ACCEPT_HEADER_GZIP_DEFLATE = false;
        } else {
            ACCEPT_HEADER_GZIP_DEFLATE = Boolean.parseBoolean(acceptHeaderGzipDeflate);
        }

        // Falls back to REDIRECT_URL in the same way as CONNECT_CALLBACK_URL, and depends on the
        // same ordering.
        String reauthRedirectUrl = ResourceUtil.getStringOrNull(CONFIG_RESOURCE, "REAUTH_REDIRECT_URL");
        if (TextUtils.isEmpty(reauthRedirectUrl)) {
            REAUTH_REDIRECT_URL = REDIRECT_URL;
        } else {
            REAUTH_REDIRECT_URL = reauthRedirectUrl;
        }

        // These string keys get no fallback, unlike the URLs above. SCOPE, MODE and USER_AGENT are
        // read with getString rather than getStringOrNull.
        CLIENT_ID = ResourceUtil.getStringOrNull(CONFIG_RESOURCE, "CLIENT_ID");
        SCOPE = ResourceUtil.getString(CONFIG_RESOURCE, "SCOPE");
        MODE = ResourceUtil.getString(CONFIG_RESOURCE, "MODE");
        // For keys read through getStringOrDefault, the literal default string is parsed when the
        // key is absent. SSO_ENABLE, HOME_APP, IS_FULL_SCREEN and CUSTOM_LOG_TARGET_FORCE default
        // to "false". BROWSER_SSO_ENABLE, BOOTSTRAP_AUTO_EXECUTE, SET_REDIRECT_URL and
        // CUSTOM_LOG_ENABLE default to "true".
        SSO_ENABLE = Boolean.parseBoolean(ResourceUtil.getStringOrDefault(CONFIG_RESOURCE, "SSO_ENABLE", "false"));
        BROWSER_SSO_ENABLE = Boolean.parseBoolean(ResourceUtil.getStringOrDefault(CONFIG_RESOURCE,
                                                          "BROWSER_SSO_ENABLE",
                                                          "true"));
        APP_ID = ResourceUtil.getStringOrNull(CONFIG_RESOURCE, "APP_ID");
        SCHEME_SUFFIX = ResourceUtil.getStringOrNull(CONFIG_RESOURCE, "SCHEME_SUFFIX");
        HOME_APP = Boolean.parseBoolean(ResourceUtil.getStringOrDefault(CONFIG_RESOURCE, "HOME_APP", "false"));
        USER_AGENT = ResourceUtil.getString(CONFIG_RESOURCE, "USER_AGENT");
        SCHEME_START_APP = ResourceUtil.getStringOrNull(CONFIG_RESOURCE, "SCHEME_START_APP");
        // No default string is supplied here, but Boolean.parseBoolean(null) returns false.
        // AUTO_REFRESH and the two AUTH_DISPLAY_VISIBLE flags are therefore off whenever the
        // lookup yields null or anything other than "true".
        AUTO_REFRESH = Boolean.parseBoolean(ResourceUtil.getStringOrNull(CONFIG_RESOURCE, "AUTO_REFRESH"));
        AUTH_DISPLAY_VISIBLE = Boolean.parseBoolean(ResourceUtil.getStringOrNull(CONFIG_RESOURCE,
                                                                                  "AUTH_DISPLAY_VISIBLE"));
        AUTH_DISPLAY_VISIBLE_EXCEPTING_GET = Boolean.parseBoolean(ResourceUtil.getStringOrNull(CONFIG_RESOURCE,
                                                                                                "AUTH_DISPLAY_VISIBLE_EXCEPTING_GET"));

        BOOTSTRAP_AUTO_EXECUTE = Boolean.parseBoolean(ResourceUtil.getStringOrDefault(CONFIG_RESOURCE,
                                                              "BOOTSTRAP_AUTO_EXECUTE",
                                                              "true"));
        SET_REDIRECT_URL = Boolean.parseBoolean(ResourceUtil.getStringOrDefault(CONFIG_RESOURCE,
                                                         "SET_REDIRECT_URL",
                                                         "true"));
        IS_DEBUG = Boolean.parseBoolean(ResourceUtil.getString(CONFIG_RESOURCE, "IS_DEBUG"));
        IS_FULL_SCREEN = Boolean.parseBoolean(ResourceUtil.getStringOrDefault(CONFIG_RESOURCE,
                                                         "IS_FULL_SCREEN",
                                                         "false"));
        CUSTOM_LOG_ENABLE = Boolean.parseBoolean(ResourceUtil.getStringOrDefault(CONFIG_RESOURCE,
                                                          "CUSTOM_LOG_ENABLE",
                                                          "true"));
        CUSTOM_LOG_TARGET_FORCE = Boolean.parseBoolean(ResourceUtil.getStringOrDefault(CONFIG_RESOURCE,
                                                                 "CUSTOM_LOG_TARGET_FORCE",
                                                                 "false"));

        // The timeouts and the refresh interval are parsed with Integer.parseInt. A value that is
        // not a plain decimal int, such as "10s" or "1.5", throws NumberFormatException inside
        // this static initializer. That surfaces as ExceptionInInitializerError on the first use
        // of Config, and every later access to the class fails.
        String connectionTimeout = ResourceUtil.getStringOrDefault(CONFIG_RESOURCE,
                                                                    "CONNECTION_TIMEOUT",
                                                                    Constants.DEFAULT_CONNECTION_TIMEOUT);
        CONNECTION_TIMEOUT = Integer.parseInt(connectionTimeout);

        String socketTimeout = ResourceUtil.getStringOrDefault(CONFIG_RESOURCE,
                                                                "SOCKET_TIMEOUT",
                                                                Constants.DEFAULT_SOCKET_TIMEOUT);
        SOCKET_TIMEOUT = Integer.parseInt(socketTimeout);

        String apiTimeout = ResourceUtil.getStringOrDefault(CONFIG_RESOURCE,
                                                             "API_TIMEOUT",
                                                             Constants.DEFAULT_API_TIMEOUT);
        API_TIMEOUT = Integer.parseInt(apiTimeout);

        String refreshInterval = ResourceUtil.getStringOrDefault(CONFIG_RESOURCE,
                                                                  "REFRESH_INTERVAL",
                                                                  Constants.DEFAULT_REFRESH_INTERVAL);
        REFRESH_INTERVAL = Integer.parseInt(refreshInterval);

        // Neither authorize URL has a fallback, unlike the redirect and callback URLs resolved at
        // the top of this block.
        AUTHORIZE_URL = ResourceUtil.getStringOrNull(CONFIG_RESOURCE, "AUTHORIZE_URL");

        SSO_AUTHORIZE_URL = ResourceUtil.getStringOrNull(CONFIG_RESOURCE, "SSO_AUTHORIZE_URL");
    }
}
