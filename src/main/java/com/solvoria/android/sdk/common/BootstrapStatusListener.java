package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.dto.BootstrapStatus;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;

class BootstrapStatusListener implements AsyncResponseListener {

    final LoginFlow owner;
    final boolean isRegister;


    BootstrapStatusListener(LoginFlow owner, boolean isRegister) {
        this.owner = owner;
        this.isRegister = isRegister;
    }


    @Override
    public void onSuccess(Object result, Response response) {
        onBootstrapStatus((BootstrapStatus)result, response);
    }

    public void onBootstrapStatus(BootstrapStatus bootstrapStatus, Response response) {
        // Only an unassociated status triggers the associate call with the stored frm_id; a null
        // status or an associated one proceeds at once. Either way isRegister reaches notifySuccess
        // unchanged.
        if (bootstrapStatus != null &&
                bootstrapStatus.unassociated) {

            String frmId = SchemeBootstrapHandler.loadFrmId(owner.context);
            AmLog.d(LoginFlow.TAG, "bootstrap param frm_id : %s", frmId);

            Solvoria.internalApi().bootstrapAssociate(frmId, new BootstrapAssociateListener(this));

        } else {
            owner.notifySuccess(isRegister);
        }
    }

    @Override
    public void onFailure(HttpRequestException e) {
        // A failure ends the flow without calling notifySuccess.
        owner.notifyFailure(new SolvoriaHttpException(e));
    }

}
