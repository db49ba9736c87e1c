/*
 * Holds the SDK's single shared instance and routes its login, registration, logout,
 * re-authentication and token work to an authorization controller and a re-auth dialog helper.
 * create must run before almost everything else, because getInstance, oAuth, internalApi,
 * onNewIntent, onCreate and showToast all throw UninitializedException while the instance is null,
 * and destroy returns to that state. Each asynchronous request stores its caller's Callback under
 * a numeric ID. The authorization code later reports the result by that ID through
 * notifyCallbackSuccess or notifyCallbackFailure, which run the callback on the main thread and
 * then drop it. The nested builder classes gather provider, dialog layout, extra parameters and
 * logout/SSO flags, then end in one of the package-private login, register or connect overloads.
 */
package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dto.MelvozaUser;
import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.exception.UninitializedException;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.log.SolvoriaLog;
import com.solvoria.android.sdk.common.util.AmLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * SDKの共通処理をまとめたクラスです。<br>
 */
public final class Solvoria {

    public static final String TAG = Solvoria.class.getSimpleName();

    /**
     * Amebame共通処理のコールバックインタフェースです。
     * @param <T> onSuccessの引数
     */
    public static interface Callback<T> {
        /**
         * Request methods below hand callers' implementations to registCallback, so each one gets
         * at most one onSuccess or onFailure, delivered on the main thread and then unregistered;
         * graphMe and checkReauth pass theirs on without registering.
         */
        void onSuccess(T data);
        void onFailure(SolvoriaException exception);
    }

    /**
     * SDKを生成します。既に生成済みの場合はそのインスタンスを返します。<br>
     * @param context アプリケーションのContextを指定します。
     * @return 初期化済みの共通処理クラスのインスタンス
     */
    public synchronized static Solvoria create(Context context) {
        // Repeated calls return the existing instance and ignore the new context, so setup runs
        // once per create/destroy cycle.
        if (sInstance != null) {
            return sInstance;
        }
        // The User-Agent is built before the instance exists, so sUserAgent is already set if the
        // constructor reads it or toString prints it.
        CookieSyncManager.createInstance(context);
        //ヘッダのUser-Agentを構築
        sUserAgent = UserAgentBuilder.buildUserAgent(context);
        // The constructor throws InvalidConfigException when the configured client ID or scope is
        // empty; sInstance then stays null and none of the later steps run.
        sInstance = new Solvoria(context);
        //ApiExecutorの初期化
        ApiExecutor.open(context);
        //KPIの初期化
        KpiLogger.init(context, sInstance);
        //デバッグログの初期化
        SolvoriaLog.open(context);
        // Logs the fixed version string and then the instance through toString; AmLog output
        // depends on the Config.IS_DEBUG flag the constructor passed to setLoggable.
        AmLog.d(TAG, "sdk_version = %s", "2.7.2");
        AmLog.d(TAG, "%s", sInstance);
        return sInstance;
    }

    /**
     * 当SDKのインスタンスを破棄します。<br>
     * 当メソッド呼び出し後にSDKを呼び出すと例外となります。再度使用したい場合、createで再度生成してください。<br>
     */
    public synchronized static void destroy() {
        // Tears down the instance before clearing the statics, so destroyInternal can still reach
        // the collaborators; calling destroy twice is harmless because the second call sees null.
        if (sInstance != null) {
            sInstance.destroyInternal();
            sUserAgent = null;
            sInstance = null;
        }
    }

    /**
     * Singleton Instance
     */
    private static Solvoria sInstance;

    /**
     * HTTP Request User-Agent
     */
    private static String sUserAgent;

    /*
     * インスタンス毎変数
     */
    final private Object mCallbackLock = new Object();
    /**
     * Callback IDs start at 1 and only increase, so every registered ID is positive and -1 can
     * mean no callback.
     */
    private AtomicLong mSequence = new AtomicLong(1L);
    /**
     * Maps callback ID to the caller's callback until its result is delivered; the concurrent map
     * lets IDs be added from request threads while the main thread removes them.
     */
    ConcurrentMap<Long, Solvoria.Callback<?>> mCallbacks;
    /**
     * Both come from the main looper, so runOnUiThread can tell whether it already runs there and
     * otherwise post work to that thread.
     */
    private Handler mHandler;
    private Thread mUiThread;

    /**
     * Copied from Config once at construction and never changed, so a running instance keeps them
     * until destroy and create.
     */
    private final String mClientId;
    private final String mScope;

