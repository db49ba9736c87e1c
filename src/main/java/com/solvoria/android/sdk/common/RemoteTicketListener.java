/*
 * Receives the server ticket that SsoTicketManager.fetchRemoteTicket requests. When the ticket is
 * non-null and non-empty, it is passed to SsoTicketManager.saveTicket with a TicketSaveCallback
 * that only logs the outcome. A null response, an empty ticket or an HTTP failure ends with at
 * most a debug log.
 */
package com.solvoria.android.sdk.common;

import android.text.TextUtils;

import com.solvoria.android.sdk.common.core.TicketResponse;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;

class RemoteTicketListener implements AsyncResponseListener {
    
    final SsoTicketManager owner;
    
    RemoteTicketListener(SsoTicketManager owner) {
        this.owner = owner;
    }
    
    public void onSuccess(Object response, Response httpResponse) {
        handleTicketResponse((TicketResponse) response, httpResponse);
    }
    
    public void handleTicketResponse(TicketResponse ticketResponse, Response httpResponse) {
        if (ticketResponse == null || TextUtils.isEmpty(ticketResponse.getTicket())) {
            return;
        }
        AmLog.d(SsoTicketManager.TAG, "saveRemoteSsoTicket ticket : %s", ticketResponse.getTicket());
        // saveTicket can still fail the callback when isOfficialInstalled is false; that failure
        // is only logged.
        owner.saveTicket(ticketResponse.getTicket(),
                new TicketSaveCallback(this));
    }
    
    public void onFailure(HttpRequestException e) {
        AmLog.d(SsoTicketManager.TAG, "saveRemoteSSoTicket : failed get new ticket", e);
    }
}
