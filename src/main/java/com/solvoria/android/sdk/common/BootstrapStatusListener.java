package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.dto.BootstrapStatus;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;

class BootstrapStatusListener implements AsyncResponseListener {

    final LoginFlow owner;
    final boolean forceLogin;


    BootstrapStatusListener(LoginFlow owner, boolean forceLogin) {
        this.owner = owner;
        this.forceLogin = forceLogin;
    }


    @Override
    public void onSuccess(Object result, Response response) {
        onBootstrapStatus((BootstrapStatus)result, response);
    }

    public void onBootstrapStatus(BootstrapStatus bootstrapStatus, Response response) {
        // Only an unassociated status triggers the associate call with the stored frm_id; a null
        // status or an associated one proceeds at once. Either way forceLogin reaches proceed
        // unchanged.
        if (bootstrapStatus != null &&
                bootstrapStatus.unassociated) {

            String filmId = SchemeBootstrapHandler.loadFrmId(owner.context);
            AmLog.d(LoginFlow.TAG, "bootstrap param frm_id : %s", filmId);

            Solvoria.internalApi().bootstrapAssociate(filmId, new BootstrapAssociateListener(this));

        } else {
            owner.notifySuccess(forceLogin);
        }
    }

    @Override
    public void onFailure(HttpRequestException e) {
        // A failure ends the flow without calling proceed.
        owner.notifyFailure(new SolvoriaHttpException(e));
    }

}
