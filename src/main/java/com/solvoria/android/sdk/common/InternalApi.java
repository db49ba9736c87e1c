/*
 * Wraps the authentication-server endpoints the SDK calls for its own use; each is sent
 * asynchronously through ApiExecutor. Requests to API_SERVER_URL are built by request, which adds
 * the user agent and the current bearer token. The DSSO calls carry only the user agent. One
 * shared parser maps JSON bodies into the DTO classes.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.core.TicketResponse;
import com.solvoria.android.sdk.common.dto.MelvozaUser;
import com.solvoria.android.sdk.common.dto.ReauthSessionStatus;
import com.solvoria.android.sdk.common.dto.SsocodeResponse;
import com.solvoria.android.sdk.common.dto.SsolgResponse;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.json.JsonParser;
import com.solvoria.android.sdk.common.http.json.JsonicParser;

/**
 * SDK内部で使う認証サーバーのAPIです。結果はメインスレッドでlistenerに通知されます。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class InternalApi {

    // Shared by all instances and built with the debug flag from Config.
    private static final JsonParser sJsonParser = new JsonicParser(Config.IS_DEBUG);

    private final Solvoria mSolvoria;

    InternalApi(Solvoria solvoria) {
        mSolvoria = solvoria;
    }

    // The Authorization value is read when the request is built and is null when there is no
    // token.
    private ApiRequest.Builder request(String url) {
        return ApiRequest.build(url)
                .header("User-Agent", HttpHeader.getValueUserAgent())
                .header("Authorization", HttpHeader.getValueAuthorize(mSolvoria));
    }

    // Creates the request, pairs it with clazz and the JSON parser, and starts it. The listener
    // receives the mapped object.
    private static <T> void get(ApiRequest.Builder request, Class<T> clazz, AsyncResponseListener listener) {
        ApiExecutor.get(request.create(), clazz, sJsonParser).executeAsync(listener);
    }

    void graphMeByMelvozaUser(AsyncResponseListener<MelvozaUser> listener) {
        get(request(Constants.API_SERVER_URL + "graph/me"), MelvozaUser.class, listener);
    }

    // Delegates unchanged, so the listener receives a MelvozaUser.
    void graphMe(AsyncResponseListener listener) {
        graphMeByMelvozaUser(listener);
    }

    // Sends a GET to sso/_lg and maps the body into SsolgResponse.
    void ssolg(AsyncResponseListener listener) {
        get(ApiRequest.build(Constants.DSSO_SERVER_URL + "sso/_lg").header("User-Agent", HttpHeader.getValueUserAgent()),
                SsolgResponse.class, listener);
    }

    // t and sig are added to the request as given.
    void ssocode(String t, String sig, AsyncResponseListener listener) {
        get(ApiRequest.build(Constants.DSSO_SERVER_URL + "sso/_code").header("User-Agent", HttpHeader.getValueUserAgent())
                .parameter("t", t).parameter("sig", sig), SsocodeResponse.class, listener);
    }

    /**
     * 本文は文字列のままBootstrapResponseListenerがBootstrapStatusにします。
     */
    void bootstrapStatus(AsyncResponseListener listener) {
        // No parser is passed, so the body arrives as a String at BootstrapResponseListener, which
        // also gets this API and the caller's listener.
        ApiExecutor.get(request(Constants.API_SERVER_URL + "bootstrap/status").create(), String.class, null)
                .executeAsync(new BootstrapResponseListener(this, listener));
    }

    void bootstrapAssociate(String frmId, AsyncResponseListener listener) {
        // Posts frm_id in a form-encoded body. The listener receives the raw response string.
        ApiExecutor.post(request(Constants.API_SERVER_URL + "bootstrap/associate").parameter("frm_id", frmId)
                .createFormUrlEncoded()).executeAsync(listener);
    }

    void checkReauth(AsyncResponseListener listener) {
        get(request(Constants.API_SERVER_URL + "reauth/status"), ReauthSessionStatus.class, listener);
    }

    // Maps the response into TicketResponse.
    void getTicket(Solvoria solvoria, AsyncResponseListener listener) {
        get(request(Constants.API_SERVER_URL + "ticket"), TicketResponse.class, listener);
    }
}
