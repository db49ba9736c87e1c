/*
 * Unchecked exception whose fixed message says the client ID or scope in solvoria.properties is
 * invalid.
 */
package com.solvoria.android.sdk.common;

/**
 * 設定ファイルに不備がある場合に throw される
 *
 */
public class InvalidConfigException extends RuntimeException {

    public InvalidConfigException() {
        super("CLIENT_ID or SCOPE is invalid. you must describe these in solvoria.properties.");
    }

}
