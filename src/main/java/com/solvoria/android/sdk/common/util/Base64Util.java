/*
 * Thin wrapper over android.util.Base64.decode. The flags are that class's flag values.
 */
package com.solvoria.android.sdk.common.util;

import android.util.Base64;

/**
 * Base64のヘルパー
 */
public class Base64Util {

    /**
     * @throws IllegalArgumentException 不正な入力
     */
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
