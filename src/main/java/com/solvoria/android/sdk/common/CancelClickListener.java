/*
 * Sends a tap on the custom dialog's cancel button straight to the fragment's onPressedBackKey,
 * the same path the back key takes when there is no web history left.
 */
package com.solvoria.android.sdk.common;

import android.view.View;

/**
 * キャンセルボタン押下処理
 *
 */
class CancelClickListener implements View.OnClickListener {

    final SsoLoginDialogFragment fragment;

    CancelClickListener(SsoLoginDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onPressedBackKey();
    }

}
