package com.solvoria.android.sdk.common;

class LoadSsoTopRunnable implements Runnable {

    final ClientKeyTask owner;


    LoadSsoTopRunnable(ClientKeyTask owner) {
        this.owner = owner;
    }


    /**
     * loadUrl also clears the fragment's stop-loading flag, so the SSO page can navigate again.
     */
    @Override
    public void run() {
        // SSOトップページをロードする
        owner.owner.fragment.loadUrl(AuthUrlBuilder.buildSsoTopUrl(owner.owner.loginUrl));
        // The timeout is scheduled only after the SSO page load has been issued.
        owner.owner.scheduleTimeout();
    }
}
