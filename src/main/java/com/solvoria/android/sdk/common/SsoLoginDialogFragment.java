/*
 * Runs OAuth login or registration inside a web dialog and steers it by watching URLs. Arguments
 * set in newInstance choose the start mode in onActivityCreated: the registration entry, direct
 * login, or a logout dialog whose LogoutCallback starts login afterwards. Navigation callbacks
 * offer each URL to LoginFlow and RegisterUrlHandler hooks in a fixed order. They hand non-http
 * schemes and the download link to outside apps and let unclaimed URLs load normally. Both helpers
 * are created in onActivityCreated, so the URL, save-state and intent callbacks rely on it having
 * run.
 */
package com.solvoria.android.sdk.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.SsoInvalidAppException;
import com.solvoria.android.sdk.common.util.AmLog;

public class SsoLoginDialogFragment extends AbstractOAuthDialogFragment {

    public static final String TAG = SsoLoginDialogFragment.class.getSimpleName();

    private RegisterUrlHandler oauthHandler;
    /** ログインフロー状態オブジェクト */
    LoginFlow loginFlow;

    /**
     * Every option travels in the arguments Bundle so it survives fragment re-creation. The keys
     * written here are the ones read back in onCreateWebDialog, onActivityCreated and
     * onPressedBackKey.
     */
    static SsoLoginDialogFragment newInstance(String startUrl, long callbackId,//
            CustomWebDialog customWebDialog, boolean isWithLogout, //
            boolean isDisableSso, boolean isRegister) {

        SsoLoginDialogFragment fragment = new SsoLoginDialogFragment();
        Bundle args = new Bundle();
        args.putString("start_url", startUrl);
        args.putLong("callback_id", callbackId);
        args.putParcelable("custom_dialog", customWebDialog);
        args.putBoolean("with_logout", isWithLogout);
        args.putBoolean("disable_sso", isDisableSso);
        args.putBoolean("is_melvoza_register", isRegister);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public WebDialog onCreateWebDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        CustomWebDialog dialog = args.getParcelable("custom_dialog");
        // Without a custom layout the base class builds the default dialog. Otherwise the builder
        // wires this fragment as the URL, page-start and error listener and maps the cancel button
        // to CancelClickListener.
        if (dialog == null) {
            return createWebDialog(null, savedInstanceState);
        } else {
            return new WebDialog.Builder(getActivity(), Solvoria.getUserAgent()) //
                    .setSavedInstanceState(savedInstanceState) //
                    .setFullScreen(Config.IS_FULL_SCREEN) //
                    .setOnShouldOverrideUrlLoadingListener(this) //
                    .setOnPageStartedListener(this) //
                    .setOnReceivedErrorListener(this) //
                    .setLayoutResource(dialog.getLayoutResId(), dialog.getWebViewId()) //
                    .setProgressLayoutId(dialog.getProgressLayoutId()) //
                    .setCancelButton(dialog.getCancelButtonId(), new CancelClickListener(this)) //
                    .create();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // oauthHandler must already exist here; its state is written before the superclass saves
        // its own.
        oauthHandler.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        AmLog.d(TAG, "onResume Intent = %s", getActivity().getIntent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        boolean isWithLogout = args.getBoolean("with_logout", false);
        boolean isDisableSso = args.getBoolean("disable_sso", false);
        boolean isRegister = args.getBoolean("is_melvoza_register", false);

        // Only RegisterUrlHandler receives the saved state; LoginFlow is built without it on every
        // creation.
        oauthHandler = new RegisterUrlHandler(this, savedInstanceState);
        loginFlow = new LoginFlow(this, args.getString("start_url"), isDisableSso);
        loginFlow.init(getActivity());

        // Registration, login or logout starts only on first creation; nothing is restarted on
        // re-creation.
        if (savedInstanceState == null) {
            // Register
            if (isRegister) {
                // アメバ新規登録からの起動
                oauthHandler.loadRegisterEntry();
            } else if (!isWithLogout) {
                loginFlow.startLogin();
            } else {
                // The callback is registered with Solvoria, and the value returned by
                // registCallback is what the logout dialog receives.
                LogoutCallback callback = new LogoutCallback(this);
                LogoutDialogFragment.newInstance(//
                        false, //
                        Solvoria.getInstance().registCallback(callback)//
                )//
                        .show(getFragmentManager(), "dialog_logout");
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Acting only on key release handles one back press once rather than on both down and up.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

            // ログイン後、本登録サイトが表示されている場合
            if (MelvozaRegisterDialogFragment.showIfRegisterComplete(getActivity(), getWebView().getUrl())) {
                return true;
            }

            if (canGoBack()) {
                // 戻るキーが押されたら、WebDialogの履歴を一つ戻る
                goBack();
                return true;
            } else {
                // 履歴が無かったら、WebDialogを閉じる
                onPressedBackKey();
            }
        }

        // After onPressedBackKey, and for any other key, false lets the event continue to other
        // handlers.
        return false;
    }

    @Override
    protected void onPressedBackKey() {

        // Outside registration mode, backing out deletes the current user before the base handling
        // runs; in registration mode the user is kept.
        if (!getArguments().getBoolean("is_melvoza_register", false)) {
            Solvoria.getInstance().deleteCurrentUser();
        }
        super.onPressedBackKey();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AmLog.d(TAG, "shouldOverrideUrlLoading url : %s", url);
        // 停止状態
        if (mIsStopLoading) {
            AmLog.d(TAG, "shoudOverrideUrlLoading : stopLoading");
            return true;
        }

        // http 以外のスキーム（メーラー等）をハンドル
        if (!url.startsWith("http") //
                && !url.startsWith("https")) {
            RegisterUrlHandler.handleMailerUrl(url);
            startBrowser(url);
        } else if (loginFlow.hookDSsoLogin(url) //
                || loginFlow.hookDSsoChangeUser(url) //
                || loginFlow.hookSsoChangeUser(url) //
                || loginFlow.hookUserCheck(url) //
                || oauthHandler.hookRegisterUrl(url) //
                || oauthHandler.hookRegisterCompleteUrl(loginFlow, url)) {
            // 各ハンドラで処理済み
        } else if (AuthUrlBuilder.isSsoDownloadUrl(url)) {
            // The download link is replaced with a market URL for the app's store page.
            startBrowser("market://details?id=jp.melvoza");
        } else {
            // false lets the WebView load the URL itself; every handled branch above reaches the
            // return of true.
            return false;
        }

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AmLog.d(TAG, "onPageStarted url : %s", url);

        // The same checks repeat here because a page can start without shouldOverrideUrlLoading
        // being called, for example a load begun by loadUrl. Outside schemes therefore need the
        // view's own stopLoading. The redirect and connect-callback hooks run only in this method,
        // and each match ends the dialog's loading.
        if (!url.startsWith("http") //
                && !url.startsWith("https")) {
            view.stopLoading();
            RegisterUrlHandler.handleMailerUrl(url);
            startBrowser(url);
        } else if (loginFlow.hookDSsoLogin(url) //
                || loginFlow.hookDSsoChangeUser(url) //
                || loginFlow.hookSsoChangeUser(url) //
                || loginFlow.hookUserCheck(url)) {
            // 各ハンドラで処理済み
        } else if (loginFlow.hookRedirectUrl(url)) {
            // 完了
            stopLoading();
        } else if (loginFlow.hookConnectCallbackUrl(url)) {
            // ログイン画面に戻す
            stopLoading();
        } else if (oauthHandler.hookRegisterUrl(url) //
                || oauthHandler.hookRegisterCompleteUrl(loginFlow, url)) {
            // 各ハンドラで処理済み
        } else if (AuthUrlBuilder.isSsoDownloadUrl(url)) {
            AmLog.d(TAG, "isSsoDownload");
            view.stopLoading();
            startBrowser("market://details?id=jp.melvoza");
        } else if (AuthUrlBuilder.isCallbackUrl(url)) {
            // A callback URL stops loading only when hookProfileCompleted claims it; otherwise the
            // page keeps loading.
            if (loginFlow.hookProfileCompleted(url)) {
                // ログイン完了
                stopLoading();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // markCompleted runs for every finished page, including intermediate ones, before mail
        // fields are filled and the base class runs.
        loginFlow.markCompleted();
        RegisterUrlHandler.fillMailAddresses(view, url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AmLog.d(TAG, "onReceivedError() failingUrl = %s", failingUrl);
        // Only errors on pages under DSSO_SERVER_URL go to LoginFlow's SSO-failure path, which
        // falls back to login. Other errors, and null or empty URLs, go to the base handling.
        if (!TextUtils.isEmpty(failingUrl) //
                && failingUrl.startsWith(Constants.DSSO_SERVER_URL)) {
            loginFlow.showSsoFailureAndLogin();
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    void notifyFailure(SolvoriaException exception) {
        // Failures routed here, including logout failures from LogoutCallback, send a
        // LOGIN_FAILURE event first.
        KpiLogger.sendKpiAction(KpiLogger.KpiActionEvent.LOGIN_FAILURE);
        super.notifyFailure(exception);
    }

    boolean handleNewIntent(Intent intent) {
        AmLog.d(TAG, "onNewIntent : %s", intent);
        // LoginFlow sees the intent first, and RegisterUrlHandler gets it only if LoginFlow does
        // not claim it; the result tells the caller whether either one consumed it.
        return loginFlow.handleSsoIntent(intent) ? true : oauthHandler.handleNewIntent(intent);
    }

    void showInvalidAppDialog() {
        SupportDialogFragment.newInstance().show(getFragmentManager(), SupportDialogFragment.TAG);
        // Calls the superclass notifyFailure directly, so an invalid app signature sends no
        // LOGIN_FAILURE event.
        super.notifyFailure(new SsoInvalidAppException("SSO login : invalid application signature."));
    }
}
