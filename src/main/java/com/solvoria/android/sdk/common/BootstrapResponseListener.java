/*
 * Wraps another AsyncResponseListener so that a raw bootstrap reply string reaches it as a
 * BootstrapStatus object. Failures are passed through unchanged.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.dto.BootstrapStatus;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;

/**
 * bootstrap API のレスポンスを BootstrapStatus に変換する BootstrapResponseListener
 *
 */
class BootstrapResponseListener implements AsyncResponseListener {

    final AsyncResponseListener listener;
    final InternalApi api;

    BootstrapResponseListener(InternalApi api, AsyncResponseListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object status, Response response) {
        // The success result must be a String or null; any other type throws ClassCastException at
        // this cast.
        onBootstrapResponse((String) status, response);
    }

    public void onBootstrapResponse(String data, Response response) {
        BootstrapStatus s = new BootstrapStatus();
        // With null data both flags keep whatever BootstrapStatus initializes them to.
        if (data != null) {
            // Only the presence of the quoted key and colon is checked, and the value is not read,
            // so {"unassociated":false} also sets the flag to true.
            s.unassociated = data.contains("\"unassociated\":");
            s.unregistered = data.contains("\"unregistered\":");
        }
        listener.onSuccess(s, response);
    }

    @Override
    public void onFailure(HttpRequestException e) {
        listener.onFailure(e);
    }

}
