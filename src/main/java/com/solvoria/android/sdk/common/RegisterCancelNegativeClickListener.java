/*
 * Click handler for the dialog's negative button. It keeps a reference to the dialog fragment but
 * takes no action, so the click only closes the dialog as AlertDialog buttons do.
 */
package com.solvoria.android.sdk.common;

import android.content.DialogInterface;

class RegisterCancelNegativeClickListener implements DialogInterface.OnClickListener {

    final MelvozaRegisterDialogFragment dialogFragment;

    RegisterCancelNegativeClickListener(MelvozaRegisterDialogFragment melvozaRegisterDialogFragment) {
        this.dialogFragment = melvozaRegisterDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
