/*
 * Request body for CustomLogApi.logger: a data list holding either the single log from performSend
 * or the batch from performDispatch.
 */
package com.solvoria.android.sdk.common.log;

import java.util.ArrayList;
import java.util.List;

class CustomLogDto {

    public List<CustomLog> data = new ArrayList<CustomLog>();

    static CustomLogDto create(CustomLog log) {
        final CustomLogDto dto = new CustomLogDto();
        dto.data.add(log);
        return dto;
    }

    static CustomLogDto create(List<CustomLog> logs) {
        final CustomLogDto dto = new CustomLogDto();
        dto.data.addAll(logs);
        return dto;
    }
}
