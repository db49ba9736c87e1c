package jp.melvoza.kiiteyo.android.view;

import static android.os.Looper.getMainLooper;
import static com.solvoria.android.sdk.common.Browser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.graph.Graph;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.melvoza.kiiteyo.android.Logic.SolvoriaLogic;
import jp.melvoza.kiiteyo.android.R;
import jp.melvoza.kiiteyo.android.constant.KiiteyoConst;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameworkDialogsShadow.class)
public class MainActivityTest {

    /**
     * The page that a signed-in launch loads. Most tests wait for it before they start.
     */
    private static final String TOP = KiiteyoConst.PAGE_TOP;
    /**
     * Holds the controllers in launch order, so index 0 is the first launch of a test and later
     * indexes are the duplicates.
     */
    private final List<ActivityController<MainActivity_>> launched = new ArrayList<>();

    /** Waits out the splash (a plain thread that would run in the next test), then ends each launch. */
    @After
    public void destroy() throws InterruptedException {
        for (ActivityController<MainActivity_> c : launched) {
            // Either condition ends the wait, so launches that end themselves, such as duplicates
            // or a failed login, don't hold it up.
            await(() -> c.get().isFinishing() || c.get().splashLayout.getVisibility() == View.GONE);
            c.destroy();
        }
        // Clearing lets a test call destroy() part-way through without the @After call destroying
        // the same controllers again.
        launched.clear();
    }

    @Test
    public void withoutLoginTheSplashLeadsToTheLoginScreenWhoseResultOpensTheMainPageOrEndsTheApp() throws Exception {
        // Nobody has signed in yet, so the splash is expected to hand over to the login screen.
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.splashLayout.getVisibility());
        await(() -> main.splashLayout.getVisibility() == View.GONE);
        // Login is started for a result only after the splash is hidden. Request code 2 is the
        // login code, and the same intent is used below to deliver both results.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity_.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2, login.requestCode);

