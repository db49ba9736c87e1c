package jp.melvoza.kiiteyo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubs.PushRpcServer;
import stubs.SignInServer;

/**
 * The start: plays the host's part, here Robolectric in Android's place, and no more. Starts the
 * stand-in servers, launches the app's launcher activity from its MAIN/LAUNCHER intent, runs the
 * login screen and the services the app starts and hands the login result back as Android would,
 * taps the login screen's first provider and plays the browser for the sign-in page (answered by
 * the sign-in stand-in). Prints what each screen shows and saves it as target/start/N-name.png.
 * Run with: mvn -q -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final Application app = RuntimeEnvironment.getApplication();
    private int screens;

    @Test
    public void run() throws Exception {
        SignInServer.start();
        PushRpcServer.start();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launcher);
        ActivityController<Activity> main = launch(launcher);
        show(main.get(), "splash");
        for (int i = 0; i < 70 && shadowOf(main.get()).peekNextStartedActivityForResult() == null; i++) {
            idle(100);
        }

        IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause();
        ActivityController<Activity> login = launch(request.intent);
        main.stop();
        show(login.get(), "login");

        login.get().findViewById(R.id.loginSelectMelvozaBtn).performClick();
        idle(100);
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        show(login.get(), "sign-in");
        browse(page);
        for (int i = 0; i < 100 && !login.get().isFinishing(); i++) {
            idle(50);
        }

        login.pause();
        main.restart();
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
        main.resume();
        login.stop().destroy();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
        }
        idle(1000);
        show(main.get(), "main");
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> launch(Intent intent) throws ClassNotFoundException {
        return (ActivityController<Activity>) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** The browser's part: the page the WebView was told to load and the stand-in's redirects go through its client. */
    private static void browse(WebView view) throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        String url = shadowOf(view).getLastLoadedUrl();
        client.onPageStarted(view, url, null);
        while ((url = SignInServer.locationOf(url)) != null && !client.shouldOverrideUrlLoading(view, url)) {
            client.onPageStarted(view, url, null);
        }
    }

    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void show(Activity activity, String name) throws Exception {
        idle(0);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        System.out.println("== screen " + ++screens + ": " + activity.getClass().getName());
        print(screen.findViewById(android.R.id.content), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                View window = dialog.getWindow().getDecorView();
                System.out.println("  dialog " + dialog.getClass().getName());
                print(window, "    ");
                canvas.drawARGB(0x99, 0, 0, 0);
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
        }
        File file = new File("target/start/" + screens + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    /** The visible views: class, id, text, and the URL a WebView loads. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof WebView) {
            line += " url=" + shadowOf((WebView) view).getLastLoadedUrl();
        }
        System.out.println(line);
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
