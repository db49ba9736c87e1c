package com.solvoria.android.sdk.common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;

import java.io.IOException;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import stubs.SignInServer;

/**
 * Plays the browser for the SDK's WebViews, which load nothing under Robolectric: asks the sign-in
 * stand-in where each page goes and hands each URL to the WebView's own client. Also waits for the
 * background HTTP calls and keeps a callback's answer.
 */
public final class Browser {

    /** A Solvoria.Callback that keeps its answer. */
    public static final class Answer<T> implements Solvoria.Callback<T> {
        public boolean done;
        public T data;
        public SolvoriaException error;

        @Override
        public void onSuccess(T data) {
            done = true;
            this.data = data;
        }

        @Override
        public void onFailure(SolvoriaException exception) {
            done = true;
            error = exception;
        }
    }

    /** An AsyncResponseListener that keeps its answer. */
    public static final class Reply<T> implements AsyncResponseListener<T> {
        public boolean done;
        public T object;
        public HttpRequestException error;

        @Override
        public void onSuccess(T object, Response response) {
            done = true;
            this.object = object;
        }

        @Override
        public void onFailure(HttpRequestException e) {
            done = true;
            error = e;
        }
    }

    private Browser() {
    }

    /** Loops the main looper, where the background HTTP answers arrive, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        // Up to 1000 rounds of 10 ms, about ten seconds, before the assertion fails.
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
            done = condition.getAsBoolean();
        }
        // One last idle so posts queued by the answer that met the condition also run.
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", done);
    }

    /** The SDK's open dialog ("dialog_tag") of the activity. */
    public static AbstractOAuthDialogFragment dialog(FragmentActivity activity) {
        // Idles first so a pending fragment transaction has shown the dialog.
        shadowOf(getMainLooper()).idle();
        return (AbstractOAuthDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_tag");
    }

    /** The WebView that WebViewLoader makes off screen, taken from its runnable queued on the main looper. */
    static WebView offscreen() {
        // Walks the main looper's queue through its private fields; a load runnable must already
        // be queued, or the walk reaches null.
        Message message = ReflectionHelpers.getField(getMainLooper().getQueue(), "mMessages");
        while (!(message.getCallback() instanceof LoadUrlRunnable || message.getCallback() instanceof LoadDataRunnable)) {
            message = ReflectionHelpers.getField(message, "next");
        }
        Runnable load = message.getCallback();
        // Idling runs the load after the runnable has been taken from the queue.
        shadowOf(getMainLooper()).idle();
        return load instanceof LoadUrlRunnable ? ((LoadUrlRunnable) load).owner.webView : ((LoadDataRunnable) load).owner.webView;
    }

    /** Opens the page the WebView was last told to load. */
    public static void follow(WebView view) throws IOException {
        open(view, shadowOf(view).getLastLoadedUrl());
    }

    /** A link or script of the page goes to url. */
    static void navigate(WebView view, String url) throws IOException {
        // Only a URL the client does not take over is opened as a page.
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            open(view, url);
        }
    }

    /**
     * Page start, then each redirect the client lets through, then page finished; then the page the
     * client loaded meanwhile, if any.
     */
    private static void open(WebView view, String url) throws IOException {
        String loaded = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        // Follows SignInServer's redirects until none is left or the client takes one over.
        for (String next; (next = SignInServer.locationOf(url)) != null && !client.shouldOverrideUrlLoading(view, next); ) {
            url = next;
            client.onPageStarted(view, url, null);
        }
        client.onPageFinished(view, url);
        shadowOf(getMainLooper()).idle();
        // If the client loaded a new page during these callbacks, that page is opened in turn.
        if (!Objects.equals(loaded, shadowOf(view).getLastLoadedUrl())) {
            follow(view);
        }
    }
}
