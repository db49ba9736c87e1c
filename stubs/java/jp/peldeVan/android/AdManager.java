package jp.peldeVan.android;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the PeldeVan ad-measurement SDK's AdManager (no ad server is reached): records the
 * conversions it is asked to send and the URLs that opened the app.
 */
public class AdManager {

    /** Names of the conversions sent, in order. */
    public static final List<String> conversions = new ArrayList<String>();
    /** The data URL of each intent handed to setUrlScheme (null when it has none). */
    public static final List<String> urlSchemes = new ArrayList<String>();

    /** The context it was built with. */
    public final Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public void sendConversion(String name) {
        conversions.add(name);
    }

    public void setUrlScheme(Intent intent) {
        urlSchemes.add(intent.getDataString());
    }
}
