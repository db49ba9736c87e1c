/*
 * Queues KPI events as JSON custom logs. open creates a Handler on the main looper. Each Builder
 * gathers name/value pairs in order, and send serializes them immediately, then posts the log send
 * to the main thread. close drops the handler, so events sent after close, or before the first
 * open, are discarded silently.
 */
package com.solvoria.android.sdk.common.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.exception.UninitializedException;
import com.solvoria.android.sdk.common.log.LogGroupCommon;
import com.solvoria.android.sdk.common.log.SolvoriaLog;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.JsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * KPIイベントの送信。イベントはカスタムログ(種別 kpi)としてSolvoriaLogから送ります。
 */
public final class SolvoriaTracker {

    private static final String TAG = SolvoriaTracker.class.getSimpleName();

    /**
     * Shared by all builders. It is null before open and after close.
     */
    private static Handler sHandler;

    private SolvoriaTracker() {
    }

    public static void open(Context context, Solvoria solvoria) {
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void close() {
        sHandler = null;
    }

    public static Builder track() {
        return new Builder();
    }

    public static class Builder {

        private final Map<String, String> mParams = new LinkedHashMap<String, String>();

        public Builder param(String name, String value) {
            // A repeated name replaces the value but keeps its first position in the JSON.
            mParams.put(name, value);
            return this;
        }

        public Builder action(String action) {
            return param("action", action);
        }

        public Builder option(String option) {
            return param("option", option);
        }

        /**
         * メインスレッドで後から送ります(SolvoriaLogのopen前に呼ばれても届くように)。close後は送りません。
         */
        public void send() {
            // Read once into a local, so a close between the check and the post cannot null it.
            final Handler handler = sHandler;
            if (handler == null) {
                return;
            }
            // Serialized now, so later param calls on this builder do not change an event already
            // posted.
            final String message = JsonUtil.toJson(mParams);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SolvoriaLog.group(LogGroupCommon.KPI).message(message).send();
                    } catch (UninitializedException e) {
                        AmLog.d(TAG, "not sent: %s", message);
                    }
                }
            });
        }
    }
}
