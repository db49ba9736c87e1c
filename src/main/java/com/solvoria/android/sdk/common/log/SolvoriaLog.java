/*
 * Static entry point for custom logging. open creates the instance and initializes its
 * CustomLogLogic, and close destroys and clears it. Every other static call goes through
 * getInstance, which throws UninitializedException outside that window. Builders collect a group,
 * a message and a throwable, then save stores the log while send delivers it.
 */
package com.solvoria.android.sdk.common.log;

import android.content.Context;

import com.solvoria.android.sdk.common.exception.UninitializedException;

public class SolvoriaLog {

    private final CustomLogLogic mCustomLogLogic;
    private static SolvoriaLog sInstance;

    private SolvoriaLog(Context context) {
        mCustomLogLogic = new CustomLogLogic(context);
    }

    public static void open(Context context) {
        sInstance = new SolvoriaLog(context);
        sInstance.internalOpen();
    }

    public static void close() {
        if (sInstance != null) {
            sInstance.internalClose();
            sInstance = null;
        }
    }

    public static void dispatch() {
        getInstance().internalDispatch();
    }

    public static Builder group(CustomLogGroup logGroup) {
        return new Builder(getInstance(), logGroup);
    }

    /**
     * Log::message('hoge')->save();
     */
    public static Builder message(String message) {
        // The group is fixed at LogGroupCommon.VERBOSE because Builder.group is final, though the
        // builder's exception method can still add a throwable.
        Builder builder = new Builder(getInstance(), LogGroupCommon.VERBOSE);
        builder.message = message;
        return builder;
    }

    /**
     * Log::exception(exception)->save();
     */
    public static Builder exception(Throwable exception) {
        // Same pattern as message, with LogGroupCommon.ERROR and the throwable preset.
        Builder builder = new Builder(getInstance(), LogGroupCommon.ERROR);
        builder.throwable = exception;
        return builder;
    }

    void internalOpen() {
        mCustomLogLogic.initialize();
    }

    void internalClose() {
        mCustomLogLogic.destroy();
    }

    void internalSend(Builder builder) {
        mCustomLogLogic.send(builder.group, builder.message, builder.throwable);
    }

    void internalSave(Builder builder) {
        mCustomLogLogic.save(builder.group, builder.message, builder.throwable);
    }

    void internalDispatch() {
        mCustomLogLogic.dispatch();
    }

    /**
     * Throws before open and after close, since close sets sInstance to null.
     */
    static SolvoriaLog getInstance() {
        if (sInstance == null) {
            throw new UninitializedException();
        }
        return sInstance;
    }

    /**
     * Each builder keeps the instance that was current when it was created, so one made before
     * close still routes to that closed instance afterwards.
     */
    public static class Builder {

        final CustomLogGroup group;
        String message;
        Throwable throwable;
        private final SolvoriaLog mSolvoriaLog;

        Builder(SolvoriaLog solvoriaLog, CustomLogGroup customLogGroup) {
            mSolvoriaLog = solvoriaLog;
            group = customLogGroup;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder exception(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        /**
         * Each call builds a fresh CustomLog from the builder's current fields, so repeated calls
         * produce separate logs.
         */
        public void save() {
            mSolvoriaLog.internalSave(this);
        }

        public void send() {
            mSolvoriaLog.internalSend(this);
        }
    }
}
