/*
 * Fixed log groups, each pairing a type with a level. VERBOSE and ERROR share the type common and
 * differ only in level.
 */
package com.solvoria.android.sdk.common.log;

/**
 * SDK共通のログ種別
 */
public enum LogGroupCommon implements CustomLogGroup {

    VERBOSE("common", "verbose"),
    ERROR("common", "error"),
    /** KPIイベント(SolvoriaTracker) */
    KPI("kpi", "info");

    /**
     * Set once per constant and exposed through the CustomLogGroup getters.
     */
    private final String mType;

    private final String mLevel;

    LogGroupCommon(String type, String level) {
        mType = type;
        mLevel = level;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String getLevel() {
        return mLevel;
    }
}
