/*
 * Keeps the latest CustomLogSetting and the time it was saved in a private preferences file, named
 * solvoria_custom_log, for CustomLogLogic's cache check.
 */
package com.solvoria.android.sdk.common.log;

import android.content.Context;

import com.solvoria.android.sdk.common.util.JsonPreferences;

class CustomLogSharedPreferenceHelper extends JsonPreferences {

    private static final String NAME = "solvoria_custom_log";
    private static final String KEY_SETTING = "key_setting";
    private static final String KEY_SETTING_DATE = "key_setting_date";

    /* package */ CustomLogSharedPreferenceHelper(Context context) {
        super(context, NAME, Context.MODE_PRIVATE);
    }

    public CustomLogSetting getSetting() {
        return getObject(KEY_SETTING, CustomLogSetting.class);
    }

    public void putSetting(CustomLogSetting setting) {
        putObject(KEY_SETTING, setting);
    }

    public void deleteSetting() {
        putObject(KEY_SETTING, null);
    }

    public long getSettingDate() {
        // Defaults to 0 when never saved, so a stored setting without a date measures as long
        // expired.
        return getLong(KEY_SETTING_DATE, 0);
    }

    public void putSettingDate(long date) {
        putLong(KEY_SETTING_DATE, date);
    }
}
