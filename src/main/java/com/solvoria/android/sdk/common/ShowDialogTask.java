/*
 * Runnable that AuthorizationDialogLogic.showDialog hands to runOnUiThread once canOpenDialog
 * allows it. It creates an OAuthLoginFragment for the callback id and shows it under the tag
 * dialog_tag.
 */
package com.solvoria.android.sdk.common;

import android.support.v4.app.FragmentManager;

class ShowDialogTask implements Runnable {
    
    final AuthorizationDialogLogic owner;
    final long callbackId;
    final FragmentManager manager;
    
    ShowDialogTask(AuthorizationDialogLogic owner, long callbackId, FragmentManager manager) {
        super();
        this.owner = owner;
        this.callbackId = callbackId;
        this.manager = manager;
    }
    
    public void run() {
        OAuthLoginFragment.newInstance(callbackId).show(manager, "dialog_tag");
    }
}
