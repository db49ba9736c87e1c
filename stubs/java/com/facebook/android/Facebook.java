package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/** Stand-in for the Facebook SDK's Facebook class (no server is reached): records each install published. */
public class Facebook {

    /** The application id of each install published. */
    public static final List<String> installs = new ArrayList<String>();

    private final String appId;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void publishInstall(Context context) {
        installs.add(appId);
    }
}
