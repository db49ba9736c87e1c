package jp.peldeVan.android;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/** Stand-in for the PeldeVan SDK's AnalyticsManager (no server is reached): records each session start. */
public class AnalyticsManager {

    /** The context of each session started. */
    public static final List<Context> sessions = new ArrayList<Context>();

    public static void sendStartSession(Context context) {
        sessions.add(context);
    }
}
