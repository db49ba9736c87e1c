/*
 * Negative-button listener for the support dialog; it does nothing, so pressing the button only
 * closes the dialog.
 */
package com.solvoria.android.sdk.common;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    
    final SupportDialogFragment owner;
    
    NegativeClickListener(SupportDialogFragment owner) {
        this.owner = owner;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        // nop
    }
}