        LoginActivity done = LoginActivityTest.signIn(R.id.loginSelectMelvozaBtn);
        // The login activity's own result code and intent are passed back as the result of the
        // main activity's login request.
        shadowOf(main).receiveResult(login.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        await(() -> TOP.equals(shadowOf(main.webView).getLastLoadedUrl()));

        // A second, cancelled result on the same request must bring up the login-failure dialog.
        // Pressing OK on it finishes the activity.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ログインに失敗しました。\n再度アプリを起動して下さい。", shadowOf(error).getMessage().toString());
        ok(error);
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedInTheMainPageLoadsTopTheUpdateIsOfferedAndASecondLaunchEndsItself() throws Exception {
        // The installed version name is set to 0.9 before launch. The update dialog asserted later
        // in this test appears under this version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        LoginActivityTest.signIn(R.id.loginSelectMelvozaBtn);
        MainActivity main = launch();
        // the tool bar works before the first page has loaded
        main.reloadButton.performClick();
        main.backButton.performClick();
        main.settingButton.performClick();
        assertEquals(TOP + "#setting", shadowOf(main.webView).getLastLoadedUrl());
        // The setting click loaded TOP + "#setting" while the first load was still pending, so the
        // wait holds until TOP is the last URL again. The splash is still shown at that point.
        await(() -> TOP.equals(shadowOf(main.webView).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, main.splashLayout.getVisibility());
        // The activity keeps the WebView's default user agent and appends a space and
        // SolvoriaLogic.getUserAgent().
        assertTrue(main.webView.getSettings().getUserAgentString().endsWith(" " + SolvoriaLogic.getUserAgent()));
        // A launch made while the first one is alive finishes at once, and the first one keeps
        // running.
        assertTrue(launch().isFinishing());
        assertFalse(main.isFinishing());
        // the ended duplicate leaves the guard on
        launched.remove(1).destroy();
        assertTrue(launch().isFinishing());

        // The update dialog comes some time after launch, so the test waits for any alert dialog
        // before reading it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("最新バージョンにアップデートします。", shadowOf(update).getMessage().toString());
        ok(update);
        // Pressing OK on the update opens the store page for this package and finishes the
        // activity.
        assertEquals("market://details?id=jp.melvoza.kiiteyo.android", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void toolBarButtonsLoadTheirPagesSwitchImagesAndShowTheNoticeCount() throws Exception {
        // Signs in with the other login button. The tool bar is expected to behave the same way.
        MainActivity main = signedIn(R.id.loginSelectRakutenBtn);
        ShadowWebView web = shadowOf(main.webView);
        // One liked photo gives a notice count of 1, which the badge shows after the setting tab
        // is opened.
        List<String> photos = likedPhotos(1);
        main.reloadButton.performClick();
        // On the home page, reload re-runs the current page through WebView.reload instead of
        // loading a URL.
        assertEquals(1, web.getReloadInvocations());

        main.settingButton.performClick();
        assertEquals(TOP + "#setting", web.getLastLoadedUrl());
        assertEquals(R.drawable.mypage_icon_23, image(main.settingButton));
        assertEquals(R.drawable.mypage_header_bg_01, shadowOf(main.toolBarLayout.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, main.reloadButton.getVisibility());
        assertEquals(View.VISIBLE, main.homeButton.getVisibility());
        awaitBadge(main, "1");

        // Nine more likes make ten, and ten is shown as "10+" rather than "10".
        photos.addAll(likedPhotos(9));
        main.tweetButton.performClick();
        assertEquals(TOP + "#notice", web.getLastLoadedUrl());
        assertEquals(R.drawable.mypage_icon_22, image(main.tweetButton));
        assertEquals(R.drawable.setting_button_selector, image(main.settingButton));
        awaitBadge(main, "10+");

        // With history available, the back button calls goBack once instead of loading a page.
        web.setCanGoBack(true);
        main.backButton.performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(R.drawable.kiiteyodetai_button_02, image(main.backButton));

        // Tapping tweet again while the notice tab is open goes back to TOP and restores the tab's
        // normal images.
        main.tweetButton.performClick();
        assertEquals(TOP, web.getLastLoadedUrl());
        assertEquals(R.drawable.tweet_button_selector, image(main.tweetButton));
        assertEquals(View.VISIBLE, main.reloadButton.getVisibility());
        assertEquals(View.GONE, main.backButton.getVisibility());

        // Deleting every like made above brings the count to zero, and a zero count hides the
        // badge, as checked at the end.
        for (String photo : photos) {
            Graph.api().like().delete(photo).executeSync();
        }
        // Opening the setting tab first makes the home button visible, so it can be tapped to
        // return to TOP.
        main.settingButton.performClick();
        main.homeButton.performClick();
        assertEquals(TOP, web.getLastLoadedUrl());
        assertEquals(View.GONE, main.homeButton.getVisibility());
        await(() -> main.noticeTextView.getVisibility() == View.GONE);
    }

    @Test
    public void pageCommandsDriveTheToolBarPagesAdsAndSignIn() throws Exception {
        MainActivity main = signedIn(R.id.loginSelectMelvozaBtn);
        ShadowWebView web = shadowOf(main.webView);
        // After 500 ms the activity reports ad availability to the page by loading a javascript:
        // URL that calls appJsBridge.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("javascript:appJsBridge.onAdAvailabilityChange(true)", web.getLastLoadedUrl());
        // kiite hides the tool bar and its padding, and kiita shows the tool bar again.
        api(main, "kiite({})");
        assertEquals(View.GONE, main.toolBarLayout.getVisibility());
        assertEquals(View.GONE, main.toolBarLayoutPadding.getVisibility());
        api(main, "kiita({})");
        assertEquals(View.VISIBLE, main.toolBarLayout.getVisibility());
        // Status "0" hides the tool bar and loads the opening page, "1" shows the padding with
        // settings disabled, and "2" enables settings again.
        api(main, "nativeToolBar({\"status\":\"0\"})");
        assertEquals(View.GONE, main.toolBarLayout.getVisibility());
        assertEquals(KiiteyoConst.PAGE_OPENING, web.getLastLoadedUrl());
        api(main, "nativeToolBar({\"status\":\"1\"})");
        assertEquals(View.VISIBLE, main.toolBarLayoutPadding.getVisibility());
        assertFalse(main.settingButton.isEnabled());
        api(main, "nativeToolBar({\"status\":\"2\"})");
        assertTrue(main.settingButton.isEnabled());
        api(main, "onAuthFinish({})");
        assertEquals(TOP, web.getLastLoadedUrl());

        // hashChange takes the tab from the WebView's current URL, so pushing the setting hash
        // into history selects the setting tab.
        web.pushEntryToHistory(TOP + "#setting");
        api(main, "hashChange({})");
        assertEquals(R.drawable.mypage_icon_23, image(main.settingButton));
        assertEquals(View.VISIBLE, main.homeButton.getVisibility());

        api(main, "checkAdAvailability({})");
        // checkAdAvailability answers the same way as the check at start-up, after the same 500
        // ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("javascript:appJsBridge.onAdAvailabilityChange(true)", web.getLastLoadedUrl());
        api(main, "playMovieAd({})");
        // Idling the looper runs the ad flow, which ends by telling the page that the movie ad has
        // finished.
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:appJsBridge.onFinishMovieAd()", web.getLastLoadedUrl());

        // With the OAuth token deleted, onAuthError restarts login with request code 2, the same
        // code used after the splash.
        Solvoria.oAuth().deleteOAuthToken();
        api(main, "onAuthError({})");
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity_.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2, login.requestCode);
    }

    @Test
    public void linksGoOutsideInPlaceOrThroughTheBrowserAndTheBackKeyWalksTheHistory() throws Exception {
        MainActivity main = signedIn(R.id.loginSelectMelvozaBtn);
        ShadowWebView web = shadowOf(main.webView);
        // Both of these URL kinds leave the app as an ACTION_VIEW intent that carries the URL
        // unchanged.
        for (String url : new String[] {KiiteyoConst.MELVOZA_SERVICE_URL + "1", KiiteyoConst.SOLVORIA_PROFILE_URL + "/2"}) {
            assertTrue(open(main, url));
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // A false result leaves the load to the WebView, so server pages under /html/ stay in
        // place.
        assertFalse(open(main, KiiteyoConst.SERVER_URL + "/html/a.html"));
        // Any other URL is handed to WebBrowserActivity for a result, with request code 1 and the
        // URL in the "URL" extra.
        assertTrue(open(main, "http://outside.example/"));
        ShadowActivity.IntentForResult browser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebBrowserActivity_.class.getName(), browser.intent.getComponent().getClassName());
        assertEquals("http://outside.example/", browser.intent.getStringExtra("URL"));
        assertEquals(1, browser.requestCode);
        // The browser returns a server page in "kiiteyo_url", and the main WebView loads that
        // page.
        shadowOf(main).receiveResult(browser.intent, Activity.RESULT_OK, new Intent().putExtra("kiiteyo_url", TOP + "#notice"));
        assertEquals(TOP + "#notice", web.getLastLoadedUrl());

        // From the notice page, back loads TOP instead of going back in the history.
        web.pushEntryToHistory(KiiteyoConst.NOTICE_PAGE_URL);
        assertTrue(back(main));
        assertEquals(TOP, web.getLastLoadedUrl());
        web.pushEntryToHistory(TOP + "#setting");
        // From the setting hash, back steps one entry back in the WebView history and lands on the
        // notice page.
        assertTrue(back(main));
        assertEquals(KiiteyoConst.NOTICE_PAGE_URL, main.webView.getUrl());
        web.pushEntryToHistory(TOP);
        // On TOP itself, back finishes the activity. Each back key in this walk is consumed.
        assertTrue(back(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theCaptureCommandsStartTheCaptureScreenWithBothImages() throws Exception {
        MainActivity main = signedIn(R.id.loginSelectMelvozaBtn);
        ShadowWebView web = shadowOf(main.webView);
        // Robolectric's WebView never gets a frame: give it the size a device would
        ReflectionHelpers.setField(main.webView, "mRight", 320);
        ReflectionHelpers.setField(main.webView, "mBottom", 400);
        // The camera click switches the icon at once, hides the page's background objects first,
        // and hides the bubble 500 ms later.
        main.cameraButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.mypage_icon_26, image(main.cameraButton));
        assertEquals("javascript:appJsBridge.setMypageBgObjectsVisible(false)", web.getLastLoadedUrl());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("javascript:appJsBridge.setMypageBubbleVisible(false)", web.getLastLoadedUrl());

        // Once the page confirms the background objects are hidden, the bubble-on image is
        // captured away from the main thread, so the test polls for it.
        api(main, "setMypageBgObjectsVisibleFinish({\"visibility\":\"false\"})");
        await(() -> main.captureImageBubbleOn != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
        // Confirming that the bubble is hidden triggers the second capture, after which the
        // capture screen is started.
        api(main, "setMypageBubbleVisibleFinish({\"visibility\":\"false\"})");
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity_.class.getName(), capture.getComponent().getClassName());
        String on = capture.getStringExtra("KEY_BUBBLE_ON"), off = capture.getStringExtra("KEY_BUBBLE_OFF");
        // Both extras must name files that exist, and the two files must differ.
        assertTrue(new File(on).isFile() && new File(off).isFile() && !on.equals(off));
        assertEquals(R.drawable.camera_button_selector, image(main.cameraButton));
        // After the capture screen starts, the icon is restored, and 500 ms later the bubble is
        // shown again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("javascript:appJsBridge.setMypageBubbleVisible(true)", web.getLastLoadedUrl());
    }

    @Test
    public void versionAndReviewDialogsAndThePreferenceThatStopsTheReview() throws Exception {
        MainActivity main = signedIn(R.id.loginSelectMelvozaBtn);
        api(main, "appversion({})");
        AlertDialog version = ShadowAlertDialog.getLatestAlertDialog();
        // The version dialog shows the app name followed by the version name of this launch.
        assertEquals("きいてよ！ミルチョ 1.0", shadowOf(version).getMessage().toString());
        ok(version);
        assertFalse(version.isShowing());

        int[] buttons = {R.id.review_later, R.id.review_notshow, R.id.review_write};
        // Each entry pairs with the button at the same index: "later" leaves reviews on, while
        // "not show" and "write" stop them.
        boolean[] stops = {false, true, true};
        for (int i = 0; i < buttons.length; i++) {
            // The preference is reset before each button, so every round starts with the review
            // dialog allowed.
            main.pref.review().put(false);
            api(main, "appreview({})");
            AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(review.isShowing());
            review.findViewById(buttons[i]).performClick();
            assertFalse(review.isShowing());
            assertEquals(stops[i], main.pref.review().get());
            api(main, "appreview({})");
            // A second appreview shows a dialog only if the button didn't stop reviews. For
            // example, when i is 1 the preference is true, so the latest dialog is still the
            // closed one.
            assertEquals(!stops[i], ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        // The write button is expected to have started an activity, and this checks that it opened
        // the store page.
        assertEquals("market://details?id=jp.melvoza.kiiteyo.android", shadowOf(main).getNextStartedActivity().getDataString());

        // The first launch must end here, because a launch made while another one is alive
        // finishes itself.
        destroy();
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity next = launch(new Intent().putExtra(KiiteyoConst.INTENT_KEY_OPEN_APPLICATION_BY_NOTIFICATION, true));
        api(next, "appreview({})");
        // A launch opened from a notification shows no review dialog, so the count of shown
        // dialogs stays the same.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // A notification launch loads the notice page instead of TOP.
        await(() -> KiiteyoConst.NOTICE_PAGE_URL.equals(shadowOf(next.webView).getLastLoadedUrl()));
    }

    private MainActivity launch() {
        return launch(new Intent());
    }

    private MainActivity launch(Intent intent) {
        // The component is set on the caller's intent so that its extras reach the activity. setup
        // takes it to the resumed state before it is recorded for teardown.
        ActivityController<MainActivity_> c = Robolectric.buildActivity(MainActivity_.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MainActivity_.class)).setup();
        launched.add(c);
        return c.get();
    }

    private MainActivity signedIn(int button) throws Exception {
        LoginActivityTest.signIn(button);
        MainActivity main = launch();
        // Returns only once TOP has loaded, so callers start from the home page.
        await(() -> TOP.equals(shadowOf(main.webView).getLastLoadedUrl()));
        return main;
    }

    private static boolean open(MainActivity main, String url) {
        // Calls the client's URL check directly. true means the activity handled the URL itself,
        // and false leaves the load to the WebView.
        return shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, url);
    }

    private static void api(MainActivity main, String command) {
        // Every page command must be consumed by the activity rather than loaded.
        assertTrue(open(main, "kiiteyo-api://" + command));
    }

    private static boolean back(MainActivity main) {
        // Returns whether the activity consumed the back key.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the click posts to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    private static int image(ImageView view) {
        // The drawable resource id the view's image was created from, which lets the test compare
        // it with R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Posts n photos of the signed-in user and likes each (the notice count). */
    private static List<String> likedPhotos(int n) throws Exception {
        // A three-byte file is written once and posted again for each photo.
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String id = Graph.api().user().me().postPhotos(file.getPath(), "photo").executeSync().getObject().id;
            Graph.api().like().put(id).executeSync();
            ids.add(id);
        }
        return ids;
    }

    private static void awaitBadge(MainActivity main, String text) throws InterruptedException {
        // getText returns a CharSequence, so contentEquals is used to compare it with the expected
        // text.
        await(() -> main.noticeTextView.getVisibility() == View.VISIBLE && text.contentEquals(main.noticeTextView.getText()));
    }
}
