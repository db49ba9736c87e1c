/*
 * Checked exception with no message or fields; its type alone signals the condition.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * 公式アプリがインストールされていない
 */
public class MelvozaOfficialNotInstalledException extends Exception {

    private static final long serialVersionUID = 1L;
}
