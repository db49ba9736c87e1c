/*
 * Runs the SSO failure fallback for a LoginFlow at most once: the first run sets the shared
 * completed flag, and later runs return early.
 */
package com.solvoria.android.sdk.common;

class CompleteOnceRunnable implements Runnable {

    final LoginFlow owner;


    CompleteOnceRunnable(LoginFlow owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        // すでに完了ずみなら無視
        if (owner.completed) {
            return;
        }

        // コールバック呼出済みに設定
        owner.completed = true;

        // コールバック完了処理
        owner.showSsoFailureAndLogin();
    }
}
