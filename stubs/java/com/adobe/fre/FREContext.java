package com.adobe.fre;

import java.util.Map;

import android.app.Activity;

/**
 * Stand-in for Adobe AIR's FREContext (the AIR runtime is not here): an extension's context, which
 * the host asks for its functions by name.
 */
public abstract class FREContext {

    public abstract Activity getActivity();

    public abstract Map<String, FREFunction> getFunctions();
}
