/*
 * Turns the reauth status that AuthorizationDialogLogic.checkReauth requests into a Boolean for
 * the caller's callback. A null body gives false, and otherwise the result is the isValid field.
 * An HTTP failure is logged and passed on wrapped in SolvoriaException. With a null callback, both
 * outcomes end without notifying anyone.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.dto.ReauthSessionStatus;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;

class ReauthResponseListener implements AsyncResponseListener {
    
    final AuthorizationDialogLogic owner;
    
    final Solvoria.Callback callback;
    
    ReauthResponseListener(AuthorizationDialogLogic owner, Solvoria.Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }
    
    public void onSuccess(Object response, Response httpResponse) {
        handleReauthStatus((ReauthSessionStatus) response, httpResponse);
    }
    
    public void handleReauthStatus(ReauthSessionStatus sessionStatus, Response httpResponse) {
        Boolean isValid;
        if (sessionStatus == null) {
            isValid = false;
        } else {
            // isValid is unboxed here, so it must be non-null whenever a status body is present.
            isValid = sessionStatus.isValid.booleanValue();
        }
        if (callback != null) {
            callback.onSuccess(isValid);
        }
    }
    
    public void onFailure(HttpRequestException e) {
        AmLog.d(AuthorizationDialogLogic.TAG, e);
        if (callback != null) {
            callback.onFailure(new SolvoriaException(e));
        }
    }
}
