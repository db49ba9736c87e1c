/*
 * Runs the login dialog's WebView through normal login, ticket-based SSO or browser SSO, and
 * reports success or failure to the fragment. startLogin picks the path. Each hook method takes a
 * URL and returns true when it matched it and acted on it. Listener and callback classes receive
 * the asynchronous results and call back into this object's package-private fields and methods.
 * The ssoFlow and browserSso flags are set when a path starts and cleared by loadLoginPage; they
 * choose the retry on an empty redirect and the KPI login type on success.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.res.StringResources;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.ToastUtil;
import com.solvoria.android.sdk.common.util.UrlUtil;

import java.util.Map;

class LoginFlow implements RegisterCompletionHandler {

	public static final String TAG = LoginFlow.class.getSimpleName();

	/**
	 * Taken from fragment.getActivity() when the object is built; used for toasts, cookie helpers,
	 * app signature checks and opening the browser.
	 */
	final Context context;

	/**
	 * Loaded for normal login; hookRedirectUrl also reloads it with type=sso_browser added when an
	 * SSO redirect arrives without parameters.
	 */
	final String loginUrl;

	final SsoTicketManager ticketManager;

	final SsoLoginDialogFragment fragment;

	/**
	 * Per-instance opt-out: startLogin tries SSO only when Config.SSO_ENABLE is true and this is
	 * false.
	 */
	final private boolean ssoDisabled;

	/**
	 * Cleared by scheduleTimeout and set by markCompleted; CompleteOnceRunnable reads it.
	 */
	boolean completed;

	/**
	 * Passed to AppInfoCrypto.decryptValue with the browser token; decryption of that token
	 * depends on it. ClientKeyTask assigns it.
	 */
	String ssoSeed;

	boolean forceBootstrap;

	/**
	 * Set by startSsoLogin; cleared by loadLoginPage and hookSsoChangeUser. When the redirect or
	 * connect callback has no parameters, it selects the SSO retry branch instead of clearing
	 * cookies.
	 */
	boolean ssoFlow;

	/**
	 * Set only by startBrowserSso when Config.BROWSER_SSO_ENABLE is true; cleared by
	 * loadLoginPage.
	 */
	private boolean browserSso; // ブラウザSSOかどうか

	LoginFlow(SsoLoginDialogFragment fragment, String loginUrl, boolean ssoDisabled) {
		context = fragment.getActivity();
		this.fragment = fragment;
		this.loginUrl = loginUrl;
		this.ssoDisabled = ssoDisabled;
		ticketManager = new SsoTicketManager(context, Solvoria.getInstance());
	}

	void init(FragmentActivity activity) {
		if (!Config.SSO_ENABLE) {
		}
	}

	/**
	 * ブラウザSSOからのintentを処理する。 authorize/sso_browser の場合、tokenとsigを取り出して処理する。
	 * 
	 * @param data
	 * @return 制御できたかどうか
	 */
	boolean handleSsoIntent(Intent data) {
		// Only a URI with host authorize and path /sso_browser is handled, and then true is
		// returned even if token or sig is missing, because hookDSsoScheme turns those cases into
		// the failure toast and the normal login page.
		boolean handled = false;
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				String host = uri.getHost();
				String path = uri.getPath();
				AmLog.d(TAG, "onNewIntent host = %s , path = %s", host, path);
				if ("authorize".equals(host) && "/sso_browser".equals(path)) {
					String token = uri.getQueryParameter("token");
					String sig = uri.getQueryParameter("sig");
					hookDSsoScheme(token, sig);
					handled = true;
				}
			}

		}
		return handled;
	}

	/**
	 * Amebaユーザー切替対応 (Amebaアプリからのsso_changeuserを捕捉した場合の処理)
	 * 
	 * @param url
	 * @return
	 */
	boolean hookSsoChangeUser(String url) {
		if (AuthUrlBuilder.isOAuthSsoChangeUrl(url)) {
			AmLog.d(TAG, "hookSsoChangeUser");
			// Clearing ssoFlow means a later empty redirect clears the auth cookies instead of
			// retrying SSO. If the ticket is removed, RemoveTicketCallback loads the default
			// authorize URL.
			ssoFlow = false;
			// Ameba切替時はticketを削除する
			ticketManager.removeTicketInBackground(new RemoveTicketCallback(this));
			KpiLogger.sendKpiTap(KpiLogger.KpiTapEvent.SSO_DIRECT, KpiLogger.LoginType.SSO_MELVOZA_APP);
			return true;
		}
		return false;
	}

	/**
	 * ユーザー切替対応 (sso_browserのsee_changeuserを捕捉した場合の処理)
	 * 
	 * @param url
	 * @return
	 */
	boolean hookDSsoChangeUser(String url) {
		if (AuthUrlBuilder.isSsoChangeUserUrl(url)) {
			AmLog.d(TAG, "hookDSsoChangeUser");
			KpiLogger.sendKpiTap(KpiLogger.KpiTapEvent.SSO_DIRECT, KpiLogger.LoginType.SSO_BROWSER);
			// loadLoginPage also clears both SSO flags, so a login finished after this is counted
			// as NORMAL.
			loadLoginPage();
			return true;
		}
		return false;
	}

	/**
	 * ユーザー切替対応 (user checkのonloadを捕捉した場合の処理)
	 * 
	 * @param url
	 * @return
	 */
	boolean hookUserCheck(String url) {
		Map<String, String> params = UrlUtil.parseQueryParams(url);
		// Both keys must be present or the URL is left alone. Only isAuthenticated picks the
		// branch: false starts browser SSO and true loads loginUrl. Boolean.parseBoolean reads any
		// value other than a case-insensitive "true" as false, so isAuthenticated=yes leads to
		// browser SSO.
		if (params.containsKey("isAuthenticated") && params.containsKey("isApproved")) {
			boolean isAuthenticated = Boolean.parseBoolean(params.get("isAuthenticated"));
			boolean isApproved = Boolean.parseBoolean(params.get("isApproved"));
			AmLog.d(TAG, "hookUserCheck isAuthenticated = %s, isApproved = %s", isAuthenticated, isApproved);
			if (!isAuthenticated) {
				startBrowserSso();
			} else {
				fragment.loadUrl(loginUrl);
				KpiLogger.sendLoginAction(KpiLogger.KpiActionEvent.LOGIN_START, KpiLogger.LoginType.SSO_MELVOZA_APP);
			}
			return true;
		}
		return false;
	}

	/**
	 * ssolgのonloadをフックした場合の処理
	 * 
	 * @param url
	 * @return
	 */
	boolean hookDSsoLogin(String url) {
		if (AuthUrlBuilder.isSsoLoginUrl(url)) {
			// The loading indicator shown here is hidden by SsolgResponseListener on both success
			// and failure.
			fragment.showLoading();
			KpiLogger.sendKpiTap(KpiLogger.KpiTapEvent.SSO_STARTED, KpiLogger.LoginType.SSO_BROWSER);
			Solvoria.internalApi().ssolg(new SsolgResponseListener(this));
			return true;
		}
		return false;
	}

	/**
	 * sso_browserのhookDSsoSchemeを処理する。
	 * 
	 * @param token
	 * @param sig
	 */
	private void hookDSsoScheme(String token, String sig) {
		AmLog.d(TAG, "hookDSsoScheme : token = %s sig = %s", token, sig);
		// Every failing step ends in showSsoFailureAndLogin: missing token or sig, no key from
		// getAppInfo5, or an empty decryption result.
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(sig)) {
			fragment.showLoading();
			// key取得
			String key = AppInfoCrypto.getAppInfo5();
			AmLog.d(TAG, "key exists = %s", !TextUtils.isEmpty(key));
			if (TextUtils.isEmpty(key)) {
				showSsoFailureAndLogin();
			} else {
				String t = AppInfoCrypto.decryptValue(token, key, ssoSeed);
				AmLog.d(TAG, "t exists = %s", !TextUtils.isEmpty(t));
				if (TextUtils.isEmpty(t)) {
					showSsoFailureAndLogin();
				} else {
					// SsocodeResponseListener takes the returned hand_stamp and loads the bridge
					// URL built from it.
					Solvoria.internalApi().ssocode(t, sig, new SsocodeResponseListener(this));
				}
			}
		} else {
			showSsoFailureAndLogin();
		}
	}

	void showSsoFailureAndLogin() {
		ToastUtil.showToast(context, StringResources.getSsoFailedMessage());
		loadLoginPage();
	}

	void startLogin() {
		// With SSO off globally or for this instance, the normal login page loads straight away.
		if (Config.SSO_ENABLE && !ssoDisabled) {
			startSsoLogin();
		} else {
			loadLoginPage();
		}
	}

	@Override
	public void onRegisterCompleted() {
		loadLoginPage();
	}

	public void loadLoginPage() {
		// Both SSO flags are reset here, so completeLogin reports NORMAL unless an SSO path is
		// started again.
		ssoFlow = false;
		fragment.loadUrl(loginUrl);
		KpiLogger.sendLoginAction(KpiLogger.KpiActionEvent.LOGIN_START, KpiLogger.LoginType.NORMAL);
		browserSso = false;
	}

	private void startSsoLogin() {
		ssoFlow = true;
		// The browser path does not hide this indicator here. On the ticket path,
		// StartSsoLoginCallback hides it.
		fragment.showLoading();
		// 公式アプリがあり、アメーバアプリがないときはticketによるSSO、それ以外はブラウザSSO
		boolean isBrowserSso = true;
		// Ticket SSO is used only when the official app is installed and the Melvoza app is not;
		// every other combination uses browser SSO.
		if (AppSignatureChecker.isOfficialInstalled(context) && !AppSignatureChecker.isMelvozaInstalled(context)) {
			isBrowserSso = false;
		}
		AmLog.d(TAG, "startSsoLogin isBrowserSso = %s", isBrowserSso);
		if (isBrowserSso) {
			startBrowserSso();
		} else {
			ticketManager.loadTicket(new StartSsoLoginCallback(this));
		}
	}

	/**
	 * ブラウザを介してSSO(sso_browser)
	 */
	final void startBrowserSso() {
		// When browser SSO is disabled this falls back to the normal login page. Otherwise
		// ClientKeyTask runs on a new thread, and browserSso is set once that thread is started.
		if (!Config.BROWSER_SSO_ENABLE) {
			loadLoginPage();
		}else {
			new Thread(new ClientKeyTask(this)).start();
			KpiLogger.sendLoginAction(KpiLogger.KpiActionEvent.LOGIN_START, KpiLogger.LoginType.SSO_BROWSER);
			browserSso = true;
		}
	}

	/**
	 * タイムアウト設定
	 */
	final void scheduleTimeout() {
		// completed is reset before the task is posted, so a markCompleted from an earlier run
		// does not carry over. The task runs on the main looper after 10 * 1000 ms, that is 10
		// seconds. The Handler is not kept, so the post cannot be cancelled from here.
		completed = false;
		CompleteOnceRunnable timeoutTask = new CompleteOnceRunnable(this);
		new Handler(Looper.getMainLooper()).postDelayed(timeoutTask, 10 * 1000L);
	}

	void markCompleted() {
		completed = true;
	}

	/**
	 * リダイレクトURLからOAuthトークンを取得し、ユーザー情報の取得に進む。
	 * 
	 * @param url
	 * @return
	 */
	boolean hookRedirectUrl(String url) {
		// A matching redirect with no parameters is retried and false is returned even though a
		// new URL was loaded. In the SSO flow the dauth state is reset and the login URL is
		// reloaded with type=sso_browser. Otherwise the auth cookies are cleared and the authorize
		// base URL is loaded.
		if (AuthUrlBuilder.isRedirectUrl(url)) {
			Map<String, String> params = UrlUtil.parseUrlParams(url);
			if (params == null || params.size() == 0) {
				if (ssoFlow) {
					CookieHelper.resetDauthState(context);
					// type=sso_browserを付けてログインURLを再度読み込む
					String ssoUrl = UrlUtil.setQueryParam(loginUrl, "type", "sso_browser");
					fragment.loadUrl(ssoUrl);
					return false;
				} else {
					AmLog.d(TAG, "hookRedirectUrl change melvoza user.");
					CookieHelper.clearAuthCookies(context);
					fragment.loadUrl(AuthUrlBuilder.getAuthorizeBaseUrl());
					return false;
				}
			}
			if (AmLog.isLoggable()) {
				logParams(params);
			}
			// When validateError returns true the fragment has handled an error response, so the
			// URL counts as consumed and no token is read.
			if (fragment.validateError(params)) {
				return true;
			}
			String accessToken = params.get("access_token");
			if (TextUtils.isEmpty(accessToken)) {
				// access_tokenが取得できていない
				notifyFailure(new UnauthorizedException("Could not get an access_token Parameter."));
				return true;
			}
			String refreshToken = params.get("refresh_token");
			// refresh_token may be absent and is passed as null; expires comes from expires_in
			// through OAuthToken.computeExpire.
			long expires = OAuthToken.computeExpire(params.get("expires_in"));
			AmLog.d(TAG, "onHookRedirectUrl accessToken received");
			// The token is stored on the Solvoria singleton before graphMe is requested;
			// LoginGraphMeListener handles the result.
			Solvoria.getInstance().setOAuthToken(new OAuthToken(accessToken, refreshToken, expires));
			Solvoria.internalApi().graphMe(new LoginGraphMeListener(this));

			return true;
		}
		return false;
	}

	/**
	 * The url argument is ignored and true is always returned. With bootstrap auto-execute the
	 * success notice comes later, through the bootstrap status request with isRegister true.
	 */
	boolean hookProfileCompleted(String url) {
		// プロフィール登録完了
		KpiLogger.sendKpiAction(KpiLogger.KpiActionEvent.PROFILE_COMPLETED);
		if (Config.BOOTSTRAP_AUTO_EXECUTE) {
			// bootstrap/status APIを実行する
			fetchBootstrapStatus(true);
		} else {
			notifySuccess(true);
		}
		return true;
	}

	/**
	 * リクエストをhookしてログインの成功を検知する。
	 * 
	 * @param url
	 * @return
	 */
	boolean hookConnectCallbackUrl(String url) {
		// Success needs a matching URL with some parameters, no error, and neither access_token
		// nor code. For example ?state=x counts as success, while ?code=abc returns false and is
		// not consumed. An empty query in the SSO flow returns false without loading anything,
		// unlike hookRedirectUrl.
		if (AuthUrlBuilder.isConnectCallbackUrl(url)) {
			Map<String, String> params = UrlUtil.parseUrlParams(url);
			if (params == null || params.size() == 0) {
				if (ssoFlow) {
					return false;
				} else {
					AmLog.d(TAG, "hookConnectCallbackUrl change melvoza user.");
					CookieHelper.clearAuthCookies(context);
					fragment.loadUrl(AuthUrlBuilder.getAuthorizeBaseUrl());
					return false;
				}
			}
			if (AmLog.isLoggable()) {
				logParams(params);
			}
			if (fragment.validateError(params)) {
				return true;
			}
			String accessToken = params.get("access_token");
			String code = params.get("code");
			// エラーがなくaccess_tokenもcodeも付加されていない場合、ログイン成功として扱う
			if (TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(code)) {
				AmLog.d(TAG, "onHookConnectCallbackUrl url : %s", url);
				notifyLoginSuccess();
				return true;
			}
		}
		return false;
	}

	/**
	 * Logs only the keys, never the values.
	 */
	private void logParams(Map<String, String> params) {
		for (Map.Entry<String, String> param : params.entrySet()) {
			AmLog.d(TAG, "key : %s", param.getKey());
		}
	}

	// bootstrap/status APIを実行する
	void fetchBootstrapStatus(boolean isRegister) {
		Solvoria.internalApi().bootstrapStatus(new BootstrapStatusListener(this,isRegister));
	}

	/**
	 * ログイン成功を通知
	 */
	void notifyLoginSuccess() {
		// completeLogin runs before the fragment is told, so the KPI success event and the
		// first-boot flag come first.
		completeLogin();
		fragment.notifySuccess();
	}

	/**
	 * ログイン成功を登録フラグ付きで通知
	 *
	 * @param isRegister Resultに設定する登録フラグ
	 */
	void notifySuccess(boolean isRegister) {
		completeLogin();
		Result result = new Result();
		result.isRegister = isRegister;
		fragment.notifySuccess(result);
	}

	/**
	 * Called by both success paths. It sends LOGIN_SUCCESS with a type derived from the flags; for
	 * example, browser SSO started from hookUserCheck leaves ssoFlow false and browserSso true,
	 * and gives SSO_BROWSER.
	 */
	private void completeLogin() {
		KpiLogger.LoginType loginType;
		// browserSso is checked first, because ssoFlow stays true during browser SSO and would
		// otherwise report it as SSO_MELVOZA_APP.
		if (browserSso) {
			loginType = KpiLogger.LoginType.SSO_BROWSER;
		} else if (ssoFlow) {
			loginType = KpiLogger.LoginType.SSO_MELVOZA_APP;
		} else {
			loginType = KpiLogger.LoginType.NORMAL;
		}
		KpiLogger.sendLoginAction(KpiLogger.KpiActionEvent.LOGIN_SUCCESS, loginType);
		// 初回起動フラグを降ろす
		KpiLogger.consumeFirstBoot();
	}

	void notifyFailure(SolvoriaException e) {
		fragment.notifyFailure(e);
	}

}
