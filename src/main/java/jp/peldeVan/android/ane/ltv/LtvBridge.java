/*
 * Exposes LTV conversion tracking to an Adobe AIR extension through three FREFunction classes that
 * read their arguments from the FREObject array and call one shared LtvManager. The manager and
 * its AdManager are static and built lazily by initManagers, so every function uses the same
 * instances until reset drops them. Parameters added with AddParamFunction stay on the manager
 * until the next conversion is sent, and sendConversion then clears them. Each function prints any
 * exception along with its cause and returns null.
 */
package jp.peldeVan.android.ane.ltv;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.ane.PeldeVanContext;

public final class LtvBridge {
    public static LtvManager ltvManager = null;

    public final class SendConversionFunction implements FREFunction
    {
        public final FREObject call (FREContext context, FREObject[] args)
        {
            try
            {
                // The first argument must hold an integer. A missing or wrong argument throws
                // inside the try and is only printed.
                int ID = args[0].getAsInt();
                sendConversion(context, ID, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (e.getCause() != null)
                {
                    e.getCause().printStackTrace();
                }
            }
            return null;
        }
    }
    
    public final class SendConversionWithValueFunction implements FREFunction
    {
        public final FREObject call (FREContext context, FREObject[] args)
        {
            try
            {
                int ID = args[0].getAsInt();
                // The second argument becomes the conversion value, which selects the two-argument
                // sendLtvConversion call.
                String value = args[1].getAsString();
                sendConversion(context, ID, value);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (e.getCause() != null)
                {
                    e.getCause().printStackTrace();
                }
            }
            return null;
        }
    }
    
    public final class AddParamFunction implements FREFunction
    {
        public final FREObject call (FREContext context, FREObject[] args)
        {
            try
            {
                initManagers(context);
                String key = args[0].getAsString();
                String value = args[1].getAsString();
                ltvManager.addParam(key, value);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (e.getCause() != null)
                {
                    e.getCause().printStackTrace();
                }
            }
            return null;
        }
    }
    
    private static void sendConversion(FREContext context, int ID, String value)
    {
        initManagers(context);
        // A null value selects the single-argument send, which is how SendConversionFunction
        // reports a conversion without a value.
        if (value == null)
        {
            ltvManager.sendLtvConversion(ID);
        }
        else
        {
            ltvManager.sendLtvConversion(ID, value);
        }
        // Clearing after each send keeps the parameters of one conversion from carrying over into
        // the next.
        ltvManager.clearParam();
    }
    
    private static void reset()
    {
        AdManagerHolder.adManager = null;
        ltvManager = null;
    }
    
    private static void initManagers(FREContext context)
    {
        if (AdManagerHolder.adManager == null)
        {
            // Assumes that the context is an PeldeVanContext, since it supplies the activity
            // that AdManager is built with.
            AdManagerHolder.adManager = new AdManager(((PeldeVanContext) context).getActivity());
        }
        
        // Runs after the AdManager check because the LtvManager is built from that shared
        // AdManager, which must already exist.
        if (ltvManager == null)
        {
            ltvManager = new LtvManager(AdManagerHolder.adManager);
        }
    }
}
