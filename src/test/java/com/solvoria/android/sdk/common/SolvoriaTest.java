/*
 * Robolectric tests that drive the SDK through its Solvoria entry points against SignInServer,
 * with Browser playing the WebViews. setUp starts the server, a Solvoria instance and a
 * FragmentActivity for each test. tearDown clears the server's system properties and destroys the
 * instance, so no state carries into the next test. The login helper shows the common flow: start
 * a call with an Answer callback, follow the dialog's WebView through its pages, then wait until
 * the callback fires.
 */
package com.solvoria.android.sdk.common;

import static android.os.Looper.getMainLooper;
import static com.solvoria.android.sdk.common.Browser.await;
import static com.solvoria.android.sdk.common.Browser.dialog;
import static com.solvoria.android.sdk.common.Browser.follow;
import static com.solvoria.android.sdk.common.Browser.navigate;
import static com.solvoria.android.sdk.common.Browser.offscreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.Browser.Answer;
import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.exception.AuthorizationException;
import com.solvoria.android.sdk.common.exception.CancelAuthorizationException;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.exception.UninitializedException;
import com.solvoria.android.sdk.common.res.StringResources;
import com.solvoria.android.sdk.common.util.FileStore;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.SignInServer;

/**
 * The SDK's jobs through Solvoria as an app calls them, against the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SolvoriaTest {

    /**
     * The application context used for create, for the ticket managers and for the FileStore read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Solvoria solvoria;
    private FragmentActivity activity;
    private FragmentManager fm;

    @Before
    public void setUp() {
        SignInServer.start();
        solvoria = Solvoria.create(context);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
    }

    @After
    public void tearDown() {
        // These properties tune SignInServer per test; clearing them keeps one test's refused
        // provider or zero token lifetime from leaking into the next.
        System.clearProperty("stubs.refusedProviders");
        System.clearProperty("stubs.tokenLifetime");
        // destroy ends the instance so the next setUp creates a new one; after it, the static
        // entry points throw UninitializedException until create runs again.
        Solvoria.destroy();
    }

    /**
     * Runs a dialog login for one provider to completion and returns the Answer. It does not
     * assert success, so callers check error themselves.
     */
    private Answer<Result> login(Solvoria.Provider provider) throws Exception {
        Answer<Result> answer = new Answer<>();
        provider.login(fm, answer);
        // dialog idles the main looper first so the newly shown fragment exists; follow then opens
        // the page its WebView was told to load and each redirect after it.
        follow(dialog(activity).getWebView());
        await(() -> answer.done);
        return answer;
    }

    @Test
    public void createReadsTheSettingsOnceAndDestroyEndsTheInstance() {
        // While an instance is alive, create returns that same instance, so the settings are read
        // only once.
        assertSame(solvoria, Solvoria.create(context));
        assertEquals("kiiteyo", solvoria.getClientId());
        assertEquals("profile,photo", solvoria.getScope());
        assertTrue(Solvoria.getUserAgent().contains(" Kiiteyo/1.0 CaWebApp/1.1 (ambkiiteyoandroid;1.0;ja)"));
        Solvoria.destroy();
        try {
            // After destroy, this static access fails and the user agent reads back as null.
            Solvoria.oAuth();
            fail();
        } catch (UninitializedException expected) {
        }
        assertEquals(null, Solvoria.getUserAgent());
        // Recreated so that tearDown again finds a live instance to destroy.
        solvoria = Solvoria.create(context);
    }

    @Test
    public void eachProviderSignsInAndTheTokenAndUserAreStored() throws Exception {
        Set<String> users = new HashSet<>();
        String lastToken = null;
        // Every OAuthProvider value is tried in turn on the same instance, and each login replaces
        // the last token.
        for (OAuthProvider provider : OAuthProvider.values()) {
            Answer<Result> answer = login(solvoria.provider(provider));
            assertNull(answer.error);
            assertFalse(answer.data.isRegister);
            // Each new sign-in must issue a token different from the previous one; lastToken is
            // null on the first pass.
            assertFalse(solvoria.getOAuthToken().getAccessToken().equals(lastToken));
            lastToken = solvoria.getOAuthToken().getAccessToken();
            users.add(solvoria.getLoginUserId());
        }
        // ALL signs in the melvoza account; each other provider its own
        assertEquals(7, users.size());
        // kept encrypted in the app's files, and read back by a new instance
        assertFalse(FileStore.read(context, "Solvoria_OAuthToken_kiiteyo").contains(lastToken));
        // The user id is kept so that a new instance made after destroy can be checked to read the
        // same token and user back from the stored file.
        String user = solvoria.getLoginUserId();
        Solvoria.destroy();
        solvoria = Solvoria.create(context);
        assertEquals(lastToken, solvoria.getOAuthToken().getAccessToken());
        // isExpired being false shows that the stored expiry survives the reload too.
        assertFalse(solvoria.getOAuthToken().isExpired());
        assertEquals(user, solvoria.getLoginUserId());
    }

    @Test
    public void aRefusedProviderAnExpiredTokenOrTheBackKeyFailsTheLogin() throws Exception {
        // The property names a provider that SignInServer refuses, so that login ends with
        // AuthorizationException.
        System.setProperty("stubs.refusedProviders", "twitter");
        assertTrue(login(solvoria.twitter()).error instanceof AuthorizationException);

        // graph/me refuses the new token: it is dropped
        System.setProperty("stubs.tokenLifetime", "0");
        // With a zero lifetime the new token expires at once, so the login fails with
        // SolvoriaHttpException rather than AuthorizationException.
        assertTrue(login(solvoria.google()).error instanceof SolvoriaHttpException);
        assertFalse(solvoria.hasOAuthToken());
        // With the property cleared, the same provider signs in again, showing that the failure
        // left nothing behind to block a retry.
        System.clearProperty("stubs.tokenLifetime");
        assertNull(login(solvoria.google()).error);

        // back on the first page cancels and signs the user out
        Answer<Result> answer = new Answer<>();
        solvoria.login(fm, answer);
        // A back-key release is sent to the dialog while it is still on its first page, before any
        // page is followed.
        dialog(activity).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(() -> answer.done);
        assertTrue(answer.error instanceof CancelAuthorizationException);
        assertFalse(solvoria.hasOAuthToken());
        // The dialog fragment is removed as well; dialog idles the looper before looking it up, so
        // a pending removal has already run.
        assertNull(dialog(activity));
    }

    @Test
    public void withActivityTheLoginRunsInSolvoriaOAuthActivityWhichThenFinishes() throws Exception {
        Answer<Result> answer = new Answer<>();
        // withActivity starts SolvoriaOAuthActivity with an intent instead of showing the dialog
        // on fm. Robolectric does not launch started activities, so the test builds the host from
        // the captured intent.
        solvoria.withActivity(activity).google().login(answer);
        Intent started = shadowOf(activity).getNextStartedActivity();
        SolvoriaOAuthActivity host = Robolectric.buildActivity(SolvoriaOAuthActivity.class, started).setup().get();
        // The dialog lives in the host activity's fragment manager, not in the test activity's.
        follow(dialog(host).getWebView());
        await(() -> answer.done);
        assertNull(answer.error);
        // Loops the main looper until the host finishes on its own after the answer has arrived.
        await(host::isFinishing);
    }

    @Test
    public void registerSignsANewUserUpAndConnectAddsAProvider() throws Exception {
        Answer<Result> answer = new Answer<>();
        solvoria.register(fm, answer);
        WebView view = dialog(activity).getWebView();
        follow(view);
        // graph/me answers auth.notRegistered: the profile page follows
        await(() -> shadowOf(view).getLastLoadedUrl().startsWith(Constants.FRONTEND_SERVER_URL));
        follow(view);
        await(() -> answer.done);
        assertNull(answer.error);
        // isRegister being true marks a new user, unlike the plain logins in the provider test.
        assertTrue(answer.data.isRegister);
        assertTrue(solvoria.hasOAuthToken());

        Answer<Void> connected = new Answer<>();
        // connect links one more provider to the signed-in user and answers with no data, hence
        // Answer<Void>.
        solvoria.provider(OAuthProvider.FACEBOOK).connect(fm, connected);
        follow(dialog(activity).getWebView());
        await(() -> connected.done);
        assertNull(connected.error);
    }

    @Test
    public void logoutWithOrWithoutADialogSignsTheUserOut() throws Exception {
        login(solvoria.melvoza());
        // This SsoTicketManager, from the core package and built from the client id, is a
        // different class from this package's SsoTicketManager used two lines below.
        com.solvoria.android.sdk.common.core.SsoTicketManager tickets =
                new com.solvoria.android.sdk.common.core.SsoTicketManager(context, "kiiteyo");
        tickets.saveTicket("t1");
        tickets.saveTicket("t2");
        // The later save replaces the earlier one, so reading through the instance-based manager
        // gives t2.
        assertEquals("t2", new SsoTicketManager(context, solvoria).getTicket());
        assertTrue(solvoria.isExistSsoTicket());
        // the logout page's script goes to the logout callback
        Answer<Void> out = new Answer<>();
        solvoria.logout(fm, out);
        // navigate hands the callback URL to the WebView's client as a page script would; the
        // client intercepts it and completes the logout.
        navigate(dialog(activity).getWebView(), AuthUrlBuilder.logoutCallbackUrl);
        await(() -> out.done);
        assertNull(out.error);
        assertFalse(solvoria.hasOAuthToken());
        assertNull(solvoria.getLoginUserId());
        // Logout also removes the saved SSO ticket.
        assertFalse(solvoria.isExistSsoTicket());

        // the server's logout page ends the browser session
        login(solvoria.facebook());
        Answer<Void> all = new Answer<>();
        // allLogout shows its page in the usual dialog, so it is followed just like a login.
        solvoria.allLogout(fm, all);
        follow(dialog(activity).getWebView());
        await(() -> all.done);
        assertNull(all.error);
        assertFalse(solvoria.hasOAuthToken());

        login(solvoria.melvoza());
        Answer<Void> quiet = new Answer<>();
        // Without a fragment manager, the logout runs in an off-screen WebView. offscreen finds it
        // through the load runnable queued on the main looper, so it must be read before that
        // looper is idled by anything else.
        solvoria.logout(quiet);
        navigate(offscreen(), AuthUrlBuilder.logoutCallbackUrl);
        await(() -> quiet.done);
        assertNull(quiet.error);
        assertFalse(solvoria.hasOAuthToken());
        assertNull(solvoria.getLoginUserId());

        // withLogout: the logout page first, then the login page
        Answer<Result> again = new Answer<>();
        // withLogout first shows a logout dialog tagged dialog_logout; the looper is idled so that
        // fragment is added before its WebView is read.
        solvoria.withLogout().login(fm, again);
        shadowOf(getMainLooper()).idle();
        navigate(((AbstractOAuthDialogFragment) fm.findFragmentByTag("dialog_logout")).getWebView(), AuthUrlBuilder.logoutCallbackUrl);
        // The login dialog appears under the usual tag only after the logout callback.
        follow(dialog(activity).getWebView());
        await(() -> again.done);
        assertNull(again.error);
        assertTrue(solvoria.hasOAuthToken());
    }

    @Test
    public void reauthRenewsAnExpiredSessionAndRefreshGetsANewToken() throws Exception {
        login(solvoria.melvoza());
        Answer<Boolean> valid = new Answer<>();
        // checkReauth reports through Answer<Boolean> whether the current session is still valid.
        solvoria.checkReauth(valid);
        await(() -> valid.done);
        assertTrue(valid.data);

        // a refresh whose token has already expired fails, and the session is no longer valid
        System.setProperty("stubs.tokenLifetime", "0");
        Answer<Void> refreshed = new Answer<>();
        // refresh also runs in an off-screen WebView, which is followed as in the quiet logout.
        solvoria.refresh(refreshed);
        follow(offscreen());
        await(() -> refreshed.done);
        assertTrue(refreshed.error instanceof SolvoriaHttpException);
        Answer<Boolean> expired = new Answer<>();
        solvoria.checkReauth(expired);
        await(() -> expired.done);
        // The failed refresh leaves a session that no longer passes the check.
        assertFalse(expired.data);

        System.clearProperty("stubs.tokenLifetime");
        Answer<Void> reauth = new Answer<>();
        // reauth signs the user in again through a dialog, after which the check passes once more.
        solvoria.reauth(fm, reauth);
        follow(dialog(activity).getWebView());
        await(() -> reauth.done);
        assertNull(reauth.error);
        Answer<Boolean> renewed = new Answer<>();
        solvoria.checkReauth(renewed);
        await(() -> renewed.done);
        assertTrue(renewed.data);

        String token = solvoria.getOAuthToken().getAccessToken();
        Answer<Void> again = new Answer<>();
        solvoria.refresh(again);
        follow(offscreen());
        await(() -> again.done);
        assertNull(again.error);
        // A successful refresh replaces the access token.
        assertFalse(token.equals(solvoria.getOAuthToken().getAccessToken()));
    }

    @Test
    public void schemeIntentsSaveTheBootstrapIdAndReportRegisterErrors() throws Exception {
        // A bootstrap scheme link carrying frm_id 42, opened directly in SolvoriaOAuthActivity.
        Intent bootstrap = new Intent(Intent.ACTION_VIEW, Uri.parse("ambkiiteyoandroid://bootstrap?frm_id=42"));
        SolvoriaOAuthActivity started = Robolectric.buildActivity(SolvoriaOAuthActivity.class, bootstrap).setup().get();
        // The activity stores the id and finishes at once, showing no page.
        assertTrue(started.isFinishing());
        assertEquals("42", SchemeBootstrapHandler.loadFrmId(context));
        // the login's bootstrap/associate sends it
        assertNull(login(solvoria.melvoza()).error);

        // onNewIntent accepts a register link under the app's scheme and answers it with the SDK's
        // generic error toast.
        assertTrue(Solvoria.onNewIntent(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ambkiiteyoandroid://account.example/register"))));
        assertEquals(StringResources.getGenericErrorMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSupportDialogsMailButtonWithNoMailAppClosesTheDialog() {
        // With checkActivities on, Robolectric makes startActivity throw when no activity handles
        // the intent, as when no mail app is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SupportDialogFragment.newInstance().show(fm, SupportDialogFragment.TAG);
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is the mail button; with no app to handle it, the dialog must still
        // close.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
