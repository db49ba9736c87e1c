/*
 * Stores custom logs in SQLite as JSON rows through JsonDao and posts them with
 * CustomLogApi.logger. performSend saves one log, posts it alone and deletes its row once a
 * response arrives, while performSave only stores. performDispatch sends up to MAX_DISPATCH_NUM
 * unexpired stored logs in one request, then clears them along with expired rows. A failed request
 * leaves the rows in place for the next dispatch.
 */
package com.solvoria.android.sdk.common.log;

import android.content.Context;

import com.solvoria.android.sdk.common.dispatcher.LoggerDispatcher;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CustomLogDispatcher extends LoggerDispatcher<CustomLog> {

    public static final int MAX_DISPATCH_NUM = 40; // ログ最大送信数
    /**
     * Equals 604800, which is seven days counted in seconds.
     */
    public static final long EXPIRED_TIME = 60 * 60 * 24 * 7; // ログ有効期限

    private static final String TAG = CustomLogDispatcher.class.getSimpleName();

    private final JsonDao mJsonDao;

    CustomLogDispatcher(Context context) {
        mJsonDao = new JsonDao(context);
    }

    @Override
    protected void performSend(CustomLog log) {
        AmLog.d(TAG, "send log = %s", log);
        // Saving first keeps the log if the post fails, and the returned row id lets the success
        // path remove exactly this row.
        long dbId = saveCustomLog(log);
        final CustomLogDto dto = CustomLogDto.create(log);
        try {
            Response response = CustomLogApi.logger(dto);
            AmLog.d(TAG, "statusCode = %s", response.getStatusCode());
            // Any response that arrives without an HttpRequestException counts as delivered; the
            // status code is only logged.
            deleteCustomLog(dbId);
        } catch (HttpRequestException e) {
            AmLog.d(TAG, e);
        }
    }

    @Override
    protected void performSave(CustomLog log) {
        AmLog.d(TAG, "save log = %s", log);
        saveCustomLog(log);
    }

    @Override
    protected void performDispatch(List<CustomLog> bulkLogs) {
        // Reads from the database rather than memory, so logs from performSave and from failed
        // performSend calls go out here.
        List<CustomLog> logs = loadUnexpiredCustomLogs();
        if (logs == null || logs.isEmpty()) {
            return;
        }
        final CustomLogDto dto = CustomLogDto.create(logs);
        try {
            final Response response = CustomLogApi.logger(dto);
            AmLog.d(TAG, "statusCode = %s", response.getStatusCode());
            deleteCustomLogs();
        } catch (HttpRequestException e) {
            AmLog.d(TAG, e);
        }
    }

    /**
     * カスタムログをDBに保存します。保存時に一旦インメモリのカスタムログをJSONに変換します。
     */
    private long saveCustomLog(CustomLog log) {
        // JSONに変換
        final String json = JsonUtil.toJson(log);
        JsonEntity entity = new JsonEntity(json);
        return mJsonDao.insert(entity);
    }

    /**
     * DBに保存されている有効期限内のカスタムログを読み込みます。読み込み時にカスタムログをインメモリのVOに変換します。
     */
    private List<CustomLog> loadUnexpiredCustomLogs() {
        final List<JsonEntity> entities = mJsonDao.selectUnExpired(EXPIRED_TIME, MAX_DISPATCH_NUM);
        final List<CustomLog> logs;
        if (entities == null || entities.isEmpty()) {
            return Collections.emptyList();
        } else {
            logs = new ArrayList<CustomLog>();
            for (JsonEntity entity : entities) {
                // Rows that convert to null are dropped, so the list can be shorter than the
                // number of rows read.
                final CustomLog log = JsonUtil.fromJson(entity.json, CustomLog.class);
                if (log != null) {
                    AmLog.d(TAG, "loaded log = %s", log);
                    logs.add(log);
                }
            }
        }
        return logs;
    }

    /**
     * DBに保存されている有効期限内のカスタムログ(最大送信数まで)と、有効期限切れのカスタムログを削除します。
     */
    private void deleteCustomLogs() {
        // Repeats the load query to find the rows just sent; expired rows are purged only when
        // that query finds something.
        final List<JsonEntity> entities = mJsonDao.selectUnExpired(EXPIRED_TIME, MAX_DISPATCH_NUM);
        if (entities != null && !entities.isEmpty()) {
            for (JsonEntity entity : entities) {
                mJsonDao.delete(entity);
            }
            mJsonDao.deleteExpired(EXPIRED_TIME);
        }
    }

    /**
     * DBに保存されているカスタムログを引数のdbIdより削除します。
     *
     * @param dbId
     */
    private void deleteCustomLog(long dbId) {
        mJsonDao.delete(dbId);
    }
}
