/*
 * Runs submitted objects on a fixed pool of worker threads. When a timeout is given, a separate
 * timer calls onTimeoutTask with the task's Future. Subclasses define what executing a task and
 * timing out mean. The timer fires even when the task has already finished, so onTimeoutTask
 * receives the Future to check its state.
 */
package com.solvoria.android.sdk.common.http;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * スレッドプールでタスクを実行し、タイムアウトを監視するディスパッチャ
 */
abstract class AbstractDispatcher {

    private static final int DEFAULT_THREAD_COUNT = 3;

    /**
     * Three core and three maximum threads with an unbounded queue, so extra tasks wait rather
     * than being rejected. The zero keep-alive does not apply to core threads, so idle workers
     * stay alive.
     */
    private final ThreadPoolExecutor mService = new ThreadPoolExecutor(DEFAULT_THREAD_COUNT,
            DEFAULT_THREAD_COUNT, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();

    void sendMessage(Object obj) {
        submit(obj, 0);
    }

    /**
     * timeout(ms)後にonTimeoutTaskを呼び出します。
     */
    void sendMessageWithTimeout(final Object obj, final int timeout) {
        // Submitting first gives the timer the Future it passes on.
        final Future<?> future = submit(obj, timeout);
        mTimer.schedule(new Runnable() {
            @Override
            public void run() {
                onTimeoutTask(future, obj, timeout);
            }
        }, timeout, TimeUnit.MILLISECONDS);
    }

    private Future<?> submit(final Object obj, final int timeout) {
        return mService.submit(new Runnable() {
            @Override
            public void run() {
                onExecuteTask(obj, timeout);
            }
        });
    }

    /**
     * Example: growing from 3 to 5 raises the maximum to 5 before the core. Shrinking to 2 lowers
     * the core first. Either order avoids the IllegalArgumentException ThreadPoolExecutor throws
     * when the core size would exceed the maximum.
     */
    void setThreadPoolSize(int size) {
        // The core size may never exceed the maximum, so the order depends on the direction.
        if (size > mService.getMaximumPoolSize()) {
            mService.setMaximumPoolSize(size);
            mService.setCorePoolSize(size);
        } else {
            mService.setCorePoolSize(size);
            mService.setMaximumPoolSize(size);
        }
    }

    public void shutdown() {
        // Queued tasks still run, but pending timeout checks are cancelled at once.
        mService.shutdown();
        mTimer.shutdownNow();
    }

    abstract void onExecuteTask(Object obj, int timeout);

    abstract void onTimeoutTask(Future<?> future, Object obj, int timeout);
}