    // アクセストークン
    private OAuthToken mOAuthToken;
    /**
     * Nearly every login, logout, token and intent method forwards to this controller, and
     * destroyInternal sets it to null, so those methods cannot be used on an instance after
     * destroy.
     */
    private AuthorizationController mOAuthLogic;
    private AuthorizationDialogLogic mReAuthLogic;

    /**
     * コンストラクタ
     *
     * @param context
     */
    Solvoria(Context context) {
        // Handler and UI-thread lookups use Looper.getMainLooper, so the instance can be built on
        // any thread.
        mCallbacks = new ConcurrentHashMap<Long, Callback<?>>();
        mHandler = new Handler(Looper.getMainLooper());
        mUiThread = Looper.getMainLooper().getThread();

        AmLog.setLoggable(Config.IS_DEBUG);

        mClientId = Config.CLIENT_ID;
        mScope = Config.SCOPE;

        // Both values are required; an empty or null client ID or scope stops construction before
        // any authorization objects are created.
        if (TextUtils.isEmpty(mClientId) || TextUtils.isEmpty(mScope)) {
            throw new InvalidConfigException();
        }
        mOAuthLogic = new AuthorizationController(context);
        mReAuthLogic = new AuthorizationDialogLogic();

    }

    @Override
    public String toString() {
        final StringBuilder buff = new StringBuilder();
        // A null token prints as an empty string; the user agent shown is the static value, which
        // create sets before constructing the instance.
        buff.append("{").append("Solvoria").append(" clientId:").append(mClientId)
                .append(", scope:").append(mScope).append(", userAgent:").append(sUserAgent)
                .append(", token:").append(mOAuthToken == null ? "" : mOAuthToken).append('}');
        return buff.toString();
    }

    /**
     * get instance.
     *
     * @return Solvoria instance
     */
    static Solvoria getInstance() {
        // Package code reaches the instance through this getter, so its use before create or after
        // destroy fails at once with UninitializedException.
        if (sInstance == null) {
            throw new UninitializedException();
        }
        return sInstance;
    }

    /**
     * Clearing the map first means results still posted to the main thread find no callback and
     * are dropped quietly.
     */
    void destroyInternal() {
        mCallbacks.clear();
        KpiLogger.close();
        SolvoriaLog.close();
        ApiExecutor.shutdown();

        // Only the OAuth controller is released; the cached token and re-auth helper stay, but the
        // instance is unreachable once destroy clears sInstance.
        mOAuthLogic = null;
    }

    /**
     * Public form of getInstance with the same uninitialized check.
     */
    public static Solvoria oAuth() {
        if (sInstance == null) {
            throw new UninitializedException();
        }
        return sInstance;
    }

    /**
     * Each call returns a fresh holder, so flags set on one are not shared with others.
     */
    public static AuthFlagHolder createWebViewLogicInstance() {
        return new AuthFlagHolder();
    }

    /**
     * A new OAuthActivityLogic is built for every call and bound to this instance and the given
     * activity.
     */
    public OAuthActivityLogic withActivity(Activity activity) {
        return new OAuthActivityLogic(this, activity);
    }

    /**
     * Builds a new InternalApi on every call, and through getInstance this throws if the SDK is
     * not initialized.
     */
    static InternalApi internalApi() {
        return getInstance().createApiInstance();
    }

    public static String getUserAgent() {
        return sUserAgent;
    }

    /**
     * Sdk version.
     *
     * @return version
     */
    public static String getSdkVersion() {
        return "_sdk_version".equals("2.7.2") ? "2.2.1" : "2.7.2";
    }

    /**
     * get client id.
     *
     * @return client_id
     */
    public String getClientId() {
        return mClientId;
    }

    /**
     * get scope.
     * @return scope
     */
    public String getScope() {
        return mScope;
    }

    /**
     * @return App id
     */
    public String getAppId() {
        return Config.APP_ID;
    }

    /**
     * @return whether SSO is enabled
     */
    public boolean isSsoEnable() {
        return Config.SSO_ENABLE;
    }

    /**
     * @return external_id
     */
    public String getMelvozaRegistScheme() {
        return AuthUrlBuilder.buildExternalId();
    }

    // ***************************************************************
    // ACCESS TOKEN REGION[STORE/LOAD/DELETE/SETTER/GETTER]
    // ***************************************************************

