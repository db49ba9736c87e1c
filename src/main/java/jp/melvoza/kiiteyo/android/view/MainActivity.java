package jp.melvoza.kiiteyo.android.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bannerAdManager.BannerAdService;

import com.crashlytics.android.Crashlytics;
import com.facebook.android.Facebook;
import com.google.android.gcm.GCMRegistrar;
import com.growthpush.GrowthPush;
import com.growthpush.model.Environment;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import jp.melvoza.kiiteyo.android.KiiteyoApplication;
import jp.melvoza.kiiteyo.android.Logic.SolvoriaLogic;
import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.client.KiiteyoApiClient;
import jp.melvoza.kiiteyo.android.client.KiiteyoApiClientListener;
import jp.melvoza.kiiteyo.android.constant.KiiteyoConst;
import jp.melvoza.kiiteyo.android.dto.NoticeInfo;
import jp.melvoza.kiiteyo.android.dto.VersionInfo;
import jp.melvoza.kiiteyo.android.util.FOX;
import jp.melvoza.kiiteyo.android.util.Logger;
import jp.co.cyberagent.notification.gcm.MelvozaNotificationClient;
import jp.co.cyberagent.notification.gcm.rpc.RPCManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main)
public class MainActivity extends BaseActivity implements
        AdColonyV4VCListener, AdColonyAdListener,
        AdColonyAdAvailabilityListener {

    // リクエストコード:ブラウザActivity用
    private final int REQ_CODE_WEBBROWSER = 1;
    // リクエストコード:ログイン用
    private final int REQ_CODE_LOGIN = 2;

    /** ログ */
    private static final Logger log = new Logger(MainActivity.class);

    /** 設定画面・お知らせ画面のURLサフィックス */
	private static final String SETTING_SUFFIX = "#setting";
	/**
	 * Appended to PAGE_TOP to reach the notice view, and searched for by refreshButton to pick
	 * toolbar icons; SETTING_SUFFIX plays the same two roles for the settings view.
	 */
	private static final String TWEET_SUFFIX = "#notice";

	/**
	 * Covers the screen at launch and is set to GONE only when the fade started in initView ends.
	 */
	@ViewById
    RelativeLayout splashLayout;

	/**
	 * Shown and hidden together with toolBarLayout in visibleToolBar, so the two always share the
	 * same visibility.
	 */
	@ViewById
	LinearLayout toolBarLayoutPadding;
	@ViewById
	FrameLayout toolBarLayout;

    /** 通知数 */
    @ViewById
    TextView noticeTextView;

    /**
     * Every navigation, toolbar action and JavaScript bridge call goes through this view once
     * viewMain has configured it.
     */
    @ViewById
    WebView webView;

    @ViewById
    ImageView reloadButton, backButton, cameraButton, homeButton, tweetButton, settingButton;

	private static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
	private static final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";

	/**
	 * Last value reported by AdColony; it stays false until the first availability callback
	 * arrives.
	 */
	private boolean mAdAvailability = false;

    /** カメラ機能用 */
    String captureImageBubbleOn;
    /**
     * File paths from captureWebView. Two delayed captures fill them and both are then passed to
     * CaptureActivity; the "On" image keeps the bubble and the "Off" image has it hidden.
     */
    String captureImageBubbleOff;

    /** GCM送信フラグ */
    private boolean isGcm = false;

    /** 二重起動防止フラグをオンにしたのがこのアクティビティならtrue */
    private boolean isRunningOwner = false;

    @Override
    protected void onResume() {
        super.onResume();
		// Pairs with AdColony.pause in onPause so the ad SDK follows this activity's foreground
		// state.
		AdColony.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
		AdColony.pause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only SDK registration happens here; views, login and the duplicate-launch check are
        // handled later in initView, after injection.
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        registFacebookSDK();
        registGrowthPushSDK();
        FOX.registFoxSDK(this);
        registAsoSDK();
		// This runs before the first onResume, so AdColony is already configured when
		// AdColony.resume is called.
		registAdColony();
    }

    @Override
    protected void onDestroy() {
        // The running flag is cleared only by the instance that set it. An instance that lost the
        // compareAndSet in initView and finished itself would otherwise release the flag while the
        // first instance is still running. The GCM cleanup runs only when viewMain has registered
        // the device.
        super.onDestroy();

        // 二重起動防止フラグをオンにしたアクティビティが終了するときだけオフに戻す
        if (isRunningOwner) KiiteyoApplication.isRunning.set(false);
        // GCM解除
        if (isGcm) GCMRegistrar.onDestroy(this);
    }

    /**
     * バックキーを押下時の処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only while the WebView has a URL. On the top page with exactly two
        // history entries, the only earlier entry lies before the top page, so the activity
        // finishes instead of returning to it; with three or more entries it goes back one page.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) && webView != null && (!TextUtils.isEmpty(webView.getUrl()))) {
            if (webView.canGoBack()) {
                // Webが戻れるとき
                if (webView.getUrl().equals(KiiteyoConst.PAGE_TOP) && webView.copyBackForwardList().getSize() == 2) {
                    // TOPを表示中の場合はアプリケーション終了
                    finish();
                    return true;
                } else {
                    // TOP以外を表示中の場合は一つ前の画面を表示
                    webView.goBack();
                    return true;
                }
            } else {
                // 戻れない場合
                if (webView.getUrl().equals(KiiteyoConst.NOTICE_PAGE_URL)) {
                    // お知らせを表示中の場合はメインページを再度読み込む
                    webView.loadUrl(KiiteyoConst.PAGE_TOP);
                    return true;
                }
            }
        }

        // Other keys, an empty URL, or a WebView that cannot go back and is not showing
        // NOTICE_PAGE_URL all fall through to the platform's default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 新しいIntentを受け取ったときに呼ばれる
     */
    @Override
    public void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent in viewMain still returns the launching intent and
        // not this one.
        log.debug("!!!! onNewIntent start");
    }

    @AfterViews
    void initView() {
        // Called after the views are injected. A second instance loses the compareAndSet,
        // finishes, and leaves isRunningOwner false.
        log.debug("MainActivity initView start!!!!");
        // アプリケーション重複起動チェック
        if(!KiiteyoApplication.isRunning.compareAndSet(false, true)) {
            // すでにこのアプリケーションの場合は自身を終了させて重複を防ぐ
            log.debug("already running finish call!!!!");
            finish();
            // Activityが複数動き始めるのを防ぐため即return
            return;
        }
        isRunningOwner = true;

        // 一定時間後スプラッシュ部分をアニメーションさせて削除
        callLater(new Runnable() {
            @Override
            public void run() {
                // Fades from full opacity to 0.1 over 1000 ms, starting 5000 ms after initView, so
                // the splash is gone about six seconds after launch.
                AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.1f);
                fadeAnimation.setDuration(1000);
                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The animation only changes drawing, so the splash is removed from layout
                        // here, once the fade ends.
                        splashLayout.setVisibility(View.GONE);

                        // Login is checked again at this point, so a user who was logged in at
                        // initView already has viewMain running behind the splash and goes
                        // straight to the version check.
                        if(!SolvoriaLogic.isLogin()) {
                            // ログインしていない場合はログイン画面を表示
                            Intent loginIntent = LoginActivity.createIntent(MainActivity.this);
                            // The result reaches onActivityResult, which calls viewMain on
                            // RESULT_OK and shows the login error dialog otherwise.
                            startActivityForResult(loginIntent, REQ_CODE_LOGIN);
                        }else {
                            // バージョンチェック
                            KiiteyoApiClient.checkVersion(SolvoriaLogic.getVersionName(MainActivity.this), SolvoriaLogic.getAccessToken(), new KiiteyoApiClientListener<VersionInfo>() {
                                @Override
                                public void onSuccess(VersionInfo result) {
                                    // The update dialog appears only when the server sets
                                    // result.update; a failed check is ignored in onFailure, so no
                                    // dialog appears.
                                    if (result.update) {
                                        // 新しいバージョンがあるときは表示
                                        showDialog(DIALOG_UPDATE);
                                    }
                                }
                                @Override
                                public void onFailure(Throwable th) {}
                            });
                        }
                    }
                });
                splashLayout.startAnimation(fadeAnimation);
            }
        }, 5000);

        // When logged in, the WebView loads behind the splash right away; otherwise viewMain waits
        // for the login result.
        if(SolvoriaLogic.isLogin()) {
            // ログインしている場合はそのままメイン画面を表示
            viewMain();
        }
    }

	/**
	 * リロードボタンをクリックしたときの処理
	 */
	@Click
	void reloadButtonClicked() {
        // The button reloads only when the URL equals PAGE_TOP exactly; refreshButton shows it
        // only in that state.
        String showUrl = webView.getUrl();
        if ( !KiiteyoConst.PAGE_TOP.equals(showUrl) ) return;

        // 表示中URLをリロード
		webView.reload();
	}

	/**
	 * 戻るボタンをクリックしたときの処理
	 */
	@Click
	void backButtonClicked() {
        // ボタン画像変更
		backButton.setImageResource(R.drawable.kiiteyodetai_button_02);

        // The icon changes first; navigation happens only when the WebView is not showing PAGE_TOP
        // exactly.
        String showUrl = webView.getUrl();
        if ( KiiteyoConst.PAGE_TOP.equals(showUrl) ) return;

        // 一つ前のページに戻る
        webView.goBack();
	}

	/**
	 * ホームボタンをクリックしたときの処理
	 */
	@Click
	void homeButtonClicked() {
        // TOPを読み込む
        webView.loadUrl(KiiteyoConst.PAGE_TOP);

        // ボタン制御
        refreshButton(KiiteyoConst.PAGE_TOP);
	}

	/**
	 * カメラボタンをクリックしたときの処理
	 */
	@Click
	void cameraButtonClicked() {
        // ボタン画像変更
		cameraButton.setImageResource(R.drawable.mypage_icon_26);

        // 吹き出し外部枠とアクセスの無い部分の吹き出しを非表示にする。
        setMypageBgObjectsVisible(false);
        // The bubble call has a 500 ms delay from @UiThread, while the background call has none.
        // The page reports each step back through setMypage...VisibleFinish URLs, and those URLs
        // trigger the two captures in shouldOverrideUrlLoading.
        setMypageBubbleVisible(false);
	}

	/**
	 * お知らせボタンをクリックしたときの処理
	 */
	@Click
	void tweetButtonClicked() {
        String url = "";
        // Works as a toggle: a URL containing PAGE_TOP + "#notice" loads PAGE_TOP, and any other
        // URL, or none, loads the notice view.
        if ( isShowUrl( KiiteyoConst.PAGE_TOP + TWEET_SUFFIX ) ) {
            // お知らせ画面を表示中の場合はTOPに戻る
            url = KiiteyoConst.PAGE_TOP;
        } else {
            // それ以外の場合はお知らせ画面に移動する
            url = KiiteyoConst.PAGE_TOP + TWEET_SUFFIX;
        }

        // 新URLを読み込む
        webView.loadUrl(url);

        // ボタン制御
        refreshButton(url);
	}

	/**
	 * 設定ボタンをクリックしたときの処理
	 */
	@Click
	void settingButtonClicked() {
        String url = "";
        // Same toggle for the settings view: a URL containing PAGE_TOP + "#setting" goes back to
        // PAGE_TOP, anything else opens settings.
        if ( isShowUrl( KiiteyoConst.PAGE_TOP + SETTING_SUFFIX ) ) {
            // 設定画面を表示中の場合はTOPに戻る
            url = KiiteyoConst.PAGE_TOP;
        } else {
            // それ以外の場合は設定画面に移動する
            url = KiiteyoConst.PAGE_TOP + SETTING_SUFFIX;
        }

        // 新URLを読み込む
        webView.loadUrl(url);

        // ボタン制御
        refreshButton(url);
	}

    /**
     * 画像やURLによってボタンを状態変化させる
     *
     * @param showUrl ボタンの状態を変化させたいURL
     */
    private void refreshButton(String showUrl) {
        // Every toolbar refresh also starts an asynchronous notice-count fetch, which updates the
        // badge later.
        updateNotice();
        // Only an exact match with PAGE_TOP counts as the top state; hash URLs such as PAGE_TOP +
        // "#setting" take the other branch.
        if ( showUrl.equals( KiiteyoConst.PAGE_TOP ) ) {
            // TOPを表示している場合の状態変化
            // ボタン画像の変更
            reloadButton.setVisibility( View.VISIBLE );
            backButton.setVisibility( View.GONE );
            tweetButton.setImageResource( R.drawable.tweet_button_selector );
            settingButton.setImageResource( R.drawable.setting_button_selector );
            cameraButton.setVisibility(View.VISIBLE);
            // ツールバーの背景を変化させる
            toolBarLayout.setBackgroundResource( R.drawable.mypage_header_bg_02 );
            homeButton.setVisibility(View.GONE);

        } else {
            // TOP以外を表示している場合の状態変化
            // ボタン画像の変更
            reloadButton.setVisibility( View.GONE );
            backButton.setVisibility( View.VISIBLE );
            cameraButton.setVisibility(View.GONE);
            // ツールバーの背景を変化させる
            toolBarLayout.setBackgroundResource( R.drawable.mypage_header_bg_01 );
            homeButton.setVisibility(View.VISIBLE);

            // A non-top URL with neither suffix leaves the tweet and setting icons as they were.
            if ( showUrl.indexOf( TWEET_SUFFIX ) != -1 ) {
                // お知らせ画面を表示している場合
                tweetButton.setImageResource( R.drawable.mypage_icon_22 );
                settingButton.setImageResource( R.drawable.setting_button_selector );

            } else if ( showUrl.indexOf( SETTING_SUFFIX ) != -1 ) {
                // 設定画面を表示している場合
                tweetButton.setImageResource( R.drawable.tweet_button_selector );
                settingButton.setImageResource( R.drawable.mypage_icon_23 );
            }
        }
    }

    /**
     * 表示中のURLに引数の文字列が含まれているか判定
     *
     * @param targetUrl 判定したいURL
     * @return 含まれていればtrue
     */
    private boolean isShowUrl(String targetUrl) {
        // 移動前の表示中のURLを取得
        String showUrl = webView.getUrl();
        // 引数の文字列がURLに含まれているか判断
        if ( showUrl != null && showUrl.indexOf( targetUrl ) != -1 ) {
                // The match is by substring, so longer URLs that contain the target also match; a
                // null URL before any page has loaded gives false.
                return true;
        } else {
                return false;
        }
    }

    /** captureWebView ＷＥＢビューをキャプチャし保存した画像のパスを返す */
    private String captureWebView() {
		// Turning the cache off and on again drops the old bitmap, so getDrawingCache builds a new
		// one from the current page content.
		webView.setDrawingCacheEnabled(false);
		webView.setDrawingCacheEnabled(true);
		Bitmap bm = webView.getDrawingCache();
		// Returns whatever saveImage gives for this bitmap; callers store it as the capture path.
		return saveImage(bm);
    }

    /**
     * ツールバーを表示する時はtrue、非表示にする時はfalse
     * @param flg
     */
    private void visibleToolBar(boolean flg) {
        if (flg) {
            toolBarLayout.setVisibility(View.VISIBLE);
            toolBarLayoutPadding.setVisibility(View.VISIBLE);
        } else {
            toolBarLayout.setVisibility(View.GONE);
            toolBarLayoutPadding.setVisibility(View.GONE);
        }
    }

    /**
     * ツールバーのボタンを動作可能にするときtrue、不可能にするときfalse
     * @param flg
     */
    private void enableToolBar (boolean flg) {
        // Only clickability changes here, not visibility; nativeToolBar status 1 shows the toolbar
        // disabled, and status 2 enables it.
        if (flg) {
            reloadButton.setEnabled(true);
            backButton.setEnabled(true);
            cameraButton.setEnabled(true);
            homeButton.setEnabled(true);
            tweetButton.setEnabled(true);
            settingButton.setEnabled(true);
        } else {
            reloadButton.setEnabled(false);
            backButton.setEnabled(false);
            cameraButton.setEnabled(false);
            homeButton.setEnabled(false);
            tweetButton.setEnabled(false);
            settingButton.setEnabled(false);
        }
    }

	/**
	 * Called from initView when already logged in and from onActivityResult after each successful
	 * login. Each call registers the device again and installs a new WebViewClient.
	 */
	private void viewMain() {
		log.debug("viewMain start!!!");

        // GCMにデバイスを登録する
        RPCManager rm = new RPCManager(MainActivity.this,
				SolvoriaLogic.getLoginUserId());
		// Device registration is keyed by the logged-in user id. Setting isGcm lets onDestroy call
		// GCMRegistrar.onDestroy.
		MelvozaNotificationClient ameno = new MelvozaNotificationClient(rm,
				MainActivity.this);
		ameno.registDevice();
        isGcm = true;

		//ブラウザ設定
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			/**
			 * ページ読み込みが終わったときに呼ばれる
			 */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

				// Only an exact PAGE_TOP load restores the camera button and the top header
				// background; hash pages do not.
				if (url.equals(KiiteyoConst.PAGE_TOP)) {
                    // カメラボタン表示
					cameraButton.setVisibility(View.VISIBLE);
                    toolBarLayout.setBackgroundResource( R.drawable.mypage_header_bg_02 );
				}
            }

			/**
			 * ページ読み込みが始まったときに呼ばれる
			 */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

			/**
			 * 読み込みエラー時に呼ばれる
			 */
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

			/**
			 * URL読み込み前に呼ばれる
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

                log.debug("shouldOverrideUrlLoading start!!!! url:" + url);
                // キーボードを閉じる
                try {
                    // The keyboard is closed on every intercepted navigation, and any exception is
                    // swallowed so URL routing still continues.
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }catch(Exception e) {

                }

				if (url.startsWith("kiiteyo-api://")) {

                    if (log.isDebugEnabled()) {
                        log.debug("url == "+url);
                    }

                    if (url.indexOf("onAuthError({})") != -1) {
                        if (log.isDebugEnabled()) {
                            log.debug("onAuthError");
                        }
						//認証エラー時、ログインしていなければログイン画面を呼び出し
						if(!SolvoriaLogic.isLogin()) {
							// Logged-out users are sent to login; logged-in users have their
							// stored token pushed back to the page through refreshAccessToken.
							Intent intent = LoginActivity.createIntent(MainActivity.this);
							startActivityForResult(intent, REQ_CODE_LOGIN);
						}else{
							//アクセストークンの更新を促す
							refreshAccessToken(SolvoriaLogic.getAccessToken());
						}
                    } else if (url.indexOf("onAuthFinish({})") != -1) {
                        //javascript認証完了後自分のホームページを表示させる
                        view.loadUrl(KiiteyoConst.PAGE_TOP);
					} else if(url.indexOf("hashChange({})") != -1) {
						if (log.isDebugEnabled()) {
							log.debug("hash url == "+webView.getUrl());
						}
						// The WebView's own URL is used, not the message URL, because after a hash
						// change it already holds the new hash such as PAGE_TOP + "#notice".
						refreshButton(webView.getUrl());
					} else if(url.indexOf("checkAdAvailability({})") != -1) {
						// The reply is posted 500 ms later and carries the last value stored in
						// mAdAvailability.
						sendAdAvailability();
					} else if (url.indexOf("kiite({})") != -1) {
                        visibleToolBar(false);

					} else if (url.indexOf("kiita({})") != -1) {
                        // Child views are removed before the toolbar is shown again; "kiite" above
                        // hides it.
                        webView.removeAllViewsInLayout();
						visibleToolBar(true);
					} else if ((url.indexOf("setMypageBgObjectsVisibleFinish") != -1) && (url.indexOf("{\"visibility\":\"false\"}") != -1)) {
                        // 背景オブジェクトを非表示にした状態で、少し待ってからキャプチャを撮る
                        callLater(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 300 ms after the page reports the background hidden. The
                                // bubble-hiding call from cameraButtonClicked is itself delayed
                                // 500 ms, which is why this capture is kept as the bubble-on
                                // image.
                                captureImageBubbleOn = captureWebView();
                            }
                        }, 300);

					} else if ((url.indexOf("setMypageBubbleVisibleFinish") != -1) && (url.indexOf("{\"visibility\":\"false\"}") != -1)) {
                        // 吹き出しを非表示にしたあとにweb画面からキャプチャをとり、表示を戻してキャプチャ画面へ遷移する
                        callLater(new Runnable() {
                            @Override
                            public void run() {
                                // If the background message never arrived, captureImageBubbleOn
                                // still holds the previous capture, or null on first use. After
                                // this capture, both page elements and the camera icon are
                                // restored before CaptureActivity opens with the two paths.
                                captureImageBubbleOff = captureWebView();
                                setMypageBgObjectsVisible(true);
                                setMypageBubbleVisible(true);
                                cameraButton.setImageResource(R.drawable.camera_button_selector);

                                CaptureActivity.startCaptureActivity(MainActivity.this, captureImageBubbleOn, captureImageBubbleOff);
                            }
                        }, 800);

					} else if (url.indexOf("appversion({})") != -1) {
                        // アプリバージョン情報を表示する
                        showDialog(DIALOG_VERSION);
					} else if (url.indexOf("appreview({})") != -1) {
                        // レビュー依頼を表示する
                        showDialog(DIALOG_REVIEW);
					} else if (url.indexOf("nativeToolBar({\"status\":\"0\"})") != -1) {
                        // Status 0 hides the toolbar and loads the opening page; statuses 1 and 2
                        // control visibility and clickability separately.
                        visibleToolBar(false);
                        // オープニングページを読み込む
                        view.loadUrl(KiiteyoConst.PAGE_OPENING);

					} else if (url.indexOf("nativeToolBar({\"status\":\"1\"})") != -1) {
                        visibleToolBar(true);
                        enableToolBar(false);

					} else if (url.indexOf("nativeToolBar({\"status\":\"2\"})") != -1) {
                        enableToolBar(true);

					} else if (url.indexOf("playMovieAd({})") != -1) {
                        log.debug("AdColonyV4VCAd call !!!! url:" + url);
                        // The rewarded video plays for ZONE_ID; a successful reward reaches
                        // onAdColonyV4VCReward, which tells the page through onFinishMovieAd.
                        AdColonyV4VCAd ad = new AdColonyV4VCAd(ZONE_ID).withListener(MainActivity.this);
                        ad.show();
					}

					return true;

                } else if (url.startsWith(KiiteyoConst.MELVOZA_SERVICE_URL)) {
					// Prefixes are tested in this order, so a URL under MELVOZA_SERVICE_URL opens
					// in an external viewer even if it also starts with SERVER_URL.
					Uri uri = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
					return true;

				} else if (url.startsWith(KiiteyoConst.SERVER_URL)){
					// サーバー関連のURLは標準の処理に任せる
					return super.shouldOverrideUrlLoading(view, url);

				}else if (url.startsWith(KiiteyoConst.SOLVORIA_PROFILE_URL)) {
                    // アメーバミーからのプロフィールリンク
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
					return true;
				}else { //それ以外の時は対象URLを別ブラウザActivityで開く
					// Unmatched URLs open in WebBrowserActivity_; if it returns RESULT_OK with a
					// "kiiteyo_url" extra, onActivityResult loads that URL here.
					Intent i = new Intent(MainActivity.this, WebBrowserActivity_.class);
					i.putExtra("URL", url);
					startActivityForResult(i, REQ_CODE_WEBBROWSER);
					return true;
				}
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Credentials stored for the requested host are tried first, then those stored for
                // SERVER_HOST under the same realm. If neither exists, the method returns without
                // calling the handler.
                String[] cupple = view.getHttpAuthUsernamePassword(host, realm);
                if (cupple != null && cupple.length == 2) {
                    handler.proceed(cupple[0], cupple[1]);
                }else{
                    cupple = view.getHttpAuthUsernamePassword(KiiteyoConst.SERVER_HOST, realm);
                    if (cupple != null && cupple.length == 2) {
                        handler.proceed(cupple[0], cupple[1]);
                    }
                }
            }
		});

		//ｊａｖａｓｃｒｉｐｔのＯＮにする
		webView.getSettings().setJavaScriptEnabled(true);
        //ストレージAPI使用のためWEBSTRAGEを有効にする
        webView.getSettings().setDomStorageEnabled(true);
        // 拡大縮小
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Viewport設定時に必要
        webView.getSettings().setUseWideViewPort(true);

        // 既存のユーザエージェントに必要なユーザエージェント追加
        String userAgent = webView.getSettings().getUserAgentString();
        // 独自ユーザーエージェント
        String addAgent = SolvoriaLogic.getUserAgent();
        // それらをマージ
        userAgent = userAgent + " " + addAgent;
        // Example: the WebView's default agent followed by a space and
        // SolvoriaLogic.getUserAgent().
        webView.getSettings().setUserAgentString(userAgent);

		// キャプチャのため描画キャッシュを有効にする
		webView.setDrawingCacheEnabled(true);

        // ステージング時のみBasic認証を有効化
        if ("staging".equals(KiiteyoConst.MODE)) {
	        // Stores credentials for SERVER_HOST under this realm string;
	        // onReceivedHttpAuthRequest looks them up when a host asks for Basic auth.
	        webView.setHttpAuthUsernamePassword(KiiteyoConst.SERVER_HOST, "Please Enter username and password.",
	        		KiiteyoConst.BASIC_AUTH_ID, KiiteyoConst.BASIC_AUTH_PASS);
        }

		// LTV計測用のクッキーを設定する
        FOX.setLtvCookie(this);

        // The first page loads 500 ms later. The flag comes from the launching intent: true loads
        // NOTICE_PAGE_URL, where the back key falls back to PAGE_TOP; false loads PAGE_TOP.
        callLater(new Runnable() {
            @Override
            public void run() {
                // プッシュ通知を経由してアプリを開いた場合は、お知らせ画面へ遷移
                boolean isPushFlg = getIntent().getBooleanExtra(KiiteyoConst.INTENT_KEY_OPEN_APPLICATION_BY_NOTIFICATION, false);
                if (isPushFlg) {
                    webView.loadUrl(KiiteyoConst.NOTICE_PAGE_URL);
                } else {
                    webView.loadUrl(KiiteyoConst.PAGE_TOP);
                }
            }
        }, 500);
	}



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK browser result with a non-null "kiiteyo_url" extra changes the page;
        // all other results take the else branch.
        if (requestCode == REQ_CODE_WEBBROWSER && resultCode == RESULT_OK) {
            if (data.getStringExtra("kiiteyo_url") != null) {
				//ＵＲＬがある場合はＵＲＬをセットしてあげる
            	webView.loadUrl(data.getStringExtra("kiiteyo_url"));
            }
        }else {
            // On a successful login, viewMain runs for this result; any other result code shows
            // the login error dialog.
            if (requestCode == REQ_CODE_LOGIN) {
                if (resultCode == RESULT_OK) {
                    //ログイン成功時はメイン画面を表示
                    log.debug("login success!!");
                    viewMain();

                } else {
                    log.debug("login fail!!");
                    //ログイン失敗時
                    showDialog(DIALOG_LOGINERROR);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	private void updateNotice() {
        if (log.isDebugEnabled()) {
            log.debug("通知件数を更新します。");
        }
		KiiteyoApiClient.getNotice(SolvoriaLogic.getAccessToken(), new KiiteyoApiClientListener<NoticeInfo>() {
            @Override
            public void onSuccess(NoticeInfo result) {
                // A null result or a count of zero or less hides the badge. Counts 1 to 9 are
                // shown as-is, and 10 or more get a plus, so 12 shows "12+". A failed request
                // leaves the badge unchanged.
                if (result != null && result.noticeCount != null && result.noticeCount > 0 ) {
                    String noticeCountStr = String.valueOf(result.noticeCount);
                    if (result.noticeCount >= 10) {
                        noticeCountStr += "+";
                    }
                    noticeTextView.setText(noticeCountStr);

                    noticeTextView.setVisibility(View.VISIBLE);

                    if (log.isDebugEnabled()) {
                        log.debug("通知件数を表示します。 件数 = " + result.noticeCount);
                    }
                } else {
                    noticeTextView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable th) {
                if (log.isDebugEnabled()) {
                    log.debug("通知件数取得でエラーが発生しました。", th);
                }
            }
        });
    }

    /**
     * ブランドタイトル、デフォルト画像吹き出しの表示・非表示
     * @param visible true: 表示, false: 非表示
     */
    @UiThread(delay = 500)
    void setMypageBubbleVisible(boolean visible) {
        // The 500 ms delay from @UiThread runs the page's bubble hiding after the background call
        // from cameraButtonClicked; the boolean becomes the JavaScript literal true or false.
        runJsBridge("setMypageBubbleVisible", String.valueOf(visible));
    }

    /**
     * 吹き出しのアクセス人数、ユーザー情報の表示・非表示
     *
     * @param visible true: 表示, false: 非表示
     */
    @UiThread
    void setMypageBgObjectsVisible(boolean visible) {
        // Posted to the UI thread without delay, so it reaches the page before the delayed bubble
        // call.
        runJsBridge("setMypageBgObjectsVisible", String.valueOf(visible));
    }

    /**
     * 認証エラーを通知する
     */
    @UiThread
    void callAuthErrorToApp() {
        // Calls the bridge with empty parentheses, since there is no argument.
        runJsBridge("callAuthErrorToApp", null);
    }

    /**
     * アクセストークンを更新する
     */
    @UiThread
    void refreshAccessToken(String accessToken) {
        // The token is wrapped in single quotes so the page receives a string literal; for
        // example, token abc becomes refreshAccessToken('abc').
        runJsBridge("refreshAccessToken", "'" + accessToken + "'");
    }

	/**
	 * ムービーの再生が正常に終了した時に呼ばれる
	 */
	@UiThread
	void onFinishMovieAd() {
		// Reached only from a successful reward in onAdColonyV4VCReward.
		runJsBridge("onFinishMovieAd", null);
	}

	@UiThread(delay = 500)
	void sendAdAvailability() {
		// Sent 500 ms later, both after a page request and after each availability callback.
		runJsBridge("onAdAvailabilityChange", String.valueOf(mAdAvailability));
	}

    /**
     * ブリッジを作ってJavascriptから実行できるようにする
     * @param method 実行したいメソッド名
     * @param param パラメーター. 無い場合はnull
     */
    private void runJsBridge(String method, String param) {
        // Builds a javascript: URL. For example, setMypageBubbleVisible with "false" becomes
        // javascript:appJsBridge.setMypageBubbleVisible(false). The parameter is inserted as
        // written, so callers must quote strings themselves.
        if (param == null) {
            if (log.isDebugEnabled()) {
                log.debug("実行するJS = javascript:appJsBridge." + method + "()");
            }
            webView.loadUrl("javascript:appJsBridge." + method + "()");
        } else {
            if (log.isDebugEnabled()) {
                // パラメーターにはアクセストークンが含まれ得るためログには出さない
                log.debug("実行するJS = javascript:appJsBridge." + method + "(...)");
            }
            webView.loadUrl("javascript:appJsBridge." + method + "(" + param + ")");
        }
    }

    private void registFacebookSDK() {
        // Uses the app id from string resources and reports the install through the Facebook SDK.
        Facebook fb = new Facebook(getString(R.string.app_id));
        fb.publishInstall(getApplicationContext());
    }

    private void registGrowthPushSDK() {
        GrowthPush growthpush = GrowthPush.getInstance();
        // The production environment applies only when MODE is "product"; every other mode uses
        // development.
        growthpush = growthpush.initialize(getApplicationContext(), KiiteyoConst.GROWTH_PUSH_APP_ID, KiiteyoConst.GROWTH_PUSH_SECRET_KEY, ("product".equals(KiiteyoConst.MODE) ? Environment.production : Environment.development), true);
        growthpush.setDeviceTags();
        growthpush.trackEvent("Launch");

        // 配信環境のタグを設定する
        growthpush.setDeviceTags();
        // The "environment" tag is the production enum name in "product" mode and "sandbox"
        // otherwise.
        growthpush.setTag("environment", "product".equals(KiiteyoConst.MODE) ? Environment.production.name() : "sandbox");

    }

    private void registAsoSDK() {
        BannerAdService svc = new BannerAdService(getApplicationContext());
        // Created with the application context so the service does not keep a reference to this
        // activity.
        svc.process();

    }

	private void registAdColony() {

		log.debug("registAdColony call!!!!");

		// If the package lookup fails, the version stays "0". For example, version 1.2 gives the
		// options "version:1.2,store:google".
		String version = "0";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		String client_options = "version:" + version + "," + "store:google";
		log.debug("client_options :" + client_options + "!!!!");
		// Configuration runs in onCreate before the listeners are added, so reward and
		// availability callbacks come to this activity.
		AdColony.configure(this, client_options, APP_ID, ZONE_ID);

		/** Adcolony動画再生結果用リスナー登録 */
		AdColony.addV4VCListener(this);

		/** Adcolony動画再生広告取得リスナー登録 */
		AdColony.addAdAvailabilityListener(this);
	}
    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		// Only successful rewards are forwarded to the page; failed ones are only dropped.
		if (reward.success()) {
			log.debug("onAdColonyV4VCReward success!!!! reward name:" + reward.name());
			onFinishMovieAd();
		}
    }

    @Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
    }

	@Override
	public void onAdColonyAdAvailabilityChange(boolean availabile, String zone_id) {
		// The value is stored first so that later checkAdAvailability requests from the page get
		// the same answer that is sent now.
		mAdAvailability = availabile;
		sendAdAvailability();
    }
}
