/*
 * Queues send, save and dispatch requests as messages tagged with an action code. On the pool
 * thread, onExecuteTask casts the argument back and calls the matching abstract perform method.
 * Because the pool has a single thread and both queues are first in, first out, requests run one
 * at a time in the order they were made.
 */
package com.solvoria.android.sdk.common.dispatcher;

import java.util.List;

/**
 * シングルスレッドで動作させるためのHandlerThread + Executorの実装
 */
public abstract class LoggerDispatcher<T> extends SingleThreadDispatcher {

    /** 送信 */
    private static final int ACTION_SEND = 1;

    /** 保存 */
    private static final int ACTION_SAVE = 2;

    /** 一括実行 */
    private static final int ACTION_DISPATCH = 3;

    /*
     * (non-Javadoc)
     * @see com.solvoria.android.sdk.common.dispatcher.AbstractDispatcher#onExecuteTask(int, java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    @Override
    void onExecuteTask(int what, Object arg) {
        // Codes other than the three actions match no case and are ignored. The casts are
        // unchecked, so a wrong argument type only fails where the subclass uses the value.
        switch (what) {
            case ACTION_SEND:
                performSend((T) arg);
                break;
            case ACTION_SAVE:
                performSave((T) arg);
                break;
            case ACTION_DISPATCH:
                performDispatch((List<T>) arg);
                break;
        }
    }

    /**
     * 送信を行う
     *
     * @param entity 送信エンティティ
     */
    public void send(T entity) {
        sendMessage(ACTION_SEND, entity);
    }

    /**
     * 保存を行う
     *
     * @param entity
     */
   public void save(T entity) {
       sendMessage(ACTION_SAVE, entity);
    }

    /**
     * 一括実行
     */
    public void dispatch(List<T> entities) {
        sendMessage(ACTION_DISPATCH, entities);
    }

    /**
     * 送信
     * @param entity
     */
    protected abstract void performSend(T entity);

    /**
     * 保存
     * @param entity
     */
    protected abstract void performSave(T entity);

    /**
     * 実行
     */
    protected abstract void performDispatch(List<T> entities);

}
