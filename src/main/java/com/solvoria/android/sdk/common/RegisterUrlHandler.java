/*
 * Watches URLs and intents for the registration flow of an OAuth dialog fragment and decides
 * whether to take them over. hookRegisterUrl and loadRegisterEntry load the registration page and
 * set isLoaded. handleNewIntent accepts an account.example/register intent only after that.
 * saveState and the constructor carry isLoaded across recreation under
 * "is_loaded_melvoza_register". Static helpers fill device account names into the registration
 * form, send KPI events, and treat register intents as errors.
 */
package com.solvoria.android.sdk.common;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.res.StringResources;
import com.solvoria.android.sdk.common.util.AccountUtil;
import com.solvoria.android.sdk.common.util.AmLog;

class RegisterUrlHandler {
    private static final String TAG = RegisterUrlHandler.class.getSimpleName();
    private final AbstractOAuthDialogFragment fragment;

    /**
     * True once this handler has loaded the registration page. It gates handleNewIntent, and it
     * survives recreation only when saveState is called and the Bundle is passed back in.
     */
    private boolean isLoaded;

    /**
     * Without a saved Bundle, isLoaded starts false.
     */
    RegisterUrlHandler(AbstractOAuthDialogFragment oAuthDialogFragment, Bundle savedInstanceState) {
        this.fragment = oAuthDialogFragment;

        if (savedInstanceState != null) {
            isLoaded = savedInstanceState.getBoolean("is_loaded_melvoza_register", false);
        }
    }

