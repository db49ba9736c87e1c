/*
 * Builds the user agent string. It starts from the WebView default, then appends Config.USER_AGENT
 * with ${versionName} replaced by the app version. Fixed CaWebApp and AmbSdk tokens follow,
 * carrying the external id, the app version and the SDK version.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.util.AppInfoUtil;

class UserAgentBuilder {

    public static String buildUserAgent(Context context) {
        // A temporary WebView is created only to read its default user agent and is destroyed
        // right after; creating a WebView requires the UI thread.
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        StringBuilder userAgentBuilder = new StringBuilder(
                settings.getUserAgentString());
        webView.destroy();
        // additional user agent
        String appendString = Config.USER_AGENT;
        // An empty USER_AGENT adds nothing, not even the separating space.
        if (!TextUtils.isEmpty(appendString)) {
            userAgentBuilder.append(' ');
            if (appendString.contains("${versionName}")) {
                appendString = appendString.replace("${versionName}",
                        AppInfoUtil.getVersionName(context));
            }
            userAgentBuilder.append(appendString);
        }

        // CaWebApp
        userAgentBuilder.append(" CaWebApp/")
                .append("1.1");
        // For example, external id X with app version 2.0 gives " CaWebApp/1.1 (X;2.0;ja)".
        userAgentBuilder.append(" (")
                .append(AuthUrlBuilder.buildExternalId())
                .append(';')
                .append(AppInfoUtil.getVersionName(context))
                .append(";ja)");

        // AmbSdk
        userAgentBuilder.append(" AmbSdk/")
                .append("1.1");
        userAgentBuilder.append(" (")
                .append(Solvoria.getSdkVersion())
                .append(')');

        return userAgentBuilder.toString();
    }
}