    /**
     * ユーザ情報を削除します.
     */
    void deleteCurrentUser() {
        mOAuthLogic.clearUserData(this);
        mOAuthToken = null;
    }

    /**
     * 認証ロジッククラスを返します.
     */
    AuthorizationController getOAuthLogic() {
        return mOAuthLogic;
    }

    /**
     * OAuthトークンを設定します.
     *
     * @param bundle
     *            OAuthToken
     */
    public void setOAuthToken(OAuthToken bundle) {
        // The cache is replaced only when the controller reports that it stored the token; on
        // failure the previous cached token stays in place.
        if (mOAuthLogic.storeOAuthToken(this, bundle)) {
            mOAuthToken = bundle;
        }
    }

    /**
     * OAuthトークンを取得します.
     *
     * @return bundle
     */
    public OAuthToken getOAuthToken() {
        // Loads lazily from the controller's storage on first use. If the load returns null the
        // cache stays null, and every later call tries the load again.
        if (mOAuthToken == null) {
            mOAuthToken = mOAuthLogic.loadOAuthToken(this);
        }
        return mOAuthToken;
    }

    /**
     * AccessToken,RefreshToken,TokenSecretを更新します.
     *
     * @param accessToken
     *            access_token
     * @param refreshToken
     *            refresh_token
     * @param tokenSecret
     *            tokenSecret
     */
    public void updateOAuthToken(String accessToken, String refreshToken, String tokenSecret) {
        // A new token is stored through setOAuthToken, which also replaces the cached mOAuthToken.
        mOAuthLogic.saveOAuthToken(accessToken, refreshToken, tokenSecret);
    }

    /**
     *
     * <p>Function name to delete the OAuth token.</p>
     */
    public void deleteOAuthToken() {
        // Goes through the same store-then-cache path with null. If storing succeeds the cache
        // becomes null, so the next getOAuthToken reloads from storage.
        setOAuthToken(null);
    }

    /**
     * <p>Function name to save the user ID you logged into SSO with.</p>
     * @param loginUserId logged in melvoza user id
     */
    void setLoginUserId(String loginUserId) {
        mOAuthLogic.storeLoginUserId(this, loginUserId);
    }

    /**
     * <p>Function name to get the user ID you logged into SSO with.</p>
     * @return logged in melvoza user id
     */
    public String getLoginUserId() {
        return mOAuthLogic.loadLoginUserId(this);
    }

    /**
     * <p>Checks whether an OAuth token is available.</p>
     * @return true if an OAuth token is available
     */
    public boolean hasOAuthToken() {
        // Calls getOAuthToken, which can trigger a load from storage, rather than only checking
        // the cached field.
        return getOAuthToken() != null;
    }

    /**
     * Checks if there is an SSO Ticket and returns a Boolean value.
     *
     * @return Check if SSO Ticket, TRUE = exists, FALSE= does not exist
     */
    public boolean isExistSsoTicket() {
        // Asks the controller for its login state; the cached OAuth token plays no part in this
        // check.
        return mOAuthLogic.isLoggedIn();
    }

    public void graphMe(final Callback<MelvozaUser> callback) {
        internalApi().graphMeByMelvozaUser(new AsyncResponseListener<MelvozaUser>() {
            @Override
            public void onSuccess(MelvozaUser data, Response response) {
                // The callback is optional here and is not registered by ID; the listener's
                // callbacks reach the caller directly.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(HttpRequestException exception) {
                if (callback != null) {
                    // HTTP failures are wrapped so callers see only SolvoriaException.
                    callback.onFailure(new SolvoriaHttpException(exception));
                }
            }
        });
    }

    /**
     * Show login dialog.
     * @param manager Fragment manager
     * @param callback Results Callback
     */
    public void login(FragmentManager manager, Callback<Result> callback) {
        // Default login passes provider 0, no custom dialog, no extra parameters, and both logout
        // and SSO-disable flags false.
        mOAuthLogic.showLoginDialog(this, 0, manager,
                registCallback(callback), null, null, false, false);
    }

    /**
     * Every builder class ends here. The callback is registered first and only its ID reaches the
     * controller, which reports back through notifyCallbackSuccess or notifyCallbackFailure.
     */
    void login(int provider, FragmentManager manager, Callback<Result> callback,
            CustomWebDialog customDialog, Map<String, String> optionParams,
            boolean isLogout, boolean isDisableSso) {
        mOAuthLogic.showLoginDialog(this, provider, manager, registCallback(callback),
                customDialog, optionParams, isLogout, isDisableSso);
    }

