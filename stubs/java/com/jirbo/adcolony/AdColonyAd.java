package com.jirbo.adcolony;

/** Stand-in for AdColony's AdColonyAd: an ad, handed to the app's AdColonyAdListener. */
public class AdColonyAd {
}
