/*
 * Handles the graph/me response in the login flow. A user object stores the login user id, may
 * trigger a remote ticket fetch, and then either runs the bootstrap status check or completes the
 * login. A null body or an HTTP error deletes the OAuth token and fails the flow. The exception is
 * auth.notRegistered, which keeps the flow open on the register page.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.dto.ErrorObject;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.HttpErrorUtil;

class LoginGraphMeListener implements AsyncResponseListener {

    final LoginFlow owner;


    LoginGraphMeListener(LoginFlow owner) {
        this.owner = owner;
    }


    @Override
    public void onSuccess(Object result, Response response) {
        onGraphMeResponse((GraphObject)result, response);

    }

    /**
     * graph/meのレスポンス処理
     */
    public void onGraphMeResponse(GraphObject result, Response response) {

        // A successful call with no body is treated as unauthorized rather than as success.
        if (result == null) {
            Solvoria.getInstance().deleteOAuthToken();

            owner.notifyFailure(new UnauthorizedException("graph/me response is null!"));
            return;
        }

        Solvoria.getInstance().setLoginUserId(result.id);

        // The remote ticket is fetched if the Melvoza app is installed, or if forceBootstrap is set
        // and the official app is installed; either way the flow goes on.
        if (AppSignatureChecker.isMelvozaInstalled(owner.context) ||
                (owner.forceBootstrap &&
                        AppSignatureChecker.isOfficialInstalled(owner.context))) {

            owner.ticketManager.fetchRemoteTicket();
        }

        AmLog.d(LoginFlow.TAG, "onHookRedirectUrl request graph/me response : %s", result);

        // fetchBootstrapStatus gets false for isRegister, the same value the direct path gives
        // notifySuccess.
        if (Config.BOOTSTRAP_AUTO_EXECUTE) {
            // bootstrapを実行する。Configで切り替え可能
            owner.fetchBootstrapStatus(false);

        } else {
            // 認証処理を完了させる
            owner.notifySuccess(false);
        }
    }

    @Override
    public void onFailure(HttpRequestException e) {
        ErrorObject error = HttpErrorUtil.parseError(e);
        // Neither notifyFailure nor notifySuccess is called on this branch, so the flow stays open
        // while the register page loads.
        if (error != null && "auth.notRegistered".equals(error.getCode())) {

            // 未登録なら登録ページを表示
            owner.fragment.loadUrl(AuthUrlBuilder.buildRegisterUrlWithCallback());
            AmLog.d(LoginFlow.TAG, "auth.notRegistered and loadUrl #register.");

            KpiLogger.sendKpiAction(KpiLogger.KpiActionEvent.PROFILE_ENTRY);

        } else {
            // ログイン失敗
            Solvoria.getInstance().deleteOAuthToken();
            owner.notifyFailure(new SolvoriaHttpException(e));
        }
    }

}
