package com.jirbo.adcolony;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AdColony video-ad SDK (no ad server is reached, no video plays). It records how
 * it was configured and which zones were shown, and calls the app's listeners back on the main
 * thread after its work, as the SDK does: each configured zone becomes available, and an ad shown
 * in a configured zone starts, finishes its attempt and gives a successful reward.
 */
public class AdColony {

    public static String clientOptions;
    public static String appId;
    public static final List<String> zoneIds = new ArrayList<String>();
    /** The activity resumed last; null while paused. */
    public static Activity resumed;
    /** The zone of each ad shown, in order. */
    public static final List<String> shown = new ArrayList<String>();

    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        AdColony.clientOptions = clientOptions;
        AdColony.appId = appId;
        resumed = activity;
        for (String zoneId : zoneIds) {
            AdColony.zoneIds.add(zoneId);
            post(() -> {
                for (AdColonyAdAvailabilityListener l : new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners)) {
                    l.onAdColonyAdAvailabilityChange(true, zoneId);
                }
            });
        }
    }

    public static void resume(Activity activity) {
        resumed = activity;
    }

    public static void pause() {
        resumed = null;
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
