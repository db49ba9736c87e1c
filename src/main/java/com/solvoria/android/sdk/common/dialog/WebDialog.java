/*
 * Dialog that shows an external page in a WebView, built either from a caller's layout or from a
 * default layout made in code. Builder collects options and listeners, and create passes the
 * builder to the constructor. The constructor builds the views, configures the WebView, attaches
 * the two clients, and then restores saved state or loads the URL. EmbeddedWebViewClient drives
 * the progress view through showLoading and hideLoading and forwards page, URL and error events to
 * the optional listeners. Hiding is delayed on a main-thread Handler and checked against
 * mIsLoading, so a quick follow-up load keeps the progress view up.
 */
package com.solvoria.android.sdk.common.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.WebViewUtil;

/**
 * 外部URL表示用WebViewを含むダイアログ
 *
 * showメソッドで表示されます
 */
public class WebDialog extends Dialog {

    public static final String TAG = WebDialog.class.getSimpleName();

    /** FILL_PARENTと同じ値 */
    private static final int MATCH_PARENT = -1;

    /** WRAP_CONTENTと同じ値 */
    private static final int WRAP_CONTENT = -2;

    /** ローディング表示のウェイト */
    private static final int LOADING_DELAY = 300;

    /** WebView */
    private WebView mWebView;

    /** ローディング中フラグ */
    boolean mIsLoading = false;

    /** ローディング表示切替ハンドラ */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /** ローディングのレイアウト */
    View mProgressLayout;

    /** ローディングのタスク */
    private Runnable mHideLoading = new HideLoadingTask(this);

    /** URLインターセプターリスナ */
    private OnShouldOverrideUrlLoadingListener mShouldOverrideUrl;

    /** ページ読み込み開始リスナ */
    private OnPageStartedListener mOnPageStartedListener;

    /** エラーリスナー */
    private OnReceivedErrorListener mOnReceivedErrorListener;

    /**
     * デフォルトのCOnstrucor
     *
     * @param context
     * @param theme
     */
    protected WebDialog(Context context, int theme) {
        // This constructor creates no WebView, so mWebView stays null, getWebView returns null,
        // and the null-guarded methods such as loadUrl do nothing.
        super(context, theme);
    }

