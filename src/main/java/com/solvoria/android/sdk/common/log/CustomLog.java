/*
 * Holds one custom log entry as public fields. CustomLogLogic.createCustomLog fills it, then it is
 * stored as JSON and posted inside CustomLogDto.data.
 */
package com.solvoria.android.sdk.common.log;

import com.solvoria.android.sdk.common.dto.Loggable;

class CustomLog extends Loggable {
    /**
     * ISO8601 拡張形式
     */
    public String time;
    public String os;
    public String os_version;
    public String sdk_version;
    public String device;
    public String ip_address;
    public String app_version;
    public String app_scheme;
    public String log_level;
    public String log_type;
    public String message;
}
