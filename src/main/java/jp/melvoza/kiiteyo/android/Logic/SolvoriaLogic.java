/*
 * Static facade over the sign-in SDK. Token and user queries read Solvoria.oAuth() on every call,
 * so they reflect the current login state. loginWithSNS starts a login dialog and turns its Result
 * callback into ResultCallback calls tagged with the provider's ordinal.
 */
package jp.melvoza.kiiteyo.android.Logic;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.solvoria.android.sdk.common.OAuthProvider;
import com.solvoria.android.sdk.common.OAuthToken;
import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.exception.SolvoriaException;

import jp.melvoza.kiiteyo.android.util.ApplicationInfoUtil;

/**
 * ログインSDK(Solvoria)の呼び出しをまとめたクラス
 */
public class SolvoriaLogic {

	/** ログインの種類(DEKA: アカウントをお持ちの方) */
	public enum AuthProvider {
		/**
		 * Every name except DEKA must match an OAuthProvider constant exactly, because
		 * loginWithSNS maps it with valueOf. Reordering the constants changes the requestId values
		 * that callers receive.
		 */
		MELVOZA, FACEBOOK, GOOGLE, YAHOO, RAKUTEN, MIXI, TWITTER, DEKA
	}

	/** ログイン結果のコールバック(requestIdはログインの種類の序数) */
	public interface ResultCallback {
		void onSuccess(int requestId);

		void onFailure(int requestId, Throwable e);
	}

	private SolvoriaLogic() {
	}

	public static boolean isLogin() {
		return Solvoria.oAuth().hasOAuthToken();
	}

	public static String getAccessToken() {
		OAuthToken token = getOAuthToken();
		// Returns null when no token is held, so callers need no separate login check.
		return token == null ? null : token.getAccessToken();
	}

	public static OAuthToken getOAuthToken() {
		return Solvoria.oAuth().getOAuthToken();
	}

	public static String getLoginUserId() {
		return Solvoria.oAuth().getLoginUserId();
	}

	public static String getUserAgent() {
		return Solvoria.getUserAgent();
	}

	public static String getVersionName(Context context) {
		return ApplicationInfoUtil.getVersionName(context);
	}

	public static void setBasicAuthorize(String host, int port, String realm, String user, String password) {
		Solvoria.oAuth().setBasicAuthorize(host, port, realm, user, password);
	}

	/**
	 * ログインダイアログを表示します。DEKAはプロバイダを指定しない通常のログインです。
	 */
	public static void loginWithSNS(FragmentActivity activity, final ResultCallback callback, AuthProvider provider) {
		// Example: GOOGLE has ordinal 2, so both callbacks report requestId 2.
		final int requestId = provider.ordinal();
		FragmentManager manager = activity.getSupportFragmentManager();
		Solvoria.Callback<Result> loginCallback = new Solvoria.Callback<Result>() {
			@Override
			public void onSuccess(Result data) {
				callback.onSuccess(requestId);
			}

			@Override
			public void onFailure(SolvoriaException exception) {
				callback.onFailure(requestId, exception);
			}
		};
		if (provider == AuthProvider.DEKA) {
			Solvoria.oAuth().login(manager, loginCallback);
		} else {
			// valueOf throws IllegalArgumentException if OAuthProvider has no constant with the
			// same name.
			Solvoria.oAuth().provider(OAuthProvider.valueOf(provider.name())).login(manager, loginCallback);
		}
	}
}
