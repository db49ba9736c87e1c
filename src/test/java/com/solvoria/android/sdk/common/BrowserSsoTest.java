package com.solvoria.android.sdk.common;

import static com.solvoria.android.sdk.common.Browser.await;
import static com.solvoria.android.sdk.common.Browser.dialog;
import static com.solvoria.android.sdk.common.Browser.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.Browser.Answer;
import com.solvoria.android.sdk.common.Browser.Reply;
import com.solvoria.android.sdk.common.core.TicketResponse;
import com.solvoria.android.sdk.common.dto.Result;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.SignInServer;

/**
 * Browser SSO, which an app turns on with SSO_ENABLE, and ticket SSO where the official app is
 * installed. The class runs in a Robolectric sandbox of its
 * own (instrumentedPackages makes its class loader differ from the other tests') and a plain
 * Application (the app's KiiteyoApplication would create the SDK first), so that Config is first
 * read here, after addPropertyBundle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solvoria.android.sdk", application = Application.class)
public class BrowserSsoTest {

    @After
    public void tearDown() {
        // Each test ends with the SDK destroyed so the next create starts fresh.
        Solvoria.destroy();
    }

    @Test
    public void theOutsideBrowsersSessionSignsInThroughTheSchemeReturn() throws Exception {
        SignInServer.start();
        String settings = new String(getClass().getResourceAsStream("/solvoria.properties").readAllBytes(), StandardCharsets.UTF_8);
        // The test resources' settings plus SSO_ENABLE=true, added before create so Config reads
        // them.
        Solvoria.addPropertyBundle("solvoria", settings + "\nSSO_ENABLE=true\n");
        Application app = RuntimeEnvironment.getApplication();
        Solvoria solvoria = Solvoria.create(app);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();

        // a sign-in without SSO leaves the browser signed in
        Answer<Result> first = new Answer<>();
        // A first login without SSO leaves a browser session and a user id to compare against
        // later.
        solvoria.rakuten().disableSso().login(fm, first);
        follow(dialog(activity).getWebView());
        await(() -> first.done);
        String user = solvoria.getLoginUserId();
        // The token goes, so the next login must come from the browser session.
        solvoria.deleteOAuthToken();

        Answer<Result> answer = new Answer<>();
        solvoria.login(fm, answer);
        WebView view = dialog(activity).getWebView();
        // the SSO top page, with the client key in the DSSO cookies, leads to the outside browser
        await(() -> shadowOf(view).getLastLoadedUrl() != null);
        follow(view);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // SignInServer tells where the outside page redirects, which is the scheme return.
        String back = SignInServer.locationOf(shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(back.startsWith("ambkiiteyoandroid://authorize/sso_browser?token="));

        // true means the SDK took the scheme URL as its own.
        assertTrue(Solvoria.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(back))));
        // sso/_code's hand stamp opens the bridge page
        await(() -> shadowOf(view).getLastLoadedUrl().startsWith(Constants.DAUTH_SERVER_URL + "bridge"));
        follow(view);
        await(() -> answer.done);
        assertNull(answer.error);
        // The same user as the first login shows the browser session was used.
        assertEquals(user, solvoria.getLoginUserId());

        // the official app present and this app not the Melvoza app: the ticket is kept on the sign-in service
        PackageInfo official = new PackageInfo();
        official.packageName = "jp.melvoza";
        official.versionCode = 43;
        shadowOf(app.getPackageManager()).installPackage(official);
        Reply<TicketResponse> issued = new Reply<>();
        Solvoria.internalApi().getTicket(solvoria, issued);
        await(() -> issued.done);
        // The ticket comes from the sign-in service, then is saved and read back through
        // SsoTicketManager.
        String ticket = issued.object.getTicket();
        SsoTicketManager tickets = new SsoTicketManager(app, solvoria);
        Ticket saved = new Ticket();
        tickets.saveTicket(ticket, saved);
        await(() -> saved.done);
        assertNull(saved.error);
        Ticket loaded = new Ticket();
        tickets.loadTicket(loaded);
        await(() -> loaded.done);
        assertEquals(ticket, loaded.ticket);

        // an SSO login signs in with that ticket alone
        solvoria.deleteOAuthToken();
        // Removing cookies takes away the browser session, leaving the saved ticket.
        CookieManager.getInstance().removeAllCookies(null);
        Answer<Result> byTicket = new Answer<>();
        solvoria.login(fm, byTicket);
        WebView ticketView = dialog(activity).getWebView();
        await(() -> shadowOf(ticketView).getLastLoadedUrl() != null);
        follow(ticketView);
        await(() -> byTicket.done);
        assertNull(byTicket.error);
        assertEquals(user, solvoria.getLoginUserId());
    }

    /**
     * Keeps a TicketCallback answer, as Answer does for Solvoria.Callback.
     */
    private static final class Ticket implements SsoTicketManager.TicketCallback {
        boolean done;
        String ticket;
        Exception error;

        @Override
        public void onSuccess(String response) {
            done = true;
            ticket = response;
        }

        @Override
        public void onFailure(Exception e) {
            done = true;
            error = e;
        }
    }
}
