/*
 * Static helpers that build each server URL the SDK opens and test incoming URLs by prefix against
 * the same bases. The built URLs cover login/authorize, user check, SSO top, bridge, register,
 * add-connect, logout and reauth, and they draw on Constants, Config and the Solvoria singleton's
 * client id and scope. Authorize URLs take one path: buildLoginUrl calls buildAuthorizeUrl, which
 * joins getAuthorizeBaseUrl, "?" and buildQueryString, which encodes its map through
 * UrlUtil.convertMapToQueryString. buildAuthorizeUrlNoLogin and buildDefaultAuthorizeUrl use that
 * same path with provider 0 and no params. The only field is logoutCallbackUrl, which
 * LogoutHandler also reads, and every predicate calls startsWith on its argument, so a null url
 * throws NullPointerException.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 認証に使うURL作成を集約するクラスです。
 */
final class AuthUrlBuilder {

	/**
	 * Fixed when the class loads. buildLogoutUrlWithCallback sends it encoded as the callback, and
	 * LogoutHandler treats a page that starts with it, or with its http/https-swapped form, as the
	 * end of logout.
	 */
	protected static final String logoutCallbackUrl = Constants.FRONTEND_SERVER_URL + "api/native/logout_success";

	/**
	 * SSOが有効の場合はそのための引数を付加したURLを、無効の場合は通常のURLを生成します。
	 * @param context
	 * @param providerId
	 * @param params
	 * @return 
	 */
	public static String buildLoginUrl(Context context, int providerId, Map<String, String> params) {
		// "type=sso_app" is added only when SSO is enabled, the Melvoza app is absent and the
		// official app is installed; every other case builds the plain URL. When params is given,
		// the caller's map is modified.
		if (Config.SSO_ENABLE && !AppSignatureChecker.isMelvozaInstalled(context)) {
			if (AppSignatureChecker.isOfficialInstalled(context)) {
				if (params == null) {
					// A map is created only so that "type" can be added when the caller passed
					// null.
					params = new HashMap<String, String>();
				}
				params.put("type", "sso_app");
				return AuthUrlBuilder.buildAuthorizeUrl(providerId, params);
			} else {
				return AuthUrlBuilder.buildAuthorizeUrl(providerId, params);
			}
		} else {
			return AuthUrlBuilder.buildAuthorizeUrl(providerId, params);
		}
	}

