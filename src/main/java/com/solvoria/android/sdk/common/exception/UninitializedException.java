/*
 * Unchecked exception with no message or cause.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 初期化前に呼び出された
 */
public class UninitializedException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
