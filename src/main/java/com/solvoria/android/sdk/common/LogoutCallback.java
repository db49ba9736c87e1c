/*
 * Resumes the SSO login dialog after the logout dialog it opened. A successful logout starts the
 * fragment's login flow, and a failed one goes through the fragment's notifyFailure, which logs a
 * login failure.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.util.AmLog;

/**
 * ログアウト処理完了
 *
 */
class LogoutCallback implements Solvoria.Callback {

    final SsoLoginDialogFragment fragment;

    LogoutCallback(SsoLoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) {
        // Logout yields no value, so a null result passes the Void cast; any other object would
        // throw ClassCastException.
        onLogoutSuccess((Void) result);
    }

    public void onLogoutSuccess(Void result) {
        AmLog.d(SsoLoginDialogFragment.TAG, "logout onSuccess");
        fragment.loginFlow.startLogin();
    }

    @Override
    public void onFailure(SolvoriaException e) {
        AmLog.d(SsoLoginDialogFragment.TAG, "logout onFailure");
        fragment.notifyFailure(e);
    }
}
