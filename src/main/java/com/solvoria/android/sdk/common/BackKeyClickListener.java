/*
 * Forwards any click on the view it is attached to into the owning fragment's onPressedBackKey;
 * CustomOAuthDialogFragment attaches it to a custom layout's cancel view.
 */
package com.solvoria.android.sdk.common;

import android.view.View;

class BackKeyClickListener implements View.OnClickListener {

    final CustomOAuthDialogFragment owner;

    BackKeyClickListener(CustomOAuthDialogFragment owner) {
        this.owner = owner;
    }

	@Override
	public void onClick(View v) {
		owner.onPressedBackKey();
	}

}
