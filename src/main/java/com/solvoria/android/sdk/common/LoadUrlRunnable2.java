package com.solvoria.android.sdk.common;

class LoadUrlRunnable2 implements Runnable {

    final ClientKeyTask owner;


    LoadUrlRunnable2(ClientKeyTask owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        // SSOトップページをロードする
        owner.owner.fragment.loadUrl(AuthUrlBuilder.buildSsoTopUrl(owner.owner.loginUrl));
        // onReady is called only after the SSO page load has been issued.
        owner.owner.scheduleTimeout();
    }
}
