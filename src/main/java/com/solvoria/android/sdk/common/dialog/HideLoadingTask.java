/*
 * Runnable that hides the WebDialog's progress view when it runs, but only if no new page load has
 * set mIsLoading again since it was posted.
 */
package com.solvoria.android.sdk.common.dialog;

import android.view.View;

class HideLoadingTask implements Runnable {

    final WebDialog dialog;

    HideLoadingTask(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (!this.dialog.mIsLoading && this.dialog.mProgressLayout != null) {
            this.dialog.mProgressLayout.setVisibility(View.GONE);
        }
    }
}
