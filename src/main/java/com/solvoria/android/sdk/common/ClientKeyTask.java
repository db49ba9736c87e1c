package com.solvoria.android.sdk.common;

import android.os.Handler;
import android.os.Looper;

import com.solvoria.android.sdk.common.util.AmLog;

import java.util.Map;

/**
 * The key is stored on the owner and the DSSO cookies are set before the SSO page load is queued.
 * The page request then carries the cookies, and later steps can read the key.
 */
class ClientKeyTask implements Runnable {

    final LoginFlow owner;


    ClientKeyTask(LoginFlow owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        // クライアント鍵を生成
        owner.ssoSeed = AppInfoCrypto.generateHexKey();
        AmLog.d(LoginFlow.TAG, "ClientKey = %s", owner.ssoSeed);

        // クライアント鍵からパラメーターを作成する
        Map<String, String> secondParam = AppInfoCrypto.buildCommonParams(owner.ssoSeed);

        // DSSO Cookie設定
        CookieHelper.setCookies(owner.context, secondParam);

        // loadUrlはUIスレッドで行う
        new Handler(Looper.getMainLooper()).post(new LoadSsoTopRunnable(this));
    }
}
