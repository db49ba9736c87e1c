/*
 * Holds the SDK's server endpoints, cookie domains, fixed ids and default timeouts, all resolved
 * once when the class loads. Each overridable value is looked up through get under its own field
 * name in the "solvoria" bundle, with the literal as fallback. Values not passed through get are
 * fixed.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.util.ResourceUtil;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

/**
 * サーバーURL等の定数。URL・ドメインは solvoria.properties の同名キーで上書きできます。
 */
public final class Constants {

    /**
     * Must stay declared above the fields that call get. Static initializers run in textual order,
     * and those fields read this bundle while the class loads.
     */
    private static final ResourceBundle RESOURCE = BundleRegistry.getBundle("solvoria");

    /**
     * URL constants end with a slash, so callers append paths directly, as in API_SERVER_URL +
     * "graph/me".
     */
    public static final String API_SERVER_URL = get("API_SERVER_URL", "https://api.example.com/");

    public static final String CUSTOM_LOG_SERVER_URL = get("CUSTOM_LOG_SERVER_URL", "https://log.example.com/");

    public static final String OAUTH_SERVER_URL = get("OAUTH_SERVER_URL", "https://oauth.example.com/");

    public static final String DAUTH_SERVER_URL = get("DAUTH_SERVER_URL", "https://dauth.example.com/");

    /**
     * Unlike DAUTH_SERVER_URL, this value has no trailing slash.
     */
    public static final String DAUTH_SERVER_DOMAIN = get("DAUTH_SERVER_DOMAIN", "https://dauth.example.com");

    public static final String DSSO_SERVER_URL = get("DSSO_SERVER_URL", "https://dsso.example.com/");

    /**
     * A bare host name with no scheme.
     */
    public static final String DSSO_DOMAIN = get("DSSO_DOMAIN", "dsso.example.com");

    public static final String FRONTEND_SERVER_URL = get("FRONTEND_SERVER_URL", "https://www.example.com/");

    public static final String MELVOZA_DOMAIN = get("MELVOZA_DOMAIN", ".example.com");

    public static final String USER_MELVOZA_DOMAIN = get("USER_MELVOZA_DOMAIN", ".example.com");

    public static final String MELVOZA_REGISTER_URL = get("MELVOZA_REGISTER_URL",
            "https://account.example.com/register/input");

    public static final String MELVOZA_REGISTER_COMPLETE_URL = get("MELVOZA_REGISTER_COMPLETE_URL",
            "https://account.example.com/register/complete");

    public static final String MELVOZA_REGISTER_MAIL_INPUT_COMPLETE_URL = get("MELVOZA_REGISTER_MAIL_INPUT_COMPLETE_URL",
            "https://account.example.com/register/mail_sent");

    public static final String PASSWORD_RESET_LINK_SENDER_URL = get("PASSWORD_RESET_LINK_SENDER_URL",
            "https://account.example.com/password/reset");

    /**
     * Pクッキーを集めるドメイン
     */
    public static final List<String> P_COOKIE_DOMAIN_LIST = Arrays.asList(MELVOZA_DOMAIN, USER_MELVOZA_DOMAIN);

    /**
     * Fixed values that are not read from the bundle.
     */
    public static final String DSSO_CLIENT_ID = "dsso";

    public static final String TICKET_COOKIE_NAME = "ticket";

    /** ms */
    public static final String DEFAULT_CONNECTION_TIMEOUT = "30000";

    /** ms */
    public static final String DEFAULT_SOCKET_TIMEOUT = "30000";

    /** ms */
    public static final String DEFAULT_API_TIMEOUT = "60000";

    /** ms */
    public static final String DEFAULT_REFRESH_INTERVAL = "3600000";

    /**
     * Not instantiable; the class has only static members.
     */
    private Constants() {
    }

    /**
     * Called only from the static field initializers above.
     */
    private static String get(String key, String defaultValue) {
        return ResourceUtil.getStringOrDefault(RESOURCE, key, defaultValue);
    }
}
