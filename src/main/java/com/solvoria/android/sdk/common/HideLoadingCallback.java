/*
 * Handles the SSO ticket result: success hides the fragment's loading view and loads the user
 * check URL, while failure leaves the view unchanged.
 */
package com.solvoria.android.sdk.common;

class HideLoadingCallback implements SsoTicketManager.TicketCallback {

    final StartSsoLoginCallback flow;


    HideLoadingCallback(StartSsoLoginCallback flow) {
        this.flow = flow;
    }


    @Override
    public void onSuccess(String ticket) {
        flow.loginFlow.fragment.hideLoading();
        flow.loginFlow.fragment.loadUrl(AuthUrlBuilder.buildUserCheckUrl());
    }

    @Override
    public void onFailure(Exception e) {
        // 黙殺
    }
}
