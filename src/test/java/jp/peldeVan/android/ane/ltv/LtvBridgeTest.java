/*
 * Robolectric tests of the LTV functions that PeldeVanContext exposes to an AIR app by name. Each
 * test resets the static holders and the recorded conversions, then calls functions through
 * FREObject arguments in the same way as the AIR host. Parameters added with addParam travel with
 * the next conversion that is sent and are cleared afterwards. A wrong argument type makes a
 * function return null and record nothing.
 */
package jp.peldeVan.android.ane.ltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.LtvManager.Conversion;
import jp.peldeVan.android.ane.PeldeVanContext;

@RunWith(RobolectricTestRunner.class)
public class LtvBridgeTest {

    private Activity activity;
    private PeldeVanContext context;

    @Before
    public void setUp() {
        // These are statics that outlive a test, so they are cleared for each test to begin with
        // no manager and no conversions.
        AdManagerHolder.adManager = null;
        LtvBridge.ltvManager = null;
        LtvManager.conversions.clear();
        activity = Robolectric.buildActivity(Activity.class).get();
        context = new PeldeVanContext(activity);
    }

    /**
     * Wraps each value in an FREObject and looks up the function by name, as the host would. An
     * unknown name would leave function null.
     */
    private FREObject call(String name, Object... values) {
        FREObject[] args = new FREObject[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = new FREObject(values[i]);
        }
        FREFunction function = context.getFunctions().get(name);
        return function.call(context, args);
    }

    @Test
    public void conversionsCarryTheParamsAddedSinceTheLastSend() {
        call("addParam", "item", "coin");
        call("addParam", "price", "300");
        call("sendConversionWithValue", 12, "300");
        // Sent after the first conversion, so it must carry no parameters and no value.
        call("sendConversion", 13);

        // The manager is created on first use with the context's activity.
        assertSame(activity, AdManagerHolder.adManager.context);
        assertEquals(2, LtvManager.conversions.size());
        Conversion first = LtvManager.conversions.get(0);
        assertEquals(12, first.id);
        assertEquals("300", first.value);
        assertEquals(Map.of("item", "coin", "price", "300"), first.params);
        Conversion second = LtvManager.conversions.get(1);
        assertEquals(13, second.id);
        assertNull(second.value);
        assertEquals(Map.of(), second.params);
    }

    @Test
    public void aBadArgumentIsCaughtAndTheFunctionReturnsNull() {
        // The FREObject stub throws on a wrong type. The function catches this, returns null and
        // records no conversion.
        assertNull(call("sendConversion", "12"));
        assertNull(call("sendConversionWithValue", 12));
        assertNull(call("addParam", "item", 1));
        assertEquals(0, LtvManager.conversions.size());

        call("sendConversion", 14);
        // The addParam call with a bad value left no parameter behind, so the next conversion has
        // an empty map.
        assertEquals(Map.of(), LtvManager.conversions.get(0).params);
    }
}
