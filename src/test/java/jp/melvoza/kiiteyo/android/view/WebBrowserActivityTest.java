/*
 * Robolectric tests of the in-app browser, which is started with a "URL" extra and loads that URL.
 * Outside links stay inside the browser, while a server link finishes it with RESULT_OK and the
 * link in "kiiteyo_url". The back key steps through the history and, once nothing is left,
 * finishes the activity as cancelled.
 */
package jp.melvoza.kiiteyo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import jp.melvoza.kiiteyo.android.constant.KiiteyoConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {

    /**
     * JUnit builds a new test instance for each method, so every test gets a fresh, resumed
     * activity.
     */
    private final WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity_.class,
            new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity_.class).putExtra("URL", "http://outside.example/a")).setup().get();
    private final ShadowWebView webView = shadowOf(activity.webView);

    @Test
    public void loadsTheUrlKeepsOutsideLinksAndHandsBackAServerLink() {
        assertEquals("http://outside.example/a", webView.getLastLoadedUrl());
        WebViewClient client = webView.getWebViewClient();
        // false means the WebView loads the link itself, so the browser stays open.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "http://outside.example/b"));
        assertFalse(activity.isFinishing());

        String page = KiiteyoConst.SERVER_URL + "/html/index.html#notice";
        // A server page is taken over, which finishes the browser and hands the page back to its
        // caller.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, page));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(page, shadowOf(activity).getResultIntent().getStringExtra("kiiteyo_url"));
    }

    @Test
    public void backGoesBackThenEnds() {
        webView.pushEntryToHistory("http://outside.example/a");
        webView.pushEntryToHistory("http://outside.example/b");
        // With two history entries, back calls goBack instead of finishing.
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertEquals("http://outside.example/a", activity.webView.getUrl());
        assertFalse(activity.isFinishing());

        // Back with no earlier entry finishes the browser and sets RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
