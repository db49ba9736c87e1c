/*
 * Supplies stored Basic credentials to java.net when a server asks for them, keyed by the host
 * name of the requesting site.
 */
package com.solvoria.android.sdk.common.http;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;

class BasicAuthenticator extends Authenticator {

    private final Map<String, PasswordAuthentication> mAuthMap = new HashMap<String, PasswordAuthentication>();

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        PasswordAuthentication result = null;
        String hostname = null;
        // Returns null, offering no credentials, when the site or its host name is unknown or the
        // host was never registered.
        InetAddress address = getRequestingSite();
        if (address != null) {
            hostname = address.getHostName();
        }
        if (hostname != null) {
            result = mAuthMap.get(hostname);
        }
        return result;
    }

    public void setAuthorize(String host, String userId, String password) {
        // Calls with any null argument are ignored, and a repeated host replaces its earlier
        // entry.
        if (host != null && userId != null && password != null) {
            mAuthMap.put(host, new PasswordAuthentication(userId, password.toCharArray()));

        }
    }
}