    /**
     * Any intent whose data has host account.example and path exactly "/register" is treated as an
     * error: a toast is shown and true is returned. A path such as "/register/" does not match and
     * gives false.
     */
    static boolean isRegisterErrorIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String host = uri.getHost();
                String path = uri.getPath();
                // 登録用ホストかつ、pathが/registerの場合は登録フロー途中のエラーとみなす
                AmLog.d(TAG, "onErorrIntent host = %s , path = %s", host, path);
                if ("account.example".equals(host)
                        && "/register".equals(path)) {
                    AmLog.d(TAG, "onErorrIntent in /register ");
                    Solvoria.showToast(StringResources.getGenericErrorMessage());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 端末に登録されたアカウント名を、会員登録画面のメールアドレス入力補助に設定します
     */
    public static void fillMailAddresses(WebView view, String url) {

        // Runs only for URLs beginning with MELVOZA_REGISTER_URL; a null url or any other page
        // returns without touching the view.
        if (url == null || !url.startsWith(Constants.MELVOZA_REGISTER_URL)) {
            return;
        }

        Account[] melvozaAccounts = AccountUtil.getAccounts(view.getContext().getApplicationContext());
        if (melvozaAccounts == null || melvozaAccounts.length == 0) {
            return;
        }

        // Only the account names are passed on, in the order AccountUtil returns them.
        String[] mailAddresses = new String[melvozaAccounts.length];
        for (int i = 0; i < melvozaAccounts.length; i++) {
            mailAddresses[i] = melvozaAccounts[i].name;
        }
        injectMailAddresses(view, mailAddresses);
    }

    /**
     * アメーバ登録画面で、メールアドレス入力補助を行うためのJavaScriptをインジェクションします。<br>
     * インジェクションするmethodは、会員登録画面側のメールアドレス入力補助用メソッド「setMailAddress」とします
     */
    private static void injectMailAddresses(WebView view, String[] mailAddresses) {
        // Builds a function that calls itself, so a missing setMailAddress or any script error is
        // caught and ignored. For the names a@x and b'c the script is
        // "(function(){try{setMailAddress(['a@x','b\'c'])}catch(e){}})();".
        StringBuilder sb = new StringBuilder(200);
        sb.append("(function(){try{setMailAddress([");
        for (int i = 0; i < mailAddresses.length; i++) {
            // JavaScript文字列リテラル用にエスケープ
            String escaped = mailAddresses[i].replace("\\", "\\\\").replace("'", "\\'");
            // A comma goes before every name except the first.
            sb.append(i > 0 ? ",'" : '\'').append(escaped).append('\'');
        }
        sb.append("])}catch(e){}})();");
        view.loadUrl("javascript:" + sb.toString());
    }

    /**
     * 会員登録メールのリンクからのアクセスの場合、KPIを送信します。
     */
    public static void handleMailerUrl(String url) {
        if (AuthUrlBuilder.isRegisterMailUrl(url)) {
            KpiLogger.sendKpiAction(KpiLogger.KpiActionEvent.AMEROKU_MAILER);
        }
    }

    /**
     * 本クラスの状態を保存します。
     * 
     * @param outState
     */
    void saveState(Bundle outState) {
        // The key must match the one the constructor reads, or isLoaded is lost on recreation.
        outState.putBoolean("is_loaded_melvoza_register", isLoaded);
    }

    /**
     * Returns true for every intent with host account.example and path /register, whether it loads
     * a page or only shows an error toast; other intents give false. The url query parameter is
     * loaded only when it is an http or https URL on the registration host and the registration
     * page was loaded earlier.
     */
    boolean handleNewIntent(Intent newIntent) {
        if (newIntent != null) {
            Uri uri = newIntent.getData();
            if (uri != null) {
                // 登録用ホストで且つ、pathが/registerの場合会員登録のURLと判定
                String host = uri.getHost();
                String path = uri.getPath();
                AmLog.d(TAG, "onNewIntent host = %s , path = %s", host, path);
                if ("account.example".equals(host)
                        && "/register".equals(path)) {
                    String urlParam = uri.getQueryParameter("url");
                    AmLog.d(TAG, "onNewIntent url = %s ", urlParam);

                    if (TextUtils.isEmpty(urlParam)) {
                        // urlパラメータがない場合はエラー
                        Solvoria.showToast(StringResources.getGenericErrorMessage());
                        return true;
                    }
                    if (!isRegisterSiteUrl(urlParam)) {
                        // 会員登録画面と異なるURLの場合はエラー
                        Solvoria.showToast(StringResources.getGenericErrorMessage());
                        return true;
                    }
                    AmLog.d(TAG, "onNewIntent is loaded = %s", isLoaded);
                    if (!isLoaded) {
                        // 会員登録画面を読み込んでいない場合はエラー
                        Solvoria.showToast(StringResources.getGenericErrorMessage());
                    } else {
                        fragment.loadUrl(urlParam);
                        KpiLogger.sendKpiAction(KpiLogger.KpiActionEvent.AMEROKU_CONFIRM);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isRegisterSiteUrl(String url) {
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        String registerHost = Uri.parse(Constants.MELVOZA_REGISTER_URL).getHost();
        return registerHost != null && registerHost.equalsIgnoreCase(target.getHost());
    }

    /**
     * 会員登録のURLかどうかをチェックしてURLをフックします
     * 
     * @param url
     * @return フックした場合true
     */
    boolean hookRegisterUrl(String url) {
        // Returns true for every register URL. When the rewritten URL equals url, nothing is
        // loaded, only a toast is shown and isLoaded is left as it was; otherwise the rewritten
        // URL is loaded and isLoaded becomes true.
        if (AuthUrlBuilder.isRegisterUrl(url)) {
            AmLog.d(TAG, "hookMelvozaRegisterUrl url = %s", url);
            // 会員登録URLを差し替え
            String rewriteUrl = AuthUrlBuilder.buildRegisterUrl();
            if (rewriteUrl.equals(url)) {
                // 差し替え後のURLと同じ場合はエラー
                Solvoria.showToast(StringResources.getGenericErrorMessage());
                // 会員登録画面の遷移を中止
                return true;
            }
            fragment.loadUrl(rewriteUrl);
            isLoaded = true;
            KpiLogger.sendKpiAction(KpiLogger.KpiActionEvent.AMEROKU_ENTRY);
            return true;
        }
        return false;
    }

    /**
     * 会員登録完了のUrlかどうかをチェックします
     * 
     * @param registerFragment
     * @param url
     * @return フックした場合true
     */
    boolean hookRegisterCompleteUrl(RegisterCompletionHandler registerFragment, String url) {

        // Calls onRegisterCompleted before sending the KPI. For any other URL it returns false and
        // does nothing.
        if (AuthUrlBuilder.isRegisterCompleteUrl(url)) {
            AmLog.d(TAG, "hookMelvozaRegisterCompleteUrl url = %s", url);
            registerFragment.onRegisterCompleted();
            KpiLogger.sendKpiAction(KpiLogger.KpiActionEvent.AMEROKU_COMPLETED);
            return true;
        }
        return false;
    }

    /**
     * 会員登録画面を表示します。
     */
    public void loadRegisterEntry() {
        // Sets isLoaded just as hookRegisterUrl does, so later register intents are accepted by
        // handleNewIntent.
        String url = AuthUrlBuilder.buildRegisterUrl();
        fragment.loadUrl(url);
        isLoaded = true;
        KpiLogger.sendKpiAction(KpiLogger.KpiActionEvent.AMEROKU_ENTRY);
    }

}
