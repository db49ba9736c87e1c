package com.solvoria.android.sdk.common;

/**
 * On a fetched ticket it hides loading and opens the user-check page. Failures are ignored, so
 * neither step happens then.
 */
class HideLoadingCallback implements SsoTicketManager.TicketCallback {

    final OAuthController flow;


    HideLoadingCallback(OAuthController flow) {
        this.flow = flow;
    }


    @Override
    public void onSuccess(String ticket) {
        flow.owner.webDialog.hideLoading();
        flow.owner.webDialog.loadUrl(AuthUrlBuilder.buildUserCheckUrl());
    }

    @Override
    public void onFailure(Exception e) {
        // 黙殺
    }
}
