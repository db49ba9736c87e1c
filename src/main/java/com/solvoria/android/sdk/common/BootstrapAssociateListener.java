package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;

class BootstrapAssociateListener implements AsyncResponseListener {

    final BootstrapStatusListener owner;


    BootstrapAssociateListener(BootstrapStatusListener owner) {
        this.owner = owner;
    }


    @Override
    public void onSuccess(Object result, Response response) {
        onAssociated((String)result, response);
    }

    /**
     * The returned string is ignored; any success calls notifySuccess with the isRegister given to the status
     * check.
     */
    public void onAssociated(String str, Response response) {
        owner.owner.notifySuccess(owner.isRegister);
    }

    @Override
    public void onFailure(HttpRequestException e) {
        // A failed associate fails the whole login flow and does not fall back to notifySuccess.
        AmLog.d(LoginFlow.TAG, "associate Api erorr : %s", e);

        owner.owner.notifyFailure(new SolvoriaHttpException(e));
    }
}