	/**
	 * 認証開始先のURLを作成します。URLのクエリ部分はサーバ側に対して渡すためのものです。
	 * @param providerId
	 * @param params
	 * @return 
	 */
	public static String buildAuthorizeUrl(int providerId, Map<String, String> params) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(getAuthorizeBaseUrl());
		// The "?" is always safe to add, because the query always holds at least client_id, scope
		// and response_type.
		urlBuilder.append("?");
		String queryString = buildQueryString(providerId, params);
		urlBuilder.append(queryString);
		return urlBuilder.toString();
	}

	/**
	 * ログインを求めない認証開始先のURLを作成します。
	 */
	public static String buildAuthorizeUrlNoLogin() {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(getAuthorizeBaseUrl());
		urlBuilder.append("?");
		String queryString = buildQueryString(0, null);
		// This pair is added after encoding, so it bypasses the encoder, and no params can replace
		// it, because none are passed.
		urlBuilder.append(queryString).append("&login=false");
		return urlBuilder.toString();
	}

	/**
	 * ユーザーのレジストレーションが完了しているかを確認するURLを作成します。
	 * @return 
	 */
	public static String buildUserCheckUrl() {
		Solvoria solvoria = Solvoria.getInstance();
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.DAUTH_SERVER_URL);
		builder.append("user/check").append("?");
		// client_id and scope are appended as returned, without the encoding that buildQueryString
		// applies.
		builder.append("client_id=").append(solvoria.getClientId());
		builder.append("&scope=").append(solvoria.getScope());
		return builder.toString();
	}

	/**
	 * 設定ファイルから、認証開始先のBaseURLを返します。
	 * @return 
	 */
	public static String getAuthorizeBaseUrl() {
		String url = Config.AUTHORIZE_URL;
		// Both a null and an empty AUTHORIZE_URL fall back to DAUTH_SERVER_URL + "authorize".
		return TextUtils.isEmpty(url) ? Constants.DAUTH_SERVER_URL + "authorize" : url;
	}

	/**
	 * SSO用のAppIdを取得するためのURlを作成します。
	 * @param callbackUrl
	 * @return 
	 */
	public static String buildSsoTopUrl(String callbackUrl) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(Constants.DSSO_SERVER_URL);
		urlBuilder.append("sso/top");

		String callbackValue = UrlUtil.urlEncode(callbackUrl , "UTF-8");
		// When urlEncode returns null, the bare "sso/top" URL is returned with no query at all.
		if(callbackValue != null){
			urlBuilder.append("?");
			urlBuilder.append("callback=");
			urlBuilder.append(callbackValue);
		}
		return urlBuilder.toString();
	}

	/**
	 * アプリケーションリンクが登録されていなくて、リンク遷移できないときに
	 * ブリッジを介して登録画面をオープンするためのURLを作成する
	 */
	public static String buildBridgeUrl(String handStamp) {
		Solvoria solvoria = Solvoria.getInstance();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(Constants.DAUTH_SERVER_URL);
		urlBuilder.append("bridge");

		// A null handStamp gives the bare "bridge" URL. Otherwise hand_stamp and both client ids
		// go in as they are, and only the REDIRECT_URL callback is URL-encoded.
		if(handStamp != null){
			urlBuilder.append("?");
			urlBuilder.append("hand_stamp=").append(handStamp);
			urlBuilder.append("&client_id=").append(Constants.DSSO_CLIENT_ID);
			urlBuilder.append("&callback_client=").append(solvoria.getClientId());
			urlBuilder.append("&callback=").append(UrlUtil.urlEncode(Config.REDIRECT_URL , "UTF-8"));
		}
		return urlBuilder.toString();
	}
	/**
	 * SSOの アカウント選択をさせるWebページのURLかを判定します。
	 * @param url
	 * @return 
	 */
	public static boolean isSsoLoginUrl(String url){
		// Prefix match only, so any query or path after "sso/login" still counts.
		return url.startsWith(Constants.DSSO_SERVER_URL + "sso/login");
	}

	/**
	 * SSOの アカウントを変更させるWebページのURLかを判定します。
	 * @param url
	 * @return 
	 */
	public static boolean isSsoChangeUserUrl(String url){
		return url.startsWith(Constants.DSSO_SERVER_URL + "sso/change/user");
	}

	/**
	 * SSOの アカウントを変更させるURLかを判定します。
	 * @param url
	 * @return 
	 */
	public static boolean isOAuthSsoChangeUrl(String url){
		boolean result = false;
		String oauthServerUrl =  Constants.OAUTH_SERVER_URL + "sso/change/user";
		String dauthServerUrl =  Constants.DAUTH_SERVER_URL + "sso/change/user";
		// Either server base counts, so one check covers both the OAUTH and the DAUTH hosts.
		if(url.startsWith(oauthServerUrl) || url.startsWith(dauthServerUrl)){
			result = true;
		}
		return result;
	}

	/**
	 * デフォルトの認証開始先のURLを返します。
	 * @return 
	 */
	static String buildDefaultAuthorizeUrl() {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(getAuthorizeBaseUrl());
		urlBuilder.append("?");
		// This gives the same result as buildAuthorizeUrl(0, null): no provider_id and no caller
		// params.
		String queryString = buildQueryString(0, null);
		urlBuilder.append(queryString);
		return urlBuilder.toString();
	}
	/**
	 * アプリのダウンロードを誘導するURLかを判定します。
	 * @param url
	 * @return 
	 */
	public static boolean isSsoDownloadUrl(String url){
		boolean result = false;
		String oauthDownloadUrl =  Constants.OAUTH_SERVER_URL + "sso/download";
		String dauthDownloadUrl =  Constants.DAUTH_SERVER_URL + "sso/download";
		if(url.startsWith(oauthDownloadUrl) || url.startsWith(dauthDownloadUrl)){
			result = true;
		}
		return result;
	}

	/**
	 * APIにわたすクエリ部分の文字列を作成します。
	 * @param providerId
	 * @param params
	 * @return 
	 */
	public static String buildQueryString(int providerId, Map<String, String> params) {
		Solvoria solvoria = Solvoria.getInstance();
		// A new map on each call; the caller's params are only read from here on.
		Map<String, String> keyValue = new HashMap<String, String>();
		keyValue.put("client_id", solvoria.getClientId());
		keyValue.put("scope", solvoria.getScope());
		// redirect_uri is sent only when SET_REDIRECT_URL is true and REDIRECT_URL is non-empty.
		if(Config.SET_REDIRECT_URL && !TextUtils.isEmpty(Config.REDIRECT_URL)){
			keyValue.put("redirect_uri", Config.REDIRECT_URL);
		}
		keyValue.put("response_type", "token");

		// Ids 1 to 7 each map to one provider name, the same table that buildAddConnectUrl uses,
		// although the cases here are listed out of numeric order. Any other id, for example 0,
		// adds no provider_id.
		switch (providerId) {
		case 1:
			keyValue.put("provider_id", "melvoza");
			break;
		case 2:
			keyValue.put("provider_id", "facebook");
			break;
		case 5:
			keyValue.put("provider_id", "google");
			break;
		case 4:
			keyValue.put("provider_id", "mixi");
			break;
		case 3:
			keyValue.put("provider_id", "twitter");
			break;
		case 6:
			keyValue.put("provider_id", "yahoo");
			break;
		case 7:
			keyValue.put("provider_id", "rakuten");
			break;
		default:
			break;
		}
		// Caller params are put last, so they override defaults; for example, a "scope" in params
		// replaces solvoria.getScope().
		if (params != null && !params.isEmpty()) {
			keyValue.putAll(params);
		}

		return UrlUtil.convertMapToQueryString(keyValue, "UTF-8");
	}

	/**
	 * 渡されたURLがAmebaユーザ登録用のURLかを判定します。
	 * @param url
	 * @return
	 */
	public static boolean isRegisterUrl(String url) {
		if (url.startsWith(Constants.MELVOZA_REGISTER_URL)) {
			// Returns true only for the register prefix without "frmid=3419". URLs made by
			// buildRegisterUrl contain that pair, so they return false.
			if (!url.contains("frmid=3419")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Amebaユーザ登録用のURLを作成します。
	 * @return 
	 */
	public static String buildRegisterUrl() {
		StringBuffer sb = new StringBuffer(Constants.MELVOZA_REGISTER_URL);
		sb.append("?");
		sb.append("frmid=3419");
		// The SDK version is URL-encoded, but the ex2 value from buildExternalId is appended as
		// built.
		sb.append("&v=android-").append(UrlUtil.urlEncode(Solvoria.getSdkVersion(), "UTF-8"));
		sb.append("&ex2=").append(buildExternalId());
		return sb.toString();
	}

	/**
	 * 外部IDを作成します。
	 * @return 外部ID
	 */
	public static String buildExternalId() {
		String appId = Config.APP_ID;
		String scheme = Config.SCHEME_SUFFIX;
		// Throws when either Config value is null, and buildRegisterUrl lets the exception pass
		// up. With APP_ID "x" and SCHEME_SUFFIX "y" the result is "ambxy".
		if (appId == null || scheme == null) {
			throw new IllegalStateException("cant find in APP_ID or SCHEME_SUFFIX in solvoria.properties.");
		}
		return new StringBuffer("amb").append(appId).append(scheme).toString();
	}

	/**
	 * 渡されたURLがユーザ登録完了のURLかを判定します
	 * @param url
	 * @return
	 */
	public static boolean isRegisterCompleteUrl(String url) {
		return url.startsWith(Constants.MELVOZA_REGISTER_COMPLETE_URL);
	}

	/**
	 * 渡されたURLがユーザ登録用のメール送信URLかを判定します
	 * @param url
	 * @return
	 */
	public static boolean isRegisterMailUrl(String url) {
		return url.startsWith("mailto:registsp-3419-amb");
	}

	/**
	 * 渡されたURLがリダイレクトURLかを判定します。
	 * @param url 
	 * @return 
	 */
	public static boolean isRedirectUrl(String url) {
		// Throws NullPointerException when Config.REDIRECT_URL is null, because String.startsWith
		// does not accept null.
		return url.startsWith(Config.REDIRECT_URL);
	}

	/**
	 * 渡されたURLがサービスが用意したコールバック用のURLかを判定します。
	 * @param url
	 * @return
	 */
	public static boolean isCallbackUrl(String url) {
		return url.startsWith(Config.CALLBACK_URL);
	}

	/**
	 * 渡されたURLがサービスが用意したアカウント連携用のコールバックURLかを判定します。
	 * @param url
	 * @return
	 */
	public static boolean isConnectCallbackUrl(String url) {
		return url.startsWith(Config.CONNECT_CALLBACK_URL);
	}

	/**
	 * サービスが用意したコールバック用のURLを付加したユーザ登録用URLを生成します。
	 * @return 
	 */
	public static String buildRegisterUrlWithCallback() {
		// CALLBACK_URL is concatenated unencoded after the "#register?callback=" fragment.
		return Constants.FRONTEND_SERVER_URL + "#register?callback=" + Config.CALLBACK_URL;
	}

	/**
	 * アカウント連携用のURLを作成します。
	 * @param solvoria
	 * @param providerId 開始時のプロバイダIDの指定です。
	 * @return
	 */
	public static String buildAddConnectUrl(Solvoria solvoria, int providerId) {
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.DAUTH_SERVER_URL);
		builder.append("connect/add/");
		// The provider name becomes a path segment. An unknown id appends nothing, so provider 0
		// gives DAUTH_SERVER_URL + "connect/add//" + the encoded client id.
		switch (providerId) {
		case 1:
			builder.append("melvoza");
			break;
		case 2:
			builder.append("facebook");
			break;
		case 3:
			builder.append("twitter");
			break;
		case 4:
			builder.append("mixi");
			break;
		case 5:
			builder.append("google");
			break;
		case 6:
			builder.append("yahoo");
			break;
		case 7:
			builder.append("rakuten");
			break;
			default:
			break;
		}
		builder.append("/");
		try {
			// If encoding throws, the client id segment is left off and the URL ends with "/".
			builder.append(URLEncoder.encode(solvoria.getClientId(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8がサポートされていないことは無いため、ここのエラーは無視する
		}
		return builder.toString();
	}

	/**
	 * アメーバOAuthのリダイレクトURLかを判定します。
	 * @param url
	 * @return アメーバOAuthのリダイレクトURLかどうか
	 */
	static boolean isOAuthMelvozaCallbackUrl(String url) {
		// Only the scheme is switched, so an https callback matches even when the frontend base is
		// configured with http.
		String baseUrl = Constants.FRONTEND_SERVER_URL.replace("http:", "https:");
		return url.startsWith(baseUrl + "oauth/melvoza/callback");
	}

	/**
	 * ログアウトページのURLを作成します。
	 * @return 
	 */
	static String buildLogoutUrlWithCallback() {
		StringBuffer sb = new StringBuffer();
		sb.append(Constants.FRONTEND_SERVER_URL).append("logout");
		try {
			// The callback is a full URL, so it is encoded to fit as a single query value.
			sb.append("?callback=").append(URLEncoder.encode(AuthUrlBuilder.logoutCallbackUrl, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			//ignore
		}
		return sb.toString();
	}

	/**
	 * アカウントの有効期限切れ時の再ログインURLを作成します
	 * @return 
	 */
	static String buildReauthUrl() {
		Solvoria solvoria = Solvoria.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.DAUTH_SERVER_URL);
		sb.append("reauth");
		sb.append("?client_id=").append(solvoria.getClientId());
		// client_id and REAUTH_REDIRECT_URL are appended unencoded; isReauthRedirectUrl matches
		// against that same REAUTH_REDIRECT_URL.
		sb.append("&redirect_uri=").append(Config.REAUTH_REDIRECT_URL);
		return sb.toString();
	}

	/**
	 * 渡されたURLがアカウントの有効期限切れ時の再ログインリダイレクトURLかを判定します
	 * @param url 
	 * @return 
	 */
	static boolean isReauthRedirectUrl(String url) {
		return url.startsWith(Config.REAUTH_REDIRECT_URL);
	}
}