    /**
     *
     * @param manager FragmentManager
     * @param callback Callbacks on regain authentication
     */
    public void reauth(FragmentManager manager, Callback<Void> callback) {
        // The callback is registered, so the re-auth dialog reports through the same ID-based
        // notify path as login.
        mReAuthLogic.showDialog(manager, registCallback(callback));
    }

    /**
     * Checks whether re-authentication is necessary.
     * @param callback Callback to notify if re-authentication is required.
     */
    public void checkReauth(Callback<Boolean> callback) {
        // Unlike the dialog methods, the callback goes to the re-auth helper as is and is never
        // registered, so main-thread delivery is not applied here.
        mReAuthLogic.checkReauth(callback);
    }

    /**
     * Show register dialog.
     * @param manager FragmentManager
     * @param callback callback
     */
    public void register(FragmentManager manager, Callback<Result> callback) {
        mOAuthLogic.showAuthorizeDialog(this, manager, registCallback(callback), null);
    }

    void register(FragmentManager manager, Callback<Result> callback,
            CustomWebDialog customDialog) {
        mOAuthLogic.showAuthorizeDialog(this, manager, registCallback(callback), customDialog);
    }

    void connect(int provider, FragmentManager manager, Callback<Void> callback,
            CustomWebDialog customDialog) {
        mOAuthLogic.showAddConnectDialog(this, provider, manager, registCallback(callback),
                customDialog);
    }


    /**
     * Logout using a dialog.
     *
     * @param manager Fragment manager
     * @param callback Callbacks on logout
     */
    public void logout(FragmentManager manager, Callback<Void> callback) {
        // The second argument false separates this from the deprecated allLogout, which passes
        // true to the same controller method.
        mOAuthLogic.showLogoutDialog(this, false, manager, registCallback(callback));
    }

    /**
     * 目的:ログアウトを行う
     *
     * @param manager
     * @param callback
     * @deprecated Do not use for further use.
     */
    @Deprecated
    public void allLogout(FragmentManager manager, Callback<Void> callback) {
        mOAuthLogic.showLogoutDialog(this, true, manager, registCallback(callback));
    }

    /**
     * Logout without a dialog.
     *
     * @param callback Callback
     *
     */
    public void logout(Callback<Void> callback) {
        // Same flag split as the dialog logout, but it goes through logoutWithWebView, so no
        // FragmentManager is needed.
        mOAuthLogic.logoutWithWebView(this, false, registCallback(callback));
    }

   /**
    * なるべく使わないで下さい。
    *
    * @param callback
    * @deprecated Do not use for further use.
    */
    @Deprecated
    public void allLogout(Callback<Void> callback) {
        mOAuthLogic.logoutWithWebView(this, true, registCallback(callback));
    }

    public void refresh(Callback<Void> callback) {
        // Only the registered ID is passed, so the refreshed token's outcome reaches the caller
        // through the notify methods.
        mOAuthLogic.refreshToken(registCallback(callback));
    }

    public Provider provider(OAuthProvider provider) {
        // Uses the enum constant's ordinal as the provider number, so reordering OAuthProvider
        // constants changes the value sent.
        return new Provider(this, provider.ordinal());
    }
    public Provider melvoza() {
        // Each shortcut hands a fixed provider number from 1 to 7 to the same Provider builder,
        // with no dialog, no parameters and both flags false.
        return new Provider(this, 1);
    }
    public Provider facebook() {
        return new Provider(this, 2);
    }
    public Provider twitter() {
        return new Provider(this, 3);
    }
    public Provider mixi() {
        return new Provider(this, 4);
    }
    public Provider google() {
        return new Provider(this, 5);
    }
    public Provider yahoo() {
        return new Provider(this, 6);
    }
    public Provider rakuten() {
        return new Provider(this, 7);
    }

    public CustomDialog customDialog(int layoutResId, int webViewId) {
        // The map argument is null, so login from this builder sends no extra parameters unless
        // the builder is reached through OptionParams.customDialog.
        return new CustomDialog(this, new CustomWebDialog(layoutResId, webViewId), null);
    }

