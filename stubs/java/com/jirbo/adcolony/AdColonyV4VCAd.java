package com.jirbo.adcolony;

import java.util.ArrayList;

/** Stand-in for AdColony's AdColonyV4VCAd: a video ad of one zone that rewards its viewer (see AdColony). */
public class AdColonyV4VCAd extends AdColonyAd {

    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Unlike AdColony, plays no video; records the zone and posts its callbacks to the main
     * looper.
     */
    public void show() {
        AdColony.shown.add(zoneId);
        boolean available = AdColony.zoneIds.contains(zoneId);
        AdColony.post(() -> {
            if (available && listener != null) {
                listener.onAdColonyAdStarted(this);
            }
            if (listener != null) {
                listener.onAdColonyAdAttemptFinished(this);
            }
            if (available) {
                for (AdColonyV4VCListener l : new ArrayList<AdColonyV4VCListener>(AdColony.v4vcListeners)) {
                    l.onAdColonyV4VCReward(new AdColonyV4VCReward(true, zoneId));
                }
            }
        });
    }
}
