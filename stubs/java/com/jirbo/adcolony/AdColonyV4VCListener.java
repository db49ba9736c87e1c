package com.jirbo.adcolony;

/** Stand-in for AdColony's AdColonyV4VCListener: told the reward of each rewarded view. */
public interface AdColonyV4VCListener {

    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
