package jp.peldeVan.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the PeldeVan SDK's LtvManager (no ad server is reached): keeps the parameters added
 * to it and records each LTV conversion with the parameters it carried.
 */
public class LtvManager {

    public static class Conversion {
        public int id;
        public String value;
        public Map<String, String> params;
    }

    /** Conversions sent, in order. */
    public static final List<Conversion> conversions = new ArrayList<Conversion>();
    /** The AdManager of each LtvManager that set its LTV cookie. */
    public static final List<AdManager> cookies = new ArrayList<AdManager>();

    private final AdManager adManager;
    private final Map<String, String> params = new HashMap<String, String>();

    public LtvManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public void setLtvCookie() {
        cookies.add(adManager);
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void sendLtvConversion(int id) {
        sendLtvConversion(id, null);
    }

    public void sendLtvConversion(int id, String value) {
        Conversion c = new Conversion();
        c.id = id;
        c.value = value;
        c.params = new HashMap<String, String>(params);
        conversions.add(c);
    }

    public void clearParam() {
        params.clear();
    }
}
