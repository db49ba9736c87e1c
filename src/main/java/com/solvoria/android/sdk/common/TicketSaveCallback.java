/*
 * Callback for saving a ticket fetched from the server. Both outcomes are only logged at debug
 * level, so a failed save has no effect beyond the log.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.util.AmLog;

class TicketSaveCallback implements SsoTicketManager.TicketCallback {
    
    final RemoteTicketListener owner;
    
    TicketSaveCallback(RemoteTicketListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSuccess(String response) {
        AmLog.d(SsoTicketManager.TAG, "saveRemoteSSoTicket success. response : %s", response);
    }
    
    @Override
    public void onFailure(Exception e) {
        AmLog.d(SsoTicketManager.TAG, "saveRemoteSSoTicket failure.", e);
    }
}
