/*
 * Fixes the pool at one thread, so tasks dispatched through it run one after another, in the order
 * they were submitted.
 */
package com.solvoria.android.sdk.common.dispatcher;

/**
 * シングルスレッドで動作させるためのHandlerThread + Executorの実装
 */
public abstract class SingleThreadDispatcher extends AbstractDispatcher {

    /**
     * Constructor
     */
    public SingleThreadDispatcher() {
        super(1);
    }

    /**
     * Constructor
     * @param name HandlerThreadに設定する名前
     */
    public SingleThreadDispatcher(String name) {
        super(1, name);
    }

}