    public OptionParams addParameter(String key, String value) {
        // A null key adds nothing and yields an empty map; a null value with a non-null key is
        // stored, which HashMap permits.
        Map<String, String> optionParams = new HashMap<String,String>();
        if (key != null) {
            optionParams.put(key, value);
        }
        return new OptionParams(this, optionParams);
    }
    public OptionParams addParameter(Map<String, String> optionParams) {
        // Copies the caller's map, so later changes to it do not alter the parameters sent; null
        // or empty input gives an empty map.
        Map<String, String> copiedParams = new HashMap<String,String>();
        if (optionParams != null && !optionParams.isEmpty()){
            copiedParams.putAll(optionParams);
        }
        return new OptionParams(this, copiedParams);
    }
    public Logout withLogout() {
        return new Logout(this, true);
    }
    public DisableSso disableSso() {
        return new DisableSso(this, true);
    }

    /**
     * コールバック配列にコールバックを登録します.
     *
     * @param callback Callback
     * @return Callback ID
     */
    long registCallback(final Callback<?> callback) {
        // A null callback gets -1 and is never put in the map, which also avoids the
        // NullPointerException ConcurrentHashMap raises for null values.
        long callbackId = -1L;
        if (callback != null) {
            // Atomic increment keeps IDs unique across threads; the first registration gets 1, the
            // next 2, and so on.
            callbackId = mSequence.getAndIncrement();
            mCallbacks.put(callbackId, callback);
        }
        return callbackId;
    }

    /**
     * コールバック配列からコールバックを外します.
     *
     * @param callbackId callId
     */
    void unregistCallback(long callbackId) {
        // Negative IDs, such as the -1 used for a null callback, are ignored, because they were
        // never stored.
        if (callbackId >= 0L) {
            mCallbacks.remove(callbackId);
        }
    }

