package com.jirbo.adcolony;

/** Stand-in for AdColony's AdColonyV4VCReward: the outcome of a rewarded view, named after its zone. */
public class AdColonyV4VCReward {

    private final boolean success;
    private final String name;

    AdColonyV4VCReward(boolean success, String name) {
        this.success = success;
        this.name = name;
    }

    public boolean success() {
        return success;
    }

    public String name() {
        return name;
    }
}
