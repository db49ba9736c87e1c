package jp.peldeVan.android.ane;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.peldeVan.android.LtvManager;

/**
 * Example: plays the AIR host's part for the extension (Robolectric gives it an activity), and no
 * more: creates the context, asks it for its functions and calls each as an AIR app would.
 * Run with: mvn -q -B test -Dtest=AirHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    @Test
    public void run() {
        PeldeVanContext context = new PeldeVanContext(Robolectric.buildActivity(Activity.class).get());
        Map<String, FREFunction> functions = context.getFunctions();
        functions.get("addParam").call(context, new FREObject[] {new FREObject("item"), new FREObject("coin")});
        functions.get("sendConversionWithValue").call(context, new FREObject[] {new FREObject(12), new FREObject("300")});
        functions.get("sendConversion").call(context, new FREObject[] {new FREObject(13)});

        for (LtvManager.Conversion c : LtvManager.conversions) {
            System.out.println("LTV conversion " + c.id + " value=" + c.value + " params=" + c.params);
        }
    }
}
