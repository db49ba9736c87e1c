/*
 * Queues HttpExecutor requests on the inherited dispatcher, with or without a timeout, and runs
 * each one by calling its dispatch method. A timed-out task that has not finished is cancelled
 * both at the request and at its Future. While observing is on, a connectivity receiver passes
 * each change to onNetworkStateChanged. That method sets the pool size to 4 on Wi-Fi, WiMAX or
 * Ethernet and to 3 otherwise.
 */
package com.solvoria.android.sdk.common.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.Future;

class AsyncDispatcher extends AbstractDispatcher {

    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;

    /**
     * HttpExecutor picks this overload only when its configured timeout is above zero.
     */
    public void execute(HttpExecutor<?> executor, int timeout) {
        sendMessageWithTimeout(executor, timeout);
    }

    public void execute(HttpExecutor<?> executor) {
        sendMessage(executor);
    }

    @Override
    void onExecuteTask(Object executor, int timeout) {
        HttpExecutor<?> httpExecutor = (HttpExecutor<?>) executor;
        httpExecutor.dispatch();

    }

    @Override
    void onTimeoutTask(Future<?> future, Object executor, int timeout) {
        // A finished task is left alone; otherwise the request is cancelled first, then
        // cancel(true) also interrupts the thread running dispatch.
        if (!future.isDone()) {
            HttpExecutor<?> httpExecutor = (HttpExecutor<?>) executor;
            httpExecutor.cancel();
            future.cancel(true);
        }
    }

    /**
     * 状況監視
     *
     * @param context コンテキスト
     */
    public void startObserveNetworkState(Context context) {
        // Without ACCESS_NETWORK_STATE no receiver is registered, and the pool size is never
        // changed from here.
        if (hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            // The application context is used so the registration does not depend on the lifetime
            // of the context passed in.
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver(context.getApplicationContext(), this);
            mNetworkBroadcastReceiver.register();
        }
    }

    /**
     * 状況監視の停止
     *
     * @param context コンテキスト
     */
    public void stopObserveNetworkState(Context context) {
        // Does nothing if observing never started, for example because the permission was missing.
        if (mNetworkBroadcastReceiver != null) {
            mNetworkBroadcastReceiver.unregister();
        }
    }

    /**
     * ネットワーク状態変化
     */
    void onNetworkStateChanged(NetworkInfo info) {
        // Example: mobile data connected gives 3, Wi-Fi connected gives 4, and no active network
        // (null info) also gives 3.
        if (info == null || !info.isConnectedOrConnecting()) {
            setThreadPoolSize(3);

        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_ETHERNET:
                    setThreadPoolSize(4);
                    break;
                default:
                    setThreadPoolSize(3);
                    break;
            }
        }
    }

    /**
     * パーミッションチェック
     *
     * @param context      コンテキスト
     * @param permissionId パーミッションID
     */
    private static boolean hasPermission(Context context, String permissionId) {
        return context.checkCallingOrSelfPermission(permissionId) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * ネットワーク状態チェック
     */
    static class NetworkBroadcastReceiver extends BroadcastReceiver {

        private final Context mContext;

        private final AsyncDispatcher mDispatcher;

        NetworkBroadcastReceiver(Context context, AsyncDispatcher dispatcher) {
            mContext = context;
            mDispatcher = dispatcher;
        }

        void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(this, filter);
        }

        void unregister() {
            mContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The active network is read when the broadcast arrives; getActiveNetworkInfo
                // returns null when there is none.
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                mDispatcher.onNetworkStateChanged(connectivityManager.getActiveNetworkInfo());
            }
        }
    }
}
