package com.solvoria.android.sdk.common;

import android.support.v4.app.FragmentManager;

import com.solvoria.android.sdk.common.exception.ConflictAuthorizationException;

/**
 * 認証を行うダイアログのビジネスロジックです。
 * 
 * 
 */
final class AuthorizationDialogLogic extends AbstractDialogLogic {
    
    static final String TAG = AuthorizationDialogLogic.class.getSimpleName();
    
    /**
     * OAuthダイアログを表示します。
     * 
     * @param manager
     * @param callbackId
     */
    void showDialog(FragmentManager manager, long callbackId) {
        // Only one authorization dialog may be shown at a time; a second request fails its
        // callback with a conflict instead.
        if (!canOpenDialog()) {
            Solvoria.getInstance().notifyCallbackFailure(callbackId,
                    new ConflictAuthorizationException("Authorization dialog conflicts."));
        } else {
            runOnUiThread(new ShowDialogTask(this, callbackId, manager));
        }
    }
    
    /**
     * 再認証の表示を行うかの判定を行います。
     * 
     * @param callback
     *            再認証状態を受け取るためのコールバック
     */
    void checkReauth(Solvoria.Callback<Boolean> callback) {
        // The callback receives false when the status body is null; HTTP errors are wrapped in
        // SolvoriaException.
        Solvoria.internalApi().checkReauth(new ReauthResponseListener(this, callback));
    }
}
