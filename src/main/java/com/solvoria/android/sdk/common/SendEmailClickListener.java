/*
 * Positive-button listener for the support dialog that asks the owning fragment to compose the
 * support email.
 */
package com.solvoria.android.sdk.common;

import android.content.DialogInterface;

class SendEmailClickListener implements DialogInterface.OnClickListener {
    
    final SupportDialogFragment owner;
    
    SendEmailClickListener(SupportDialogFragment owner) {
        this.owner = owner;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        owner.sendSupportEmail();
    }
}
