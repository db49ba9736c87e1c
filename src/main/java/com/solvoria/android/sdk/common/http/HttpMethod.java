/*
 * HTTP verbs whose toString upper-cases the name in Locale.ENGLISH, so no locale can change the
 * letters.
 */
package com.solvoria.android.sdk.common.http;

import java.util.Locale;

/**
 * HTTP method.
 *
 */
public enum HttpMethod {

    GET, POST, PUT, DELETE;

    @Override
    public String toString() {
        return name().toUpperCase(Locale.ENGLISH);
    }
}
