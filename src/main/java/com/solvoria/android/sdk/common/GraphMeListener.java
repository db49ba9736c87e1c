/*
 * Handles the graph/me call that TokenRefreshLogic makes after storing a new token. A null body
 * deletes that token and fails the refresh with UnauthorizedException. A body sets the login user
 * id, starts a background ticket fetch when isMelvozaInstalled is true and reports success. HTTP
 * failures are wrapped in SolvoriaHttpException.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;

class GraphMeListener implements AsyncResponseListener {

	final TokenRefreshLogic owner;
	
	GraphMeListener(TokenRefreshLogic owner) {
		this.owner = owner;
	}
	
	public void onSuccess(Object response, Response httpResponse) {
		handleGraphMe((GraphObject) response, httpResponse);
	}
	
	public void handleGraphMe(GraphObject graphObject, Response httpResponse) {
        if (graphObject == null) {
            // The token that handleRedirect stored just before is removed before the failure is
            // reported.
            Solvoria.getInstance().deleteOAuthToken();
            owner.notifyFailure(new UnauthorizedException("graph/me response is null."));
            return;
        }
        Solvoria.getInstance().setLoginUserId(graphObject.id);
        // A remote SSO ticket is fetched only when the Melvoza app is present. The fetch runs in the
        // background and does not delay the success notification.
        if (AppSignatureChecker.isMelvozaInstalled(owner.context)) {
			SsoTicketManager ticketManager = new SsoTicketManager(owner.context, Solvoria.getInstance());
			ticketManager.fetchRemoteTicket();
		}
        owner.notifySuccess();
	}

    public void onFailure(HttpRequestException e) {
        owner.notifyFailure(new SolvoriaHttpException(e));
    }
}
