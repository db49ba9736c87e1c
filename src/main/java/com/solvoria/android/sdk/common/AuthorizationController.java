/*
 * Drives the SDK's authorization UI and keeps the stored credentials. Each show* method first runs
 * the inherited canOpenDialog check and reports a clash as a ConflictAuthorizationException
 * through notifyCallbackFailure. Otherwise it wraps the request in a Runnable posted with
 * runOnUiThread, which shows a DialogFragment under the tag "dialog_tag". handleIntent and
 * dismissDialog find the open dialog by that same tag. The OAuth token and the login user id live
 * in per-client-id files through FileStore and are encrypted with CryptoUtil. Login state,
 * however, is read from SsoTicketManager's ticket rather than from the stored token.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.CancelAuthorizationException;
import com.solvoria.android.sdk.common.exception.ConflictAuthorizationException;
import com.solvoria.android.sdk.common.exception.CryptException;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.FileStore;
import com.solvoria.android.sdk.common.util.JsonUtil;
import com.solvoria.android.sdk.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AuthorizationController extends AbstractDialogLogic {

    public static final String TAG = AuthorizationController.class.getSimpleName();

    /**
     * This is the application context, so no Activity is kept; the runnables read it as
     * owner.context.
     */
    Context context;

    private final SchemeBootstrapHandler intentHandler;

    AuthorizationController(Context context) {
        this.context = context.getApplicationContext();
        this.intentHandler = new SchemeBootstrapHandler(context);
    }

    /**
     * ログイン処理を始めるためのUI表示用メソッドです。
     * @param solvoria
     * @param providerId プロバイダID
     * @param fragmentManager
     * @param callbackId コールバックID
     * @param dialog カスタムダイアログ
     * @param params その他のWebAPI指示用パラメータ
     * @param isLogout ログインの前にログアウトするならtrue
     * @param isDisableSso SSOを使わずにログインするならtrue
     */
    public void showLoginDialog(Solvoria solvoria, int providerId, FragmentManager fragmentManager, long callbackId, CustomWebDialog dialog, Map<String, String> params, boolean isLogout, boolean isDisableSso) {
        // A clash is reported through the callback and nothing is thrown, so the caller learns of
        // it only through callbackId.
        if (!canOpenDialog()) {
            Solvoria.getInstance().notifyCallbackFailure(callbackId, new ConflictAuthorizationException("Authorization dialog conflicts."));
            return;
        }

        // The final false is isRegister; showAuthorizeDialog is the path that passes true.
        runShowLogin(solvoria, providerId, fragmentManager, callbackId, dialog, params, isLogout, isDisableSso, false);
    }

    public void showAuthorizeDialog(Solvoria solvoria, FragmentManager fragmentManager, long callbackId, CustomWebDialog dialog) {
        if (!canOpenDialog()) {
            Solvoria.getInstance().notifyCallbackFailure(callbackId, new ConflictAuthorizationException("Authorization dialog conflicts."));
            return;
        }

        // Provider 0 matches no case in buildQueryString, so no provider_id is sent. The final
        // true becomes isRegister in ShowLoginRunnable.
        runShowLogin(solvoria, 0, fragmentManager, callbackId, dialog, null, false, false, true);
    }

    /**
     * スキームの場合の呼び出しを処理します
     * @param activity
     * @param intent
     * @return 処理を送信したらtrue
     */
    public boolean handleIntent(FragmentActivity activity, Intent intent) {
        if (activity == null || intent == null) {
            return false;
        }

        // The order matters: a scheme intent is consumed here before an open
        // SsoLoginDialogFragment can see it, and the register-error check runs last.
        if (intentHandler.handleSchemeIntent(activity, intent)) {
            return true;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // "dialog_tag" is the tag under which each show runnable adds its fragment.
        Fragment fragment = fragmentManager.findFragmentByTag("dialog_tag");
        if (fragment instanceof SsoLoginDialogFragment) {
            return ((SsoLoginDialogFragment) fragment).handleNewIntent(intent);
        }

        // A register-error intent counts as handled, so true is returned.
        if (RegisterUrlHandler.isRegisterErrorIntent(intent)) {
            return true;
        }

        return false;
    }

    public void handleCreateIntent(FragmentActivity activity) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent == null) {
                return;
            }
            AmLog.d(TAG, "onCreate : %s", intent);

            if (intentHandler.handleSchemeIntent(activity, intent)) {
                return;
            }

            RegisterUrlHandler.isRegisterErrorIntent(intent);
        }
    }

    private void runShowLogin(Solvoria solvoria, int providerId, FragmentManager fragmentManager, long callbackId, CustomWebDialog dialog, Map<String, String> params, boolean isLogout, boolean isDisableSso, boolean isRegister) {
        // params is held by reference. When the runnable runs, buildLoginUrl may put "type" into
        // the caller's map.
        Runnable runnable = new ShowLoginRunnable(this, providerId, params, callbackId, dialog, isLogout, isDisableSso, isRegister, fragmentManager);
        runOnUiThread(runnable);
    }

    /**
     * 既存ユーザにサービス連携をします
     * @param solvoria
     * @param providerId
     * @param fragmentManager
     * @param callbackId
     * @param dialog
     */
    public void showAddConnectDialog(Solvoria solvoria, int providerId, FragmentManager fragmentManager, long callbackId, CustomWebDialog dialog) {
        if (!canOpenDialog()) {
            Solvoria.getInstance().notifyCallbackFailure(callbackId, new ConflictAuthorizationException("Authorization dailog conflicts."));
            return;
        }

        // Unlike showLoginDialog, this path also rejects the request while any fragment already
        // sits under "dialog_tag".
        Fragment f = fragmentManager.findFragmentByTag("dialog_tag");
        if (f != null) {
            Solvoria.getInstance().notifyCallbackFailure(callbackId, new ConflictAuthorizationException("Authorization dailog conflicts."));
            return;
        }

        runShowAddConnect(solvoria, providerId, fragmentManager, callbackId, dialog);
    }

    private void runShowAddConnect(Solvoria solvoria, int providerId, FragmentManager fragmentManager, long callbackId, CustomWebDialog dialog) {
        Runnable runnable = new ShowAddConnectRunnable(this, solvoria, providerId, callbackId, dialog, fragmentManager);
        runOnUiThread(runnable);
    }

    /**
     * ログアウトダイアログを表示します。
     * @param solvoria
     * @param isAllLogout
     * @param fragmentManager
     * @param callbackId　
     */
    public void showLogoutDialog(Solvoria solvoria, boolean isAllLogout, FragmentManager fragmentManager, long callbackId) {
        if (!canOpenDialog()) {
            Solvoria.getInstance().notifyCallbackFailure(callbackId, new ConflictAuthorizationException("Authorization dailog conflicts."));
            return;
        }

        Fragment f = fragmentManager.findFragmentByTag("dialog_tag");
        if (f != null) {
            Solvoria.getInstance().notifyCallbackFailure(callbackId, new ConflictAuthorizationException("Authorization dailog conflicts."));
            return;
        }

        runShowLogout(solvoria, isAllLogout, fragmentManager, callbackId);
    }

    /**
     * ログアウトします。
     * @param solvoria
     * @param isAllLogout
     * @param callbackId
     */
    public void logoutWithWebView(Solvoria solvoria, boolean isAllLogout, long callbackId) {
        // No dialog is shown here. LogoutHandler loads the logout page in a WebView, and
        // LogoutWebViewClient reports the result to callbackId.
        LogoutHandler handler = new LogoutHandler(context);
        handler.logout(solvoria, isAllLogout, callbackId);
    }
    /**
     * アクセストークンとリフレシュトークンを保存します。
     * 保存済のアクセストークンが無い、期限切れ、または異なるアクセストークンの場合のみ、保存します。
     * @param newAccessToken
     * @param newRefreshToken
     * @param exp
     */
    public void saveOAuthToken(String newAccessToken, String newRefreshToken, String exp) {
        // If either token is null, nothing is saved and no ticket is fetched.
        if (newAccessToken == null || newRefreshToken == null) {
            return;
        }
        Solvoria solvoria = Solvoria.getInstance();
        OAuthToken currentToken = loadOAuthToken(solvoria);
        // Saves when no token is stored, the stored one has expired, or the access token differs.
        // A new refresh token paired with the same unexpired access token is therefore not saved.
        if (currentToken == null || currentToken.isExpired() || !newAccessToken.equals(currentToken.getAccessToken())) {
            // computeExpire turns the exp string from the response into the long expiry that
            // OAuthToken keeps.
            long expire = OAuthToken.computeExpire(exp);
            OAuthToken newToken = new OAuthToken(newAccessToken, newRefreshToken, expire);
            solvoria.setOAuthToken(newToken);

            // A remote ticket is fetched only when isMelvozaInstalled is true, and only after a
            // new token has been set.
            if(AppSignatureChecker.isMelvozaInstalled(context)){
                SsoTicketManager ticketManager = new SsoTicketManager(context, Solvoria.getInstance());
                ticketManager.fetchRemoteTicket();
            }
        }
    }

    /**
     * ログイン状態か否かを返します。
     * @return ログイン状態ならtrue
     */
    public boolean isLoggedIn() {
        SsoTicketManager ssoTicketManager = new SsoTicketManager(context, Solvoria.getInstance());
        // A new manager is built on each call. The answer depends only on whether an SSO ticket is
        // held, not on the stored OAuth token.
        return ssoTicketManager.hasTicket();
    }

    private void runShowLogout(Solvoria solvoria, boolean isAllLogout, FragmentManager fragmentManager, long callbackId) {
        // ShowRegisterRunnable is the runnable that shows LogoutDialogFragment with isAllLogout.
        Runnable runnable = new ShowRegisterRunnable(this, isAllLogout, callbackId, fragmentManager);
        runOnUiThread(runnable);
    }

    /**
     * ダイアログを消します。
     * @param fragmentManager
     */
    public void dismissDialog(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag("dialog_tag");
        // Only an SsoLoginDialogFragment is dismissed, and any other fragment under the tag stays.
        // dismissAllowingStateLoss lets this run even after state has been saved, and the waiting
        // caller then receives a CancelAuthorizationException.
        if (fragment instanceof SsoLoginDialogFragment) {
            SsoLoginDialogFragment ssoLoginDialogFragment = (SsoLoginDialogFragment) fragment;
            ssoLoginDialogFragment.dismissAllowingStateLoss();
            SolvoriaException exception = new CancelAuthorizationException("Authorization is cancelled by user operation.");
            ssoLoginDialogFragment.notifyFailure(exception);
        }
    }

    /**
     * 引数のoauthTokenを保存します。
     * @param solvoria
     * @param oauthToken
     * @return 保存成否
     */
    boolean storeOAuthToken(Solvoria solvoria, OAuthToken oauthToken) {
        String text = JsonUtil.toJson(oauthToken);
        if (!TextUtils.isEmpty(text)) {
            try {
                text = CryptoUtil.encryptString(text);
            } catch (CryptException e) {
            }
        }
        // The file name is keyed by client id. loadOAuthToken and clearUserData build the same
        // name, so the three must stay in step.
        String fileName = "Solvoria_OAuthToken_" + solvoria.getClientId();
        return FileStore.write(context, fileName, text);
    }

    /**
     * 保存されたoauthTokenを取得します。保存されていない場合はnullを返します。
     * @param solvoria
     * @return OAuthToken
     */
    OAuthToken loadOAuthToken(Solvoria solvoria) {
        OAuthToken oAuthToken = null;
        String fileName = "Solvoria_OAuthToken_" + solvoria.getClientId();
        String data = FileStore.read(context, fileName);
        // A missing or empty file gives null, and so does a CryptException, which is logged.
        if (!TextUtils.isEmpty(data)) {
            try {
                data = CryptoUtil.decryptString(data);
                oAuthToken = JsonUtil.fromJson(data, OAuthToken.class);
            } catch (CryptException e) {
                AmLog.d(TAG, "loadOAuthToken failure. ", e);
            }
        }
        return oAuthToken;
    }

    /**
     * OAuthレスポンスで渡された、ログインユーザIDを保存します。
     * @param solvoria
     * @param userId
     * @return 保存成否
     */
    boolean storeLoginUserId(Solvoria solvoria, String userId) {
        String fileName = "Id_" + solvoria.getClientId();
        // A null or empty userId is written as given, without encryption.
        if (!TextUtils.isEmpty(userId)) {
            try {
                userId = CryptoUtil.encryptString(userId);
            } catch (CryptException e) {
                AmLog.d(TAG, "saveLoginUserId failure.", e);
            }
        }
        return FileStore.write(context, fileName, userId);
    }

    /**
     * OAuthレスポンスで渡された、ログインユーザIDを取得します。
     * @param solvoria
     * @return ログインユーザID
     */
    String loadLoginUserId(Solvoria solvoria) {
        String userId = null;
        String fileName = "Id_" + solvoria.getClientId();
        String data = FileStore.read(context, fileName);
        if (!TextUtils.isEmpty(data)) {
            try {
                userId = CryptoUtil.decryptString(data);
            } catch (CryptException e) {
                AmLog.d(TAG, "loadLoginUserId failure.", e);
            }
        }
        return userId;
    }

    /**
     * 認証に関する情報を消します。最後のユーザについての情報を消します。
     * @param solvoria
     */
    void clearUserData(Solvoria solvoria) {
        // Each matching file that exists is overwritten with "" rather than deleted.
        // loadOAuthToken and loadLoginUserId treat empty content as absent and return null.
        String[] fileNames = context.fileList();
        List<String> targetNames = new ArrayList<String>();
        targetNames.add("Solvoria_OAuthToken_" + solvoria.getClientId());
        targetNames.add("Id_" + solvoria.getClientId());
        for (String name : fileNames) {
            if (targetNames.contains(name)) {
                FileStore.write(context, name, "");
            }
        }
        CookieHelper.syncPCookies(context);
        SsoTicketManager ssoTicketManager = new SsoTicketManager(context, solvoria);
        // isLoggedIn reads this same ticket.
        ssoTicketManager.clearTicket();
    }

    /**
     * トークンを更新します
     */
    void refreshToken(long callbackId) {
        // A new TokenRefreshLogic is made for each call, and the refresh result is delivered to
        // callbackId.
        TokenRefreshLogic tokenRefresh = new TokenRefreshLogic(context, callbackId);
        tokenRefresh.startRefresh();
    }

    /**
     * Basic認証を設定します。
     * @param host
     * @param port
     * @param realmName
     * @param user
     * @param password
     */
    public void setBasicAuth(String host, int port, String realmName, String user, String password) {
        WebView webView = new WebView(context);
        // The credentials are stored under both host and host:port, so either key form matches a
        // later challenge. The temporary WebView is only a means to reach that store and is
        // destroyed at once.
        webView.setHttpAuthUsernamePassword(host, realmName, user, password);
        webView.setHttpAuthUsernamePassword(host + ":" + port, realmName, user, password);
        webView.destroy();
        // ApiExecutor gets the same credentials for its own HTTP calls.
        ApiExecutor.setBasicAuthorize(host, port, user, password);
    }

    /**
     * Toastを表示します。
     * @param message
     */
    public void showToast(String message) {
        // Uses the application context, so this works without an Activity.
        ToastUtil.showToast(context, message);
    }
}
