/*
 * Runs tasks in two stages. sendMessage posts a what code and an argument to a dedicated
 * background HandlerThread. Its handler calls onHandleMessage, which wraps them in
 * ExecuteTaskRunnable and submits that to a fixed-size thread pool, where the subclass's
 * onExecuteTask does the work. Messages are handled one at a time on the handler thread, but with
 * more than one pool thread their tasks may run concurrently and finish in any order. shutdown
 * stops both the pool and the handler thread.
 */
package com.solvoria.android.sdk.common.dispatcher;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * マルチスレッドのHandlerThread + ThreadPoolExecutorの実装
 */
public abstract class AbstractDispatcher {

    /** ThreadPoolExecutor */
    final BackgroundService mService;

    /** HandlerThread */
    final BackgroundThread mBackgroundThread;

    /** バックグラウンドHandler（このクラス用） */
    final BackgroundHandler mHandler;

    /** デフォルトのThreadPoolのスレッド数 */
    private static final int DEFAULT_THREAD_COUNT = 3;

    /** デフォルトのHandlerThreadのスレッド名 */
    private static final String DEFAULT_THREAD_NAME = "DispatcherThread";

    /**
     * Constructor
     */
    protected AbstractDispatcher() {
        this(DEFAULT_THREAD_COUNT, DEFAULT_THREAD_NAME);
    }

    /**
     * Constructor
     * @param threadCount スレッド数を指定する
     */
    protected AbstractDispatcher(int threadCount) {
        this(threadCount, DEFAULT_THREAD_NAME);
    }

    /**
     * Constructor
     * @param threadCount スレッド数を指定する
     */
    protected AbstractDispatcher(int threadCount, String name) {
        mService = new BackgroundService(threadCount);
        mBackgroundThread = new BackgroundThread(name);
        // start must come before getLooper, which waits until the new thread has prepared its
        // looper.
        mBackgroundThread.start();
        mHandler = new BackgroundHandler(mBackgroundThread.getLooper(), this);
    }

    /**
     * シャットダウンする
     */
    public void shutdown() {
        // The pool stops accepting tasks but lets queued ones finish. quit then discards messages
        // still waiting on the handler thread, so their tasks are never submitted.
        mService.shutdown();
        mBackgroundThread.quit();
    }

    /**
     * 通知を送る
     */
    protected <T> void sendMessage(int what, Object arg) {
        // Returns at once; the handler thread later receives the message and passes it to
        // onHandleMessage.
        mHandler.sendMessage(mHandler.obtainMessage(what, arg));
    }

    /**
     * 実行する
     */
    protected Future<?> submit(Runnable r) {
        return mService.submit(r);
    }

    /**
     * シャットダウンされているかを返す
     */
    protected boolean isShutdown() {
        return mService.isShutdown();
    }

    /**
     * Hook called on the handler thread with each submitted task's Future; it does nothing by
     * default.
     */
    protected void onSubmitted(Future<?> future, int what, Object arg) {}

    protected void onHandleMessage(int what, Object arg) {
        // Messages handled after shutdown are dropped here, since a shut-down ThreadPoolExecutor
        // rejects new tasks.
        if (!isShutdown()) {
            onSubmitted(submit(new ExecuteTaskRunnable(this, what, arg)), what, arg);
        }
    }

    /**
     * タスク実行
     */
    abstract void onExecuteTask(int what, Object arg);

    /**
     * バックグラウンドスレッド（ハンドラー実行スレッド）
     */
    static class BackgroundThread extends HandlerThread {

        BackgroundThread(String name) {
            // The looper runs at background priority, below the default priority used for
            // foreground work.
            super(name, Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    /**
     * バックグランド実行用のThreadPoolExecutor
     */
    static class BackgroundService extends ThreadPoolExecutor {

        /**
         * Constructor
         * @param threadCount 使用するスレッド数
         */
        BackgroundService(int threadCount) {
            // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
            // past threadCount. With 3 threads, for example, a fourth task waits in the queue.
            super(threadCount, threadCount, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()
                    , new BackgroundThreadFactory());
        }

        private static class BackgroundThreadFactory implements ThreadFactory {

            @Override
            public Thread newThread(Runnable runnable) {
                // This resolves to BackgroundService.BackgroundThread below, not to the
                // HandlerThread subclass of the same name in AbstractDispatcher.
                return new BackgroundThread(runnable);
            }
        }

        private static class BackgroundThread extends Thread {

            /**
             * Constructor
             * @param runnable
             */
            public BackgroundThread(Runnable runnable) {
                super(runnable);
            }

            /*
             * (non-Javadoc)
             * @see java.lang.Thread#run()
             */
            @Override
            public void run() {
                // The priority is set inside run because the one-argument
                // Process.setThreadPriority applies to the calling thread, so it has to execute on
                // the pool thread itself.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                super.run();
            }
        }

    }

    /**
     * HandlerThread側のHandler
     */
    static class BackgroundHandler extends Handler {

        private final AbstractDispatcher mDispatcher;

        /**
         * Constructor
         * @param looper
         */
        BackgroundHandler(Looper looper, AbstractDispatcher dispatcher) {
            super(looper);
            mDispatcher = dispatcher;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            // Runs on the handler thread and passes on only what and obj, which are the only
            // fields sendMessage fills.
            mDispatcher.onHandleMessage(msg.what, msg.obj);
        }

    }

}
