package jp.peldeVan.android.ane;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import jp.peldeVan.android.ane.ltv.LtvBridge;

/**
 * The extension's context for one activity of the AIR app. Its functions are LtvBridge's, under
 * the names the AIR app calls them by.
 */
public class PeldeVanContext extends FREContext {
    private final Activity activity;

    public PeldeVanContext(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public Activity getActivity()
    {
        return activity;
    }

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // A new bridge and map on each call; the inner functions are bound to this bridge.
        LtvBridge bridge = new LtvBridge();
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        // The keys are the names the AIR side calls; renaming one breaks that call.
        functions.put("sendConversion", bridge.new SendConversionFunction());
        functions.put("sendConversionWithValue", bridge.new SendConversionWithValueFunction());
        functions.put("addParam", bridge.new AddParamFunction());
        return functions;
    }
}