    /**
     * Results Notify implementation.
     * @param callbackId Request ID when calling asynchronous process, Request ID for ResponseCallback
     * @param result result
     * @param <T> Type
     */
    <T> void notifyCallbackSuccess(final long callbackId, final T result) {
        // The lock only covers scheduling; when the caller is already on the main thread, the
        // callback runs at once while the lock is still held.
        synchronized (mCallbackLock) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    @SuppressWarnings("unchecked")
                    final Callback<T> callback = (Callback<T>) mCallbacks.get(callbackId);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    // Removing the entry after delivery makes each ID single-use; a second notify
                    // for the same ID finds nothing and calls nothing.
                    unregistCallback(callbackId);
                }
            });
        }
    }

    /**
     * Results Notify implementation.
     * @param callbackId Request ID when calling asynchronous process, Request ID for ResponseCallback
     * @param exception Exception
     */
    void notifyCallbackFailure(final long callbackId, final SolvoriaException exception) {
        synchronized (mCallbackLock) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing entry, from a null callback, an earlier delivery or destroy
                    // clearing the map, leaves the failure unreported.
                    final Callback<?> callback = mCallbacks.get(callbackId);
                    if (callback != null) {
                        callback.onFailure(exception);
                    }
                    unregistCallback(callbackId);
                }
            });
        }
    }

    /**
     * Notifies that the dialog was dismissed.
     */
    public void notifyDialogDismiss() {
        mOAuthLogic.notifyDialogDismiss();
    }

    /**
     * MelvozaApi Instance.
     * @return InternalApi instance
     */
    private InternalApi createApiInstance() {
        return new InternalApi(this);
    }

    /**
     * Basic Authorization set.
     *
     * @param host Basic Auth host
     * @param port Port
     * @param realm Realm
     * @param user User Name
     * @param password User password
     */
    public void setBasicAuthorize(String host, int port, String realm, String user,
            String password) {
        mOAuthLogic.setBasicAuth(host, port, realm, user, password);
    }

    /**
     * The controller returns whether it handled the intent, and onNewIntent passes that boolean to
     * the activity unchanged.
     */
    private boolean onNewIntentInternal(FragmentActivity activity, Intent intent) {
        return mOAuthLogic.handleIntent(activity, intent);
    }

    private void onCreateInternal(FragmentActivity activity) {
        mOAuthLogic.handleCreateIntent(activity);
    }

    /**
     * Provider response Result Intent to pass to the OAuthLogic.
     * @param activity Activity
     * @param intent Intent
     * @return true or false
     */
    public static boolean onNewIntent(FragmentActivity activity, Intent intent) {
        // Static entry points for the host activity; they throw UninitializedException if called
        // before create or after destroy.
        return getInstance().onNewIntentInternal(activity, intent);
    }

    /**
     * Method to call at the time of handle Intent.
     * @param activity Activity
     */
    public static void onCreate(FragmentActivity activity) {
        getInstance().onCreateInternal(activity);
    }

    /**
     * Function name to specify a property value and then registers the specified
     * key as a property value of the Bundle.
     * @param key The key of melvoza sdk properties
     * @param value The value of melvoza sdk properties
     */
    public static void addPropertyBundle(String key, String value) {
        // Static and needs no instance, so properties can be set before create; it goes straight
        // to BundleRegistry.
        BundleRegistry.putBundle(key, value);
    }

    /**
     * Ui Thread Call.
     * @param runnable Runnable
     */
    private void runOnUiThread(Runnable runnable) {
        // Off the main thread the runnable is queued and runs later, while on it the runnable runs
        // now, so callers get no uniform ordering relative to their own next lines.
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Shows the given message as a toast.
     */
    void showToastInternal(String message) {
        mOAuthLogic.showToast(message);
    }

    static void showToast(String message) {
        // Static wrapper that needs an initialized instance and goes through the controller's
        // showToast.
        getInstance().showToastInternal(message);
    }

    public static class Logout {
        private Solvoria mSolvoria;
        private boolean mIsLogout;
        private boolean mDisableSso;

        /**
         * withLogout always builds this with true, and mDisableSso starts false until disableSso
         * is called.
         */
        Logout(Solvoria solvoria, boolean isLogout) {
            mSolvoria = solvoria;
            mIsLogout = isLogout;
            }
            /**
             * Builder methods change this object and return it, so chained calls share one set of
             * flags.
             */
            public Logout disableSso() {
                mDisableSso = true;
                return this;
            }
            /**
             * Uses the default provider 0 with no custom dialog or extra parameters, passing only
             * the two flags.
             */
            public void login(FragmentManager manager, Callback<Result> callback) {
                mSolvoria.login(0, manager, callback, null, null, mIsLogout, mDisableSso);
            }
    }

    public static class DisableSso {
        private Solvoria mSolvoria;
        private boolean mIsDisableSso;
        /**
         * disableSso always builds this with true, so login here always requests SSO to be
         * disabled with the logout flag false.
         */
        DisableSso(Solvoria solvoria, boolean isDisableSso){
            mSolvoria = solvoria;
            mIsDisableSso = isDisableSso;
        }
        public void login(FragmentManager manager, Callback<Result> callback) {
            mSolvoria.login(0, manager, callback, null, null, false, mIsDisableSso);
        }
    }

    public static class CustomDialog {
        private Solvoria mSolvoria;
        private CustomWebDialog mCustomLoginDialog;
        private boolean mIsLogout;
        private boolean mIsDisableSso;
        private Map<String, String> mOptionParams;

        /**
         * The parameter map is kept by reference; when built from OptionParams, it is the same map
         * that OptionParams goes on adding to.
         */
        CustomDialog(Solvoria solvoria, CustomWebDialog customLoginDialog, Map<String, String> optionParams) {
            mSolvoria = solvoria;
            mCustomLoginDialog = customLoginDialog;
            mOptionParams = optionParams;
        }
        public CustomDialog setProgressLayout(int layoutResId) {
            mCustomLoginDialog.setProgressLayoutId(layoutResId);
            return this;
        }
        public CustomDialog setCancelButton(int resId) {
            mCustomLoginDialog.setCancelButtonId(resId);
            return this;
        }
        public CustomDialog withLogout(){
            mIsLogout = true;
            return this;
        }
        public CustomDialog disableSso() {
            mIsDisableSso = true;
            return this;
        }
        /**
         * Passes the custom dialog, any parameters and both flags; register below passes only the
         * dialog, leaving parameters and flags out.
         */
        public void login(FragmentManager manager, Callback<Result> callback) {
            mSolvoria.login(0, manager, callback, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public void register(FragmentManager manager, Callback<Result> callback) {
            mSolvoria.register(manager, callback, mCustomLoginDialog);
        }
        /**
         * Carries the dialog, parameters and both flags into the Provider, which can then add its
         * own withLogout or disableSso.
         */
        public Provider provider(OAuthProvider provider) {
            return new Provider(mSolvoria, provider.ordinal(), mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider melvoza() {
            return new Provider(mSolvoria, 1, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider facebook() {
            return new Provider(mSolvoria, 2, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider twitter() {
            return new Provider(mSolvoria, 3, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider mixi() {
            return new Provider(mSolvoria, 4, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider google() {
            return new Provider(mSolvoria, 5, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider yahoo() {
            return new Provider(mSolvoria, 6, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider rakuten() {
            return new Provider(mSolvoria, 7, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }
    }

    public static class OptionParams {
        private Solvoria mSolvoria;
        private Map<String, String> mOptionParams;
        private boolean mIsLogout;
        private boolean mIsDisableSso;

        /**
         * The map comes already copied by Solvoria.addParameter and is changed in place by the
         * addParameter methods below.
         */
        OptionParams(Solvoria solvoria, Map<String, String> optionParams) {
            mSolvoria = solvoria;
            mOptionParams = optionParams;
            }
        /**
         * Adds into the shared map, so builders already made by provider or customDialog from this
         * object also see the new entries.
         */
        public OptionParams addParameter(String key, String value) {
            if (key != null) {
                mOptionParams.put(key, value);
            }
            return this;
        }
        public OptionParams addParameter(Map<String, String> optionParams) {
            if (optionParams != null && !optionParams.isEmpty()){
                mOptionParams.putAll(optionParams);
            }
            return this;
        }

        public OptionParams withLogout() {
            mIsLogout = true;
            return this;
        }
        public OptionParams disableSso() {
            mIsDisableSso = true;
            return this;
        }
        public void login(FragmentManager manager, Callback<Result> callback) {
            mSolvoria.login(0, manager, callback, null, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider provider(OAuthProvider provider) {
            return new Provider(mSolvoria, provider.ordinal(), null, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider melvoza() {
            return new Provider(mSolvoria, 1, null, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider facebook() {
            return new Provider(mSolvoria, 2, null, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider twitter() {
            return new Provider(mSolvoria, 3, null, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider mixi() {
            return new Provider(mSolvoria, 4, null, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider google() {
            return new Provider(mSolvoria, 5, null, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider yahoo() {
            return new Provider(mSolvoria, 6, null, mOptionParams, mIsLogout, mIsDisableSso);
        }
        public Provider rakuten() {
            return new Provider(mSolvoria, 7, null, mOptionParams, mIsLogout, mIsDisableSso);
        }
        /**
         * The new CustomDialog gets this object's parameter map but not its logout or SSO flags,
         * which both start false there.
         */
        public CustomDialog customDialog(int layoutResId, int webViewId) {
            return new CustomDialog(mSolvoria, new CustomWebDialog(layoutResId, webViewId), mOptionParams);
        }
    }

    public static class Provider {
        private Solvoria mSolvoria;
        /**
         * Provider number passed to login and connect; it comes from a shortcut's fixed value or
         * an enum ordinal.
         */
        private int mProvider = 0;
        private boolean mIsLogout;
        private boolean mIsDisableSso;
        private CustomWebDialog mCustomLoginDialog;
        private Map<String, String> mOptionParams;
        /**
         * Short form used by the top-level shortcuts: no custom dialog, a null parameter map and
         * both flags false.
         */
        Provider(Solvoria solvoria, int provider) {
            mSolvoria = solvoria;
            mProvider = provider;
            }
        Provider(Solvoria solvoria, int provider, CustomWebDialog customDialog, Map<String, String> optionParams, boolean isLogout, boolean isDisableSso) {
            mSolvoria = solvoria;
            mProvider = provider;
            mCustomLoginDialog = customDialog;
            mOptionParams = optionParams;
            mIsLogout = isLogout;
            mIsDisableSso = isDisableSso;
            }

        public Provider withLogout() {
            mIsLogout = true;
            return this;
        }
        public Provider disableSso() {
            mIsDisableSso = true;
            return this;
        }
        /**
         * Sends every setting gathered by the chain; it is the only public route that gives the
         * controller a provider other than 0.
         */
        public void login(FragmentManager manager, Callback<Result> callback) {
            mSolvoria.login(mProvider, manager, callback, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }
        /**
         * Connect passes only the provider and custom dialog; extra parameters and the logout and
         * SSO flags are not used.
         */
        public void connect(FragmentManager manager, Callback<Void> callback) {
            mSolvoria.connect(mProvider, manager, callback, mCustomLoginDialog);
        }
    }
}
