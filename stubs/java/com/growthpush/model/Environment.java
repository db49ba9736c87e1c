package com.growthpush.model;

/** Stand-in for GrowthPush's Environment: the push environment a device registers in. */
public enum Environment {
    development, production
}
