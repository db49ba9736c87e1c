/*
 * Turns off WebView password saving on API levels below 18 when the user agent contains one of the
 * listed identifiers, and returns whether it did.
 */
package com.solvoria.android.sdk.common.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

/**
 * WebView関連の Utilクラス.
 *
 */
public class WebViewUtil {

    /** パスワード保存を無効化する対象端末のUser-Agent識別子 */
    private static final String[] UNSAFE_USER_AGENTS = {
            " P-07C ",
            " 003P ",
            " P-01D ",
    };

    /**
     * 対象端末の場合はWebViewのパスワード保存を無効化する.
     *
     * @param settings WebView の WebSettings
     * @return 無効化した場合はtrue
     */
    public static boolean disableSavePassword(WebSettings settings) {

        // On API 18 and above, nothing is changed and the method returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            String ua = settings.getUserAgentString();
            if (!TextUtils.isEmpty(ua)) {
                // The surrounding spaces in each identifier mean it must appear as a separate,
                // space-bounded token.
                for (String s : UNSAFE_USER_AGENTS) {
                    if (ua.contains(s)) {
                        settings.setSavePassword(false);

                        return true;
                    }
                }
            }
        }

        return false;
    }
}
