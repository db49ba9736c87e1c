/*
 * Hidden WebView dialog that performs a logout. Its all_logout argument decides whether it loads
 * the logout URL or the frontend logout HTML. It finishes with notifySuccess as soon as a page
 * start matches the logout callback.
 */
package com.solvoria.android.sdk.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.util.AmLog;

public class LogoutDialogFragment extends BaseOAuthWebFragment {

    public static final String TAG = LogoutDialogFragment.class.getSimpleName();

    /**
     * Arguments carry all_logout and callback_id; a missing all_logout reads as false in
     * onActivityCreated.
     */
    static LogoutDialogFragment newInstance(boolean isAllLogout, long callbackId) {
        LogoutDialogFragment instance = new LogoutDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("all_logout", isAllLogout);
        bundle.putLong("callback_id", callbackId);
        instance.setArguments(bundle);
        return instance;

    }

    @Override
    public WebDialog onCreateWebDialog(Bundle savedInstanceState) {
        return new WebDialog.Builder(getActivity(), Solvoria.getUserAgent())
                .setFullScreen(Config.IS_FULL_SCREEN)
                .setOnShouldOverrideUrlLoadingListener(this)
                .setOnPageStartedListener(this)
                .setVisibility(false)
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments().getBoolean("all_logout", false)) {
            // ログアウトページロード
            loadLogoutPage();
        } else {
            loadFrontendHtml();
        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AmLog.d(TAG, "onPageStarted url : %s", url);
        // Stopping at page start keeps the callback page from rendering; handleRedirect has
        // already deleted the current user by then.
        if (handleRedirect(url)) {
            stopLoading();
            notifySuccess();
        }
    }
}
