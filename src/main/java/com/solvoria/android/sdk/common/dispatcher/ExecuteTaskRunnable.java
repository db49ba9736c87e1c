/*
 * Carries one message's what code and argument from the handler thread to a pool thread, where run
 * hands them to the dispatcher's onExecuteTask.
 */
package com.solvoria.android.sdk.common.dispatcher;

/**
 * タスク実行側のRunnable
 */
class ExecuteTaskRunnable implements Runnable {

    final AbstractDispatcher dispatcher;

    final int what;

    final Object obj;

    ExecuteTaskRunnable(AbstractDispatcher dispatcher, int what, Object obj) {
        this.dispatcher = dispatcher;
        this.what = what;
        this.obj = obj;
    }

    @Override
    public void run() {
        this.dispatcher.onExecuteTask(this.what, this.obj);
    }

}
