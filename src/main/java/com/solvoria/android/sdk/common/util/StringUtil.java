/*
 * Blank checks where whitespace-only counts as blank. For example, null and "  " are blank, but "
 * a " is not.
 */
package com.solvoria.android.sdk.common.util;

/**
 * 文字列のヘルパー
 */
public class StringUtil {

    /**
     * nullか空白文字だけの場合true
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
