/*
 * Callback with one argument-free method, invoked when registration completes.
 */
package com.solvoria.android.sdk.common;

/**
 * 会員登録完了の通知先です。
 */
interface RegisterCompletionHandler {

    void onRegisterCompleted();
}
