/*
 * Private preferences file scheme_datas holding one string under key_frm_id, written by
 * SchemeBootstrapHandler.saveFrmId; getFrmId returns null when nothing was stored.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;

import com.solvoria.android.sdk.common.util.JsonPreferences;

class SchemeDataStore extends JsonPreferences {

    SchemeDataStore(Context context) {
        super(context, "scheme_datas", Context.MODE_PRIVATE);
    }

    public void setFrmId(String frmId) {
        putString("key_frm_id", frmId);
    }

    public String getFrmId() {
        return getString("key_frm_id", null);
    }
}
