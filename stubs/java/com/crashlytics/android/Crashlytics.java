package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/** Stand-in for the Crashlytics crash-report SDK (no reports are sent): records each start. */
public class Crashlytics {

    /** The context of each start. */
    public static final List<Context> starts = new ArrayList<Context>();

    public static void start(Context context) {
        starts.add(context);
    }
}
