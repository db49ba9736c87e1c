package com.solvoria.android.sdk.common;

import android.content.Context;

import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.AuthorizationException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.UrlUtil;

import java.util.Map;

/**
 * ログアウト処理を集約するためのクラスです。
 */
class LogoutHandler {

	/**
	 * Shared log tag; LogoutWebViewClient logs under it too, so logout traces from both classes
	 * appear together.
	 */
	static final String TAG = LogoutHandler.class.getSimpleName();

	protected static final String logoutHtml;

	private static String alternateBaseUrl;

	private final Context appContext;

	static {
		// Holds the callback URL with the opposite scheme, so validateRedirect accepts the logout
		// callback whether the page returns over http or https.
		if (AuthUrlBuilder.logoutCallbackUrl.startsWith("https://")) {
			alternateBaseUrl = AuthUrlBuilder.logoutCallbackUrl.replace("https://", "http://");
		} else {
			alternateBaseUrl = AuthUrlBuilder.logoutCallbackUrl.replace("http://", "https://");
		}

		// Page used when logout is not an all-logout: on load it removes the "tokens" entry from
		// localStorage and then navigates to the callback URL. If removal throws,
		// "?error=unknownError" is appended, and validateError then reports a failure instead of
		// success.
		logoutHtml = "<html>" + 
				"<script type=\"text/javascript\">" + 
				"function clearLS() {" + 
				"try {" + 
				"console.log('localStorage before len:' + localStorage.length);" + 
				"for (var i=0; i<localStorage.length; i++){" + 
				"var k = localStorage.key(i);" + 
				"console.log('localStorage before ' + k);" + 
				"}" + 
				"}catch(e){}" + 
				"var callbackUrl = \"" + AuthUrlBuilder.logoutCallbackUrl + "\";" + 
				"try{localStorage.removeItem('tokens');}catch(e){callbackUrl = callbackUrl + \"?error=unknownError\";}" + 
				"try {" + 
				"console.log('localStorage after len:' + localStorage.length);" + 
				"for (var i=0; i<localStorage.length; i++){" + 
				"var k = localStorage.key(i);" + 
				"console.log('localStorage after ' + k);" + 
				"}" + 
				"}catch(e){}" + 
				"location.href = callbackUrl;" + 
				"}" + 
				"</script>" + 
				"<body onload=\"clearLS()\">logout</body>" + 
				"</html>";
	}

	LogoutHandler(Context context) {
		// Keeps the application context rather than the caller's context, so a handler that
		// outlives an Activity does not hold on to it.
		appContext = context.getApplicationContext();
	}

	/**
	 * ログアウトします。
	 * @param solvoria
	 * @param isAllLogout
	 * @param callbackId
	 */
	public void logout(Solvoria solvoria, boolean isAllLogout, long callbackId) {
		LogoutWebViewClient webViewClient = new LogoutWebViewClient(this, callbackId);
		WebViewLoader webViewLoader = new WebViewLoader(appContext, webViewClient);
		// With isAllLogout true, the server logout page is opened with the callback URL as a parameter.
		// Otherwise the local HTML is loaded with FRONTEND_SERVER_URL as the base, so its
		// localStorage is that origin's storage.
		if (isAllLogout) {
			String url = AuthUrlBuilder.buildLogoutUrlWithCallback();
			webViewLoader.loadUrl(url);
		} else {
			webViewLoader.loadData(Constants.FRONTEND_SERVER_URL, logoutHtml);
		}
	}

	/**
	 * コールバックされたURLが、ログアウト処理に関連のあるURLかをチェックします。
	 * チェック中にエラーを検出した場合は、併せてエラー処理を行います。
	 * @param url コールバックされたURL
	 * @param callbackId 
	 * @return
	 */
	boolean validateRedirect(String url, long callbackId) {
		boolean result = false;
		// Prefix match against both schemes of the callback URL. A match with an "error" parameter
		// reports failure and keeps the current user; a match without one deletes the user and
		// returns true.
		if (url.startsWith(AuthUrlBuilder.logoutCallbackUrl) || url.startsWith(LogoutHandler.alternateBaseUrl)) {
			Map<String, String> params = UrlUtil.parseUrlParams(url);
			if (!validateError(params, callbackId)) {
				Solvoria.getInstance().deleteCurrentUser();
				result = true;
			}
		}
		return result;
	}

	/**
	 * 渡されたパラメータからエラーを検出した場合、対応するメソッドを呼び出します。
	 * @param params
	 * @param callbackId 
	 * @return エラーを検出した場合はtrue
	 */
	private boolean validateError(Map<String, String> params, long callbackId) {
		// A missing "error" key means success. error_description may be null and is passed on as
		// is.
		String error = params.get("error");
		if (error == null) {
			return false;
		}
		String errorDescription = params.get("error_description");
		AmLog.d(TAG, "validateError error : %s , error_description : %s", error, errorDescription);
		SolvoriaException exception = new AuthorizationException(error, errorDescription);
		notifyFailure(exception, callbackId);
		return true;
	}

	/**
	 * 受け取ったException内容をユーザに通知します。
	 * @param exception
	 */
	void notifyFailure(SolvoriaException exception, long callbackId) {
		AmLog.d(TAG, "notifyFailure callbackId : %s %s", callbackId, exception);
		Solvoria.getInstance().notifyCallbackFailure(callbackId, exception);
	}
}
