/*
 * Tests the login screen against the stub sign-in server. Each button opens a sign-in dialog whose
 * WebView loads a URL with that button's provider_id, and following it finishes the screen with OK
 * and a signed-in state. A provider refused through a system property finishes it with CANCELED.
 * Backing out of the dialog keeps the screen, and back on the screen cancels it. Other tests use
 * signIn to get a signed-in user.
 */
package jp.melvoza.kiiteyo.android.view;

import static com.solvoria.android.sdk.common.Browser.await;
import static com.solvoria.android.sdk.common.Browser.dialog;
import static com.solvoria.android.sdk.common.Browser.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import jp.melvoza.kiiteyo.android.Logic.SolvoriaLogic;
import jp.melvoza.kiiteyo.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void allowAll() {
        // System properties are JVM-wide, so the refusal set by a test would otherwise leak into
        // later tests.
        System.clearProperty("stubs.refusedProviders");
    }

    @Test
    public void eachButtonSignsInWithItsProvider() throws Exception {
        int[] buttons = {R.id.loginSelectMelvozaBtn, R.id.loginSelectFacebookBtn, R.id.loginSelectGoogleBtn, R.id.loginSelectYahooBtn,
                R.id.loginSelectRakutenBtn, R.id.loginSelectMixiBtn, R.id.loginSelectTwitterBtn, R.id.loginSelectHaveAccountBtn};
        // The have-account button sends no provider_id, so the query parameter reads as null.
        String[] providers = {"melvoza", "facebook", "google", "yahoo", "rakuten", "mixi", "twitter", null};
        for (int i = 0; i < buttons.length; i++) {
            LoginActivity activity = open(buttons[i]);
            WebView view = dialog(activity).getWebView();
            assertEquals(providers[i], Uri.parse(shadowOf(view).getLastLoadedUrl()).getQueryParameter("provider_id"));
            // Follows the sign-in page through to its end, as a user would.
            follow(view);
            await(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(SolvoriaLogic.isLogin());
        }
    }

    @Test
    public void aRefusedSignInCancelsTheScreen() throws Exception {
        // The stub server reads this property and refuses the named provider.
        System.setProperty("stubs.refusedProviders", "twitter");
        LoginActivity activity = open(R.id.loginSelectTwitterBtn);
        follow(dialog(activity).getWebView());
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aCancelledSignInKeepsTheScreenAndBackCancelsIt() throws Exception {
        LoginActivity activity = open(R.id.loginSelectMixiBtn);
        // Backing out of the dialog cancels the sign-in but leaves the screen open.
        dialog(activity).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** Signs in through the login screen with the given button; returns the finished screen. */
    public static LoginActivity signIn(int button) throws Exception {
        LoginActivity activity = open(button);
        follow(dialog(activity).getWebView());
        await(activity::isFinishing);
        return activity;
    }

    private static LoginActivity open(int button) {
        // Starts the stub sign-in server before each screen.
        SignInServer.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        activity.findViewById(button).performClick();
        // Runs the work the click posted, so the sign-in dialog exists when the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
