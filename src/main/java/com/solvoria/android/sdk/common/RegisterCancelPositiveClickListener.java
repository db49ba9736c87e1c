/*
 * Click handler for the dialog's positive button that passes the click on to the fragment's
 * listener. It reads the field at click time, so the activity stored in onAttach is the one
 * called.
 */
package com.solvoria.android.sdk.common;

import android.content.DialogInterface;

class RegisterCancelPositiveClickListener implements DialogInterface.OnClickListener {

    final MelvozaRegisterDialogFragment dialogFragment;

    RegisterCancelPositiveClickListener(MelvozaRegisterDialogFragment melvozaRegisterDialogFragment) {
        this.dialogFragment = melvozaRegisterDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // listener is null when the attached activity does not implement
        // OnMelvozaRegisterListener; the click then only closes the dialog.
        if (dialogFragment.listener != null) {
            this.dialogFragment.listener.onMelvozaRegisterCancelPositiveClicked();
        }
    }
}
