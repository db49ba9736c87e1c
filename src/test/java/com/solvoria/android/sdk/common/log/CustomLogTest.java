/*
 * Checks custom logging end to end against a stub sign-in server, and separately the version gate
 * that decides whether a client is logged. The first test creates the SDK and waits until the
 * server's log setting has been stored. It then sends a message, an exception and a KPI event
 * tagged with one unique id, and finds each one by that id among the records the stub received.
 * tearDown destroys the SDK after each test.
 */
package com.solvoria.android.sdk.common.log;

import static com.solvoria.android.sdk.common.Browser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.track.SolvoriaTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.SignInServer;

/** A plain Application: the app's own would create the SDK, and fetch the log setting, before the stand-in runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomLogTest {

    @After
    public void tearDown() {
        Solvoria.destroy();
    }

    /**
     * Walks a copy of the stub's received records, so records arriving during the scan do not
     * change the list being iterated. It returns the first record whose message contains the text,
     * or null when none has arrived yet.
     */
    private static Map<String, Object> received(String text) {
        for (Map<String, Object> record : new ArrayList<>(SignInServer.logs())) {
            if (String.valueOf(record.get("message")).contains(text)) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void messagesExceptionsAndKpiEventsReachTheLogServer() throws Exception {
        SignInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Solvoria.create(context);
        // the server's setting names this client: logging is on once it has arrived
        await(() -> new CustomLogSharedPreferenceHelper(context).getSetting() != null);

        // nanoTime gives each run its own tag, so records from an earlier run cannot match.
        String id = String.valueOf(System.nanoTime());
        SolvoriaLog.message("hello " + id).send();
        SolvoriaLog.exception(new IllegalStateException("boom " + id)).send();
        SolvoriaTracker.track().action("kpi-action").option("login_success " + id).send();
        // Each lookup stays null until its record arrives, so the wait ends only once all three
        // are in.
        await(() -> received("hello " + id) != null && received("boom " + id) != null && received("login_success " + id) != null);

        // A plain message is logged at verbose level, and an exception at error level with its
        // class name in the message.
        assertEquals("verbose", received("hello " + id).get("log_level"));
        assertEquals("ambkiiteyoandroid", received("hello " + id).get("app_scheme"));
        assertEquals("error", received("boom " + id).get("log_level"));
        assertTrue(String.valueOf(received("boom " + id).get("message")).contains("IllegalStateException"));
        // The tracker event reaches the same log server marked with log_type "kpi".
        assertEquals("kpi", received("login_success " + id).get("log_type"));
        // sent ones are not kept for a later dispatch
        await(() -> new JsonDao(context).selectUnExpired(60, 10).isEmpty());
    }

    @Test
    public void anSdkNewerThanTheTargetsLastVersionIsNotLogged() {
        // The setting has one target app whose sdk_ver_to is "1".
        CustomLogSetting.App app = new CustomLogSetting.App();
        app.client_id = "kiiteyo";
        app.sdk_ver_to = "1";
        CustomLogSetting setting = new CustomLogSetting();
        setting.target_apps = Collections.singletonList(app);
        CustomLogLogic logic = new CustomLogLogic(RuntimeEnvironment.getApplication());
        // "1.0" counts as within version "1", while "1.0.1" is beyond it, so the same client is
        // not logged for the newer SDK.
        assertTrue(logic.isLogging(setting, "kiiteyo", 1, "1.0"));
        assertFalse(logic.isLogging(setting, "kiiteyo", 1, "1.0.1"));
    }
}
