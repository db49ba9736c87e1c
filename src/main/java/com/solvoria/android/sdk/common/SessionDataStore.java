/*
 * Private preferences file session_datas storing a boot time under key_boot_time and a session id
 * under session_id. Unset values read back as 0 and null.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;

import com.solvoria.android.sdk.common.util.JsonPreferences;

class SessionDataStore extends JsonPreferences {

    SessionDataStore(Context context) {
        super(context, "session_datas", Context.MODE_PRIVATE);
    }

    public void setBootTime(long time) {
        putLong("key_boot_time", time);
    }

    public long getBootTime() {
        return getLong("key_boot_time", 0);
    }

    public void setSessionId(String sessionId) {
        putString("session_id", sessionId);
    }

    public String getSessionId() {
        return getString("session_id", null);
    }
}