    /**
     * Constructor
     *
     * @param context
     */
    protected WebDialog(Context context, Builder builder) {
        // The theme has to be chosen inside the super call because that call must be the
        // constructor's first statement. A full-screen builder selects the translucent full-screen
        // theme; otherwise the translucent theme without a title bar is used.
        super(context, builder.isFullScreen
                ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_Translucent_NoTitleBar);

        // This must come before setContentView below, since window features can only be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (builder.isFullScreen) {
            // FLAG_FULLSCREEN is set on the window in addition to the full-screen theme, so the
            // status bar is hidden for this window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // デフォルトのレイアウトを作成
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts 8 dp to pixels for the default layout's padding; for example, density 2.0 gives
        // 16 px and density 1.5 gives 12 px, with the cast truncating any fraction.
        int padding = (int) (metrics.density * 8.0f);

        // The caller's layout is used only when both the layout id and the WebView id are
        // positive. The Builder's -1 defaults mean unset, so supplying just one of them falls back
        // to the default layout.
        if (builder.layoutResId > 0 && builder.webViewId > 0) {
            setContentView(builder.layoutResId);
            mWebView = (WebView) findViewById(builder.webViewId);
            // Without a progress id, mProgressLayout stays null, and showLoading, hideLoading and
            // HideLoadingTask then change nothing.
            if (builder.progressLayoutId > 0) {
                mProgressLayout = findViewById(builder.progressLayoutId);
            }
            if (builder.cancelButtonId > 0) {
                // A cancel id that the layout does not contain is skipped rather than causing a
                // failure.
                View v = findViewById(builder.cancelButtonId);
                if (v != null) {
                    v.setOnClickListener(builder.cancelBtnListener);
                }
            }
        } else {
            RelativeLayout.LayoutParams params;
            RelativeLayout background = new RelativeLayout(context);
            background.setPadding(padding, padding, padding, padding);
            // A semi-transparent black backdrop (alpha 0x66 out of 0xFF) fills the 8 dp padding
            // around the WebView.
            background.setBackgroundColor(Color.argb(0x66, 0x00, 0x00, 0x00));

            // ProgressBarを生成
            mProgressLayout = new ProgressBar(context, null, android.R.attr.progressBarStyle);

            //WebViewを生成
            mWebView = new WebView(context);

            background.addView(mWebView, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

            // ProgressのレイアウトをWrap contentsに
            params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The progress bar is added after the WebView, so RelativeLayout draws it on top of
            // the page, centred.
            background.addView(mProgressLayout, params);

            setContentView(background);

            // This applies only to the generated layout, and a caller-supplied layout ignores
            // isVisible. The WebView is still set up and loads its URL while hidden.
            if (!builder.isVisible) {
                background.setVisibility(View.GONE);
            }
        }

        // Any of these listeners may be null; each place in EmbeddedWebViewClient that uses one
        // checks for null before calling it.
        mShouldOverrideUrl = builder.listener;
        mOnPageStartedListener = builder.pageStartedListener;
        mOnReceivedErrorListener = builder.receivedErrorListener;

        // WebViewを初期化
        setUpWebView(builder.userAgent);
        // The clients are attached before restoreState or loadUrl below, so the first page load
        // already reaches showLoading, hideLoading and the listeners.
        mWebView.setWebViewClient(new EmbeddedWebViewClient());
        mWebView.setWebChromeClient(new WebViewChromeClient());

        // 保存状態があれば復元し、なければURLが渡されていた場合のみ読み込む
        if (builder.savedInstanceState != null && mWebView != null) {
            mWebView.restoreState(builder.savedInstanceState);
        } else if (builder.url != null) {
            loadUrl(builder.url);
        }
    }

    /**
     * Collects the options for create; the WebDialog constructor reads its fields directly. Ids
     * left at -1 count as unset, because that constructor only accepts values above zero.
     */
    public static class Builder {
        final Context context;
        final String userAgent;
        Bundle savedInstanceState;
        String url;
        boolean isVisible = true;
        boolean isFullScreen = false;
        int layoutResId = -1;
        int webViewId = -1;
        int progressLayoutId = -1;
        int cancelButtonId = -1;
        View.OnClickListener cancelBtnListener;
        OnShouldOverrideUrlLoadingListener listener;
        OnPageStartedListener pageStartedListener;
        OnReceivedErrorListener receivedErrorListener;

        public Builder(Context context, String userAgent) {
            this.context = context;
            this.userAgent = userAgent;
        }

        /**
         * A non-null bundle makes the dialog restore the WebView's state instead of loading the
         * URL.
         */
        public Builder setSavedInstanceState(Bundle savedInstanceState) {
            this.savedInstanceState = savedInstanceState;
            return this;
        }

        /**
         * The URL is ignored when a saved state is also given; with neither, nothing loads until
         * loadUrl is called.
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * This affects only the default layout built in code.
         */
        public Builder setVisibility(boolean isVisible) {
            this.isVisible = isVisible;
            return this;
        }

        public Builder setFullScreen(boolean isFullScreen) {
            this.isFullScreen = isFullScreen;
            return this;
        }

        /**
         * Both ids must be positive for the layout to be used.
         */
        public Builder setLayoutResource(int layoutResId, int webViewId) {
            this.layoutResId = layoutResId;
            this.webViewId = webViewId;
            return this;
        }

        /**
         * This is read only when a custom layout is in use, because the default layout always
         * creates its own ProgressBar.
         */
        public Builder setProgressLayoutId(int progressLayoutId) {
            this.progressLayoutId = progressLayoutId;
            return this;
        }

        /**
         * This is read only with a custom layout; the listener is attached to the view with that
         * id if the layout contains one.
         */
        public Builder setCancelButton(int cancelButtonId, View.OnClickListener listener) {
            this.cancelButtonId = cancelButtonId;
            this.cancelBtnListener = listener;
            return this;
        }

        /**
         * When set, the listener's return value replaces WebViewClient's default decision for
         * every URL load that the page requests.
         */
        public Builder setOnShouldOverrideUrlLoadingListener(OnShouldOverrideUrlLoadingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOnPageStartedListener(OnPageStartedListener listener) {
            this.pageStartedListener = listener;
            return this;
        }

        /**
         * When set, SSL errors and HTTP auth requests without stored credentials go to this
         * listener instead of being cancelled.
         */
        public Builder setOnReceivedErrorListener(OnReceivedErrorListener listener) {
            this.receivedErrorListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values.
         */
        public WebDialog create() {
            return new WebDialog(this.context, this);
        }
    }

    /**
     * WebViewを初期化する
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void setUpWebView(String userAgent) {
        // Called from the constructor once mWebView has been found or created, so it configures
        // whichever WebView is in use.
        WebView webView = getWebView();

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();

        // UserAgent設定
        settings.setUserAgentString(userAgent);
        AmLog.d(TAG, "UserAgent = %s", userAgent);

        // JavaScript, windows opened by script, and DOM storage are all enabled for the hosted
        // page.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Wide viewport together with overview mode lays the page out at its own viewport width
        // and zooms out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        WebViewUtil.disableSavePassword(settings);
        // Passing true clears disk files as well as memory. The WebView cache is per application,
        // so every new dialog also empties the cache of other WebViews in the app.
        webView.clearCache(true);
    }

    /**
     * WebViewを取得する
     *
     * @return
     */
    public WebView getWebView() {
        // Returns null after destroy, or when the theme-only constructor was used.
        return mWebView;
    }

    /**
     * WebViewのURLを読み込む
     * @param url
     */
    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * WebViewに戻るがあるかどうか
     *
     * @return
     */
    public boolean canGoBack() {
        // Returns false instead of failing once the WebView is gone.
        return mWebView != null ? mWebView.canGoBack() : false;
    }

    /**
     * WebViewの読み込み停止を行う
     */
    public void stopLoading() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    /**
     * WebViewを戻す
     */
    public void goBack() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    /**
     * WebViewをリロードする
     */
    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * ローディング表示を表示します
     */
    public void showLoading() {
        // フラグを立ててViewを表示
        mIsLoading = true;
        // The flag is raised first, so any hide task that is already posted finds it set and
        // leaves the view visible.
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ローディング表示を非表示にします
     */
    public void hideLoading() {
        // フラグを落として、一定時間経過後にViewを非表示にする
        mIsLoading = false;
        // Only the flag is cleared now; HideLoadingTask hides the view 300 ms later, and only if
        // showLoading was not called in between. For example, if a page finishes at 0 ms and a
        // redirect starts at 100 ms, the task at 300 ms finds mIsLoading true and keeps the view.
        // After destroy, mHandler is null and this does nothing.
        if (mProgressLayout != null && mHandler != null && mHideLoading != null) {
            mHandler.postDelayed(mHideLoading, LOADING_DELAY);
        }
    }

    /**
     * ダイアログを開放する
     */
    public void destroy() {
        // Pending hide tasks are removed before mHandler is nulled, and the null handler makes
        // later hideLoading calls do nothing.
        mHandler.removeCallbacks(mHideLoading);
        mHandler = null;
        mShouldOverrideUrl = null;
        mOnPageStartedListener = null;

        // Call this method only once, because it dereferences mHandler and mWebView and then sets
        // both to null.
        mWebView.stopLoading();
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * WebChromeClient
     */
    @SuppressLint("deprecation")
    class WebViewChromeClient extends WebChromeClient {

        /**
         * Progress values are ignored here, since the progress view follows only page start and
         * page finish.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // NOP
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants a fixed quota of 5 * 1024 * 1024 = 5,242,880 bytes, whatever the estimated
            // size.
            quotaUpdater.updateQuota(5 * 1024 * 1024);
        }

    }

    /**
     * 組み込みのWebViewClient
     */
    class EmbeddedWebViewClient extends WebViewClient {

        private static final boolean DEBUG = false;

        public static final String TAG = "EmbeddedWebViewClient";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With a listener, its boolean alone decides whether the WebView skips the URL;
            // without one, the base WebViewClient decision applies.
            return mShouldOverrideUrl != null
                    ? mShouldOverrideUrl.shouldOverrideUrlLoading(view, url)
                    : super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // showLoading runs before the listener, so the progress view is already shown when the
            // listener is notified.
            showLoading();
            if (mOnPageStartedListener != null) {
                mOnPageStartedListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The finish event is delivered through OnPageStartedListener, the same listener that
            // receives page start.
            hideLoading();
            if (mOnPageStartedListener != null) {
                mOnPageStartedListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors only reach the listener, and the progress view is not changed here.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mOnReceivedErrorListener != null) {
                mOnReceivedErrorListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Without a listener the load is cancelled.
            if (mOnReceivedErrorListener != null) {
                mOnReceivedErrorListener.onReceivedSslError(view, handler, error);
            } else {
                handler.cancel();
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handle, String host, String realm) {
            // Stored credentials are used only when exactly a username and password pair is
            // returned; otherwise the listener decides, and without one the request is cancelled.
            String[] loginInfo = view.getHttpAuthUsernamePassword(host, realm);
            if (loginInfo != null && loginInfo.length == 2) {
                handle.proceed(loginInfo[0], loginInfo[1]);
            } else {
                if (mOnReceivedErrorListener != null) {
                    mOnReceivedErrorListener.onReceivedHttpAuthError(view, handle, host, realm);
                } else {
                    handle.cancel();
                }
            }
        }

    }

    /**
     * URLのインターセプトリスナ
     */
    public interface OnShouldOverrideUrlLoadingListener {

        /**
         * Its result is returned to the WebView unchanged as the outcome of
         * shouldOverrideUrlLoading.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url);

    }

    /**
     * Receives both the start and the finish of each page load, after the dialog has shown its
     * progress view or scheduled hiding it.
     */
    public interface OnPageStartedListener {

        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onPageFinished(WebView webView, String url);

    }

    /**
     * Besides load errors, implementations receive the SSL and HTTP-auth handlers that the dialog
     * would otherwise cancel, so choosing proceed or cancel falls to them.
     */
    public interface OnReceivedErrorListener {

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

        public void onReceivedHttpAuthError(WebView view, HttpAuthHandler handle, String host, String realm);

    }

}
