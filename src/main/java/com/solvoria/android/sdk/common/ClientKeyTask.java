package com.solvoria.android.sdk.common;

import android.os.Handler;
import android.os.Looper;

import com.solvoria.android.sdk.common.util.AmLog;

/**
 * The key is stored on the owner and the ticket cookie is set before the SSO page load is queued.
 * The page request then carries the cookie, and later steps can read the key.
 */
class ClientKeyTask implements Runnable {

    final LoginFlow owner;


    ClientKeyTask(LoginFlow owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        // クライアント鍵を生成
        owner.clientKey = AppInfoCrypto.generateHexKey();
        AmLog.d(LoginFlow.TAG, "ClientKey = %s", owner.clientKey);

        // クライアント鍵からパラメーターを作成する
        String secondParam = AppInfoCrypto.buildCommonParams(owner.clientKey);

        // ティケットCookie設定
        CookieHelper.setTicketCookie(owner.context, secondParam);

        // loadUrlはUIスレッドで行う
        new Handler(Looper.getMainLooper()).post(new LoadUrlRunnable2(this));
    }
}
