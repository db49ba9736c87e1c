package com.jirbo.adcolony;

/** Stand-in for AdColony's AdColonyAdListener: told when an ad starts and when its attempt ends. */
public interface AdColonyAdListener {

    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
