/*
 * Gives dialog logic one process-wide open flag and a way to run work on the main thread. A caller
 * claims the flag with canOpenDialog before showing a dialog and releases it with
 * notifyDialogDismiss, so no second dialog opens in between.
 */
package com.solvoria.android.sdk.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 認証ダイアログを表示するロジックの共通処理です。
 */
abstract class AbstractDialogLogic {

    /**
     * 認証ダイアログを表示中か。Solvoria.notifyDialogDismissはログイン側のロジックにしか届かないため、全ロジックで共有します。
     */
    private static final AtomicBoolean sDialogOpen = new AtomicBoolean();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * @return ダイアログを開ける場合true(表示中の扱いになります)
     */
    boolean canOpenDialog() {
        // The atomic swap lets only one of several racing callers get true. Later calls get false
        // until notifyDialogDismiss resets the flag.
        return sDialogOpen.compareAndSet(false, true);
    }

    void notifyDialogDismiss() {
        sDialogOpen.set(false);
    }

    void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
