/*
 * Shows the re-authentication web dialog and reports success once the reauth redirect URL starts
 * loading. newInstance stores only the callback id, and the dialog is built with no start URL. The
 * reauth URL is then loaded in onActivityCreated, but only on a fresh start. Inside the WebView,
 * http(s) pages load normally, except the password reset sender URL, which opens through
 * startBrowser like every non-http scheme.
 */
package com.solvoria.android.sdk.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.dialog.WebDialog;
import com.solvoria.android.sdk.common.util.AmLog;

/**
 * アメーバ再認証用ダイアログフラグメントです。
 *
 */
public class OAuthLoginFragment extends AbstractOAuthDialogFragment {
    public static final String TAG = OAuthLoginFragment.class.getSimpleName();

    static OAuthLoginFragment newInstance(long callbackId) {
        OAuthLoginFragment fragment = new OAuthLoginFragment();
        Bundle args = new Bundle();
        args.putLong("callback_id", callbackId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WebDialog onCreateWebDialog(Bundle savedInstanceState) {
        return createWebDialog(null, savedInstanceState);
    }

	@Override
	public void onResume() {
		super.onResume();
		AmLog.d(TAG, "onResume Intent = %s", getActivity().getIntent());
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the fragment is recreated with saved state, the reauth URL is not loaded again.
        if (savedInstanceState == null) {
            loadUrl(AuthUrlBuilder.buildReauthUrl());
        }
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AmLog.d(TAG, "shouldOverrideUrlLoading url : %s", url);
		if (mIsStopLoading) {
			AmLog.d(TAG, "shouldOverrideUrlLoading : stopLoading");
		} else if (url.startsWith("http")
				|| url.startsWith("https")) {
			if (url.startsWith(Constants.PASSWORD_RESET_LINK_SENDER_URL)) {
				startBrowser(url);
			} else {
				// Returning false lets the WebView load the URL itself, whereas
				// CustomOAuthDialogFragment loads such URLs explicitly and returns true.
				return false;
			}
		} else {
			startBrowser(url);
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		AmLog.d(TAG, "onPageStarted url : %s", new Object[] { url });
		if (url.startsWith("http")
				|| url.startsWith("https")) {
			if (AuthUrlBuilder.isReauthRedirectUrl(url)) {
				// Loading of the redirect target is stopped before success is reported, so that
				// page is not rendered.
				stopLoading();
				notifySuccess();
			} else if (url.startsWith(Constants.PASSWORD_RESET_LINK_SENDER_URL)) {
				// The password reset sender page can also start without passing through
				// shouldOverrideUrlLoading, so it is stopped here and sent to startBrowser.
				view.stopLoading();
				startBrowser(url);
			}
		} else {
			view.stopLoading();
			startBrowser(url);
		}
	}

}
