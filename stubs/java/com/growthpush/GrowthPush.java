package com.growthpush;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.os.Build;

import com.growthpush.model.Environment;

/**
 * Stand-in for the GrowthPush push-analytics SDK (no server is reached): one instance that records
 * how it was initialized, the events tracked and the tags set.
 */
public class GrowthPush {

    private static final GrowthPush instance = new GrowthPush();

    public int applicationId;
    public String secret;
    public Environment environment;
    public boolean debug;
    public final List<String> events = new ArrayList<String>();
    public final Map<String, String> tags = new HashMap<String, String>();

    public static GrowthPush getInstance() {
        return instance;
    }

    /**
     * This stub only stores the arguments and never uses the context, unlike the real SDK.
     */
    public GrowthPush initialize(Context context, int applicationId, String secret, Environment environment, boolean debug) {
        this.applicationId = applicationId;
        this.secret = secret;
        this.environment = environment;
        this.debug = debug;
        return this;
    }

    public void setDeviceTags() {
        tags.put("Device", Build.MODEL);
        tags.put("OS", "Android " + Build.VERSION.RELEASE);
    }

    public void trackEvent(String name) {
        events.add(name);
    }

    public void setTag(String name, String value) {
        tags.put(name, value);
    }
}
