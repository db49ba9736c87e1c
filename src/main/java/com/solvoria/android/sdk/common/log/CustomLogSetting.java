/*
 * Server setting: cache_period gives the minutes a stored copy stays valid, and target_apps lists
 * clients and version ranges that enable logging.
 */
package com.solvoria.android.sdk.common.log;

import com.solvoria.android.sdk.common.dto.Loggable;

import java.util.List;

class CustomLogSetting extends Loggable {

    public int cache_period;
    public List<App> target_apps;

    static class App extends Loggable {

        public String client_id;
        public String sdk_ver_from;
        public String sdk_ver_to;
        public int app_ver_from;
        public int app_ver_to;
    }
}
